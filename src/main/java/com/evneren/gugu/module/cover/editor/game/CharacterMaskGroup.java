/*
 * Draws an optional character over a colour fill, clipped to the group's bounds. The fill is
 * transparent while no character is set and turns half-opaque black once one is added. Reset
 * removes the character and clears the fill again, and at most one character is held at a time.
 */
package com.evneren.gugu.module.cover.editor.game;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.gdx.entity.CharacterEntity;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.AbsGroup;
import com.evneren.lib.gdx.scene2d.ColorActor;

public class CharacterMaskGroup extends AbsGroup {
	private final ColorActor                   colorActor;
	@Nullable
	private       CharacterEntity              characterActor;
	private       com.badlogic.gdx.graphics.Color color = new Color(0);

	CharacterMaskGroup(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
		super(assetManager, batch, shapeRenderer);
		this.colorActor = new ColorActor(assetManager, shapeRenderer);
		this.addActor(this.colorActor);
	}

	public void setCharacter(CharacterEntityData data) {
		// A call while a character is already set does nothing, even with different data, so reset
		// must come first to replace it.
		if (characterActor == null) {
			characterActor = new CharacterEntity(assetManager, batch, shapeRenderer, data);
			addActor(characterActor);
			// As RGBA8888, 128 sets only the alpha byte, giving black at about half opacity.
			color = new Color(128);
		}
	}

	public void reset() {
		if (characterActor != null) {
			color = new Color(0);
			removeActor(characterActor);
			characterActor = null;
		}
	}

	@Nullable
	public CharacterEntity getCurrentCharacterActor() {
		return characterActor;
	}

	@Override
	public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean drawPatch) {
		super.drawContent(batch, shapeRenderer, parentAlpha, drawPatch);
		// The fill is resized and recoloured on every draw, so it follows the group's current size
		// and the colour last chosen by setCharacter or reset.
		colorActor.setSize(getWidth(), getHeight());
		colorActor.setColor(color);
	}

	@Override
	public boolean isClip() {
		return true;
	}

	@Override
	public boolean isReady() {
		return true;
	}
}
