/*
 * Loading indicator made of three frame animations that take turns: a repeating timer starts one
 * and stops the other two on each tick. The views come from an inflated layout whose three images
 * use frame-animation backgrounds. Ticking starts when the view is attached to a window and ends
 * when it is detached, and start and stop can also be called directly.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.create.game.CreateUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class JumpingLoadingView extends LinearLayout {
    /**
     * Backgrounds of the three images in layout order. The casts in the constructor require each
     * background to be an AnimationDrawable.
     */
    private AnimationDrawable animationDrawable, animationDrawable1, animationDrawable2;
    /**
     * Non-null while the timer runs. It doubles as the flag that keeps start from subscribing
     * twice.
     */
    private Disposable disposable;

    public JumpingLoadingView(Context context) {
        this(context,null);
    }

    public JumpingLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public JumpingLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_jumping_loading_view,this);
        animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadingImageView)).getBackground();
        animationDrawable1 = (AnimationDrawable) ((ImageView) findViewById(R.id.loadingImageView_1)).getBackground();
        animationDrawable2 = (AnimationDrawable) ((ImageView) findViewById(R.id.loadingImageView_2)).getBackground();
    }

    /**
     * The period is one full cycle of the first drawable, the sum of its frame durations. For
     * example, four 100 ms frames give a 400 ms period. Observable.interval waits one period
     * before the first tick, so nothing is switched during the first cycle after start.
     */
    public void start(){
        int time = 0;
        for(int i = 0;i < animationDrawable.getNumberOfFrames();i ++){
          time +=animationDrawable.getDuration(i);
        }
        if (disposable == null) {
            disposable = Observable.interval(time, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // Ticks count 0, 1, 2, so the second image plays first, then the first
                            // image, then the third, and the order repeats.
                            if(aLong%3 == 0){
                                CreateUtils.trace(this,aLong.toString());
                                animationDrawable1.start();
                                animationDrawable.stop();
                                animationDrawable2.stop();
                            }else if(aLong%3 == 1){
                                animationDrawable.start();
                                animationDrawable1.stop();
                                animationDrawable2.stop();
                            }else if(aLong%3 == 2){
                                animationDrawable2.start();
                                animationDrawable1.stop();
                                animationDrawable.stop();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    /**
     * Clearing the field lets a later start, such as on reattach, subscribe again.
     */
    public void stop(){
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
