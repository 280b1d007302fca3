/*
 * Storyboard block that makes background entities and layer 0 touchable as they are created. This
 * is applied on top of whatever touchability the parent block assigns.
 */
package com.evneren.gugu.modules.creation.gdx.entity;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.data.StoryboardBlockData;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.Layer;

public class StoryboardBlock extends Block {

    public StoryboardBlock(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, @NonNull StoryboardBlockData data) {
        super(assetManager, batch, shapeRenderer, data);
    }

    @Override
    public StoryboardBlockData getData() {
        return (StoryboardBlockData) super.getData();
    }

    @Override public AbsMetaGroup addNewEntity(MetaData data) {
        AbsMetaGroup entity = super.addNewEntity(data);
        // Only background entities are switched to touchable; every other entity keeps the setting
        // from the parent.
        if (entity != null && entity instanceof BgEntity) {
            entity.setTouchable(Touchable.enabled);
        }
        return entity;
    }

    @Override protected Layer createLayer(int layerIndex) {
        Layer layer = super.createLayer(layerIndex);
        // Checks the layer's own index, not the argument, before enabling touch on layer 0.
        if (layer != null && layer.getLayer() == 0) {
            layer.setTouchable(Touchable.enabled);
        }
        return layer;
    }
}
