/*
 * Plays gift animations one at a time: appendGift starts a gift at once, or queues it while an
 * animation is running. Each shown gift fills a colored sender line and the gift name, plays its
 * animation once, and on finish hides the container and hands the next queued gift back to
 * appendGift. A gift without an animation entity only shows a toast and moves on to the next
 * queued gift.
 */
package com.evneren.gugu.module.live.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.module.live.view.vo.SVGAGiftData;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 礼物动画
 */
public class LiveSvgaGiftView extends FrameLayout {

    private SVGAImageView svgaImageView;
    private TextView giftDesc;
    private TextView giftName;
    private View container;
    /**
     * Gifts waiting for the current animation; the contains check in appendGift keeps equal
     * entries from being queued twice.
     */
    private Queue<SVGAGiftData> waitingGiftQueue = new ConcurrentLinkedQueue<>();
    private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();

    public LiveSvgaGiftView(@NonNull Context context) {
        this(context, null);
    }

    public LiveSvgaGiftView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveSvgaGiftView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_live_svga_gift, this);
        container = findViewById(R.id.gift_container);
        svgaImageView = (SVGAImageView) findViewById(R.id.SVGAImageView);
        giftDesc = (TextView) findViewById(R.id.gift_desc);
        giftName = (TextView) findViewById(R.id.gift_name);
        // The container stays hidden until a gift is shown.
        container.setVisibility(View.INVISIBLE);
    }

    /**
     * 添加礼物动画
     * 如正在播放礼物动画 则添加进缓存队列中
     */
    public void appendGift(SVGAGiftData data) {
        if (data == null) {
            return;
        }
        // A gift is queued only while the player reports an animation running; one already in the
        // queue, as judged by equals, is skipped.
        if (svgaImageView.isAnimating()) {
            if (!waitingGiftQueue.contains(data)) {
                waitingGiftQueue.offer(data);
            }
            return;
        }
        container.setVisibility(View.VISIBLE);
        String giversName;
        if (TextUtils.isEmpty(data.senderName)) {
            giversName = "触漫用户";
        } else {
            // Names longer than 10 characters are cut to 10 plus an ellipsis, so a 12-character
            // name shows its first 10; an empty or null name uses a fixed fallback.
            if (data.senderName.length() > 10) {
                giversName = data.senderName.substring(0, 10) + "…";
            } else {
                giversName = data.senderName;
            }
        }
        // Without an animation entity, only a toast is shown, nothing plays and the next waiting
        // gift is pulled.
        if (data.entity == null) {
            ToastUtils.show(giversName + " 送给 主播：" + data.name);
            tryToNotifyNextAnim();
            return;
        }
        // The builder is shared, so it is cleared before each description is built.
        htmlStringBuilder.clear();
        htmlStringBuilder.appendColorStr("#ffffff", giversName).appendSpace();
        htmlStringBuilder.appendColorStr("#6197fb", "送给").appendSpace();
        htmlStringBuilder.appendColorStr("#ffffff", "主播");
        giftDesc.setText(htmlStringBuilder.build());
        giftName.setText(data.name);
        svgaImageView.setVideoItem(data.entity);
        // A single loop makes onFinished mark the end of this gift and drive the queue.
        svgaImageView.setLoops(1);
        svgaImageView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                container.setVisibility(INVISIBLE);
                tryToNotifyNextAnim();
            }

            @Override
            public void onRepeat() {
            }

            @Override
            public void onStep(int frame, double percentage) {
            }
        });
        svgaImageView.startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (svgaImageView != null) {
            // Stops playback when the view leaves the window; the waiting queue is left as it is.
            svgaImageView.stopAnimation(true);
        }
        super.onDetachedFromWindow();
    }

    private void tryToNotifyNextAnim() {
        // Takes one gift; appendGift either plays it or, for a gift without an entity, calls back
        // here, so a run of toast-only gifts drains as a chain.
        SVGAGiftData data = waitingGiftQueue.poll();
        if (data != null) {
            appendGift(data);
        }
    }
}
