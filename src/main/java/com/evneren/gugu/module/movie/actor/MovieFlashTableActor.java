/*
 * Wraps a single MovieFlashActor in a layer laid out on a fixed 750 by 1334 canvas. Each size
 * change re-centres that canvas within the requested size and scales it by the larger of the two
 * ratios, so the canvas covers the area rather than fitting inside it. Each draw copies the flash
 * actor's finished state into playDone, which isPlayDone returns.
 */
package com.evneren.gugu.module.movie.actor;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.module.movie.data.MovieFlashEntity;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.Layer;

public class MovieFlashTableActor extends Layer {

    private float dynamicW = 750f;//动画的宽(初始画布宽)
    private float dynamicH = 1334f;//动画的高(初始画布高)
    private final MovieFlashActor flashActor;
    private boolean playDone = false;

    public MovieFlashTableActor(@NonNull GuguAssetManager am, Batch batch, ShapeRenderer renderer, MovieFlashEntity data) {
        super(am, batch, renderer, 1);
        setBounds(0, 0, dynamicW, dynamicH);
        flashActor = new MovieFlashActor(am, batch, renderer, data);
        addActor(flashActor);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        reviseDynamicLayer();
    }

    /**
     * Example: a requested size of 1500x1334 gives offsets 375 and 0, ratios 2 and 1, and scale 2.
     * A zero canvas dimension yields a ratio of 0 instead of dividing by zero.
     */
    private void reviseDynamicLayer() {
        float dx = (getWidth() - dynamicW) * 0.5f;
        float dy = (getHeight() - dynamicH) * 0.5f;
        float wScale = dynamicW != 0f ? getWidth() / dynamicW : 0f;
        float hScale = dynamicH != 0f ? getHeight() / dynamicH : 0f;
        float sx = wScale > hScale ? wScale : hScale;//根据缩放大的一方进行缩放

        setBounds(dx, dy, dynamicW, dynamicH);
        setScale(sx);
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer renderer, float parentAlpha, boolean cull) {
        super.drawContent(batch, renderer, parentAlpha, cull);
        playDone = flashActor != null && flashActor.isPlayDone();
    }

    public boolean isPlayDone() {
        return playDone;
    }
}
