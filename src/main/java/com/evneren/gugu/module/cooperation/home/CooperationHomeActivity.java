/*
 * Shows a scrolling home screen with the user's cooperation summary at the top, followed by blocks
 * of artworks and of club recruitment or join requests, loaded page by page from the server.
 * onCreate wires the refresh layout, the title bar and a LoadMoreRecyclerAdapter whose three
 * registers render user-info, art and recruit items from one mixed list of objects. loadFirstPage
 * zips the user-info request with the first list page, and loadNextPage appends later pages. Both
 * go through wrapperListForUi, which reads and advances the shared query fields mQueryHasClub,
 * mQueryLastId and mQueryCurrentPage. EventBus handlers patch items already in the list, and the
 * join and invite actions ask the server for permission before opening another screen.
 */
package com.evneren.gugu.module.cooperation.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.cooperation.Cooperation;
import com.evneren.gugu.data.model.cooperation.CooperationUserInfo;
import com.evneren.gugu.data.model.cooperation.CooperationWrapperList;
import com.evneren.gugu.data.model.cooperation.Recruit;
import com.evneren.gugu.module.cooperation.CooperationChangedEvent;
import com.evneren.gugu.module.cooperation.apply.ApplyCooperationEvent;
import com.evneren.gugu.module.cooperation.card.create.CreateCardEvent;
import com.evneren.gugu.module.cooperation.home.data.InviteEvent;
import com.evneren.gugu.module.cooperation.home.view.ApplyBlockView;
import com.evneren.gugu.module.cooperation.home.view.ArtBlockView;
import com.evneren.gugu.module.cooperation.home.view.CooperationBtn;
import com.evneren.gugu.module.cooperation.home.view.FindFriendHeaderView;
import com.evneren.gugu.module.cooperation.home.view.RecruitBlockView;
import com.evneren.gugu.module.cooperation.home.view.WhiteRefreshHeaderView;
import com.evneren.gugu.module.cooperation.message.CooperationMessageActivity;
import com.evneren.gugu.modules.club.controller.ApplyJoinClubController;
import com.evneren.gugu.modules.club.controller.InviteJoinClubController;
import com.evneren.gugu.modules.club.model.CheckResult;
import com.evneren.gugu.modules.club.model.ComicClubPermissionItem;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.TypeParseUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 找朋友首页
 */
public class CooperationHomeActivity extends BaseActivity {

    /**
     * Pull-to-refresh container. A failed first load disables refreshing here, and the next
     * successful load enables it again.
     */
    private ChuManRefreshLayout refreshLayout;
    /**
     * Floating button showing the user's art count and unread count. A full reload that shows the
     * empty state hides it, and it is shown again once user info arrives.
     */
    private CooperationBtn cooperationBtn;
    private ImageActionTitleBar titleBarView;
    /**
     * Holds one mixed list: a CooperationUserInfo at index 0 when one was returned, then ArtBlock
     * and RecruitBlock items. Every event handler below edits this list in place.
     */
    private LoadMoreRecyclerAdapter mAdapter;
    /**
     * Key returned by addImageButton, needed later to set or clear the dot on the message button.
     */
    private String messageActionKey;
    /**
     * Sent as has_club. It is 1 when a club id other than "0" is stored for the user and 0
     * otherwise, and a successful quick join switches it to 1.
     */
    private int mQueryHasClub = 0;
    /**
     * Id of the last recruit in the most recent page, sent as recruit_last_id so the next page
     * continues after it. Null means start from the beginning and is sent as "0".
     */
    private String mQueryLastId = null;
    /**
     * Page number for the next list request. loadFirstPage resets it to 1 and each successful list
     * response increments it, so after the first load it is 2.
     */
    private int mQueryCurrentPage = 1;

    /**
     * Entry point. Users who are not registered are sent to the welcome screen instead of this
     * activity.
     */
    public static void open(Context context) {
        if (!Settings.isRegistered()) {
            WelcomeActivity.openWelcome(context, false);
            return;
        }
        context.startActivity(new Intent(context, CooperationHomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Repeats the registration check from open. Returning early skips EventBus registration
        // and all view setup below.
        if (!Settings.isRegistered()) {
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        String comicClubId = SettingsManagement.user().getString("comicClubId", null);
        // Example: a stored "0" or no stored value gives 0, and "123" gives 1. The value is read
        // only here, so later it changes only through the quick-join path below.
        mQueryHasClub = comicClubId != null && !TextUtils.equals("0", comicClubId) ? 1 : 0;
        setContentView(R.layout.activity_find_friend);
        // 覆盖状态栏
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        refreshLayout = (ChuManRefreshLayout)findViewById(R.id.swipe_refresh);
        refreshLayout.setHeaderView(new WhiteRefreshHeaderView(this));
        refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes false so the current items stay on screen while the
                // reload runs, instead of switching to the empty state.
                loadFirstPage(false);
            }
        });
        titleBarView = (ImageActionTitleBar)findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        messageActionKey = titleBarView.addImageButton(R.drawable.icon_tb_light_message_ring, ContextCompat.getColor(this, R.color.color_222222), new ImageActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the dot (count 0) before opening the message screen. A reload or
                // updateAdapterHeader sets it again from unreadMessageCount.
                titleBarView.showActionDot(messageActionKey, 0);
                CooperationMessageActivity.open(getContextProxy());
            }
        });

        cooperationBtn = (CooperationBtn) findViewById(R.id.coopBtn);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 10dp gap below every item, including the header item.
                outRect.set(0, 0, 0, ScreenUtil.dpToPx(10));
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll step so the title bar opacity tracks the position of the
                // first item.
                updateHeaderBars(recyclerView);
            }
        });
        // Items in the single data list are rendered by whichever of the registers below declares
        // their data class.
        mAdapter = new LoadMoreRecyclerAdapter(recyclerView);
        mAdapter.addRegister(new InfoItemRegister());
        mAdapter.addRegister(new ArtItemRegister());
        mAdapter.addRegister(new RecruitItemRegister());
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Called by the adapter's load-more trigger. It continues from the current page
                // and last recruit id.
                loadNextPage();
            }
        });
        mAdapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                // Retry from the error state set in loadFirstPage's failure path. It passes true
                // so the empty state is shown while loading again.
                loadFirstPage(true);
            }
        });
        recyclerView.setAdapter(mAdapter);
        // The first load shows the empty state, and the title bar starts fully transparent over
        // the overlaid status bar.
        loadFirstPage(true);
        updateTitleBar(0);
    }

    @Override
    protected void onDestroy() {
        // Balances the register call in onCreate so this activity stops receiving events once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Maps the scroll position of the item at adapter position 0 to a title bar opacity between 0
     * and 1, working in dp. The first 10% of the item's height scrolls with no change. The bar
     * becomes fully opaque while 40% of the item's height is still in view. Example with a 300dp
     * item: tBarRHeight is 30, tBarHeight is 120 and scrollableArea is 270. A top at -100dp gives
     * yOffset 70 and alpha 70/150 ≈ 0.47. A top at -180dp gives 150 + 120 >= 270, so alpha is 1.
     */
    private void updateHeaderBars(RecyclerView recyclerView) {
        float density = this.getResources().getDisplayMetrics().density;
        View headerView = recyclerView.getLayoutManager().findViewByPosition(0);
        // Once the first item has scrolled out and been recycled, the layout manager returns null,
        // so the bar stays fully opaque.
        if (headerView == null) {
            updateTitleBar(1);
            return;
        }
        double headerHeight = headerView.getHeight() / density;
        double tBarRHeight = headerHeight * 0.1;
        double tBarHeight = headerHeight * 0.4;
        // Math.abs turns the negative top of a partly scrolled item into a scrolled distance.
        double yOffset = (Math.abs(headerView.getTop()) / density) - tBarRHeight;
        double scrollableArea = (headerView.getHeight() / density) - tBarRHeight;
        if (yOffset <= 0) {
            updateTitleBar(0);
        } else if (yOffset + tBarHeight >= scrollableArea) {
            updateTitleBar(1);
        } else {
            // Reached only when 0 < yOffset < scrollableArea - tBarHeight, so the alpha stays
            // strictly between 0 and 1.
            float alpha = (float) (yOffset / (scrollableArea - tBarHeight));
            updateTitleBar(alpha);
        }
    }

    /**
     * Applies one alpha to the status bar color, the title bar background and the title text, so
     * all three fade together.
     */
    private void updateTitleBar(float alpha) {
        // Converts alpha to the 0–255 range. For example, 0.47 gives 119, while 0 and 1 give 0 and
        // 255.
        int a = (int) (alpha * 255);
        // The color resource passed depends on whether the device runs Android M or later.
        UITools.setStatusBarColor(this, a, ContextCompat.getColor(
                this,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.color_ffffff : R.color.color_fc6970));
        titleBarView.setBackgroundAlpha(a);
        ViewCompat.setAlpha(titleBarView.getTitleTextView(), alpha);

        // Light-theme status bar mode is switched on only once alpha exceeds 0.95, and off for
        // every lower alpha.
        StatusBarUtil.setLightThemeStatusBar(this, alpha > 0.95f);
    }

    /**
     * Reloads from page 1 together with the header user info. zip emits only after both requests
     * succeed, and it fails if either one fails.
     */
    private void loadFirstPage(boolean showLoading) {
        // These values must be reset before wrapperListForUi is called, because getList receives
        // them as arguments at the moment the observable is built.
        mQueryCurrentPage = 1;
        mQueryLastId = null;
        if (showLoading) {
            // Switches the adapter to empty-state mode 0 and hides the button until user info is
            // back.
            mAdapter.setEmpty(0, 0, 0);
            cooperationBtn.setVisibility(View.GONE);
        }
        // Pairs the user-info result with the block list and prepends it, so the user info becomes
        // the header item at index 0.
        Observable.zip(getUserInfo(), wrapperListForUi(), new BiFunction<CooperationUserInfo, List<Object>, List<Object>>() {
            @Override
            public List<Object> apply(@NonNull CooperationUserInfo userInfo, @NonNull List<Object> objects) {
                if (userInfo != null) {
                    objects.add(0, userInfo);
                }
                return objects;
            }
        }).compose(this.<List<Object>>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Object>>() {
            @Override
            public void accept(List<Object> objects) {
                refreshLayout.setEnableRefresh(true);
                refreshLayout.setRefreshing(false);

                // The dot and the button are updated only when the header item is actually
                // present.
                if (!objects.isEmpty() && objects.get(0) instanceof CooperationUserInfo) {
                    CooperationUserInfo info = (CooperationUserInfo) objects.get(0);
                    updateUnreadMessage(info);
                    cooperationBtn.setVisibility(View.VISIBLE);
                    cooperationBtn.setArtNum(info.cooperationArtCount, info.cooperationUnreadCount);
                }

                // Replaces all earlier pages with the new first page and re-enables load more,
                // which an earlier end of list may have turned off.
                mAdapter.cancelEmpty();
                mAdapter.clearData();
                mAdapter.addDataList(objects);
                mAdapter.setLoadMoreEnable(true);
                mAdapter.notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
                // Switches to empty-state mode 1, whose retry reaches onLoadingAgain.
                // Pull-to-refresh is turned off, so that retry is the way back.
                mAdapter.setEmpty(1, 0, 0);
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Appends the next page using the current mQueryHasClub, mQueryLastId and mQueryCurrentPage.
     */
    private void loadNextPage() {
        wrapperListForUi().compose(this.<List<Object>>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Object>>() {
            @Override
            public void accept(List<Object> objects) {
                // finishLoadMore ends the loading footer in both the empty and the non-empty case.
                mAdapter.finishLoadMore();
                if (!objects.isEmpty()) {
                    mAdapter.addDataList(objects);
                    mAdapter.setLoadMoreEnable(true);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty page marks the end of the list. Load more stays off until the next
                    // loadFirstPage turns it on.
                    mAdapter.setLoadMoreEnable(false);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
                mAdapter.finishLoadMore();
                // A failed page also turns load more off. A pull-to-refresh or a retry restarts
                // from page 1.
                mAdapter.setLoadMoreEnable(false);
            }
        });
    }

    /**
     * Puts the message dot count from user info onto the title bar button. Null info or a missing
     * title bar is ignored.
     */
    private void updateUnreadMessage(CooperationUserInfo info) {
        if (info != null && titleBarView != null) {
            titleBarView.showActionDot(messageActionKey, info.unreadMessageCount);
        }
    }

    /**
     * Fetches the header user info. getSuccess parses the success payload as a
     * CooperationUserInfo.
     */
    private Observable<CooperationUserInfo> getUserInfo() {
        return Request.build("?m=Api&c=Cooperation&a=cooperation_home_page_user_info")
                .setMethod(0).rx().map(new Function<ApiResult, CooperationUserInfo>() {
                    @Override
                    public CooperationUserInfo apply(@NonNull ApiResult apiResult) {
                        return apiResult.getSuccess(CooperationUserInfo.class);
                    }
                });
    }

    /**
     * Turns one list page into a flat list of UI blocks. Each wrapper in the page yields at most
     * one ArtBlock followed by at most one RecruitBlock, and toList gathers them into a single
     * List<Object> emitted once. A wrapper with neither art nor recruits adds nothing, so a page
     * can produce an empty list, which loadNextPage treats as the end.
     */
    private Observable<List<Object>> wrapperListForUi() {
        return getList(mQueryHasClub, mQueryLastId, mQueryCurrentPage).flatMap(new Function<List<CooperationWrapperList>, ObservableSource<CooperationWrapperList>>() {
            @Override
            public ObservableSource<CooperationWrapperList> apply(@NonNull List<CooperationWrapperList> cooperationWrapperLists) {
                return Observable.fromIterable(cooperationWrapperLists);
            }
        }).doOnNext(new Consumer<CooperationWrapperList>() {
            // 填充相应的Id
            @Override
            public void accept(CooperationWrapperList cooperationWrapperList) {
                // For each wrapper with recruits, remembers the id of its last recruit. The last
                // wrapper in the page with a non-null id wins, and that id drives the next
                // request.
                if (cooperationWrapperList.recruitList != null && !cooperationWrapperList.recruitList.isEmpty()) {
                    Recruit lastRecruit = cooperationWrapperList.recruitList.get(cooperationWrapperList.recruitList.size() - 1);
                    if (lastRecruit != null && lastRecruit.id != null) {
                        mQueryLastId = lastRecruit.id;
                    }
                }
            }
        }).flatMap(new Function<CooperationWrapperList, ObservableSource<Object>>() {
            // 解析有几个Block
            @Override
            public ObservableSource<Object> apply(@NonNull CooperationWrapperList cooperationWrapperList) {
                List<Object> mapInfos = new ArrayList<>();
                boolean hasArt = false;
                if (cooperationWrapperList.cooperationList != null && !cooperationWrapperList.cooperationList.isEmpty()) {
                    // 只要有一个作品，就说明有标题要显示
                    hasArt = true;
                    // An even number of works is shown as a grid and an odd number as a list. For
                    // example, 4 works give TYPE_GRID and 3 give TYPE_LIST.
                    int type = cooperationWrapperList.cooperationList.size() % 2 == 0 ? ArtBlock.TYPE_GRID : ArtBlock.TYPE_LIST;
                    mapInfos.add(new ArtBlock(type, cooperationWrapperList.cooperationList));
                }
                if (cooperationWrapperList.recruitList != null && !cooperationWrapperList.recruitList.isEmpty()) {
                    // The first recruit alone decides the type of the whole block. With user info
                    // it becomes a join-request block; otherwise, with a club, it becomes a
                    // recruitment block. If it has neither, these recruits are left out of the
                    // page.
                    Recruit summary = cooperationWrapperList.recruitList.get(0);
                    if (summary.userInfo != null && !summary.userInfo.isNull()) {
                        // hasArt is passed as showTitle. It is true only when this same wrapper
                        // also produced an art block.
                        mapInfos.add(new RecruitBlock(RecruitBlock.TYPE_REQUEST, cooperationWrapperList.recruitList, hasArt));
                    } else if (summary.club != null && !summary.club.isNull()) {
                        mapInfos.add(new RecruitBlock(RecruitBlock.TYPE_RECRUIT, cooperationWrapperList.recruitList, hasArt));
                    }
                }
                return Observable.fromIterable(mapInfos);
            }
        }).toList().toObservable();
    }

    /**
     * Builds the list request from its arguments and sends a null or empty lastId as "0".
     * getSuccessList reads the array stored under "list".
     */
    private Observable<List<CooperationWrapperList>> getList(int hasClub, String lastId, int lastPage) {
        return Request.build("?m=Api&c=Cooperation&a=cooperation_home_page_list").setMethod(0)
                .addUrlParams("has_club", String.valueOf(hasClub))
                .addUrlParams("page", String.valueOf(lastPage))
                .addUrlParams("recruit_last_id", TextUtils.isEmpty(lastId) ? "0" : lastId)
                .rx().map(new Function<ApiResult, List<CooperationWrapperList>>() {
                    @Override
                    public List<CooperationWrapperList> apply(@NonNull ApiResult apiResult) {
                        return apiResult.getSuccessList(new TypeToken<List<CooperationWrapperList>>(){}.getType(), "list");
                    }
                }).doOnNext(new Consumer<List<CooperationWrapperList>>() {
                    @Override
                    public void accept(List<CooperationWrapperList> cooperationWrapperLists) {
                        // Advances the page only after a response has been parsed. A failed
                        // next-page request leaves the number as it was.
                        mQueryCurrentPage++;
                    }
                });
    }

    /**
     * Renders the CooperationUserInfo header item with the recycler_item_ff_info layout.
     */
    private class InfoItemRegister extends AbsSingleRecyclerRegister<CooperationUserInfo> {

        InfoItemRegister() {
            super(R.layout.recycler_item_ff_info);
        }

        @Override
        public Class<? extends CooperationUserInfo> getDataClass() {
            return CooperationUserInfo.class;
        }

        @Override
        public BaseRecyclerHolder<CooperationUserInfo> onCreateHolder(View itemView, int viewType) {
            return new ViewHolder(itemView, viewType);
        }

        class ViewHolder extends BaseRecyclerHolder<CooperationUserInfo> {
            FindFriendHeaderView headerView;

            public ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                // The root view of the info layout must be a FindFriendHeaderView, otherwise this
                // cast throws.
                headerView = (FindFriendHeaderView) itemView;
            }

            @Override
            public void setData(CooperationUserInfo data) {
                super.setData(data);
                if (data != null) {
                    headerView.setData(data);
                }
            }
        }
    }

    /**
     * One row of cooperation works. type selects the grid or the list layout in ArtItemRegister.
     */
    private class ArtBlock {
        public static final int TYPE_GRID = 0;
        public static final int TYPE_LIST = 1;
        final int type;
        final List<Cooperation> arts;

        public ArtBlock(int type, List<Cooperation> arts) {
            this.type = type;
            this.arts = arts;
        }
    }

    /**
     * Renders ArtBlock items, choosing per item between two layouts through getLayoutRes.
     */
    private class ArtItemRegister extends AbsRecyclerRegister<ArtBlock> {

        ArtItemRegister() {
            super(R.layout.recycler_item_ff_art_grid, R.layout.recycler_item_ff_art_list);
        }

        @Override
        public Class<? extends ArtBlock> getDataClass() {
            return ArtBlock.class;
        }

        @Override
        public int getLayoutRes(ArtBlock data) {
            // TYPE_GRID uses the grid layout, and any other type uses the list layout.
            return data.type == ArtBlock.TYPE_GRID ? R.layout.recycler_item_ff_art_grid : R.layout.recycler_item_ff_art_list;
        }

        @Override
        public BaseRecyclerHolder<ArtBlock> onCreateHolder(View itemView, int viewType) {
            return new ViewHolder(itemView, viewType);
        }

        class ViewHolder extends BaseRecyclerHolder<ArtBlock> {

            ArtBlockView blockView;

            ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                // Both art layouts must have an ArtBlockView as their root view for this cast.
                blockView = (ArtBlockView) itemView;
            }

            @Override
            public void setData(ArtBlock data) {
                super.setData(data);
                if (data != null) {
                    blockView.setData(data.arts);
                }
            }
        }
    }

    /**
     * One row of recruits. TYPE_RECRUIT holds club recruitment entries and TYPE_REQUEST holds
     * entries with user info. showTitle comes from hasArt in wrapperListForUi.
     */
    private class RecruitBlock {
        public static final int TYPE_RECRUIT = 0;
        public static final int TYPE_REQUEST = 1;
        final int type;
        final List<Recruit> recruits;
        final boolean showTitle;

        public RecruitBlock(int type, List<Recruit> recruits, boolean showTitle) {
            this.type = type;
            this.recruits = recruits;
            this.showTitle = showTitle;
        }
    }

    /**
     * Renders RecruitBlock items. TYPE_RECRUIT uses the recruit layout and RecruitHolder; the
     * other type uses the apply layout and ApplyHolder.
     */
    private class RecruitItemRegister extends AbsRecyclerRegister<RecruitBlock> {

        RecruitItemRegister() {
            super(R.layout.recycler_item_ff_recruit, R.layout.recycler_item_ff_apply);
        }

        @Override
        public Class<? extends RecruitBlock> getDataClass() {
            return RecruitBlock.class;
        }

        @Override
        public int getLayoutRes(RecruitBlock data) {
            return data.type == RecruitBlock.TYPE_RECRUIT ? R.layout.recycler_item_ff_recruit : R.layout.recycler_item_ff_apply;
        }

        @Override
        public BaseRecyclerHolder<RecruitBlock> onCreateHolder(View itemView, int viewType) {
            // viewType is compared with the layout id, so any value other than the recruit layout
            // gets an ApplyHolder.
            if (viewType == R.layout.recycler_item_ff_recruit) {
                return new RecruitHolder(itemView, viewType);
            } else {
                return new ApplyHolder(itemView, viewType);
            }
        }

        // 招聘
        class RecruitHolder extends BaseRecyclerHolder<RecruitBlock> {

            RecruitBlockView blockView;

            RecruitHolder(View itemView, int viewType) {
                super(itemView, viewType);
                blockView = (RecruitBlockView) itemView;
            }

            @Override
            public void setData(final RecruitBlock data) {
                super.setData(data);
                if (data != null) {
                    blockView.setData(data.showTitle, data.recruits);
                    // The listener is replaced on every bind so that it refers to the block
                    // currently bound, since holders are reused across items.
                    blockView.setOnJoinClubClickListener(new RecruitBlockView.OnJoinClubClickListener() {
                        @Override
                        public void joinClub(@android.support.annotation.NonNull String clubId) {
                            clickToJoinClub(clubId);
                        }

                        @Override
                        public void quickJoinClub(@android.support.annotation.NonNull String clubId) {
                            // Looks up the block's current position in the adapter data at click
                            // time. The result is -1 if the block is no longer in the list, and
                            // clickToQuickJoinClub then skips the list update.
                            clickToQuickJoinClub(mAdapter.getData().indexOf(data), clubId);
                        }
                    });
                }
            }
        }

        class ApplyHolder extends BaseRecyclerHolder<RecruitBlock> {

            ApplyBlockView blockView;

            ApplyHolder(View itemView, int viewType) {
                super(itemView, viewType);
                blockView = (ApplyBlockView) itemView;
            }

            @Override
            public void setData(RecruitBlock data) {
                super.setData(data);
                if (data != null) {
                    blockView.setData(data.showTitle, data.recruits);
                    // Rebuilt on every bind for the same reason as in RecruitHolder. The click
                    // goes through the invite permission check.
                    blockView.setOnInviteClickListener(new ApplyBlockView.OnInviteClickListener() {
                        @Override
                        public void onInviteClick(@android.support.annotation.NonNull String clubId, @android.support.annotation.NonNull String userId) {
                            clickToInvite(clubId, userId);
                        }
                    });
                }
            }
        }
    }

    /**
     * 检查权限->邀请加入工作室
     *
     * @param clubId
     */
    private void clickToInvite(final String clubId, final String userId) {
        // Opens the invite screen only after the server check passes. A rejection shows the
        // server's message as a toast.
        checkInvitePermission(clubId, userId).compose(this.<Boolean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                // The user id string is parsed to an int for the invite screen's intent.
                Intent intent = InviteJoinClubController.getStartIntent(CooperationHomeActivity.this, clubId, TypeParseUtil.parseInt(userId));
                startActivity(intent);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                ToastUtil.makeToast(throwable.getMessage());
            }
        });
    }

    /**
     * Delivered on the main thread. Marks the invited user as invited in each TYPE_REQUEST block
     * that lists them and redraws that block.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInviteEvent(InviteEvent event) {
        String userId = event.userId;
        List dataList = mAdapter.getData();
        for (Object o : dataList) {
            if (o instanceof RecruitBlock) {
                RecruitBlock recruitBlock = (RecruitBlock) o;
                if (recruitBlock.type == RecruitBlock.TYPE_REQUEST) {
                    if (recruitBlock.recruits != null && !recruitBlock.recruits.isEmpty()) {
                        for (Recruit recruit : recruitBlock.recruits) {
                            if (recruit.userInfo != null) {
                                if (TextUtils.equals(userId, recruit.userInfo.userId)) {
                                    int index = dataList.indexOf(recruitBlock);
                                    // The flag is set in place on the shared model object, so
                                    // notifyItemChanged rebinds the block with the new value.
                                    recruit.userInfo.hasInvitedToClubInt = 1;
                                    if (index != -1) {
                                        mAdapter.notifyItemChanged(index);
                                    }
                                    // Ends the search within this block only; the outer loop still
                                    // checks later blocks.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCooperationChangedEvent(CooperationChangedEvent event) {
        // Both this event and the card-creation event below refresh the header user info and the
        // button from the server.
        updateAdapterHeader();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateCardInfoSuccess(CreateCardEvent event) {
        updateAdapterHeader();
    }

    /**
     * Refreshes the header user info without reloading the list. It does nothing while the adapter
     * data is empty, and objs is the adapter's own list, edited directly.
     */
    private void updateAdapterHeader() {
        final List objs = mAdapter.getData();
        if (null != objs && !objs.isEmpty()) {
            final Object header = objs.get(0);
            getUserInfo().compose(this.<CooperationUserInfo>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<CooperationUserInfo>() {
                        @Override
                        public void accept(CooperationUserInfo cooperationUserInfo) {
                            updateUnreadMessage(cooperationUserInfo);
                            cooperationBtn.setVisibility(View.VISIBLE);
                            cooperationBtn.setArtNum(cooperationUserInfo.cooperationArtCount, cooperationUserInfo.cooperationUnreadCount);
                            // If the first item is already user info it is replaced. Otherwise the
                            // info is inserted at index 0 and every block shifts down by one.
                            if (header instanceof CooperationUserInfo) {
                                objs.set(0, cooperationUserInfo);
                            } else {
                                objs.add(0, cooperationUserInfo);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyCooperationEvent(ApplyCooperationEvent event) {
        // Finds the applied-to work by id in the art blocks, writes status 2 and the new apply id,
        // and redraws that block.
        String cooperationId = event.cooperationId;
        List dataList = mAdapter.getData();
        for (Object o : dataList) {
            if (o instanceof ArtBlock) {
                ArtBlock artBlock = (ArtBlock) o;
                if (artBlock.arts != null && !artBlock.arts.isEmpty()) {
                    for (Cooperation cooperation : artBlock.arts) {
                        if (cooperation != null && TextUtils.equals(cooperationId, cooperation.id)) {
                            int index = dataList.indexOf(artBlock);
                            // The existing status object is changed in place and assigned back to
                            // the same work.
                            Cooperation.ApplyStatus status = cooperation.status;
                            status.status = 2;
                            status.applyId = event.applyCooperationId;
                            cooperation.status = status;
                            if (index != -1) {
                                mAdapter.notifyItemChanged(index);
                            }
                            // Stops at the first matching work in this block; later blocks are
                            // still scanned.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the server whether userId may be invited to clubId, sending type "2". Emits true only
     * when the request succeeds and CheckResult.isResult() is true. Otherwise it emits an error
     * carrying the server's message.
     */
    private Observable<Boolean> checkInvitePermission(String clubId, String userId) {
        return Request.build("?m=Api&c=club&a=check_right_to_join")
                .setMethod(0)
                .addUrlParams("type", "2")
                .addUrlParams("club_id", clubId)
                .addUrlParams("join_user_id", String.valueOf(userId))
                .rx().flatMap(new Function<ApiResult, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull ApiResult apiResult) {
                        boolean result = apiResult.isSuccess() && apiResult.getSuccess(CheckResult.class).isResult();
                        if (result) {
                            return Observable.just(true);
                        } else {
                            return Observable.error(new Exception(apiResult.getMessage().getMessage()));
                        }
                    }
                });
    }


    /**
     * 检查权限->加入工作室
     *
     * @param clubId
     */
    private void clickToJoinClub(final String clubId) {
        // Shows a loading dialog while the permission check runs, then opens the apply-to-join
        // screen if it passes.
        joinClubCheckPermission(clubId)
                .compose(this.<Boolean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        showLoadingDialog();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                Intent intent = ApplyJoinClubController.getStartIntent(CooperationHomeActivity.this, clubId);
                startActivity(intent);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // A refused check reaches here with the server's message from
                // joinClubCheckPermission.
                ToastUtil.makeToast(throwable.getMessage());
            }
        });
    }

    /**
     * Uses the same check endpoint as the invite path, with type 1 and no user id, and the same
     * true-or-error result.
     */
    private Observable<Boolean> joinClubCheckPermission(String clubId) {
        return Request.build("?m=Api&c=club&a=check_right_to_join")
                .setMethod(0)
                .addUrlParams("type", String.valueOf(1))
                .addUrlParams("club_id", clubId)
                .rx().flatMap(new Function<ApiResult, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull ApiResult apiResult) {
                        boolean result = apiResult.isSuccess() && apiResult.getSuccess(CheckResult.class).isResult();
                        if (result) {
                            return Observable.just(true);
                        } else {
                            return Observable.error(new Exception(apiResult.getMessage().getMessage()));
                        }
                    }
                });
    }

    /**
     * 快速加入
     */
    private void clickToQuickJoinClub(final int index, final String clubId) {
        // Calls quick join and, on a true result, marks the matching club as joined inside the
        // block at index.
        quickJoinClub(clubId).compose(this.<Boolean>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        // The next list request sends has_club=1 after a quick-join that returned
                        // true.
                        if (result) {
                            mQueryHasClub = 1;
                        }
                        if (result && index != -1) {
                            // Reads the item at the index captured at click time and checks its
                            // type before casting.
                            Object o = mAdapter.getData().get(index);
                            if (o instanceof RecruitBlock) {
                                RecruitBlock recruitBlock = (RecruitBlock) o;
                                if (recruitBlock.recruits != null && !recruitBlock.recruits.isEmpty()) {
                                    int find = -1;
                                    // Finds the first recruit whose club id matches the joined
                                    // club.
                                    for (int i = 0; i < recruitBlock.recruits.size(); i++) {
                                        Recruit recruit = recruitBlock.recruits.get(i);
                                        if (recruit.club != null && TextUtils.equals(clubId, recruit.club.id)) {
                                            find = i;
                                            break;
                                        }
                                    }
                                    if (find != -1) {
                                        Recruit recruit = recruitBlock.recruits.get(find);
                                        if (recruit.club != null) {
                                            // The flag is set on the shared object. set writes the
                                            // same block back at its index, and notifyItemChanged
                                            // rebinds it.
                                            recruit.club.isMemberInt = 1;
                                            mAdapter.getData().set(index, recruitBlock);
                                            mAdapter.notifyItemChanged(index);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sends club_id as a body parameter. Emits true only when the request succeeds and the
     * returned item's isResult() is true; an unsuccessful response emits false.
     */
    private Observable<Boolean> quickJoinClub(final String clubId) {
        return Request.build("?m=Api&c=Club&a=quick_join_club")
                .setMethod(1)
                .addBodyParams("club_id", clubId)
                .rx().map(new Function<ApiResult, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull ApiResult apiResult) {
                        if (apiResult.isSuccess()) {
                            ComicClubPermissionItem item = apiResult.getSuccess(ComicClubPermissionItem.class);
                            if (item.isResult()) {
                                // Stores the joined club id under the same key that onCreate reads
                                // to compute has_club.
                                SettingsManagement.user().put("comicClubId", clubId);
                            }
                            return item.isResult();
                        }
                        return false;
                    }
                });
    }
}
