/*
 * Concrete package-menu presenter. It supplies a FoldPackageRecyclerViewAdapter built around
 * itself and otherwise uses the base presenter's behaviour unchanged.
 */
package com.evneren.gugu.modules.create.views.android.presenter;

import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.modules.create.views.android.adapter.FoldPackageRecyclerViewAdapter;

public class FoldPackageMenuPresenter extends AbsPackageMenuPresenter {
    /**
     * One adapter per presenter, created with the presenter itself as its data source.
     */
    private FoldPackageRecyclerViewAdapter adapter = new FoldPackageRecyclerViewAdapter(this);

    public FoldPackageMenuPresenter(ICreateMenuPresenter parentPresenter) {
        super(parentPresenter);
    }

    @Override
    public RecyclerView.Adapter getPackageAdapter() {
        return adapter;
    }

    @Override
    public boolean hasItemNewTag(int position) {
        return super.hasItemNewTag(position);
    }
}
