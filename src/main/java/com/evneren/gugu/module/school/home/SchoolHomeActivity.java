package com.evneren.gugu.module.school.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.beginner.SchoolGuide;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.common.Banner;
import com.evneren.gugu.data.model.school.HomeInfoEnvelop;
import com.evneren.gugu.data.model.school.HomeModule;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.school.home.event.CourseBonusEvent;
import com.evneren.gugu.module.school.home.view.SchoolBannerView;
import com.evneren.gugu.module.school.home.view.SchoolModuleView;
import com.evneren.gugu.module.school.notification.SchoolNotificationActivity;
import com.evneren.gugu.module.school.store.StarStoreActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.BubbleTextView;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.app.widget.StatusInsetFrameLayout;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SchoolHomeActivity extends BaseActivity {
    private static final String EXTRA_PAGE_DISCUSS = "extra_page_pos";
    private View                appbarContent;
    private BackTitleBar        mTitleBarView;
    private ViewPager           viewPager;
    private View                titleMessageView;
    private TextView            starCountView;
    private BubbleTextView      unreadMessageCountView;
    private UserAvatar          userAvatar;
    private MPagerSlidingTabStrip mTabView;
    private StatusInsetFrameLayout insertFrameLayout;
    private ComicLoadingWidget  loadingWidget;
    private ImageView           actionBtn;
    private SchoolModuleView    moduleView;
    private SchoolBannerView    bannerView;


    public static void open(Context context){
        Intent intent = new Intent(context, SchoolHomeActivity.class);
        intent.putExtra(EXTRA_PAGE_DISCUSS, false);
        context.startActivity(intent);
    }
    public static void open(ContextProxy context,int requestCode){
        Intent intent = new Intent(context.getContext(), SchoolHomeActivity.class);
        intent.putExtra(EXTRA_PAGE_DISCUSS, false);
        context.startActivityForResult(intent,requestCode);
    }
    /**
     * The true extra makes bindUiData select the first discussion module instead of the default
     * page.
     */
    public static void openDiscuss(Context context){
        Intent intent = new Intent(context, SchoolHomeActivity.class);
        intent.putExtra(EXTRA_PAGE_DISCUSS, true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.appOverlayStatusBar(this,true,true);
        setContentView(R.layout.activity_school_home);
        SchoolGuide.notShouldShow();

        // Registered here and unregistered in onDestroy, so events only reach a live activity.
        EventBus.getDefault().register(this);
        appbarContent = findViewById(R.id.appbar_content);

        insertFrameLayout = findViewById(R.id.insertFrameLayout);

        loadingWidget = findViewById(R.id.loading_view);
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                fetchPageData();
            }
        });

        mTitleBarView = findViewById(R.id.title_bar);
        titleMessageView = findViewById(R.id.title_message);
        findViewById(R.id.start_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent("sy22");
                // Guests are sent to the welcome screen instead of the star store.
                if(!SettingsManagement.isLogin()){
                    WelcomeActivity.openWelcome(v.getContext(), false);
                    return;
                }
                StarStoreActivity.open(v.getContext());
            }
        });
        userAvatar = findViewById(R.id.user_avatar);
        starCountView = findViewById(R.id.start_num);
        unreadMessageCountView = findViewById(R.id.unread_message_dot);
        ((ImageView)findViewById(R.id.message_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent("sy23");
                if(!SettingsManagement.isLogin()){
                    WelcomeActivity.openWelcome(v.getContext(), false);
                    return;
                }
                // The unread dot is hidden before the notification screen opens, without waiting
                // for a reload.
                unreadMessageCountView.setVisibility(View.GONE);
                SchoolNotificationActivity.open(v.getContext());
            }
        });
        actionBtn = findViewById(R.id.action_btn);
        moduleView = findViewById(R.id.school_module);
        bannerView = findViewById(R.id.banner_view);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) moduleView.getLayoutParams();
            // The status bar is overlaid on the content from Lollipop on, so these views sit below
            // a 59dp offset plus the status bar height. The offset listener uses a zero inset for
            // the same releases.
            layoutParams.topMargin = ScreenUtil.dpToPx(59f) + ScreenUtil.getStateBarHeight(getResources());
            moduleView.setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) bannerView.getLayoutParams();
            layoutParams2.topMargin = ScreenUtil.dpToPx(59f) + ScreenUtil.getStateBarHeight(getResources());
            bannerView.setLayoutParams(layoutParams2);
        }

        viewPager  = findViewById(R.id.viewpager);
        mTabView = findViewById(R.id.tabStrip);
        final AppBarLayout appBarLayout = findViewById(R.id.appbar);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The title bar only follows scrolling once loading has finished. bindUiData
                // resets it to 0 when data arrives.
                if(loadingWidget.getVisibility() == View.GONE){
                    int statusBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            ? ScreenUtil.getStateBarHeight(getResources())
                            : 0;
                    // The scrollable distance is the header height minus the 44dp title bar and
                    // the status bar inset. For example, a 300px header with 132px for 44dp and a
                    // 72px status bar gives 96px, so an offset of -48 is 0.5.
                    float scrollRange = appbarContent.getHeight() - ScreenUtil.dpToPx(44f) - statusBarHeight;
                    final float percentage = Math.abs(verticalOffset) / scrollRange;
                    updateTitleBar(Math.min(1.0f,percentage));
                }
            }
        });

        fetchPageData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        accountChangedUtil.checkUserChanged();
    }

    @Override
    public void onUserChanged(boolean isLogin) {
        super.onUserChanged(isLogin);
        // Only a login triggers a reload. On logout the page keeps what it already shows.
        if(isLogin)fetchPageData();
    }

    private void fetchPageData(){
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setComicLoading(0,0,0);
        // A failed banner request becomes an empty list, so the zip still emits and the page loads
        // without banners. A failed home-info request reaches the error consumer instead.
        RepositoryProvider.providerSchoolRepository().getHomeInfo().zipWith(
                RepositoryProvider.providerBannerRepository().getSchoolBanners().onErrorReturnItem(Collections.<Banner>emptyList()),
                new BiFunction<HomeInfoEnvelop, List<Banner>, HomeInfoEnvelop>() {
                    @Override
                    public HomeInfoEnvelop apply(HomeInfoEnvelop homeInfoEnvelop, List<Banner> banners) throws Exception {
                        homeInfoEnvelop.banners = banners;
                        return homeInfoEnvelop;
            }
        })
            .compose(this.<HomeInfoEnvelop>bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<HomeInfoEnvelop>() {
                @Override
                public void accept(HomeInfoEnvelop result) throws Exception {
                    loadingWidget.setVisibility(View.GONE);
                    bindUiData(result);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // The widget stays visible in the error state so its retry listener can call
                    // fetchPageData again.
                    loadingWidget.setVisibility(View.VISIBLE);
                    loadingWidget.setComicLoading(1,0,0);
                }
            });
    }

    private void bindUiData(final HomeInfoEnvelop result){
        final boolean isStartPageDiscuss = getIntent().getBooleanExtra(EXTRA_PAGE_DISCUSS, false);
        updateTitleBar(0);
        // Missing user info, or an empty id or nickname, is shown as a guest: default avatar,
        // identity -1, zero stars and no unread dot.
        if(result.userInfo == null || TextUtils.isEmpty(result.userInfo.id) || TextUtils.isEmpty(result.userInfo.nickname)){
            userAvatar.setUserAvatar(false,Uri.EMPTY);
            userAvatar.setIdentity(-1);
            updateStartCount(0);
            unreadMessageCountView.setVisibility(View.GONE);
        } else {
            userAvatar.setUserAvatar(result.userInfo.isVip == 1, TPUtil.parseAvatarForSize30(result.userInfo.avatar));
            userAvatar.setIdentity(result.userInfo.identityLevel);
            updateStartCount(result.userInfo.startTotalCount);
            unreadMessageCountView.setNumber(result.userInfo.schoolMessageUnread);
            unreadMessageCountView.setVisibility(result.userInfo.schoolMessageUnread > 0 ? View.VISIBLE : View.GONE);
        }

        // The adapter holds the same list that onPageSelected and moduleView index into, so
        // positions match across all three.
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager(),result.modules));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                HomeModule item = result.modules.get(position);
                // Type 2 modules are the discussion page. They show the action button and build a
                // DiscussFragment in the adapter.
                if(item.type == 2){
                    AnalyticsUtil.trackEvent("sy21");
                    actionBtn.setVisibility(View.VISIBLE);
                } else {
                    if("故事创作".equals(item.name)){
                        AnalyticsUtil.trackEvent("sy20");
                    }
                    actionBtn.setVisibility(View.GONE);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        {
            // The second module is selected unless the discuss page was requested. It also stays
            // at 1 when no module has type 2.
            int defaultSelectedPosition = 1;

            if(isStartPageDiscuss){
                // The first module with type 2 wins.
                for(int i=0,size = result.modules.size();i<size;i++){
                    if(result.modules.get(i).type == 2){
                        defaultSelectedPosition = i;
                        break;
                    }
                }
            }
            moduleView.setData(viewPager, result.modules,defaultSelectedPosition);
        }
        if (!CollectionUtils.isEmpty(result.banners)) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setData(result.banners);
        } else {
            bannerView.setVisibility(View.GONE);
        }
        mTabView.setViewPager(viewPager);

        // 刚进入页面的时候，第一页不是话题页并且没点击
        if (!CollectionUtils.isEmpty(result.modules)) {
            // The first module's type decides the button state when the page opens, since
            // onPageSelected has not fired yet.
            if(result.modules.get(0).type == 2){
                actionBtn.setVisibility(View.VISIBLE);
            } else {
                actionBtn.setVisibility(View.GONE);
            }
        }
    }
    private void updateStartCount(int startTotalCount){
        starCountView.setText(StringUtils.formatUnit2(startTotalCount));
        // The tag keeps the raw count for onCourseBonusEvent to read. Both branches of bindUiData
        // set it.
        starCountView.setTag(startTotalCount);
    }
    @Subscribe
    public void onCourseBonusEvent(CourseBonusEvent event){
        // The bonus event carries the new total, not an increment, so the count is replaced.
        final int currentCount = (int) starCountView.getTag();
        final int targetCount = event.totalStarNum;
        updateStartCount(targetCount);

    }
    /**
     * fraction runs from 0 to 1. At 0.5 the alpha is 127. Below 0.3 only the message view shows,
     * above 0.7 only the tab strip shows, and between the two both are hidden. INVISIBLE keeps the
     * tab strip's layout space.
     */
    private void updateTitleBar(float fraction){
        final int alpha = (int) (255 * fraction);
        insertFrameLayout.setStatusColorAlpha(alpha);
        mTitleBarView.setBackgroundAlpha(alpha);
        mTabView.setAlpha(fraction);
        if (fraction < 0.3) {
            titleMessageView.setVisibility(View.VISIBLE);
        } else {
            titleMessageView.setVisibility(View.GONE);
        }
        if (fraction > 0.7) {
            mTabView.setVisibility(View.VISIBLE);
        } else {
            mTabView.setVisibility(View.INVISIBLE);
        }
    }


    private class MyAdapter extends FragmentStatePagerAdapter{
        private final List<HomeModule> modules;

        MyAdapter(FragmentManager fm, List<HomeModule> modules) {
            super(fm);
            this.modules = modules;
        }

        @Override
        public Fragment getItem(int position) {
            HomeModule item = modules.get(position);
            // Type 2 gets a DiscussFragment. Any other type gets a LevelStageFragment built from
            // the module's id and name.
            if(item.type == 2){
               return DiscussFragment.newInstance();
            }
            return LevelStageFragment.newInstance(item.id, item.name);
        }

        @Override
        public int getCount() {
            return modules.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return modules.get(position).name;
        }
    }
}
