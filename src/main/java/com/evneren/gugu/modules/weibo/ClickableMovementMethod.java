/*
 * Dispatches taps on ClickableSpans in a TextView and leaves every other touch to the view. On
 * ACTION_DOWN over a span it selects that span's text as a pressed highlight. On ACTION_UP over a
 * span it calls the span's onClick. Any other touch clears the selection and returns false, so the
 * view's own listeners still run.
 */
package com.evneren.gugu.modules.weibo;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Makes ClickableSpans in a TextView clickable without LinkMovementMethod's scrolling and focus
 * handling, so a tap outside a span still reaches the view's own click listener.
 */
public class ClickableMovementMethod extends BaseMovementMethod {

    private static ClickableMovementMethod sInstance;

    /**
     * Created on the first call and then shared by every caller.
     */
    public static ClickableMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ClickableMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean canSelectArbitrarily() {
        return false;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts the touch point to layout coordinates. Example: a touch at x=120 in a view
            // with 20px left padding scrolled by 0 gives x=100 inside the text layout.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout == null) {
                return false;
            }
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            // getOffsetForHorizontal snaps to the nearest character even past a line's end. The
            // width check keeps a tap in the blank space right of a short line from hitting a span
            // that ends that line.
            if (links.length > 0 && x <= layout.getLineWidth(line)) {
                ClickableSpan link = links[0];
                if (action == MotionEvent.ACTION_UP) {
                    link.onClick(widget);
                } else {
                    Selection.setSelection(buffer, buffer.getSpanStart(link), buffer.getSpanEnd(link));
                }
                return true;
            }
            // Reached for a DOWN or UP event that missed every span. ACTION_MOVE and ACTION_CANCEL
            // skip this and keep any current highlight.
            Selection.removeSelection(buffer);
        }
        return false;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        Selection.removeSelection(text);
    }
}
