/*
 * A file-backed entity for CloudEntityData that adds nothing to FileEntity. Block creates it for
 * the fg_item, fg_filter and entity types, and CharacterPartEntity extends it.
 */
package com.evneren.gugu.modules.creation.gdx.entity;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.modules.creation.data.CloudEntityData;
import com.evneren.lib.gdx.GuguAssetManager;

public class CloudEntity extends FileEntity<CloudEntityData> {
    public CloudEntity(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, @NonNull CloudEntityData data) {
        super(assetManager, batch, shapeRenderer, data);
    }
}
