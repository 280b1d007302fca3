/*
 * Block whose layers are panned horizontally by a camera offset stored in its data, showing a
 * 640-unit-wide window. Each change check moves every layer to the camera offset; a capture resets
 * the layers to the origin, and recovery restores the offset. Moving a selected entity past the
 * window's edge pushes the camera along, clamped to the block's width.
 */
package com.evneren.gugu.modules.creation.gdx.entity;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.evneren.gugu.modules.creation.data.VrBlockData;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.GuguStage;
import com.evneren.lib.gdx.scene2d.IEntity;

import java.util.Map;

public class VrBlock extends Block {
    public VrBlock(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, @NonNull VrBlockData data) {
        super(assetManager, batch, shapeRenderer, data);
    }

    @Override
    public VrBlockData getData() {
        return (VrBlockData) super.getData();
    }

    @Override protected void checkChanged() {
        super.checkChanged();
        // Layer access is synchronized on layerArray, the same lock the capture methods take.
        synchronized (layerArray) {
            // X is negated, so a larger cameraX shifts layers left; Y is used as is.
            float cameraX = -getData().getCameraX();
            float cameraY = getData().getCameraY();
            for (int i = 0; i < layerArray.size(); i++) {
                layerArray.valueAt(i).setPosition(cameraX, cameraY);
            }
        }
    }

    @Override
    protected Map<String, Object> onCapturePrepare() {
        synchronized (layerArray) {
            for (int i = 0; i < layerArray.size(); i++) {
                // Layers sit at the origin while capturing, so the capture sees them unshifted by
                // the camera.
                layerArray.valueAt(i).setPosition(0, 0);
            }
        }

        return super.onCapturePrepare();
    }

    @Override protected void onCaptureRecover(Map<String, Object> params) {
        // Camera offset is restored only after the parent's recovery has run.
        super.onCaptureRecover(params);
        synchronized (layerArray) {
            float cameraX = -getData().getCameraX();
            float cameraY = getData().getCameraY();
            for (int i = 0; i < layerArray.size(); i++) {
                layerArray.valueAt(i).setPosition(cameraX, cameraY);
            }
        }
    }

    @Override public void moveSelectedEntity(IEntity selected, float dx, float dy) {
        // The move happens first, so the corners are measured at the new position.
        selected.moveBy(dx, dy);

        // Temporary vectors from the libGDX pool, returned at the end of the method.
        Vector2 off = Pools.obtain(Vector2.class);
        Vector2 min = Pools.obtain(Vector2.class);
        Vector2 max = Pools.obtain(Vector2.class);

        // Opposite extremes, so the first corner sets both bounds.
        min.set(Float.MAX_VALUE, Float.MAX_VALUE);
        max.set(-Float.MAX_VALUE, -Float.MAX_VALUE);

        // Check all four corners of the entity
        findEntityMinAndMaxXY(selected, off, min, max, Align.top | Align.left);
        findEntityMinAndMaxXY(selected, off, min, max, Align.top | Align.right);
        findEntityMinAndMaxXY(selected, off, min, max, Align.bottom | Align.right);
        findEntityMinAndMaxXY(selected, off, min, max, Align.bottom | Align.left);

        if (getStage() != null && getStage() instanceof GuguStage) {
            float minX = getData().getCameraX();
            float maxX = getData().getCameraX() + 640;
            // Camera follows only when moving toward an edge that a corner has crossed: with
            // cameraX 100 the window is 100 to 740, so dragging right by 5 with a corner at 745
            // moves the camera to 105.
            if (dx < 0 && min.x < minX || dx > 0 && max.x > maxX) {
                getData().setCameraX(getData().getCameraX() + dx);

                // Keeps cameraX within 0 to width minus 640; a width of 1280 caps it at 640.
                if (getData().getCameraX() < 0) {
                    getData().setCameraX(0);
                } else if (getData().getCameraX() > getData().getWidth() - 640) {
                    getData().setCameraX(getData().getWidth() - 640);
                }
            }
        }

        Pools.free(off);
        Pools.free(min);
        Pools.free(max);
    }

    private void findEntityMinAndMaxXY(IEntity selected, Vector2 off, Vector2 min, Vector2 max, int alignment) {
        // Local corner offset from the flags: right gives the width, left gives 0, and neither
        // gives the centre; Y works the same with top and bottom.
        if ((alignment & Align.right) != 0) off.x = selected.getWidth();
        else if ((alignment & Align.left) == 0) off.x = selected.getWidth() * 0.5f;
        else off.x = 0;

        if ((alignment & Align.top) != 0) off.y = selected.getHeight();
        else if ((alignment & Align.bottom) == 0) off.y = selected.getHeight() * 0.5f;
        else off.y = 0;

        // Converts the offset in place to parent coordinates before widening the bounds.
        selected.localToParentCoordinates(off);
        if (min.x > off.x) min.x = off.x;
        if (min.y > off.y) min.y = off.y;
        if (max.x < off.x) max.x = off.x;
        if (max.y < off.y) max.y = off.y;
    }
}
