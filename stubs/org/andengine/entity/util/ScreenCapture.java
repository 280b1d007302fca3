// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.util;

import android.graphics.Bitmap;

import org.andengine.entity.Entity;

import java.io.FileOutputStream;

/**
 * Captures are taken from the rendered frame, and nothing is rendered here: on this entity's next
 * update (it must be attached to a running scene) the requested area is saved as a blank PNG of its
 * size, as the empty frame would be; a file that can't be written is reported as failed.
 */
public class ScreenCapture extends Entity {
    private String mPendingPath;
    private int mPendingWidth;
    private int mPendingHeight;
    private IScreenCaptureCallback mPendingCallback;

    public void capture(int pCaptureWidth, int pCaptureHeight, String pFilePath, IScreenCaptureCallback pCallback) {
        capture(0, 0, pCaptureWidth, pCaptureHeight, pFilePath, pCallback);
    }

    public void capture(int pCaptureX, int pCaptureY, int pCaptureWidth, int pCaptureHeight, String pFilePath, IScreenCaptureCallback pCallback) {
        mPendingPath = pFilePath;
        mPendingWidth = pCaptureWidth;
        mPendingHeight = pCaptureHeight;
        mPendingCallback = pCallback;
    }

    @Override protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        IScreenCaptureCallback callback = mPendingCallback;
        if (callback != null) {
            mPendingCallback = null;
            try (FileOutputStream out = new FileOutputStream(mPendingPath)) {
                Bitmap.createBitmap(Math.max(1, mPendingWidth), Math.max(1, mPendingHeight), Bitmap.Config.ARGB_8888)
                        .compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                callback.onScreenCaptureFailed(mPendingPath, e);
                return;
            }
            callback.onScreenCaptured(mPendingPath);
        }
    }

    public interface IScreenCaptureCallback {
        void onScreenCaptured(String pFilePath);
        void onScreenCaptureFailed(String pFilePath, Exception pException);
    }
}
