/*
 * Binds a post as a compact image-and-text row: common base binding, then the text view, an image
 * drawn small or large, and for type 4 posts a reward badge with a show time. The small flag comes
 * from type together with sp_type, or for type 4 from the shared object's objType. That flag sets
 * the container width, the image aspect ratio and the size requested from TPUtil.parseImg. The
 * image is taken from the first image-list entry when there is no shared object, otherwise from
 * the shared object, and is hidden when neither exists.
 */
package com.evneren.gugu.module.post.detail.normal.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.module.subscribe.view.CircleOfConcernTextView;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class ImageTextAdapterItem extends AbsPostAdapterItem {

    ImageTextAdapterItem(@NonNull BaseFragment activity, @NonNull MultipleTypeRecyclerAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    protected int getLayoutResId(@NonNull CircleOfConcern circleOfConcern) {
        return R.layout.item_post_image_text;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull final CircleOfConcern circleOfConcern,
                        int position) {
        // Lets AbsPostAdapterItem do its common binding before this layout's own views are filled.
        super.convert(helper, circleOfConcern, position);
        View image_container = helper.getView(R.id.image_container);
        CircleOfConcernTextView item_normal_text = helper.getView(R.id.item_normal_text);
        SimpleDraweeView iv_circle_concern_img = helper.getView(R.id.iv_circle_concern_img);

        TextView tv_circle_concern_reward = helper.getView(R.id.tv_circle_concern_reward);
        TextView tv_show_time = helper.getView(R.id.tv_show_time);
        TextView post_like = helper.getView(R.id.post_like);

        item_normal_text.setUiData(circleOfConcern);

        // Starts as the large layout; only the two checks below switch it to small.
        boolean isSubTypeSmall = false;

        if ((circleOfConcern.getType() == 1 || circleOfConcern.getType() == 2
                || circleOfConcern.getType() == 101
                || circleOfConcern.getType() == 102)
                && circleOfConcern.getSp_type() == 3) {
            isSubTypeSmall = true;
        }

        // For type 4 the shared object's objType decides, and a null shared object leaves the
        // large size in place.
        if (circleOfConcern.getType() == 4) {
            if (circleOfConcern.getShare_obj() != null && (circleOfConcern.getShare_obj().getObjType() == 21
                    || circleOfConcern.getShare_obj().getObjType() == 22)) {
                isSubTypeSmall = true;
            }
        }

        // Both branches set the width, so a reused row never keeps the previous post's width: 90
        // dp when small, 200 dp otherwise.
        ViewGroup.LayoutParams params = image_container.getLayoutParams();
        if (isSubTypeSmall) {
            params.width = ScreenUtil.dpToPx(90);
        } else {
            params.width = ScreenUtil.dpToPx(200);
        }
        image_container.setLayoutParams(params);


        // Own images are used only when there is no shared object; if a shared object exists its
        // image wins even when the image list is filled.
        if (circleOfConcern.getShare_obj() == null && circleOfConcern.getImg_obj_list() != null && circleOfConcern.getImg_obj_list().size() > 0) {

            iv_circle_concern_img.setVisibility(View.VISIBLE);
            if (isSubTypeSmall) {
                // 0.6923 is 90/130, matching the 90x130 size requested just below; the large
                // branch uses 200/127, about 1.5748.
                iv_circle_concern_img.setAspectRatio(0.6923f);
                iv_circle_concern_img.setImageURI(TPUtil.parseImg(circleOfConcern.getImg_obj_list().get(0).getUrl(), 90, 130));
            } else {
                iv_circle_concern_img.setAspectRatio(1.5748f);
                iv_circle_concern_img.setImageURI(TPUtil.parseImg(circleOfConcern.getImg_obj_list().get(0).getUrl(), 200, 127));
            }

        } else if (circleOfConcern.getShare_obj() != null) {
            iv_circle_concern_img.setVisibility(View.VISIBLE);
            if (isSubTypeSmall) {
                iv_circle_concern_img.setAspectRatio(0.6923f);
                iv_circle_concern_img.setImageURI(TPUtil.parseImg(circleOfConcern.getShare_obj().getObjImg(), 90, 130));
            } else {
                iv_circle_concern_img.setAspectRatio(1.5748f);
                iv_circle_concern_img.setImageURI(TPUtil.parseImg(circleOfConcern.getShare_obj().getObjImg(), 200, 127));
            }

        } else {
            iv_circle_concern_img.setVisibility(View.GONE);
        }

        // Reward and show-time views are shown only for type 4 and hidden for every other type, so
        // reused rows do not carry them over.
        if (circleOfConcern.getType() == 4) {

            tv_circle_concern_reward.setVisibility(View.VISIBLE);
            tv_show_time.setVisibility(View.VISIBLE);

            // Without extend_info both views are made visible, but their text, icon and the
            // post_like view are left as they were.
            if (circleOfConcern.getExtend_info() != null) {

                // reward_type arrives as a value that is parsed to an int; values outside 1 to 4
                // leave the left drawable unchanged.
                switch (TypeParseUtil.parseInt(circleOfConcern.getExtend_info().getReward_type())) {
                    case 1:
                        tv_circle_concern_reward.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_diamond_24, 0, 0, 0);
                        break;
                    case 2:
                        tv_circle_concern_reward.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_coin_24, 0, 0, 0);
                        break;
                    case 3:
                        tv_circle_concern_reward.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fzq_24, 0, 0, 0);
                        break;
                    case 4:
                        tv_circle_concern_reward.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_jz_24, 0, 0, 0);
                        break;
                }
                // The like view is hidden whenever reward information is bound.
                post_like.setVisibility(View.GONE);

                tv_circle_concern_reward
                        .setText(StringUtils.formatUnit(TypeParseUtil.parseInt(circleOfConcern.getExtend_info().getAccept_value())));

                // A null or empty show_time falls back to the match_time_end string.
                tv_show_time.setText((TextUtils.isEmpty(circleOfConcern.getExtend_info().getShow_time())) ?
                        ResourcesUtils.getString(R.string.match_time_end) : circleOfConcern.getExtend_info().getShow_time());
            }

        } else {
            tv_circle_concern_reward.setVisibility(View.GONE);
            tv_show_time.setVisibility(View.GONE);
        }
    }
}
