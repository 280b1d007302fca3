/*
 * Shows a tabbed pager of classification lists. The tab names come from a string-array resource,
 * and each name gets its own ClassifyFragment, which learns its position through an "index"
 * argument. onCreate inflates the layout and binds the views. initData then reads the starting tab
 * from the launching intent and builds the tab labels before the pages. The indicator and pager
 * are linked both ways, so swipes and tab taps stay in step.
 */
package com.evneren.gugu.modules.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.TabPageIndicator;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.search.adapter.ClassifyPagerAdapter;
import com.evneren.gugu.modules.search.fragment.ClassifyFragment;

import java.util.ArrayList;
import java.util.List;

public class ClassifyActivity extends BaseActivity implements View.OnClickListener {
	private TextView ct_rl_tvTitle;
	private ViewPager ac_rl_vpClassifyPager;
	private RelativeLayout ct_ll_rlContainer;
	private TabPageIndicator ac_tpiTab;
	/**
	 * Holds one fragment per tab, in the same order as _listTabStr, so pager position i shows
	 * fragment i under label i.
	 */
	private List<Fragment> _listFragment = new ArrayList<Fragment>();
	private String[] _strTab;
	/**
	 * Holds the same entries as _strTab, copied into a List because the pager adapter takes its
	 * labels in that form.
	 */
	private List<String> _listTabStr;
	/**
	 * Tab to open first. The intent extra defaults to 0, the first tab, when the caller passes
	 * none.
	 */
	private int _pagerIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify);
		initView();
		initData();
	}

	private void initView() {
		ct_rl_tvTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);
		ac_rl_vpClassifyPager = (ViewPager) findViewById(R.id.ac_rl_vpClassifyPager);
		ct_ll_rlContainer = (RelativeLayout) findViewById(R.id.ct_ll_rlContainer);
		ac_tpiTab = (TabPageIndicator) findViewById(R.id.ac_tpiTab);
		findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ct_rl_ivBack:
			TPUtil.closeActivity(this);
			break;
		default:
			break;
		}
	}

	private void initData() {
		CreateUtils.trace(this, "initData()");
		ct_rl_tvTitle.setText(R.string.ca_title);
		_pagerIndex = this.getIntent().getIntExtra(
				Constants.KEY_CLASSIFYACTIVITY_PAGERINDEX, 0);
		CreateUtils.tracerr(this, "_pagerIndex" + _pagerIndex);
		// Must run before initViewPager, which reads _strTab and _listTabStr to count and label
		// the pages.
		initTabStrip();
		initViewPager();
	}


	private void initViewPager() {
		// 每个分类标签对应一个列表fragment
		for (int i = 0; i < _strTab.length; i++) {
			ClassifyFragment fragment = new ClassifyFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("index", i);
			fragment.setArguments(bundle);
			_listFragment.add(fragment);
		}
		FragmentManager fm = getSupportFragmentManager();
		ClassifyPagerAdapter adapter = new ClassifyPagerAdapter(fm,
				_listFragment, _listTabStr);
		ac_rl_vpClassifyPager.setAdapter(adapter);

		ac_tpiTab.setViewPager(ac_rl_vpClassifyPager);
		// Opens the tab given by the intent extra; for example, an extra of 2 shows the third
		// category first.
		ac_tpiTab.setCurrentItem(_pagerIndex);

		ac_rl_vpClassifyPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						// When the user swipes, the indicator is moved to the new position so its
						// highlighted tab follows the visible page.
						ac_tpiTab.setCurrentItem(position);
					}
				});
	}

	private void initTabStrip() {
		_strTab = getResources().getStringArray(R.array.ca_tv_classname);
		_listTabStr = new ArrayList<String>();
		for (int i = 0; i < _strTab.length; i++) {
			_listTabStr.add(_strTab[i]);
		}
	}


}
