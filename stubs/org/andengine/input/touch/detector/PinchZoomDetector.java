// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.input.touch.detector;

import android.view.MotionEvent;

import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

/** Follows the first two pointers of the events' MotionEvents and reports the ratio of their distance to the starting one. */
public class PinchZoomDetector {
    private final IPinchZoomDetectorListener mListener;
    private boolean mEnabled = true;
    private boolean mZooming;
    private float mStartDistance;
    private float mZoomFactor = 1;

    public PinchZoomDetector(IPinchZoomDetectorListener pListener) { mListener = pListener; }

    public boolean isEnabled() { return mEnabled; }
    public void setEnabled(boolean pEnabled) { mEnabled = pEnabled; }
    public boolean isZooming() { return mZooming; }
    /**
     * This stub clears a pinch silently, while AndEngine's reset first calls onPinchZoomFinished
     * if a pinch is under way.
     */
    public void reset() { if (mZooming) mZooming = false; mZoomFactor = 1; }

    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) { return onTouchEvent(pSceneTouchEvent); }

    public boolean onTouchEvent(TouchEvent pTouchEvent) {
        if (!mEnabled) return false;
        MotionEvent m = pTouchEvent.getMotionEvent();
        if (m == null) return false;
        int action = m.getActionMasked();
        if (!mZooming) {
            if ((action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_MOVE) && m.getPointerCount() >= 2) {
                mStartDistance = distance(m);
                if (mStartDistance > 0) {
                    mZooming = true;
                    mZoomFactor = 1;
                    mListener.onPinchZoomStarted(this, pTouchEvent);
                }
            }
            return mZooming;
        }
        if (action == MotionEvent.ACTION_MOVE && m.getPointerCount() >= 2) {
            mZoomFactor = distance(m) / mStartDistance;
            mListener.onPinchZoom(this, pTouchEvent, mZoomFactor);
        } else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mZooming = false;
            mListener.onPinchZoomFinished(this, pTouchEvent, mZoomFactor);
        }
        return true;
    }

    private static float distance(MotionEvent pEvent) {
        float dx = pEvent.getX(0) - pEvent.getX(1), dy = pEvent.getY(0) - pEvent.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public interface IPinchZoomDetectorListener {
        void onPinchZoomStarted(PinchZoomDetector pPinchZoomDetector, TouchEvent pSceneTouchEvent);
        void onPinchZoom(PinchZoomDetector pPinchZoomDetector, TouchEvent pTouchEvent, float pZoomFactor);
        void onPinchZoomFinished(PinchZoomDetector pPinchZoomDetector, TouchEvent pTouchEvent, float pZoomFactor);
    }
}
