/*
 * Draws a solid rectangle in the data's RGBA colour with the actor's transform and has no children
 * to draw or touch. It always reports ready. On each meta sync it disables touch on layer 0 and
 * enables it on any other layer, before the base class copies the bounds.
 */
package com.evneren.gugu.modules.creation.gdx.entity;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.evneren.gugu.modules.creation.data.ColorEntityData;
import com.evneren.lib.gdx.GuguAssetManager;

public class ColorEntity extends AbsMetaGroup<ColorEntityData> {
    public ColorEntity(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, ColorEntityData data) {
        super(assetManager, batch, shapeRenderer, data);
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean hasDrawShape) {
        // Nothing is drawn when startDrawShape returns false.
        if (startDrawShape(batch, ShapeRenderer.ShapeType.Filled)) {
            // Alpha is scaled by the parent's; for example, data alpha 0.5 under parentAlpha 0.6
            // draws at 0.3.
            shapeRenderer.setColor(getData().getR(), getData().getG(), getData().getB(), getData().getA() * parentAlpha);
            shapeRenderer.rect(getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            endDrawShape(batch);
        }
    }

    @Override
    protected boolean isAllowChildrenTouchable() {
        return false;
    }

    @Override
    protected int getChildrenDrawType() {
        return 0;
    }

    @Override
    public void onMetaDataChanged() {
        if(getData().getLayer() == 0) {
            setTouchable(Touchable.disabled);
        } else {
            setTouchable(Touchable.enabled);
        }
        super.onMetaDataChanged();
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
