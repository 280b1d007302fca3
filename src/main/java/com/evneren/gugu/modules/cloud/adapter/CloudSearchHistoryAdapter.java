/*
 * List adapter over ShopTag entries: setDataList appends, clear empties, and each of these calls
 * notifies the list view so it redraws. Rows are CloudSearchHistoryItem views that are reused when
 * the list view offers one.
 */
package com.evneren.gugu.modules.cloud.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evneren.gugu.cloud.item.CloudSearchHistoryItem;
import com.evneren.gugu.common.model.tag.ShopTag;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per past search tag, showing the tag's title.
 */
public class CloudSearchHistoryAdapter extends BaseAdapter {

    private final List<ShopTag> dataList = new ArrayList<>();

    /**
     * Appends to the tags already held, so a caller that wants a fresh list calls clear() first; a
     * null list adds nothing but still triggers a redraw.
     */
    public void setDataList(List<ShopTag> list) {
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public ShopTag getData(int position) {
        // Bounds-checked: positions such as -1 or getCount() return null instead of throwing, and
        // getItem inherits this behaviour.
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return getData(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView only when it is already a CloudSearchHistoryItem; any other view, or
        // null, leads to a new item built from the parent's context.
        CloudSearchHistoryItem item = convertView instanceof CloudSearchHistoryItem
                ? (CloudSearchHistoryItem) convertView : new CloudSearchHistoryItem(parent.getContext());
        // Unlike getData, this line indexes without a bounds check; it relies on the list view
        // asking only for positions below getCount.
        item.setTextString(dataList.get(position).getTitle());
        return item;
    }
}
