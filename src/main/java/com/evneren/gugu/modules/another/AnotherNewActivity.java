/*
 * Shows a user's profile page: a collapsing header that is either a character card or a plain
 * background header, followed by swipeable tabs of that user's content. Launch extras pick the
 * user, an optional card preview and the initial tab. onCreate wires the views and then calls
 * onRequest, which loads the user info and the home tab list together. Each successful load runs
 * setHeaderData, which picks the card, plain or preview header, and only the first success builds
 * the tab fragments. App bar scroll offsets flow into updateHeaderBars, which toggles
 * pull-to-refresh and fades the title bar; follow and contact actions come from the sticky title
 * bar and from EventBus header events.
 */
package com.evneren.gugu.modules.another;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.data.model.user.UserInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.another.ComicAnotherMoreDialog;
import com.evneren.gugu.module.comic.another.trend.AnotherTrendFragment;
import com.evneren.gugu.module.comic.another.works.AnotherWorksFragment;
import com.evneren.gugu.module.live.audience.LiveAudienceActivity;
import com.evneren.gugu.module.search.SearchResultEvent;
import com.evneren.gugu.modules.another.event.AnotherHeaderEvent;
import com.evneren.gugu.modules.another.home.AnotherHomeFragment;
import com.evneren.gugu.modules.another.widget.AbsAnotherHeaderView;
import com.evneren.gugu.modules.another.widget.AnotherCardHeaderView;
import com.evneren.gugu.modules.another.widget.AnotherHeaderView;
import com.evneren.gugu.modules.another.widget.PreviewView;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.im.contact.apply.NewApplyAsFriendActivity;
import com.evneren.gugu.modules.spdiy.card.CharacterCardView;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnotherNewActivity extends BaseActivity {
    /**
     * Intent extra keys. KEY_USER_ID is written by every launcher, KEY_LOCATION_TAB only by the
     * three-argument open, and the two preview keys only by openCardPreview.
     */
    private static final String KEY_USER_ID = "KEY_USER_ID";
    private static final String IS_PREVIEW_MODE = "IS_PREVIEW_MODE";
    private static final String PREVIEW_CARD_INFO = "PREVIEW_CARD_INFO";
    private static final String KEY_LOCATION_TAB = "KEY_LOCATION_TAB";

    /**
     * Requested initial tab values passed to open. They are not pager indexes: onRequest maps them
     * to an index that depends on whether the home tab exists.
     */
    public static final int TAB_HOME = 1;
    public static final int TAB_TREND = 2;
    public static final int TAB_WORKS = 3;

    private View mCardBgContainer;
    private CharacterCardView mCardView;
    private View mBgContainer;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private AbsAnotherHeaderView mHeaderView;
    private MPagerSlidingTabStrip mTabStrip;
    private AppBarLayout mAppBar;
    private ViewPager mViewPager;
    /**
     * Mirrors the refresh layout's enabled state, so updateHeaderBars calls
     * setEnableRefresh(false) only once per scroll away from the top.
     */
    private boolean isEnableRefresh = true;
    private ChuManRefreshLayout mSwipeRefreshLayout;
    private ComicLoadingWidget mLoadingWidget;
    private SimpleDraweeView mHeaderBg;
    private View mHeaderBgShadow;

    /**
     * Parallel lists filled together by addPageFragment, so index i of each describes the same
     * pager page. Works is always added last, and showWorksTab relies on that.
     */
    @NonNull
    private final List<String> pageTitles = new ArrayList<>();
    @NonNull
    private final List<Fragment> pageFragments = new ArrayList<>();

    private String mUserId; // 用户ID
    private UserInfo mUserInfo;
    private ImageActionTitleBar titleBarView;

    private ViewGroup mTitleBarActionGroup; // 顶部悬浮操作栏
    private UserAvatar mTitleBarAvatar; // 顶部头像
    private View mBtnTitleBarFavor;
    private View mBtnTitleBarContract;

    private FrameLayout mTitleFrame;
    /**
     * Kept so that resizeHeaderBg installs its global layout listener only once.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mHeaderBgLayoutListener;
    /**
     * True until the first successful load. It decides whether onRequest builds the tabs or only
     * refreshes the current one.
     */
    private boolean is_first;
    /**
     * Stays 0 when the launch intent has no tab extra, and onRequest treats 0 as the first page.
     */
    private int locationTab = 0;

    /**
     * Wraps the plain Context and opens on the home tab.
     */
    public static void open(@NonNull Context context, @NonNull String userId) {
        open(new ContextProxy(context), userId);
    }

    public static void open(@NonNull ContextProxy proxy, @NonNull String userId) {
        open(proxy, userId, TAB_HOME);
    }

    /**
     * Single launch path for normal profiles. The tab value is stored as given and is only
     * resolved after the first load.
     */
    public static void open(@NonNull ContextProxy proxy, @NonNull String userId, int loactionTab) {
        Intent intent = new Intent(proxy.getContext(), AnotherNewActivity.class);
        intent.putExtra(KEY_USER_ID, userId);
        intent.putExtra(KEY_LOCATION_TAB, loactionTab);
        proxy.startActivity(intent);
    }

    /**
     * Opens the logged-in user's own profile in preview mode with the card to show. setHeaderData
     * then shows this card instead of the loaded one.
     */
    public static void openCardPreview(@NonNull ContextProxy proxy, @NonNull RoleCardInfo roleCardInfo) {
        Intent intent = new Intent(proxy.getContext(), AnotherNewActivity.class);
        intent.putExtra(KEY_USER_ID, SettingsManagement.getUserId());
        intent.putExtra(IS_PREVIEW_MODE, true);
        intent.putExtra(PREVIEW_CARD_INFO, (Parcelable) roleCardInfo);
        proxy.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtil.trackEvent("ryy16");
        is_first = true;

        // Content is drawn under the status bar, which is why the title frame, app bar and live
        // badge add the status bar height to their top offsets on API 21+.
        StatusBarUtil.appOverlayStatusBar(this, true, true);
        setContentView(R.layout.activity_another_new);
        mUserId = getIntent().getStringExtra(KEY_USER_ID);
        isPreviewMode = getIntent().getBooleanExtra(IS_PREVIEW_MODE, false);
        // Falls back to the field's current value, 0, when the extra is missing.
        locationTab = getIntent().getIntExtra(KEY_LOCATION_TAB, locationTab);

        // With no user id extra, the page shows the logged-in user.
        if (mUserId == null) {
            mUserId = SettingsManagement.getUserId();
        }

        mLoadingWidget = findViewById(R.id.loading_layout);
        // Retrying after a failed load shows the full loading widget again.
        mLoadingWidget.setOnLoadingAgainClickListener(view -> onRequest(true));

        titleBarView = findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(view -> finish());
        titleBarView.setTitle("");
        // The more button opens the user actions dialog. updateHeaderBars removes it when the
        // sticky bar is fully shown and adds it back otherwise.
        titleBarView.addImageButton(R.drawable.icon_gengduo, mActionListener);

        mTitleFrame = findViewById(R.id.fl_title_bar);
        // Moves the title bar below the status bar, which only overlaps content from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTitleFrame.getLayoutParams();
            layoutParams.topMargin = DisplayUtils.getStatusHeightPx();
            mTitleFrame.requestLayout();
        }

        mTitleBarActionGroup = findViewById(R.id.sticky_title_bar);
        mTitleBarAvatar = findViewById(R.id.title_bar_avatar);
        mBtnTitleBarFavor = findViewById(R.id.tv_title_follow);
        mBtnTitleBarContract = findViewById(R.id.iv_title_contact);

        mCollapsingToolbarLayout = findViewById(R.id.ctl_view);

        mViewPager = findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires for pager index 1 whatever tab that is: the trend tab when home is shown,
                // and the works tab when it is not.
                if(position == 1){
                    AnalyticsUtil.trackEvent("ryy24");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mTabStrip = findViewById(R.id.tabStrip);

        mAppBar = findViewById(R.id.app_bar);
        // The offset is 0 when the header is fully expanded and grows negative as it collapses.
        // The plain background scrolls with it, while the card layout leaves its background in
        // place.
        mAppBar.addOnOffsetChangedListener((appBarLayout, offset) -> {
            updateHeaderBars(offset);
            if (!isShowCard) {
                mBgContainer.setTranslationY(offset);
            }
        });
        // Reserves room for the 44dp title bar plus, on API 21+, the status bar, so header content
        // starts below the overlaying title bar. At 3x density with a 72px status bar this is 132
        // + 72 = 204px.
        int topPadding = Build.VERSION.SDK_INT >= 21 ? DisplayUtils.dp2px(44) + DisplayUtils.getStatusHeightPx() : DisplayUtils.dp2px(44);
        mAppBar.setPadding(0, topPadding, 0, 0);
        mBgContainer = findViewById(R.id.fl_bg_container);
        mCardBgContainer = findViewById(R.id.rl_card_bg_group);
        mCardView = findViewById(R.id.card_view);
        mCardView.setGlideRequests(GlideApp.with(this));

        mHeaderBg = findViewById(R.id.sdv_header_bg);
        mHeaderBgShadow = findViewById(R.id.v_mask);

        // 联系人
        RxView.clicks(mBtnTitleBarContract).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onContractClick());

        // 关注
        RxView.clicks(mBtnTitleBarFavor).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onFavorClick());

        // 顶部导航头像
        RxView.clicks(mTitleBarAvatar).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> mHeaderView.onUserAvatarClick());

        // Starts fully transparent to match the expanded header.
        updateTitleBar(0.0f);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        // Pull-to-refresh waits 500ms on the main thread, then reloads without the full-screen
        // loading widget. Both result branches of onRequest stop the spinner.
        mSwipeRefreshLayout.setRefreshListener(() -> new Handler().postDelayed(() -> onRequest(false), 500));
        // The first load shows the loading widget and, on success, builds the tabs.
        onRequest(true);
        // Registered last and unregistered in onDestroy; it receives AnotherHeaderEvent posts in
        // onHeaderEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Live badge, looked up only by setHeaderData on the card path. It stays null while the plain
     * header is shown, so every use null-checks it.
     */
    private TextView tvLive;
    /**
     * Set once from the launch intent. When true, setHeaderData ignores the loaded card settings.
     */
    private boolean isPreviewMode;

    /**
     * Switches the header to the card layout and positions the card and the header below it. The
     * header view is only replaced when it is not already a card header, so reloads just
     * reposition it. The live state is read from mUserInfo, so it needs a finished load whenever
     * tvLive exists.
     */
    private void showWithCard(RoleCardInfo cardInfo) {
        boolean isLiving = false;
        if (tvLive != null) {
            isLiving = mUserInfo.liveInfo != null && "1".equals(mUserInfo.liveInfo.status);
            tvLive.setVisibility(isLiving && !isMine() ? View.VISIBLE : View.GONE);
        }
        if (mHeaderView instanceof AnotherCardHeaderView) {
        } else {
            mCardView.setData(cardInfo);
            // Set before the new header is added, so from the next offset on the app bar listener
            // stops moving the plain background.
            isShowCard = true;
            mBgContainer.setVisibility(View.GONE);
            mCardBgContainer.setVisibility(View.VISIBLE);
            // Removes the previous header so the collapsing toolbar holds a single header view.
            if (mCollapsingToolbarLayout.getChildCount() > 0) {
                mCollapsingToolbarLayout.removeAllViews();
            }
            mHeaderView = new AnotherCardHeaderView(this);
            mCollapsingToolbarLayout.addView(mHeaderView);

            // Keeps the live badge just below the title bar, adding the status bar height on API
            // 21+ where it overlaps.
            if (tvLive != null) {
                if (Build.VERSION.SDK_INT >= 21) {
                    ((ViewGroup.MarginLayoutParams) tvLive.getLayoutParams()).topMargin = DisplayUtils.dp2px(44) + DisplayUtils.getStatusHeightPx();
                } else {
                    ((ViewGroup.MarginLayoutParams) tvLive.getLayoutParams()).topMargin = DisplayUtils.dp2px(44);
                }
            }
        }
        // Card top offset is 67dp, plus the status bar on API 21+, less 30dp when there is no live
        // badge. At 3x density with a 72px status bar this gives 201 + 72 = 273px, or 273 - 90 =
        // 183px when not live.
        int TopMargin;
        if (Build.VERSION.SDK_INT >= 21) {
            TopMargin = DisplayUtils.dp2px(67) + DisplayUtils.getStatusHeightPx();
        } else {
            TopMargin = DisplayUtils.dp2px(67);
        }
        if (!isLiving) {
            TopMargin = TopMargin - DisplayUtils.dp2px(30);
        }
        ((ViewGroup.MarginLayoutParams) mCardView.getLayoutParams()).topMargin = TopMargin;
        mCardView.requestLayout();

        // The header starts at the card's current measured height, 30dp higher when there is no
        // live badge, matching the card's own shift.
        if (isLiving) {
            ((FrameLayout.LayoutParams) mHeaderView.getLayoutParams()).topMargin = mCardView.getHeight();
        } else {
            ((FrameLayout.LayoutParams) mHeaderView.getLayoutParams()).topMargin = mCardView.getHeight() - DisplayUtils.dp2px(30);
        }
        mHeaderView.requestLayout();
    }

    /**
     * Switches to the plain header with a background image. It creates the header only when it is
     * not already an AnotherHeaderView, then sizes and fills the background.
     */
    private void showWithoutCard() {
        if (tvLive != null) {
            tvLive.setVisibility(View.GONE);
        }
        if (mHeaderView instanceof AnotherHeaderView) {
        } else {
            isShowCard = false;
            mBgContainer.setVisibility(View.VISIBLE);
            mCardBgContainer.setVisibility(View.GONE);
            if (mCollapsingToolbarLayout.getChildCount() > 0) {
                mCollapsingToolbarLayout.removeAllViews();
            }
            mHeaderView = new AnotherHeaderView(this);
            mCollapsingToolbarLayout.addView(mHeaderView);
        }
        resizeHeaderBg();
        setHeaderBg();
    }

    /**
     * Makes the background image, its shadow and their container as tall as the plain header plus
     * the title bar area. The size is recomputed on every layout pass of the header.
     */
    private void resizeHeaderBg() {
        if (!(mHeaderView instanceof AnotherHeaderView)) {
            return;
        }

        // Only one listener is ever installed; later calls return here.
        if (mHeaderBgLayoutListener != null) {
            return;
        }
        mHeaderBgLayoutListener = () -> {
            int heightFix = mHeaderView.getHeightFix();
            // Height is the header height plus the status bar plus the 44dp title bar, minus the
            // header's own heightFix. For example, 500 + 72 + 132 - 40 = 664px at 3x density.
            int height = mHeaderView.getHeight() + DisplayUtils.getStatusHeightPx() + DisplayUtils.dp2px(44) - heightFix;
            // Stops further layout requests once the sizes match; without this check each layout
            // pass would request another.
            if (mHeaderBg.getLayoutParams().height == height) {
                return;
            }
            mHeaderBg.getLayoutParams().height = height;
            mHeaderBgShadow.getLayoutParams().height = mHeaderBg.getLayoutParams().height;
            mBgContainer.getLayoutParams().height = mHeaderBg.getLayoutParams().height;
            mBgContainer.requestLayout();
        };
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(mHeaderBgLayoutListener);
    }

    /**
     * Hides the title bar, shows the given card, and lays a full-screen PreviewView over the page.
     */
    private void showPreview(RoleCardInfo cardInfo) {
        titleBarView.setVisibility(View.INVISIBLE);
        showWithCard(cardInfo);
        addContentView(new PreviewView(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Called with every app bar offset. Enables pull-to-refresh only while the header is fully
     * expanded, hides the live badge near the top, and maps how far the header has collapsed onto
     * the title bar fade.
     */
    private void updateHeaderBars(int verticalOffset) {
        // Without an app bar, the title bar is shown fully opaque.
        if (mAppBar == null) {
            updateTitleBar(1);
            return;
        }

        // Refresh is allowed only at offset 0. The flag avoids repeating the disable call on every
        // scroll step.
        if (verticalOffset == 0) {
            mSwipeRefreshLayout.setEnableRefresh(true);
            isEnableRefresh = true;
        } else if (isEnableRefresh) {
            mSwipeRefreshLayout.setEnableRefresh(false);
            isEnableRefresh = false;
        }
        // The fade distance starts from the current background height less the 44dp title bar,
        // plus the status bar on API 21+. With a 600px plain background, a 72px status bar and 3x
        // density, this is 600 - 132 + 72 = 540px.
        int offsetDis = (isShowCard ? mCardBgContainer.getHeight() : mBgContainer.getHeight()) + 0;
        offsetDis = offsetDis + (Build.VERSION.SDK_INT >= 21 ? -DisplayUtils.dp2px(44) + DisplayUtils.getStatusHeightPx() : -DisplayUtils.dp2px(44));

        if (tvLive != null) {
            // The badge hides once the scroll passes 70dp short of that distance, 540 - 210 =
            // 330px in the example. On the card layout it reappears below that point when the user
            // is live and this is not the viewer's own profile.
            if (Math.abs(verticalOffset) > (offsetDis - DisplayUtils.dp2px(70))) {
                tvLive.setVisibility(View.GONE);
            } else {
                if (isShowCard) {
                    boolean isLiving = mUserInfo.liveInfo != null && "1".equals(mUserInfo.liveInfo.status);
                    tvLive.setVisibility(isLiving && !isMine() ? View.VISIBLE : View.GONE);
                }
            }
        }

        // Adjusts the fade distance: 10dp more for the card, 94dp less for the plain header. In
        // the example that gives 540 - 282 = 258px.
        if (isShowCard) {
            offsetDis += DisplayUtils.dp2px(10);
        } else {
            offsetDis -= DisplayUtils.dp2px(94);
        }
        // A zero or negative distance, as when the background has no height yet, keeps the bar
        // transparent and avoids dividing by it.
        if (offsetDis <= 0) {
            updateTitleBar(0);
            return;
        }
        // Over the first 10% of the distance the bar stays fully transparent, which is under
        // 25.8px in the example.
        if (Math.abs(verticalOffset) < offsetDis * 0.1) {
            updateTitleBar(0);
            return;
        }

        // Between 10% and 100% the bar fades in proportionally, with the sticky action group
        // hidden and the more button present. An offset of -100 gives 100 / 258 ≈ 0.39 and an
        // alpha of 98.
        if (Math.abs(verticalOffset) < offsetDis) {
            float ratio = Math.abs(verticalOffset) * 1.0f / offsetDis;
            mTitleBarActionGroup.setVisibility(View.GONE);
            updateTitleBar(ratio);
            titleBarView.addImageButton(R.drawable.icon_gengduo, mActionListener);
        } else {
            // Fully collapsed: the sticky avatar, follow and contact bar replaces the more button.
            mTitleBarActionGroup.setVisibility(View.VISIBLE);
            updateTitleBar(1);
            titleBarView.removeImageButton(R.drawable.icon_gengduo);
        }
    }

    /**
     * Loads the user info, then this user's home tab list, and merges them by setting
     * __showHomeTab to true only when that list is non-empty. The chain is disposed on destroy,
     * and results are handled on the main thread. isShowLoading decides whether the full loading
     * widget is shown and whether a failure leaves its error state visible; pull-to-refresh passes
     * false.
     */
    private void onRequest(final boolean isShowLoading) {
        RepositoryProvider.providerUser().getUserInfo(mUserId)
                .flatMap(final_userInfo -> RepositoryProvider.providerUserHomeRepo().getHomeTabInfo(mUserId)
                        .map(tabList -> {
                            final_userInfo.__showHomeTab = false;
                            if (!CollectionUtils.isEmpty(tabList)) {
                                final_userInfo.__showHomeTab = true;
                            }
                            return final_userInfo;
                        }))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (isShowLoading) {
                        mLoadingWidget.setVisibility(View.VISIBLE);
                        mLoadingWidget.setComicLoading(0, 0, 0);
                    }
                })
                .subscribe(userInfo -> {
                    mUserInfo = userInfo;
                    mLoadingWidget.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    // The avatar URL is requested at 30 by 30 for the small title bar avatar.
                    mTitleBarAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(userInfo.profile.avatar, 30, 30));
                    mTitleBarAvatar.setIdentity(userInfo.profile.identityLevel);
                    // hasFollow is a string; only a value that parses to 1 counts as followed.
                    final boolean hasFollow = TypeParseUtil.parseInt(userInfo.hasFollow) == 1;
                    mBtnTitleBarFavor.setSelected(hasFollow);
                    // Runs before the follow button visibility below, since setHeaderData may
                    // replace mHeaderView.
                    setHeaderData(userInfo);
                    // The viewer's own profile hides follow and contact. On other profiles the
                    // sticky follow button hides once the user is followed.
                    if (!isMine()) {
                        mHeaderView.setFollowBtnVisibility(true);
                        mBtnTitleBarContract.setVisibility(View.VISIBLE);
                        mBtnTitleBarFavor.setVisibility(hasFollow ? View.GONE : View.VISIBLE);
                    } else {
                        mHeaderView.setFollowBtnVisibility(false);
                        mBtnTitleBarContract.setVisibility(View.GONE);
                        mBtnTitleBarFavor.setVisibility(View.GONE);
                    }
                    // Tabs are created only on the first success, so later loads never rebuild the
                    // pager, even if __showHomeTab changes.
                    if (is_first) {
                        is_first = false;
                        // Tab order is home when available, then trend, then works.
                        if (userInfo.__showHomeTab)
                            addPageFragment("主页", AnotherHomeFragment.newInstance(mUserInfo));
                        addPageFragment("动态", AnotherTrendFragment.newInstance(mUserInfo));
                        addPageFragment("作品", AnotherWorksFragment.newInstance(mUserInfo.profile.userId));
                        mViewPager.setAdapter(new ViewPagerStateFragmentAdapter(getSupportFragmentManager(),
                                getPageTitles(), getPageFragments(), this));
                        mTabStrip.setViewPager(mViewPager);
                        mTabStrip.setIndicatorAlignText(true);
                        // Keeps every page alive so switching tabs does not recreate them.
                        mViewPager.setOffscreenPageLimit(getPageFragments().size());

                        // Maps locationTab to a pager index. With home shown, TAB_TREND maps to 1,
                        // TAB_WORKS to 2 and anything else to 0. Without home, TAB_WORKS maps to 1
                        // and anything else to 0, which is then the trend page.
                        int toItem = 0;

                        if (userInfo.__showHomeTab) {
                            if(locationTab == TAB_TREND){
                                toItem = 1;
                            }
                            if(locationTab == TAB_WORKS){
                                toItem = 2;
                            }
                        }else {
                            if(locationTab == TAB_WORKS){
                                toItem = 1;
                            }
                        }

                        mViewPager.setCurrentItem(toItem);
                        // Added after setCurrentItem, so lastPosition starts at the initial page
                        // and the initial selection is not reported.
                        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            private int lastPosition = mViewPager.getCurrentItem();

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Reports home, trend and works selections with separate events,
                                // using each tab's index for the current layout. An event fires
                                // only when the page actually changed.
                                if(userInfo.__showHomeTab && position == 0 && lastPosition != position){
                                    AnalyticsUtil.trackEvent("ryy577");
                                }

                                if((userInfo.__showHomeTab && position == 1 && lastPosition != position)
                                        || (!userInfo.__showHomeTab && position == 0 && lastPosition != position)){
                                    AnalyticsUtil.trackEvent("ryy578");
                                }

                                if((userInfo.__showHomeTab && position == 2 && lastPosition != position)
                                        || (!userInfo.__showHomeTab && position == 1 && lastPosition != position) ){
                                    AnalyticsUtil.trackEvent("ryy579");
                                }

                                lastPosition = position;
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                    } else {
                        // Later loads refresh only the current page, and only if it implements
                        // IRefreshFragment.
                        if (!CollectionUtils.isEmpty(pageFragments)) {
                            int currentItem = mViewPager.getCurrentItem();
                            if (pageFragments.size() > currentItem) {
                                if (pageFragments.get(currentItem) instanceof IRefreshFragment) {
                                    ((IRefreshFragment) pageFragments.get(currentItem)).refresh();
                                }
                            }
                        }
                    }
                }, throwable -> {
                    // A failure stops the refresh spinner. The loading widget's error state
                    // appears only for loads that showed the widget.
                    LogUtils.e(throwable);
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (isShowLoading) {
                        mLoadingWidget.setVisibility(View.VISIBLE);
                        mLoadingWidget.setComicLoading(1, 0, 0);
                    }
                });
    }

    /**
     * Opens the more dialog for the loaded user. Its callbacks only update the local inBlack flag,
     * 1 when blacklisted and 0 when removed.
     */
    private ImageActionTitleBar.OnActionClickListener mActionListener = new ImageActionTitleBar.OnActionClickListener() {
        @Override
        public void onClick(View view) {
            ComicAnotherMoreDialog.setView(getSupportFragmentManager(), mUserInfo, new ComicAnotherMoreDialog.ComicAnotherMoreCallback() {
                @Override
                public void onInBlack() {
                    mUserInfo.profile.inBlack = 1;
                }

                @Override
                public void onOutBlack() {
                    mUserInfo.profile.inBlack = 0;
                }
            });
        }
    };

    /**
     * Jumps to the last page, which is the works tab because onRequest adds it last.
     */
    public void showWorksTab() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(pageFragments.size() - 1);
        }
    }

    /**
     * Title and fragment are appended together to keep both lists index-aligned.
     */
    private void addPageFragment(@NonNull String tabTitle, @NonNull Fragment fragment) {
        pageTitles.add(tabTitle);
        pageFragments.add(fragment);
    }

    /**
     * Copies the titles into an array for the adapter.
     */
    private String[] getPageTitles() {
        String[] results = new String[pageTitles.size()];
        pageTitles.toArray(results);
        return results;
    }

    private List<Fragment> getPageFragments() {
        return pageFragments;
    }

    /**
     * Chooses the header layout for this load. Preview mode shows the launch card; the user's card
     * is shown when setting.hasCharacter and setting.isShowCard are both 1; otherwise the plain
     * header is used. The loaded info then goes to whichever header is current.
     */
    private void setHeaderData(UserInfo userInfo) {
        if (isPreviewMode) {
            showPreview(getIntent().getParcelableExtra(PREVIEW_CARD_INFO));
        } else {
            if (userInfo.setting != null && userInfo.setting.hasCharacter == 1 && userInfo.setting.isShowCard == 1) {
                boolean isLive = userInfo.liveInfo != null && "1".equals(userInfo.liveInfo.status);
                // The live badge is looked up only here, so it stays null until a card profile has
                // loaded.
                tvLive = findViewById(R.id.tv_live);
                if (tvLive != null) {
                    tvLive.setVisibility(isLive && !isMine() ? View.VISIBLE : View.GONE);
                    // A tap reports an event and opens the live audience page for this user's
                    // liveInfo.id.
                    RxView.clicks(tvLive).compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(o -> {
                                AnalyticsUtil.trackEvent("ryy570");
                                LiveAudienceActivity.open(getContextProxy(), userInfo.liveInfo.id);
                            });
                }

                showWithCard(userInfo.setting.cardInfo);
            } else {
                showWithoutCard();
            }
        }
        mHeaderView.setHeaderData(userInfo);
    }

    /**
     * ratio runs from 0 (transparent) to 1 (opaque) and is scaled to a 0 to 255 alpha, so 0.5
     * gives 127. The same alpha tints the status bar: white from API 23, and the color_fc6970
     * resource below that. The title text fades by the raw ratio.
     */
    private void updateTitleBar(float ratio) {
        int currentAlpha = (int) (255 * ratio);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UITools.setStatusBarColor(this, currentAlpha, ContextCompat.getColor(this, R.color.color_ffffff));
        } else {
            UITools.setStatusBarColor(this, currentAlpha, ContextCompat.getColor(this, R.color.color_fc6970));
        }
        titleBarView.setBackgroundAlpha(currentAlpha);
        ViewCompat.setAlpha(titleBarView.getTitleTextView(), ratio);
    }

    // 关注
    private void onFavorClick() {
        // Requires login; without it, the welcome page opens instead.
        if (SettingsManagement.isLogin()) {
            if (mUserInfo != null && mUserInfo.profile != null) {
                String userId = mUserInfo.profile.userId;

                // Toggles from the cached follow state: a followed user is unfollowed, and anyone
                // else is followed.
                int hasFollow = TypeParseUtil.parseInt(mUserInfo.hasFollow);
                if (hasFollow == 1) {
                    RepositoryProvider.providerUser()
                            .cancelFollow(userId).observeOn(AndroidSchedulers.mainThread())
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe(object -> {
                                // After unfollowing, posts a USER_UNFOLLOW event and a sticky
                                // search result event of type 6. It then updates the cached state
                                // and shows the sticky follow button again.
                                WeiboEvent weiboEvent = new WeiboEvent();
                                weiboEvent.type = "USER_UNFOLLOW";
                                weiboEvent.data = userId;
                                EventBus.getDefault().post(weiboEvent);

                                EventBus.getDefault().postSticky(new SearchResultEvent(6, mUserInfo.profile.userId));

                                mUserInfo.hasFollow = String.valueOf(0);
                                mBtnTitleBarFavor.setSelected(false);
                                mBtnTitleBarFavor.setVisibility(View.VISIBLE);
                                mHeaderView.onFavorEvent(false);
                            });
                } else {
                    RepositoryProvider.providerUser()
                            .follow(userId).observeOn(AndroidSchedulers.mainThread())
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe(object -> {
                                // After following, reports analytics and posts a USER_FOLLOW event
                                // and a sticky search result event of type 5. It then sets the
                                // cached state to 1 and hides the sticky follow button.
                                AnalyticsUtil.trackEvent("ryy19");
                                WeiboEvent weiboEvent = new WeiboEvent();
                                weiboEvent.type = "USER_FOLLOW";
                                weiboEvent.data = userId;
                                EventBus.getDefault().post(weiboEvent);

                                EventBus.getDefault().postSticky(new SearchResultEvent(5, mUserInfo.profile.userId));

                                mUserInfo.hasFollow = String.valueOf(1);
                                mBtnTitleBarFavor.setSelected(true);
                                mBtnTitleBarFavor.setVisibility(View.GONE);
                                mHeaderView.onFavorEvent(true);
                            });
                }
            }
        } else {
            WelcomeActivity.openWelcome(getContextProxy(), false);
        }
    }

    /**
     * Friends open a single chat, and anyone else gets the friend application page. Login is
     * required, and nothing happens until the profile has loaded.
     */
    public void onContractClick() {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(getContextProxy(), false);
            return;
        }
        if (mUserInfo == null || mUserInfo.profile == null) {
            return;
        }
        AnalyticsUtil.trackEvent("ryy571");
        // Any value other than 1 is treated as not a friend.
        if (mUserInfo.profile.isFriend != 1) {
            AnalyticsUtil.trackEvent("ryy20");
            NewApplyAsFriendActivity.openNormal(getContextProxy(), mUserInfo.profile.userId, false);
        } else {
            ChatActivity.openSingleChat(this, mUserInfo.profile.userId);
        }
    }

    /**
     * Handles header actions on the main thread: type 97 toggles follow and type 98 contacts the
     * user. Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeaderEvent(AnotherHeaderEvent anotherHeaderEvent) {

        switch (anotherHeaderEvent.type) {
            case 97:
                onFavorClick();
                break;
            case 98:
                onContractClick();
                break;
        }
    }


    /**
     * Loads the background at the screen width in dp and 0.864 of that in height, so 360 by 311,
     * and shows the shadow over it. With no image the shadow is hidden, and onBgChanged receives
     * true.
     */
    private void setHeaderBg() {
        // Needs mUserInfo to be loaded; this is reached only through setHeaderData after a
        // successful load.
        if (!TextUtils.isEmpty(mUserInfo.profile.backgroundImg)) {
            mHeaderBg.setImageURI(QiniuUtil
                    .fixQiniuServerUrl(mUserInfo.profile.backgroundImg,
                            DisplayUtils.getWidthDp(),
                            (int) (DisplayUtils.getWidthDp() * 0.864)));
            mHeaderBgShadow.setVisibility(View.VISIBLE);
            mHeaderView.onBgChanged(false);
        } else {
            mHeaderBg.setImageURI("");
            mHeaderBgShadow.setVisibility(View.GONE);
            mHeaderView.onBgChanged(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the end of onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * False until user info with a profile has loaded, so visitor-only controls depend on loaded
     * data.
     */
    private boolean isMine() {
        return mUserInfo != null && mUserInfo.profile != null && StringUtil.isEqual(mUserInfo.profile.userId, SettingsManagement.getUserId());
    }

    /**
     * True after showWithCard swaps in the card header and false after showWithoutCard. The app
     * bar listener and updateHeaderBars use it to pick which background to measure and move.
     */
    private boolean isShowCard;
}
