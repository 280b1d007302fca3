/*
 * Draws an entity from a file, handing loading, animation frames, flipping and drawing to a
 * texture draw proxy. The proxy is created in init before the parent's initialisation, and each
 * metadata change pushes the paths, flip and frame settings into it. A subclass whose
 * initFileEntity skips creating it leaves the proxy null, and each method here checks for that.
 */
package com.evneren.gugu.modules.creation.gdx.entity;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.modules.creation.data.FileEntityData;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.g2d.TextureDrawProxy;

public class FileEntity<T extends FileEntityData> extends AbsMetaGroup<T> {

    protected TextureDrawProxy drawProxy;

    public FileEntity(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, @NonNull T data) {
        super(assetManager, batch, shapeRenderer, data);
    }

    @Override protected void init() {
        // Creates the proxy before the parent's init runs; onMetaDataChanged skips the proxy
        // update while it is null.
        initFileEntity();
        super.init();
    }

    @Override public void onMetaDataChanged() {
        super.onMetaDataChanged();
        if (drawProxy != null) {
            drawProxy.setFlipped(getData().getFlipped());
            drawProxy.setFile(
                    getData().getLocalFile().getAbsolutePath(),
                    getData().getAbsoluteFileUrl(),
                    getData().getIsAnimated() == 1,
                    getData().getFps(),
                    getData().getFrames(),
                    getData().getFrameRow(),
                    getData().getFrameCol()
            );
        }
    }

    protected void initFileEntity() {
        drawProxy = new TextureDrawProxy(assetManager);
    }

    @Override public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isSelected) {
        if (drawProxy != null) drawProxy.draw(this, batch, parentAlpha, isSelected);
    }

    @Override public boolean isReady() {
        // Without a proxy the entity is never ready.
        return drawProxy != null && drawProxy.isReady();
    }

    @Override public void onDispose() {
        if (isDisposed()) return;

        if (drawProxy != null) drawProxy.dispose();
        super.onDispose();
    }

    @Override protected boolean isAllowChildrenTouchable() {
        // Children of a file entity are not allowed to take touches.
        return false;
    }

    @Override protected int getChildrenDrawType() {
        return 0;
    }
}
