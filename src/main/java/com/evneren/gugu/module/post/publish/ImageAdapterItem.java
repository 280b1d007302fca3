/*
 * Binds an ImageInfo to a preview cell that shows the local file, with the cover overlay and tag
 * shown only for GIFs. Taps on the delete button go to the optional Listener together with the
 * cell's adapter position.
 */
package com.evneren.gugu.module.post.publish;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

//
// 加载图片的Adapter  删除按钮
// Adapter loading pictures delete button
//

class ImageAdapterItem extends AdapterItem<ImageInfo> implements View.OnClickListener{
    interface Listener {
        void onClickDelete(int position);
    }

    @Nullable
    private Listener listener;

    ImageAdapterItem(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull ImageInfo data) {
        return R.layout.item_publish_post_image;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull ImageInfo data, int position) {
        holder.setImageURI(R.id.sdv_preview, UriUtil.getUriForFile(data.imageFile));
        holder.setVisible(R.id.iv_cover,data.isGif);
        holder.setVisible(R.id.tv_tag,data.isGif);
        // The position is stored on the delete view because one listener instance, this item,
        // serves every cell. onClick reads it back to tell which cell was tapped.
        holder.setTag(R.id.iv_delete, position);
        holder.setOnClickListener(R.id.iv_delete, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_delete) {
            // Unboxes the Integer set in convert, so it holds the position from the cell's last
            // bind.
            int position = (int) v.getTag();
            // The listener is nullable, and delete taps are ignored when none was given.
            if (listener != null) {
                listener.onClickDelete(position);
            }
        }
    }
}
