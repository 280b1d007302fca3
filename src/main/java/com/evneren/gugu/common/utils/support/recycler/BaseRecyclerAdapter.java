/*
 * Multi-type RecyclerView adapter. It finds each item's register by the item's exact runtime
 * class, uses the layout resource that register returns as the view type, and inflates that
 * resource when creating holders. A second table maps each layout resource back to the register
 * that creates its holders. Registers must be added before items of their class are shown, since
 * view type lookup and binding throw IllegalArgumentException for an unregistered class. The data
 * list takes any objects, and its mutators return the adapter for chaining. None of them call a
 * notify method.
 */
package com.evneren.gugu.common.utils.support.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

@Deprecated
@SuppressWarnings("unused")
public class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerHolder>{

    /**
     * Keyed by exact class, so an item whose class is a subclass of a registered class finds no
     * register.
     */
    private ConcurrentMap<Class, AbsRecyclerRegister> mRegisterByClass = new ConcurrentHashMap<>();
    /**
     * A layout shared by several registers maps to whichever was added last.
     */
    private ConcurrentMap<Integer, AbsRecyclerRegister> mRegisterByLayout = new ConcurrentHashMap<>();
    protected ArrayList mDataList = new ArrayList();

    @Override
    public int getItemViewType(int position) {
        Object data = getDataByPosition(position);
        AbsRecyclerRegister register = mRegisterByClass.get(data.getClass());
        if (register == null) {
            throw new IllegalArgumentException("Can not found Recycler register for class:" + data.getClass());
        }
        // The view type is a layout resource id, so two classes returning the same layout share
        // one view type.
        return register.getLayoutRes(data);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is inflated directly, so every value getLayoutRes returns must be a valid
        // layout resource.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        BaseRecyclerHolder holder = null;
        if (mRegisterByLayout.containsKey(viewType)) {
            AbsRecyclerRegister absRecyclerRegister = mRegisterByLayout.get(viewType);
            if (absRecyclerRegister != null) {
                holder = absRecyclerRegister.onCreateHolder(view, viewType);
            }
        }
        // Falls back to a plain holder when no register owns the layout or the register returns
        // null.
        return holder == null ? new BaseRecyclerHolder(view, viewType) : holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        Object data = getDataByPosition(position);
        AbsRecyclerRegister register = mRegisterByClass.get(data.getClass());
        if (register == null) {
            throw new IllegalArgumentException("Can not found Recycler register for class:" + data.getClass());
        }
        register.bindData(holder, data);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void addRegister(AbsRecyclerRegister register) {
        // A second register for the same class is reported through CreateUtils.trace and then
        // replaces the first.
        if (mRegisterByClass.containsKey(register.getDataClass())) {
            CreateUtils.trace(this, "Warning:override register:" + register.getDataClass());
        }
        mRegisterByClass.put(register.getDataClass(), register);
        // Iterates over a copy, so later changes to the register's list do not affect this loop.
        List<Integer> layouts = new ArrayList<>();
        layouts.addAll(register.getSupportLayouts());
        for (Integer layoutRes : layouts) {
            if (mRegisterByLayout.containsKey(layoutRes)) {
                CreateUtils.trace(this, "Warning:override register:layout:" + layoutRes);
            }
            mRegisterByLayout.put(layoutRes, register);
        }
    }

    /**
     * add DataList, skipping null items
     */
    public BaseRecyclerAdapter addDataList(List srcList) {
        if (srcList != null) {
            // A null list adds nothing; null items are skipped.
            for (Object data : srcList) {
                if (data != null) {
                    this.mDataList.add(data);
                }
            }
        }
        return this;
    }

    public BaseRecyclerAdapter addDataList(int position, List srcList) {
        if (srcList != null) {
            for (Object data : srcList) {
                if (data != null) {
                    // Advancing the index keeps source order: inserting [x, y] at 2 puts x at 2
                    // and y at 3; a skipped null uses no slot, and an index past the size throws
                    // IndexOutOfBoundsException.
                    this.mDataList.add(position++, data);
                }
            }
        }
        return this;
    }

    /**
     * add Data, ignoring null
     */
    public <T> BaseRecyclerAdapter addData(T data) {
        if (data != null) {
            this.mDataList.add(data);
        }
        return this;
    }
    public <T> BaseRecyclerAdapter addData(int position, T data) {
        if (data != null) {
            this.mDataList.add(position, data);
        }
        return this;
    }

    /**
     * remove
     */
    public <T> BaseRecyclerAdapter removeData(T data) {
        // Removes only the first element equal to data; absent data changes nothing.
        this.mDataList.remove(data);
        return this;
    }

    public <T> BaseRecyclerAdapter removeDataAt(int position) {
        // The int argument selects ArrayList.remove(int), removing by index and throwing when it
        // is out of range.
        this.mDataList.remove(position);
        return this;
    }

    public BaseRecyclerAdapter clearData() {
        this.mDataList.clear();
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> getData() {
        // Returns the live list through an unchecked cast; its element type is not checked.
        return mDataList;
    }

    /**
     * Subclasses override this to map adapter positions; the base class reads the list directly.
     */
    public Object getDataByPosition(int position) {
        return this.mDataList.get(position);
    }

    /**
     * 返回源数据个数
     *
     * @return 源数据个数
     */
    public int getSrcDataCount() {
        // Always the plain list size, even when a subclass's getItemCount adds other rows.
        return mDataList.size();
    }

    public Object getSrcDataByPosition(int position) {
        return this.mDataList.get(position);
    }

}
