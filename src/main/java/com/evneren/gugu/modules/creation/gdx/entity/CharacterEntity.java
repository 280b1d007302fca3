/*
 * A group that builds one CharacterPartEntity child per part listed in its data, reusing existing
 * part actors by their data. It mirrors horizontally by multiplying scaleX by the flip value while
 * the transform is computed. Readiness is a volatile flag that each layout change resets; while
 * drawing, it is recomputed from the parts until every part is ready. Touch goes to the character
 * as a whole, never to its parts. The touch scale is halved for SpCharacterData.
 */
package com.evneren.gugu.modules.creation.gdx.entity;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.CharacterPartEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.data.SpCharacterData;
import com.evneren.lib.gdx.GuguAssetManager;

import java.util.HashMap;

public class CharacterEntity extends AbsMetaGroup<CharacterEntityData> {
    private volatile boolean isReady = false;

    public CharacterEntity(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, @NonNull CharacterEntityData data) {
        super(assetManager, batch, shapeRenderer, data);
    }

    @Override
    protected Matrix4 computeTransform() {
        // scaleX is multiplied by the flip value only while super builds the matrix, then
        // multiplied again to restore it. For example, scaleX 0.8 with flip -1 gives -0.8 in the
        // matrix and 0.8 afterwards; the restore holds for flip values of 1 or -1.
        setScaleXIgnoreChanged(getScaleX() * getData().getFlipped());
        Matrix4 matrix = super.computeTransform();
        setScaleXIgnoreChanged(getScaleX() * getData().getFlipped());
        return matrix;
    }

    @Override
    protected void onChildrenLayoutChanged() {
        // This first runs from AbsMetaGroup's constructor via init, before this class's field
        // initializers run.
        super.onChildrenLayoutChanged();
        HashMap<MetaData, CharacterPartEntity> map = new HashMap<>();
        Actor[] children = getChildren().begin();
        for (int i = 0; i < getChildren().size; i++) {
            Actor actor = children[i];
            if (actor instanceof CharacterPartEntity) {
                CharacterPartEntity characterPartEntity = (CharacterPartEntity) actor;
                map.put(characterPartEntity.getData(), characterPartEntity);
            }
        }
        getChildren().end();
        // All children are detached, and parts are re-added in the order of getCharacterParts,
        // which sets their draw order. Parts whose data is no longer listed stay in the map and
        // are disposed below.
        clearChildren();
        CharacterPartEntity characterPartEntity;
        for (CharacterPartEntityData characterPartEntityData : getData().getCharacterParts()) {
            characterPartEntity = map.remove(characterPartEntityData);
            if (characterPartEntity == null) {
                characterPartEntity = new CharacterPartEntity(assetManager, batch, shapeRenderer, characterPartEntityData);
            }
            addActor(characterPartEntity);
        }
        for (CharacterPartEntity part : map.values()) {
            part.onDispose();
        }
        // Forces getChildrenDrawType to check the parts again, since new parts may still be
        // loading.
        isReady = false;
    }

    @Override
    protected boolean isAllowChildrenTouchable() {
        return false;
    }

    @Override
    protected int getChildrenDrawType() {
        // The check only runs while not ready; once all parts report ready, the flag stays true
        // until the next layout change. The local isReady shadows the field, so the field is set
        // through CharacterEntity.this.
        if (!isReady) {
            Actor[] children = getChildren().begin();
            boolean isReady = true;
            for (int i = 0; i < getChildren().size; i++) {
                if (children[i] instanceof CharacterPartEntity) {
                    CharacterPartEntity characterPartEntity = (CharacterPartEntity) children[i];
                    if (!characterPartEntity.isReady()) {
                        isReady = false;
                        break;
                    }
                }
            }
            getChildren().end();
            CharacterEntity.this.isReady = isReady;
        }
        // Returns 2 once every part is ready and 0 before that.
        return isReady ? 2 : 0;
    }

    @Override
    protected float getTouchScale() {
        // 0.5 for SpCharacterData, 1 for every other character data.
        return isSpCharacter() ? 0.5f : 1f;
    }

    public boolean isSpCharacter() {
        return getData() instanceof SpCharacterData;
    }

    @Override
    public boolean isReady() {
        return isReady;
    }

    @Override
    public void onDispose() {
        // The guard makes repeat calls no-ops; part children are disposed before the group's own
        // teardown.
        if(!isDisposed()){
            Actor[] array = getChildren().begin();
            for (int j = 0; j < getChildren().size; j++) {
                if (array[j] instanceof CharacterPartEntity) {
                    ((CharacterPartEntity) array[j]).onDispose();
                }
            }
            getChildren().end();
            super.onDispose();
        }
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean hasDrawShape) {
        super.drawContent(batch, shapeRenderer, parentAlpha, hasDrawShape);
    }
}
