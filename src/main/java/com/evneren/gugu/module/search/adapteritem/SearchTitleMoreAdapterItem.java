/*
 * Binds a "more results" row showing a title and a count. A tap anywhere on the row asks the
 * presenter to show more results of the row's type.
 */
package com.evneren.gugu.module.search.adapteritem;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.module.search.data.SearchTitleMore;
import com.evneren.gugu.module.search.presenter.AbsSearchTypePresenter;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class SearchTitleMoreAdapterItem extends AdapterItem<SearchTitleMore> {
    private AbsSearchTypePresenter presenter;
    public SearchTitleMoreAdapterItem(AbsSearchTypePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutResId(@NonNull SearchTitleMore searchTitleMore) {
        return R.layout.item_search_title_more;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull SearchTitleMore item, int position) {
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_works_count, item.getCount());
        // The whole row is the click target, unlike SearchTitleAdapterItem, where only tv_more is.
        helper.itemView.setOnClickListener(view -> presenter.onClickMore(item.getType()));
    }
}
