/*
 * Runs a screen where the user picks a channel to submit a work to, identified by a group id and a
 * production type taken from the launching intent, with a search box, a search-history list and a
 * paged channel list. onCreate wires the views to the presenter and starts the first list load.
 * The presenter then calls back through the View methods: resetResult, appendResult and
 * loadMoreResult fill the LoadMoreRecyclerAdapter's head and data lists, while resetHistory and
 * showHistory switch to the history list. A successful post sets RESULT_OK and updates that
 * channel's status in place. The same in-place update runs for ChannelCreateEvent posts received
 * over EventBus.
 */
package com.evneren.gugu.module.channel.submission_search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.SearchTabView;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.data.model.channel.ChannelPostResult;
import com.evneren.gugu.data.model.common.CommonMenu;
import com.evneren.gugu.module.channel.follow.ChannelFollowActivity;
import com.evneren.gugu.module.common.HistoryAdapter;
import com.evneren.gugu.module.cooperation.list.MenuPopupWindow;
import com.evneren.gugu.module.cooperation.list.StickyWidget;
import com.evneren.gugu.modules.channel.api.ChannelCreateApi;
import com.evneren.gugu.modules.channel.domain.ChannelSearchTopItemVal;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the presenter's View and owns the visibility switch between the history list and the
 * result layout.
 */
public class ChannelSubmissionSearchActivity extends MvpActivity<ChannelSubmissionSearchPresenter> implements ChannelSubmissionSearchPresenter.View {

    private View mResultLayout;
    protected SearchTabView searchTabView;
    protected ChuManRefreshLayout refreshLayout;
    protected RecyclerView rvContent;
    protected LoadMoreRecyclerAdapter adapter;
    protected TextView mTvCount;
    protected ComicLoadingWidget mLoadingWidget;
    protected ViewGroup layoutSticky;
    protected StickyWidget stickyWidget;
    private RecyclerView rvHistory;
    private HistoryAdapter adapterHistory;
    /**
     * Shared by open and hasPostToChannelSuccess, so a caller's onActivityResult can recognise
     * results coming from this screen.
     */
    private static final int REQUEST_CODE = 1080;
    /**
     * Read once in onCreate and passed unchanged to the presenter's search, list, load-more, sort
     * and post calls.
     */
    private String mGroupId;
    private int mProductionType;

    @Override
    public String getPageName() {
        return "mjbjtg";
    }

    /**
     * The extra keys "group_id" and "proc_type" must match the keys onCreate reads. Launching for
     * a result lets the caller learn whether any post succeeded.
     */
    public static void open(ContextProxy contextProxy, String groupId, int productionType){
        Intent intent = new Intent(contextProxy.getContext(), ChannelSubmissionSearchActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("proc_type", productionType);
        contextProxy.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void open(Context context, String groupId, int productionType){
        open(new ContextProxy(context), groupId, productionType);
    }

    /**
     * True only for this screen's request code with RESULT_OK, which postSuccess sets. The data
     * intent is not inspected.
     */
    public static boolean hasPostToChannelSuccess(int requestCode, int resultCode, Intent data){
        return requestCode == REQUEST_CODE && resultCode == RESULT_OK;
    }

    @NonNull
    @Override
    protected ChannelSubmissionSearchPresenter createPresenter() {
        // Hands this activity to the presenter as its View, so the presenter can call back into
        // the methods below.
        return new ChannelSubmissionSearchPresenter(this);
    }

    /**
     * The lint check is suppressed because the touch listener below consumes events without
     * calling performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy. While registered, onResult
        // receives ChannelCreateEvent posts.
        EventBus.getDefault().register(this);
        mGroupId = getIntent().getStringExtra("group_id");
        // A missing extra falls back to production type 0.
        mProductionType = getIntent().getIntExtra("proc_type", 0);
        setContentView(R.layout.activity_search_channel);
        mResultLayout = findViewById(R.id.result_layout);
        searchTabView = findViewById(R.id.top);

        searchTabView.getEtSearch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().loadHistory();
            }
        });

        searchTabView.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Returning true from onTouch consumes every touch, so the EditText's own touch handling
        // never runs. Only a confirmed single tap reaches the presenter and loads history.
        searchTabView.getEtSearch().setOnTouchListener(new View.OnTouchListener() {
            GestureDetectorCompat detector = new GestureDetectorCompat(ChannelSubmissionSearchActivity.this,
                    new GestureDetector.SimpleOnGestureListener(){
                        @Override
                        public boolean onDown(MotionEvent e) {
                            // The detector only keeps tracking a gesture when onDown returns true;
                            // without it, onSingleTapConfirmed would never fire.
                            return true;
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            getPresenter().loadHistory();
                            return true;
                        }
                    });
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return true;
            }
        });
        searchTabView.setFocusable(true);
        searchTabView.setFocusableInTouchMode(true);
        searchTabView.setListener(new SearchTabView.OnSearchListener() {
            @Override
            public void onSearchListener(String keyword) {
                getPresenter().search(mGroupId, mProductionType, keyword);
            }

            @Override
            public void onClearKeywords() {
                getPresenter().loadHistory();
            }

            // Left empty; back navigation goes through the back icon listener and the activity's
            // own onBackPressed instead.
            @Override
            public void onBackPressed() {

            }
        });
        refreshLayout = findViewById(R.id.srl_refresh);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes true, while the first load and the retry path pass false.
                getPresenter().Request(mGroupId, mProductionType, true);
            }
        });

        rvContent = findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        adapter = new LoadMoreRecyclerAdapter(rvContent);
        // Three row types are registered. Tapping a channel row posts the work to that channel,
        // and the result returns through postSuccess.
        adapter.addRegister(new ChannelSearchItem(new ChannelSearchItem.ChannelSearchItemClickListener() {
            @Override
            public void onClick(Channel channel) {
                getPresenter().postToChannel(mProductionType, mGroupId, channel.channel_id);
            }
        }));
        adapter.addRegister(new ChannelSearchFollowTopItem(new ChannelSearchFollowTopItem.onClickSelectListener() {
            @Override
            public void onClickMore() {
                ChannelFollowActivity.open(ChannelSubmissionSearchActivity.this, mGroupId, mProductionType);
            }
        }));
        adapter.addRegister(new ChannelSearchTopItem(new ChannelSearchTopItem.onClickSelectListener() {
            @Override
            public void onClick(View v) {
                onClickMenu(v);
            }
        }));
        adapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                getPresenter().RequestLoadMore(mGroupId, mProductionType);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvContent.setLayoutManager(layoutManager);
        rvContent.setAdapter(adapter);
        // Only the last two head rows get custom spacing. For example, with 3 head items, position
        // 1 gets a 5dp bottom gap and position 2 gets none. All other rows keep the divider's
        // default offsets.
        rvContent.addItemDecoration(new ColorDividerItemDecoration(RecyclerView.VERTICAL,
                ScreenUtil.dpToPx(1), R.color.color_f2f2f2) {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);

            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemAdapterPosition = parent.getChildAdapterPosition(view);
                if(itemAdapterPosition == adapter.getHeadList().size() - 2){
                    outRect.set(0,0,0, ScreenUtil.dpToPx(5));
                } else if ( itemAdapterPosition == adapter.getHeadList().size() - 1){
                    outRect.set(0,0,0,0);
                }
            }
        });

        mTvCount = findViewById(R.id.tv_count);
        mLoadingWidget = findViewById(R.id.loading_layout);
        mLoadingWidget.setComicLoading(0, 0,0);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // The retry repeats whichever load failed: a search with the presenter's stored
                // keyword in search mode, otherwise the plain list.
                if(getPresenter().isSearch()){
                    getPresenter().search(mGroupId, mProductionType, getPresenter().getKeyword());
                } else {
                    getPresenter().Request(mGroupId, mProductionType, false);
                }
            }
        });


        rvHistory = findViewById(R.id.rv_history);
        adapterHistory = new HistoryAdapter(new HistoryAdapter.Listener() {
            @Override
            public void search(String value) {
                // Tapping a history entry fills the box with that entry, puts the cursor at the
                // end, hides the keyboard and runs the search directly.
                setKeyword(value);
                KeyboardUtils.hide(searchTabView.getEtSearch());
                getPresenter().search(mGroupId, mProductionType, value);
            }

            @Override
            public void removeHistory(String value) {
                getPresenter().removeHistory(value);
            }

            @Override
            public void clearAllHistory() {
                getPresenter().clearAllHistory();
            }
        });
        rvHistory.setAdapter(adapterHistory);
        rvHistory.setHasFixedSize(true);
        rvHistory.setFocusableInTouchMode(false);

        layoutSticky = findViewById(R.id.layout_sticky);
        // The sticky widget is given the first head item that is a ChannelSearchTopItemVal with a
        // non-zero type. getChildAt counts laid-out children, so index i matches adapter position
        // i only while the list's first item is attached.
        stickyWidget = StickyWidget.bind(rvContent, layoutSticky, new  StickyWidget.Listener(){
            @Nullable
            @Override
            public ViewGroup findStickyView(RecyclerView recyclerView) {
                for (int i = 0; i < adapter.getHeadList().size(); i++) {
                    if(adapter.getHeadList().get(i) instanceof ChannelSearchTopItemVal){
                        if(((ChannelSearchTopItemVal) adapter.getHeadList().get(i)).type != 0){
                            return (ViewGroup) recyclerView.getChildAt(i);
                        }
                    }
                }
                return null;
            }
        });

        // Issued last, after every listener and adapter is in place to receive the presenter's
        // callbacks.
        getPresenter().Request(mGroupId, mProductionType, false);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Paired with StickyWidget.bind in onCreate.
        stickyWidget.unbind();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The box is cleared first, so every back press also discards the typed keyword.
        searchTabView.getEtSearch().setText("");
        // History is showing here. Refresh and the sticky header, which resetHistory turned off,
        // are restored. In search mode the plain list is requested again; otherwise the result
        // layout is simply shown.
        if (mResultLayout.getVisibility() == View.GONE) {
            refreshLayout.setEnableRefresh(true);
            layoutSticky.setVisibility(View.VISIBLE);
            if (getPresenter().isSearch()) {
                getPresenter().Request(mGroupId, mProductionType, false);
            } else {
                //隐藏键盘并设置不能获取焦点
                showResult();
            }
        } else {
            // Results are showing here. Search results step back to history, while the plain list
            // closes the screen.
            if (getPresenter().isSearch()) {
                showHistory();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * s must be non-null because its length is read to place the cursor at the end.
     */
    public void setKeyword(String s) {
        searchTabView.getEtSearch().setText(s);
        searchTabView.getEtSearch().setSelection(s.length());
    }

    @Override
    public void showHistory() {
        rvHistory.setVisibility(View.VISIBLE);
        mResultLayout.setVisibility(View.GONE);
        // Undoes showResult's setFocusable(false) before requesting focus and opening the
        // keyboard.
        showSoftInputFromWindow(searchTabView.getEtSearch());
    }

    @Override
    public void showResult() {
        // Hides the keyboard and leaves the field unfocusable until showSoftInputFromWindow turns
        // focus back on.
        toggleKeyboard(searchTabView.getEtSearch(), false);
        searchTabView.getEtSearch().clearFocus();
        searchTabView.getEtSearch().setFocusable(false);
        rvHistory.setVisibility(View.GONE);
        mResultLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showResultReloading() {
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(0, 0, 0);
    }

    @Override
    public void hideResultReloading() {
        mLoadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showResultReloadError(String msg) {
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(1, 0, 0);
    }

    @Override
    public void showResultLoadmoreError(String msg) {
        // finishLoadMore still runs after an error so the adapter's load-more state is released.
        CreateUtils.trace(this, msg, msg);
        adapter.finishLoadMore();
    }

    /**
     * Replaces both the head and data lists. The empty state is shown only when both lists are
     * null or empty. When head rows exist but data is empty, the load-more flag is left as it was.
     * Both the load-more and the pull-to-refresh indicators are always finished.
     */
    @Override
    public void resetResult(ChannelSubmissionSearchPresenter.ChannelSubSearchVal channelSubSearchVal) {
        adapter.clearHead();
        adapter.clearData();
        if((channelSubSearchVal.head != null && channelSubSearchVal.head.size() > 0) || (channelSubSearchVal.data != null && channelSubSearchVal.data.size() > 0)){
            adapter.cancelEmpty();
            if (channelSubSearchVal.head != null && channelSubSearchVal.head.size() > 0) {
                for (int i = 0; i < channelSubSearchVal.head.size(); i++) {
                    adapter.addHead(channelSubSearchVal.head.get(i));
                }
            }
            if (channelSubSearchVal.data != null && channelSubSearchVal.data.size() > 0) {
                adapter.addDataList(channelSubSearchVal.data);
                adapter.setLoadMoreEnable(true);
            }
            adapter.notifyDataSetChanged();
        } else{
            adapter.setEmpty(2, 0, 0);
            adapter.setLoadMoreEnable(false);
        }
        adapter.finishLoadMore();
        refreshLayout.finishRefreshing();
    }

    /**
     * Replaces only the data rows and keeps the head rows. An empty list shows the empty state and
     * turns load-more off. Unlike resetResult, it makes no explicit notifyDataSetChanged call and
     * does not finish the refresh.
     */
    @Override
    public void appendResult(List<Channel> data) {
        adapter.clearData();
        if(data.size() > 0){
            adapter.cancelEmpty();
            adapter.addDataList(data);
            adapter.setLoadMoreEnable(true);
        } else {
            adapter.setEmpty(2, 0, 0);
            adapter.setLoadMoreEnable(false);
        }
        adapter.finishLoadMore();
    }

    @Override
    public void showResultLoadmoreNoData() {

    }

    @Override
    public void showResultReloadNoData() {

    }

    @Override
    public void resetHistory(List<String> historyList) {
        // Refresh and the sticky header stay off while history is shown; onBackPressed turns them
        // back on.
        refreshLayout.setEnableRefresh(false);
        layoutSticky.setVisibility(View.GONE);
        adapterHistory.clearData();
        adapterHistory.addDataList(historyList);
        adapterHistory.notifyDataSetChanged();
    }

    /**
     * Appends one page. An empty page turns load-more off, which ends paging until a reset turns
     * it back on.
     */
    @Override
    public void loadMoreResult(List<Channel> data) {
        if(data.size() > 0){
            adapter.addDataList(data);
            adapter.notifyDataSetChanged();
            adapter.setLoadMoreEnable(true);
        } else {
            adapter.setLoadMoreEnable(false);
        }
        adapter.finishLoadMore();
    }

    @Override
    public void postSuccess(String channelId, ChannelPostResult channelPostResult) {
        // The activity stays open, and RESULT_OK remains set for the caller even if later posts
        // fail.
        setResult(RESULT_OK);
        onUpdateAdapter(channelId, channelPostResult);
    }

    @Subscribe
    public void onResult(ChannelCreateEvent event){
        // Events of other types are ignored. event.type must be non-null because equals is called
        // on it.
        if(!event.type.equals(ChannelCreateApi.GET_SEARCH_CHANNEL_LIST)){
            return;
        }
        onUpdateAdapter(event.channel_id, event.result);
    }

    /**
     * Scans the head list, then the data list, and updates the first matching channel in each. A
     * data index is offset by the head count, so with 3 head rows, data index 2 is adapter
     * position 5. channel_id must be non-null on every Channel scanned.
     */
    private void onUpdateAdapter(String channelId, ChannelPostResult channelPostResult) {
        for (int i = 0; i < adapter.getHeadList().size(); i++) {
            if(adapter.getHeadList().get(i) instanceof Channel){
                Channel channel = (Channel) adapter.getHeadList().get(i);
                if(channel.channel_id.equals(channelId)){
                    channel.status = channelPostResult.getStatus();
                    rvContent.getAdapter().notifyItemChanged(i);
                    break;
                }
            }
        }
        for (int i = 0; i < adapter.getData().size(); i++) {
            if(adapter.getData().get(i) instanceof Channel){
                Channel channel = (Channel) adapter.getData().get(i);
                if(channel.channel_id.equals(channelId)){
                    channel.status = channelPostResult.getStatus();
                    rvContent.getAdapter().notifyItemChanged(i + adapter.getHeadList().size());
                    break;
                }
            }
        }
    }

    public void showSoftInputFromWindow(EditText focusEdit) {
        focusEdit.setFocusable(true);
        focusEdit.setFocusableInTouchMode(true);
        focusEdit.requestFocus();
        toggleKeyboard(focusEdit, true);
    }

    @Override
    public void onClickMenu(final View view) {
        // getMenu() must be non-null. With no options, no popup is shown.
        final List<CommonMenu.CommonMenuOptions> options = getPresenter().getMenu().options;
        if(options == null){
            return;
        }
        // The cast only satisfies MenuPopupWindow's Object item type. delay runs on RxJava's
        // computation scheduler by default, so the second observeOn is what brings the popup back
        // to the main thread.
        Observable.just(options).observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<CommonMenu.CommonMenuOptions>, List<Object>>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public List<Object> apply(List<CommonMenu.CommonMenuOptions> val) {
                        return (List<Object>) (List<?>) val;
                    }
                }).delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> items) {
                        // The anchor stays selected while the popup is open; the dismiss listener
                        // clears it.
                        setSelected(view, true);
                        new MenuPopupWindow<>(view)
                                .setSelectedPosition(getPresenter().getSortType())
                                .setItems(items)
                                .setListener(new MenuPopupWindow.Listener<Object>() {
                                    @Override
                                    public String getText(Object item) {
                                        return ((CommonMenu.CommonMenuOptions) item).option_name;
                                    }

                                    @Override
                                    public void onItemClick(Object item) {
                                        // Only the first sort header, a ChannelSearchTopItemVal
                                        // with a non-zero type, gets the parsed option_id. The
                                        // presenter stores it and re-requests sorted data. The
                                        // list scrolls to the top even when no header matches.
                                        for (int j = 0; j < adapter.getHeadList().size(); j++) {
                                            if(adapter.getHeadList().get(j) instanceof ChannelSearchTopItemVal){
                                                ChannelSearchTopItemVal val = (ChannelSearchTopItemVal) adapter.getHeadList().get(j);
                                                if(val.type != 0){
                                                    int sort = TypeParseUtil.parseInt(((CommonMenu.CommonMenuOptions) item).option_id);
                                                    getPresenter().setSortType(sort);
                                                    val.select = sort;
                                                    getPresenter().RequestSort(mGroupId, mProductionType);
                                                    break;
                                                }
                                            }

                                        }
                                        rvContent.smoothScrollToPosition(0);
                                    }
                                })
                                .setOnDismissListener(new MenuPopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        setSelected(view, false);
                                    }
                                })
                                .show(view);
                    }

                    // The first child is toggled as well, so its selector state follows the
                    // anchor.
                    private void setSelected(View view, boolean value) {
                        view.setSelected(value);
                        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
                            ((ViewGroup) view).getChildAt(0).setSelected(value);
                        }
                    }
                });
    }
}
