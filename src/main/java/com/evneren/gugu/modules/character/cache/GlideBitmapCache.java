/*
 * Wraps Glide bitmap loads of drawable resources and URLs in RxJava Observables. Each Observable
 * starts its load on subscribe, then emits one Bitmap and completes, or errors with "load failed".
 * The builder-style scale methods set a factor stored in the field. Only getBitmapFromUrl reads
 * that factor, and it reads it at subscription time, so the scale must be set before subscribing.
 */
package com.evneren.gugu.modules.character.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.evneren.gugu.common.utils.ScreenUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class GlideBitmapCache implements IBitmapCache {
    /**
     * Multiplier for requested URL sizes; capped at 2 but with no lower bound.
     */
    private float scale = 1f;
    private RequestManager requestManager;

    public GlideBitmapCache(@NonNull RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /**
     * Derives the scale from screen width over 512; for example, 720px gives 1.40625, and 1080px
     * gives 2.109, which is capped to 2.
     */
    public GlideBitmapCache scaleWithScreenWidth() {
        return scale((float) ScreenUtil.getWidthPixels() / 512);
    }

    public GlideBitmapCache scaleWithScreenHeight() {
        return scale((float) ScreenUtil.getHeightPixels() / 512);
    }

    /**
     * The size is divided by 512 in the same way as the screen-based variants, so 256 gives a
     * scale of 0.5.
     */
    public GlideBitmapCache scaleWithSize(float size) {
        return scale(size / 512);
    }

    /**
     * Any value above 2 is stored as 2, and smaller values are kept unchanged, including zero or
     * negative ones. Returns this so calls can be chained.
     */
    public GlideBitmapCache scale(float scale) {
        if (scale > 2) {
            this.scale = 2;
        } else {
            this.scale = scale;
        }
        return this;
    }

    @Override
    public Observable<Bitmap> getBitmapFromRes(@DrawableRes final int imageRes) {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final ObservableEmitter<Bitmap> e) throws Exception {
                // The target uses its default size, so the resource is decoded without an explicit
                // width or height.
                requestManager.asBitmap().load(imageRes).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        e.onNext(bitmap);
                        e.onComplete();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        e.onError(new Exception("load failed"));
                    }
                });
            }
        });
    }

    @Override
    public Observable<Bitmap> getBitmapFromRes(@DrawableRes final int imageRes, final int w, final int h) {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final ObservableEmitter<Bitmap> e) throws Exception {
                // The requested width and height are passed to Glide as given; the scale field
                // does not apply to resource loads.
                requestManager.asBitmap().load(imageRes).into(new SimpleTarget<Bitmap>(w, h) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        e.onNext(bitmap);
                        e.onComplete();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        e.onError(new Exception("load failed"));
                    }
                });
            }
        });
    }

    @Override
    public Observable<Bitmap> getBitmapFromUrl(final String url, final int w, final int h) {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final ObservableEmitter<Bitmap> e) throws Exception {
                int scaleW = Target.SIZE_ORIGINAL;
                int scaleH = Target.SIZE_ORIGINAL;
                // Scaling applies only when both sizes are positive; otherwise Glide loads the
                // original size. For example, 100x50 at scale 1.5 becomes 150x75, and the int cast
                // truncates any fraction.
                if (w > 0 && h > 0) {
                    scaleW = (int) (w * scale);
                    scaleH = (int) (h * scale);
                }

                requestManager.asBitmap().load(url).into(new SimpleTarget<Bitmap>(scaleW, scaleH) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        e.onNext(bitmap);
                        e.onComplete();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        e.onError(new Exception("load failed"));
                    }
                });
            }
        });
    }

}
