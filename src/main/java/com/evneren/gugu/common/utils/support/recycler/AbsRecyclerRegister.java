/*
 * Base for a register that tells an adapter which data class it serves, which layout resources it
 * can inflate and which of them a given item uses. It also creates and binds holders for those
 * layouts. By default, creation makes a plain holder and binding just stores the item in it.
 */
package com.evneren.gugu.common.utils.support.recycler;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

@Deprecated
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class AbsRecyclerRegister<T> {
    /**
     * 支持的布局
     */
    private List<Integer> supportLayouts = new ArrayList<>();

    // Duplicates are dropped and first-seen order kept, so layouts (a, b, a) become [a, b].
    public AbsRecyclerRegister(int... layouts) {
        for (int layoutRes : layouts) {
            if (!supportLayouts.contains(layoutRes)) {
                supportLayouts.add(layoutRes);
            }
        }
    }

    // Returns the field itself, not a copy.
    public List<Integer> getSupportLayouts() {
        return supportLayouts;
    }

    /**
     * 返回支持的数据类型
     *
     * @return 支持的数据类型
     */
    public abstract Class<? extends T> getDataClass();

    /**
     * 根据数据返回布局
     *
     * @param object 数据
     * @return 布局ID
     */
    public abstract int getLayoutRes(T object);


    // Override to return a holder subclass for the given layout.
    public BaseRecyclerHolder<T> onCreateHolder(View view, int viewType) {
        return new BaseRecyclerHolder<>(view, viewType);
    }

    public void bindData(BaseRecyclerHolder<T> holder, T data) {
        holder.setData(data);
    }
}
