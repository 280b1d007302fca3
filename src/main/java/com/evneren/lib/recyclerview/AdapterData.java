/*
 * Holds a RecyclerView adapter's items as three ordered lists (headers, contents and footers) that
 * are read as one sequence in that order. Position lookups, removal and the is* tests map an
 * adapter position onto one list by subtracting the sizes of the lists before it. DataList wraps
 * an ArrayList, skips null items when adding, and its boolean results report whether anything was
 * added.
 */
package com.evneren.lib.recyclerview;

import android.support.annotation.NonNull;

import com.evneren.lib.core.common.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView 适配器数据
 */
public class AdapterData {
    public final DataList headers = new DataList();
    public final DataList contents = new DataList();
    public final DataList footers = new DataList();

    public int getItemCount() {
        return headers.size() + contents.size() + footers.size();
    }

    /**
     * Example: with 2 headers, 3 contents and 1 footer, position 1 is headers[1], position 4 is
     * contents[2] and position 5 is footers[0]. Position 6 falls through to the exception. Empty
     * lists are skipped by the size checks.
     */
    @NonNull
    public Object getItemData(int position) {
        if (headers.size() > 0 && position < headers.size()) {
            return headers.get(position);
        } else if (contents.size() > 0 && (position - headers.size()) < contents.size()) {
            return contents.get(position - headers.size());
        } else if (footers.size() > 0 && (position - headers.size() - contents.size()) < footers.size()) {
            return footers.get(position - headers.size() - contents.size());
        }
        throw new IndexOutOfBoundsException("position: " + position + ", itemCount: " + getItemCount());
    }

    /**
     * Uses the same mapping as getItemData. The list that held the item shrinks, so every later
     * position moves down by one.
     */
    @NonNull
    public Object removeItemData(int position) {
        if (headers.size() > 0 && position < headers.size()) {
            return headers.remove(position);
        } else if (contents.size() > 0 && (position - headers.size()) < contents.size()) {
            return contents.remove(position - headers.size());
        } else if (footers.size() > 0 && (position - headers.size() - contents.size()) < footers.size()) {
            return footers.remove(position - headers.size() - contents.size());
        }
        throw new IndexOutOfBoundsException("position: " + position + ", itemCount: " + getItemCount());
    }

    public boolean isHeader(int position) {
        return headers.size() > 0 && position < headers.size();
    }

    /**
     * The tests run in the same order as getItemData, so a position is at most one of header,
     * content or footer.
     */
    public boolean isContent(int position) {
        return !isHeader(position) && contents.size() > 0 && (position - headers.size()) < contents.size();
    }

    public boolean isFooter(int position) {
        return !isHeader(position) && !isContent(position) && footers.size() > 0 && (position - headers.size() - contents.size()) < footers.size();
    }

    public static final class DataList {
        private final List<Object> datas = new ArrayList<Object>();

        /**
         * Replaces the contents. Null items in the new collection are left out, so the resulting
         * size can be smaller than the collection's.
         */
        public void setAll(@NonNull Collection datas) {
            clear();
            addAll(datas);
        }

        @NonNull
        public Object set(int position, @NonNull Object data) {
            if (data == null) {
                return false;
            }
            return datas.set(position, data);
        }

        /**
         * Appends in iteration order, skipping nulls. Returns true only if at least one item was
         * added, and false when CollectionUtils reports the collection empty or every item in it
         * is null.
         */
        public boolean addAll(@NonNull Collection datas) {
            if (CollectionUtils.isEmpty(datas)) {
                return false;
            }
            boolean notifyInsert = false;
            for (Object data : datas) {
                if (data != null) {
                    this.datas.add(data);
                    notifyInsert = true;
                }
            }
            return notifyInsert;
        }

        /**
         * Inserts from position onward, advancing the index only for items actually added, so the
         * non-null items keep their order with no gaps. Example: [a, b] with position 1 and {x,
         * null, y} gives [a, x, y, b].
         */
        public boolean addAll(int position, @NonNull Collection datas) {
            if (CollectionUtils.isEmpty(datas)) {
                return false;
            }
            boolean notifyInsert = false;
            for (Object data : datas) {
                if (data != null) {
                    this.datas.add(position++, data);
                    notifyInsert = true;
                }
            }
            return notifyInsert;
        }

        public boolean add(@NonNull Object data) {
            if (data == null) {
                return false;
            }
            return datas.add(data);
        }

        /**
         * Returns true directly because ArrayList.add(int, Object) returns nothing.
         */
        public boolean add(int position, @NonNull Object data) {
            if (data == null) {
                return false;
            }
            datas.add(position, data);
            return true;
        }

        @NonNull
        public Object remove(int position) {
            return datas.remove(position);
        }

        public boolean remove(@NonNull Object data) {
            return datas.remove(data);
        }

        public void clear() {
            if (datas.isEmpty()) {
                return;
            }
            datas.clear();
        }

        @NonNull
        public Object get(int position) {
            return datas.get(position);
        }

        public int indexOf(@NonNull Object data) {
            return datas.indexOf(data);
        }

        public int lastIndexOf(@NonNull Object data) {
            return datas.lastIndexOf(data);
        }

        public boolean contains(@NonNull Object data) {
            return datas.contains(data);
        }

        public boolean isEmpty() {
            return datas.isEmpty();
        }

        public int size() {
            return datas.size();
        }
    }
}
