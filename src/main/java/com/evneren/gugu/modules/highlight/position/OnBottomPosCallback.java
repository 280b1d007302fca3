/*
 * Places the tip under the highlighted rect: the left margin equals the rect's left edge, and the
 * top margin is its bottom plus offset. With the right and bottom margins left at zero, the tip's
 * gravity stays top-left.
 */
package com.evneren.gugu.modules.highlight.position;

import android.graphics.RectF;

import com.evneren.gugu.modules.highlight.HighLight;

/**
 * Tip below the highlighted rect, starting at its left edge.
 */
public class OnBottomPosCallback extends OnBaseCallback {

    public OnBottomPosCallback() {
    }

    public OnBottomPosCallback(float offset) {
        super(offset);
    }

    @Override
    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        marginInfo.leftMargin = rectF.left;
        marginInfo.topMargin = rectF.bottom + offset;
    }
}
