/*
 * Shows category tabs backed by a ViewPager. Tab titles come from a string-array resource, and
 * each title gets a ClassifyFragment whose position is passed as the "index" argument. The tab
 * indicator starts at the page index given by the intent. initView must run before initData,
 * because initData uses the views it finds.
 */
package com.evneren.gugu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.ClassifyPagerAdapter;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.fragment.ClassifyFragment;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类界面
 */
public class ClassifyActivity extends BaseActivity implements View.OnClickListener {
	// 标题栏
	private TextView ct_rl_tvTitle;
	// 显示内容的ViewPager
	private ViewPager ac_rl_vpClassifyPager;
	private RelativeLayout ct_ll_rlContainer;
	// 标签的数组
	private String[] _strTab;
	private List<String> _listTabStr;
	// Fragment的集合
	private List<Fragment> _listFragment = new ArrayList<Fragment>();

	// 标签
	private TabPageIndicator ac_tpiTab;
	/**
	 * Starting tab taken from the intent; it defaults to 0 when the extra is absent.
	 */
	private int _pagerIndex;//viewpager索引

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify);
		initView();
		initData();
	}

	// 初始化视图
	private void initView() {
		ct_rl_tvTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);
		ac_rl_vpClassifyPager = (ViewPager) findViewById(R.id.ac_rl_vpClassifyPager);
		ct_ll_rlContainer = (RelativeLayout) findViewById(R.id.ct_ll_rlContainer);
		ac_tpiTab = (TabPageIndicator) findViewById(R.id.ac_tpiTab);
		findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ct_rl_ivBack:
			TPUtil.closeActivity(this);
			break;
		default:
			break;
		}
	}

	// 初始化数据
	private void initData() {
		CreateUtils.trace(this, "initData()");
		ct_rl_tvTitle.setText(R.string.ca_title);
		_pagerIndex = getIntent().getIntExtra(Constants.KEY_CLASSIFYACTIVITY_PAGERINDEX, 0);
		CreateUtils.tracerr(this, "_pagerIndex" + _pagerIndex);
		// initTabStrip must run first, because initViewPager sizes its fragment list from _strTab.
		initTabStrip();
		initViewPager();
	}

	// 绑定组件的数据
	private void initViewPager() {
		// One fragment per tab title; fragment i shows category i.
		for (int i = 0; i < _strTab.length; i++) {
			ClassifyFragment fragment = new ClassifyFragment();
			Bundle bundle = new Bundle();
			// The fragment reads this "index" value to know which category it displays.
			bundle.putInt("index", i);
			fragment.setArguments(bundle);
			_listFragment.add(fragment);
		}
		FragmentManager fm = getSupportFragmentManager();
		// The adapter pairs each fragment with the title at the same position, so both lists must
		// stay the same length and order.
		ClassifyPagerAdapter adapter = new ClassifyPagerAdapter(fm, _listFragment, _listTabStr);
		ac_rl_vpClassifyPager.setAdapter(adapter);

		ac_tpiTab.setViewPager(ac_rl_vpClassifyPager);

		// The starting page is set through the indicator, which was bound to the pager on the line
		// before.
		ac_tpiTab.setCurrentItem(_pagerIndex);
		ac_rl_vpClassifyPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the indicator on the page the user swiped to.
				ac_tpiTab.setCurrentItem(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	// 加载标签的数据
	private void initTabStrip() {
		// The array's order fixes both the tab order and each fragment's index.
		_strTab = getResources().getStringArray(R.array.ca_tv_classname);
		_listTabStr = new ArrayList<String>();
		// Copied into a List because the adapter takes the titles in that form.
		for (int i = 0; i < _strTab.length; i++) {
			_listTabStr.add(_strTab[i]);
		}
	}
}
