/*
 * Runs a user home tab: a three-column RecyclerView grid of module entries under a collapsible
 * AppBarLayout that shows a create-card prompt, a character card, or nothing. onReload blocks
 * overlapping or hidden loads, then onInitData zips three requests into one NewUserInitData,
 * caches it as JSON, and falls back to that cache or a built-in list on error. onSetView writes
 * the entries into mList from index 1. showUserInfo then picks a header mode, which puts an
 * Integer at mList index 0 and hands mList to the adapter. EventBus events, received only between
 * onStart and onStop, feed back into the same reload and mode methods.
 */
package com.evneren.gugu.modules.new_user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.PermissionUtils;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.beginner.CreateCharacterCardGuidePage;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.data.model.home.MyComicGroupCount;
import com.evneren.gugu.data.model.home.alert.HomepageAlert;
import com.evneren.gugu.data.model.user.module.NewUserClickVal;
import com.evneren.gugu.data.model.user.module.NewUserGetMyList;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.start.LiveStartActivity;
import com.evneren.gugu.module.square.discover.expansion.dialog.GetMicPermissionDialog;
import com.evneren.gugu.module.square.view.SquareBannerClickProcess;
import com.evneren.gugu.modules.highlight.GuideDialogModel;
import com.evneren.gugu.modules.highlight.util.HighLightSettings;
import com.evneren.gugu.modules.highlight.val.GuideDialogVal;
import com.evneren.gugu.modules.highlight.view.GuideDialog;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.new_user.adapter.NewUserAdapter;
import com.evneren.gugu.modules.new_user.event.ClickItemEvent;
import com.evneren.gugu.modules.new_user.event.GuideDialogEvent;
import com.evneren.gugu.modules.new_user.event.NormalHeaderItemEvent;
import com.evneren.gugu.modules.new_user.event.UnSignEvent;
import com.evneren.gugu.modules.new_user.item.NormalHeaderItem;
import com.evneren.gugu.modules.new_user.item.UserHeaderItem;
import com.evneren.gugu.modules.new_user.val.NewUserInitData;
import com.evneren.gugu.modules.new_user.view.CanScrollGridLayoutManager;
import com.evneren.gugu.modules.new_user.view.CofirmChangeDialog;
import com.evneren.gugu.modules.new_user.view.VipExpireDialog;
import com.evneren.gugu.modules.setting.FileSettingActivity;
import com.evneren.gugu.modules.setting.SettingActivity;
import com.evneren.gugu.modules.spdiy.activity.EditSpCharacterActivity;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.spdiy.card.CharacterCardEditorPanel;
import com.evneren.gugu.modules.spdiy.card.CharacterCardView;
import com.evneren.gugu.modules.spdiy.dialog.CreateFirstSpCharacterDialog;
import com.evneren.gugu.modules.spdiy.event.DeleteRoleCardEvent;
import com.evneren.gugu.modules.spdiy.event.RoleCardChangedEvent;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.gugu.modules.welcome.api.LoginApi;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusInsetFrameLayout;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements HomeActivity.OnTabChangeListener only to record the tab index that HomeActivity
 * reports.
 */
public class NewUserFragment extends BaseFragment implements HomeActivity.OnTabChangeListener {

    /**
     * Counts the adapter positions taken by the header slot plus the module entries. The item
     * decoration uses it to tell grid cells from later rows. It is 7 until a non-empty module list
     * arrives, and then it becomes that list's size plus one. Being static, it is shared by every
     * instance.
     */
    public static int ITEM_LENGTH = 7;
    /**
     * Request code that onRequestPermissionsResult matches against the audio permission request
     * made in onClickItemEvent.
     */
    private static final int REQUEST_PERMISSION_AUDIO    = 100;
    /** 1-based row of the coin-earning (newcomer welfare) module: mode slot, works, then it; see MeNewcomerWelfareGuidePage. */
    public static final int GUIDE_INDEX = 3;

    public static NewUserFragment newInstance() {
        return new NewUserFragment();
    }

    private ChuManRefreshLayout vRefreshLayout;
    private RecyclerView rvContent;
    private LinearLayout llNoLogin;
    private ComicLoadingWidget vLoading;
    private NewUserAdapter adapter;
    private CanScrollGridLayoutManager gridLayoutManager;
    private LinearLayout llUnSignActivity;
    private SimpleDraweeView sdvUnSignActivity;
    private TextView tvUnSignActivity;
    /**
     * Becomes true once the item decoration has computed offsets for a child. onSetView adds the
     * decoration only while this is false, and onViewCreated resets it for each new view.
     */
    private boolean is_first;

    /**
     * Height in pixels given to the app bar in normal mode, which leaves the card area one pixel
     * tall.
     */
    private final static int NORMAL_APPBAR_HEIGHT = 1;
    /**
     * Stays 0 until the global layout listener in showNoCardMode has measured the create-card
     * image. Until then, showNoCardMode applies 0 or the last measured value.
     */
    private int NO_CARD_APPBAR_HEIGHT;
    /**
     * Set in showCardMode to the card's top margin plus its height plus its bottom margin.
     */
    private int CARD_APPBAR_HEIGHT;
    /**
     * Adapter data. Index 0 holds the header mode as an Integer once a mode method has run: 0 for
     * no card, 1 for a card, 2 for normal. Module entries follow from index 1.
     */
    private ArrayList<Object> mList = new ArrayList<>();
    private MyComicGroupCount mData;
    private UserProfile mUserData;
    private ImageActionTitleBar mTitleBarView;
    private StatusInsetFrameLayout mContentView;
    private AppBarLayout mAppBar;
    /**
     * Set by onReload and cleared by onSetView, the request error handler, onStop, onDestroyView
     * and the logged-out branch. While it is true, further reloads return at once.
     */
    private boolean mLoading;
    /**
     * Mirrors the last value given to setEnableRefresh. The scroll and offset listeners therefore
     * disable refresh only when the state actually changes.
     */
    private boolean isEnableRefresh = true;
    private ImageView btnChangeType;
    private CharacterCardView mCardView;
    private ImageView mCreateCardView;
    private LinearLayout mCharacterCardContainer;
    private VipExpireDialog vipExpireDialog;
    /**
     * Last tab index HomeActivity reported, or -1 before any report.
     */
    private int mCurrentTabByHomeAct = -1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_user,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Binds the views, then wires refresh, the grid, the loading widget, the buttons, the
        // title bar and the card area. onReload can run here before configTitleBar and
        // configCardInfo bind their views. That works because its results arrive through observeOn
        // on the main thread, so they are handled after this method returns.
        super.onViewCreated(view, savedInstanceState);
        vRefreshLayout = (ChuManRefreshLayout) view.findViewById(R.id.refresh_layout);
        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        llNoLogin = (LinearLayout) view.findViewById(R.id.ll_no_login);
        llUnSignActivity = (LinearLayout) view.findViewById(R.id.ll_unsign_activity);
        sdvUnSignActivity = (SimpleDraweeView) view.findViewById(R.id.iv_unsign_activity);
        tvUnSignActivity = (TextView) view.findViewById(R.id.tv_unsign_activity);
        vLoading = (ComicLoadingWidget) view.findViewById(R.id.clw_loading);
        is_first =false;
        // A pull waits 500 ms on a timer and then reloads on the main thread. bindToLifecycle
        // drops the pending reload if the lifecycle ends first.
        vRefreshLayout.setRefreshListener(() -> Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(aLong -> onReload(), LogUtils::e));
        // Pull-to-refresh starts disabled. The scroll and app bar offset listeners turn it on only
        // when the content is at its top.
        vRefreshLayout.setEnableRefresh(false);
        adapter = new NewUserAdapter();
        gridLayoutManager = new CanScrollGridLayoutManager(getContext(), 3);
        // Position 0 and any String entry span all three columns, while null and every other entry
        // take one cell. For example, a String at position 7 fills its whole row, and a null at
        // position 1 sits in the first column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return gridLayoutManager.getSpanCount();
                } else {
                    Object o = adapter.getItemByPosition(position);
                    if(o==null){
                        return 1;
                    }else if(o instanceof String){
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            }
        });
        rvContent.setAdapter(adapter);
        rvContent.setHasFixedSize(true);
        rvContent.setLayoutManager(gridLayoutManager);

        //加载样式
        vLoading.setComicLoading(0, 0, 0);
        vLoading.setVisibility(View.VISIBLE);
        // Retry resets the loading widget to its initial state before reloading. onReload still
        // refuses if a load is already running.
        vLoading.setOnLoadingAgainClickListener((v) -> {
            vLoading.setComicLoading(0, 0, 0);
            onReload();
        });
        mCardView = view.findViewById(R.id.card_view);
        // Loads at once only when the user-visible hint is set. Otherwise, onResume and
        // onHiddenChanged start the load.
        if (getUserVisibleHint()) {
            onReload();
        }
        updateLoginUIState();

        // Throttled to one click per second, so a double tap opens the welcome screen only once.
        // The null check covers a click after the fragment has detached.
        RxView.clicks(view.findViewById(R.id.btn_login))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("wdl17");
                    if (getActivity() != null) {
                        WelcomeActivity.openWelcome(getActivity(), true);
                    }
                }, LogUtils::e);
        RxView.clicks(view.findViewById(R.id.btn_clean))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(o -> startActivity(new Intent(getActivity(), FileSettingActivity.class)), LogUtils::e);
        configTitleBar(view);
        configCardInfo(view);
    }

    /**
     * Both click streams are throttled to one per second. The create prompt opens the role card
     * gallery, and the visible card opens the card editor panel in replace mode.
     */
    private void configCardInfo(View view) {
        mCreateCardView = view.findViewById(R.id.iv_create_character_card);
        RxView.clicks(mCreateCardView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("w200");
                    openEditCharacter();
                }, LogUtils::e);
        mCharacterCardContainer = view.findViewById(R.id.ll_character_card);
        RxView.clicks(mCharacterCardContainer)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> openEditCard(), LogUtils::e);
    }

    private void openEditCard() {
        CharacterCardEditorPanel.showInReplaceMode(getFragmentManager());
    }

    private void openEditCharacter() {
        // Clears the R.id.id_tag_data tag on the create prompt before the gallery opens.
        mCreateCardView.setTag(R.id.id_tag_data, null);
        SpCharacterGalleryActivity.openForChooseRoleCard(this, "FROM_USER_HOMEPAGE");
    }

    private void showNoCardMode() {
        // Swaps the card container for the create prompt and resizes the app bar to fit the
        // prompt.
        mCreateCardView.setVisibility(View.VISIBLE);
        mCharacterCardContainer.setVisibility(View.INVISIBLE);
        // Acts only while the height is not yet set and removes itself once it is, so sizing
        // happens once. Height follows width at 88:353, so a 1059px width gives 264px.
        mCreateCardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            if (mCreateCardView.getLayoutParams().height <= 0) {
                int widget = mCreateCardView.getWidth();
                mCreateCardView.getLayoutParams().height = (int) (widget * (88 * 1.0 / 353));
                // On API 21 and up, the status bar height is added to the margin and the app bar
                // height. At density 3, 17dp is 51px. With a 72px status bar and the 264px height
                // from the example above, the margin is 123 and the app bar is 387.
                if (shouldCaculateStatusBar()) {
                    ((FrameLayout.LayoutParams) (mCreateCardView.getLayoutParams())).topMargin = DisplayUtils.dp2px(17) + DisplayUtils.getStatusHeightPx();
                    NO_CARD_APPBAR_HEIGHT = mCreateCardView.getLayoutParams().height + DisplayUtils.dp2px(17) + DisplayUtils.getStatusHeightPx();
                } else {
                    ((FrameLayout.LayoutParams) (mCreateCardView.getLayoutParams())).topMargin = DisplayUtils.dp2px(17);
                    NO_CARD_APPBAR_HEIGHT = mCreateCardView.getLayoutParams().height + DisplayUtils.dp2px(17);
                }
                mAppBar.getLayoutParams().height = NO_CARD_APPBAR_HEIGHT;
                mAppBar.requestLayout();
            }
            if (mCreateCardView.getLayoutParams().height > 0) {
                mCreateCardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            }
        });
        // Applies the height measured so far. When the listener measures first, it sets the app
        // bar again itself.
        mAppBar.getLayoutParams().height = NO_CARD_APPBAR_HEIGHT;
        mAppBar.requestLayout();
        mTitleBarView.setVisibility(View.VISIBLE);
        btnChangeType.setVisibility(View.GONE);
        initTitleBarAlpha();

        // 更新标题
        if(mList.get(0) instanceof Integer){
            setContentListItem(0,0);
        } else {
            // Index 0 holds a module entry instead of a mode, as it does after a first load
            // appended entries from index 0. The mode is therefore inserted in front, and every
            // entry moves one place right.
            mList.add(0,0);
        }
        // Forces a full rebind, since the header at position 0 changed and an insertion may have
        // shifted every later position.
        adapter.setData(mList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the card container with the given card and sizes the app bar around it. It also shows
     * the button that opens the confirm dialog for changing the setting.
     */
    private void showCardMode(RoleCardInfo data) {
        mCreateCardView.setVisibility(View.INVISIBLE);
        mCharacterCardContainer.setVisibility(View.VISIBLE);
        if (shouldCaculateStatusBar()) {
            ((LinearLayout.LayoutParams) (mCardView.getLayoutParams())).topMargin = DisplayUtils.dp2px(17) + DisplayUtils.getStatusHeightPx();
        } else {
            ((LinearLayout.LayoutParams) (mCardView.getLayoutParams())).topMargin = DisplayUtils.dp2px(17);
        }
        mCardView.setData(data);
        // For example, a top margin of 123, a card height of 600 and a bottom margin of 0 give an
        // app bar of 723.
        CARD_APPBAR_HEIGHT = ((LinearLayout.LayoutParams) (mCardView.getLayoutParams())).topMargin
                + mCardView.getHeight() + ((LinearLayout.LayoutParams) (mCardView.getLayoutParams())).bottomMargin;
        mAppBar.getLayoutParams().height = CARD_APPBAR_HEIGHT;
        mAppBar.requestLayout();
        mTitleBarView.setVisibility(View.VISIBLE);
        btnChangeType.setVisibility(View.VISIBLE);
        initTitleBarAlpha();
        // Same index 0 handling as in showNoCardMode, with mode 1.
        if(mList.get(0) instanceof Integer){
            setContentListItem(0,1);
        } else {
            mList.add(0,1);
        }
        adapter.setData(mList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Mode 2 hides the create prompt, the card and the title bar, and collapses the app bar to one
     * pixel. The scroll listener, not the offset listener, then controls refresh.
     */
    private void showNormalMode() {
        if(mList.get(0) instanceof Integer){
            setContentListItem(0,2);
        } else {
            mList.add(0,2);
        }
        adapter.setData(mList);
        adapter.notifyDataSetChanged();
        mCreateCardView.setVisibility(View.INVISIBLE);
        mCharacterCardContainer.setVisibility(View.INVISIBLE);
        mAppBar.getLayoutParams().height = NORMAL_APPBAR_HEIGHT;
        mAppBar.requestLayout();
        mTitleBarView.setVisibility(View.GONE);
        btnChangeType.setVisibility(View.GONE);
        initTitleBarAlpha();
    }

    /**
     * Makes the title bar background and the status bar area fully transparent. The offset
     * listener raises both as the app bar collapses.
     */
    private void initTitleBarAlpha() {
        mTitleBarView.setBackgroundAlpha(0);
        setStatusBarColor(0);
    }

    private void configTitleBar(View view) {
        mTitleBarView = view.findViewById(R.id.title_bar);
        mTitleBarView.showBackIcon(false);
        // The settings button opens settings when logged in and the welcome screen otherwise. The
        // analytics event is tracked only on the logged-in path.
        mTitleBarView.addImageButton(R.drawable.icon_setting_56_black, ResourcesUtils.getColor(R.color.color_222222), view1 -> {
            if (SettingsManagement.isLogin()) {
                AnalyticsUtil.trackEvent("w1");
                SettingActivity.open(getContextProxy());
            } else {
                WelcomeActivity.openWelcome(getContextProxy(), true);
            }
        });
        mTitleBarView.setAllImageActionBackground(R.drawable.bg_000000_circle);
        mAppBar = view.findViewById(R.id.app_bar);
        mContentView = view.findViewById(R.id.insert_frame);
        // Needs mContentView, bound just above. setStatusBarColor writes to it.
        setStatusBarColor(0);
        // On API 21 and up, the title bar is pushed below the status bar by that bar's height.
        if (shouldCaculateStatusBar()) {
            ((FrameLayout.LayoutParams) (mTitleBarView.getLayoutParams())).topMargin = DisplayUtils.getStatusHeightPx();
            mTitleBarView.requestLayout();
        }
        // Handles only the normal header mode. There the app bar is collapsed, so its offset
        // cannot tell whether the list is at its top. Refresh is enabled while the header's bottom
        // equals its height, for example a bottom of 400 on a 400px header whose top is at 0.
        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                View view = rvContent.getLayoutManager().findViewByPosition(0);
                if (view instanceof UserHeaderItem) {
                    if(((UserHeaderItem) view).getUserInfoItem() instanceof NormalHeaderItem){
                        if (Math.abs(view.getBottom()) == view.getHeight()) {
                            vRefreshLayout.setEnableRefresh(true);
                            isEnableRefresh = true;
                        } else if (isEnableRefresh) {
                            vRefreshLayout.setEnableRefresh(false);
                            isEnableRefresh = false;
                        }
                    }
                }
            }
        });
        // Handles every header mode except normal. The collapse ratio is the offset divided by the
        // app bar height less 44dp, and less the status bar on API 21 and up, capped at 1. For
        // example, height 723, 44dp as 132 and status bar 72 give a range of 519. An offset of
        // -259 gives a ratio of about 0.499 and an alpha of 127. Refresh is enabled only at ratio
        // 0, when the bar is fully expanded.
        mAppBar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            if (rvContent.getLayoutManager().findViewByPosition(0) instanceof UserHeaderItem) {
                if(!(((UserHeaderItem) rvContent.getLayoutManager().findViewByPosition(0)).getUserInfoItem() instanceof NormalHeaderItem)){
                    float ratio;
                    if (shouldCaculateStatusBar()) {
                        ratio = Math.min(1, Math.abs(verticalOffset) / (float) ((mAppBar.getHeight() - DisplayUtils.dp2px(44)) - DisplayUtils.getStatusHeightPx()));
                    } else {
                        ratio = Math.min(1, Math.abs(verticalOffset) / (float) (mAppBar.getHeight() - DisplayUtils.dp2px(44)));
                    }
                    mTitleBarView.setBackgroundAlpha((int) (ratio * 255));
                    setStatusBarColor((int) (ratio * 255));
                    if (ratio == 0.0f) {
                        vRefreshLayout.setEnableRefresh(true);
                        isEnableRefresh = true;
                    } else if (isEnableRefresh) {
                        vRefreshLayout.setEnableRefresh(false);
                        isEnableRefresh = false;
                    }
                }
            }
        });
        // Receives the same status bar offset as the title bar. Its clicks are throttled before
        // the confirm dialog opens.
        btnChangeType = view.findViewById(R.id.btn_change_type);
        if (shouldCaculateStatusBar()) {
            ((FrameLayout.LayoutParams) (btnChangeType.getLayoutParams())).topMargin = DisplayUtils.getStatusHeightPx();
            btnChangeType.requestLayout();
        }
        RxView.clicks(btnChangeType)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("w206");
                    showConfirmChangeDialog();
                }, LogUtils::e);
    }

    private void updateLoginUIState(){
        // The promo panel is hidden on every call. onUnSignEvent can show it again, but only when
        // logged out.
        llUnSignActivity.setVisibility(View.GONE);
        if (SettingsManagement.isLogin()) {
            vRefreshLayout.setVisibility(View.VISIBLE);
            llNoLogin.setVisibility(View.GONE);
        } else {
            vRefreshLayout.setVisibility(View.GONE);
            llNoLogin.setVisibility(View.VISIBLE);
            vLoading.setVisibility(View.GONE);
        }
    }

    public void onReload() {
        // Returns while a load is running or while the fragment is not visible, so resume, show,
        // retry and refresh triggers collapse into one request. When logged out there is no
        // request, and the flag is cleared at once.
        if(mLoading || !isVisible()) return;
        mLoading = true;
        updateLoginUIState();
        if (SettingsManagement.isLogin()) {
            onInitData();
        }else{
            mLoading=false;
        }
    }

    private void onInitData() {
        // On success, onSetView fills mList. The profile is then read from Settings rather than
        // from the zip result. A missing profile or missing setting leaves the loading widget
        // showing, in its empty state, and skips the header mode, so the adapter is not updated.
        // On error, the flag is cleared and the spinner is stopped.
        onRequestNetWork()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.bindToLifecycle(this))
                .subscribe(bean -> {
                    onSetView(bean);
                    mUserData = Settings.getUserProfile();
                    if (mUserData == null || mUserData.setting == null) {
                        // 没拿到角色卡状态和用户信息，直接请求失败
                        vLoading.setVisibility(View.VISIBLE);
                        vLoading.setComicLoading(4, R.drawable.empty_comic, 0);
                    } else {
                        showUserInfo();
                        vLoading.setVisibility(View.GONE);
                    }
                }, e -> {
                    mLoading=false;
                    vRefreshLayout.finishRefreshing();
                    e.printStackTrace();
                });
    }



    /**
     * The cache is keyed by the request string that onRequestNetWork also writes under. Cached
     * JSON is parsed on the io scheduler. Without a cache, a built-in module list is used,
     * preceded by a null entry that lands in one grid cell.
     */
    private Observable<NewUserInitData> onCatchData() {
        String json = Settings.getUserMyListCacheString("?m=Api&c=Comic&a=myComicGroupCount4.8.7");
        Observable<NewUserInitData> cache;
        if (!TextUtils.isEmpty(json)) {
            cache = Observable.just(json).map(s -> JSONHelper.fromJson(s, NewUserInitData.class))
                    .subscribeOn(Schedulers.io());

        } else {
            NewUserGetMyList staticData = JSONHelper.fromJson("{\"my_list\":[{\"obj_id\":10,\"obj_name\":\"\\u4f5c\\u54c1\",\"obj_url\":\"\",\"obj_count\":5,\"obj_list\":{},\"obj_subhead\":\"\"},{\"obj_id\":9,\"obj_name\":\"\\u8d5a\\u91d1\\u5e01\",\"obj_url\":\"\",\"obj_count\":1,\"obj_list\":{},\"obj_subhead\":\"\"},{\"obj_id\":3,\"obj_name\":\"\\u9891\\u9053\",\"obj_url\":\"\",\"obj_count\":0,\"obj_list\":{},\"obj_subhead\":\"\"},{\"obj_id\":4,\"obj_name\":\"\\u5e08\\u5f92\\u90e8\\u843d\",\"obj_url\":\"\",\"obj_count\":0,\"obj_list\":{},\"obj_subhead\":\"\"},{\"obj_id\":6,\"obj_name\":\"\\u6d4f\\u89c8\\u8bb0\\u5f55\",\"obj_url\":\"\",\"obj_count\":0,\"obj_list\":{},\"obj_subhead\":\"\"}]}",
                    NewUserGetMyList.class);
            NewUserInitData data = new NewUserInitData();
            ArrayList<Object> list = new ArrayList<>();
            list.add(null);
            list.addAll(staticData.list);
            data.list = list;
            cache = Observable.just(data).subscribeOn(Schedulers.io());
        }
        return cache;
    }

    private Observable<NewUserInitData> onRequestNetWork() {
        // zip emits only when all three requests succeed, so one failure sends the whole load to
        // the error path. The combiner trims mList to the header plus the new entries. For
        // example, with mList at size 10 and 6 new entries, 10-1-6 is 3, so indexes 9, 8 and 7 are
        // removed, leaving 7, and ITEM_LENGTH becomes 7. An empty list trims nothing and keeps the
        // old ITEM_LENGTH.
        return Observable.zip(onRequestMyList(), RepositoryProvider.getHomeRepository().getMyComicGroupCount(), LoginApi.getUserProfile(), (myList, myComicGroupCount, userProfile) -> {
                    NewUserInitData data = new NewUserInitData();

                    if (!CollectionUtils.isEmpty(myList)) {
                        if (mList.size() - 1 - myList.size() > 0) {
                            for (int i = mList.size(); i > myList.size() + 1; i--) {
                                mList.remove(i - 1);
                            }
                        }

                        ITEM_LENGTH = myList.size() + 1;
                    }
                    mData = myComicGroupCount;
                    data.list = new ArrayList<>();
                    data.list.addAll(myList);
                    data.countData = mData;
                    return data;
                })
                .doOnNext(newUserInitData -> Settings.setUserMyListCacheString("?m=Api&c=Comic&a=myComicGroupCount4.8.7",JSONHelper.toJson(newUserInitData, NewUserInitData.class)))
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    if(throwable instanceof ApiException){
                        switch (((ApiException) throwable).getErrorCode()){
                           case "error_888":
                                vRefreshLayout.setVisibility(View.GONE);
                                llNoLogin.setVisibility(View.VISIBLE);
                                vLoading.setVisibility(View.GONE);
                                break;
                        }
                    } else if(throwable instanceof com.evneren.lib.core.exception.ApiException){
                        switch (((com.evneren.lib.core.exception.ApiException)throwable).getCode()){
                            case "error_888":
                                vRefreshLayout.setVisibility(View.GONE);
                                llNoLogin.setVisibility(View.VISIBLE);
                                vLoading.setVisibility(View.GONE);
                                break;
                        }
                    }
                    return onCatchData();
                });
    }

    private Observable<List<NewUserClickVal>> onRequestMyList() {
        return RepositoryProvider.providerUser().listMyModule();
    }

    @Subscribe
    public void onDeleteRoleCardEvent(DeleteRoleCardEvent event) {
        showNoCardMode();
    }

    /**
     * Requires mUserData and its setting to be loaded. Only the card style is replaced before the
     * card is rendered again.
     */
    @Subscribe
    public void onRoleCardChangedEvent(RoleCardChangedEvent event) {
        mUserData.setting.cardInfo.style = event.styleInfo;
        mCardView.setData(mUserData.setting.cardInfo);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events reach the subscribers only between onStart and onStop, where the fragment
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        onReload();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared here so that a later reload is not blocked when a pending request never reaches
        // onSetView or the error handler.
        mLoading =false;
        vRefreshLayout.finishRefreshing();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Overwrites the slot when it exists and otherwise appends, so an index past the end lands at
     * the end. For example, with mList empty, index 1 is appended at index 0, and with size 1,
     * index 1 becomes the second element.
     */
    private void setContentListItem(int index,Object o){
        if(mList.size() >= index + 1){
            mList.set(index,o);
        }else{
            mList.add(o);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onReload();
        }
    }

    @Subscribe
    public void onResult(GuideDialogEvent event) {
        // The fan guide shows when fan_info has a non-zero user_id and getHL46 returns true. The
        // like guide then follows in its callback, under the matching like_info checks and
        // getHL47. Without the fan guide, the like guide shows directly. Each key is set right
        // after its guide is shown.
        if (event.type.equals(GuideDialogModel.GET_FIRST_FAN_AND_LIKE)) {
            if (event.actionResult) {
                GuideDialogVal val = (GuideDialogVal) event.data;
                if (val.fan_info != null && val.fan_info.user_id != 0 && HighLightSettings.getHL46()) {// 粉丝引导
                    GuideDialog.setView(getContext(), getChildFragmentManager(), 1, val.fan_info, () -> {
                        if (val.like_info != null && val.like_info.user_id != 0 && HighLightSettings.getHL47()) {//喜欢我的
                            GuideDialog.setView(getContext(), getChildFragmentManager(), 2, val.like_info);
                            HighLightSettings.setHighLightKey("HL_47");
                        }
                    });
                    HighLightSettings.setHighLightKey("HL_46");

                } else if (val.like_info != null && val.like_info.user_id != 0 && HighLightSettings.getHL47()) {//喜欢我的
                    GuideDialog.setView(getContext(), getChildFragmentManager(), 2, val.like_info);
                    HighLightSettings.setHighLightKey("HL_47");

                }
            }
        }
    }

    @Subscribe
    public void onVipResult(VipPrice vipPrice) {
        onReload();
    }

    @Subscribe
    public void onUnSignEvent(UnSignEvent event){
        // Only the first alert is used, and an empty or null list changes nothing. The panel
        // becomes visible only when logged out, while its text, image and click are set either
        // way.
        List<HomepageAlert> homepageAlerts = (List<HomepageAlert>) event.getData();
        if(homepageAlerts != null && homepageAlerts.size()>0){
            HomepageAlert alert = homepageAlerts.get(0);
            llUnSignActivity.setVisibility(SettingsManagement.isLogin() ? View.GONE : View.VISIBLE);
            tvUnSignActivity.setText(alert.objName);
            sdvUnSignActivity.setImageURI(QiniuUtil.fixQiniuServerUrl(alert.objImgUrl,63,63));
            sdvUnSignActivity.setOnClickListener(v -> {
                SquareBannerClickProcess.performHomepageAlertClick(getContextProxy(),alert);
            });
        }
    }

    @Subscribe
    public void onUserHeaderEvent(NormalHeaderItemEvent event){
        // Type 93 changes the character setting. Type 94 opens settings when logged in and the
        // welcome screen otherwise. Other types are ignored.
        switch (event.type){
            case 93:
               changeCharacterSetting();
                break;
            case 94:
                if (SettingsManagement.isLogin()) {
                    AnalyticsUtil.trackEvent("w1");
                    SettingActivity.open(getContextProxy());
                } else {
                    WelcomeActivity.openWelcome(getContext(), true);
                }
                break;
        }
    }

    @Subscribe
    public void onClickItemEvent(ClickItemEvent event){
        // Event 22 opens live start when audio permission is held. Otherwise it requests
        // permission, and onRequestPermissionsResult continues the flow.
        switch (event.eventId){
            case 22:
                if(PermissionUtils.checkAudioPermission(getActivity())){
                    AnalyticsUtil.trackEvent("w300");
                    LiveStartActivity.open(new ContextProxy(this));
                } else {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_AUDIO);
                }
                break;
        }
    }

    @MainThread
    private void onSetView(NewUserInitData bean) {
        vRefreshLayout.finishRefreshing();
        if (bean != null) {
            if (bean.list != null) {
                for (int i = 0; i < bean.list.size(); i++) {
                    setContentListItem(i + 1,bean.list.get(i));
                }
            }
            mData = bean.countData;
        }

        // Each entry whose objId is 1 gets objUrl set to the group count and the comic count
        // joined by a comma. For example, 3 and 12 give "3,12". This is skipped when no count data
        // has arrived.
        for (int i = 0; i <mList.size() ; i++) {
            if(mList.get(i) instanceof NewUserClickVal){
                if(((NewUserClickVal) mList.get(i)).objId==1){
                      if (mData != null) {
                        ((NewUserClickVal) mList.get(i)).objUrl=mData.getMygroup_count()+","+mData.getMycomic_count();
                        }
                }
            }
        }
        if (!is_first) {
            // Draws the grid dividers. While positions 1 to ITEM_LENGTH-1 are module cells,
            // position modulo 3 gives the column: 1 is the first, 2 the second and 0 the third,
            // because position 0 fills a full row. For example, position 4 is in the first column.
            rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
                Paint dividerPaint = new Paint();
                {
                    dividerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    dividerPaint.setColor(ContextCompat.getColor(AppUtils.getApplication(), R.color.color_f2f2f2));
                }
                @Override
                public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    super.onDrawOver(c, parent, state);
                    c.save();
                    final int childCount = parent.getChildCount();
                    // _1Px holds the list's left padding. Each bottom line starts at that padding
                    // times the column number and ends at the child width times the column number.
                    final int _1Px = parent.getPaddingLeft();
                    for (int i = 0; i < childCount; i++) {
                        final View child = parent.getChildAt(i);
                        final float top = child.getBottom();
                        final float bottom = top + DisplayUtils.dp2px((float) (1));
                        final int position = parent.getChildAdapterPosition(child);
                        if (position > 0 && position < ITEM_LENGTH) {
                            int line = position % 3;
                            if (line == 2) {
                                // The first and second columns also get a 0.5dp vertical line at
                                // their right edge, while the third column gets only a bottom
                                // line.
                                c.drawRect(_1Px * 2, top, child.getWidth() * 2, bottom, dividerPaint);
                                c.drawRect(child.getWidth() * 2 + child.getPaddingLeft(), child.getTop(), child.getWidth() * 2 + DisplayUtils.dp2px((float) (0.5)) + child.getPaddingLeft(), child.getBottom(), dividerPaint);
                            } else if (line == 1) {
                                c.drawRect(_1Px, top, child.getWidth(), bottom, dividerPaint);
                                c.drawRect(child.getWidth(), child.getTop(), child.getWidth() + DisplayUtils.dp2px((float) (0.5)), child.getBottom(), dividerPaint);
                            } else if (line == 0) {
                                c.drawRect(_1Px * 3, top, child.getWidth() * 3, bottom, dividerPaint);
                            }
                        }
                    }
                    c.restore();
                }

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    final int position = parent.getChildAdapterPosition(view);
                    // Within the module cells, the first column gets 0.25dp on its right, the
                    // middle 0.25dp on both sides and the last 0.25dp on its left. Adjacent cells
                    // are therefore 0.5dp apart, and each cell has 1dp below it. Position
                    // ITEM_LENGTH gets no offset, and counting restarts after it. With ITEM_LENGTH
                    // 7, position 8 is treated as a first column.
                    if (position > 0 && position < ITEM_LENGTH) {
                        int line = position % 3;
                        if (line == 1) {
                            outRect.set(0, 0, DisplayUtils.dp2px((float) (0.25)), DisplayUtils.dp2px(1f));
                        }
                        if (line == 2) {
                            outRect.set(DisplayUtils.dp2px((float) (0.25)), 0, DisplayUtils.dp2px((float) (0.25)), DisplayUtils.dp2px(1f));
                        }
                        if (line == 0) {
                            outRect.set(DisplayUtils.dp2px((float) (0.25)), 0, 0, DisplayUtils.dp2px(1f));
                        }
                    }else if(position>ITEM_LENGTH){
                        if ((position-ITEM_LENGTH )% 3 == 1) {
                            outRect.set(0, 0, DisplayUtils.dp2px((float) (0.25)), DisplayUtils.dp2px(1f));
                        }
                        if ((position-ITEM_LENGTH) % 3 == 2) {
                            outRect.set(DisplayUtils.dp2px((float) (0.25)), 0, DisplayUtils.dp2px((float) (0.25)), DisplayUtils.dp2px(1f));
                        }
                        if ((position-ITEM_LENGTH) % 3 == 0) {
                            outRect.set(DisplayUtils.dp2px((float) (0.25)), 0, 0, DisplayUtils.dp2px(1f));
                        }
                    }
                    // Marks the decoration as attached, so later calls to onSetView do not add it
                    // again.
                    is_first = true;
                }
            });
        }
        // Requests the fan and like data only when counts are present, the fragment is visible,
        // getHL39 and getHL50 are both false and the status parses to 0. The answer comes back as
        // a GuideDialogEvent handled by onResult.
        if(mData != null && isVisible() && !HighLightSettings.getHL39() && !HighLightSettings.getHL50() && TypeParseUtil.parseInt(mData.getNewbietask_status())==0){
            new GuideDialogModel(getActivity()).getFirstFanAndLikeRequest();
        }
        mLoading=false;
    }

    private void showUserInfo() {
        // hasCharacter 0 takes priority over isShowCard. Only an isShowCard of exactly 1 shows the
        // card, and any other value gives normal mode.
        if (mUserData.setting.hasCharacter == 0) {
            // 没有人设
            showNoCardMode();
            showCreateCharacterCardGuide();
        } else if (mUserData.setting.isShowCard == 1) {
            // 有人设，且是展示模式
            showCardMode(mUserData.setting.cardInfo);
        } else {
            // 有人设，但是是锁定模式
            showNormalMode();
        }

        // Checked after the header mode is applied, so the dialog opens over the updated page.
        if (mUserData.setting.shouldShowDialog == 1) {
            // 如果要显示提示弹窗则显示
            showVipExpireDialog();
        }
    }

    private void showVipExpireDialog() {
        // Both buttons track an event and dismiss, and the right one first opens the VIP purchase
        // dialog. Any dismissal sends resetDialogState, and its result is ignored apart from
        // logging errors.
        vipExpireDialog = new VipExpireDialog(getActivity(), mUserData.setting.cardInfo, mUserData.setting.cardInfo.old_style);
        vipExpireDialog.setOnLeftBtnClickListener(() -> {
            AnalyticsUtil.trackEvent("ryy200");
            vipExpireDialog.dismiss();
        });
        vipExpireDialog.setOnRightBtnClickListener(() -> {
            AnalyticsUtil.trackEvent("ryy201");
            BuyVipDialogFragment.show(getFragmentManager());
            vipExpireDialog.dismiss();
        });
        vipExpireDialog.setOnDismissListener(dialog -> RepositoryProvider.providerCharacterRoleRepo()
                .resetDialogState()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                }, LogUtils::e));
        vipExpireDialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers only when hosted by HomeActivity. onDestroyView removes the listener.
        if (context instanceof HomeActivity) {
            ((HomeActivity) context).addOnTabChangeListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the load flag and stops the spinner before the view is torn down, so a reload on
        // a new view is not blocked.
        mLoading = false;
        vRefreshLayout.finishRefreshing();
        super.onDestroyView();
        FragmentActivity activity =getActivity();
        if (activity  instanceof HomeActivity) {
            ((HomeActivity) activity).removeOnTabChangeListener(this);
        }
    }

    @Override
    public void onTabChanged(int newIndex) {
        mCurrentTabByHomeAct = newIndex;
    }

    private void showConfirmChangeDialog() {
        // The left button tracks an event and changes the character setting, while the right one
        // only tracks an event.
        CofirmChangeDialog dialog = new CofirmChangeDialog(getActivity());
        dialog.setOnLeftBtnClickListener(() -> {
            AnalyticsUtil.trackEvent("w207");
            changeCharacterSetting();
        });
        dialog.setOnRightBtnClickListener(() -> {
            AnalyticsUtil.trackEvent("w208");
        });
        dialog.show();
    }

    private void changeCharacterSetting() {
        // Reloads the page only when the server returns true.
        RepositoryProvider.providerCharacterRoleRepo()
                .changeCharacterSetting()
                .compose(bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result) {
                        // 更新页面
                        onReload();
                    }
                }, LogUtils::e);
    }

    private void setStatusBarColor(int alpha) {
        // Ignores values outside 0 to 255. The offset listener's ratio of 0 to 1 times 255 always
        // falls inside that range.
        if (alpha >= 0 && alpha <= 255) {
            mContentView.setStatusColorAlpha(alpha);
        }
    }

    /**
     * True on API 21 and up. Every margin and height above then adds the status bar height.
     */
    private boolean shouldCaculateStatusBar() {
        return Build.VERSION.SDK_INT >= 21;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_AUDIO:
                // Checks the permission again instead of reading grantResults. When it is still
                // missing, the mic dialog's second action opens the system permission page, and
                // its first action does nothing.
                if (PermissionUtils.checkAudioPermission(getActivity())) {
                    LiveStartActivity.open(new ContextProxy(this));
                } else {
                    GetMicPermissionDialog.showInLive(getActivity(), () -> {
                    }, () -> {
                        PermissionUtils.jumpPermissionPage(getContext());
                    });
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        Log.i("NewUserFragment","onVisible:" + mCreateCardView);
    }
    /**
     * 首次创建人设引导页
     */
    private void showCreateCharacterCardGuide() {
        // The guide is anchored to the create prompt, so it only makes sense in no-card mode,
        // which is where showUserInfo calls it. When the guide ends, choosing a sex opens the card
        // editor with the current nickname, or null when no profile is stored.
        if (CreateCharacterCardGuidePage.isShouldGuide()) {
            CreateCharacterCardGuidePage.show(mCreateCardView, () -> {
                CreateFirstSpCharacterDialog createFirstSpCharacterDialog = new CreateFirstSpCharacterDialog(getContext());
                createFirstSpCharacterDialog.setOnCreateSpCharacterListener(new CreateFirstSpCharacterDialog.OnCreateSpCharacterListener() {
                    @Override
                    public void onCreateCharacter(CreateFirstSpCharacterDialog dialog, int sex) {
                        UserProfile userProfile = SettingsManagement.user().getUserProfile();
                        String nickname = null;
                        if (userProfile != null) {
                            nickname = userProfile.nickname;
                        }
                        EditSpCharacterActivity.createCharacterCard(getContextProxy(), sex, nickname);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                createFirstSpCharacterDialog.show();
            });
        }
    }
}
