/*
 * Shows a two-column grid of recently updated works, with a header that tells how long ago the
 * first visible item was updated. Refresh, paging and item clicks go to a NewestPresenter created
 * in onViewCreated, which calls back through the NewestContract.View methods to show loading,
 * error and empty states and to replace or append list data. Times are in Unix seconds.
 * mCurrentTimeStamp is taken when a first page is set, each item's timestamp is measured against
 * it, and the last item's timestamp becomes the score for the next page.
 */
package com.evneren.gugu.modules.home.newest;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.newest.data.NewestVO;
import com.evneren.gugu.modules.home.newest.view.NewestListHolder;
import com.evneren.lib.app.ContextProxy;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Deprecated
public class NewestFragment extends BaseFragment implements NewestContract.View {
    /**
     * Durations in seconds, matching the second-based timestamps compared in updateTimeIndicator.
     */
    private static final int DAY = 24 * 60 * 60;
    private static final int HOUR = 60 * 60;
    private NewestContract.Presenter mPresenter;
    private TextView mIndicatorView;
    private LoadMoreRecyclerAdapter mAdapter;
    private ComicLoadingWidget mLoadingView;
    private ChuManRefreshLayout mSwipeRefreshLayout;

    /**
     * Reference time in seconds for the header. It is reset whenever a first page replaces the
     * list, so ages are measured from that load rather than from each scroll.
     */
    private long mCurrentTimeStamp = System.currentTimeMillis() / 1000;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @NonNull Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_newest, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mPresenter stays null until this runs, and fetchData checks for that.
        mPresenter = new NewestPresenter(this, ApiProviders.provideNewestApi(getActivity()));
        mIndicatorView = view.findViewById(R.id.time_indicator);
        mLoadingView = view.findViewById(R.id.loading_view);
        mLoadingView.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                // Retrying from the loading view passes true for fromLocal, while pull-to-refresh
                // below passes false.
                mPresenter.loadFirstPage(true);
            }
        });
        mLoadingView.setBgViewColor(R.color.color_f2f2f2);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets 7dp on the left and right and 15dp on top, with no bottom
                // offset.
                outRect.set(ScreenUtil.dpToPx(7), ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(7),0);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The header is updated from the first visible item when scrolling stops or a drag
                // begins, not on every scrolled pixel.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    int position = gridLayoutManager.findFirstVisibleItemPosition();
                    Object o = mAdapter.getDataByPosition(position);
                    // getDataByPosition returns an Object, so null and non-NewestVO results are
                    // skipped.
                    if (o != null && o instanceof NewestVO) {
                        NewestVO data = (NewestVO) o;
                        updateTimeIndicator(data);
                    }
                }
            }
        });

        mAdapter = new LoadMoreRecyclerAdapter(recyclerView);
        mAdapter.addRegister(new AbsSingleRecyclerRegister<NewestVO>(R.layout.recycler_item_newest) {
            @Override
            public Class<? extends NewestVO> getDataClass() {
                return NewestVO.class;
            }

            @Override
            public BaseRecyclerHolder<NewestVO> onCreateHolder(View view, int viewType) {
                NewestListHolder holder = new NewestListHolder(view, viewType);
                holder.setOnActionListener(new NewestListHolder.OnActionListener() {
                    @Override
                    public void onItemClick(@NonNull NewestVO data) {
                        // Type 1 opens the comic serial page and type 2 the drama serial page. Any
                        // other type is reported as a caught exception and the click is ignored.
                        switch (data.type) {
                            case 1:
                                mPresenter.openComicSerialDetail(String.valueOf(data.id));
                                break;
                            case 2:
                                mPresenter.openComicDramaSerialDetail(String.valueOf(data.id));
                                break;
                            default:
                                CrashReport.postCatchedException(new IllegalAccessException("There is no type matched. type=" + data.type));
                                break;
                        }
                    }
                });
                return holder;
            }
        });
        recyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 500 ms after the pull gesture, on a Handler bound to the
                // calling thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.loadFirstPage(false);
                    }
                }, 500);
            }
        });
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                List<Object> data = mAdapter.getData();
                // An empty list requests nothing. Otherwise the last item's timestamp becomes the
                // paging score, and the cast assumes every list item is a NewestVO.
                if (data != null && data.size() > 0) {
                    NewestVO newestVO = (NewestVO) data.get(data.size() - 1);
                    mPresenter.loadNextPage(String.valueOf(newestVO.timestamp));
                }
            }
        });
        // The loading view starts out visible, and showLoadingView(false) hides it.
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        // Skipped while mPresenter is null, that is, before onViewCreated has run.
        if (mPresenter != null) {
            mPresenter.loadFirstPage(true);
        }
    }

    @Override
    public void showRefreshView(boolean enable) {
        mSwipeRefreshLayout.setRefreshing(enable);
    }

    @Override
    public void showLoadingView(boolean enable) {
        // The loading state uses the image background with state 0, while the error and empty
        // methods below use the plain colour background with states 1 and 2.
        if (enable) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setBackgroundResource(R.drawable.img_homepage_new);
            mLoadingView.setComicLoading(0, 0,0);
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadingError(@NonNull String tips) {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setBgViewColor(R.color.color_f2f2f2);
        mLoadingView.setComicLoading(1, 0, tips);
    }

    @Override
    public void showEmptyView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setBgViewColor(R.color.color_f2f2f2);
        mLoadingView.setComicLoading(2, 0,0);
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
    public void showLoadingMoreError(@NonNull String tips) {
    }

    @Override
    public void setListData(@NonNull List<NewestVO> data, boolean loadMore) {
        // Load-more appends to the current rows. Otherwise the list is replaced, the reference
        // time is reset and the header follows the first item.
        if (loadMore) {
            mAdapter.addDataList(data);
            mAdapter.notifyDataSetChanged();
        } else {
            mCurrentTimeStamp = System.currentTimeMillis() / 1000;
            mAdapter.clearData();
            mAdapter.addDataList(data);
            if (data.get(0) != null)updateTimeIndicator(data.get(0));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showComicSerialPage(@NonNull String serialId) {
        ComicSerialsActivity.read(getContext(), serialId);
    }

    @Override
    public void showComicDramaSerialPage(@NonNull String dramaSerialId) {
        if (getContext() != null) {
            DramaSerialsActivity.openDetail(new ContextProxy(getContext()), dramaSerialId);
        }
    }

    @Override
    public void updateTimeIndicator(@NonNull NewestVO data) {
        // Age in seconds against the reference time. For example, a difference of 7300 gives 7300
        // / 3600 = 2, shown as two hours ago, while 90000 is at least a day and shows the item's
        // date.
        long difference = mCurrentTimeStamp - data.timestamp;
        // The view's tag records the bucket last shown, so the text is set only when the bucket
        // changes, for example from hour2 to hour3.
        String tag = (String) mIndicatorView.getTag();

        // Covers anything under an hour, including negative differences from items newer than the
        // reference time.
        if (difference < HOUR) {
            if (!TextUtils.equals(tag, "current")) {
                mIndicatorView.setTag("current");
                mIndicatorView.setText("刚刚 更新的作品");
            }
        } else if (difference < DAY) {
            int fantasyHour = (int) (difference / HOUR);
            if (!TextUtils.equals(tag, "hour" + fantasyHour)) {
                mIndicatorView.setTag("hour" + fantasyHour);
                mIndicatorView.setText(fantasyHour + "小时前 更新的作品");
            }
        } else {
            String date = parseDate(data.timestamp);
            if (!TextUtils.equals(tag, "day" + date)) {
                mIndicatorView.setTag("day" + date);
                mIndicatorView.setText(date + " 更新的作品");
            }
        }
    }

    /**
     * Takes a timestamp in seconds and multiplies it by 1000 for Calendar. The date is formatted
     * as yyyy-MM-dd in the default time zone.
     */
    private String parseDate(long timeMillis) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(timeMillis * 1000);
        Date date = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return dateFormat.format(date);
    }
}
