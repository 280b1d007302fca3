/*
 * Keeps MetaData items grouped into lists by their layer number, together with the layer's
 * position, size and two change timestamps. addMetaData adds an item only if it is not already
 * there, marks the lists for sorting and stamps the change time; getAllEntities sorts only when
 * needed, through checkSort, then joins the lists into one. Every access to the lists is
 * synchronized on the entities map, so adding, checking and sorting cannot interleave.
 */
package com.evneren.gugu.modules.creation.flash.data;

import android.support.v4.util.SparseArrayCompat;

import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.utils.CreationUtil;

import java.util.ArrayList;
import java.util.List;

public class FlashLayerData {

    private int width;
    private int height;
    private float x;
    private float y;

    /**
     * Both timestamps are set to the same millisecond value by requestChildrenLayout; they can
     * also be set one at a time through their setters.
     */
    private long lastChangedTime;
    private long lastChildrenLayoutChangedTime;

    /**
     * Set by addMetaData and cleared by checkSort, so the cost of sorting is paid only when
     * entities are next read.
     */
    private boolean isNeedSort = false;
    /**
     * Maps a layer number to the items on that layer; SparseArrayCompat keeps its keys in
     * ascending order, which fixes the order in which layers are read.
     */
    private final SparseArrayCompat<List<MetaData>> entities = new SparseArrayCompat<>();

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getLastChangedTime() {
        return lastChangedTime;
    }

    public void setLastChangedTime(long lastChangedTime) {
        this.lastChangedTime = lastChangedTime;
    }

    public long getLastChildrenLayoutChangedTime() {
        return lastChildrenLayoutChangedTime;
    }

    public void setLastChildrenLayoutChangedTime(long lastChildrenLayoutChangedTime) {
        this.lastChildrenLayoutChangedTime = lastChildrenLayoutChangedTime;
    }

    /**
     * Returns false and changes nothing when the item is already in its layer's list, compared
     * with equals; the layer's list is created the first time an item is added to that layer.
     */
    public boolean addMetaData(MetaData metaData) {
        synchronized (entities) {
            if (!hasMetaData(metaData)) {
                List<MetaData> datas = entities.get(metaData.getLayer());
                if (datas == null) {
                    datas = new ArrayList<>();
                    entities.put(metaData.getLayer(), datas);
                }
                datas.add(metaData);
                isNeedSort = true;
                requestChildrenLayout();
                return true;
            }
            return false;
        }
    }

    /**
     * Returns a new list each time, with layers in ascending key order and each layer sorted by z;
     * for layers 2 and 0, the items of layer 0 come first. Changing the returned list does not
     * change the stored lists, though the items themselves are shared.
     */
    public List<MetaData> getAllEntities() {
        synchronized (entities) {
            checkSort();
            List<MetaData> metaDatas = new ArrayList<>();
            for (int i = 0; i < entities.size(); i++) {
                metaDatas.addAll(entities.valueAt(i));
            }
            return metaDatas;
        }
    }

    /**
     * Looks only in the list for the item's current layer, so an item whose layer changed after it
     * was added is not found.
     */
    public boolean hasMetaData(MetaData metaData) {
        synchronized (entities) {
            if (metaData != null) {
                List<MetaData> datas = entities.get(metaData.getLayer());
                return datas != null && datas.contains(metaData);
            }
            return false;
        }
    }

    public void requestChildrenLayout() {
        lastChildrenLayoutChangedTime = System.currentTimeMillis();
        lastChangedTime = lastChildrenLayoutChangedTime;
    }

    /**
     * After a layer is sorted by z, its z values are renumbered 0 to n-1 in that order, so z
     * values 3, 7 and 12 become 0, 1 and 2.
     */
    private void checkSort() {
        synchronized (entities) {
            if (isNeedSort) {
                for (int i = 0; i < entities.size(); i++) {
                    List<MetaData> metaDatas = entities.valueAt(i);
                    if (metaDatas != null && metaDatas.size() > 0) {
                        CreationUtil.sortMetaDataByZ(metaDatas);
                        for (int j = 0; j < metaDatas.size(); j++) {
                            metaDatas.get(j).setZ(j);
                        }
                    }
                }
                isNeedSort = false;
            }
        }
    }
}
