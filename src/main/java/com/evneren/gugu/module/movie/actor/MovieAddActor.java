/*
 * Draws a full-size coloured backdrop with an add button on top of it. The group starts at 750 by
 * 1334, and each draw stretches the backdrop to the group's current size and recentres the button.
 */
package com.evneren.gugu.module.movie.actor;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.AbsGroup;
import com.evneren.lib.gdx.scene2d.AssetActor;
import com.evneren.lib.gdx.scene2d.ColorActor;

public class MovieAddActor extends AbsGroup {

    private final ColorActor colorActor;
    private final AssetActor btn;

    public MovieAddActor(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        super(assetManager, batch, shapeRenderer);
        setSize(750, 1334);
        colorActor = new ColorActor(assetManager, shapeRenderer);
        addActor(colorActor);
        btn = new AssetActor(assetManager, shapeRenderer, "Images/Movie/btn_add.png", 148);
        addActor(btn);
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean debug) {
        super.drawContent(batch, shapeRenderer, parentAlpha, debug);
        // Layout is refreshed on every draw rather than through a size hook, so resizing the group
        // needs no extra call.
        colorActor.setSize(getWidth(), getHeight());
        colorActor.setColor(new Color(0x24346319));
        // keep the add button centred
        btn.setX((getWidth() - btn.getWidth()) / 2);
        // For example, a button 100 tall in a group 1334 tall gets y = (1334 - 100) / 2 = 617.
        btn.setY((getHeight() - btn.getHeight()) / 2);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Implemented by whoever should react when the add button is clicked.
     */
    public interface MovieAddCallBack {
        void onClickAdd();
    }
}
