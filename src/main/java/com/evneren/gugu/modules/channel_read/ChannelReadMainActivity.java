/*
 * Shows one channel's page: a header with its name, description, images, tag badge and follow
 * button with count, a title bar that fades in as the header scrolls away, and three fragment tabs
 * in a ViewPager. The open methods start it with the channel id and, optionally, a starting tab;
 * onCreate binds the views and calls onReload, which asks ChannelReadApi for the channel info.
 * Results come back as ChannelReadEvent posts on EventBus, which onResult receives only between
 * onStart and onStop. onResult stores the info in mData and calls CommitData, which builds the
 * pager on its first run and later refreshes only the header, the member-count tab title and the
 * visible tab. Follow and unfollow clicks change mData and the button at once, then send the
 * request; the result only toasts and sets has_follow.
 */
package com.evneren.gugu.modules.channel_read;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.refresh.StickyNavLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.channel.ChannelSubmittedWorkByUserActivity;
import com.evneren.gugu.modules.channel.dialog.ChannelApplyDialog;
import com.evneren.gugu.modules.channel_read.api.ChannelReadApi;
import com.evneren.gugu.modules.channel_read.domain.ChannelOutInfo;
import com.evneren.gugu.modules.channel_read.domain.ChannelReadTopTipsVal;
import com.evneren.gugu.modules.channel_read.event.ChannelReadEvent;
import com.evneren.gugu.modules.channel_read.fragment.ChannelReadColumnFragment;
import com.evneren.gugu.modules.channel_read.fragment.ChannelReadMemberFragment;
import com.evneren.gugu.modules.channel_read.fragment.ChannelReadNewListFragment;
import com.evneren.gugu.modules.home.featured.data.BlockReadEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelReadMainActivity extends BaseActivity {


    /**
     * Puts no page_id extra, so onCreate falls back to tab 0; an analytics event fires before the
     * launch.
     */
    public static void open(ContextProxy contextProxy, String channel_id){
        AnalyticsUtil.trackEvent("ryy32");
        Intent intent = new Intent(contextProxy.getContext(), ChannelReadMainActivity.class);
        intent.putExtra("channel_id", channel_id);
        contextProxy.startActivity(intent);
    }

    /**
     * Wraps a plain Context so the ContextProxy overload can do the launch.
     */
    public static void open(Context context, String channel_id){
        open(new ContextProxy(context), channel_id);
    }

    /**
     * Like the other overloads, but also passes the tab index; CommitData applies it once, when it
     * first builds the pager.
     */
    public static void open(Context context, String channel_id, int position){
        AnalyticsUtil.trackEvent("ryy32");
        Intent intent = new Intent(context, ChannelReadMainActivity.class);
        intent.putExtra("channel_id", channel_id);
        intent.putExtra("page_id", position);
        context.startActivity(intent);
    }

    private ChuManRefreshLayout mSwipeRefreshLayout;

    private View mHeaderView;
    private ComicLoadingWidget mLoadingwWidget;
    private SimpleDraweeView mSdvTitleBg;
    private SimpleDraweeView mSdvTitleImg;
    private TextView mTvName, mTvDesc, mTvFollow, mTvFollowNum;
    private ImageView mIvIconIndicator;
    private View mBtnFollow, mLine;
    private ViewPager mViewPager;
    private MPagerSlidingTabStrip mTabStrip;
    private ImageActionTitleBar titleBarView;
    private String[] strTitleList;
    private List<Fragment> fragmentList;
    private ChannelReadApi api;
    private String mChannelId;
    /**
     * Last channel info delivered by a GET_OUT_CHANNEL_INFO event, kept as Object and cast to
     * ChannelOutInfo wherever it is read; the follow click handler and the follow results change
     * its fields in place.
     */
    private Object mData;
    /**
     * Tab index read from page_id, default 0; used only when the pager is first built.
     */
    private int mPostion;
    private ViewPagerStateFragmentAdapter mAdapter;
    private ChannelReadColumnFragment mColumnFragment;
    private ChannelReadNewListFragment mNewListFragment;
    private ChannelReadMemberFragment mMemberFragment;
    /**
     * True until the first CommitData has built the fragments and adapter; every later call takes
     * the refresh branch instead.
     */
    private boolean is_first;

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so onResult gets API results only while the
        // activity is started; events posted while it is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.appOverlayStatusBar(this, true,false);
        mChannelId = getIntent().getStringExtra("channel_id");
        mPostion = getIntent().getIntExtra("page_id", 0);
        is_first = true;
        setContentView(R.layout.activity_channel_read_main);
        mSwipeRefreshLayout = (ChuManRefreshLayout) findViewById(R.id.swipe_refresh);
        // After a 500 ms delay the pull-to-refresh calls CommitData, which stops the spinner and
        // redraws from the cached mData; it does not call onReload, so the channel info itself is
        // not fetched again here.
        mSwipeRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommitData();
                    }
                }, 500);
            }
        });
        mLoadingwWidget = (ComicLoadingWidget) findViewById(R.id.loading_layout);
        mLoadingwWidget.setComicLoading(0, 0, 0);
        // The retry tap on the loading widget sends the channel-info request again.
        mLoadingwWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                onReload();
            }
        });
        mHeaderView = findViewById(R.id.header);
        titleBarView = (ImageActionTitleBar) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBarView.setAllImageActionBackground(R.drawable.bg_000000_circle);
        mSdvTitleBg = (SimpleDraweeView) findViewById(R.id.bg);
        mSdvTitleImg = (SimpleDraweeView) findViewById(R.id.sdv_img);
        mTvName = (TextView) findViewById(R.id.name);
        mTvDesc = (TextView) findViewById(R.id.desc);
        mTvFollow = (TextView) findViewById(R.id.follow_text);
        mTvFollowNum = (TextView) findViewById(R.id.follow_num);
        mIvIconIndicator = (ImageView) findViewById(R.id.icon_indicator);
        mBtnFollow = findViewById(R.id.follow);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabStrip = (MPagerSlidingTabStrip) findViewById(R.id.tabStrip);
        mLine = findView(R.id.line);

        fragmentList = new ArrayList<Fragment>();
        api = new ChannelReadApi(this);
        onReload();
        StickyNavLayout stickyLayout = (StickyNavLayout) findViewById(R.id.sticky_layout);
        // The sticky layout reports its vertical offset t, which drives the title bar's opacity.
        stickyLayout.setmScrollerListener(new StickyNavLayout.OnScrollerListener() {
            @Override
            public void scroller(int l, int t, boolean foot) {
                updateHeaderBars(t);
            }
        });
        if (mTvName != null){
            // After 500 ms a BlockReadEvent with the numeric channel id is posted; a channel id
            // that does not parse as an integer throws NumberFormatException, which is caught and
            // printed, so no event is posted.
            mTvName.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        EventBus.getDefault().post(new BlockReadEvent(Integer.valueOf(mChannelId)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
        // The title bar starts fully transparent over the header.
        updateTitleBar(0);
    }


    /**
     * Works in dp (pixels divided by density). The first 10% of header height is a dead zone, then
     * opacity grows linearly until scrollY plus 40% of the height reaches the height minus 10%.
     * Example, header 200 dp: base 20, spec 80, max 180; scrolling 70 dp gives scrollY 50,
     * 50+80=130<180, so alpha is 50/(180-80)=0.5; at scrollY 100 the sum is 180, not below 180, so
     * the bar is fully opaque.
     */
    private void updateHeaderBars(int t) {
        float density = getResources().getDisplayMetrics().density;
        // Without a header there is nothing to fade against, so the bar is made fully opaque.
        if(mHeaderView == null){
            updateTitleBar(1);
            return;
        }

        double specRate, mBaseRate = ((double)(mHeaderView.getHeight()/density)) * 0.1;
        specRate = (((double)(mHeaderView.getHeight()/density)) * 0.4);
        double scrollY = (double)(Math.abs(t) / density) - mBaseRate;
        double mHeightMax = ((double)(mHeaderView.getHeight()/density)) - mBaseRate;
        if(scrollY > 0) {
            if (scrollY+specRate <mHeightMax){
                updateTitleBar((float) (scrollY / (mHeightMax - specRate)));
            }else {
                updateTitleBar(1);
            }
        } else {
            updateTitleBar(0);
        }
    }

    /**
     * Expects alpha in 0..1; it is scaled to 0..255 for the status bar and title bar background,
     * while the title text takes the float directly. The status bar colour resource differs on API
     * 23 and above.
     */
    private void updateTitleBar(float alpha) {
        int at =(int) (255 * alpha);
        UITools.setStatusBarColor(this, at, ContextCompat.getColor(this, Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?R.color.color_ffffff:R.color.color_fc6970));
        titleBarView.setBackgroundAlpha(at);
        titleBarView.getTitleTextView().setAlpha(alpha);
    }

    private void onReload() {
        // Sends the channel-info request; the response arrives later in onResult as a
        // GET_OUT_CHANNEL_INFO event.
        api.getOutChannelInfoRequest(mChannelId);
    }

    @Subscribe
    public void onResult(ChannelReadEvent event) {
        if (event.type.equals(ChannelReadApi.GET_OUT_CHANNEL_INFO)) {
            // A successful response with null data changes nothing, so the loading widget stays as
            // it was; a failed one shows the widget with 1 as the first setComicLoading argument
            // instead of 0, where a tap retries through onReload.
            if (event.action){
                mData = event.data;
                if (mData != null){
                    CommitData();
                }
            }else {
                mLoadingwWidget.setVisibility(View.VISIBLE);
                mLoadingwWidget.setComicLoading(1, 0, 0);
            }
        }

        if (event.type.equals(ChannelReadApi.FOLLOW_CHANNEL)) {
            // The analytics event is tracked for every FOLLOW_CHANNEL result, successful or not.
            AnalyticsUtil.trackEvent("ryy33");
            if (event.action){
                ToastUtils.show("订阅成功");
                ChannelOutInfo data = (ChannelOutInfo) mData;
                data.has_follow = 1;
                // The click handler already raised follow_num before sending the request, so the
                // count is redrawn as it is, not raised again.
                onSetFollow(true, data.follow_num);
            }
        }

        if (event.type.equals(ChannelReadApi.UNFOLLOW_CHANNEL)) {
            if (event.action){
                ToastUtils.show("已取消订阅");
                // Mirrors the follow branch; follow_num was already lowered by the click handler.
                ChannelOutInfo data = (ChannelOutInfo) mData;
                data.has_follow = 0;
                onSetFollow(false, data.follow_num);
            }
        }

        if (event.type.equals("on_click_channel_read_tips_item")) {
            ChannelReadTopTipsVal data = (ChannelReadTopTipsVal) event.data;
            // id 1 opens the user-submitted works list for this channel when logged in; id 2 opens
            // the apply dialog only when its type is "1". Logged-out users are sent to the welcome
            // screen in both cases.
            if (data.id == 1){
                AnalyticsUtil.trackEvent("ryy37");
                if (SettingsManagement.isLogin()){
                    ChannelOutInfo outInfo = (ChannelOutInfo) mData;
                    ChannelSubmittedWorkByUserActivity.open(this, mChannelId, outInfo.title, true);
                }else {
                    WelcomeActivity.openWelcome(getContextProxy(), true);
                }
            }else if (data.id == 2){
                if (SettingsManagement.isLogin()) {
                    if (data.type.equals("1")){
                        ChannelApplyDialog.setView(this, mChannelId);
                    }
                }else {
                    WelcomeActivity.openWelcome(getContextProxy(), true);
                }
            }
        }
    }

    /**
     * Styles the button, divider and texts for the given state and rebinds the click listener on
     * each call, so the captured follow value always matches what is shown. A click updates mData
     * and the view first and then sends the request: with 10 followers a follow shows 11 at once;
     * an unfollow subtracts one but never goes below 0.
     */
    private void onSetFollow(final Boolean follow, int followNum) {
        if (follow) {
            mBtnFollow.setBackgroundResource(R.drawable.bg_fffffftans30_corner_3_border_ffffff);
            mLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
            mTvFollow.setText("已订阅");
            mTvFollow.setTextColor(ContextCompat.getColor(this, R.color.color_ffffff));
            mTvFollowNum.setTextColor(ContextCompat.getColor(this, R.color.color_ffffff));
        } else {
            mBtnFollow.setBackgroundResource(R.drawable.btn_bg_ffc71c_corners_3_pre_e6booa);
            mLine.setBackgroundColor(ContextCompat.getColor(this, R.color.color_666666));
            mTvFollow.setText("订阅");
            mTvFollow.setTextColor(ContextCompat.getColor(this, R.color.color_666666));
            mTvFollowNum.setTextColor(ContextCompat.getColor(this, R.color.color_666666));
        }
        mTvFollowNum.setText(String.valueOf(followNum));
        mBtnFollow.setOnClickListener((View v) -> {
            if (SettingsManagement.isLogin()) {
                ChannelOutInfo data = (ChannelOutInfo) mData;
                if (follow) {
                    data.follow_num = data.follow_num - 1;
                    if (data.follow_num < 0) {
                        data.follow_num = 0;
                    }
                    onSetFollow(false, data.follow_num);
                    api.unFollowChannelRequest(mChannelId);
                } else {
                    data.follow_num = data.follow_num + 1;
                    onSetFollow(true, data.follow_num);
                    api.followChannelRequest(mChannelId);
                }
            } else {
                WelcomeActivity.openWelcome(getContextProxy(), true);
            }
        });
    }

    private void CommitData() {
        // Runs before the null check, so the refresh spinner stops even when there is no data.
        mSwipeRefreshLayout.setRefreshing(false);
        ChannelOutInfo data = (ChannelOutInfo) mData;
        if (data == null) {
            return;
        }
        // Tag 1 and tag 2 each show their own badge; any other tag hides it.
        if (data.tag == 1 || data.tag == 2) {
            mIvIconIndicator.setVisibility(View.VISIBLE);
            if (data.tag == 1) {
                mIvIconIndicator.setImageResource(R.drawable.icon_home_channel_offical);
            } else {
                mIvIconIndicator.setImageResource(R.drawable.icon_home_channel_spec);
            }
        } else {
            mIvIconIndicator.setVisibility(View.GONE);
        }
        mTvName.setText(data.title);
        // Line breaks in the description are turned into spaces before display.
        mTvDesc.setText(data.desc.replace("\n", " "));
        titleBarView.setTitle(data.title);
        mSdvTitleBg.setImageURI(TPUtil.parseImg(data.background_image,375,225));
        mSdvTitleImg.setImageURI(TPUtil.parseImg(data.title_image,61,61));
        onSetFollow(data.has_follow == 1, data.follow_num);
        if (is_first){
            is_first = false;
            // Fragments are added in a fixed order (column, newest list, members), and both the
            // tab titles and the position switch in the refresh branch depend on that order.
            if (fragmentList == null){
                fragmentList = new ArrayList<>();
            }
            mColumnFragment = ChannelReadColumnFragment.newInstance(data.channel_id);
            fragmentList.add(mColumnFragment);
            mNewListFragment = ChannelReadNewListFragment.newInstance(data.channel_id, data);
            fragmentList.add(mNewListFragment);
            mMemberFragment = ChannelReadMemberFragment.newInstance(data.channel_id, data);
            fragmentList.add(mMemberFragment);

            strTitleList = new String[]{"精选推荐", "最新收录", "小编(" + data.member_num + ")"};
            mAdapter = new ViewPagerStateFragmentAdapter(getSupportFragmentManager(), strTitleList, fragmentList, this);
            mViewPager.setAdapter(mAdapter);
            // The limit equals the page count, so all three pages stay alive while the user
            // switches tabs.
            mViewPager.setOffscreenPageLimit(fragmentList.size());
            mTabStrip.setViewPager(mViewPager);
            // ViewPager clamps an out-of-range index, so a bad page_id lands on the first or last
            // tab.
            mViewPager.setCurrentItem(mPostion);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Only tabs 1 and 2 send analytics events; selecting tab 0 sends none.
                    if (position == 1) {
                        AnalyticsUtil.trackEvent("ryy36");
                    } else if (position == 2) {
                        AnalyticsUtil.trackEvent("ryy40");
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }else {
            // On later calls only the member count in the third title changes, and only the
            // visible tab reloads; the other tabs keep their earlier data until they are
            // refreshed.
            strTitleList[2] = "小编(" + data.member_num + ")";
            mAdapter.setTitles(strTitleList);
            mTabStrip.notifyDataSetChanged();
            int position = mViewPager.getCurrentItem();
            switch (position){
                case 0:
                    mColumnFragment.refreshData(data.channel_id);
                    break;
                case 1:
                    mNewListFragment.onReload(data);
                    break;
                case 2:
                    mMemberFragment.onReload(data);
                    break;
                default:
                    break;
            }
        }
        // Reached only after a non-null channel has been bound, so an early return leaves the
        // loading widget as it was.
        mLoadingwWidget.setVisibility(View.GONE);
    }

    @Override
    public String getPageName() {
        // Returns a fixed page name only when the shown title equals this exact string; every
        // other title uses the default page name.
        if ("官方频道".equals(titleBarView.getTitleTextView().getText().toString())){
            return "1tjgfmh";
        }
        return super.getPageName();
    }
}
