/*
 * Touch filter for a highlight overlay. A touch strictly inside the highlight rectangle returns
 * false, and it removes the highlight first when isRemove is set. Any touch outside it returns
 * true, and every touch returns true when noTouch is set.
 */
package com.evneren.gugu.modules.highlight.interfaces;

import android.view.MotionEvent;

import com.evneren.gugu.modules.highlight.HighLight;

public class HighLightTouchCallback implements HighLightInterface.OnTouchCallback {
    private HighLight highLight;
    private boolean noTouch;
    private boolean isRemove;

    public HighLightTouchCallback(HighLight highLight, boolean isRemove) {
        this.highLight = highLight;
        this.isRemove = isRemove;
    }

    /**
     * highLight stays null here, so onTouch avoids using it only when noTouch is true.
     */
    public HighLightTouchCallback(boolean noTouch) {
        this.noTouch = noTouch;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (!noTouch) {
            float x = event.getX();
            float y = event.getY();
            // The comparisons are strict, so the edges count as outside: with left 10 and right
            // 50, x = 10 returns true.
            if ((x > highLight.getHighLineRectF().left && x < highLight.getHighLineRectF().right)
                    && (y > highLight.getHighLineRectF().top && y < highLight.getHighLineRectF().bottom)) {
                if (isRemove) {
                    highLight.remove();
                }
                return false;
            } else {
                return true;
            }
        }
        return true;
    }
}
