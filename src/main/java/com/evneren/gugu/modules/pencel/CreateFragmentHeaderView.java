/*
 * Builds the header of the create screen: a match bulletin plus two tabs, one holding a horizontal
 * list of the user's serials and one a role view. The host must call setmController with a
 * controller and match data before anything loads. That call wires the list, then refresh() fills
 * the bulletin from the match data and asks CreateGroupListApi for the first page of groups. The
 * API's callbacks switch the serials area between loading, error, empty and list states and set
 * the adapter's load-more flag, which the scroll listener checks when the list stops at its last
 * item. While the view is attached, EventBus events reload the groups and pause or resume the
 * bulletin's auto scroll.
 */
package com.evneren.gugu.modules.pencel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.highlight.event.HomeTipEvent;
import com.evneren.gugu.modules.highlight.util.HighLightSettings;
import com.evneren.gugu.modules.pencel.api.CreateGroupListApi;
import com.evneren.gugu.modules.pencel.event.RefreshGroupEvent;
import com.evneren.gugu.modules.pencel.event.StartScrollEvent;
import com.evneren.gugu.modules.pencel.event.StopScrollEvent;
import com.evneren.gugu.modules.pencel.model.CreateMatchData;
import com.evneren.gugu.modules.pencel.model.CreateSerialsData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateFragmentHeaderView extends LinearLayout implements View.OnClickListener {

    /**
     * Fragment root sent with the tip event when the role tab opens; only the two-argument
     * constructor sets it, otherwise it stays null.
     */
    private View fragmentRootView;

    private View matchView;
    private BulletinView bulletinView;

    private View roleView;
    /**
     * Shared builder for bulletin lines; refreshMatch clears it after each line it builds.
     */
    private HtmlStringBuilder stringBuilder;


    private RecyclerView serialsListView;

    private View emptyView;
    private ComicLoadingWidget loadingView;
    /**
     * Horizontal manager created in the constructor and attached to the serials list by
     * initSerials.
     */
    private LinearLayoutManager linearLayoutManager;


    private TextView btnNewComic;
    private TextView btnSerials;
    private TextView btnRole;
    private View indexSerials;
    private View indexRole;
    private View btnSpdiy;
    private View btnQ;

    /**
     * Null until setmController runs, and onClick ignores every button until then.
     */
    private CreateFragment.ICreateFragmentController mController;
    private CreateFragmentSerialsAdapter adapter;

    /**
     * Created lazily by the first refreshGroup and reused for later refreshes and for load-more
     * from the scroll listener.
     */
    private CreateGroupListApi createGroupListApi;

    private CreateMatchData matchData;

    /**
     * Matches shown in the bulletin, in the same order as its text lines, so a clicked index maps
     * straight to its match.
     */
    private final List<CreateMatchData.Match> bulletinMatches = new ArrayList<>();

    private View serialsView;

    public CreateFragmentHeaderView(Context context) {
        this(context, null);
    }

    /**
     * The root view is stored after the chained constructor has already inflated the layout and
     * wired the listeners.
     */
    public CreateFragmentHeaderView(View rootView, Context context) {
        this(context, null);
        fragmentRootView = rootView;
    }

    public CreateFragmentHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreateFragmentHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout to the header and returns the header
        // itself, so every lookup in initView searches the header's own children.
        View view = View.inflate(context, R.layout.view_create_fragment_header, this);
        stringBuilder = new HtmlStringBuilder(context.getResources());
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        initView(view);
        initListener();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach means sticky events posted while detached are delivered now; the
        // isRegistered check avoids EventBus rejecting a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops events from reaching a view that has left the window.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initView(View v) {
        matchView = v.findViewById(R.id.match);

        roleView = v.findViewById(R.id.view_role);

        serialsListView = (RecyclerView) v.findViewById(R.id.serials_list_view);

        loadingView = (ComicLoadingWidget) v.findViewById(R.id.loading_view);

        bulletinView = (BulletinView) v.findViewById(R.id.bulletin_view);
        emptyView = v.findViewById(R.id.serials_empty);
        serialsView = v.findViewById(R.id.serials_view);
        btnNewComic = (TextView) v.findViewById(R.id.btn_new_comic);
        btnSerials = (TextView) v.findViewById(R.id.btn_serials);
        btnRole = (TextView) v.findViewById(R.id.btn_role);
        indexSerials = v.findViewById(R.id.index_serials);
        indexRole = v.findViewById(R.id.index_role);
        btnSpdiy = v.findViewById(R.id.btn_diy);
        btnQ = v.findViewById(R.id.btn_q);
        // initListener runs right after this and replaces this listener with one that calls
        // refresh().
        loadingView.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                refreshGroup();


            }
        });
        // Starts on the serials tab with its icon, text color and indicator, and logs the tab
        // analytics event as any tab switch does.
        selectSerials();
        showSerialsView();

    }

    private void initListener() {
        btnNewComic.setOnClickListener(this);
        btnSerials.setOnClickListener(this);
        btnRole.setOnClickListener(this);
        btnSpdiy.setOnClickListener(this);
        btnQ.setOnClickListener(this);
        // A retry after a failed load reloads both the match bulletin and the groups, so it relies
        // on setmController having set matchData and mController.
        loadingView.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                refresh();
            }
        });
        // The empty state's add button calls the controller directly, so it assumes setmController
        // has run.
        emptyView.findViewById(R.id.add_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.onNewSerials();
            }
        });
    }

    /**
     * Sticky, so a RefreshGroupEvent posted while detached is handled on the next attach; adapter
     * is non-null only after setmController, which keeps refreshGroup from running without a
     * controller.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRefreshGroup(RefreshGroupEvent event) {
        if (adapter != null) refreshGroup();
        // Removing the sticky event stops it from being delivered again on the next registration.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Until setmController has run, every button, including the two tab switches, is ignored.
        if (mController == null)
            return;
        switch (v.getId()) {
            case R.id.btn_new_comic:
                mController.onNewComic();
                break;
            case R.id.btn_serials:
                selectSerials();
                showSerialsView();
                break;
            case R.id.btn_role:
                selectRole();
                showRoleDetailView();

                // Posts the highlight tip 100 ms later and only when the HL4 setting is on; the
                // event carries fragmentRootView, which is null unless the two-argument
                // constructor was used.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (HighLightSettings.getHL4()) {
                            EventBus.getDefault().post(new HomeTipEvent(9, fragmentRootView));
                        }
                    }
                }, 100);

                break;
            case R.id.btn_diy:
                mController.onSpDiy();
                break;
            case R.id.btn_q:
                mController.onQ();
                break;
        }
    }

    /**
     * Marks the serials tab as selected: its selected icon and dark text, the role tab's plain
     * icon and grey text, and only the serials indicator shown; selectRole mirrors it.
     */
    private void selectSerials() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A777);

        Drawable seletSetialsDrawable = getContext().getResources().getDrawable(R.drawable.btn_select_setials);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without bounds the icon would have no size.
        seletSetialsDrawable.setBounds(0, 0, seletSetialsDrawable.getMinimumWidth(), seletSetialsDrawable.getMinimumHeight());
        btnSerials.setCompoundDrawables(null, seletSetialsDrawable, null, null);
        btnSerials.setTextColor(Color.parseColor("#222222"));

        Drawable rolDer = getContext().getResources().getDrawable(R.drawable.btn_role);
        rolDer.setBounds(0, 0, rolDer.getMinimumWidth(), rolDer.getMinimumHeight());
        btnRole.setCompoundDrawables(null, rolDer, null, null);
        btnRole.setTextColor(Color.parseColor("#999999"));

        indexRole.setVisibility(GONE);
        indexSerials.setVisibility(VISIBLE);
    }

    private void selectRole() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A778);

        Drawable rolDer = getContext().getResources().getDrawable(R.drawable.btn_select_role);
        rolDer.setBounds(0, 0, rolDer.getMinimumWidth(), rolDer.getMinimumHeight());
        btnRole.setCompoundDrawables(null, rolDer, null, null);
        btnRole.setTextColor(Color.parseColor("#222222"));

        Drawable seletSetialsDrawable = getContext().getResources().getDrawable(R.drawable.btn_setials);
        seletSetialsDrawable.setBounds(0, 0, seletSetialsDrawable.getMinimumWidth(), seletSetialsDrawable.getMinimumHeight());
        btnSerials.setCompoundDrawables(null, seletSetialsDrawable, null, null);
        btnSerials.setTextColor(Color.parseColor("#999999"));

        indexSerials.setVisibility(GONE);
        indexRole.setVisibility(VISIBLE);
    }

    /**
     * 设置数据来源
     *
     * @param controller
     * @param data
     */
    public void setmController(CreateFragment.ICreateFragmentController controller, CreateMatchData data) {
        mController = controller;
        matchData = data;
        // Can be called again: old scroll listeners are cleared so initSerials does not stack a
        // second load-more listener. The adapter is created only on the first call and keeps that
        // call's controller.
        serialsListView.clearOnScrollListeners();
        initSerials();
        refresh();
    }

    /**
     * 初始化剧集列表，滑到末尾时加载更多
     */
    private void initSerials() {
        // Each call reattaches the same layout manager and adapter; the listener added below is
        // the only one because setmController cleared the previous ones.
        serialsListView.setLayoutManager(linearLayoutManager);
        if (adapter == null)
            adapter = new CreateFragmentSerialsAdapter(getContext(), mController);

        serialsListView.setAdapter(adapter);
        serialsListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Stays 0 if the layout manager is not linear, and then load-more fires only when
                // the list holds exactly one item.
                int lastVisiblePosition = 0;
                if (serialsListView.getLayoutManager() instanceof LinearLayoutManager) {
                    lastVisiblePosition = ((LinearLayoutManager) serialsListView.getLayoutManager()).findLastVisibleItemPosition();
                }
                CreateUtils.trace(CreateFragmentHeaderView.this, "initSerials state = " + newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // True when the last item is visible once scrolling stops: with the add cell
                    // plus 10 groups, getItemCount() is 11, and a last visible position of 10
                    // gives 10 + 1 == 11. createGroupListApi exists by then because setmController
                    // calls refresh right after initSerials.
                    if (lastVisiblePosition + 1 == adapter.getItemCount()) {
                        if (adapter.isLoadMore()) {
                            createGroupListApi.loadMore();
                        } else
                            CreateUtils.trace(CreateFragmentHeaderView.this, "initSerials loadMore last page, 没有更多了");
                    }
                }
            }
        });
    }

    /**
     * Needs matchData, mController and adapter, all of which setmController sets.
     */
    public void refresh() {
        refreshMatch();
        refreshGroup();
    }

    /**
     * 刷新比赛信息
     */
    private void refreshMatch() {
        // matchData must be non-null here, since its list is read directly.
        List<CreateMatchData.Match> matchList = matchData.getMatch_list();
        CreateUtils.trace(this, "refreshMatch() match_list = " + matchList.size());
        if (matchList.size() == 0) {
            matchView.setVisibility(View.GONE);
        } else {
            matchView.setVisibility(View.VISIBLE);
            List<CharSequence> list = new ArrayList<>();
            // Refilled in step with list so both hold the same matches in the same order.
            bulletinMatches.clear();
            for (int i = 0; i < matchList.size(); i++) {
                CreateMatchData.Match match = matchList.get(i);
                // Status 1 and status 2 each get their own suffix string; a match with any other
                // status is left out of both lists and never shows in the bulletin.
                switch (match.getStatus()) {
                    case 1:
                        stringBuilder.appendStr(match.getMatch_name()).appendStrRes(R.string.match_text);
                        list.add(stringBuilder.build());
                        bulletinMatches.add(match);
                        // Reset because the builder is a shared field, and the next match would
                        // otherwise append to this line's text.
                        stringBuilder.clear();
                        break;
                    case 2:
                        stringBuilder.appendStr(match.getMatch_name()).appendStrRes(R.string.matching_text);
                        list.add(stringBuilder.build());
                        bulletinMatches.add(match);
                        stringBuilder.clear();
                        break;
                }
            }
            bulletinView.setTextList(list);
            // Timing, auto scroll and the click listener are set only when isFlag() is false; the
            // new text list is applied above in either case.
            if (!bulletinView.isFlag()) {
                bulletinView.setTextStillTime(10 * 1000);
                bulletinView.setAnimTime(1000);
                bulletinView.startAutoScroll();
                bulletinView.setOnItemClickListener(new BulletinView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int i) {
                        if (mController != null) {
                            // Reads the bulletin's matches when clicked, so it uses the data from
                            // the latest refresh.
                            CreateMatchData.Match data = bulletinMatches.get(i);
                            mController.onMatch(data.getMatch_name(), data.getMatch_id());
                        }
                    }
                });
            }
        }
    }

    /**
     * 列表刷新
     */
    private void refreshGroup() {
        // Set before the request so the flag is true while the first page loads; the callbacks
        // below then settle it.
        adapter.setLoadMore(true);
        // The callback is built once, with the activity the controller returns at that moment, and
        // is reused by every later refresh and load-more.
        if (createGroupListApi == null)
            createGroupListApi = new CreateGroupListApi(mController.getActivity(), new CreateGroupListApi.ICreateGroupListCallback() {
                @Override
                public void onGrpListStartRefresh() {
                    // 还原所有状态
                    loadingSerialsState();
                }

                @Override
                public void onGroupListSuccess(ArrayList<CreateSerialsData> data) {
                    // 加载成功
                    if (data == null || data.size() == 0) {
                        emptySerialsState();
                        adapter.setLoadMore(false);
                    } else {
                        serialsState();
                        adapter.clear();
                        // An empty placeholder at index 0 fills the add cell, which the adapter
                        // always shows at position 0, so group data starts at position 1.
                        CreateSerialsData addGroup = new CreateSerialsData();
                        adapter.add(addGroup);
                        adapter.addAll(data);
                        // A short page means no more data: if getPageSize() were 20, a reply of 12
                        // turns load-more off, while a reply of 20 leaves it on.
                        if (data.size() < createGroupListApi.getPageSize()) {
                            //已经是最后一页
                            adapter.setLoadMore(false);
                        } else {
                            adapter.setLoadMore(true);
                        }
                    }
                }

                @Override
                public void onGroupListLoadMoreSuccess(ArrayList<CreateSerialsData> data) {
                    // An empty next page ends paging but leaves the list already shown unchanged.
                    if (data == null || data.size() == 0) {
                        adapter.setLoadMore(false);
                    } else {
                        adapter.addAll(data);
                        if (data.size() < createGroupListApi.getPageSize()) {
                            //已经是最后一页
                            adapter.setLoadMore(false);
                        } else {
                            adapter.setLoadMore(true);
                        }
                    }
                }

                @Override
                public void onGroupListFail(Exception e, String statusCode) {
                    // A failure also disables load-more, so the scroll listener makes no calls
                    // until a retry through refresh sets it again.
                    adapter.setLoadMore(false);
                    failSerialsState();
                }
            });
        createGroupListApi.refresh();
    }

    /**
     * Hides the loading widget, list and empty view, so each state method below then shows exactly
     * one of them.
     */
    private void resetSerialsView() {
        loadingView.setVisibility(View.GONE);
        serialsListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void loadingSerialsState() {
        resetSerialsView();
        loadingView.setVisibility(View.VISIBLE);
        // 0: loading state
        loadingView.setComicLoading(0, 0, 0);
    }

    private void failSerialsState() {
        resetSerialsView();
        loadingView.setVisibility(View.VISIBLE);
        // 1: error state
        loadingView.setComicLoading(1, 0, 0);
    }

    private void emptySerialsState() {
        resetSerialsView();
        emptyView.setVisibility(View.VISIBLE);
    }

    private void serialsState() {
        resetSerialsView();
        serialsListView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both tab bodies, so each show method leaves only its own body visible.
     */
    private void resetView() {
        roleView.setVisibility(View.GONE);
        serialsView.setVisibility(View.GONE);
    }

    private void showRoleDetailView() {
        resetView();
        roleView.setVisibility(View.VISIBLE);
    }

    private void showSerialsView() {
        resetView();
        serialsView.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses the bulletin's auto scroll, and startScroll resumes it; both can run before
     * setmController.
     */
    public void stopScroll() {
        if (bulletinView != null)
            this.bulletinView.stopAutoScroll();
    }

    public void startScroll() {
        if (bulletinView != null)
            this.bulletinView.startAutoScroll();
    }

    /**
     * Both scroll subscriptions are sticky and the events are never removed here, so the latest
     * stop and start events are delivered again each time the view re-attaches and registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void stopScrollEvent(StopScrollEvent event) {
        stopScroll();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void startScrollEvent(StartScrollEvent event) {
        startScroll();
    }
}
