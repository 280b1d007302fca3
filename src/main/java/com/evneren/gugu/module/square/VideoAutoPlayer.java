/*
 * Auto-plays the first fully visible video item in a RecyclerView once scrolling stops, and pauses
 * the other items. attach registers a scroll listener that records how many items are visible and
 * starts autoPlayVideo when the list goes idle. It also registers a recycler listener that pauses
 * items as they are recycled. autoPlayVideo uses the stored path and item so it does not restart
 * the video that is already playing. The list must use a LinearLayoutManager, because onScrolled
 * casts to it.
 */
package com.evneren.gugu.module.square;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.module.square.view.SquarePostInfoItem;

public class VideoAutoPlayer {
    /**
     * The item most recently started, paused when a different item takes over.
     */
    private SquarePostInfoItem mSquarePostInfoItem;
    /**
     * Path of the video that is playing; set to an empty string when a partly visible item is
     * passed over, so the same video can start again later.
     */
    private String mPath;
    /**
     * Visible item count from the last onScrolled; it stays 0 until the first scroll, so an idle
     * list never plays anything before then.
     */
    private int mShowCount;

    public void attach(final RecyclerView recyclerView){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoPlayVideo(recyclerView);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // For example, first visible 3 and last visible 6 give 4 visible items.
                mShowCount = lastVisibleItem - firstVisibleItem + 1;
            }
        });
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Pausing here keeps a recycled holder from playing while it is rebound to another
                // post.
                SquarePostInfoItem info = (SquarePostInfoItem) holder.itemView.findViewById(R.id.info);
                if (info != null) {
                    info.onSetVideoPause();
                }
            }
        });
    }

    private void autoPlayVideo(RecyclerView recyclerView) {
        // i is a layout child index, not an adapter position; child 0 is the topmost attached
        // view.
        for (int i = 0; i < mShowCount; i++) {
            if (recyclerView != null && recyclerView.getChildAt(i)!= null && recyclerView.getChildAt(i).findViewById(R.id.info) != null) {
                SquarePostInfoItem videoPlayer = (SquarePostInfoItem) recyclerView.getChildAt(i).findViewById(R.id.info);
                Rect rect = new Rect();
                videoPlayer.getLocalVisibleRect(rect);
                int videoHeight = videoPlayer.getHeight();
                // The item counts as fully visible only when its local visible rect spans its
                // whole height, from 0 to getHeight().
                if (rect.top == 0 && rect.bottom == videoHeight) {
                    // A new path is recorded only when onSetVideoPlay reports that playback
                    // started.
                    if (!TextUtils.equals(videoPlayer.getPath(), mPath) && videoPlayer.onSetVideoPlay()) {
                        mPath = videoPlayer.getPath();
                        if (mSquarePostInfoItem != videoPlayer) {
                            if (mSquarePostInfoItem != null) {
                                mSquarePostInfoItem.onSetVideoPause();
                            }
                        }
                        mSquarePostInfoItem = videoPlayer;
                    }
                    // The scan stops at the first fully visible item, whether or not it started a
                    // new video.
                    return;
                } else {
                    // Partly visible items before it are paused.
                    mPath = "";
                    videoPlayer.onSetVideoPause();
                }
            }
        }
    }
}
