/*
 * Shows two RecommendFollowFragment pages in a ViewPager with a tab strip: users at index 0 and
 * anchors at index 1. openUser and openAnchor start it with "extra_index" naming the page to show
 * first. onCreate builds the pager and logs an analytics event. Each page selection logs a
 * separate event per tab. The order of fragmentList, pageTitles and the index values in the
 * openers must stay aligned.
 */
package com.evneren.gugu.modules.home.recommend.follow;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐关注页
 */
public class RecommendFollowActivity extends BaseActivity {
	private ViewPager mVpContent;

	private List<Fragment> fragmentList = new ArrayList<>();
	/**
	 * Resolved when the field is initialised. Title i labels fragmentList entry i.
	 */
	private String[] pageTitles = {ResourcesUtils.getString(R.string.recommend_follow_tab_user), ResourcesUtils.getString(R.string.recommend_follow_tab_anchor)};

	/**
	 * Index 1 selects the anchor page. openUser passes 0 for the user page.
	 */
	public static void openAnchor(ContextProxy proxy) {
		Intent intent = new Intent(proxy.getContext(), RecommendFollowActivity.class);
		intent.putExtra("extra_index", 1);
		proxy.startActivity(intent);
	}

	public static void openUser(ContextProxy proxy) {
		Intent intent = new Intent(proxy.getContext(), RecommendFollowActivity.class);
		intent.putExtra("extra_index", 0);
		proxy.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_follow);
		initView();

		AnalyticsUtil.trackEvent("ryy534");
	}

	private void initView() {
		mVpContent = (ViewPager) findViewById(R.id.vp_content);
		fragmentList.add(RecommendFollowFragment.newUserInstance());
		fragmentList.add(RecommendFollowFragment.newAnchorInstance());
		// getItem returns the prebuilt fragments rather than creating new ones.
		FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}

			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Nullable
			@Override
			public CharSequence getPageTitle(int position) {
				return pageTitles[position];
			}
		};
		mVpContent.setAdapter(pagerAdapter);
		// Page 0 logs one event and every other position logs the other.
		mVpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					AnalyticsUtil.trackEvent("ryy535");
				} else {
					AnalyticsUtil.trackEvent("ryy536");
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		MPagerSlidingTabStrip tabStrip = (MPagerSlidingTabStrip) findViewById(R.id.tab_strip);
		tabStrip.setViewPager(mVpContent);
		// Falls back to the user page when the extra is absent. This runs after the adapter and
		// tab strip are attached.
		int index = getIntent().getIntExtra("extra_index", 0);
		mVpContent.setCurrentItem(index);
	}
}
