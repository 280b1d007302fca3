/*
 * Wraps a MarqueeLayout of rank entries, each shown as one text line from LiveRankInfo.text.
 * Flipping starts when the view is attached to a window and stops when it is detached, so it runs
 * only while the view is attached. A click on an entry forwards that entry's data to an optional
 * listener.
 */
package com.evneren.gugu.module.live.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.marquee.ItemViewCreator;
import com.evneren.gugu.common.widget.marquee.MarqueeLayout;
import com.evneren.gugu.data.model.live.LiveRankInfo;

import java.util.List;

public class GlobalRangFlipView extends FrameLayout {

    private MarqueeLayout<LiveRankInfo> marqueeLayout;
    private OnItemClickListener mOnItemClickListener;

    public GlobalRangFlipView(@NonNull Context context) {
        this(context, null);
    }

    public GlobalRangFlipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlobalRangFlipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_live_global_flip, this);
        marqueeLayout = findViewById(R.id.marquee_view);
        // createItemView inflates a new item for the marquee, and onBindData writes the entry's
        // text into it.
        marqueeLayout.setItemViewCreator(new ItemViewCreator<LiveRankInfo>() {
            @NonNull
            @Override
            public View createItemView(@NonNull MarqueeLayout<LiveRankInfo> marqueeLayout) {
                // Inflating with a null parent means the layout_ attributes on the item XML's root
                // are not applied during inflation.
                return View.inflate(getContext(), R.layout.view_item_global_rank, null);
            }

            @Override
            public void onBindData(@NonNull View itemView, @NonNull LiveRankInfo data, int position) {
                TextView tvContent = itemView.findViewById(R.id.content);
                tvContent.setText(data.text);
            }
        });

        marqueeLayout.setOnItemClickListener((itemView, data, position) -> {
            // The listener is read at click time, so clicks are dropped until one is set.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(data);
            }
        });
    }

    public void setFlipData(List<LiveRankInfo> rankInfos) {
        marqueeLayout.setData(rankInfos);
    }

    public void updateFlipData(List<LiveRankInfo> rankInfos) {
        marqueeLayout.updateData(rankInfos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        // super runs before starting the flip, and on detach the flip is stopped before super
        // runs. This way flipping happens only between the two calls.
        super.onAttachedToWindow();
        marqueeLayout.startFlipping();
    }

    @Override
    protected void onDetachedFromWindow() {
        marqueeLayout.stopFlipping();
        super.onDetachedFromWindow();
    }

    public interface OnItemClickListener {
        void onClick(LiveRankInfo liveRankInfo);
    }
}
