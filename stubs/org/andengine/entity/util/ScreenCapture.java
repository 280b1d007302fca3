// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.util;

import org.andengine.entity.Entity;

/**
 * Captures are taken from the rendered frame, and nothing is rendered here: a requested capture is
 * reported as failed on this entity's next update (it must be attached to a running scene).
 */
public class ScreenCapture extends Entity {
    private String mPendingPath;
    private IScreenCaptureCallback mPendingCallback;

    public void capture(int pCaptureWidth, int pCaptureHeight, String pFilePath, IScreenCaptureCallback pCallback) {
        capture(0, 0, pCaptureWidth, pCaptureHeight, pFilePath, pCallback);
    }

    public void capture(int pCaptureX, int pCaptureY, int pCaptureWidth, int pCaptureHeight, String pFilePath, IScreenCaptureCallback pCallback) {
        mPendingPath = pFilePath;
        mPendingCallback = pCallback;
    }

    @Override protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        IScreenCaptureCallback callback = mPendingCallback;
        if (callback != null) {
            mPendingCallback = null;
            callback.onScreenCaptureFailed(mPendingPath, new UnsupportedOperationException("Screen capture is not available: nothing is rendered."));
        }
    }

    public interface IScreenCaptureCallback {
        void onScreenCaptured(String pFilePath);
        void onScreenCaptureFailed(String pFilePath, Exception pException);
    }
}
