/*
 * Shows another user's medals and honors: a header with counts and avatar sits above a two-page
 * ViewPager of list fragments, under a title bar that fades in as the content scrolls. onCreate
 * reads the user id from the intent and finishes at once if it is missing. It then binds the pager
 * to HeaderView, routes StickyNavLayout scroll callbacks into a title-bar alpha calculation and
 * starts loadData. loadData fetches achievement info and posts the result, or an empty bean on
 * failure, to EventBus. On a usable response it fills in the title and header; otherwise it keeps
 * the loading widget visible.
 */
package com.evneren.gugu.modules.user.achievement.other;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.refresh.StickyNavLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.controllers.OthersMedalListController;
import com.evneren.gugu.modules.user.controllers.UserHonorListController;
import com.evneren.gugu.modules.user.domain.GetAchievementInfoBean;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;

/**
 * 查看其它用户的勋章与荣誉
 */
public class OthersAchievementActivity extends BaseActivity {

    private BackTitleBarView titleBarView;
    private ComicLoadingWidget mLoadingView;
    private HeaderView mHeaderView;

    /**
     * Stores userId under the same extra key that onCreate and MyPageAdapter read back.
     */
    public static void open(Context context, String userId) {
        Intent intent = new Intent(context, OthersAchievementActivity.class);
        intent.putExtra("extra_user_id", userId);
        IntentUtil.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_others_achievement);
        UITools.appOverlayStatusBar(this, true, false);

        String userId = null;
        if (getIntent().hasExtra("extra_user_id")) {
            userId = getIntent().getStringExtra("extra_user_id");
        }
        // A missing id is reported to Bugly as a caught exception, and the activity closes before
        // any view is set up. The rest of onCreate, and the adapter's use of the intent extras,
        // can therefore rely on the extras being present.
        if (userId == null) {
            CrashReport.postCatchedException(new IllegalStateException("IntentUtil.EXTRA_USER_ID required."));
            finish();
            return;
        }

        titleBarView = findViewById(R.id.title_bar);

        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBarView.setActionBackground(R.drawable.bg_000000_circle);

        mLoadingView = findViewById(R.id.loading_view);
        mHeaderView = findViewById(R.id.header);

        ViewPager mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));

        // Tab 0 is styled directly here instead of relying on the pager to report its starting
        // page to the header's listener.
        mHeaderView.bindViewPager(mViewPager);
        mHeaderView.setOnTabSelected(0);
        mViewPager.setCurrentItem(0);

        StickyNavLayout mStickyNavLayout = findViewById(R.id.sticky_layout);
        mStickyNavLayout.setmScrollerListener(new StickyNavLayout.OnScrollerListener() {
            @Override
            public void scroller(int l, int t, boolean isTouchHeader) {
                updateHeaderBars(t);
            }
        });
        // The bar starts fully transparent so the header shows through until the user scrolls.
        updateTitleBar(0f);
        loadData(userId);
    }

    /**
     * Converts the header height and scroll offset t to dp and ignores the first 10% of the header
     * height. It then ramps alpha linearly over the next 50% and holds it at 1 after that. Example
     * with a 200 dp header: prefix 20, suffix 80, changeHeight 180. At t=70 dp, positionY is 50
     * and 50+80<180, so alpha is 50/100 = 0.5. At t=120 dp, positionY is 100 and 100+80 is not
     * below 180, so alpha is 1.0.
     */
    private void updateHeaderBars(int t) {
        final float scale = getResources().getDisplayMetrics().density;
        if (mHeaderView == null) {
            updateTitleBar(1.0f);
        } else {
            double height = mHeaderView.getHeight() / scale;
            double prefixHeight = height * 0.1;
            double suffixHeight = height * 0.4;
            double positionY = Math.abs(t) / scale;

            double changeHeight = (mHeaderView.getHeight() / scale) - prefixHeight;
            positionY -= prefixHeight;
            if (positionY > 0) {
                if ((positionY + suffixHeight) < changeHeight) {
                    double alpha = positionY / (changeHeight - suffixHeight);
                    updateTitleBar((float) alpha);
                } else {
                    updateTitleBar(1.0f);
                }
            } else {
                updateTitleBar(0f);
            }
        }
    }

    /**
     * Expects percent in 0..1 and scales it to 0..255 (0.5 gives 127) for the status bar color
     * alpha and the title bar background. The title text alpha uses percent directly. Light status
     * bar mode turns on only above 0.95. From Android M the status bar color is white; on earlier
     * versions it is color_fc6970.
     */
    private void updateTitleBar(float percent) {
        UITools.setStatusBarColor(this, (int) (255f * percent), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ContextCompat.getColor(this, R.color.color_ffffff) : ContextCompat.getColor(this, R.color.color_fc6970));
        titleBarView.setBackgroundAlpha((int) (255f * percent));
        ViewCompat.setAlpha(titleBarView.getTitleTextView(), percent);
        UITools.setIsLightStatusBar(this, percent > 0.95f);
    }

    private void loadData(@NonNull String userId) {
        // The loading widget is shown before the request and hidden only when the response carries
        // user_info.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setComicLoading(0, 0, 0);
        Request.build("?m=Api&c=UserExtend&a=get_achievement_info").setMethod(0)
                .addUrlParams("user_id", userId)
                .setRequestCallback(new SingleTypeCallback<GetAchievementInfoBean>(this) {
                    @Override
                    public void onSuccess(GetAchievementInfoBean data) {
                        // The bean is posted before any check on its contents, so subscribers see
                        // the response even when the header is not filled in.
                        EventBus.getDefault().post(data);
                        if (data != null && data.getUser_info() != null) {
                            mLoadingView.setVisibility(View.GONE);
                            String replace = getString(R.string.title_my_achievement);
                            // Every "我" in the title string resource is replaced with the
                            // nickname, so the title names the viewed user.
                            String strTitle = replace.replace("我", data.getUser_info().getNickname());
                            titleBarView.setTitle(strTitle);
                            // VIP is true only when is_vip equals 1. The avatar string goes
                            // through TPUtil.parseAvatarForSize50 before reaching the header.
                            mHeaderView.setData(data.getMedal_num(), data.getHonor_num(), data.getUser_info().getIs_vip() == 1, TPUtil.parseAvatarForSize50(data.getUser_info().getAvatar()));
                        } else {
                            // The widget stays visible, switched to a first argument of 1 instead
                            // of the 0 used while loading.
                            mLoadingView.setComicLoading(1, 0, 0);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        // An empty bean is still posted on failure, so subscribers receive an
                        // event whether or not the request succeeds.
                        EventBus.getDefault().post(new GetAchievementInfoBean());
                        mLoadingView.setComicLoading(1, 0, 0);
                    }
                })
                .sendRequest();
    }

    /**
     * Creates both fragments up front and returns them by index. Page 0 uses
     * OthersMedalListController and page 1 uses UserHonorListController, matching the header's tab
     * 0 and tab 1.
     */
    private class MyPageAdapter extends FragmentPagerAdapter {
        private final Fragment[] fragments;

        MyPageAdapter(FragmentManager fm) {
            super(fm);
            // The extras are non-null here because onCreate already confirmed the user id extra.
            // Only the honors fragment receives this bundle with extra_refresh_switch set to
            // false; the medal fragment is created without arguments.
            Bundle bundle = OthersAchievementActivity.this.getIntent().getExtras();
            bundle.putBoolean("extra_refresh_switch", false);
            fragments = new Fragment[2];
            fragments[0] = RefreshAndLoadMoreFragment.newInstance(OthersMedalListController.class);
            fragments[1] = RefreshAndLoadMoreFragment.newInstance(UserHonorListController.class, bundle);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            // Fixed at 2 to match the fragments array and the header's two tabs. getItem would
            // fail on any larger index.
            return 2;
        }
    }
}
