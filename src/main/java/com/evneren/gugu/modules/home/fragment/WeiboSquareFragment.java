/*
 * Hosts a two-page square screen: page 0 is the weibo info feed with a floating publish panel over
 * it, and page 1 is a reward list driven by RewardComicController. The inner pager adapter builds
 * one custom tab view per page, each held by a TabHolder with a title and an indicator image. Tab
 * 0 shows a white dot that red-point events switch on and off, and tab 1 shows a fixed reward
 * icon. EventBus events set the crown button, the publish panel's visibility, the app bar's
 * expansion, a jump to the reward tab and the dot. The fragment registers in onStart and
 * unregisters in onDestroy, so events only arrive between those calls.
 */
package com.evneren.gugu.modules.home.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.evneren.gugu.R;
import com.evneren.gugu.common.model.GetSquareRedPoint;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.fragment.SlidingTabStripAndViewPagerFragment;
import com.evneren.gugu.modules.home.controller.RewardComicController;
import com.evneren.gugu.modules.home.event.RewardEvent;
import com.evneren.gugu.modules.match.ComicMatchMoreActivity;
import com.evneren.gugu.modules.theme.manager.UiThemeManager;
import com.evneren.gugu.modules.weibo.WeiboModel;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.weibo.fragment.WeiboInfoPublishFragment;
import com.evneren.gugu.modules.weibo.fragment.WeiboSquareInfoViewFragment;
import com.evneren.gugu.modules.weibo.val.WeiboMatchBannerVal;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The theme interface lets UiThemeManager push a GIF into the top tab area through setTopTabTheme.
 */
public class WeiboSquareFragment extends SlidingTabStripAndViewPagerFragment
        implements UiThemeManager.IHomeTopTabTheme {


    /**
     * Holds the publish fragment and is visible only while page 0 is showing and the feed has not
     * reported reaching its last item.
     */
    private FrameLayout mPublish;
    private FragmentManager mFragmentManager;
    private WeiboInfoPublishFragment mFragmentPublish;
    private WeiboSquareInfoViewFragment mFragmentWeibo;
    /**
     * Last red-point data received; it is cleared when a page other than 1 is selected and
     * re-applied when page 1 is selected.
     */
    private GetSquareRedPoint mGetSquareRedPoint;
    private ImageView mBtnCrown;
    private RelativeLayout mTabLayout;


    public static WeiboSquareFragment newInstance() {
        return new WeiboSquareFragment();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.color_fc6970));
        // Lets the root view take the system bar insets as padding, so its red background sits
        // under the status bar.
        ViewCompat.setFitsSystemWindows(view, true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The publish fragment is only created in initView, so this call is skipped if the
        // fragment is hidden or shown before that.
        if (mFragmentPublish != null) {
            mFragmentPublish.onSetBg();
        }
    }

    /**
     * 获取Tab栏的标题
     */
    @Override
    public String[] getTitles() {
        // The order must match getFragmentList, because initTabView takes each tab's title by the
        // same index.
        return new String[]{getString(R.string.publish_post), getString(R.string.gugu_reward)};
    }

    /**
     * 是否切换时重新生成adapter
     */
    @Override
    public boolean isResetFragmentStatePagerAdapter() {
        return true;
    }

    @Override
    public boolean isTabBarScrollEnabled() {
        return true;
    }

    /**
     * 页面选中事件
     */
    @Override
    public void onPageSelected(int position) {
        // Selecting page 0 hides tab 0's dot and drops the cached data. Selecting page 1
        // re-applies any cached data to tab 0's dot, never to tab 1's icon.
        if (position != 1) {
            ((WeiboSquareFragmentPagerAdapter) mAdapter).getTabHolders()[position].hideDot();
            mGetSquareRedPoint = null;
        } else if (mGetSquareRedPoint != null) {
            onUpdateDot(mGetSquareRedPoint);
        }

        if (position == 1) {
            UmengTrackUtils.openSqureReward();
        }
    }

    /**
     * SlidingTabStrip 样式
     */
    @Override
    public void setTabStyle(MPagerSlidingTabStrip tabStrip) {
        // Example: on a 1080 px wide screen the strip is 540 px wide and centered. The cast
        // requires the strip's parent to be a RelativeLayout.
        tabStrip.getLayoutParams().width = ScreenUtil.getWidthPixels() / 2;
        ((RelativeLayout.LayoutParams) tabStrip.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);

        ((View) tabStrip.getParent()).setBackgroundColor(getActivity().getResources().getColor(R.color.color_fc6a70));
        tabStrip.setBackgroundColor(getActivity().getResources().getColor(R.color.color_fc6a70));
        tabStrip.setIndicatorColor(getActivity().getResources().getColor(R.color.color_ffffff));
        tabStrip.setTabPaddingLeftRight(ScreenUtil.dpToPx(7));
        tabStrip.setDividerColor(getActivity().getResources().getColor(R.color.color_fc6a70));
        tabStrip.setTabSelectedTextColor(getActivity().getResources().getColor(R.color.color_ffffff));
        // Text sizes are passed as converted pixel values.
        tabStrip.setTabSelectedTextSize(ScreenUtil.dpToPx(18));
        tabStrip.setTextColor(getActivity().getResources().getColor(R.color.color_ffccce));
        tabStrip.setTabTextSize(ScreenUtil.dpToPx(15));
        tabStrip.setUnderlineColor(getActivity().getResources().getColor(R.color.color_fc6a70));
    }

    /**
     * 页面滚动事件
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    /**
     * 页面滚动状态改变
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 获取Fragment集合
     */
    @Override
    public List<Fragment> getFragmentList() {
        // Each call builds new page instances and stores the feed page in mFragmentWeibo, which
        // the tab-bar click handler uses.
        List<Fragment> mFragmentList = new ArrayList<>();
        mFragmentWeibo = WeiboSquareInfoViewFragment.newInstance();
        mFragmentList.add(mFragmentWeibo);
        mFragmentList.add(RefreshAndLoadMoreFragment.newInstance(RewardComicController.class));
        return mFragmentList;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground but unregistering happens only in
        // onDestroy. The guard prevents a second register call, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        super.initView();
        // Replaces the base adapter after super.initView. The casts in onPageSelected and
        // onUpdateDot rely on mAdapter being this type.
        mAdapter = new WeiboSquareFragmentPagerAdapter(getContext(), getChildFragmentManager());
        UiThemeManager.getInstance().setHomeTopTabTheme(this);
        mTabLayout = (RelativeLayout) mView.findViewById(R.id.tab);
        mTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Tapping the tab bar scrolls the feed to the top only while page 0 is current.
                if (vpContent.getCurrentItem() == 0) {
                    mFragmentWeibo.onScrollerTop();
                }
            }
        });

        mBtnCrown = (ImageView) mView.findViewById(R.id.btn_crown);
        mBtnCrown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComicMatchMoreActivity.open(getContext());
            }
        });
        mPublish = (FrameLayout) mView.findViewById(R.id.publish_view);
        mFragmentManager = getChildFragmentManager();
        // If initView runs again while the publish fragment is still attached to the child
        // manager, it is shown again. Otherwise a new one is added into publish_view, so it is
        // never added twice.
        if (mFragmentPublish != null && mFragmentPublish.isAdded()) {
            mFragmentManager.beginTransaction().show(mFragmentPublish).commit();
        } else {
            mFragmentPublish = WeiboInfoPublishFragment.newInstance("");
            mFragmentManager.beginTransaction().add(R.id.publish_view, mFragmentPublish).commit();
        }

        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // During a drag, position is the page on the left. The panel stays visible while
                // page 0 is partly on screen and disappears once page 1 has fully taken its place.
                mPublish.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            }

            @Override
            public void onPageSelected(int position) {
                // Expanding the app bar on every page change means a collapsed header reappears
                // when the user switches pages.
                appBarLayout.setExpanded(true, true);
                mPublish.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onResult(WeiboEvent weiboListEvent) {
        // Only a banner status of 3 makes the crown button visible; any other status hides it.
        if (weiboListEvent.type.equals(WeiboModel.GET_LASTEST_MATCH_INFO)) {
            WeiboMatchBannerVal val = (WeiboMatchBannerVal) weiboListEvent.data;
            mBtnCrown.setVisibility(val.status == 3 ? View.VISIBLE : View.GONE);
        }

        if (weiboListEvent.type.equals("is_item_last")) {
            // The data is unboxed to a primitive, so this event must carry a non-null Boolean.
            // When the feed reports its last item, the panel is hidden so it doesn't cover that
            // item.
            boolean val = (boolean) weiboListEvent.data;
            mPublish.setVisibility(!val ? View.VISIBLE : View.GONE);
        }
        if (weiboListEvent.type.equals("select_square_tab"))
            appBarLayout.setExpanded(true, true);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onJumpRewardTab(RewardEvent rewardEvent) {
        // A sticky event that arrives before the pager exists is left in place, so a later
        // delivery can still act on it.
        if (vpContent == null) return;
        // Only type 2 switches to the reward page. The sticky event is then removed so it does not
        // trigger the switch again on the next registration.
        if (rewardEvent.type == 2) {
            vpContent.setCurrentItem(1);
            EventBus.getDefault().removeStickyEvent(rewardEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateDot(GetSquareRedPoint data) {
        // The value is cached even when it is null, and null data leaves the dot as it is.
        // Example: weibo_red_point 3 shows the dot on tab 0, and 0 hides it.
        mGetSquareRedPoint = data;
        if (data != null) {
            if (data.getWeibo_red_point() > 0) {
                ((WeiboSquareFragmentPagerAdapter) mAdapter).getTabHolders()[0].showDot();
            } else {
                ((WeiboSquareFragmentPagerAdapter) mAdapter).getTabHolders()[0].hideDot();
            }
        }
    }

    @Override
    public void setTopTabTheme(Uri gifUri) {
        // The GIF area is made visible before the controller is attached, and Fresco starts the
        // animation on its own once the image loads.
        showGif();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(gifUri)
                .setAutoPlayAnimations(true)
                .build();
        mSimpleDraweeViewGif.setController(controller);
    }

    public class WeiboSquareFragmentPagerAdapter extends SlidingTabStripAndViewPagerAdapter implements MPagerSlidingTabStrip.CustomTabProvider {

        /**
         * Built lazily, one holder per page and indexed like getFragmentList.
         */
        protected TabHolder[] mTabHolders;

        public WeiboSquareFragmentPagerAdapter(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }


        @Override
        public View getCustomTabView(int position) {
            // Ensures the holders exist and match the page count before the tab strip asks for a
            // view by position.
            initTabView();
            return mTabHolders[position].mRootView;
        }

        public TabHolder[] getTabHolders() {
            return mTabHolders;
        }


        @Override
        public void initTabView() {
            // The array is rebuilt only when it is missing or its length differs from the page
            // count. Example: with two pages, holder 1 gets the reward icon and holder 0 gets a
            // hidden white dot.
            if (mTabHolders == null || mTabHolders.length != getFragmentList().size()) {
                mTabHolders = new TabHolder[getFragmentList().size()];
                for (int i = 0, len = mTabHolders.length; i < len; i++) {
                    mTabHolders[i] = new TabHolder();
                    mTabHolders[i].mTextViewComicTag.setText(getTitles()[i]);

                    if (i == 1) {
                        mTabHolders[i].setImg();
                    } else {
                        // An empty string selects the default white color.
                        mTabHolders[i].setDotColor("");
                    }
                }
            }
        }

        public class TabHolder {

            private View mRootView;
            private TextView mTextViewComicTag;
            private ImageView mTextViewNewTag;
            /**
             * Stroke width of the dot's border: 1 dp in pixels.
             */
            private final int BORDER_WIDTH = ScreenUtil.dpToPx(1);

            /**
             * The dot is a 7 dp square, drawn as an oval.
             */
            private final int SIZE = ScreenUtil.dpToPx(7);

            public TabHolder() {
                // The view is inflated without a parent, so the XML root's layout params only take
                // effect once the tab strip adds the view.
                mRootView = getActivity().getLayoutInflater().inflate(R.layout.view_weibo_square_tab_title_dot, null);
                mTextViewComicTag = ((TextView) mRootView.findViewById(R.id.tab_text));
                mTextViewNewTag = ((ImageView) mRootView.findViewById(R.id.imageViewDot));
            }

            public void setDotColor(String colorStr) {
                mTextViewNewTag.setVisibility(View.GONE);
                // A non-empty string goes to Color.parseColor, which throws
                // IllegalArgumentException for text it cannot parse, for example anything other
                // than forms like "#FF0000".
                int defColor = TPUtil.isStrEmpty(colorStr) ?
                        getActivity().getResources().getColor(R.color.color_ffffff) : Color.parseColor(colorStr);
                GradientDrawable bgShape = new GradientDrawable();
                {
                    bgShape.setShape(GradientDrawable.OVAL);
                    bgShape.setColor(defColor);
                }
                // The stroke uses the same color as the fill, so the border blends into the dot
                // and only adds to its edge.
                bgShape.setStroke(BORDER_WIDTH, defColor);
                bgShape.setSize(SIZE, SIZE);
                mTextViewNewTag.setImageDrawable(bgShape);
            }

            public void setImg() {
                // The reward icon overwrites the image view's drawable, so showDot and hideDot on
                // this holder switch the icon rather than a dot.
                mTextViewNewTag.setVisibility(View.VISIBLE);
                mTextViewNewTag.setImageResource(R.drawable.reward_icon);
            }

            public void showDot() {
                mTextViewNewTag.setVisibility(View.VISIBLE);
            }

            public void hideDot() {
                mTextViewNewTag.setVisibility(View.GONE);
            }
        }

    }
}
