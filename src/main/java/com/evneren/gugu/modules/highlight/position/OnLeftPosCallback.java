package com.evneren.gugu.modules.highlight.position;

import android.graphics.RectF;

import com.evneren.gugu.modules.highlight.HighLight;

/**
 * Tip to the left of the highlighted rect, level with its top.
 */
public class OnLeftPosCallback extends OnBaseCallback {

    public OnLeftPosCallback() {
    }

    public OnLeftPosCallback(float offset) {
        super(offset);
    }

    @Override
    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        marginInfo.rightMargin = rightMargin + rectF.width() + offset;
        marginInfo.topMargin = rectF.top;
    }
}
