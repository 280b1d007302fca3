/*
 * Keeps a scene2d group and its MetaData in sync in both directions. Each checkChanged pass
 * compares two stored timestamps with the data's own; when they differ it re-applies bounds, scale
 * and rotation from the data. Position, size, rotation and scale edits made on the actor are
 * written back into the data, and the timestamp is recorded again so the next pass does not pull
 * them back. When the data reports disposal, the group detaches itself and tears down. The
 * constructor runs init, which does a first full layout sync.
 */
package com.evneren.gugu.modules.creation.gdx.entity;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.AbsGroup;

public abstract class AbsMetaGroup<T extends MetaData> extends AbsGroup implements IMetaEntity<T> {
    private T data;
    private long lastChangedTime;
    private long lastChildrenLayoutChangedTime;

    public AbsMetaGroup(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, @NonNull T data) {
        super(assetManager, batch, shapeRenderer);
        this.data = data;
        // init runs inside this constructor, before any subclass field initializers. Block
        // therefore overrides init to do nothing and starts its first layout from its own
        // constructor, once its layerArray exists.
        init();
    }

    protected void init() {
        onChildrenLayoutChanged();
    }

    @Override
    protected void checkChanged() {
        // Disposal is checked first and ends the pass. remove() is true only when the group had a
        // parent, so onDispose and clear run only for a group that was still attached.
        if (data.isDispose()) {
            if (remove()) {
                onDispose();
                clear();
            }
            return;
        }
        // Returns early because onChildrenLayoutChanged already re-applies the meta data and
        // records both timestamps.
        if (isNeedUpdateChildrenLayout()) {
            onChildrenLayoutChanged();
            return;
        }
        if (isNeedUpdateMetaData()) {
            onMetaDataChanged();
        }
    }

    protected boolean isNeedUpdateChildrenLayout() {
        return lastChildrenLayoutChangedTime != data.getLastChildrenLayoutChangedTime();
    }

    protected boolean isNeedUpdateMetaData() {
        return lastChangedTime != data.getLastChangedTime();
    }

    @CallSuper
    protected void onChildrenLayoutChanged() {
        onMetaDataChanged();
        // Recorded after onMetaDataChanged, so a layout change also leaves the meta-data timestamp
        // matching.
        lastChildrenLayoutChangedTime = data.getLastChildrenLayoutChangedTime();
    }

    @Override
    @CallSuper
    public void onMetaDataChanged() {
        // setBounds fires positionChanged and sizeChanged when values differ, which copy the same
        // values back into the data before the timestamp below is recorded.
        setBounds(data.getX(), data.getY(), data.getWidth(), data.getHeight());
        setScale(data.getScaleX(), data.getScaleY());
        setRotation(data.getRotation());
        lastChangedTime = data.getLastChangedTime();
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    @CallSuper
    public int isFlipX() {
        return data.getFlipped();
    }

    @Override
    @CallSuper
    public void setFlipX(int flipped) {
        data.setFlipped(flipped);
    }

    @Override
    @CallSuper
    protected void positionChanged() {
        // Copies the new position into the data, then reads the timestamp. An actor-side move,
        // such as moveBy from Block, is then not seen as an outside change on the next
        // checkChanged.
        data.setX(getX());
        data.setY(getY());
        lastChangedTime = data.getLastChangedTime();
        super.positionChanged();
    }

    @Override
    @CallSuper
    protected void sizeChanged() {
        data.setWidth(getWidth());
        data.setHeight(getHeight());
        lastChangedTime = data.getLastChangedTime();
        super.sizeChanged();
    }

    @Override
    @CallSuper
    protected void rotationChanged() {
        data.setRotation(getRotation());
        lastChangedTime = data.getLastChangedTime();
        super.rotationChanged();
    }

    @Override
    @CallSuper
    public void scaleChanged() {
        data.setScaleX(getScaleX());
        data.setScaleY(getScaleY());
        lastChangedTime = data.getLastChangedTime();
        super.scaleChanged();
    }
}
