/*
 * Binds a post row for the island FM layout: the text view without body content, and a square
 * cover image. The cover comes from the first image-list entry when there is no shared object,
 * otherwise from the shared object's image, and is hidden when neither exists. Both sources go
 * through QiniuUtil.fixQiniuServerUrl at 127 by 127.
 */
package com.evneren.gugu.module.post.detail.normal.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.module.subscribe.view.CircleOfConcernTextView;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class IslandFMAdapterItem extends AbsPostAdapterItem {

    IslandFMAdapterItem(@NonNull BaseFragment activity, @NonNull MultipleTypeRecyclerAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    protected int getLayoutResId(@NonNull CircleOfConcern circleOfConcern) {
        return R.layout.item_post_island_fm;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull CircleOfConcern circleOfConcern, int position) {
        super.convert(helper, circleOfConcern, position);

        CircleOfConcernTextView item_normal_text = helper.getView(R.id.item_fm_text);
        SimpleDraweeView item_video_cover = helper.getView(R.id.letter_image);

        // Clearing content before setUiData keeps the body out of the text view; this changes the
        // CircleOfConcern passed in, so any later reader of that same object sees null content.
        circleOfConcern.setContent(null);
        item_normal_text.setUiData(circleOfConcern);
        if (circleOfConcern.getShare_obj() == null
                && circleOfConcern.getImg_obj_list() != null && circleOfConcern.getImg_obj_list().size() > 0) {
            item_video_cover.setVisibility(View.VISIBLE);
            item_video_cover.setImageURI(QiniuUtil.fixQiniuServerUrl(
                    circleOfConcern.getImg_obj_list().get(0).getUrl(), 127, 127));

        } else if (circleOfConcern.getShare_obj() != null) {
            item_video_cover.setVisibility(View.VISIBLE);
            item_video_cover.setImageURI(QiniuUtil.fixQiniuServerUrl(circleOfConcern.getShare_obj().getObjImg(), 127, 127));

        } else {
            // Hiding the cover on every bind without an image keeps a reused row from showing a
            // previous post's cover.
            item_video_cover.setVisibility(View.GONE);
        }

    }
}
