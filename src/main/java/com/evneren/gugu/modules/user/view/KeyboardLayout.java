package com.evneren.gugu.modules.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that tells when the soft keyboard comes up or goes away, judged by its own height
 * shrinking or growing back (the window resizes for the keyboard).
 */
public class KeyboardLayout extends FrameLayout {

    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    private onKybdsChangeListener mListener;
    private boolean mHasKeyboard;
    private int mFullHeight;

    public interface onKybdsChangeListener {
        void onKeyBoardStateChange(int state);
    }

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mFullHeight = Math.max(mFullHeight, h);
        // A drop of more than a quarter of the full height is taken as the keyboard.
        boolean hasKeyboard = mFullHeight - h > mFullHeight / 4;
        if (hasKeyboard != mHasKeyboard) {
            mHasKeyboard = hasKeyboard;
            if (mListener != null) {
                mListener.onKeyBoardStateChange(hasKeyboard ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
            }
        }
    }
}
