package com.evneren.lib.gdx.scene2d;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ClipGroup extends Group {

    /**
     * Children are clipped to this group's own bounds. clipEnd runs only after clipBegin
     * succeeded; otherwise, with an empty clip area, nothing is drawn.
     */
    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        batch.flush();
        if (clipBegin(0, 0, getWidth(), getHeight())) {
            super.drawChildren(batch, parentAlpha);
            batch.flush();
            clipEnd();
        }
    }

}
