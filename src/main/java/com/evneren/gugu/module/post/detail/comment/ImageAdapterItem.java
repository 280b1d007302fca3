/*
 * Binds one picked image in the comment-publish preview list and reports taps on its delete button
 * by list position. The position is stored as the delete view's tag at bind time. This item itself
 * is the click listener for every row, and it reads the position back from the tag.
 */
package com.evneren.gugu.module.post.detail.comment;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.module.post.publish.ImageInfo;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

/**
 * 图片预览item
 */

class ImageAdapterItem extends AdapterItem<ImageInfo> implements View.OnClickListener {
    @Nullable
    private Listener listener;

    ImageAdapterItem(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull ImageInfo item) {
        return R.layout.item_publish_post_comment_image;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull ImageInfo item, int position) {
        // The cover and the tag overlays are set on every bind, visible for GIFs and hidden
        // otherwise, so a reused row does not keep the previous image's state.
        helper.setImageURI(R.id.sdv_preview, UriUtil.getUriForFile(item.imageFile));
        helper.setVisible(R.id.iv_cover, item.isGif);
        helper.setVisible(R.id.tv_tag, item.isGif);
        // The tag is refreshed on each bind so that a recycled row reports the position it was
        // last bound to.
        helper.setTag(R.id.iv_delete, position);
        helper.setOnClickListener(R.id.iv_delete, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_delete) {
            // The cast relies on the Integer tag stored in convert.
            int position = (int) v.getTag();
            if (listener != null) {
                listener.onClickDelete(position);
            }
        }
    }

    interface Listener {
        void onClickDelete(int position);
    }
}
