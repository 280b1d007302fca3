package com.evneren.gugu.modules.highlight.position;

import android.graphics.RectF;

import com.evneren.gugu.modules.highlight.HighLight;

/**
 * Leaves every margin at zero: the tip sits at the anchor's top left.
 */
public class OnNullPosCallback extends OnBaseCallback {

    @Override
    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
    }
}
