// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.input.touch;

import android.view.MotionEvent;

public class TouchEvent {
    public static final int ACTION_CANCEL = MotionEvent.ACTION_CANCEL;
    public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
    public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
    public static final int ACTION_OUTSIDE = MotionEvent.ACTION_OUTSIDE;
    public static final int ACTION_UP = MotionEvent.ACTION_UP;

    private float mX, mY;
    private int mAction, mPointerID;
    private MotionEvent mMotionEvent;

    public static TouchEvent obtain(float pX, float pY, int pAction, int pPointerID, MotionEvent pMotionEvent) {
        TouchEvent e = new TouchEvent();
        e.set(pX, pY, pAction, pPointerID, pMotionEvent);
        return e;
    }

    public void set(float pX, float pY, int pAction, int pPointerID, MotionEvent pMotionEvent) {
        mX = pX; mY = pY; mAction = pAction; mPointerID = pPointerID; mMotionEvent = pMotionEvent;
    }

    /**
     * Both calls are plain here: recycle does nothing and obtain always builds a new event,
     * whereas AndEngine pools TouchEvents, so its obtain may hand back a recycled instance and its
     * recycle returns the event to that pool.
     */
    public void recycle() { }
    public float getX() { return mX; }
    public float getY() { return mY; }
    public void set(float pX, float pY) { mX = pX; mY = pY; }
    public void offset(float pDeltaX, float pDeltaY) { mX += pDeltaX; mY += pDeltaY; }
    public int getPointerID() { return mPointerID; }
    public int getAction() { return mAction; }
    public boolean isActionDown() { return mAction == ACTION_DOWN; }
    public boolean isActionUp() { return mAction == ACTION_UP; }
    public boolean isActionMove() { return mAction == ACTION_MOVE; }
    public boolean isActionCancel() { return mAction == ACTION_CANCEL; }
    public boolean isActionOutside() { return mAction == ACTION_OUTSIDE; }
    public MotionEvent getMotionEvent() { return mMotionEvent; }
}
