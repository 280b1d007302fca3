/*
 * Searches shop items by keyword, stores past keywords as history tags in a local table, and shows
 * the user's coins. It follows the same flow as the own-items search: initSearchData hides history
 * and asks SearchShopItemApi for a first page. The refresh, load-more and error callbacks fill the
 * adapter and toggle pull-to-refresh and load-more. Each onResume resets the screen to the history
 * panel, so returning always shows history first. The result label is rebuilt from fixed text
 * around a running count in mSearchCount. Search clicks and the screen's resume and pause are
 * reported to UMAnalyticsManager.
 */
package com.evneren.gugu.activity.shop;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.BaseActivity;
import com.evneren.gugu.adapter.shop.ShopSearchListViewAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.shopPackge.SearchShopItemApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.model.shop;
import com.evneren.gugu.model.tag.ShopTag;
import com.evneren.gugu.model.tag.Tag;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.DataNullView;
import com.evneren.gugu.widget.tag.TagListView;
import com.evneren.gugu.widget.tag.TagView;

import java.util.ArrayList;
import java.util.List;

public class ShopSearchActivity extends BaseActivity implements
		View.OnClickListener, SearchShopItemApi.SearchShopItemCallBack, TagListView.OnTagClickListener,
		BucketListAdapter.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

	private ListView mListView;
	private DataNullView mDataNullView;
	private LinearLayout mShopSearchHistory;
	private List<shop> mShopList;
	private TagListView mTagListView;
	private List<ShopTag> mTags;
	private EditText mEditTextSearch;
	private String mSearchShopStr;
	private TextView mSearchNum;
	/**
	 * Running total of results for the current search: the refresh callback resets it and the
	 * load-more callback adds to it.
	 */
	private int mSearchCount;
	private TextView mMine;
	private TextView mCoins;
	private TextView mClear;
	private FrameLayout mFrameLayoutSearch;
	private DBManage mDbManage;
	private ImageView mSearch;
	private ShopSearchListViewAdapter mShopSearchListViewAdapter;
	private SearchShopItemApi mSearchShopItemApi;
	private SwipeRefreshLayout mRefreshContainer;
	private TextView mTitle;
	private ImageView mBack;
	private ImageView mHome;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_search);
		initObject();
		initView();
		setView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with pauseActivity in onPause so analytics sees each visible period.
		UMAnalyticsManager.getInstance().resumeActivity(this);
		// Runs on every resume, so coming back to the screen hides old results, shows history and
		// refreshes the coin text.
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMAnalyticsManager.getInstance().pauseActivity(this);
	}

	/**
	 * 初始化对象
	 */
	private void initObject() {
		mSearchShopItemApi = new SearchShopItemApi(this, this);
		mDbManage = new DBManage(this);
		mShopList = new ArrayList<shop>();
		mTags = new ArrayList<ShopTag>();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mBack = (ImageView) findViewById(R.id.actionBar_back);
		mHome = (ImageView) findViewById(R.id.actionBar_home);
		mTitle = (TextView) findViewById(R.id.actionBar_title);
		mMine = (TextView) findViewById(R.id.publish);
		mEditTextSearch = (EditText) findViewById(R.id.editText_comicsSearch);
		mSearch = (ImageView) findViewById(R.id.comicsSearch);
		mRefreshContainer = (SwipeRefreshLayout) findViewById(R.id.refresh_container);
		mTagListView = (TagListView) findViewById(R.id.tagListView);
		mListView = (ListView) findViewById(R.id.listView);
		mShopSearchHistory = (LinearLayout) findViewById(R.id.linearLayout_shopSearchHistory);
		mFrameLayoutSearch = (FrameLayout) findViewById(R.id.frameLayout_search);
		mClear = (TextView) findViewById(R.id.textView_clear);
		mCoins = (TextView) findViewById(R.id.tv_coins);
		mSearchNum = (TextView) findViewById(R.id.textView_searchNum);
		mShopSearchListViewAdapter = new ShopSearchListViewAdapter(this,
				mShopList);
		mDataNullView = new DataNullView(this);

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setView() {
		mHome.setVisibility(View.GONE);
		// Unlike the own-items screen, the publish button stays visible; it opens
		// NewShopMineActivity.
		mMine.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.gugu_shop_search_title);
		mMine.setText(R.string.mine);
		mMine.setBackground(null);
		mMine.setCompoundDrawables(null, null, null, null);
		getShopSearchHistory();
		mTagListView.setTags(mTags);
		mTagListView.setOnTagClickListener(this);
		mBack.setOnClickListener(this);
		mMine.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mClear.setOnClickListener(this);
		mShopSearchListViewAdapter.setNotifyOnChange(false);
		mShopSearchListViewAdapter.setLoadMoreListener(this);
		mListView.setAdapter(mShopSearchListViewAdapter);
		mListView.setOnItemClickListener(mShopSearchListViewAdapter);
		// 默认不可以下拉刷新
		mRefreshContainer.setEnabled(false);

		mRefreshContainer.setColorSchemeResources(R.color.primary_color);
		mRefreshContainer.setOnRefreshListener(this);

	}

	/**
	 * 界面显示初始化数据
	 */
	private void initData() {
		CreateUtils.trace(this, "initData()==");
		// Coin text is read from Settings under KEY_COINS.
		mCoins.setText(Settings.getVal(Constants.KEY_COINS));
		mFrameLayoutSearch.setVisibility(View.GONE);
		mShopSearchHistory.setVisibility(View.VISIBLE);
		// Schedules the keyboard to open 200 ms later, focused on the search box.
		onOffKeyboard(true);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Schedules a delayed keyboard close after the activity is destroyed.
		onOffKeyboard(false);
	}

	/**
	 * 手动开启或关闭软键盘
	 */
	private void onOffKeyboard(final boolean isOnOff) {
		runDelayed(new Runnable() {
			@Override
			public void run() {
				TPUtil.toggleKeyboard(mEditTextSearch, isOnOff);
			}
		}, 200);
	}

	public static void open(Context ctx) {
		TPUtil.startActivity(ctx, ShopSearchActivity.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBar_back:

			TPUtil.closeActivity(this);
			break;
		case R.id.textView_clear:
			// 清空已搜索记录
			deleteShopSearchHistory();
			break;
		case R.id.comicsSearch:
			mSearchShopStr = mEditTextSearch.getText().toString();
			// The event is tracked on every search click, including blank input, because it runs
			// before the empty check.
			UMAnalyticsManager.getInstance().trackEvent(
					UMActionId.UM_A336);
			if (TPUtil.isStrEmpty(mSearchShopStr)) {
				CreateUtils.trace(this, "clickSearch",
						getString(R.string.gugu_error401));
			} else {
				initSearchData(mSearchShopStr);
				onOffKeyboard(false);
				setShopSearchHistory();
			}
			break;
		case R.id.publish:
			NewShopMineActivity.open(this);
			break;
		default:
			break;
		}
	}

	/**
	 * 搜索商店数据网络反馈数据初始化
	 * 
	 */

	@Override
	public void onSearchShopItemRefresh(List<shop> list) {
		CreateUtils.trace(this, "onRefresh(List<shop> list)");
		mShopSearchListViewAdapter.clear();
		mRefreshContainer.setRefreshing(false);
		mRefreshContainer.setEnabled(true);
		// Exactly 10 items means a full page; anything fewer leaves load-more disabled from
		// initSearchData.
		if (list.size() == 10) {
			mShopSearchListViewAdapter.enableLoadMore();
			mShopSearchListViewAdapter.setNotifyOnChange(true);
		}
		// Resets the total to this page, so pages of 10, 10 and 3 show 10, then 20, then 23.
		mSearchCount = list.size();
		// Joins a fixed prefix, the count and a fixed suffix with %s%d%s.
		mSearchNum
				.setText(
						String.format("%s%d%s",
								"\u5171\u641c\u7d22\u51fa",
								list.size(),
								"\u4e2a\u7d20\u6750\u5305\uff1a"));
		// Drops a DataNullView left at index 2 by an earlier empty result before one may be added
		// again.
		if (mFrameLayoutSearch.getChildCount() == 3) {
			mFrameLayoutSearch.removeViewAt(2);
		}
		// An empty result hides the count, shows the empty view and locks pull-to-refresh.
		if (list.size() == 0) {
			// 没有搜索结果显示
			mSearchNum.setVisibility(View.GONE);
			mDataNullView.setmStrBottom(getString(R.string.gugu_datanull_bottom_text));
			mDataNullView.setmHasBtn(false);
			mDataNullView.setView();
			CreateUtils.trace(this, "mFrameLayoutSearch.getChildCount()===="
					+ mFrameLayoutSearch.getChildCount());
			mFrameLayoutSearch.addView(mDataNullView);
			mRefreshContainer.setEnabled(false);
		} else {
			mSearchNum.setVisibility(View.VISIBLE);
			mShopSearchListViewAdapter.addAll(list);
			mShopSearchListViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 搜索商店数据网络反馈加载数据
	 */
	@Override
	public void onSearchShopItemLoadMore(List<shop> list) {
		CreateUtils.trace(this, "onLoadMore(List<shop> list)");
		mRefreshContainer.setEnabled(true);
		// Rebuilds the label with the total of all pages loaded so far.
		mSearchCount += list.size();
		mSearchNum.setText(String.format("%s%d%s", "\u5171\u641c\u7d22\u51fa",
				mSearchCount, "\u4e2a\u7d20\u6750\u5305\uff1a"));
		// Only a further full page of 10 re-enables load-more.
		if (list.size() == 10) {
			mShopSearchListViewAdapter.enableLoadMore();
		}
		mShopSearchListViewAdapter.addAll(list);
		mShopSearchListViewAdapter.notifyDataSetChanged();

	}

	/**
	 * 无网络
	 */
	@Override
	public void onSearchShopItemNetworkError() {
		CreateUtils.trace(this, "onShopItemsListNetworkError()",
				getString(R.string.common_network_error));
		// The user can retry by pulling down, and load-more stays off after the failure.
		mRefreshContainer.setEnabled(true);
		mShopSearchListViewAdapter.disableLoadMore();
	}

	/**
	 * 网络连接服务器异常
	 */
	@Override
	public void onSearchShopItemServerError() {
		CreateUtils.trace(this, "onShopItemsListServerError()",
				getString(R.string.common_api_failure));
		mRefreshContainer.setEnabled(true);
		mShopSearchListViewAdapter.disableLoadMore();
	}

	/**
	 * 搜索历史点击事件
	 */

	@Override
	public void onTagClick(TagView tagView, Tag tag) {
		CreateUtils.trace(this, "onTagClick(TagView tagView, Tag tag)");
		// The tag's title becomes the keyword; history is not written again for it.
		mSearchShopStr = tag.getTitle();
		initSearchData(mSearchShopStr);
		onOffKeyboard(false);

	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		CreateUtils.trace(this, "onLoadMore()");
		// The next page arrives through onSearchShopItemLoadMore.
		mSearchShopItemApi.loadMoreData();

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-down repeats the search with the last keyword.
		initSearchData(mSearchShopStr);
	}

	/**
	 * 初始化本次搜索返回的数据
	 */
	private void initSearchData(final String keyWord) {
		CreateUtils.trace(this, "initSearchData()==");
		mFrameLayoutSearch.setVisibility(View.VISIBLE);
		mShopSearchHistory.setVisibility(View.GONE);
		// Refresh and load-more are locked until a callback answers this request.
		mRefreshContainer.setEnabled(false);
		mShopSearchListViewAdapter.disableLoadMore();
		// The field mSearchShopStr is what is sent; callers set it first.
		mSearchShopItemApi.initData(mSearchShopStr);

	}

	/**
	 * 设置已搜索记录
	 */
	private void setShopSearchHistory() {
		CreateUtils.trace(this, "setShopSearchHistory()");
		ShopTag tag = new ShopTag();
		tag.setId(0);
		tag.setChecked(true);
		tag.setTitle(mSearchShopStr);
		try {

			// Inserts the keyword only when no row with that title exists, so history holds no
			// duplicates; database errors are printed and skipped.
			List<ShopTag> tags = mDbManage.readTable(ShopTag.class,
					WhereBuilder.b("title", "=", mSearchShopStr), null, false);
			if (tags == null || tags.size() <= 0) {
				mDbManage.insertTable(tag);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取已搜索记录
	 */
	private void getShopSearchHistory() {
		CreateUtils.trace(this, "getShopSearchHistory()");
		List<ShopTag> tags = null;
		try {
			// Loads all stored tags ordered by id; a failed read leaves tags null and mTags
			// unchanged.
			tags = mDbManage.readTable(ShopTag.class, null, "id", false);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (tags != null && tags.size() > 0) {
			mTags.addAll(tags);
		}
	}

	/**
	 * 清空搜索记录
	 */
	private void deleteShopSearchHistory() {
		// Empties the table and the in-memory list, then re-sets the list so the tag view shows
		// nothing.
		mDbManage.deleteAll(ShopTag.class);
		mTags.clear();
		mTagListView.setTags(mTags);
	}
	
	/**
	 * Shows the stored coin value, then parses the same string as an int into the saved user
	 * profile and writes the profile back.
	 */
	public void setCoins() {
		mCoins.setText(Settings.getVal(Constants.KEY_COINS));
		CreateUtils.trace(this,
				"setCoins()" + Settings.getVal(Constants.KEY_COINS));
		user mProfile = Settings.getUserProfile();
		mProfile
				.setCoins(Integer.parseInt(Settings.getVal(Constants.KEY_COINS)));
		Settings.setUserProfile(mProfile);
		CreateUtils.trace(this,
				"setCoins()" + Settings.getUserProfile().getCoins());
	}
}
