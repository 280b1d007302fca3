/*
 * Shows a background image with a layer of flash actors above it. Each layer is laid out at its
 * own source size, then centred and scaled to cover the group. Callers set the image files, the
 * two source sizes and the flash entities. Changing the group size reruns both layout steps, and
 * changing either source size reruns only the matching one, so the layers stay fitted without any
 * explicit refresh call.
 */
package com.evneren.gugu.module.movie.actor;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.module.movie.data.MovieFlashEntity;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.AbsGroup;
import com.evneren.lib.gdx.scene2d.FileActor;
import com.evneren.lib.gdx.scene2d.Layer;

import java.util.List;

public class MovieBgGroup extends AbsGroup {

    private FileActor imgActor;
    private Layer dynamicLayer;

    /**
     * These source sizes are the units each layer is sized in before scaling, and both pairs start
     * at 750 by 1334.
     */
    private float srcW = 750;
    private float srcH = 1334;
    private float dynamicW = 750;
    private float dynamicH = 1334;

    public MovieBgGroup(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        super(assetManager, batch, shapeRenderer);
        {
            imgActor = new FileActor(assetManager, shapeRenderer);
            imgActor.setBounds(0, 0, srcW, srcH);
            addActor(imgActor);
        }
        {
            dynamicLayer = new Layer(assetManager, batch, shapeRenderer, 1);
            dynamicLayer.setBounds(0, 0, dynamicW, dynamicH);
            addActor(dynamicLayer);
        }
    }

    public void setBgImage(String path, String pathEfct) {
        imgActor.setFile(path, pathEfct);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        reviseImgLayer();
        reviseDynamicLayer();
    }

    public void setSrcSize(float srcW, float srcH) {
        // Equal sizes return early to skip relayout. The check uses exact float equality.
        if (this.srcW == srcW && this.srcH == srcH) {
            return;
        }
        this.srcW = srcW;
        this.srcH = srcH;
        // Only the image layer uses these values, so only that layer is laid out again.
        reviseImgLayer();
    }

    public void setDynamicSize(float dynamicW, float dynamicH) {
        if (this.dynamicW == dynamicW && this.dynamicH == dynamicH) {
            return;
        }
        this.dynamicW = dynamicW;
        this.dynamicH = dynamicH;
        reviseDynamicLayer();
    }

    public void replaceAllDynamicEntity(List<MovieFlashEntity> movieFlashEntities) {
        // The old actors are cleared first, so a null list leaves the layer empty. Otherwise one
        // new actor is added per entity, in list order.
        dynamicLayer.clear();
        if (movieFlashEntities == null) {
            return;
        }
        for (MovieFlashEntity movieFlashEntity : movieFlashEntities) {
            MovieFlashActor movieFlashActor = new MovieFlashActor(assetManager, batch, shapeRenderer, movieFlashEntity);
            dynamicLayer.addActor(movieFlashActor);
        }
    }

    // centre the layer and scale it to cover the whole group
    private void reviseImgLayer() {
        float x = (getWidth() - srcW) * 0.5F;
        float y =  (getHeight() - srcH) * 0.5F;
        // A zero source size gives a zero factor instead of dividing by zero.
        float scaleX = srcW != 0F ? getWidth() / srcW : 0F;
        float scaleY = srcH != 0F ? getHeight() / srcH : 0F;
        // The larger factor makes the layer cover the group and crop on one axis. For example, a
        // 1500 by 1334 group over a 750 by 1334 source gives scaleX 2 and scaleY 1, so the scale
        // is 2.
        float scale = scaleX > scaleY ? scaleX : scaleY;
        imgActor.setBounds(x, y, srcW, srcH);
        imgActor.setScale(scale);
    }

    /**
     * This uses the same centre-and-cover layout as reviseImgLayer, applied to the flash layer
     * with its own size.
     */
    private void reviseDynamicLayer() {
        float x = (getWidth() - dynamicW) * 0.5F;
        float y =  (getHeight() - dynamicH) * 0.5F;
        float scaleX = dynamicW != 0F ? getWidth() / dynamicW : 0F;
        float scaleY = dynamicH != 0F ? getHeight() / dynamicH : 0F;
        float scale = scaleX > scaleY ? scaleX : scaleY;
        dynamicLayer.setBounds(x, y, dynamicW, dynamicH);
        dynamicLayer.setScale(scale);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
