/*
 * Draws an image from a file by delegating every call to a TextureDrawProxy built with the shared
 * asset manager. setFile chooses either the whole file or a region given by offset, size and layer
 * id. The proxy handles the drawing, flip state, readiness and disposal.
 */
package com.evneren.lib.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.g2d.TextureDrawProxy;

public class FileActor extends AbsActor {

    /**
     * Created in the constructor and never replaced, so every delegating method can use it
     * directly.
     */
    private TextureDrawProxy textureDrawProxy;

    public FileActor(@NonNull GuguAssetManager guguAssetManager, ShapeRenderer shapeRenderer) {
        super(guguAssetManager, shapeRenderer);
        textureDrawProxy = new TextureDrawProxy(guguAssetManager);
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean debug) {
        textureDrawProxy.draw(this, batch, parentAlpha, debug);
    }

    @Override
    public boolean isReady() {
        return textureDrawProxy != null && textureDrawProxy.isReady();
    }

    public int getFlipped() {
        return textureDrawProxy.getFlipped();
    }

    public void setFlipped(int flipped) {
        textureDrawProxy.setFlipped(flipped);
    }

    public void setFile(String folderPath, String fileName) {
        textureDrawProxy.setFile(folderPath, fileName);
    }

    public void setFile(String folderPath, String fileName, int fileOffset, int regionWidth, int regionHeight, int layerId) {
        textureDrawProxy.setFile(folderPath, fileName, fileOffset, regionWidth, regionHeight, layerId);
    }

    public void dispose() {
        textureDrawProxy.dispose();
    }

}
