package com.evneren.gugu.modules.tribe;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener when the soft keyboard opens or closes. The keyboard counts
 * as open when the visible window area is more than a quarter of the screen shorter than the
 * screen.
 */
public class IMMListenerLinearLayout extends LinearLayout {

    public interface InputWindowListener {
        void show();

        void hidden();
    }

    private InputWindowListener listener;
    private boolean keyboardShown;

    public IMMListenerLinearLayout(Context context) {
        super(context);
    }

    public IMMListenerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(InputWindowListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int screenHeight = getRootView().getHeight();
        boolean shown = screenHeight > 0 && screenHeight - visible.bottom > screenHeight / 4;
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (listener != null) {
                if (shown) {
                    listener.show();
                } else {
                    listener.hidden();
                }
            }
        }
    }
}
