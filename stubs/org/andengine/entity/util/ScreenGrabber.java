// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.util;

import android.graphics.Bitmap;

import org.andengine.entity.Entity;

/**
 * Grabs come from the rendered frame, and nothing is rendered here: on this entity's next update
 * (it must be attached to a running scene) the requested area is handed back as a blank bitmap of
 * its size, as the empty frame would be.
 */
public class ScreenGrabber extends Entity {
    private int mPendingWidth;
    private int mPendingHeight;
    private IScreenGrabberCallback mPendingCallback;

    public void grab(int pGrabWidth, int pGrabHeight, IScreenGrabberCallback pCallback) { grab(0, 0, pGrabWidth, pGrabHeight, pCallback); }

    public void grab(int pGrabX, int pGrabY, int pGrabWidth, int pGrabHeight, IScreenGrabberCallback pCallback) {
        mPendingWidth = pGrabWidth;
        mPendingHeight = pGrabHeight;
        mPendingCallback = pCallback;
    }

    @Override protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        IScreenGrabberCallback callback = mPendingCallback;
        if (callback != null) {
            mPendingCallback = null;
            callback.onScreenGrabbed(Bitmap.createBitmap(Math.max(1, mPendingWidth), Math.max(1, mPendingHeight), Bitmap.Config.ARGB_8888));
        }
    }

    public interface IScreenGrabberCallback {
        void onScreenGrabbed(Bitmap pBitmap);
        void onScreenGrabFailed(Exception pException);
    }
}
