/*
 * Shows a topic's hot comics in a pull-to-refresh, paged list, fetches each comic's first comments
 * separately, and offers a back-to-top button. onCreateView builds or reuses the view and calls
 * initData, which asks TopicComicListApi for the first page. Pages come back through
 * onGetTopicComicListRefresh or onGetTopicComicListLoadMore, which fill the adapter and call
 * getCommentList. Comment responses arrive in onCommentsData with a position that indexes
 * mComicsCommentDataList, and the comic at that index gets the comments. The scroll callbacks
 * compare the list's scroll offset with a height taken from screen and layout dimensions to show
 * or hide imageViewToTop.
 */
package com.evneren.gugu.fragment.topic;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.topic.ComicListAdapter;
import com.evneren.gugu.api.CommentApi;
import com.evneren.gugu.api.topic.TopicComicListApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.fragment.BaseFragment;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.comment;
import com.evneren.gugu.model.data;
import com.evneren.gugu.model.home.TopicModel;
import com.evneren.gugu.testdropmy.event.AttachUtil;
import com.evneren.gugu.testdropmy.event.EventBus;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;

import java.util.ArrayList;
import java.util.List;

public class TopicHotComicListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        BucketListAdapter.LoadMoreListener,
        TopicComicListApi.GetTopicComicListCallback,
        CommentApi.ICommentApiCallback, ComicListAdapter.IComicListAdapter,
        AbsListView.OnScrollListener, View.OnClickListener {

    public static final String TYPE_HOT = "hot";

    /**
     * Inflated once and kept; when onCreateView runs again it reuses this view instead of
     * inflating a new one.
     */
    private View mView;
    private SwipeRefreshLayout mRefreshContainer;
    private ListView mListView;

    private ImageView imageViewToTop;

    /**
     * Created with this fragment as its callback, so every page result or error comes back to the
     * onGetTopicComicList methods below.
     */
    private TopicComicListApi mTopicComicListApi;
    private TopicModel mTopicModel;
    /**
     * Type and topic are set only through newInstance or the setters, and initData sends both to
     * the API.
     */
    private String mType;

    private ComicListAdapter mComicListAdapter;
    private List<comics> mComicsList;
    /**
     * Holds the comics that had a comment request, in request order, and a response's position
     * indexes into it. This class only ever appends to it.
     */
    private List<comics> mComicsCommentDataList;
    private CommentApi mCommentApi;

    /**
     * True only from SCROLL_STATE_TOUCH_SCROLL until the next idle or fling state, so onScroll
     * toggles the button only while a finger drags the list.
     */
    private boolean scrollFlag = false;
    /**
     * Holds the first visible item from the last toggle in onScroll; comparing against it tells
     * scrolling down from scrolling up.
     */
    private int lastVisibleItemPosition = 0;

    public TopicHotComicListFragment() {

    }

    /**
     * Both values must be set before onCreateView runs, because initData reads them there.
     */
    public static TopicHotComicListFragment newInstance(String type, TopicModel topicModel) {
        TopicHotComicListFragment fragment = new TopicHotComicListFragment();
        fragment.setmType(type);
        fragment.setmTopicModel(topicModel);
        return fragment;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public void setmTopicModel(TopicModel mTopicModel) {
        this.mTopicModel = mTopicModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call creates the API, the view, the adapter and the listeners. Later calls
        // pass the cached view to removeParent and return it again. Either way, initData reloads
        // the first page.
        if (mView == null) {
            mTopicComicListApi = new TopicComicListApi(getActivity(), this);
            mView = View.inflate(getActivity(), R.layout.fragment_topic_comic, null);
            initView();
            setView();
        } else {
            removeParent(mView);
        }
        initData();
        return mView;
    }

    private void initView() {
        mRefreshContainer = (SwipeRefreshLayout) mView.findViewById(R.id.refresh_container);
        mListView = (ListView) mView.findViewById(R.id.listView);
        imageViewToTop = (ImageView) mView.findViewById(R.id.imageViewToTop);
    }

    private void setView() {
        mComicsList = new ArrayList<>();
        mComicsCommentDataList = new ArrayList<>();
        mComicListAdapter = new ComicListAdapter(getActivity(), mComicsList);
        mComicListAdapter.setmCallBack(this);
        mComicListAdapter.setmListView(mListView);
        mComicListAdapter.setLoadMoreListener(this);

        mListView.setAdapter(mComicListAdapter);
        mListView.setOnScrollListener(this);
        imageViewToTop.setOnClickListener(this);

        mRefreshContainer.setOnRefreshListener(this);
        // Pull-to-refresh starts disabled and is turned on only after the first page or an error
        // comes back.
        mRefreshContainer.setEnabled(false);
        mRefreshContainer.setColorSchemeResources(R.color.primary_color);

        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void initData() {
        // Refresh and paging are switched off while a request is running, and the result and error
        // callbacks switch them back on. With no topic, no request is made. Any exception here is
        // swallowed, which leaves both switched off.
        try {
            mRefreshContainer.setEnabled(false);
            mComicListAdapter.disableLoadMore();
            if (mTopicModel != null) {
                mTopicComicListApi.initData(mTopicModel.getmId(), mType);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen reports a follow change through these Settings keys. Each listed comic by
        // the stored author gets the stored follow value, and then the flag is reset so the change
        // is applied once. Example: flag TRUE, author 42 and follow 1 set has_follow to 1 on every
        // comic whose author_id is 42.
        if (Constants.TRUE.equals(Settings.getVal(Constants.KEY_ANOTHERACTIVITY_UPDATE_HOT))) {
            for (comics comic : mComicsList) {
                if (comic.getAuthor_id() == Settings.getInt(Constants.KEY_ANOTHERACTIVITY_UPDATE_SAMEAUTHOR)) {
                    comic.setHas_follow(Settings.getInt(Constants.KEY_ANOTHERACTIVITY_UPDATE_HASFOLLOW));
                }
            }
            mComicListAdapter.notifyDataSetChanged();
            Settings.setVal(Constants.KEY_ANOTHERACTIVITY_UPDATE_HOT, Constants.FALSE);
        }
        // This path only redraws the list, then clears this flag and the comment flag together.
        if (Constants.TRUE.equals(Settings.getVal(Constants.KEY_H5_UPDATE))) {
            mComicListAdapter.notifyDataSetChanged();
            Settings.setVal(Constants.KEY_H5_UPDATE, Constants.FALSE);
            Settings.setVal(Constants.KEY_H5_UPDATE_COMMENT, Constants.FALSE);
        }
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoadMore() {
        mTopicComicListApi.loadMoreData();
    }

    @Override
    public void onGetTopicComicListRefresh(List<comics> comicsList) {
        // A refresh replaces the list: the adapter is cleared before the new page is added.
        mComicListAdapter.clear();
        mRefreshContainer.setRefreshing(false);
        mRefreshContainer.setEnabled(true);
        // Paging is turned on only for a full page of 10. A page of 7 does not enable it here, so
        // nothing asks for a further page.
        if (comicsList.size() == 10) {
            mComicListAdapter.enableLoadMore();
        }
        mComicListAdapter.addAll(comicsList);
        getCommentList(comicsList);
    }

    private void getCommentList(List<comics> comicsList) {
        if (comicsList != null && comicsList.size() > 0) {
            // Each comic that gets a comment request is recorded here, and its index is the
            // position, so a response updates the comic it was requested for. Those comic objects
            // are the same ones added to the adapter.
            if (mCommentApi == null) {
                mCommentApi = new CommentApi(getActivity());
            }
            // Example: the list already holds 3 entries and only the 2nd and 5th comics of the new
            // page have comments. Both are appended, and their requests carry positions 3 and 4.
            for (int i = 0; i < comicsList.size(); i++) {
                if (comicsList.get(i) != null && comicsList.get(i).getComments() > 0) {
                    // Only comics with a comment count above zero get a request, for page 1 with
                    // 10 comments. The recorded index is passed back as the position.
                    mComicsCommentDataList.add(comicsList.get(i));
                    mCommentApi.commentList("" + comicsList.get(i).getId(), 1, 10, mComicsCommentDataList.size() - 1, this);
                }
            }
        }
    }

    @Override
    public void onGetTopicComicListLoadMore(List<comics> comicsList) {
        // Unlike a refresh, the adapter is not cleared, so the page is added below the comics
        // already shown.
        mRefreshContainer.setEnabled(true);
        if (comicsList.size() == 10) {
            mComicListAdapter.enableLoadMore();
        }
        mComicListAdapter.addAll(comicsList);
        getCommentList(comicsList);
    }

    @Override
    public void onGetTopicComicListError() {
        // On failure the spinner stops and refresh is re-enabled, but paging stays off until a
        // later full page turns it on.
        mRefreshContainer.setRefreshing(false);
        mRefreshContainer.setEnabled(true);
        mComicListAdapter.disableLoadMore();
    }

    @Override
    public void onIStart() {

    }

    @Override
    public void onFailure(String content) {

    }

    @Override
    public void onAlertsCommentBy(Alerts alerts) {

    }

    @Override
    public void onCommentsData(data data ,int position) {
        // data has to be non-null, because its comments are read before any check.
        List<comment> comments = data.getComments();
        // position is the index of the recorded comic request, not within the whole list.
        // Indexes past the recorded requests are ignored, but the list is still redrawn.
        if(mComicsCommentDataList!=null && position < mComicsCommentDataList.size()){
            mComicsCommentDataList.get(position).setList_comment(comments);
        }
        mComicListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddComments() {

    }

    @Override
    public void onUpdateComicList(List<comics> dataList) {
        CreateUtils.trace(this, "onUpdateComicList");
        mComicListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // On every state change, the result of AttachUtil.isAdapterViewAttach for this list is
        // posted to the default EventBus for its subscribers.
        EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                scrollFlag = false;
                float bottomHeight = getActivity().getResources().getDimension(R.dimen.gugu_topic_bottomheight);
                float marginBottom = getResources().getDimension(R.dimen.gugu_topic_marginTop);
                float controllHeight = ScreenUtil.dpToPx(40.0F);
                float linearLayoutHeight = getActivity().getResources().getDimension(R.dimen.gugu_topic_headheight);
                float fixHeight = ScreenUtil.dpToPx(12.0F);
                // realHeight is the scroll offset at which the back-to-top button may appear: the
                // screen height minus the status bar, tab bar, 40 dp, header, bottom bar, top
                // margin and 12 dp. Example: a 1920 px screen whose subtracted parts total 800 px
                // gives 1120.
                int realHeight = (int) (ScreenUtil.getHeightPixels() - ScreenUtil.getStateBarHeight(getResources())
                        - getActivity().getResources().getDimension(R.dimen.gugu_tab_height) - controllHeight
                        - linearLayoutHeight - bottomHeight - marginBottom - fixHeight);
                //当处于最后一个item时,显示标签 回到顶部
                if (mListView.getLastVisiblePosition() == mListView.getCount() - 1 && ScreenUtil.getListViewScrollY(mListView) >= realHeight) {
                    imageViewToTop.setVisibility(View.VISIBLE); //显示标签 回到顶部
                } else if (ScreenUtil.getListViewScrollY(mListView) != 0 && ScreenUtil.getListViewScrollY(mListView) >= realHeight) {
                    if (ScreenUtil.getListViewScrollY(mListView) >= realHeight) {
                        imageViewToTop.setVisibility(View.VISIBLE); //显示标签 回到顶部
                    }
                } else {
                    imageViewToTop.setVisibility(View.GONE); //隐藏标签 回到顶部
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // Only a finger drag arms onScroll; fling and idle disarm it.
                scrollFlag = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                scrollFlag = false;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
        float bottomHeight = getActivity().getResources().getDimension(R.dimen.gugu_topic_bottomheight);
        float marginBottom = getResources().getDimension(R.dimen.gugu_topic_marginTop);
        float controllHeight = ScreenUtil.dpToPx(40.0F);
        float linearLayoutHeight = getActivity().getResources().getDimension(R.dimen.gugu_topic_headheight);
        float fixHeight = ScreenUtil.dpToPx(12.0F);
        int realHeight = (int) (ScreenUtil.getHeightPixels() - ScreenUtil.getStateBarHeight(getResources())
                - getActivity().getResources().getDimension(R.dimen.gugu_tab_height) - controllHeight
                - linearLayoutHeight - bottomHeight - marginBottom - fixHeight);
        // Past the threshold during a drag, moving down the list shows the button and moving up
        // hides it. Example: stored position 3 and first visible item 5 show it and store 5; a
        // later 4 hides it and stores 4.
        if (scrollFlag && ScreenUtil.getListViewScrollY(mListView) >= realHeight) {
            if (firstVisibleItem > lastVisibleItemPosition) {
                imageViewToTop.setVisibility(View.VISIBLE);
            } else if (firstVisibleItem < lastVisibleItemPosition) {
                imageViewToTop.setVisibility(View.GONE);
            } else {
                // When the first visible item is unchanged, the method returns here and skips the
                // zero-offset check below.
                return;
            }
            lastVisibleItemPosition = firstVisibleItem;
        }
        // Whenever this check is reached at the very top of the list, the button is hidden.
        if (ScreenUtil.getListViewScrollY(mListView) == 0) {
            imageViewToTop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewToTop:
                // Jumps straight to the first item and hides the button without waiting for the
                // scroll callbacks.
                mListView.setSelection(0);
                imageViewToTop.setVisibility(View.GONE);
                break;
        }
    }
}
