/*
 * Paged grid of the user's own regions, fetched 30 per page from the server and shown three per
 * row. Loads start from loadFirstPageData or loadNextPageData, which set currentPage and call
 * fetDataInternal. That method captures the page, requests it through fetchMyRegion, puts an empty
 * Region at the front on page 1 as the add tile, and passes the list to bindUIData unless a newer
 * load has changed currentPage. RegionEvents from EventBus, received between onViewCreated and
 * onDestroyView, trigger a reload or remove one region from the adapter.
 */
package com.evneren.gugu.modules.home.square.region;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.text.BubbleTextView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.home.square.ListFragment;
import com.evneren.gugu.modules.home.square.QueryMessageEvent;
import com.evneren.gugu.modules.home.square.region.all.AllRegionActivity;
import com.evneren.gugu.modules.region.RegionDetailNormalActivity;
import com.evneren.gugu.modules.region.RegionDetailOfficialActivity;
import com.evneren.gugu.modules.region.event.RegionEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegionFragment extends ListFragment {

    /**
     * This is the 1-based page sent as "page". Each fetch keeps the page it asked for, and a result
     * whose page no longer matches this when it arrives is not bound.
     */
    private int currentPage = 1;

    /**
     * Runs on the main thread because it edits the adapter. Event type 4 reloads page 1 without
     * the full-screen loader. Type 5 carries a region id as a String and removes that row with an
     * item animation; it does nothing if the id is not found or the data is not a String.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegionFollowEvent(RegionEvent event) {
        if (event.type == 4) {
            loadFirstPageData(false);
        } else if (event.type == 5) {
            if (event.data instanceof String) {
                String regionId = (String) event.data;
                int pos = findRegoinById(regionId);
                if (pos != -1) {
                    mAdapter.getData().remove(pos);
                    mAdapter.notifyItemRemoved(pos);
                }
            }

        }
    }

    /**
     * Linear scan that returns the index of the first Region whose id matches. It returns -1 when
     * nothing matches or when the adapter or its data is null. Non-Region items are skipped but
     * still count toward the index.
     */
    private int findRegoinById(String regionId) {
        if (mAdapter != null && mAdapter.getData() != null) {
            List<Object> objects = mAdapter.getData();
            for (int i = 0; i < objects.size(); i++) {
                Object object = objects.get(i);
                if (object instanceof Region) {
                    if (TextUtils.equals(regionId, ((Region) object).id)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregister in onDestroyView, so events are received only between view
        // creation and view destruction.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        // Three columns; the span calculator set in onPostCreate decides which items fill a whole
        // row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        recyclerView.setPadding(0, ScreenUtil.dpToPx(15), 0, 0);
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A Region takes one of the three columns; any other item, such as an OtherData row, spans
        // all three.
        mAdapter.setSpanCalculator(new HeadFootRecyclerAdapter.SpanCalculator() {
            @Override
            public int span(@NonNull Object item) {
                return item instanceof Region ? 1 : 3;
            }
        });
        // The first load shows the forced loading state rather than a pull-to-refresh.
        loadFirstPageData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        accountChangedUtil.checkUserChanged();
    }

    @Override
    public void onUserChanged(boolean login) {
        fetchData();
    }

    @NonNull
    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        // Region items go to RegionItemRegister and OtherData items go to OtherItemRegister, each
        // matched through getDataClass.
        return toList(
                new RegionItemRegister(),
                new OtherItemRegister()
        );
    }

    @Override
    public void loadFirstPageData(boolean onCreate) {
        // The initial load shows a full-screen loader. A later reload, such as one from a follow
        // event, posts QueryMessageEvent on EventBus instead.
        if (onCreate) {
            showForceLoading();
        } else {
            EventBus.getDefault().post(new QueryMessageEvent());
        }
        // Resetting to 1 before the fetch makes any later page still in flight stale, so
        // fetDataInternal drops its result.
        currentPage = 1;
        fetDataInternal();
    }

    @Override
    public void loadNextPageData(@Nullable Object last) {
        // Advanced before the fetch; if the request fails, the error handler rolls it back.
        currentPage += 1;
        fetDataInternal();
    }

    private void fetDataInternal() {
        // page freezes the value for this request. currentPage may change before the response
        // arrives, and the checks below compare the two.
        final int page = currentPage;
        fetchMyRegion().map(new Function<List<Region>, List<Object>>() {
            @Override
            public List<Object> apply(@NonNull List<Region> regions) throws Exception {
                List<Object> list;
                // Example: page 1 with 5 regions yields 6 items, an empty Region first and the 5
                // regions after it. Page 2 with 5 regions yields just those 5. A page with no
                // regions yields an empty list, with no add tile even on page 1.
                if (regions.size() > 0) {
                    list = new ArrayList<>();
                    if (page == 1) {
                        list.add(new Region()); // empty region shows the add-region button
                    }
                    list.addAll(regions);
                } else {
                    list = Collections.emptyList();
                }

                return list;
            }
        }).compose(RxUtil.<List<Object>>bindToLifecycle(this)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> list) throws Exception {
                        // Stops the pull-to-refresh indicator on every successful response,
                        // whether stale or not.
                        mSwipeRefreshLayout.finishRefreshing();
                        // Example: page 3 is in flight when a reload resets currentPage to 1, so
                        // page 3 arrives stale. Its load-more footer is stopped and the list is
                        // left as it is.
                        if (page != currentPage) {
                            mAdapter.finishLoadMore();
                            return;
                        }
                        // Page 1 replaces the adapter's contents; later pages append to it.
                        bindUIData(list, page == 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // On a later page, stop the footer and step currentPage back only if no
                        // other load has moved it. For example, if page 2 fails while currentPage
                        // is 2, currentPage becomes 1 and the next loadNextPageData asks for page
                        // 2 again.
                        if (page != 1) {
                            mAdapter.finishLoadMore();
                            if (page == currentPage) {
                                currentPage -= 1;
                            }
                        } else if (currentPage == 1) {
                            showLoadingError();
                        }
                    }
                });
    }

    private void bindUIData(List<Object> list, boolean first) {
        if (first) {
            // Because non-empty results get the add tile at the front, an empty list here means
            // the server returned no regions at all.
            if (list.size() == 0) {
                showLoadingFinish();
                mAdapter.clearData();
                // The empty-state button sends a logged-out user to the welcome screen and a
                // logged-in user to AllRegionActivity.
                mAdapter.setOnClickEmptyMsgListener(new ComicLoadingWidget.OnClickMsgListener(3) {
                    @Override
                    public void onClickMsg(int type, View v) {
                        if (!SettingsManagement.isLogin()) {
                            WelcomeActivity.openWelcome(getContext(), false);
                        } else {
                            AllRegionActivity.open(v.getContext(), 0);
                        }
                    }
                });
                mAdapter.setEmpty(3,
                        R.drawable.empty_no_region,
                        "+ 加入漫区",
                        R.color.btn_select_fc6970_nor_fc6970, R.drawable.btn_dash_nor_fc6970_pre_fc6970);
            } else {
                showLoadingFinish();
                // Clears the empty state and the old rows before adding, so a reload replaces the
                // list rather than appending to it.
                mAdapter.cancelEmpty();
                mAdapter.clearData();
                mAdapter.addDataList(list);
                mAdapter.setLoadMoreEnable(true);
            }
        } else {
            // For a later page, an empty result turns load-more off and ends paging; otherwise the
            // rows are appended and paging stays on.
            mAdapter.finishLoadMore();
            if (list.size() == 0) {
                mAdapter.setLoadMoreEnable(false);
            } else {
                mAdapter.addDataList(list);
                mAdapter.setLoadMoreEnable(true);
            }
        }
    }

    private Observable<List<Region>> fetchMyRegion() {
        // Reads currentPage at call time. fetDataInternal calls this right after capturing page,
        // so both hold the same number. Results are parsed from the response's "list" field.
        return Request.build("?m=Api&c=Region&a=get_my_region_list")
                .setMethod(0)
                .addUrlParams("page", String.valueOf(currentPage))
                .addUrlParams("pagesize", "30")
                .rx()
                .map(new Function<ApiResult, List<Region>>() {
                    @Override
                    public List<Region> apply(@NonNull ApiResult result) throws Exception {
                        // A TypeToken keeps the generic element type, which erasure would drop
                        // from a plain List.class, so Gson builds Region objects.
                        final Type region = new TypeToken<List<Region>>() {
                        }.getType();
                        return result.getSuccessList(region, "list");
                    }
                });
    }

    /**
     * Same scan as findRegoinById but without the mAdapter null check; returns -1 when the data is
     * null or empty.
     */
    private int findPositionById(String regionId) {
        List<Object> objects = mAdapter.getData();
        if (objects != null && !objects.isEmpty()) {
            for (int i = 0; i < objects.size(); i++) {
                Object object = objects.get(i);
                if (object instanceof Region) {
                    if (TextUtils.equals(regionId, ((Region) object).id)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Handles every Region item and picks the add tile or the normal region row by whether the
     * Region is empty.
     */
    private class RegionItemRegister extends AbsRecyclerRegister<Region> {

        RegionItemRegister() {
            super(R.layout.recycler_item_region,
                    R.layout.recycler_item_region_add);
        }

        @Override
        public Class<? extends Region> getDataClass() {
            return Region.class;
        }

        @Override
        public int getLayoutRes(Region data) {
            // A Region with no id, like the one put first on page 1, gets the add layout.
            return data.isEmpty() ? R.layout.recycler_item_region_add : R.layout.recycler_item_region;
        }

        @Override
        public BaseRecyclerHolder<Region> onCreateHolder(View root, int layout) {
            // The layout id chosen by getLayoutRes decides which holder type is built.
            if (layout == R.layout.recycler_item_region_add) {
                return new AddRegionHolder(root, layout);
            } else {
                return new RegionItemHolder(root, layout);
            }
        }

        private class RegionItemHolder extends BaseRecyclerHolder<Region> {

            SimpleDraweeView avatar;
            TextView title;
            TextView num;
            BubbleTextView unreadNum;

            RegionItemHolder(View itemView, int layout) {
                super(itemView, layout);
                avatar = (SimpleDraweeView) itemView.findViewById(R.id.image);
                title = (TextView) itemView.findViewById(R.id.title);
                num = (TextView) itemView.findViewById(R.id.desc);
                unreadNum = (BubbleTextView) itemView.findViewById(R.id.red_dot);
            }

            @Override
            public void setData(final Region data) {
                super.setData(data);
                if (data == null) {
                    return;
                }
                // The image is requested through TPUtil.parseImg at 75 by 75, and the count line
                // is always hidden in this grid.
                avatar.setImageURI(TPUtil.parseImg(data.avatar, 75, 75));
                title.setText(data.name);
                num.setVisibility(View.GONE);
                // The badge is hidden for a null, empty or "0" count; otherwise it shows the
                // server's string unchanged.
                if (TextUtils.isEmpty(data.unreadNumString) || TextUtils.equals("0", data.unreadNumString)) {
                    unreadNum.setVisibility(View.GONE);
                } else {
                    unreadNum.setVisibility(View.VISIBLE);
                    unreadNum.setNumberText(data.unreadNumString);
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengTrackUtils.track(UMActionId.UM_201710_67);
                        // Looks the row up by id at click time, since type-5 removals can shift
                        // positions after binding. Clearing unreadNumString and notifying the
                        // adapter makes the rebind hide the badge.
                        int position = findPositionById(data.id);
                        if (position != -1) {
                            data.unreadNumString = null;
                            mAdapter.notifyItemChanged(position);
                        }
                        if (data.type == 2) {
                            // 官方区，跳转到 RegionDetailOfficialActivity
                            RegionDetailOfficialActivity.open(getContext(), data.id);
                        } else {
                            // 普通漫区，跳转到 RegionDetailNormalActivity
                            RegionDetailNormalActivity.open(getContext(), data.id);
                        }
                    }
                });
            }
        }

        /**
         * Has no setData override: the add tile shows no region data, and its button listener is
         * set once in the constructor.
         */
        private class AddRegionHolder extends BaseRecyclerHolder<Region> {

            AddRegionHolder(View itemView, int layout) {
                super(itemView, layout);
                itemView.findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengTrackUtils.track(UMActionId.UM_201710_68);
                        AllRegionActivity.open(v.getContext(), 0);
                    }
                });
            }
        }
    }

    /**
     * Marker item for non-region rows; its type picks one of four layouts.
     */
    private class OtherData {
        static final int TYPE_MY_REGION_EMPTY = 1;
        static final int TYPE_MY_REGION_HEADER = 2;
        static final int TYPE_HOT_REGION_HEADER = 3;
        static final int TYPE_REGION_MORE = 4;

        final int type;

        OtherData(int type) {
            this.type = type;
        }
    }

    private class OtherItemRegister extends AbsRecyclerRegister<OtherData> {
        OtherItemRegister() {
            super(R.layout.layout_region_my_empty,
                    R.layout.layout_region_my_header,
                    R.layout.layout_region_hot_header,
                    R.layout.layout_region_more);
        }

        @Override
        public Class<? extends OtherData> getDataClass() {
            return OtherData.class;
        }

        @Override
        public int getLayoutRes(OtherData data) {
            // Any type not matched below, including TYPE_REGION_MORE, falls back to the more
            // layout.
            int id = R.layout.layout_region_more;
            switch (data.type) {
                case OtherData.TYPE_MY_REGION_EMPTY:
                    id = R.layout.layout_region_my_empty;
                    break;
                case OtherData.TYPE_MY_REGION_HEADER:
                    id = R.layout.layout_region_my_header;
                    break;
                case OtherData.TYPE_HOT_REGION_HEADER:
                    id = R.layout.layout_region_hot_header;
                    break;
                default:
                    break;
            }
            return id;
        }

        @Override
        public BaseRecyclerHolder<OtherData> onCreateHolder(View root, int layout) {
            // Only the more layout gets a holder with a click action; the others use the base
            // holder from the superclass.
            if (layout == R.layout.layout_region_more) {
                return new MoreRegionHolder(root, layout);
            } else {
                return super.onCreateHolder(root, layout);
            }
        }

        private class MoreRegionHolder extends com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder<OtherData> {

            MoreRegionHolder(View itemView, int layout) {
                super(itemView, layout);
                // Opens AllRegionActivity with the same 0 argument that the add tile and the empty
                // state use.
                itemView.findViewById(R.id.find_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AllRegionActivity.open(v.getContext(), 0);
                    }
                });
            }
        }
    }
}
