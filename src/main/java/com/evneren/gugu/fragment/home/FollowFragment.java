/*
 * Shows the user's followed comics in a pull-to-refresh list, with paging, inline comments and a
 * scroll-to-top button. FollowComicListApi delivers the first page to onFollowComicListRefresh and
 * later pages to onFollowComicListLoadMore. Each page is added to FollowListAdapter and then
 * passed to getCommentList, which asks CommentApi for the first comments of qualifying comics and
 * writes them back into that page by position. Pulling is disabled while a request runs and is
 * re-enabled by the refresh, load-more and error callbacks. Flags in Settings let other screens
 * force a reload or a redraw on resume.
 */
package com.evneren.gugu.fragment.home;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.home.FollowListAdapter;
import com.evneren.gugu.api.CommentApi;
import com.evneren.gugu.api.home.FollowComicListApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.fragment.BaseFragment;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.comment;
import com.evneren.gugu.model.data;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.widget.home.ComicLoadingWidget;

import java.util.ArrayList;
import java.util.List;

public class FollowFragment extends BaseFragment implements
        FollowListAdapter.IFollowListAdapter,
        BucketListAdapter.LoadMoreListener, AbsListView.OnScrollListener, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        FollowComicListApi.GetFollowComicListCallback,
        CommentApi.ICommentApiCallback{
    private View mView;
    private boolean isPrepared;
    private SwipeRefreshLayout mRefreshContainer;
    private FollowListAdapter mFollowListAdapter;
    private ListView mListView;
    private ImageView imageViewToTop;
    /**
     * True only during a finger drag, so the direction logic in onScroll ignores flings.
     */
    private boolean scrollFlag = false;// 标记是否滑动
    /**
     * Updated only while dragging past the threshold, then compared with the next first visible
     * index to tell the scroll direction.
     */
    private int lastVisibleItemPosition = 0;// 标记上次滑动位置
    private FollowComicListApi mFollowComicListApi;
    private ComicLoadingWidget comicLoadingWidget;
    /**
     * Guards the one-time initial load in lazyLoad; later reloads come from pull-to-refresh or the
     * Settings flag in onResume.
     */
    private boolean isLoad = true;


    private List<comics> mComicsList;// 漫画列表数据
    private CommentApi mCommentApi;// 评论对象
    private List<comics> mComicsCommentDataList;// 评论+漫画列表数据，用于显示
    /**
     * Set by the adapter callback and used once by the next onFollowComicListRefresh, which then
     * clears it.
     */
    private boolean mIsUpdateSucceed;
    private comics mElement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view, adapter and APIs are built once; isPrepared is set after initApi so the
        // lazyLoad call below can reach mFollowComicListApi.
        if (null == mView) {
            mView = inflater.inflate(R.layout.fragment_follow, null);
            initView();
            setView();
            initApi();
            isPrepared = true;
            lazyLoad();
        } else {
            // A reused view may still be attached to the previous container, and Android does not
            // let a view with a parent be added again, so it is detached first.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (null != parent) {
                parent.removeView(mView);
            }
        }

        return mView;
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        if (!isPrepared || !isVisible || !isLoad) {
            return;
        } else {
            CreateUtils.trace(this, "lazyLoad()==");
            initData();
            // Cleared only after the request starts, so becoming visible again later does not
            // repeat the initial load.
            isLoad = false;
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        CreateUtils.trace(this, "onInVisible()");
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        CreateUtils.trace(this, "onVisible()");
    }

    @Override
    public void onResume() {
        super.onResume();
        CreateUtils.trace(this, "onResume()");
        if (Constants.TRUE.equals(Settings.getVal(Constants.KEY_UPDATE_HOMEACTIVITY_FOLLOW))) {
            // The flag is reset before the reload, so each request from another screen causes
            // exactly one reload.
            Settings.setVal(Constants.KEY_UPDATE_HOMEACTIVITY_FOLLOW, Constants.FALSE);
            this.initData();
        }
        if (Constants.TRUE.equals(Settings.getVal(Constants.KEY_H5_UPDATE))) {
            // This redraws without fetching again and clears both H5 flags together.
            mFollowListAdapter.notifyDataSetChanged();
            CreateUtils.trace(this, "onResume=update=");
            Settings.setVal(Constants.KEY_H5_UPDATE, Constants.FALSE);
            Settings.setVal(Constants.KEY_H5_UPDATE_COMMENT, Constants.FALSE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CreateUtils.trace(this, "onPause()==");
    }

    @Override
    public void onUpdateComicList(List<comics> comic_list) {
        CreateUtils.trace(this, "onUpdateComicList");
        mFollowListAdapter.notifyDataSetChanged();

    }

    @Override
    public void onUpdateComicList(boolean isPraise, comics element) {
        CreateUtils.trace(this, "onUpdateComicList(boolean isUpdateSucceed, comics element)");
        // Only remembered here; the list is not changed until the next refresh.
        mIsUpdateSucceed = isPraise;
        mElement = element;

    }


    @Override
    public void onLoadMore() {
        CreateUtils.trace(this, "onLoadMore()");
        CreateUtils.trace(this, "onLoadMore(isLoad)");
        mFollowComicListApi.loadMoreData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                scrollFlag = false;
                // The threshold is screen height minus the tab height minus half the bottom
                // height, because the division binds only to the last term; with 1920, 150 and 100
                // pixels it is 1720.
                int i = (int) (ScreenUtil.getHeightPixels()
                        - getActivity().getResources().getDimension(R.dimen.gugu_tab_height) - getActivity()
                        .getResources().getDimension(
                                R.dimen.gugu_bottom_height) / 2);
                // At idle the button shows when the last row is visible past the threshold, hides
                // below the threshold, and otherwise shows past it.
                if (mListView.getLastVisiblePosition() == mListView.getCount() - 1
                        && ScreenUtil.getListViewScrollY(mListView) >= i) {
                    imageViewToTop.setVisibility(View.VISIBLE);
                } else if (ScreenUtil.getListViewScrollY(mListView) == 0 || ScreenUtil.getListViewScrollY(mListView) < i) {
                    imageViewToTop.setVisibility(View.GONE);
                } else if (ScreenUtil.getListViewScrollY(mListView) >= i) {
                    imageViewToTop.setVisibility(View.VISIBLE);
                }

                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                scrollFlag = true;
                break;
            case SCROLL_STATE_FLING:
                scrollFlag = false;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Same threshold as in onScrollStateChanged.
        int i = (int) (ScreenUtil.getHeightPixels()
                - getActivity().getResources().getDimension(R.dimen.gugu_tab_height) - getActivity()
                .getResources().getDimension(
                        R.dimen.gugu_bottom_height) / 2);
        // During a drag past the threshold, a larger first visible index than last time shows the
        // button, a smaller one hides it, and an equal one leaves it.
        if (scrollFlag && ScreenUtil.getListViewScrollY(mListView) >= i) {// 正在滑动
            if (firstVisibleItem > lastVisibleItemPosition) {// 上滑
                imageViewToTop.setVisibility(View.VISIBLE);

            } else if (firstVisibleItem < lastVisibleItemPosition) {// 下滑

                imageViewToTop.setVisibility(View.GONE);

            }
            lastVisibleItemPosition = firstVisibleItem;

        }
        // Reaching the top hides the button whatever the scroll state.
        if (ScreenUtil.getListViewScrollY(mListView) == 0) {
            imageViewToTop.setVisibility(View.GONE);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewToTop:
                // Jumps to the first row and hides the button at once rather than waiting for a
                // scroll callback.
                mListView.setSelection(0);
                imageViewToTop.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        CreateUtils.trace(this, "onRefresh()");
        // Pull-to-refresh starts over from the first page.
        initData();
    }

    @Override
    public void onFollowComicListRefresh(List<comics> comic_list) {
        CreateUtils.trace(this, "onRefresh(List<comics> list)");
        mRefreshContainer.setVisibility(View.VISIBLE);
        comicLoadingWidget.setVisibility(View.GONE);
        // The new first page replaces everything the adapter held.
        mFollowListAdapter.clear();
        // Stops the spinner and allows pulling again, which initData had disabled.
        mRefreshContainer.setRefreshing(false);
        mRefreshContainer.setEnabled(true);
        // Load-more is turned on only for a page of exactly 10 comics; a shorter page leaves it
        // off, as initData disabled it.
        if (comic_list.size() == 10) {
            mFollowListAdapter.enableLoadMore();
        }
        // A pending share bump gives the first comic with the same id mElement's share plus one,
        // so share "4" becomes "5", and the flag is cleared so it applies once.
        if (mIsUpdateSucceed) {
            for (int i = 0; i < comic_list.size(); i++) {
                if (comic_list.get(i).getComic_id() == mElement.getComic_id()) {
                    int share = Integer.parseInt(mElement.getShare()) + 1;
                    comic_list.get(i).setShare(share + "");
                    break;
                }
            }
            mIsUpdateSucceed = false;
        }
        mFollowListAdapter.addAll(comic_list);
        getCommentList(comic_list);
        // If nothing ended up in the adapter, the list is hidden and the empty placeholder is
        // shown instead.
        if (null != comic_list
                && mFollowListAdapter.getList().size() == 0) {
            mRefreshContainer.setVisibility(View.GONE);
            comicLoadingWidget.setVisibility(View.VISIBLE);
            imageViewToTop.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a later page without clearing the adapter or touching the placeholder; the same
     * exactly-10 rule decides whether more pages are offered.
     */
    @Override
    public void onFollowComicListLoadMore(List<comics> comic_list) {
        CreateUtils.trace(this, "onLoadMore(List<comics> list)");
        mRefreshContainer.setEnabled(true);
        if (comic_list.size() == 10) { // 自行处理结束加载的时机
            mFollowListAdapter.enableLoadMore();
        }
        mFollowListAdapter.addAll(comic_list);
        getCommentList(comic_list);

    }

    /**
     * Stops the spinner, allows pulling again and keeps load-more off until a later full page
     * turns it back on.
     */
    @Override
    public void onFollowComicListError() {
        CreateUtils.trace(this, "onError()");
        mRefreshContainer.setRefreshing(false);
        mRefreshContainer.setEnabled(true);
        mFollowListAdapter.disableLoadMore();


    }

    @Override
    public void onFollowComicListNetworkError(HttpException e, String info) {
    }

    public static FollowFragment newInstence() {
        return new FollowFragment();
    }

    private void initView() {
        CreateUtils.trace(this, "initView()==");
        mRefreshContainer = (SwipeRefreshLayout) mView
                .findViewById(R.id.refresh_container);
        comicLoadingWidget = (ComicLoadingWidget) mView.findViewById(R.id.comicLoadingWidget);
        // Prepares the placeholder that onFollowComicListRefresh shows when no comics are
        // followed.
        comicLoadingWidget.setComicLoading(3, R.drawable.empty_comic, R.string.empty_guanzhu);

        mListView = (ListView) mView.findViewById(R.id.listView);
        imageViewToTop = (ImageView) mView.findViewById(R.id.imageViewToTop);
    }

    private void initApi() {
        CreateUtils.trace(this, "initApi()==");
        mFollowComicListApi = new FollowComicListApi(getActivity(), this);
        mCommentApi = new CommentApi(getActivity());
    }

    private void setView() {
        CreateUtils.trace(this, "setView()==");
        mComicsList = new ArrayList<>();
        mComicsCommentDataList = new ArrayList<>();
        mFollowListAdapter = new FollowListAdapter(getActivity(), mComicsList);
        mFollowListAdapter.setmCallBack(this);
        mFollowListAdapter.setmListView(mListView);

        mFollowListAdapter.setLoadMoreListener(this); // 设置加载更多时监听器
        // Load-more and pulling both start off; the first page's callback is what enables them.
        mFollowListAdapter.disableLoadMore();
        mListView.setAdapter(mFollowListAdapter);
        mListView.setOnScrollListener(this);
        imageViewToTop.setOnClickListener(this);
        mRefreshContainer.setOnRefreshListener(this);
        mRefreshContainer.setEnabled(false);
        mRefreshContainer.setColorSchemeResources(R.color.primary_color);

    }

    private void initData() {
        CreateUtils.trace(this, "initData()==");

        // Pulling and load-more stay off while the request runs, so neither can start another one
        // until a page or error callback re-enables them.
        mRefreshContainer.setEnabled(false);
        mFollowListAdapter.disableLoadMore();
        mFollowComicListApi.initData();
    }

    private void getCommentList(List<comics> comic_list) {
        CreateUtils.trace(this, "getCommentList(List<comics> list) ");
        if (null != comic_list && comic_list.size() > 0) {
            // The latest page becomes the target for comment replies; the positions sent below
            // index into this page, not into the whole adapter.
            mComicsCommentDataList = comic_list;
            final List<comics> page = comic_list;
            // Replies for a page that is no longer the latest one are dropped.
            CommentApi.ICommentApiCallback pageCallback = new CommentApi.ICommentApiCallback() {
                @Override
                public void onFailure(String errorInfo) {
                    FollowFragment.this.onFailure(errorInfo);
                }

                @Override
                public void onIStart() {
                    FollowFragment.this.onIStart();
                }

                @Override
                public void onAlertsCommentBy(Alerts alerts) {
                    FollowFragment.this.onAlertsCommentBy(alerts);
                }

                @Override
                public void onCommentsData(data data, int position) {
                    // Lists are compared by identity, because each getCommentList call stores its
                    // own list object.
                    if (page == mComicsCommentDataList) {
                        FollowFragment.this.onCommentsData(data, position);
                    }
                }

                @Override
                public void onAddComments() {
                    FollowFragment.this.onAddComments();
                }
            };
            for (int i = 0; i < comic_list.size(); i++) {
                if (null != comic_list.get(i)) {
                    // Only comics with at least one comment and a type that prints as "1" get a
                    // request, for page 1 with size 10; the loop index travels with it so the
                    // reply can find its comic.
                    if (comic_list.get(i).getComments() > 0 && ("" + comic_list.get(i).getType()).equals("1")) {
                        mCommentApi.commentList(
                                "" + comic_list.get(i).getComic_id(), 1, 10, i,
                                pageCallback);
                    }
                }
            }
        }

    }

    @Override
    public void onFailure(String errorInfo) {
        CreateUtils.trace(this, "onFailure(String msg)  ");

    }

    @Override
    public void onIStart() {
        CreateUtils.trace(this, "onIStart()");

    }

    @Override
    public void onAlertsCommentBy(Alerts alerts) {
        CreateUtils.trace(this, "onAlertsCommentBy(Alerts alerts) ");

    }

    @Override
    public void onCommentsData(data data, int position) {
        CreateUtils.trace(this, "onCommentsData(data data, int position) ");
        List<comment> list_comment_main = data.getComments();
        // Replies whose position is beyond the current page are skipped, but the adapter is
        // redrawn either way.
        if (null != mComicsCommentDataList
                && position < mComicsCommentDataList.size()) {
            mComicsCommentDataList.get(position).setList_comment(
                    list_comment_main);
        }
        mFollowListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddComments() {
        CreateUtils.trace(this, "onAddComments() ");

    }
}
