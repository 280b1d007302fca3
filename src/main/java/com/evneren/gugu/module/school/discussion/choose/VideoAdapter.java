/*
 * Renders local videos as clickable items, each showing a cover loaded from the video file and a
 * duration label, through one item register for LocalVideoInfo. The bound item rides on each item
 * view's tag, so one click handler can report the tapped video to the Listener passed at
 * construction.
 */
package com.evneren.gugu.module.school.discussion.choose;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.data.model.school.LocalVideoInfo;

public class VideoAdapter extends HeadFootRecyclerAdapter {
    private final Listener listener;

    public VideoAdapter(RecyclerView recyclerView, Listener listener) {
        super(recyclerView);
        this.listener = listener;

        addRegister(new ContentItem());
    }

    /**
     * Whites out the empty-state holder, then hands the image and text to the base empty setup.
     * Returns this so calls can be chained.
     */
    public VideoAdapter setEmpty(@DrawableRes int res, CharSequence tips) {
        emptyHolderData.setBackgroundColor(R.color.white);
        setEmpty(2, res, tips);
        return this;
    }

    // Formats a duration in seconds as mm:ss
    private static String formatDuration(long duration) {
        if (duration < 10) {
            return "00:0" + duration;
        }
        if (duration < 60) {
            return "00:" + duration;
        }
        long second = duration % 60;
        if (second < 10) {
            return duration / 60 + ":0" + second;
        }
        return duration / 60 + ":" + second;
    }

    public interface Listener {
        void onItemClick(@NonNull LocalVideoInfo data);
    }

    private final class ContentItem extends AbsSingleRecyclerRegister<LocalVideoInfo> implements View.OnClickListener {
        ContentItem() {
            super(R.layout.school_item_choose_video);
        }

        @Override
        public Class<LocalVideoInfo> getDataClass() {
            return LocalVideoInfo.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<LocalVideoInfo> holder, LocalVideoInfo data) {
            super.bindData(holder, data);
            SimpleDraweeView sdvCover = (SimpleDraweeView) holder.getView(R.id.sdv_cover);
            sdvCover.setImageURI(UriUtil.getUriForFile(data.videoFile));
            TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
            tvTitle.setText(formatDuration(data.duration));
            // The tag is reset on every bind, so a recycled view always reports the item it
            // currently shows.
            holder.itemView.setTag(data);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            LocalVideoInfo videoInfo = (LocalVideoInfo) view.getTag();
            // Views without a bound item are ignored rather than passed to the listener.
            if (videoInfo != null) {
                listener.onItemClick(videoInfo);
            }
        }
    }
}
