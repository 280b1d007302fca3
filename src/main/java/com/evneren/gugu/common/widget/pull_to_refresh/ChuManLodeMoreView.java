/*
 * Footer view for the pull-to-refresh layout that, while loading more, cycles three frame
 * animations and shows a loading hint. The layout drives it through the IBottomView callbacks:
 * startAnim begins a repeating RxJava timer delivered on the main thread, and onPullingUp or reset
 * stop all three drawables and dispose that timer. The timer subscription is held in one field
 * shared by onStartAni, onStopAni and onFinish, so each stop path can cancel it.
 */
package com.evneren.gugu.common.widget.pull_to_refresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IBottomView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ChuManLodeMoreView extends RelativeLayout implements IBottomView {
    /**
     * Backgrounds of the three loading images, cast to AnimationDrawable in initView; the layout
     * must give those images animation-list backgrounds or the casts fail.
     */
    private AnimationDrawable animationDrawable;
    private AnimationDrawable animationDrawable1;
    private AnimationDrawable animationDrawable2;
    private TextView mHintTextView;
    /**
     * Subscription of the current cycling timer; stays null until startAnim first runs.
     */
    private Disposable disposable;

    public ChuManLodeMoreView(Context context) {
        this(context, null);
    }

    public ChuManLodeMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChuManLodeMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflated with attachToRoot false so the explicit params below apply, then added at full
        // width and pinned to the bottom of this view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_load_more, this, false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(layoutParams);
        addView(view);
        ImageView mArrowImageView = view.findViewById(R.id.loadingImageView);
        ImageView mArrowImageView1 = view.findViewById(R.id.loadingImageView_1);
        ImageView mArrowImageView2 = view.findViewById(R.id.loadingImageView_2);
        animationDrawable = (AnimationDrawable) mArrowImageView.getBackground();
        animationDrawable1 = (AnimationDrawable) mArrowImageView1.getBackground();
        animationDrawable2 = (AnimationDrawable) mArrowImageView2.getBackground();
        mHintTextView = view.findViewById(R.id.tv_msg);
    }


    @Override
    public void onPullingUp(float fraction, float maxHeadHeight, float headHeight) {
        // Any pull upward cancels a running cycle, so cycling starts again only from startAnim.
        onStopAni();
        CreateUtils.trace(this, "up");
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        CreateUtils.trace(this, "start");
        onStartAni();
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        CreateUtils.trace(this, "releasing");
    }

    @Override
    public void onFinish() {
        CreateUtils.trace(this, "finish");
        // Only the timer is cancelled here; whichever drawable is running keeps running until
        // reset or onPullingUp calls onStopAni.
        if (disposable != null) disposable.dispose();
    }

    @Override
    public void reset() {
        CreateUtils.trace(this, "reset");
        onStopAni();
    }

    private void onStartAni() {
        mHintTextView.setText("加载中 (╯▽╰)");
        // The timer period is the sum of the first drawable's frame durations, e.g. frames of 100,
        // 150 and 150 ms give 400 ms, so each image gets about one full pass before the next takes
        // over.
        int duration = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            duration += animationDrawable.getDuration(i);
        }
        // Cycle the three loading animations, one per full animation length
        disposable = Observable
                .interval(duration, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<Long>bindToLifecycle(ChuManLodeMoreView.this))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Ticks count from 0, the first arriving one period after subscribing;
                        // tick % 3 picks the running drawable: 0 the second image, 1 the first, 2
                        // the third, and tick 3 returns to the second.
                        if (aLong % 3 == 0) {
                            CreateUtils.trace(this, aLong.toString());
                            animationDrawable1.start();
                            animationDrawable.stop();
                            animationDrawable2.stop();
                            return;
                        }
                        if (aLong % 3 == 1) {
                            animationDrawable.start();
                            animationDrawable1.stop();
                            animationDrawable2.stop();
                            return;
                        }
                        if (aLong % 3 == 2) {
                            animationDrawable2.start();
                            animationDrawable1.stop();
                            animationDrawable.stop();
                        }
                    }
                });
    }

    /**
     * Also reached before any timer exists, so the null check covers a stop that comes before the
     * first start.
     */
    private void onStopAni() {
        animationDrawable1.stop();
        animationDrawable.stop();
        animationDrawable2.stop();
        if (disposable != null) disposable.dispose();
    }

    @Override
    public View getView() {
        // Returns this view itself, since the widget is its own footer content.
        return this;
    }
}
