/*
 * Draws a status texture tiled horizontally to a settable width, building the texture region
 * lazily from the asset manager.
 */
package com.evneren.gugu.modules.creation.flash;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Align;
import com.evneren.gugu.common.model.KeyValue;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.g2d.FlipTextureRegion;
import com.evneren.lib.gdx.scene2d.AssetActor;

public class DashActor extends AssetActor {
    private float regionWidth;

    public DashActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer, String assetName) {
        super(assetManager, shapeRenderer, assetName);
    }

    public DashActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer, String assetName, int initStatus) {
        super(assetManager, shapeRenderer, assetName, initStatus);
    }

    public DashActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer, String assetName, int initStatus, int zIndex) {
        super(assetManager, shapeRenderer, assetName, initStatus, zIndex);
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float delta, boolean selected) {
        // Falls back to the region for status 100 when the current status has none; if neither
        // exists, nothing is drawn.
        KeyValue<String, TextureRegion> region = statusRegion.get(getStatus());
        if (region == null) {
            region = statusRegion.get(100);
        }
        if (region != null) {
            // The region is built once, on the first frame after its texture finishes loading;
            // Repeat wrap on the horizontal axis tiles a region wider than the texture, while the
            // vertical axis is clamped.
            if (region.value == null && assetManager.isLoaded(region.key, Texture.class)) {
                final Texture texture = assetManager.get(region.key, Texture .class);
                texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.ClampToEdge);
                region.value = new FlipTextureRegion(texture);
                region.value.setRegionWidth((int) regionWidth);
                // The actor takes the region's size only if no size was set yet; the width is then
                // the truncated regionWidth, not the texture width.
                if (getWidth() == 0 || getHeight() == 0) {
                    setSize(region.value.getRegionWidth(), region.value.getRegionHeight());
                }
            }
            if (region.value != null) {
                // The width is reapplied every frame so setRegionWidth takes effect; the region
                // uses the truncated int, so 40.7 gives 40 texels, while the drawn width stays
                // 40.7.
                region.value.setRegionWidth((int) regionWidth);
                batch.draw(region.value, getX(), getY(), getOriginX(), getOriginY(), regionWidth, getHeight(), getScaleX(), getScaleY(), getRotation());
            }
        }
    }

    public void setRegionWidth(float width) {
        regionWidth = width;
    }

    @Override
    protected void sizeChanged() {
        // Align.left puts the origin at the left edge and vertical middle, so scaling and rotation
        // pivot there.
        setOrigin(Align.left);
    }
}
