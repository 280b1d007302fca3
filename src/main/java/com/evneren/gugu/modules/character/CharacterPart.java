/*
 * Holds one character part's placement (position, draw order and frame size, read once from
 * PartData) and acts as the Glide target that receives that part's bitmap. initPart either marks a
 * placeholder part finished at once, or, when there is no usable bitmap and no load in flight,
 * asks GlideBitmapManager on the main thread to load the part's URL at the frame size. Glide's
 * callbacks then move state to LOADING and later to DONE, store or drop the bitmap, and notify the
 * listener. isReady tells a drawer whether the part can be painted, and destroy clears the Glide
 * request on the main thread.
 */
package com.evneren.gugu.modules.character;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.character.cache.GlideBitmapManager;
import com.evneren.gugu.modules.create.game.data.PartData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 用来存放每个人物每个部件的数据
 */

public class CharacterPart implements Target<Bitmap> {

    /**
     * The state field starts at 0, which is neither value, so a new part is neither loading nor
     * done.
     */
    public static final int INT_STATE_LOADING = 1;
    public static final int INT_STATE_DONE = 2;

    public PartData partData;
    public float x, y;
    public int z;
    public float width, height;

    private GlideBitmapManager bitmapCache;
    private Bitmap bitmapHolder;
    private OnCharacterPartStateListener characterPartStateListener;

    private int state;
    private Request request;

    public CharacterPart(@NonNull  PartData partData, @NonNull GlideBitmapManager bitmapCache) {
        this.partData = partData;
        x = partData.getBoundX();
        y = partData.getBoundY();
        // Draw order comes from the part definition's order.
        z = partData.getPart().getOrder();
        width = partData.getFrameW();
        height = partData.getFrameH();
        this.bitmapCache = bitmapCache;
    }

    public void setBitmap(Bitmap bitmap) {
        bitmapHolder = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmapHolder;
    }

    public void initPart() {
        // A placeholder part has nothing to load, so it only reports DONE, and only once. The
        // loading branch also runs for a recycled bitmap. The state != LOADING guard stops a
        // second request while Glide is still loading.
        if (isPlaceHolderPart() && state != INT_STATE_DONE) {
            state = INT_STATE_DONE;
            if (characterPartStateListener != null) {
                characterPartStateListener.onCharacterPartChange(this);
            }
        } else if (!isPlaceHolderPart() && (getBitmap() == null || getBitmap().isRecycled()) && state != INT_STATE_LOADING) {
            // The URL is handed to the main thread because Glide's into() must be called there.
            Observable.just(QiniuUtil.fixQiniuPublicUrl(partData.getFullpath()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String fullUrl) throws Exception {
                            // The frame size is truncated to int here, for example 120.7 becomes
                            // 120, and GlideBitmapManager then applies its scale to it.
                            bitmapCache.load(CharacterPart.this, fullUrl, (int) width, (int) height);
                        }
                    });
        }
    }

    public void destroy() {
        // Clearing through Glide makes it call onLoadCleared, which drops the bitmap and notifies
        // the listener.
        Observable.just(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharacterPart>() {
                    @Override
                    public void accept(CharacterPart characterPart) throws Exception {
                        bitmapCache.clear(characterPart);
                    }
                });
    }

    public boolean isReady() {
        // A failed load leaves state DONE with a null bitmap, so the part is not ready. A
        // placeholder part is ready in any state.
        return isPlaceHolderPart() || (getBitmap() != null && !getBitmap().isRecycled() && state == INT_STATE_DONE);
    }

    public OnCharacterPartStateListener getCharacterPartStateListener() {
        return characterPartStateListener;
    }

    public void setCharacterPartStateListener(OnCharacterPartStateListener characterPartStateListener) {
        this.characterPartStateListener = characterPartStateListener;
    }

    public boolean isPlaceHolderPart() {
        // A part with no path, or with a zero frame width or height, is treated as a placeholder.
        return TextUtils.isEmpty(partData.getFullpath()) || width == 0 || height == 0;
    }

    /**
     * The size is known as soon as it is asked for, so no callback is ever kept and there is
     * nothing to remove.
     */
    @Override
    public void removeCallback(@NonNull SizeReadyCallback cb) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        // This is the flag that initPart checks to avoid starting a duplicate load.
        state = INT_STATE_LOADING;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // A failure still ends as DONE and notifies the listener, so a later initPart call can try
        // again because state is no longer LOADING.
        state = INT_STATE_DONE;
        if (characterPartStateListener != null) {
            characterPartStateListener.onCharacterPartChange(this);
        }
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        bitmapHolder = resource;
        state = INT_STATE_DONE;
        if (characterPartStateListener != null) {
            characterPartStateListener.onCharacterPartChange(this);
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // Glide may reuse the cleared bitmap, so the reference is dropped here, and isReady turns
        // false.
        bitmapHolder = null;
        state = INT_STATE_DONE;
        if (characterPartStateListener != null) {
            characterPartStateListener.onCharacterPartChange(this);
        }
    }

    @Override
    public void getSize(@NonNull SizeReadyCallback cb) {
        // A non-positive frame side is reported as SIZE_ORIGINAL. For example, a frame of 200 by 0
        // is reported as 200 wide with the original height.
        cb.onSizeReady(width > 0 ? (int) width : SIZE_ORIGINAL, height > 0 ? (int)height : SIZE_ORIGINAL);
    }

    @Override
    public void setRequest(@Nullable Request request) {
        this.request = request;
    }

    @Nullable
    @Override
    public Request getRequest() {
        return request;
    }

    public interface OnCharacterPartStateListener {
        void onCharacterPartChange(CharacterPart part);
    }
}
