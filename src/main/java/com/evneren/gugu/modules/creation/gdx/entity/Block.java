/*
 * A clipped group that shows a BlockData's entities, sorted into Layer children keyed by each
 * entity's layer number. When the data's children-layout timestamp changes, it pulls the existing
 * entity actors out of their layers and reuses the actor for each MetaData still listed. It
 * creates actors for new ones by their type string and disposes the leftovers. Layers sit among
 * the children in ascending key order, so lower keys draw first. layerArray is the lock for every
 * layer walk, including isReady and the findEntity stream, which runs on an RxJava interval
 * thread.
 */
package com.evneren.gugu.modules.creation.gdx.entity;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.evneren.gugu.modules.creation.data.BgEntityData;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.CloudEntityData;
import com.evneren.gugu.modules.creation.data.ColorEntityData;
import com.evneren.gugu.modules.creation.data.DialogueEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.data.StoryboardEntityData;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.exception.ToastException;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.IDraw;
import com.evneren.lib.gdx.scene2d.IEntity;
import com.evneren.lib.gdx.scene2d.Layer;
import com.evneren.lib.gdx.scene2d.SingleLayer;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Block extends AbsMetaGroup<BlockData> {
    /**
     * Maps layer key to its Layer child. It doubles as the lock for all layer changes and walks;
     * layers are created on demand and never removed here, even once empty.
     */
    protected final SparseArrayCompat<Layer> layerArray = new SparseArrayCompat<>();

    public Block(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, @NonNull BlockData data) {
        super(assetManager, batch, shapeRenderer, data);
        setTouchable(Touchable.childrenOnly);
        // The first layout runs here, not through init, because layerArray is only initialized
        // after the super constructor returns.
        onChildrenLayoutChanged();
    }

    @Override
    public boolean isClip() {
        return true;
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    @Override
    protected void onChildrenLayoutChanged() {
        super.onChildrenLayoutChanged();
        synchronized (layerArray) {
            // 1.获得已有的图层，获得图层中所有元素
            // 2.循环得到的新元素并与现有元素合并（如有）
            // 3.销毁所有不存在新元素中的现有元素
            HashMap<MetaData, Actor> oldEntityMap = new HashMap<>();
            for (int i = 0; i < layerArray.size(); i++) {
                CreationUtil.removeAndPickMetaChildren(layerArray.valueAt(i), oldEntityMap);
            }
            List<MetaData> newEntityList = getData().getAllEntities();
            if (newEntityList != null && newEntityList.size() > 0) {
                for (MetaData metaData : newEntityList) {
                    // Lookup goes by MetaData equality, and removing the entry leaves only
                    // unmatched actors in the map. If the same MetaData appears twice in the list,
                    // the second finds nothing and gets a new actor.
                    Actor actor = oldEntityMap.remove(metaData);
                    if (actor != null) {
                        // A reused actor goes through addEntityToLayer again, so if its data's
                        // layer number changed it lands in the new layer.
                        addEntityToLayer(actor);
                    } else {
                        addNewEntity(metaData);
                    }
                }
            }
            // A null or empty entity list leaves every old actor here, so all of them are
            // disposed. Leftover actors that are not IEntity get no onDispose.
            for (Actor actor : oldEntityMap.values()) {
                if (actor instanceof IEntity) {
                    ((IEntity) actor).onDispose();
                }
            }
        }
    }

    @Override
    public void onDispose() {
        // The isDisposed guard makes repeat calls no-ops. Every layer's entity children are
        // disposed before the group's own teardown.
        if(!isDisposed()){
            synchronized (layerArray) {
                for (int i = 0; i < layerArray.size(); i++) {
                    // begin() returns a snapshot of the children array, so children removed during
                    // onDispose do not disturb this loop until end() releases it.
                    Actor[] array = layerArray.valueAt(i).getChildren().begin();
                    for (int j = 0; j < layerArray.valueAt(i).getChildren().size; j++) {
                        if (array[j] instanceof IEntity) {
                            ((IEntity) array[j]).onDispose();
                        }
                    }
                    layerArray.valueAt(i).getChildren().end();
                }
            }
            super.onDispose();
        }
    }

    @Override
    protected void init() {}

    @Override
    public void drawBg(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean hasDrawShape) {
        // Fills a white rectangle with the group's own transform behind the content. It ignores
        // hasDrawShape and draws it on every call.
        startDrawShape(batch, ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(Color.WHITE);
        shapeRenderer.rect(getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        endDrawShape(batch);
    }

    @Override
    protected boolean isAllowChildrenTouchable() {
        // Children take touch only while the block itself is childrenOnly; switching the block to
        // disabled also shuts off its entities.
        return getTouchable() == Touchable.childrenOnly;
    }

    @Override
    public boolean isReady() {
        synchronized (layerArray) {
            // A pending layout or meta sync means the layers may not yet match the data, so the
            // block reports not ready before looking at children.
            if (isNeedUpdateChildrenLayout() || isNeedUpdateMetaData()) {
                return false;
            }
            boolean isReady = true;
            Layer layer;
            for (int i = 0; i < layerArray.size(); i++) {
                layer = layerArray.valueAt(i);
                // Missing or empty layers are skipped; a block with no layers or no children
                // reports ready.
                if (layer == null || layer.getChildren().size <= 0) {
                    continue;
                }
                Actor[] array = layer.getChildren().begin();
                for (int j = 0; j < layer.getChildren().size; j++) {
                    // Only IDraw children are checked, and the first one not ready ends both loops
                    // with false.
                    if (array[j] instanceof IDraw && !((IDraw) array[j]).isReady()) {
                        isReady = false;
                        break;
                    }
                }
                layer.getChildren().end();
                if (!isReady) {
                    break;
                }
            }
            return isReady;
        }
    }

    /**
     * Moves the given entity directly; for an AbsMetaGroup entity, moveBy leads to
     * positionChanged, which writes the new position into its data.
     */
    public void moveSelectedEntity(IEntity currentEntity, float velocityX, float velocityY) {
        currentEntity.moveBy(velocityX, velocityY);
    }

    public Observable<IMetaEntity> findEntity(final MetaData selectedMetaEntity) {
        // Polls every 100 ms and takes the first tick on which no layout update is pending, then
        // searches the layers once under the lock. If the layout never settles, nothing is
        // emitted.
        return Observable.interval(100, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        return !isNeedUpdateChildrenLayout();
                    }
                })
                .take(1)
                .map(new Function<Long, IMetaEntity>() {
                    @Override
                    public IMetaEntity apply(Long aLong) throws Exception {
                        synchronized (layerArray) {
                            IMetaEntity metaEntity = null;
                            Layer layer;
                            for (int i = 0; i < layerArray.size(); i++) {
                                layer = layerArray.valueAt(i);
                                if (layer == null || layer.getChildren().size <= 0) {
                                    continue;
                                }
                                Actor[] array = layer.getChildren().begin();
                                for (int j = 0; j < layer.getChildren().size; j++) {
                                    // Matches by identity (==), not equals, so only the exact
                                    // MetaData instance held by an actor is found.
                                    if (array[j] instanceof IMetaEntity && ((IMetaEntity) array[j]).getData() == selectedMetaEntity) {
                                        metaEntity = (IMetaEntity) array[j];
                                        break;
                                    }
                                }
                                layer.getChildren().end();
                                if (metaEntity != null) {
                                    break;
                                }
                            }
                            if (metaEntity == null) {
                                // No match ends the stream with onError carrying a ToastException.
                                throw new ToastException("找不到素材");
                            }
                            return metaEntity;
                        }
                    }
                });
    }

    /**
     * Picks the actor class from the type string, then checks the data's class. For example,
     * "q_character" with CharacterEntityData yields a CharacterEntity. An unknown type, or a type
     * whose data class does not match, returns null and adds nothing.
     */
    protected AbsMetaGroup addNewEntity(MetaData metaData) {
        AbsMetaGroup metaEntity = null;
        String type = metaData.getType();
        switch (type) {
            case "color":
                if (metaData instanceof ColorEntityData) {
                    metaEntity = new ColorEntity(assetManager, batch, shapeRenderer, (ColorEntityData) metaData);
                }
                break;
            case "bg":
                if (metaData instanceof BgEntityData) {
                    metaEntity = new BgEntity(assetManager, batch, shapeRenderer, (BgEntityData) metaData);
                }
                break;
            case "sp_character":
            case "q_character":
                if (metaData instanceof CharacterEntityData) {
                    metaEntity = new CharacterEntity(assetManager, batch, shapeRenderer, (CharacterEntityData) metaData);
                }
                break;
            case "storyboard":
                if (metaData instanceof StoryboardEntityData) {
                    metaEntity = new StoryboardEntity(assetManager, batch, shapeRenderer, (StoryboardEntityData) metaData);
                }
                break;
            case "dialog":
                if (metaData instanceof DialogueEntityData) {
                    metaEntity = new DialogueEntity(assetManager, batch, shapeRenderer, (DialogueEntityData) metaData);
                }
                break;
            case "fg_item":
            case "fg_filter":
            case "entity":
                if (metaData instanceof CloudEntityData) {
                    metaEntity = new CloudEntity(assetManager, batch, shapeRenderer, (CloudEntityData) metaData);
                }
                break;
        }
        if (metaEntity != null) {
            addEntityToLayer(metaEntity);
            // Only newly created entities have their data's changed time invalidated; actors
            // reused by onChildrenLayoutChanged keep theirs.
            metaData.invalidateChangedTime();
        }
        return metaEntity;
    }

    private void addEntityToLayer(Actor actor) {
        synchronized (layerArray) {
            // Actors without meta data fall into layer 100.
            int layerKey = 100;
            if (actor instanceof IMetaEntity) {
                IMetaEntity metaEntity = (IMetaEntity) actor;
                layerKey = metaEntity.getData().getLayer();
            }
            Layer layer = layerArray.get(layerKey);
            if (layer == null) {
                layer = createLayer(layerKey);
                // The new layer is registered under its own getLayer value, which is the key
                // passed to createLayer.
                layerArray.put(layer.getLayer(), layer);
                boolean isLayerPositionAdded = false;
                Actor[] children = getChildren().begin();
                // The snapshot array can be longer than size, so the loop is bounded by size. The
                // length check guards against an array shorter than the child count.
                if (children.length > 0 && children.length >= getChildren().size) {
                    for (int i = 0; i < getChildren().size; i++) {
                        Actor curChild = children[i];
                        // Inserts before the first Layer child with a larger key; children that
                        // are not layers are passed over. For example, with layers 0 and 200
                        // present, a new layer 100 goes before 200, giving draw order 0, 100, 200.
                        if (curChild instanceof Layer && ((Layer) curChild).getLayer() > layer.getLayer()) {
                            addActorBefore(curChild, layer);
                            isLayerPositionAdded = true;
                            break;
                        }
                    }
                }
                // No larger layer was found, so the new layer is appended and draws last.
                if (!isLayerPositionAdded) {
                    addActor(layer);
                }
                getChildren().end();
            }
            layer.addActor(actor);
        }
    }

    protected Layer createLayer(int layerKey) {
        Layer layer;
        // layers 0 and 200 hold a single, non-touchable entity
        if (layerKey == 200 || layerKey == 0) {
            layer = new SingleLayer(assetManager, batch, shapeRenderer, layerKey);
            layer.setTouchable(Touchable.disabled);
        } else {
            // Every other key, including the default 100 for actors without meta data, gets an
            // ordinary Layer that keeps its default touchability.
            layer = new Layer(assetManager, batch, shapeRenderer, layerKey);
        }
        return layer;
    }
}
