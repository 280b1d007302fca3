/*
 * A LocalTextActor fixed to the font path "default" at size 16, which LocalTextActor turns into a
 * scale of 16 / 50 = 0.32.
 */
package com.evneren.lib.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.lib.gdx.GuguAssetManager;

public class DefaultTextActor extends LocalTextActor {

    public DefaultTextActor(@NonNull GuguAssetManager guguAssetManager, ShapeRenderer shapeRenderer) {
        super(guguAssetManager, shapeRenderer, "default", 16);
    }

}
