/*
 * Binds the load-more footer row. It sets the hint text and its color, then drives the three frame
 * animations from an RxJava interval timer observed on the main thread. The timer is kept in the
 * item view's tag under R.id.loadingImageView, so a later bind of the same recycled view disposes
 * the old timer before starting a new one.
 */
package com.evneren.gugu.common.base.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * Footer item that shows a hint and three frame animations, started one after another. convert
 * takes the drawables and text view from the item view it binds.
 */
public class LoadMoreAdapterItem extends AdapterItem<LoadMoreHolderData> {

    @Override
    protected int getLayoutResId(@NonNull LoadMoreHolderData data) {
        return R.layout.item_load_more;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull LoadMoreHolderData data, int position) {
        final AnimationDrawable animationDrawable = (AnimationDrawable) helper.getView(R.id.loadingImageView).getBackground();
        final AnimationDrawable animationDrawable1 = (AnimationDrawable) helper.getView(R.id.loadingImageView_1).getBackground();
        final AnimationDrawable animationDrawable2 = (AnimationDrawable) helper.getView(R.id.loadingImageView_2).getBackground();
        TextView mHintTextView = helper.getView(R.id.tv_msg);
        mHintTextView.setText("加载中 (╯▽╰)");
        // A text color of 0 means none was given, so the default R.color.color_666666 is used; the
        // catch falls back to the same default if applying the given color throws.
        if (data.getTextColor() != 0) {
            try {
                mHintTextView.setTextColor(data.getTextColor());
            } catch (Exception e) {
                mHintTextView.setTextColor(ResourcesUtils.getColor(R.color.color_666666));
            }
        } else {
            mHintTextView.setTextColor(ResourcesUtils.getColor(R.color.color_666666));
        }

        // The tick period is the summed frame durations of the first drawable only; for example,
        // four frames of 100 ms give a 400 ms period.
        int duration = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            duration += animationDrawable.getDuration(i);
        }
        Object previousTimer = helper.itemView.getTag(R.id.loadingImageView);
        if (previousTimer instanceof Disposable) {
            ((Disposable) previousTimer).dispose();
        }
        // interval emits 0, 1, 2 and so on, with the first value only after one full period, and
        // the chain is tied to the item view through RxUtil.bindToLifecycle.
        Disposable timer = Observable.interval(duration, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<Long>bindToLifecycle(helper.itemView))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long time) {
                        // The tick count modulo 3 picks the one drawable that runs: 0 starts
                        // loadingImageView_1, 1 starts loadingImageView and 2 starts
                        // loadingImageView_2, with the other two stopped, so the cycle order is
                        // _1, base, _2.
                        if (time % 3 == 0) {
                            LogUtils.d(time.toString());
                            animationDrawable1.start();
                            animationDrawable.stop();
                            animationDrawable2.stop();
                        } else if (time % 3 == 1) {
                            animationDrawable.start();
                            animationDrawable1.stop();
                            animationDrawable2.stop();
                        } else if (time % 3 == 2) {
                            animationDrawable2.start();
                            animationDrawable1.stop();
                            animationDrawable.stop();
                        }
                    }
                });
        helper.itemView.setTag(R.id.loadingImageView, timer);
    }
}
