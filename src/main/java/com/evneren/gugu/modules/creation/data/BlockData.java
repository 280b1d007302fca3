/*
 * Holds one block's child entities in a sparse array keyed by layer, each layer a list ordered by
 * z, and treats the block itself as a file entity. Structural access locks the map, and most
 * operations call checkSort first so that lists added in bulk are sorted and renumbered 0..n-1
 * before use. Adding at layer 0 or 200 first clears that layer, so those layers keep one entity
 * when filled through the add methods. Edits end in requestChildrenLayout or invalidate, and
 * isNeedUploaded folds the children's change times into the block's own.
 */
package com.evneren.gugu.modules.creation.data;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

import com.badlogic.gdx.math.MathUtils;
import com.evneren.gugu.R;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.common.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BlockData extends FileEntityData{

    private static final long serialVersionUID = -3195099847426743371L;

    /**
     * Lets subclasses choose another entity type; the public constructor passes "block".
     */
    protected BlockData(String type) {
        super(type);
    }
	
	public BlockData(){
		this("block");
	}

    @NonNull
	@Override
	public final String getPrefixUrl() {
		return Config.getQiniuServerUrl();
	}

    @NonNull
	@Override
	public final File getLocalFileDir() {
		return FileUtil.getServerDir();
	}

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    @IntRange(from = 1)
    private int order;

    @IntRange(from = 1)
    public int getOrder() {
        return order;
    }

    public void setOrder(@IntRange(from = 1) int order) {
        this.order = order;
    }

    private String blockID;

    public String getBlockID() {
        return blockID;
    }

    public void setBlockID(String blockID) {
        this.blockID = blockID;
    }

    /**
     * Writes to the origin directly rather than through super.setY, and skips the write when the
     * value is unchanged.
     */
    @Override
    public void setY(float y) {
        if (y != getY()) {
            getOrigin().setY(y);
        }
    }

    /**
     * Returns the first ColorEntityData in layer 0 as text; with no such entity, or with no layer
     * 0 at all, the transparent default applies.
     */
    public String getBackgroundColor(){
        synchronized (entities) {
            final List<MetaData> metaDataList = entities.get(0);
            if (metaDataList != null && metaDataList.size() > 0) {
                for (MetaData metaData : metaDataList) {
                    if (metaData instanceof ColorEntityData) {
                        return metaData.toString();
                    }
                }
            }
            return "#00000000"; // 透明
        }
	}

    public int getLayerEntitySize(int layer) {
        synchronized (entities) {
            final List<MetaData> metaDataList = entities.get(layer);
            return metaDataList != null ? metaDataList.size() : 0;
        }
    }

    /**
     * Keys are layers, and SparseArrayCompat keeps them ascending, so valueAt walks the layers
     * bottom to top, such as 0, then 100 for characters, then 200. The map is also the lock for
     * every operation here.
     */
    private final SparseArrayCompat<List<MetaData>> entities = new SparseArrayCompat<>();
    /**
     * Raised by addMetaData and replaceMetaDataList, which append without fixing z; cleared by
     * checkSort and clear.
     */
    private boolean isNeedSort = false;

    /**
     * Builds a new list, lowest layer first and in z order within each layer, holding the same
     * entity objects rather than copies.
     */
    public List<MetaData> getAllEntities() {
        synchronized (entities) {
            checkSort();
            final List<MetaData> items = new ArrayList<>();
            for (int i = 0; i < entities.size(); i++) {
                items.addAll(entities.valueAt(i));
            }
            return items;
        }
    }

    public List<MetaData> findEntitiesByType(@NonNull String type) {
        synchronized (entities) {
            checkSort();
            List<MetaData> items = new ArrayList<>();
            for (int i = 0; i < entities.size(); i++) {
                final List<MetaData> metaDataList = entities.valueAt(i);
                for (int j = 0; j < metaDataList.size(); j++) {
                    MetaData metaData = metaDataList.get(j);
                    if (type.equals(metaData.getType())) {
                        items.add(metaData);
                    }
                }
            }
            return items;
        }
    }

    /**
     * Null entities, and entities not found under their current layer, are ignored. A
     * ColorEntityData is never removed, only reset to opaque white. Any other entity is removed
     * and disposed, and its layer is renumbered. A removed BgEntityData is replaced by a white
     * ColorEntityData through addMetaDataAndSetToDefault, which requests layout; other removals
     * call invalidate.
     */
    public void removeMetaData(MetaData entityData) {
        synchronized (entities) {
            if (entityData == null) {
                return;
            }
            checkSort();
            final List<MetaData> metaDataList = entities.get(entityData.getLayer());
            if (metaDataList == null || !metaDataList.contains(entityData)) {
                return;
            }
            if (entityData instanceof ColorEntityData) {
                ((ColorEntityData) entityData).setColor(1.0f, 1.0f, 1.0f, 1.0f);
            } else {
                metaDataList.remove(entityData);
                // Keeps z contiguous: removing B from [A,B,C] leaves A at 0 and C at 1.
                for (int i = 0; i < metaDataList.size(); i++) {
                    metaDataList.get(i).setZ(i);
                }
                entityData.dispose();
                if (entityData instanceof BgEntityData) {
                    addMetaDataAndSetToDefault(new ColorEntityData(1.0f, 1.0f, 1.0f, 1.0f));
                } else {
                    invalidate();
                }
            }
        }
    }

    /**
     * Disposes and removes every entity of the type in all layers and renumbers each layer;
     * invalidate runs only after a match has been removed.
     */
    public void removeMetaDataByType(@NonNull String type) {
        synchronized (entities) {
            checkSort();
            boolean dirty = false;
            for (int i = 0; i < entities.size(); i++) {
                final List<MetaData> metaDataList = entities.valueAt(i);
                // Removing through the iterator avoids the ConcurrentModificationException that a
                // list removal inside a for-each loop would raise.
                Iterator<MetaData> iterator = metaDataList.iterator();
                while (iterator.hasNext()) {
                    final MetaData metaData = iterator.next();
                    if (type.equals(metaData.getType())) {
                        metaData.dispose();
                        iterator.remove();
                        dirty = true;
                    }
                }
                for (int j = 0; j < metaDataList.size(); j++) {
                    metaDataList.get(j).setZ(j);
                }
                if (dirty) {
                    invalidate();
                }
            }
        }
    }

    /**
     * An absent or empty layer is left alone; otherwise its entities are disposed and its list is
     * emptied but kept in the map.
     */
    public void removeMetaDataByLayer(int layer) {
        synchronized (entities) {
            checkSort();
            final List<MetaData> metaDataList = entities.get(layer);
            if (metaDataList != null && metaDataList.size() > 0) {
                for (MetaData metaData : metaDataList) {
                    metaData.dispose();
                }
                metaDataList.clear();
                invalidate();
            }
        }
    }

	/**
	 * Searches only the list for the entity's current layer, so an entity whose layer changed
	 * after it was added is not found.
	 */
	public boolean hasMetaData(MetaData entityData) {
        synchronized (entities) {
            if (entityData != null) {
                final List<MetaData> metaDataList = entities.get(entityData.getLayer());
                return metaDataList != null && metaDataList.contains(entityData);
            }
            return false;
        }
	}

	/**
	 * Returns false if the entity is already present; otherwise it appends the entity and returns
	 * true. z is not renumbered here, because isNeedSort defers that to the next checkSort. The
	 * nested lock taken through removeMetaDataByLayer works because Java monitors are reentrant.
	 */
	public boolean addMetaData(MetaData entityData) {
        synchronized (entities) {
            if (!hasMetaData(entityData)) {
                removeExclusionMetaData(entityData);

                List<MetaData> metaDataList = entities.get(entityData.getLayer());
                if (metaDataList == null) {
                    metaDataList = new ArrayList<>();
                    entities.put(entityData.getLayer(), metaDataList);
                }
                metaDataList.add(entityData);
                isNeedSort = true;
                requestChildrenLayout();
                return true;
            }
            return false;
        }
	}

    /**
     * Empties each layer without disposing entities or invalidating, and keeps the layer keys; a
     * pending sort is dropped because nothing is left to sort.
     */
    public void clear() {
        synchronized (entities) {
            for (int i = 0; i < entities.size(); i++) {
                final List<MetaData> metaDataList = entities.valueAt(i);
                if (metaDataList != null) {
                    metaDataList.clear();
                }
            }
            isNeedSort = false;
        }
    }

    /**
     * 重置所有实体
     * [该操作可能比较消耗资源 如果元素非常多 慎用]
     * @param metaDataList 数据列表
     */
    public void replaceMetaDataList(List<MetaData> metaDataList) {
        // Old entities are not disposed and the clearing of layers 0 and 200 is skipped, so the
        // list is taken as given; z order is settled later by checkSort.
        synchronized (entities) {
            clear();
            for (MetaData metaData : metaDataList) {
                List<MetaData> items = entities.get(metaData.getLayer());
                if (items == null) {
                    items = new ArrayList<>();
                    entities.put(metaData.getLayer(), items);
                }
                items.add(metaData);
            }
            isNeedSort = true;
            requestChildrenLayout();
        }
    }

    /**
     * Sorts each non-empty layer with CreationUtil.sortMetaDataByZ, then overwrites z with the
     * list positions, so gaps or duplicates in z vanish. It does nothing unless isNeedSort is set.
     */
    private void checkSort() {
        synchronized (entities) {
            if (isNeedSort) {
                for (int i = 0; i < entities.size(); i++) {
                    final List<MetaData> mainList = entities.valueAt(i);
                    if (mainList != null && mainList.size() > 0) {
                        // 排序并且依次赋予z值
                        CreationUtil.sortMetaDataByZ(mainList);
                        for (int j = 0; j < mainList.size(); j++) {
                            MetaData metaData = mainList.get(j);
                            metaData.setZ(j);
                        }
                    }
                }
                isNeedSort = false;
            }
        }
    }

    /**
     * 移除图层中排除的元素
     * !!! 后续增加增加图层逻辑注意此处也需要增加 !!!
     * @param entityData 需要新增的元素
     */
    private void removeExclusionMetaData(MetaData entityData) {
        // Called by the add methods while they hold the entities lock; layers other than 0 and 200
        // may hold any number of entities.
        if (entityData.getLayer() == 0) {
            removeMetaDataByLayer(0);
        } else if (entityData.getLayer() == 200) {
            removeMetaDataByLayer(200);
        }
    }

    /**
     * Puts the entity on top of its layer with placement defaults. checkSort makes the existing z
     * values contiguous, then the entity is appended and all are renumbered, so an entity joining
     * a layer of three gets z 3. Entities already present are left untouched, and no deferred sort
     * is requested.
     */
    public void addMetaDataAndSetToDefault(MetaData entityData) {
        synchronized (entities) {
            checkSort();
            if (!hasMetaData(entityData)) {
                // An fg_filter entity outside layer 0 is moved to 200 before the clearing step, so
                // it replaces any current layer-200 entity.
                if (entityData.getLayer() != 0 && entityData instanceof CloudEntityData
                        && "fg_filter".equals(entityData.getType())) {
                    entityData.setLayer(200);
                }
                // 图层为0 或者200 的数据卸载完全移除该图层其余元素 !!!注意后续增加图层逻辑此处也需要跟着进行更新!!!
                removeExclusionMetaData(entityData);
                List<MetaData> metaDataList = entities.get(entityData.getLayer());
                if (metaDataList == null) {
                    metaDataList = new ArrayList<>();
                    entities.put(entityData.getLayer(), metaDataList);
                }
                metaDataList.add(entityData);
                for (int j = 0; j < metaDataList.size(); j++) {
                    MetaData _metaData = metaDataList.get(j);
                    _metaData.setZ(j);
                }
                setMetaDataDefaultProperties(entityData);
                requestChildrenLayout();
            }
        }
    }

    /**
     * Colors become the block's background via toBgColor, layer-0 entities are stretched with
     * CreationUtil.toFillParent, fg_filter entities cover the whole block at layer 200, and the
     * rest are centred with a random jitter.
     */
    protected void setMetaDataDefaultProperties(MetaData entityData) {
        if (entityData instanceof ColorEntityData) {
            ((ColorEntityData) entityData).toBgColor(this);
        } else {
            if (entityData.getLayer() == 0) {
                CreationUtil.toFillParent(this, entityData);
            } else {
                if (entityData instanceof CloudEntityData
                        && "fg_filter".equals(entityData.getType())) { // 设置为全图
                    entityData.setX(0);
                    entityData.setY(0);
                    entityData.setWidth(getWidth());
                    entityData.setHeight(getHeight());
                    entityData.setLayer(200);
                } else {
                    if (entityData instanceof SpCharacterData) {
                        entityData.setScale(1f);
                        entityData.setRotation(0);
                    }
                    // Example: a block of 800x600 and an entity of 200x100 give x = 300 and y =
                    // 250, each plus its own integer from -20 to 20 inclusive.
                    entityData.setX(
                            (getWidth() - entityData.getWidth()) / 2f + MathUtils.random(-20, 20)
                    );
                    entityData.setY(
                            (getHeight() - entityData.getHeight()) / 2f + MathUtils.random(-20, 20)
                    );
                }
            }
        }
    }

    /**
     * Copies an entity found under its layer through CreationDataFactory and appends the copy to
     * that list, renumbering so the copy is on top. Outside layers 0 and 200 the copy is shifted
     * by up to 20 units on each axis. Returns null for null or unknown input, and shows a toast on
     * success.
     */
    @Nullable
    public MetaData copyMetaData(MetaData entityData) {
        synchronized (entities) {
            if (entityData == null) {
                return null;
            }
            checkSort();
            List<MetaData> metaDataList = entities.get(entityData.getLayer());
            if (metaDataList == null || !metaDataList.contains(entityData)) {
                return null;
            }
            final MetaData copy = CreationDataFactory.get().copyMetaData(entityData);
            if (copy.getLayer() != 0 && copy.getLayer() != 200) {
                copy.setX(copy.getX() + MathUtils.random(-20, 20));
                copy.setY(copy.getY() + MathUtils.random(-20, 20));
            }
            metaDataList.add(copy);
            for (int j = 0; j < metaDataList.size(); j++) {
                MetaData _metaData = metaDataList.get(j);
                _metaData.setZ(j);
            }
            requestChildrenLayout();
            ToastUtils.show(R.string.creation_copy_success);
            return copy;
        }
    }

    /**
     * 同图层内上移
     * @param entityData 需要上移的元素
     */
    public void pullMetaDataUpZ(MetaData entityData) {
        // Swaps the entity with its upper neighbour: pulling A in [A,B,C] moves B to index 0,
        // giving [B,A,C] with A at z 1. Absent or topmost entities cause no change and no layout
        // request.
        synchronized (entities) {
            if (entityData == null) {
                return;
            }
            checkSort();
            final List<MetaData> metaDataList = entities.get(entityData.getLayer());
            if (metaDataList == null) {
                return;
            }
            int nextIdx = metaDataList.indexOf(entityData);
            if (nextIdx < 0) {
                return;
            }
            nextIdx++;
            if (nextIdx < metaDataList.size()) {
                metaDataList.add(nextIdx - 1, metaDataList.remove(nextIdx));
                for (int i = 0; i < metaDataList.size(); i++) {
                    MetaData _metaData = metaDataList.get(i);
                    _metaData.setZ(i);
                }
                requestChildrenLayout();
            }
        }
    }

    /**
     * 同图层内下移
     * @param entityData 需要下移的元素
     */
    public void pushMetaDataDownZ(MetaData entityData) {
        // Moves the entity one slot down: pushing C in [A,B,C] gives [A,C,B]. Index 0 (already at
        // the bottom) and -1 (absent) both return early.
        synchronized (entities) {
            if (entityData == null) {
                return;
            }
            checkSort();
            final List<MetaData> metaDataList = entities.get(entityData.getLayer());
            if (metaDataList == null) {
                return;
            }
            int nextIdx = metaDataList.indexOf(entityData);
            if (nextIdx <= 0) {
                return;
            }
            metaDataList.remove(entityData);
            metaDataList.add(nextIdx - 1, entityData);
            for (int i = 0; i < metaDataList.size(); i++) {
                MetaData _metaData = metaDataList.get(i);
                _metaData.setZ(i);
            }
            requestChildrenLayout();
        }
    }

    /**
     * Raises the block's lastChangedTime to the newest child change before delegating, so a child
     * edit counts as a change of the block in the inherited check; calling it can therefore modify
     * the block.
     */
    @Override
    public boolean isNeedUploaded() {
        synchronized (entities) {
            for (int i = 0; i < entities.size(); i++) {
                final List<MetaData> mainList = entities.valueAt(i);
                if (mainList != null && mainList.size() > 0) {
                    for (int j = 0; j < mainList.size(); j++) {
                        final MetaData metaData = mainList.get(j);
                        if (metaData != null && metaData.getLastChangedTime() > getLastChangedTime()) {
                            setLastChangedTime(metaData.getLastChangedTime());
                        }
                    }
                }
            }
            return super.isNeedUploaded();
        }
    }

    /**
     * Copies the inherited fields and order, then takes src's entities through
     * replaceMetaDataList; those entity objects are shared with src, not duplicated, and blockID
     * is not copied.
     */
    public void copyFrom(BlockData src) {
        super.copyFrom(src);
        this.order = src.order;
        replaceMetaDataList(src.getAllEntities());
    }

}
