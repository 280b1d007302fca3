/*
 * Binds a LocalVideoInfo to a preview cell that shows the video file. The cell's height comes from
 * its layout width and the video's aspect ratio, taking rotation into account. Delete taps are
 * reported to the optional Listener with the cell position. Only the height is rewritten, from the
 * unchanged width, so binding the same cell again gives the same size.
 */
package com.evneren.gugu.module.post.publish;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

//
// 加载视频的Adapter  删除按钮
// Adapter loading video delete button
//

class VideoAdapterItem extends AdapterItem<LocalVideoInfo> implements View.OnClickListener{
    interface Listener {
        void onClickDelete(int position);
    }

    @Nullable
    private Listener listener;

    VideoAdapterItem(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull LocalVideoInfo data) {
        return R.layout.item_publish_post_video;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull LocalVideoInfo data, int position) {
        holder.setImageURI(R.id.sdv_preview, UriUtil.getUriForFile(data.videoFile));
        // Rotated by 90/270 degrees: swap width and height for the aspect ratio
        if(data.rotation%180==0) {
            // Multiplies before dividing to keep integer precision. For width 300 and a 1920x1080
            // video at rotation 0: 300*1080/1920 = 168. Needs a nonzero data.width.
            holder.getView(R.id.sdv_preview).getLayoutParams().height = (holder.getView(R.id.sdv_preview).getLayoutParams().width * data.height/data.width);
        } else {
            // For width 300, the same video at rotation 90 gives 300*1920/1080 = 533. Needs a
            // nonzero data.height. A negative rotation such as -90 has a nonzero remainder and
            // also lands here.
            holder.getView(R.id.sdv_preview).getLayoutParams().height = (holder.getView(R.id.sdv_preview).getLayoutParams().width * data.width/data.height);
        }
        // Same tag pattern as the image item: the bind-time position is read back in onClick.
        holder.setTag(R.id.iv_delete, position);
        holder.setOnClickListener(R.id.iv_delete, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_delete) {
            int position = (int) v.getTag();
            if (listener != null) {
                listener.onClickDelete(position);
            }
        }
    }
}
