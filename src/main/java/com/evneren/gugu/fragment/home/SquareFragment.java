/*
 * Square screen that hosts a topics page and a newest-works page in a ViewPager under a sliding
 * tab strip. While the screen is visible, it listens for app messages and reports its time on
 * screen to analytics. Once a type 8 message arrives, hiding the screen no longer sends the
 * UM_A288 event.
 */
package com.evneren.gugu.fragment.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.shop.ShopViewPagerAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.fragment.BaseFragment;
import com.evneren.gugu.fragment.ProductionFragmentDetails;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.widget.MPagerSlidingTabStrip;

/** 广场界面 */
public class SquareFragment extends BaseFragment implements  ReceiverUtils.MessageReceiver{
	/**
	 * Tab labels in page order, matching mFragments: index 0 is HomeTopicFragment and index 1 is
	 * ProductionFragmentDetails.
	 */
	private String[] TITLES = new String[] { "画题", "最新" };
	private Fragment[] mFragments = new Fragment[2];
	private ShopViewPagerAdapter mAdapter;

	private View mView;
	private MPagerSlidingTabStrip mTabStrip;
	private ViewPager mViewPager;
	private TextView mTitle;
	private ImageView mBack;
	private ImageView mHome;
	private boolean isPrepared;// 是否已被创建

    /**
     * Set by a type 8 message and never reset in this class, so it stays true for the life of this
     * instance.
     */
    private boolean isOperating;

	public static SquareFragment newInstance() {
		SquareFragment fragment = new SquareFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated on every call, and initFragments builds new child pages each time.
		mView = inflater.inflate(R.layout.fragment_square, container, false);

		initView();
		// Set after the views exist, so that lazyLoad can tell a built view from an unbuilt one.
		isPrepared = true;
		lazyLoad();
		initFragments();

		return mView;
	}

	private void initView() {
		mTabStrip = (MPagerSlidingTabStrip) mView.findViewById(R.id.tabStrip);
		mViewPager = (ViewPager) mView.findViewById(R.id.viewpager);

		mTitle = (TextView) mView.findViewById(R.id.actionBar_title);
		mBack = (ImageView) mView.findViewById(R.id.actionBar_back);
		mHome = (ImageView) mView.findViewById(R.id.actionBar_home);
		mTitle.setText(R.string.gugu_square);
		mBack.setVisibility(View.GONE);
		mHome.setVisibility(View.GONE);
	}

	@Override
	protected void lazyLoad() {
		super.lazyLoad();
		if (!isPrepared || isVisible) {
			return;
		}
	}

	@Override
	protected void onVisible() {
		super.onVisible();
		// Registration here and removal in onInVisible follow visibility, so messages arrive only
		// while the screen is shown.
		ReceiverUtils.addReceiver(this);
		UMAnalyticsManager.getInstance().resumeFragment(UMLocationKey.UM_L220);
    }

	@Override
	protected void onInVisible() {
		super.onInVisible();
		ReceiverUtils.removeReceiver(this);
        // The event fires on each hide until the first type 8 message arrives.
        if (!isOperating)
		    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A288);
        UMAnalyticsManager.getInstance().pauseFragment(UMLocationKey.UM_L220);
    }

	private void initFragments() {
		mFragments[0] = HomeTopicFragment.newInstance();
		mFragments[1] = ProductionFragmentDetails.newInstence(1);

		// The child fragment manager ties the pages' lifecycle to this fragment.
		mAdapter = new ShopViewPagerAdapter(getChildFragmentManager());
		mAdapter.setTITLES(TITLES);
		mAdapter.setmFragments(mFragments);

		mViewPager.setAdapter(mAdapter);
		mTabStrip.setViewPager(mViewPager);
	}

    @Override
    public void onMessage(int receiverType, Bundle data) {
        switch (receiverType) {
            case 8:
                isOperating = true;
                break;
        }
    }
}
