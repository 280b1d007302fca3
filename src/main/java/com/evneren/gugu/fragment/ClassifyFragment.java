/*
 * Shows a pull-to-refresh list of comics for one tag, picked by the "index" argument from a
 * string-array of tags, and keeps a "back to top" button in step with how far the list is
 * scrolled. initView builds the APIs and requests page 1. Pulling down resets to page 1 and
 * pulling up advances _page; both then ask ComicTagComicsApi for that page, ten items at a time.
 * getComicTagData appends each page to _listTotalData, which the adapter shows, and sends one
 * comment request per comic; onCommentsData stores each reply back by list position. _page is
 * shared by requests and responses: responses read it to choose between rebuilding and notifying
 * the adapter, and a failed load rolls it back.
 */
package com.evneren.gugu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.NewestListViewAdapter;
import com.evneren.gugu.api.CommentApi;
import com.evneren.gugu.api.comics.ComicTagComicsApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.comment;
import com.evneren.gugu.model.data;
import com.evneren.gugu.utils.PullToRefreshUtil;
import com.evneren.gugu.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：分类
 */
public class ClassifyFragment extends BaseFragment implements AbsListView.OnScrollListener,
        PullToRefreshBase.OnRefreshListener2<ListView>,
        ComicTagComicsApi.ComicTagCallback,
        CommentApi.ICommentApiCallback,
        NewestListViewAdapter.INewestListViewAdapter,
        View.OnClickListener {

    /**
     * Inflated once and reused across view recreations, so the loaded list and adapter survive
     * while the fragment instance lives.
     */
    private View _mView;
    private PullToRefreshListView fc_ll_pTRLVClassify;
    /**
     * 当前的分类
     */
    private int _index;
    /**
     * Only the most recent page received; the adapter is given _listTotalData, not this list.
     */
    private List<comics> _listData;
    /**
     * All pages loaded so far, in order; the adapter shows this list and comment replies are
     * matched to it by index.
     */
    private List<comics> _listTotalData;
    private String _pagesize;
    /**
     * One-based number of the last requested page; raised before a pull-up request and lowered
     * again by onComicTagFailure.
     */
    private int _page;
    /**
     * Tag names from the casa_tv_classtag array; _index selects the one sent with every request.
     */
    private String[] _strTags;
    private PullToRefreshUtil _pullToRefreshUtil;
    private NewestListViewAdapter _newestListViewAdapter;
    private CommentApi _commentApi;
    /**
     * Together with mElement, the last share result reported by the adapter; getComicTagData
     * applies it when a later page arrives.
     */
    private boolean mIsUpdateSucceed;
    private comics mElement;
    private ComicTagComicsApi comicTagComicsApi;

    /**
     * Written into every displayed comic before the adapter is built or notified.
     */
    public static final int CLASSIFY_TYPE = 3;

    private ImageView imageViewToTop;

    /**
     * True only during a finger drag, so onScroll's direction check ignores flings and
     * programmatic scrolls.
     */
    private boolean scrollFlag = false;// 标记是否滑动

    /**
     * First visible index seen at the last direction change; onScroll compares against it to tell
     * up from down.
     */
    private int lastVisibleItemPosition = 0;// 标记上次滑动位置

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The first call inflates and runs initView, which also fires the first request; later
        // calls return the same tree without reloading.
        if (_mView == null) {
            _mView = inflater.inflate(R.layout.fragment_classify, null);
            initView();
        } else {
            // A view can belong to only one parent, so the reused view is detached from its old
            // container before being returned.
            ViewGroup parent = (ViewGroup) _mView.getParent();
            if (parent != null) {
                parent.removeView(_mView);
            }
        }
        return _mView;
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // On idle, the threshold is the usable list height: screen height minus both tab
                // bar heights, for example 1920 - 150 - 120 = 1650 px. For a positive threshold,
                // the button ends up visible whenever the measured scroll distance reaches it,
                // whether or not the last item is showing; otherwise it is hidden.
                scrollFlag = false;// 监听到此状态，标记为 否
                // 当屏幕停止滚动时为滚动状态SCROLL_STATE_IDLE
                int listViewHeight = (int) (ScreenUtil.getHeightPixels() - getActivity().getResources().getDimension(R.dimen.gugu_tab_height) - getActivity().getResources().getDimension(R.dimen.ca_tab_height));
                // 当当前可见的item是最后一个的时候和没有item的时候获得ListView滚动的距离
                if (fc_ll_pTRLVClassify.getRefreshableView().getLastVisiblePosition() == (fc_ll_pTRLVClassify.getRefreshableView().getCount() - 1) && ScreenUtil.getPullToRefreshListViewScrollY(fc_ll_pTRLVClassify.getRefreshableView()) >= listViewHeight) {
                    // 大于等于1屏高度显示按钮
                    imageViewToTop.setVisibility(View.VISIBLE);
                } else if (ScreenUtil.getPullToRefreshListViewScrollY(fc_ll_pTRLVClassify.getRefreshableView()) != 0 && ScreenUtil.getPullToRefreshListViewScrollY(fc_ll_pTRLVClassify.getRefreshableView()) >= listViewHeight) {
                    //当向下滚动时候距离顶部距离大于1屏显示按钮
                    if (ScreenUtil.getPullToRefreshListViewScrollY(fc_ll_pTRLVClassify.getRefreshableView()) >= listViewHeight) {
                        imageViewToTop.setVisibility(View.VISIBLE);
                    }
                } else {// 滚动初始隐藏按钮
                    imageViewToTop.setVisibility(View.GONE);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // Only a drag sets the flag; a fling clears it, which stops onScroll from toggling
                // the button mid-fling.
                scrollFlag = true;// 监听到此状态，标记为 是
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                scrollFlag = false;// 监听到此状态，标记为 否
                break;

            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        CreateUtils.trace(this, "onScroll(AbsListView absListView, int firstVisibleItem,"
                + "int visibleItemCount, int totalItemCount)");

        // 计算滚动距离大于等于1屏的距离
        int listViewHeight = (int) (ScreenUtil.getHeightPixels() - getActivity().getResources().getDimension(R.dimen.gugu_tab_height) - getActivity().getResources().getDimension(R.dimen.ca_tab_height));

        // While dragging at least one screen down the list, a higher first visible index shows the
        // button and a lower one hides it. An unchanged index returns early, which also skips the
        // top-of-list check below.
        if (scrollFlag && ScreenUtil.getPullToRefreshListViewScrollY(fc_ll_pTRLVClassify.getRefreshableView()) >= listViewHeight) {// 大于等于一屏高度&&正在滚动
            if (firstVisibleItem > lastVisibleItemPosition) {// 向下滚动
                imageViewToTop.setVisibility(View.VISIBLE);// 显示"回顶部"按钮
            } else if (firstVisibleItem < lastVisibleItemPosition) {// 向上滚动
                imageViewToTop.setVisibility(View.GONE);// 隐藏"回顶部"按钮
            } else {
                return;// 上下滚动临界点
            }
            lastVisibleItemPosition = firstVisibleItem;// 表示移动了一个item的位置
        }

        // Runs whatever the drag state is, so reaching the very top always hides the button.
        if (((ScreenUtil.getPullToRefreshListViewScrollY(fc_ll_pTRLVClassify.getRefreshableView())) == 0)) {// 当顶部时隐藏"回顶部"按钮
            imageViewToTop.setVisibility(View.GONE);// 隐藏"回顶部"按钮
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Only the page is reset here; _listTotalData is emptied when the page-1 response arrives,
        // so the old rows stay visible while loading.
        _page = 1;
        if (_listData != null) {
            _listData.clear();
        }

        comicTagComicsApi.tagComics("all",
                _strTags[_index],
                _page,
                _pagesize,
                this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advanced before the request; if it fails, onComicTagFailure steps it back so the next
        // pull-up asks for the same page again.
        _page++;
        comicTagComicsApi.tagComics("all",
                _strTags[_index],
                _page,
                _pagesize,
                this);
    }

    @Override
    public void onFailure(String errorMessage) {

    }

    @Override
    public void onIStart() {

    }

    @Override
    public void onAlertsCommentBy(Alerts alerts) {

    }

    @Override
    public void onCommentsData(data data, int id) {
        // id is the accumulated list position passed to commentList in getComicTagData. It is
        // bounds-checked because _listTotalData may have been cleared before the comment response arrives.
        List<comment> list_comment = data.getComments();
        if (_listTotalData != null && id < _listTotalData.size()) {
            _listTotalData.get(id).setList_comment(list_comment);
        }
    }

    @Override
    public void onAddComments() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewToTop:
                // Jumps straight to the first row and hides the button at once instead of waiting
                // for a scroll callback.
                fc_ll_pTRLVClassify.getRefreshableView().setSelection(0);
                imageViewToTop.setVisibility(View.GONE);// 隐藏"回顶部"按钮
                break;
            default:
                break;
        }
    }


    private void initView() {

        imageViewToTop = (ImageView) _mView.findViewById(R.id.imageViewToTop);

        fc_ll_pTRLVClassify = (PullToRefreshListView) _mView.findViewById(R.id.fc_ll_pTRLVClassify);
        // Created before the first request so getComicTagData always has a list to append to.
        _listTotalData = new ArrayList<comics>();

        _commentApi = new CommentApi(getActivity());

        comicTagComicsApi = new ComicTagComicsApi(getActivity());
        _strTags = getActivity().getResources().getStringArray(
                R.array.casa_tv_classtag);
        _page = 1;
        _pagesize = "10";
        _pullToRefreshUtil = new PullToRefreshUtil();
        // Mode.BOTH enables pull-down and pull-up; this fragment acts as both the refresh listener
        // and the scroll listener.
        _pullToRefreshUtil.initPullToRefreshListView(fc_ll_pTRLVClassify,
                PullToRefreshBase.Mode.BOTH, this, this);
        // 当前的编号
        _index = getArguments().getInt("index");

        // The arguments must carry an "index" within the tag array's bounds, or the _strTags
        // lookup throws before any request is sent.
        comicTagComicsApi.tagComics("all",
                _strTags[_index],
                _page,
                _pagesize,
                this);

        imageViewToTop.setOnClickListener(this);
    }

    @Override
    public void onUpdateComicList(List<comics> listData) {
        // Redraws rows from the adapter's existing data; the list passed in is not read here.
        _newestListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdateComicList(boolean isUpdateSucceed, comics element) {
        CreateUtils.trace(this, "onUpdateComicList(boolean isUpdateSucceed, comics element)");

        // Only stored; the next later-page response reads these values in getComicTagData.
        mIsUpdateSucceed = isUpdateSucceed;
        mElement = element;
    }

    @Override
    public void getComicTagData(List<comics> list_data) {
        // Ends the pull animation first, so it stops even when the page is empty.
        fc_ll_pTRLVClassify.onRefreshComplete();
        _listData = list_data;
        // A page-1 response replaces everything accumulated; later pages are appended.
        if (_page == 1) {
            _listTotalData.clear();
        }
        for (int i = 0; i < list_data.size(); i++) {
            // One comment request per comic (page 1, 10 comments). The comic's position in the
            // accumulated list comes back as the id in onCommentsData.
            _commentApi.commentList("" + list_data.get(i).getId(), 1, 10, _listTotalData.size() + i,
                    this);
        }
        // Appended after the comment requests so each request id, _listTotalData.size() + i,
        // equals the index the comic will have. With 20 rows already loaded, the third comic of
        // this page gets id 22.
        _listTotalData.addAll(_listData);
        // Every accumulated comic is re-tagged, not only the new page.
        for (comics items : _listTotalData) {
            items.setType(CLASSIFY_TYPE);
        }
        // Page 1 builds a fresh adapter over the accumulated list; later pages only notify the existing one.
        if (_page == 1) {
            _newestListViewAdapter = new NewestListViewAdapter(getActivity(),
                    _listTotalData);
            _newestListViewAdapter.set_shareMode("mine");
            _newestListViewAdapter.setCallBack(this);
            fc_ll_pTRLVClassify.setAdapter(_newestListViewAdapter);
        }

        // For later pages, after a reported successful update, the first comic in the new page
        // whose comic id matches the stored element gets the element's share count plus one; a
        // stored "7" writes "8".
        if (_page > 1) {
            if (mIsUpdateSucceed) {
                for (int i = 0; i < list_data.size(); i++) {
                    if (list_data.get(i).getComic_id() == mElement
                            .getComic_id()) {
                        int share = Integer.parseInt(mElement.getShare()) + 1;

                        list_data.get(i).setShare("" + share);
                        break;
                    }
                }
            }

            // The adapter already holds _listTotalData, so notifying it is enough to show the
            // appended page.
            _newestListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onComicTagFailure(String error) {
        fc_ll_pTRLVClassify.onRefreshComplete();
        // Undoes the pull-up increment so the next pull-up retries the failed page; page 1 is
        // never lowered.
        if (_page > 1) {
            _page--;
        }
    }
}
