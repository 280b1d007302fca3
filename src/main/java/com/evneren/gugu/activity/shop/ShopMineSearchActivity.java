/*
 * Searches the user's own shop items by keyword and keeps past keywords as clickable history tags
 * in a local database table. On create, the history panel is shown and the results frame is
 * hidden. A search starts from the button, a history tag or a pull-down, and each one goes through
 * initSearchData. That method swaps the panels and asks SearchMyItemApi for the first page. The
 * API answers through the refresh, load-more or error callbacks, which fill the shared adapter and
 * turn pull-to-refresh back on. A full page of 10 enables the adapter's load-more, and its
 * listener asks the API for the next page.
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
import com.evneren.gugu.adapter.shop.ShopMineListViewAdapter;
import com.evneren.gugu.api.shopPackge.SearchMyItemApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.model.shop;
import com.evneren.gugu.model.tag.ShopMineTag;
import com.evneren.gugu.model.tag.Tag;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.DataNullView;
import com.evneren.gugu.widget.tag.TagListView;
import com.evneren.gugu.widget.tag.TagView;

import java.util.ArrayList;
import java.util.List;

public class ShopMineSearchActivity extends BaseActivity implements
		View.OnClickListener, TagListView.OnTagClickListener,
		BucketListAdapter.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener,
		SearchMyItemApi.SearchMyItemCallBack {
	private ListView mListView;
	private DataNullView mDataNullView;
	private LinearLayout mShopSearchHistory;
	/**
	 * Backing list handed to the adapter when it is built in initView.
	 */
	private List<shop> mShopList;
	private TagListView mTagListView;
	private List<ShopMineTag> mTags;
	private EditText mEditTextSearch;
	/**
	 * Current keyword; the search button and tag clicks set it, and onRefresh, initSearchData and
	 * setShopSearchHistory read it.
	 */
	private String mSearchShopStr;
	private TextView mSearchNum;
	/**
	 * Label text as laid out, kept as a template whose N is filled with the result count.
	 */
	private String mSearchNumText;
	private TextView mMine;
	private TextView mCoins;
	private TextView mClear;
	private FrameLayout mFrameLayoutSearch;
	private DBManage mDbManage;
	private ImageView mSearch;
	private ShopMineListViewAdapter mShopMineSearchListViewAdapter;
	private SearchMyItemApi mSearchMyItemApi;
	private SwipeRefreshLayout mRefreshContainer;
	private TextView mTitle;
	private ImageView mBack;
	private ImageView mHome;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, and initObject must run first
		// because the adapter is built from mShopList.
		setContentView(R.layout.activity_shop_search);
		initObject();
		initView();
		setView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化对象
	 */
	private void initObject() {
		mSearchMyItemApi = new SearchMyItemApi(this, this);
		mDbManage = new DBManage(this);
		mShopList = new ArrayList<shop>();
		mTags = new ArrayList<ShopMineTag>();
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
		// Read once, before any setText, so the N template is still intact for every later count.
		mSearchNumText = mSearchNum.getText().toString();
		mShopMineSearchListViewAdapter = new ShopMineListViewAdapter(this,
				mShopList);
		mDataNullView = new DataNullView(this);

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setView() {
		mCoins.setVisibility(View.GONE);
		mHome.setVisibility(View.GONE);
		mMine.setVisibility(View.GONE);
		// History stays visible until a search starts; initSearchData swaps the two panels.
		mFrameLayoutSearch.setVisibility(View.GONE);
		mShopSearchHistory.setVisibility(View.VISIBLE);
		onOffKeyboard(true);
		mTitle.setText(R.string.gugu_shop_search_title);
		mMine.setText(R.string.mine);
		mMine.setBackground(null);
		mMine.setCompoundDrawables(null, null, null, null);

		// mTags must be filled from the database before setTags so stored keywords show on open.
		getShopSearchHistory();
		mTagListView.setTags(mTags);
		mTagListView.setOnTagClickListener(this);
		mBack.setOnClickListener(this);
		mMine.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mClear.setOnClickListener(this);
		// With auto-notify off, the callbacks call notifyDataSetChanged themselves after each
		// addAll.
		mShopMineSearchListViewAdapter.setNotifyOnChange(false);
		mShopMineSearchListViewAdapter.setLoadMoreListener(this);
		mListView.setAdapter(mShopMineSearchListViewAdapter);
		mListView.setOnItemClickListener(mShopMineSearchListViewAdapter);
		// 默认不可以下拉刷新
		mRefreshContainer.setEnabled(false);

		mRefreshContainer.setColorSchemeResources(R.color.primary_color);
		mRefreshContainer.setOnRefreshListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public static void open(Context ctx) {
		TPUtil.startActivity(ctx, ShopMineSearchActivity.class);
	}

	/**
	 * 手动开启或关闭软键盘
	 */
	private void onOffKeyboard(final boolean isOnOff) {
		// The keyboard toggle runs 200 ms later through runDelayed; isOnOff is final so the
		// Runnable can capture it.
		runDelayed(new Runnable() {
			@Override
			public void run() {
				TPUtil.toggleKeyboard(mEditTextSearch, isOnOff);
			}
		}, 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBar_back:
			// Hides the keyboard at once, not after the delay, since the activity closes right
			// after.
			TPUtil.toggleKeyboard(mEditTextSearch, false);
			TPUtil.closeActivity(this);
			break;
		case R.id.textView_clear:
			// 清空已搜索记录
			deleteShopSearchHistory();
			break;
		case R.id.comicsSearch:
			mSearchShopStr = mEditTextSearch.getText().toString();
			// Blank input only traces an error message; no search runs and nothing is saved to
			// history.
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
	 * 搜索商店数据网络反馈数据初始
	 */

	@Override
	public void onSearchMyItemRefresh(List<shop> list) {
		CreateUtils.trace(this, "onRefresh(List<shop> list)");
		// Clearing first makes a refresh replace the old results instead of appending to them.
		mShopMineSearchListViewAdapter.clear();
		mRefreshContainer.setRefreshing(false);
		mRefreshContainer.setEnabled(true);
		// A page of exactly 10 counts as full, so more may exist; a page of 7 leaves load-more
		// off, as initSearchData left it.
		if (list.size() == 10) {
			mShopMineSearchListViewAdapter.enableLoadMore();
			mShopMineSearchListViewAdapter.setNotifyOnChange(true);
		}
		// Replaces every N in the label's original text with this page's size. For example, "N
		// items" becomes "10 items". The original text is kept, so later calls can fill N again.
		mSearchNum
				.setText(mSearchNumText
						.replace("N", "" + list.size()));
		// When the frame holds three children, the view at index 2 is dropped, which removes a
		// DataNullView added by an earlier empty result so it is not added a second time.
		if (mFrameLayoutSearch.getChildCount() == 3) {
			mFrameLayoutSearch.removeViewAt(2);
		}
		// With no results, the count label is hidden, the empty view is shown and pull-to-refresh
		// is locked again.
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
			mShopMineSearchListViewAdapter.addAll(list);
			mShopMineSearchListViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 搜索商店数据网络反馈数据加载
	 */
	@Override
	public void onSearchMyItemLoadMore(List<shop> list) {
		CreateUtils.trace(this, "onLoadMore(List<shop> list)");
		mRefreshContainer.setEnabled(true);
		// The count is mShopList's current size plus this page, read before addAll; for example,
		// 10 shown and 4 new give 14.
		mSearchNum
				.setText(mSearchNumText
						.replace("N", "" + (mShopList.size() + list.size())));
		// Only another full page of 10 turns load-more on again.
		if (list.size() == 10) {
			mShopMineSearchListViewAdapter.enableLoadMore();
		}
		mShopMineSearchListViewAdapter.addAll(list);
		mShopMineSearchListViewAdapter.notifyDataSetChanged();

	}

	/**
	 * 无网络
	 */
	@Override
	public void onSearchShopItemNetworkError() {
		CreateUtils.trace(this, "onShopItemsListNetworkError()",
				getString(R.string.common_network_error));
		// Re-enabling pull-to-refresh lets the user retry, and disabling load-more stops further
		// page requests after the failure.
		mRefreshContainer.setEnabled(true);
		mShopMineSearchListViewAdapter.disableLoadMore();
	}

	/**
	 * 网络连接服务器异常
	 */
	@Override
	public void onSearchShopItemServerError() {
		CreateUtils.trace(this, "onShopItemsListServerError()",
				getString(R.string.common_api_failure));
		mRefreshContainer.setEnabled(true);
		mShopMineSearchListViewAdapter.disableLoadMore();
	}

	/**
	 * 搜索历史点击事件
	 */

	@Override
	public void onTagClick(TagView tagView, Tag tag) {
		CreateUtils.trace(this, "onTagClick(TagView tagView, Tag tag)");
		// A tag click searches its title but skips setShopSearchHistory, because that keyword is
		// already stored.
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
		// The next page comes back through onSearchMyItemLoadMore.
		mSearchMyItemApi.loadMoreData();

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
		// Refresh and load-more stay off until a callback re-enables them, so neither fires while
		// the first page is pending.
		mRefreshContainer.setEnabled(false);
		mShopMineSearchListViewAdapter.disableLoadMore();
		// Sends the field mSearchShopStr; every caller sets it before calling.
		mSearchMyItemApi.initData(mSearchShopStr);

	}

	/**
	 * 设置已搜索记录
	 */
	private void setShopSearchHistory() {
		CreateUtils.trace(this, "setShopSearchHistory()");
		// A history row carries id 0, is checked, and has the keyword as its title.
		ShopMineTag tag = new ShopMineTag();
		tag.setId(0);
		tag.setChecked(true);
		tag.setTitle(mSearchShopStr);
		try {

			// Looks up rows with the same title and inserts only when none exist, so a keyword is
			// stored once. Database errors are printed and skipped.
			List<ShopMineTag> tags = mDbManage.readTable(ShopMineTag.class,
					WhereBuilder.b("title", "=", mSearchShopStr), null, false);
			CreateUtils.trace(this, "setShopSearchHistory()==" + tags);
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
		List<ShopMineTag> tags = null;
		try {
			// Reads every stored tag ordered by the id column.
			tags = mDbManage.readTable(ShopMineTag.class, null, "id", false);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A null result (read failure) or an empty one leaves mTags unchanged.
		if (tags != null && tags.size() > 0) {
			mTags.addAll(tags);
			for (ShopMineTag tag : tags) {
				CreateUtils.trace(this, "getShopSearchHistory()==" + tag);
			}
		}
	}

	/**
	 * 清空搜索记录
	 */
	private void deleteShopSearchHistory() {
		// Deletes all rows, then empties the in-memory list and re-sets it so the tag view matches
		// the table.
		mDbManage.deleteAll(ShopMineTag.class);
		mTags.clear();
		mTagListView.setTags(mTags);
	}

}
