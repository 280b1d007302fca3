/*
 * A register with exactly one layout, which every item of its data class uses.
 */
package com.evneren.gugu.common.utils.support.recycler;

@Deprecated
public abstract class AbsSingleRecyclerRegister<T> extends AbsRecyclerRegister<T> {
    public AbsSingleRecyclerRegister(int layoutRes) {
        super(layoutRes);
    }

    @Override
    public int getLayoutRes(T object) {
        return getSupportLayouts().get(0);
    }
}
