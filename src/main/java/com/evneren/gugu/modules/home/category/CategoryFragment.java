/*
 * Shows categories as a three-column grid below a header of featured categories, acting as the
 * view for a CategoryPresenter. onViewCreated builds the adapter with one holder type per data
 * class, wires load-more and retry to the presenter, and then asks for the first page. The
 * presenter calls back into the show and bind methods, which all act on the shared mAdapter.
 * Tapping a grid item opens the comic list page and tapping a header item opens the rank list,
 * each after logging an analytics event.
 */
package com.evneren.gugu.modules.home.category;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.home.category.data.Category;
import com.evneren.gugu.modules.home.category.data.TopCategory;
import com.evneren.gugu.modules.home.categorydetail.detail.CategoryComicListActivity;
import com.evneren.gugu.modules.home.categorydetail.rank.CategoryRankListActivity;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import java.util.List;

public class CategoryFragment extends BaseFragment implements CategoryContract.View {

    private CategoryContract.Presenter mPresenter;
    private LoadMoreRecyclerAdapter mAdapter;

    /**
     * Stays true when no arguments are set.
     */
    private boolean hasMarginTop = true;

    public static CategoryFragment getInstance(boolean hasMarginTop) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        // The flag travels in the arguments so it survives fragment recreation; onViewCreated
        // reads it back with the same key.
        bundle.putBoolean("extra_boolean", hasMarginTop);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before the adapter listeners that call it are installed.
        mPresenter = new CategoryPresenter(this, ApiProviders.provideCategoryApi(getActivity()));
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
        recyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(12)));
        // A false flag zeroes the recycler's top margin; if no layout params are set yet, nothing
        // changes.
        if(getArguments() != null) {
            hasMarginTop = getArguments().getBoolean("extra_boolean", true);
            if(!hasMarginTop) {
                ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams)recyclerView.getLayoutParams();
                if(l != null){
                    l.topMargin = 0;
                    recyclerView.setLayoutParams(l);
                }
            }
        }
        // Must exist before loadFirstPageItem below, because every presenter callback acts on
        // mAdapter.
        mAdapter = new LoadMoreRecyclerAdapter(recyclerView);
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                mPresenter.loadNextPageItem();
            }
        });
        mAdapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                // A retry reloads both the header and the first page with the loading view shown.
                mPresenter.loadFirstPageItem(true);
            }
        });
        // These registers map data types to layouts: the TopCategory added as head becomes the
        // header row, and each Category in the data list becomes a grid cell.
        mAdapter.addRegister(new AbsSingleRecyclerRegister(R.layout.component_category_header) {
            @Override
            public Class getDataClass() {
                return TopCategory.class;
            }

            @Override
            public BaseRecyclerHolder onCreateHolder(View v, int viewType) {
                return new CategoryHeaderHolder(v, viewType);
            }
        });
        mAdapter.addRegister(new AbsSingleRecyclerRegister(R.layout.component_category_item) {
            @Override
            public Class getDataClass() {
                return Category.class;
            }

            @Override
            public BaseRecyclerHolder onCreateHolder(View v, int viewType) {
                return new CategoryItemHolder(v, viewType);
            }
        });

        recyclerView.setAdapter(mAdapter);
        // Started last, after the adapter is attached, so results have somewhere to render.
        mPresenter.loadFirstPageItem(true);
    }

    private class CategoryItemHolder extends BaseRecyclerHolder<Category> {

        /**
         * Field initializers run after the super constructor, so getView can already look up
         * children of the item view.
         */
        SimpleDraweeView imageView = (SimpleDraweeView) getView(R.id.image);
        TextView titleView = (TextView) getView(R.id.text);

        CategoryItemHolder(View convertView, int viewType) {
            super(convertView, viewType);
        }

        @Override
        public void setData(final Category data) {
            super.setData(data);
            // A null item keeps the previous image, text and click listener.
            if (data == null) {
                return;
            }
            // The image URL is adjusted for a 109 by 69 target; header items use 169 by 69.
            imageView.setImageURI(QiniuUtil.fixQiniuServerUrl(data.image, 109, 69));
            titleView.setText(data.name);
            // The listener is replaced on each bind, so a recycled holder always opens the
            // category it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtil.trackEvent("sy24", "category", data.name);
                    mPresenter.openComicListPage(data);
                }
            });
        }
    }

    private class CategoryHeaderHolder extends BaseRecyclerHolder<TopCategory> {

        /**
         * Adapter for the header's own two-column grid, separate from the fragment's mAdapter.
         */
        BaseRecyclerAdapter mAdapter;

        CategoryHeaderHolder(View convertView, int viewType) {
            super(convertView, viewType);
            final RecyclerView r = (RecyclerView) getView(R.id.category_header);
            final GridLayoutManager layoutManager = new GridLayoutManager(convertView.getContext(), 2);
            // With an odd item count the last item spans both columns: for 5 items, positions 0 to
            // 3 fill two rows and position 4 takes a full row. With an even count, every item
            // takes one column.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int count = r.getAdapter().getItemCount();
                    if(count % 2 != 0 && position == (count - 1)) {
                        return layoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
            r.setLayoutManager(layoutManager);
            r.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(12), 0, ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(13)));
            r.setHasFixedSize(true);
            mAdapter = new BaseRecyclerAdapter();
            mAdapter.addRegister(new AbsSingleRecyclerRegister(R.layout.component_category_top_item) {
                @Override
                public Class getDataClass() {
                    return Category.class;
                }

                @Override
                public BaseRecyclerHolder onCreateHolder(View v, int viewType) {
                    return new CategoryHeaderItemHolder(v, viewType);
                }
            });
            r.setAdapter(mAdapter);
        }

        @Override
        public void setData(TopCategory data) {
            super.setData(data);
            // Data without a category list leaves the earlier header items in place.
            if(data != null && data.categories != null) {
                // Clearing first makes a rebind replace the header items instead of appending to
                // them.
                mAdapter.clearData();
                mAdapter.addDataList(data.categories);
                mAdapter.notifyDataSetChanged();
            }
        }

        private class CategoryHeaderItemHolder extends BaseRecyclerHolder<Category> {

            SimpleDraweeView imageView = (SimpleDraweeView) getView(R.id.image);

            CategoryHeaderItemHolder(View convertView, int viewType) {
                super(convertView, viewType);
            }

            @Override
            public void setData(final Category data) {
                super.setData(data);
                if (data == null) {
                    return;
                }
                imageView.setImageURI(QiniuUtil.fixQiniuServerUrl(data.image, 169, 69));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.trackEvent("sy24", "category", data.name);
                        mPresenter.openRankListPage(data);
                    }
                });
            }
        }
    }

    @Override
    public void showLoadingView(boolean isLoading) {
        // true puts the adapter into its empty-state display in place of the rows; false removes
        // that display.
        if(isLoading) {
            mAdapter.setEmpty(0, 0, 0);
        } else {
            mAdapter.cancelEmpty();
        }
    }

    @Override
    public void showLoadingEmpty() {
        mAdapter.setEmpty(2, 0, 0);
    }

    @Override
    public void showLoadingError(@NonNull String error) {
        // Unlike the loading and empty states, this state passes the error message to the adapter.
        mAdapter.setEmpty(1, 0, error);
    }

    @Override
    public void showLoadingMoreError(@NonNull String error) {
    }

    @Override
    public void enableLoadingMoreView(boolean enable) {
        mAdapter.setLoadMoreEnable(enable);
    }

    @Override
    public void onLoadingMoreFinish() {
        mAdapter.finishLoadMore();
    }

    @Override
    public void bindHeader(@NonNull TopCategory category) {
        // A reload passes the header again; the check keeps one header row instead of adding
        // another on each reload.
        if(!mAdapter.isContainsHead(category)) {
            mAdapter.addHead(category);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void bindData(boolean loadMore, @NonNull List<Category> data) {
        // Load-more results are appended; a first-page result clears the old rows first, so a
        // refresh does not duplicate them.
        if(loadMore) {
            mAdapter.addDataList(data);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.clearData();
            mAdapter.addDataList(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showRankListPage(@NonNull Category category) {
        CategoryRankListActivity.open(getContext(), category);
    }

    @Override
    public void showComicListPage(@NonNull Category category) {
        CategoryComicListActivity.open(getContext(), category);
    }
}
