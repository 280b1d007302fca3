/*
 * Binds a section header row in the search results. The header shows the section title, and a
 * "more" view whose visibility follows isShowMore() and whose tap asks the presenter to show more
 * of that section's type.
 */
package com.evneren.gugu.module.search.adapteritem;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.module.search.data.SearchTitle;
import com.evneren.gugu.module.search.presenter.AbsSearchTypePresenter;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class SearchTitleAdapterItem extends AdapterItem<SearchTitle> {
    private AbsSearchTypePresenter presenter;
    public SearchTitleAdapterItem(AbsSearchTypePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutResId(@NonNull SearchTitle searchTitle) {
        return R.layout.item_search_title;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull SearchTitle item, int position) {
        helper.setText(R.id.tv_title, item.getTitle())
                .setVisible(R.id.tv_more, item.isShowMore())
                .setOnClickListener(R.id.tv_more, view -> {
                    // The presenter is checked for null here only, so a header built without a
                    // presenter still binds and its "more" tap does nothing.
                    if (presenter != null) {
                        presenter.onClickMore(item.getType());
                    }
                });
    }
}
