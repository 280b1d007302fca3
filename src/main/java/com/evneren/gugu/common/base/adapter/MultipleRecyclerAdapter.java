/*
 * Places header rows, the inherited data list and footer rows in one flat sequence, and picks each
 * row's layout and binding by the item's runtime class. AdapterConvert instances are registered
 * per class, and getItem maps a flat position to the right section. The layout res id from the
 * matching convert becomes the view type, and binding and clicks go back to that same convert. One
 * selected position is stored here and passed to setSelected on each bind.
 */
package com.evneren.gugu.common.base.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.exception.UnsupportedTypeException;
import com.evneren.lib.recyclerview.OnLoadMoreListener;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多类型布局的RecyclerView通用适配器，如需快速使用请使用 {@link com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter} 或
 * 使用{@link AdapterConvert} 对多类型的数据进行转换
 */
@Deprecated
public class MultipleRecyclerAdapter extends QuickRecyclerAdapter {

    /**
     * Keyed by exact class, so an item whose class is a subclass of a registered type finds no
     * convert; registering twice for one class keeps the later convert.
     */
    private final Map<Class, AdapterConvert> dataTypes = new HashMap<>();
    /**
     * -1 marks no selection, since no row position equals it.
     */
    private int currentSelectedPosition = -1;

    private final List<Object> headerList;
    private final List<Object> footerList;

    protected MultipleRecyclerAdapter(@NonNull Context context) {
        super(context);
        headerList = new ArrayList<>();
        footerList = new ArrayList<>();
    }

    protected MultipleRecyclerAdapter() {
        this(AppUtils.getApplication());
    }

    public static MultipleRecyclerAdapter create() {
        return new MultipleRecyclerAdapter();
    }

    public static MultipleRecyclerAdapter create(@NonNull Context context) {
        return new MultipleRecyclerAdapter(context);
    }

    public <T> MultipleRecyclerAdapter register(AdapterConvert<T> dataType) {
        dataTypes.put(dataType.getType(), dataType);
        return this;
    }

    @NonNull
    private <T> AdapterConvert<T> getConvert(@NonNull T data) {
        // The lookup uses data.getClass(), so the item must be non-null; an unregistered class
        // raises UnsupportedTypeException at layout or bind time.
        AdapterConvert dataType = dataTypes.get(data.getClass());
        if (dataType == null) {
            throw new UnsupportedTypeException("Unsupported convert type: " + data.getClass().getName());
        }
        return dataType;
    }

    @Override
    protected int getLayoutResId(int position) {
        return getConvert(getItem(position)).getLayoutResId();
    }

    @Override
    protected void convert(int layoutResId, ViewHolderHelper helper, Object data, int position) {
        AdapterConvert convert = getConvert(data);
        //noinspection unchecked
        convert.convert(helper, data, position);
        // setSelected runs after convert, so the selection state is applied last, on top of
        // whatever convert set on the root view.
        convert.setSelected(helper, data, currentSelectedPosition == position);
    }

    @Override
    protected void onItemClick(Object data, int position) {
        if (data == null) {
            return;
        }
        AdapterConvert adapter = getConvert(data);
        adapter.onItemClick(data, position);
    }

    /**
     * Only stores the index; rows show the new state when they are next bound.
     */
    public MultipleRecyclerAdapter setSelectedPosition(int selectedPosition) {
        currentSelectedPosition = selectedPosition;
        return this;
    }

    public int getSelectedPosition() {
        return currentSelectedPosition;
    }

    public MultipleRecyclerAdapter onLoadmore(OnLoadMoreListener onLoadMoreListener) {
        setOnLoadMoreListener(onLoadMoreListener);
        return this;
    }

    @Override
    public int getItemCount() {
        // The count spans all three sections, while the inherited count covers only the data list.
        return headerList.size() + super.getItemCount() + footerList.size();
    }

    @Override
    public Object getItem(int position) {
        // Sections are checked in order. With 2 headers, 3 data items and 1 footer, positions 0-1
        // are headers, 2-4 map to data 0-2, 5 maps to footer 0, and 6 or more return null.
        if (headerList.size() > 0 && position < headerList.size()) {
            return headerList.get(position);
        }
        if (super.getItemCount() > 0 && position - headerList.size() < super.getItemCount()) {
            return super.getItem(position - headerList.size());
        }
        if (footerList.size() > 0 && position - headerList.size() - super.getItemCount() < footerList.size()) {
            return footerList.get(position - headerList.size() - super.getItemCount());
        }
        return null;
    }

    public List<Object> getHeaders() {
        return headerList;
    }

    public MultipleRecyclerAdapter addHeader(Object object) {
        headerList.add(object);
        return this;
    }

    /**
     * An index past the end appends instead of throwing; a negative index still reaches
     * ArrayList.add, which throws.
     */
    public MultipleRecyclerAdapter addHeader(int index, Object object) {
        if (index <= headerList.size()) {
            headerList.add(index, object);
        } else {
            headerList.add(object);
        }
        return this;
    }

    public MultipleRecyclerAdapter removeHeader(Object object) {
        headerList.remove(object);
        return this;
    }

    public MultipleRecyclerAdapter clearHeader() {
        headerList.clear();
        return this;
    }

    public boolean isContainsHeader(Object object) {
        return headerList.contains(object);
    }


    public List<Object> getFooters() {
        return footerList;
    }

    public MultipleRecyclerAdapter addFooter(Object object) {
        footerList.add(object);
        return this;
    }

    /**
     * Follows the same index rule as addHeader(int, Object).
     */
    public MultipleRecyclerAdapter addFooter(int index, Object object) {
        if (index <= footerList.size()) {
            footerList.add(index, object);
        } else {
            footerList.add(object);
        }
        return this;
    }

    public MultipleRecyclerAdapter removeFooter(Object object) {
        footerList.remove(object);
        return this;
    }

    public boolean isContainsFooter(Object object) {
        return footerList.contains(object);
    }

    public MultipleRecyclerAdapter clearFooter() {
        footerList.clear();
        return this;
    }


    /**
     * Clears only the data list; headers and footers stay.
     */
    public void clearData() {
        super.clear();
    }

    @Deprecated
    public void clear() {
        super.clear();
    }

    public List<Object> getData() {
        return super.getData();
    }

    public void setData(Collection data) {
        super.setData(data);
    }

    public void addData(Collection data) {
        super.addData(data);
    }

    public boolean append(Object data) {
        return super.append(data);
    }

    public boolean append(int position, Object data) {
        return super.append(position, data);
    }
}
