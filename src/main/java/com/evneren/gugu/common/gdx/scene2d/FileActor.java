/*
 * Displays a file-backed image through a TextureDrawProxy. Drawing, readiness, flipping, the file
 * source and disposal are all passed through to that proxy. The proxy receives this actor on each
 * draw.
 */
package com.evneren.gugu.common.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.common.gdx.GuguAssetManager;
import com.evneren.gugu.common.gdx.g2d.TextureDrawProxy;

public class FileActor extends AbsActor {

    /**
     * Created in the constructor with the same asset manager, so every delegating method below
     * expects it to be set.
     */
    private TextureDrawProxy textureDrawProxy;

    public FileActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer) {
        super(assetManager, shapeRenderer);
        textureDrawProxy = new TextureDrawProxy(assetManager);
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture) {
        textureDrawProxy.draw(this, batch, parentAlpha, isCapture);
    }

    @Override
    public boolean isReady() {
        // The null check keeps isReady from failing if it is called before the constructor has
        // assigned the proxy.
        return textureDrawProxy != null && textureDrawProxy.isReady();
    }

    public int getFlipped() {
        return textureDrawProxy.getFlipped();
    }

    public void setFlipped(int flipped) {
        textureDrawProxy.setFlipped(flipped);
    }

    /**
     * Takes a local path and a remote URL; the proxy decides how the two are used.
     */
    public void setFile(String filePath, String remoteUrl) {
        textureDrawProxy.setFile(filePath, remoteUrl);
    }

    /**
     * Same as the two-argument form, with playback rate, frame count and the frame grid's rows and
     * columns also passed to the proxy.
     */
    public void setFile(String filePath, String remoteUrl, int fps, int frames, int frameRow, int frameCol) {
        textureDrawProxy.setFile(filePath, remoteUrl, fps, frames, frameRow, frameCol);
    }

    /**
     * Frees whatever the proxy holds; the actor itself does not call this.
     */
    public void dispose() {
        textureDrawProxy.dispose();
    }
}
