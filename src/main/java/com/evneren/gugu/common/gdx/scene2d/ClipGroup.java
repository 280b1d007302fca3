package com.evneren.gugu.common.gdx.scene2d;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ClipGroup extends Group {
    public ClipGroup() {
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        // Clips children to this group's bounds. If the clip area is empty, nothing is drawn.
        if (clipBegin(0, 0, getWidth(), getHeight())) {
            super.drawChildren(batch, parentAlpha);
            clipEnd();
        }
    }
}
