/*
 * Shows one region's detail page: a header built from the region info and its plan list, followed
 * by a paged list of posts with pull-to-refresh and load-more. onRequest fetches info and plans
 * together with Observable.zip, rebuilds mHeadList, and only then calls loadFirstPage; bindUIData
 * puts mHeadList into the adapter's head section and the posts into its data section. mCurrentPage
 * is shared state: loadFirstPage sets it to 1, loadNextPage increments it, and onRequestPost reads
 * it for the query and to decide between replacing and appending. EventBus events either patch
 * single adapter items in place or trigger a full reload, and scrolling drives the title bar fade.
 */
package com.evneren.gugu.modules.region;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.modules.home.square.LoadingFloatActionButton;
import com.evneren.gugu.modules.plan.model.PlanBean;
import com.evneren.gugu.modules.region.domain.RegionInfoPostList;
import com.evneren.gugu.modules.region.domain.RegionInfoVal;
import com.evneren.gugu.modules.region.domain.RegionPlanListVal;
import com.evneren.gugu.modules.region.domain.RegionPostVal;
import com.evneren.gugu.modules.region.event.RegionEvent;
import com.evneren.gugu.modules.region.widget.RegionDetailClubPlanItem;
import com.evneren.gugu.modules.region.widget.RegionDetailHeaderItem;
import com.evneren.gugu.modules.region.widget.RegionDetailPostHeadItem;
import com.evneren.gugu.modules.weibo.PublishPostActivity;
import com.evneren.gugu.modules.weibo.event.SelectComicPostBarEvent;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RegionDetailNormalActivity extends BaseActivity {

    /**
     * Always sends type 1, which onCreate also uses as its default; the type is forwarded to the
     * info and post requests.
     */
    public static void open(Context mActivity, String region_id) {
        Intent intent = new Intent(mActivity, RegionDetailNormalActivity.class);
        intent.putExtra("region_id", region_id);
        intent.putExtra("type", 1);
        mActivity.startActivity(intent);
    }

    private ChuManRefreshLayout mSwipeRefreshLayout;
    private BackTitleBarView titleBarView;
    private RecyclerView mRecyclerView;
    private ComicLoadingWidget mLoadingWidget;
    private LoadMoreRecyclerAdapter mAdapter;
    private LoadingFloatActionButton mFloatActionButton;

    private RegionDetailPostHeadItem postHeadItem;

    private String mRegionId;
    /**
     * mList holds the posts of the first page; mHeadList holds the region info followed, when it
     * has plans, by the plan list, and is rebuilt on every successful onRequest.
     */
    private List<Object> mList;
    private List<Object> mHeadList;
    /**
     * Page index of the latest post request, where 1 means the first page.
     */
    private int mCurrentPage;
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before any request is made and unregistered in onDestroy, so the onResult
        // subscribers run only while the activity exists.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_detial_normal);
        postHeadItem = new RegionDetailPostHeadItem();
        
        // 设置状态栏透明
        UITools.appOverlayStatusBar(this, true, false);

        mType = getIntent().getIntExtra("type", 1);
        mRegionId = getIntent().getStringExtra("region_id");

        mSwipeRefreshLayout = (ChuManRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms after the pull before reloading header and first post page; the
                // indicator is closed in onRequest's success or error path.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRequest();
                    }
                }, 500);
            }
        });

        mFloatActionButton = (LoadingFloatActionButton) findViewById(R.id.fab);
        mFloatActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Settings.isRegistered()) {
                    WelcomeActivity.openWelcome(v.getContext(), true);
                } else {
                    PublishPostActivity.openForNormalComicPostBar(v.getContext(), mRegionId);
                }
            }
        });

        titleBarView = (BackTitleBarView) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        // Each scroll recomputes the title bar opacity from how far the first item has moved.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                updateHeaderBars();
            }
        });

        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        mAdapter.addRegister(new RegionDetailHeaderItem());
        mAdapter.addRegister(new RegionDetailClubPlanItem());
        mAdapter.addRegister(postHeadItem);

        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mLoadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_layout);
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // Shows the loading widget again and retries both header requests; it stays
                // visible until a post page arrives or the empty state is shown.
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(0, 0, 0);
                onRequest();
            }
        });

        // Starts with a fully transparent title bar to match the unscrolled header, then issues
        // the first load.
        updateTitleBar(0F);
        onRequest();

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onResult(WeiboEvent event) {
        // Sets the follow flag to 1 on the first RegionInfoVal head item whose region_id equals
        // the event's data; the head index is used directly as the adapter position because head
        // items come first.
        if (event.type.equals("follow_success")) {
            for (int i = 0; i < mAdapter.getHeadList().size(); i++) {
                if (mAdapter.getHeadList().get(i) instanceof RegionInfoVal) {
                    RegionInfoVal val = (RegionInfoVal) mAdapter.getHeadList().get(i);
                    String club_id = (String) event.data;
                    if (val.info.region_id.equals(club_id)) {
                        val.info.has_follow = 1;
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }

        // Same search as above, but sets the follow flag back to 0.
        if (event.type.equals("un_follow_success")) {
            for (int i = 0; i < mAdapter.getHeadList().size(); i++) {
                if (mAdapter.getHeadList().get(i) instanceof RegionInfoVal) {
                    RegionInfoVal val = (RegionInfoVal) mAdapter.getHeadList().get(i);
                    String club_id = (String) event.data;
                    if (val.info.region_id.equals(club_id)) {
                        val.info.has_follow = 0;
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    @Subscribe
    public void onResult(SelectComicPostBarEvent event) {
        // Only a publish-success payload reloads the page; any other payload of this event is
        // ignored.
        if (event.getData() instanceof Integer && (Integer) event.getData() == SelectComicPostBarEvent.TYPE_PUBLISH_SUCCESS) {
            onRequest();
        }
    }

    @Subscribe
    public void onResult(RegionEvent event) {
        // 点赞事件更新
        if (event.type == 2) {
            RegionPostVal val = (RegionPostVal) event.data;
            // Only the first post with a matching post_id gets like_num plus one and has_like 1.
            // Its data index is shifted by the head list size when notifying; for example with an
            // info head and a plan head, the post at data index 0 is adapter position 2.
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                if (mAdapter.getData().get(i) instanceof RegionPostVal) {
                    RegionPostVal postVal = (RegionPostVal) mAdapter.getData().get(i);
                    if (val.post_id.equals(postVal.post_id)) {
                        postVal.like_num += 1;
                        postVal.has_like = 1;
                        mAdapter.notifyItemChanged(mAdapter.getHeadList().size() + i);
                        break;
                    }
                }
            }
        } else if (event.type == 3) {
            RegionPostVal val = (RegionPostVal) event.data;
            // A post with is_top 0 is removed from the adapter in place; any other is_top value
            // reloads everything through onRefresh.
            if (val.is_top == 0) {
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    if (mAdapter.getData().get(i) instanceof RegionPostVal) {
                        RegionPostVal postVal = (RegionPostVal) mAdapter.getData().get(i);
                        if (val.post_id.equals(postVal.post_id)) {
                            mAdapter.removeData(postVal);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } else {
                onRefresh();
            }
        } else if (event.type == 7) {
            // Types 6 and 7 both reload everything; any other type is ignored.
            onRefresh();
        } else if (event.type == 6) {
            onRefresh();
        }
    }

    /**
     * 更新标题
     */
    private void updateHeaderBars() {
        // Heights and offsets are converted from pixels to dp before comparing.
        float scale = getResources().getDisplayMetrics().density;
        View headerView = mRecyclerView.getLayoutManager().findViewByPosition(0);
        // findViewByPosition returns null once the first item is no longer laid out, meaning the
        // header has scrolled past, so the bar is fully opaque.
        if (headerView == null) {
            updateTitleBar(1F);
        } else {
            // The fade starts after 10% of the header height has scrolled away and ends 40% of the
            // height early. Example: a 400 px header at density 2 gives distanceDP 200, offset 20,
            // offset2 80, headerDistance 180; a top of -100 px gives distance 30 and percent 30 /
            // 100 = 0.3, -300 px gives 130 + 80 >= 180 so 1, and -20 px gives -10 so 0.
            double distanceDP = headerView.getHeight() / scale;
            double offset = distanceDP * 0.1;
            double offset2 = distanceDP * 0.4;
            double distance = Math.abs(headerView.getTop()) / scale - offset;
            double headerDistance = (headerView.getHeight() / scale - offset);
            if (distance > 0) {
                if (distance + offset2 < headerDistance) {
                    double percent = distance / (headerDistance - offset2);
                    updateTitleBar((float) percent);
                } else {
                    updateTitleBar(1F);
                }
            } else {
                updateTitleBar(0F);
            }
        }
    }
    // 标题栏颜色组件
    private void updateTitleBar(float percent) {
        // A percent from 0 to 1 becomes an alpha from 0 to 255 for the status bar and the title
        // bar background, e.g. 0.3 gives 76. On API 23 and above the status bar uses color_ffffff,
        // otherwise color_fc6970, and light status bar mode is on only above 0.95.
        UITools.setStatusBarColor(this, (int) (255 * percent), Build.VERSION.SDK_INT >= 23 ? ContextCompat.getColor(this, R.color.color_ffffff) : ContextCompat.getColor(this, R.color.color_fc6970));
        titleBarView.setBackgroundAlpha((int) (255 * percent));
        titleBarView.getTitleTextView().setAlpha(percent);
        UITools.setIsLightStatusBar(this, percent > 0.95F);
    }

    private void onRefresh() {
        // Shows the refresh indicator first, so reloads started by events look the same as a user
        // pull.
        mSwipeRefreshLayout.setRefreshing(true);
        onRequest();
    }

    private void onRequest() {
        // zip emits only once both the info and the plan request have produced a value, and an
        // error from either goes to the error consumer, so the header is never built from one
        // result alone.
        Observable.zip(onRequestInfo(), onRequestPlan(), new BiFunction<RegionInfoVal, RegionPlanListVal, RegionDetailInfo>() {
            @Override
            public RegionDetailInfo apply(@NonNull RegionInfoVal regionInfoVal, @NonNull RegionPlanListVal regionPlanListVal) throws Exception {
                RegionDetailInfo detailInfo = new RegionDetailInfo();
                detailInfo.info = regionInfoVal;
                detailInfo.lst = regionPlanListVal;
                return detailInfo;
            }
        }).compose(RxUtil.<RegionDetailInfo>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RegionDetailInfo>() {
                    @Override
                    public void accept(RegionDetailInfo regionDetailInfo) throws Exception {
                        // Created on first use and cleared on each success, so a reload replaces
                        // the old head entries instead of appending to them.
                        if (mHeadList == null) {
                            mHeadList = new ArrayList<>();
                        }

                        mHeadList.clear();
                        mHeadList.add(regionDetailInfo.info);
                        // The plan list becomes a second head item only when it holds at least one
                        // plan; otherwise the head holds just the region info.
                        if (regionDetailInfo.lst != null && regionDetailInfo.lst.list != null && regionDetailInfo.lst.list.size() > 0) {
                            mHeadList.add(regionDetailInfo.lst);
                        }

                        mSwipeRefreshLayout.finishRefreshing();
                        titleBarView.setTitle(regionDetailInfo.info.info.title);

                        // Posts are requested only now because bindUIData copies mHeadList into
                        // the adapter head on the first page.
                        loadFirstPage();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure no post request is made; the loading widget is shown again,
                        // and its loading-again listener can retry through onRequest.
                        throwable.printStackTrace();
                        mLoadingWidget.setVisibility(View.VISIBLE);
                        mLoadingWidget.setComicLoading(1, 0 , 0);
                        mSwipeRefreshLayout.finishRefreshing();
                    }
                });
    }

    /**
     * 获取主题信息
     * @return
     */
    private Observable<RegionInfoVal> onRequestInfo() {
        // Returns the parsed region info without subscribing; onRequest combines it with the plan
        // request.
        return Request.build("?m=Api&c=Region&a=get_region_info")
                .setMethod(0)
                .addUrlParams("type", String.valueOf(mType))
                .addUrlParams("region_id", mRegionId)
                .rx()
                .map(new Function<ApiResult, RegionInfoVal>() {
                    @Override
                    public RegionInfoVal apply(@NonNull ApiResult apiResult) throws Exception {
                        return apiResult.getSuccess(RegionInfoVal.class);
                    }
                });
    }

    /**
     * 获取计划列表
     * @return
     */
    private Observable<RegionPlanListVal> onRequestPlan() {
        // Plans are looked up by club_id using the region id and read from the response's list
        // field. They are wrapped together with that id so the RegionPlanListVal carries its club.
        return Request.build("?m=Api&c=Work&a=get_work_list")
                .setMethod(0)
                .addUrlParams("club_id", mRegionId)
                .rx()
                .map(new Function<ApiResult, List<PlanBean>>() {
                    @Override
                    public List<PlanBean> apply(@NonNull ApiResult apiResult) throws Exception {
                        return apiResult.getSuccessList(new TypeToken<List<PlanBean>>() {
                        }.getType(), "list");
                    }
                })
                .map(new Function<List<PlanBean>, RegionPlanListVal>() {
                    @Override
                    public RegionPlanListVal apply(@NonNull List<PlanBean> planBeen) throws Exception {
                        RegionPlanListVal regionPlanListVal = new RegionPlanListVal();
                        regionPlanListVal.list = planBeen;
                        regionPlanListVal.club_id = mRegionId;
                        return regionPlanListVal;
                    }
                });
    }

    /**
     * 获取帖子列表
     */
    private void onRequestPost() {
        // Asks for up to 30 posts of mCurrentPage, read when this runs, so loadFirstPage and
        // loadNextPage set the page before calling.
        Request.build("?m=Api&c=Post&a=get_new_post_list")
                .setMethod(0)
                .addUrlParams("type", String.valueOf(mType))
                .addUrlParams("region_id", mRegionId)
                .addUrlParams("page", String.valueOf(mCurrentPage))
                .addUrlParams("pagesize", "30")
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .map(new Function<ApiResult, RegionInfoPostList>() {
                    @Override
                    public RegionInfoPostList apply(@NonNull ApiResult apiResult) throws Exception {
                        return apiResult.getSuccess(RegionInfoPostList.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RegionInfoPostList>() {
                    @Override
                    public void accept(RegionInfoPostList regionInfoPostList) throws Exception {
                        // Any successful page hides the loading widget. The list-level permiss is
                        // then copied onto every post, so each item carries it.
                        mLoadingWidget.setVisibility(View.GONE);
                        for (int i = 0; i < regionInfoPostList.list.size(); i++) {
                            regionInfoPostList.list.get(i).permiss = regionInfoPostList.permiss;
                        }
                        // firstPage is decided from mCurrentPage when the response arrives, not
                        // when the request was sent.
                        bindUIData(regionInfoPostList, mCurrentPage == 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        mLoadingWidget.setVisibility(View.VISIBLE);
                        mLoadingWidget.setComicLoading(1, 0, 0);
                    }
                });
    }

    /**
     * 绑定UI数据
     * @param val
     * @param firstPage
     */
    private void bindUIData(@Nullable RegionInfoPostList val, boolean firstPage) {
        // The first page resets the view: previous posts, the empty marker and the head items are
        // cleared, then mHeadList is re-added as head items in order.
        if (firstPage) {
            if (mList == null) {
                mList = new ArrayList<>();
            }

            mList.clear();
            mAdapter.cancelEmpty();
            mAdapter.clearHead();
            for (int i = 0; i < mHeadList.size(); i++) {
                mAdapter.addHead(mHeadList.get(i));
            }

            // With posts, load-more is enabled and the adapter data is replaced by mList; with
            // none, the empty state is shown and load-more is disabled, so an empty region never
            // requests a second page.
            if (val != null && val.list != null && val.list.size() > 0) {
                mAdapter.setLoadMoreEnable(true);
                mList.addAll(val.list);
                mAdapter.clearData();
                mAdapter.addDataList(mList);

                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.setEmpty(2, 0, 0);
                mAdapter.setLoadMoreEnable(false);
                mLoadingWidget.setVisibility(View.GONE);
            }

        } else {
            // Later pages end the load-more indicator first, then append; an empty or missing list
            // disables load-more, which is how the end of the posts is detected.
            mAdapter.finishLoadMore();
            if (val == null || val.list == null || val.list.size() == 0) {
                mAdapter.setLoadMoreEnable(false);
            } else {
                mAdapter.setLoadMoreEnable(true);
                mAdapter.addDataList(val.list);
                mAdapter.notifyDataSetChanged();
            }
        }
    }



    /**
     * 首页数据
     */
    public void loadFirstPage() {
        // Page 1 makes onRequestPost treat the response as a first page and replace the list.
        mCurrentPage = 1;
        onRequestPost();
    }

    /**
     * 下一页数据
     */
    private void loadNextPage() {
        // Advances the page before requesting. Called from the adapter's load-more listener, which
        // bindUIData enables only after a page with posts.
        mCurrentPage += 1;
        onRequestPost();
    }

    /**
     * Pairs the two zip results so onRequest's subscriber receives both at once.
     */
    private class RegionDetailInfo {
        public RegionInfoVal info;
        public RegionPlanListVal lst;
    }

}
