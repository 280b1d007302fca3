// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.util;

import android.graphics.Bitmap;

import org.andengine.entity.Entity;

/**
 * Grabs come from the rendered frame, and nothing is rendered here: a requested grab is reported as
 * failed on this entity's next update (it must be attached to a running scene).
 */
public class ScreenGrabber extends Entity {
    private IScreenGrabberCallback mPendingCallback;

    public void grab(int pGrabWidth, int pGrabHeight, IScreenGrabberCallback pCallback) { grab(0, 0, pGrabWidth, pGrabHeight, pCallback); }

    public void grab(int pGrabX, int pGrabY, int pGrabWidth, int pGrabHeight, IScreenGrabberCallback pCallback) { mPendingCallback = pCallback; }

    @Override protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        IScreenGrabberCallback callback = mPendingCallback;
        if (callback != null) {
            mPendingCallback = null;
            callback.onScreenGrabFailed(new UnsupportedOperationException("Screen grab is not available: nothing is rendered."));
        }
    }

    public interface IScreenGrabberCallback {
        void onScreenGrabbed(Bitmap pBitmap);
        void onScreenGrabFailed(Exception pException);
    }
}
