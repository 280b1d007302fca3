/*
 * Scene entity that draws one ReadBlockData image or frame animation through a TextureDrawProxy.
 * The proxy is created in init before the parent setup runs. It is refreshed from the metadata
 * each time that metadata changes, and is used for readiness checks and drawing. It is released on
 * dispose, and child entities are not touchable.
 */
package com.evneren.gugu.module.comic.read.entity;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.module.comic.read.data.ReadBlockData;
import com.evneren.gugu.modules.creation.gdx.entity.AbsMetaGroup;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.g2d.TextureDrawProxy;

public class ReadBlockEntity extends AbsMetaGroup<ReadBlockData> {

    protected TextureDrawProxy drawProxy;

    public ReadBlockEntity(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, @NonNull ReadBlockData metaData) {
        super(assetManager, batch, shapeRenderer, metaData);
    }

    @Override
    protected void init() {
        // Runs before super.init, so drawProxy is already non-null during the parent's setup.
        initFileEntity();
        super.init();
    }

    protected void initFileEntity() {
        drawProxy = new TextureDrawProxy(assetManager);
    }

    @Override
    public void onMetaDataChanged() {
        super.onMetaDataChanged();
        if (drawProxy != null) {
            drawProxy.setFlipped(getData().getFlipped());
            // Passes both the local cache path and the full remote URL. isAnimated is stored as an
            // int, so only 1 counts as animated; fps, frame count and the row and column counts go
            // along with it.
            drawProxy.setFile(getData().getLocalFile().getAbsolutePath(), getData().getAbsoluteFileUrl(),
                    getData().getIsAnimated() == 1, getData().getFps(), getData().getFrames(),
                    getData().getFrameRow(), getData().getFrameCol());
        }
    }

    @Override
    public boolean isReady() {
        return drawProxy != null && drawProxy.isReady();
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean errorHandlerVisible) {
        if (drawProxy != null) {
            drawProxy.draw(this, batch, parentAlpha, errorHandlerVisible);
        }
    }

    @Override
    public void onDispose() {
        // The isDisposed guard keeps a second dispose call from releasing the proxy again.
        if (!isDisposed()) {
            if (drawProxy != null) {
                drawProxy.dispose();
            }
            super.onDispose();
        }
    }

    @Override
    protected int getChildrenDrawType() {
        return 0;
    }

    @Override
    protected boolean isAllowChildrenTouchable() {
        return false;
    }
}
