/*
 * Binds one feed item into a layout with a text block, a single image and, for type 4 items, a
 * reward line and a show time. setUiData writes to child views that onViewCreated looks up, so
 * onViewCreated must have run first. setUiData passes the item to the shared text block and then
 * picks a narrow or wide image style. It sizes the image container to that style and loads the
 * image from the shared object or from the first list image. Last, it shows or hides the reward
 * and time views.
 */
package com.evneren.gugu.module.subscribe.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.TypeParseUtil;

public class CircleOfConcernNormalView extends AbsCircleOfConcernItemView {

    private View imageContainer;
    private CircleOfConcernTextView text;
    private SimpleDraweeView sdvImg;
    private TextView tvReward;
    private TextView tvShowTime;

    public CircleOfConcernNormalView(Context context) {
        super(context);
    }

    public CircleOfConcernNormalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleOfConcernNormalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        return inflater.inflate(R.layout.view_circle_of_concern_normal, root, false);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        imageContainer = findViewById(R.id.image_container);
        text = (CircleOfConcernTextView) findViewById(R.id.item_normal_text);
        sdvImg = (SimpleDraweeView) findViewById(R.id.iv_circle_concern_img);
        tvReward = (TextView) findViewById(R.id.tv_circle_concern_reward);
        tvShowTime = (TextView) findViewById(R.id.tv_show_time);
    }

    @Override
    public void setUiData(@NonNull CircleOfConcern uiData) {
        super.setUiData(uiData);
        text.setUiData(uiData);

        // Narrow portrait image for sp_type 3 posts of types 1, 2, 101, 102
        boolean needChangeStyle = (uiData.getType() == 1 || uiData.getType() == 2
                || uiData.getType() == 101 || uiData.getType() == 102) && uiData.getSp_type() == 3;
        // Type 4 overrides the flag computed above. Only a shared object of type 21 or 22 gets the
        // narrow style, and a type 4 item with no shared object stays wide.
        if (uiData.getType() == 4) {
            if (uiData.getShare_obj() != null && (uiData.getShare_obj().getObjType() == 21
                    || uiData.getShare_obj().getObjType() == 22)) {
                needChangeStyle = true;
            } else {
                needChangeStyle = false;
            }
        }

        // The container width follows the style: 90dp when narrow and 200dp when wide, converted
        // to pixels. These match the dp sizes requested from parseImg below.
        ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
        if (needChangeStyle) {
            params.width = ScreenUtil.dpToPx(90);
        } else {
            params.width = ScreenUtil.dpToPx(200);
        }
        imageContainer.setLayoutParams(params);

        // A shared object takes precedence over the image list. The list is used only when there
        // is no shared object and it has at least one entry, and then only its first image is
        // shown. With neither, the image view is hidden.
        if (uiData.getShare_obj() == null && uiData.getImg_obj_list() != null && uiData.getImg_obj_list().size() > 0) {
            sdvImg.setVisibility(VISIBLE);
            if (needChangeStyle) {
                // 0.6923 is 90/130, the same shape as the 90x130 size requested, so the narrow
                // image is portrait. The wide case uses 200/127 = 1.5748.
                sdvImg.setAspectRatio(0.6923F);
                sdvImg.setImageURI(TPUtil.parseImg(uiData.getImg_obj_list().get(0).getUrl(), 90, 130));
            } else {
                sdvImg.setAspectRatio(1.5748F);
                sdvImg.setImageURI(TPUtil.parseImg(uiData.getImg_obj_list().get(0).getUrl(), 200, 127));
            }
        } else if (uiData.getShare_obj() != null) {
            sdvImg.setVisibility(VISIBLE);
            if (needChangeStyle) {
                sdvImg.setAspectRatio(0.6923F);
                sdvImg.setImageURI(TPUtil.parseImg(uiData.getShare_obj().getObjImg(), 90, 130));
            } else {
                sdvImg.setAspectRatio(1.5748F);
                sdvImg.setImageURI(TPUtil.parseImg(uiData.getShare_obj().getObjImg(), 200, 127));
            }
        } else {
            sdvImg.setVisibility(GONE);
        }

        // Visibility of the reward and show-time views is set on every bind, so a view bound again
        // never keeps them from an earlier type 4 item.
        if (uiData.getType() == 4) {
            tvReward.setVisibility(VISIBLE);
            tvShowTime.setVisibility(VISIBLE);
            if (uiData.getExtend_info() != null) {
                // The reward type picks the leading icon. Unknown values clear it, so no icon from
                // an earlier bind is left behind.
                int rewardType = TypeParseUtil.parseInt(uiData.getExtend_info().getReward_type());
                switch (rewardType) {
                    case 1:
                        tvReward.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_diamond_24, 0, 0, 0);
                        break;
                    case 2:
                        tvReward.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_coin_24, 0, 0, 0);
                        break;
                    case 3:
                        tvReward.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fzq_24, 0, 0, 0);
                        break;
                    case 4:
                        tvReward.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_jz_24, 0, 0, 0);
                        break;
                    default:
                        tvReward.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        break;
                }
                // The inherited likeView is hidden only on this path, where extend info is
                // present.
                likeView.setVisibility(View.GONE);
                tvReward.setText(StringUtils.formatUnit(TypeParseUtil.parseInt(uiData.getExtend_info().getAccept_value())));
                // A null or empty show time falls back to the match_time_end string resource.
                tvShowTime.setText(TextUtils.isEmpty(uiData.getExtend_info().getShow_time()) ? getResources().getString(R.string.match_time_end) : uiData.getExtend_info().getShow_time());
            } else {
                // Without extend info, the reward and time views stay visible but are cleared to
                // blank text with no icon.
                tvReward.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvReward.setText("");
                tvShowTime.setText("");
            }
        } else {
            tvReward.setVisibility(GONE);
            tvShowTime.setVisibility(GONE);
        }
    }
}
