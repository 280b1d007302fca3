package com.evneren.lib.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

/**
 * Registers one data class with several AdapterItems: getSubType sorts each datum into a sub type,
 * and onCreateSubItem creates the item for a sub type once, on first use.
 */
public abstract class AdapterItemGroup<T> {
    @NonNull
    private final Class<T> typeClass;
    @NonNull
    private final SparseArray<AdapterItem<T>> subItems = new SparseArray<>();

    /**
     * T is resolved from the subclass's generic superclass, as for AdapterItem.
     */
    public AdapterItemGroup() {
        this.typeClass = AdapterItem.findActualTypeArgumentsBySuperclass(this.getClass());
    }

    final @NonNull
    Class<T> getType() {
        return typeClass;
    }

    @Nullable
    final AdapterItem<T> getSubItem(@NonNull T data) {
        final int subType = getSubType(data);
        AdapterItem<T> item = subItems.get(subType);
        if (item == null) {
            item = onCreateSubItem(subType);
            if (item != null) {
                subItems.put(subType, item);
            }
        }
        return item;
    }

    protected abstract int getSubType(@NonNull T data);

    protected abstract AdapterItem<T> onCreateSubItem(int subType);
}
