package com.evneren.gugu.modules.highlight.position;

import android.graphics.RectF;

import com.evneren.gugu.modules.highlight.HighLight;

/**
 * Places a tip relative to the highlighted rect. offset is the gap between the two.
 */
public abstract class OnBaseCallback implements HighLight.OnPosCallback {
    protected float offset;

    public OnBaseCallback() {
    }

    public OnBaseCallback(float offset) {
        this.offset = offset;
    }

    @Override
    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        getPosition(rightMargin, bottomMargin, rectF, marginInfo);
    }

    /**
     * rightMargin and bottomMargin are the distances from the rect's right and bottom edges to
     * the anchor's; implementations fill marginInfo.
     */
    public abstract void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo);
}
