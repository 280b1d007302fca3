/*
 * Collects a crop request in a template Intent and reads back what UCropActivity returns. of
 * stores the source and destination Uris, and the with* methods add optional extras and return
 * this so calls can be chained. start copies the template, points the copy at UCropActivity, adds
 * the lock flag and launches it for a result through the ContextProxy. The static getters read the
 * result Intent with the same keys UCropActivity writes.
 */
package com.evneren.gugu.modules.crop;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.lib.app.ContextProxy;

/**
 * Builds the request for UCropActivity and reads its result. The crop comes back under
 * REQUEST_CROP (69) with RESULT_OK and the output Uri, RESULT_CANCELED when the user leaves, or
 * RESULT_ERROR (96) with the Throwable that stopped it.
 */
public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.evneren.gugu.crop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.evneren.gugu.crop.OutputUri";
    static final String EXTRA_ERROR = "com.evneren.gugu.crop.Error";
    static final String EXTRA_ASPECT_RATIO_X = "com.evneren.gugu.crop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.evneren.gugu.crop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.evneren.gugu.crop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.evneren.gugu.crop.MaxSizeY";
    static final String EXTRA_TITLE = "com.evneren.gugu.crop.Title";
    static final String EXTRA_LOCK_RATIO = "com.evneren.gugu.crop.LockRatio";

    /**
     * Template that every start copies, so the lock flag and class set in start never change it
     * and the same builder can be started again.
     */
    private final Intent mCropIntent = new Intent();

    private UCrop(@NonNull Uri source, @NonNull Uri destination) {
        mCropIntent.putExtra(EXTRA_INPUT_URI, source);
        mCropIntent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(@NonNull Uri source, @NonNull Uri destination) {
        return new UCrop(source, destination);
    }

    /**
     * UCropActivity crops only when both values are above 0, so 0 or a negative value leaves the
     * picture uncropped.
     */
    public UCrop withAspectRatio(float x, float y) {
        mCropIntent.putExtra(EXTRA_ASPECT_RATIO_X, x);
        mCropIntent.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /**
     * Pixel bounds that the result is only scaled down to fit, keeping its shape; either value at
     * 0 turns the limit off.
     */
    public UCrop withMaxResultSize(int width, int height) {
        mCropIntent.putExtra(EXTRA_MAX_SIZE_X, width);
        mCropIntent.putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withTitle(@Nullable String title) {
        mCropIntent.putExtra(EXTRA_TITLE, title);
        return this;
    }

    public void start(@NonNull ContextProxy proxy) {
        // Same as start(proxy, 69) with the ratio locked.
        start(proxy, REQUEST_CROP);
    }

    public void start(@NonNull ContextProxy proxy, int requestCode) {
        start(proxy, requestCode, true);
    }

    /**
     * @param isLock true keeps the crop at the requested aspect ratio; false also lets the user
     *               keep the whole picture.
     */
    public void start(@NonNull ContextProxy proxy, int requestCode, boolean isLock) {
        Intent intent = new Intent(mCropIntent);
        intent.setClass(proxy.getContext(), UCropActivity.class);
        intent.putExtra(EXTRA_LOCK_RATIO, isLock);
        // The result comes back under requestCode, which can differ from REQUEST_CROP if the
        // caller passed its own code.
        proxy.startActivityForResult(intent, requestCode);
    }

    @Nullable
    public static Uri getOutput(@NonNull Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    @Nullable
    public static Uri getInput(@NonNull Intent intent) {
        return intent.getParcelableExtra(EXTRA_INPUT_URI);
    }

    @Nullable
    public static Throwable getError(@NonNull Intent intent) {
        // Set only on results with RESULT_ERROR; for other results the extra is absent and this
        // returns null.
        return (Throwable) intent.getSerializableExtra(EXTRA_ERROR);
    }
}
