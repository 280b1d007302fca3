/*
 * Shows a paged list of regions of one type, taken from the fragment arguments, and fetches 30 per
 * page from the server. onPostCreate starts the first load, and loadNextPageData asks for later
 * pages. Both go through fetchDataInternal, where fetchAllRegions reads currentPage to build the
 * request and bindUIData puts the results into the adapter. The first page replaces the list and
 * later pages append to it. Each row shows a header above the first type-1 region that starts the
 * list or follows a type-2 one, and a tap opens the detail screen that matches the region's type.
 */
package com.evneren.gugu.modules.home.square.region.all;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.home.square.ListFragment;
import com.evneren.gugu.modules.home.square.region.Region;
import com.evneren.gugu.modules.region.RegionDetailNormalActivity;
import com.evneren.gugu.modules.region.RegionDetailOfficialActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class RegionListFragment extends ListFragment {

    /**
     * Key under which newInstances stores the region type, and from which getType reads it back.
     */
    private static final String ARG_TYPE = "arg_type";

    /**
     * One-based page number. It is reset to 1 for a first-page load, raised before each next-page
     * request and lowered again when that request fails.
     */
    private int currentPage = 1;

    @Override
    public void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_f2f2f2));
        // Each item gets a 1-pixel bottom offset, so the grey background set above shows between
        // rows as a divider line.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, 1);
            }
        });
    }

    @NonNull
    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        // A single register, so every row in the adapter is expected to hold a Region.
        return toList(new RegionItemRegister());
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first load passes true, so the full-screen loading state is shown until the first
        // response.
        loadFirstPageData(true);
    }

    @Override
    public void loadFirstPageData(boolean forceUpdate) {
        // Reset before fetching because fetchAllRegions reads currentPage when it builds the
        // request.
        currentPage = 1;
        if (forceUpdate) {
            showForceLoading();
        }
        fetchDataInternal();
    }

    @Override
    public void loadNextPageData(@Nullable Object lastItemData) {
        // For example, after page 1 has loaded this becomes 2 and the request carries page=2.
        currentPage++;
        fetchDataInternal();
    }

    private void fetchDataInternal() {
        final int page = currentPage;
        fetchAllRegions()
                .compose(RxUtil.<List<Region>>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Region>>() {
                    @Override
                    public void accept(List<Region> regions) throws Exception {
                        mSwipeRefreshLayout.finishRefreshing();
                        // Whether this is the first page is read from the page number captured
                        // when the request was sent, not when the response arrives.
                        bindUIData(regions, page == 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors end the pull-to-refresh state in both cases, but only a failed
                        // first page replaces the screen with the error view.
                        throwable.printStackTrace();
                        mSwipeRefreshLayout.finishRefreshing();
                        if (page == 1) {
                            showLoadingError();
                        } else {
                            mAdapter.finishLoadMore();
                            // The failed page is asked for again on the next load-more.
                            if (page == currentPage) {
                                // The rollback happens only if nothing changed currentPage since
                                // the request was sent. If a refresh has meanwhile reset it to 1,
                                // lowering it would move that newer value.
                                currentPage--;
                            }
                        }
                    }
                });
    }

    @UiThread
    private void bindUIData(@NonNull List<Region> list, boolean firstPage) {
        if (firstPage) {
            // An empty first page shows the empty state without clearing the adapter.
            if (list.size() == 0) {
                showLoadingEmpty();
            } else {
                showLoadingFinish();
                // Clearing before adding makes a refresh replace the rows instead of appending to
                // them.
                mAdapter.clearData();
                mAdapter.addDataList(list);
                mAdapter.setLoadMoreEnable(true);
                mAdapter.checkLoadMore(mRecyclerView);
            }
        } else {
            mAdapter.finishLoadMore();
            // Only an empty later page turns load-more off. A short page, for example 12 items,
            // leaves it on, so one more request is made before paging stops.
            if (list.size() == 0) {
                mAdapter.setLoadMoreEnable(false);
            } else {
                mAdapter.addDataList(list);
                mAdapter.setLoadMoreEnable(true);
            }
        }
    }

    private Observable<List<Region>> fetchAllRegions() {
        // The page and type are read at call time, which is why callers set currentPage first.
        return Request.build("?m=Api&c=Region&a=get_all_region_list")
                .setMethod(0)
                .addUrlParams("page", String.valueOf(currentPage))
                .addUrlParams("pagesize", "30")
                .addUrlParams("region_type", String.valueOf(getType()))
                .rx()
                .map(new Function<ApiResult, List<Region>>() {
                    @Override
                    public List<Region> apply(@io.reactivex.annotations.NonNull ApiResult result) throws Exception {
                        // The TypeToken keeps the generic element type, so the "list" entry of the
                        // result is parsed into Region objects.
                        return result.getSuccessList(new TypeToken<List<Region>>(){}.getType(), "list");
                    }
                });
    }

    private int getType() {
        // The arguments must exist, so the fragment has to be created through newInstances.
        // Otherwise getArguments returns null and this throws.
        return getArguments().getInt(ARG_TYPE);
    }

    public static Fragment newInstances(int type) {
        Fragment fragment = new RegionListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private class RegionItemRegister extends AbsSingleRecyclerRegister<Region> {
        RegionItemRegister() {
            super(R.layout.recycler_item_region_list);
        }

        @Override
        public Class<? extends Region> getDataClass() {
            return Region.class;
        }

        @Override
        public BaseRecyclerHolder<Region> onCreateHolder(View itemView, int viewType) {
            return new RegionItemHolder(itemView, viewType);
        }

        /**
         * The views are looked up once per holder and reused when the holder is rebound to other
         * data.
         */
        private class RegionItemHolder extends BaseRecyclerHolder<Region> {
            View header;
            View itemArea;
            SimpleDraweeView image;
            TextView title;
            TextView fansNum;
            TextView desc;
            RegionItemHolder(View itemView, int viewType) {
                super(itemView, viewType);
                header = itemView.findViewById(R.id.header);
                itemArea = itemView.findViewById(R.id.item_area);
                image = (SimpleDraweeView) itemView.findViewById(R.id.image);
                title = (TextView) itemView.findViewById(R.id.region_name);
                fansNum = (TextView) itemView.findViewById(R.id.tv_fans);
                desc = (TextView) itemView.findViewById(R.id.desc);
            }

            @Override
            public void setData(final Region data) {
                super.setData(data);
                // Nothing is bound for a null item.
                if (data == null) {
                    return;
                }
                image.setImageURI(TPUtil.parseImg(data.avatar, 75, 75));
                title.setText(data.name);
                fansNum.setText(String.format("粉丝 %s", data.fansNumStr));
                desc.setText(data.desc);

                // Show the header on the first type-1 region that follows the type-2 ones (or starts the list)
                int pos = mAdapter.getData().indexOf(data);
                // before is null for the first row. For types [2, 2, 1, 1], only index 2 gets the
                // header, because index 3 follows a type-1 row.
                Region before = pos == 0 ? null : (Region) mAdapter.getData().get(pos - 1);
                if (data.type == 1 && (before == null || before.type == 2)) {
                    header.setVisibility(View.VISIBLE);
                } else {
                    // The header must be hidden explicitly because a recycled holder may have
                    // shown it for an earlier row.
                    header.setVisibility(View.GONE);
                }

                // The listener is replaced on each bind so a tap uses the region bound now. Type 2
                // opens the official detail screen and any other type opens the normal one.
                itemArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.type == 2) {
                            RegionDetailOfficialActivity.open(getContext(), data.id);
                        } else {
                            RegionDetailNormalActivity.open(getContext(), data.id);
                        }
                    }
                });
            }
        }
    }
}
