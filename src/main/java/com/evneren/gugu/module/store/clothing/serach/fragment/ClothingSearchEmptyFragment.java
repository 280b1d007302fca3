/*
 * Shown when a search has no results: it fetches recommended clothing on creation and shows at
 * most three items in a three-column grid. Tapping an item reports it to the presenter. Search-bar
 * activity moves to the autocomplete page with the text, or to the recommended-words page when the
 * text is empty.
 */
package com.evneren.gugu.module.store.clothing.serach.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.clothing.ClothingGoodsItemData;
import com.evneren.gugu.module.store.clothing.serach.ClothingSearchPresenter;
import com.evneren.gugu.module.store.clothing.widget.ClothingGoodsItemView;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import java.util.List;

public class ClothingSearchEmptyFragment extends ClothingSearchPageFragment implements ClothingSearchPresenter.EmptyView {
    private MultipleTypeRecyclerAdapter mAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView rvClothing = view.findViewById(R.id.rv_clothing);
        // Three columns, so the three items kept by setRecommendClothing fill a single row.
        rvClothing.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rvClothing.addItemDecoration(new SpaceItemDecoration(0, 0, 0, 0, 0, DisplayUtils.dp2px(6)));
        mAdapter = MultipleTypeRecyclerAdapter.create(getContext())
                .register(new AdapterItem<ClothingGoodsItemData>() {
                    @Override
                    protected int getLayoutResId(@NonNull ClothingGoodsItemData data) {
                        return R.layout.item_clothing_search_goods;
                    }

                    @Override
                    public void convert(@NonNull ViewHolderHelper helper, @NonNull ClothingGoodsItemData data, int position) {
                        ClothingGoodsItemView itemView = helper.getView(R.id.v_goods_item);
                        itemView.setData(data);
                    }

                    @Override
                    protected void onItemClick(@NonNull ClothingGoodsItemData itemData, int position) {
                        super.onItemClick(itemData, position);
                        getPresenter().onClickRecommend(itemData);
                    }
                });
        rvClothing.setAdapter(mAdapter);

        // Requested only after the adapter exists and is attached, so setRecommendClothing always
        // has an adapter to fill.
        getPresenter().getRecommendClothing();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_clothing_search_empty;
    }

    @Override
    public int getContentTopMargin() {
        return DisplayUtils.dp2px(44);
    }

    @Override
    public void setRecommendClothing(List<ClothingGoodsItemData> goods) {
        // Cuts the list to its first three items in place, so the caller's list changes too: five
        // items become the first three.
        if (goods.size() > 3) {
            goods.subList(3, goods.size()).clear();
        }
        mAdapter.getContents().clear();
        mAdapter.getContents().addAll(goods);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchBarClick(String text) {
        Bundle bundle = new Bundle();
        bundle.putString("key_word", text);
        getPresenter().getView().addFragment(ClothingSearchPageFragment.instantiate(getContext(), ClothingSearchAutomatedKeywordFragment.class, bundle));
    }

    @Override
    public void onSearchTextChanged(String text) {
        // Empty text goes to the recommended-words page; any other text makes the autocomplete
        // page start from that text.
        if (TextUtils.isEmpty(text)) {
            getPresenter().getView().addFragment(ClothingSearchPageFragment.instantiate(getContext(), ClothingSearchRecommendWordFragment.class));
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("key_word", text);
            getPresenter().getView().addFragment(ClothingSearchPageFragment.instantiate(getContext(), ClothingSearchAutomatedKeywordFragment.class, bundle));
        }
    }

}
