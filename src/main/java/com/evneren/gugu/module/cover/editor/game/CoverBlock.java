/*
 * Extends Block so that dialogue data becomes a CoverTextEntity instead of the default entity,
 * while all other metadata go through Block. Each new text entity is placed in a Layer chosen by
 * its data's layer number. Missing layers are created and inserted among the block's children in
 * ascending layer order.
 */
package com.evneren.gugu.module.cover.editor.game;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.SnapshotArray;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.DialogueEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.gdx.entity.AbsMetaGroup;
import com.evneren.gugu.modules.creation.gdx.entity.Block;
import com.evneren.gugu.modules.creation.gdx.entity.IMetaEntity;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.Layer;

public class CoverBlock extends Block {

	CoverBlock(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, @NonNull BlockData blockData) {
		super(assetManager, batch, shapeRenderer, blockData);
	}

	@Override
	protected AbsMetaGroup addNewEntity(MetaData data) {
		if (data instanceof DialogueEntityData) {
			CoverTextEntity entity = new CoverTextEntity(assetManager, batch, shapeRenderer, (DialogueEntityData) data);
			addEntityToLayer(entity);
			data.invalidateChangedTime();
			return entity;
		}
		return super.addNewEntity(data);
	}

	private void addEntityToLayer(Actor entity) {
		synchronized (layerArray) {
			// Actors that are not IMetaEntity go to layer 100.
			int layerIndex = 100;
			if (entity instanceof IMetaEntity) {
				layerIndex = ((IMetaEntity) entity).getData().getLayer();
			}
			Layer layer = layerArray.get(layerIndex);
			if (layer == null) {
				layer = createLayer(layerIndex);
				layerArray.put(layer.getLayer(), layer);
				// keep layers ordered: insert before the first layer with a higher index
				boolean add = false;
				SnapshotArray<Actor> children = getChildren();
				// begin() takes a snapshot, so addActorBefore can change the children during the
				// loop; the end() call releases it.
				Actor[] actors = children.begin();
				if (actors.length > 0 && actors.length >= children.size) {
					for (int i = 0; i < children.size; i++) {
						Actor actor = actors[i];
						// For example, with layers 0, 50 and 200, a new layer 100 goes before 200;
						// if no layer is higher, addActor appends it.
						if (actor instanceof Layer && ((Layer) actor).getLayer() > layer.getLayer()) {
							addActorBefore(actor, layer);
							add = true;
							break;
						}
					}
				}
				if (!add) {
					addActor(layer);
				}
				children.end();
			}
			layer.addActor(entity);
		}
	}
}
