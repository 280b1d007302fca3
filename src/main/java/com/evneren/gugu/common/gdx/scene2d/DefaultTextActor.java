/*
 * A LocalTextActor fixed to the "default" font path at size 16, which LocalTextActor scales to
 * 16/24 of its base size.
 */
package com.evneren.gugu.common.gdx.scene2d;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.common.gdx.GuguAssetManager;

public class DefaultTextActor extends LocalTextActor {

    public DefaultTextActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer) {
        super(assetManager, shapeRenderer, "default", 16);
    }

}
