/*
 * Concrete package menu presenter that builds on AbsPackageMenuPresenter, supplies one
 * CreateComicPackageAdapter bound to itself as the list adapter, and leaves new-tag decisions to
 * the superclass.
 */
package com.evneren.gugu.modules.create.views.android.presenter;

import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.modules.create.views.android.adapter.CreateComicPackageAdapter;

public class PackageMenuPresenter extends AbsPackageMenuPresenter {

    /**
     * Built once per presenter, after the superclass constructor returns, and handed out unchanged
     * by getPackageAdapter.
     */
    private CreateComicPackageAdapter adapter = new CreateComicPackageAdapter(this);

    public PackageMenuPresenter(ICreateMenuPresenter parentPresenter) {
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
