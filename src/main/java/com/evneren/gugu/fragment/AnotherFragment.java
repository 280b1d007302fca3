/*
 * Shows another user's page in one pull-to-refresh list, in a mode chosen by the "index" argument.
 * Mode 0 pages through that user's published comics, and mode 1 lists profile fields from the
 * user-info API. newInstence() builds the arguments and stores the top container in a static field
 * that the scroll height math reads. The view is inflated once and reused, and the API callbacks
 * build or refresh the adapters. The scroll listeners show a back-to-top button once the list has
 * scrolled past roughly one visible list height.
 */
package com.evneren.gugu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.AnotherInfoAdapter;
import com.evneren.gugu.adapter.AnotherProductionAdapter;
import com.evneren.gugu.api.production.ProductionPublishApi;
import com.evneren.gugu.api.users.UserGetUserInfoApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.MyComicsData;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.data;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.PullToRefreshUtil;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.home.ComicLoadingWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 别人模块fragment
 */
public class AnotherFragment extends BaseFragment implements
											PullToRefreshBase.OnRefreshListener2<ListView>,
											UserGetUserInfoApi.iUserGetUserInfoCallback,
											AbsListView.OnScrollListener,
											ProductionPublishApi.IProductionPublishApiCallback,
											View.OnClickListener {
	
	private View _mView;
	private PullToRefreshListView faLLPTRLVAnother;// 别人数据listview
	private PullToRefreshUtil _pullToRefreshUtil;// 上拉下拉共用类
	private ProductionPublishApi _productionPublishApi;// 网络数据获取接口
	private UserGetUserInfoApi userGetUserInfoApi;
	private TextView faLLTVTitle;// TORL 里面的标题
	private Context _context;
	private AnotherProductionAdapter _anotherProductionAdapter;
	private AnotherInfoAdapter _anotherInfoAdapter;
	private List<comics> _listComics;// 作品数据
	private int index, topHeight;
	/**
	 * Pages start at 1. Pull-up advances the page before requesting it, and an error rolls it
	 * back.
	 */
	private int _currPage = 1;
	private int _pagesize = 10;
	/**
	 * Size of the group list already merged, so groups are merged again only when the server sends
	 * a larger group list.
	 */
	private int _groupListSize;
	private user _user;
	private ImageView imageViewToTop;// 向上滚动按钮
	private int[] _arrayListItemName;
	private String _userId;
	private final String TAG = "AnotherFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_listComics = new ArrayList<comics>();
		_context = getActivity();
		_productionPublishApi = new ProductionPublishApi(_context);
		userGetUserInfoApi = new UserGetUserInfoApi(_context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is kept across view recreation. When reused, it must leave its old
		// parent first, because a View can have only one parent.
		if (_mView == null) {
			_mView = inflater.inflate(R.layout.fragment_another, null);
			initView();
			initUI();
		} else {
			// 把当前页面先从父视图中移除，然后再添加进来。
			ViewGroup parent = (ViewGroup)_mView.getParent();// 得到父类，
			if (parent != null) {
				parent.removeView(_mView);// 移除子视图。
			}
		}
		return _mView;
	}

	/**
	 * 初始化
	 */
	private void initView() {
		faLLPTRLVAnother = (PullToRefreshListView)_mView
			.findViewById(R.id.faLLPTRLVAnother);
		imageViewToTop = (ImageView)_mView.findViewById(R.id.imageViewToTop);
		faLLTVTitle = (TextView)_mView.findViewById(R.id.faLLTVTitle);
		_mView.findViewById(R.id.imageViewToTop).setOnClickListener(this);
		ComicLoadingWidget comicLoadingWidget = new ComicLoadingWidget(_context);
		comicLoadingWidget.setComicLoading(3, R.drawable.empty_comic, R.string.empty_useranother);
		// The loading widget is shown by the list whenever its adapter has no items.
		faLLPTRLVAnother.setEmptyView(comicLoadingWidget);
	}

	/**
	 * allproduction 的获取数据
	 */
	private void initUI() {
		// Arguments are expected from newInstence(); a fragment created without them would fail
		// here.
		Bundle bundle = getArguments();
		index = bundle.getInt("index");
		topHeight = bundle.getInt("topHeight");
		_userId = bundle.getString(Constants.KEY_ANOTHERACTIVITY_USERID);
		switch (index) {
			case 0:// 作品
				faLLTVTitle.setText(R.string.af_allproduction);
				_pullToRefreshUtil = new PullToRefreshUtil();
				// Only mode 0 gets pull listeners, with BOTH enabling pull-down refresh and
				// pull-up paging.
				_pullToRefreshUtil.initPullToRefreshListView(
					faLLPTRLVAnother, PullToRefreshBase.Mode.BOTH,
					AnotherFragment.this, AnotherFragment.this);
				_productionPublishApi.getUserComicsData("1", _currPage,
					_pagesize, 0, _userId, this);
				break;
			case 1:// 介绍
				faLLTVTitle.setText(R.string.af_userinfo);
				_arrayListItemName = new int[]{
					R.string.aa_treasure,
					R.string.aa_intro,
					R.string.aa_qr_code,
					R.string.aa_uid,
					R.string.aa_sex,
					R.string.aa_location};
				userGetUserInfoApi.getUserInfo(_userId, this);
				break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting the group size and list lets ergodicList() merge groups again from the fresh
		// first page.
		_groupListSize = 0;
		_currPage = 1;
		_listComics.clear();
		_productionPublishApi.getUserComicsData("1", _currPage, _pagesize, 0, _userId, this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		_currPage++;
		_productionPublishApi.getUserComicsData("1", _currPage,
			_pagesize, 0, _userId, this);
	}

	// 滚动标志位
	private boolean scrollFlag = false;
	private int lastVisibleItemPosition = 0;// 标记上次滑动位置

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			// 滚动停止
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				scrollFlag = false;
				// Visible list height, for example 1920 screen pixels minus a 100 px title and a
				// 600 px top container, gives 1220 px.
				int listViewHeight = ScreenUtil.getHeightPixels()
					- faLLTVTitle.getHeight() - mTopContainer.getHeight();
				// 向下滚动
				if (faLLPTRLVAnother.getRefreshableView().getLastVisiblePosition()
					== faLLPTRLVAnother.getRefreshableView().getCount() - 1
					&& ScreenUtil.getPullToRefreshListViewScrollY(faLLPTRLVAnother.getRefreshableView())
					>= listViewHeight) {
					imageViewToTop.setVisibility(View.VISIBLE);
				} else {
					// 向上滚动
					if (ScreenUtil.getPullToRefreshListViewScrollY(
						faLLPTRLVAnother.getRefreshableView()) != 0
						&& ScreenUtil.getPullToRefreshListViewScrollY(
						faLLPTRLVAnother.getRefreshableView()) >= listViewHeight) {
						if (ScreenUtil.getPullToRefreshListViewScrollY(
							faLLPTRLVAnother.getRefreshableView()) >= listViewHeight) {
							imageViewToTop.setVisibility(View.VISIBLE);
						}
					} else {
						imageViewToTop.setVisibility(View.GONE);
					}
				}
				break;
			// 手指拖动
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// Only finger drags set the flag, so the direction logic in onScroll runs only
				// while the user is touching.
				scrollFlag = true;// 屏幕正在滚动
				break;
			// 惯性滑动
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				scrollFlag = false;
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		CreateUtils.trace(this, "onScroll(AbsListView absListView, int firstVisibleItem," +
			"int visibleItemCount, int totalItemCount)");
		// Past one list height, moving to a later first item shows the button and moving back
		// hides it. An unchanged position returns without recording anything.
		if (scrollFlag) {
			if (ScreenUtil.getPullToRefreshListViewScrollY(faLLPTRLVAnother.getRefreshableView())
				>= ScreenUtil.getHeightPixels() - faLLTVTitle.getHeight()
				- mTopContainer.getHeight()) {
				// 向上滚动
				if (firstVisibleItem > lastVisibleItemPosition) {
					imageViewToTop.setVisibility(View.VISIBLE);
					// 向下滚动
				} else if (firstVisibleItem < lastVisibleItemPosition) {
					imageViewToTop.setVisibility(View.GONE);
				} else {
					return;
				}
				lastVisibleItemPosition = firstVisibleItem;
			}
		}
		// At scroll offset 0 the button is always hidden, whatever the flag says.
		if (ScreenUtil.getPullToRefreshListViewScrollY(faLLPTRLVAnother.getRefreshableView()) == 0) {
			imageViewToTop.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imageViewToTop:// listview 回到顶部
				faLLPTRLVAnother.getRefreshableView().setSelection(0);
				imageViewToTop.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void onProductionDraftBoxData(MyComicsData myComicsData) {
	}

	@Override
	public void onProductionPublishData(MyComicsData myComicsData) {
		// The refresh indicator is stopped even when the response is null.
		faLLPTRLVAnother.onRefreshComplete();
		if (null != myComicsData) {
			ergodicList(myComicsData);
			// Page 1, or no adapter yet, builds a new adapter with the current group count. Later
			// pages only notify, since the adapter shares _listComics, which ergodicList() has
			// just extended. For example, a pull-down gives a new adapter, and the next pull-up
			// (page 2) gives notifyDataSetChanged.
			if (_currPage == 1 || _anotherProductionAdapter == null) {
				int groupCount = myComicsData.getGroup_list() == null ? 0 : myComicsData.getGroup_list().size();
				_anotherProductionAdapter = new AnotherProductionAdapter(_context, _listComics,groupCount);
				faLLPTRLVAnother.setAdapter(_anotherProductionAdapter);
			}
			if (_currPage > 1) {
				_anotherProductionAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onProductionServiceError() {
		faLLPTRLVAnother.onRefreshComplete();
		// Rolling the page back makes the next pull-up request the same page again. Page 1 never
		// drops below 1.
		if (_currPage > 1) {
			_currPage--;
		}
	}

	@Override
	public void onProductionNetworkError() {
		onProductionServiceError();
	}

	/**
	 * list 的遍历
	 */
	private void ergodicList(MyComicsData myComicsData) {
		// Groups are merged through TPUtil.groupForeach only when the group list grew. For
		// example, a first response with 3 groups (3 > 0) merges them, while a next page that
		// still has 3 groups appends its comics as they are.
		if (myComicsData.getGroup_list() != null && myComicsData.getGroup_list().size() > 0
			&& _groupListSize < myComicsData.getGroup_list().size()) {
			Log.e(TAG, "if(true):size = " + myComicsData.getGroup_list().size());
			_groupListSize = myComicsData.getGroup_list().size();
			_listComics.addAll(TPUtil.groupForeach(myComicsData.getGroup_list(),
				myComicsData.getComic_list(), "1"));
		} else {
			_listComics.addAll(myComicsData.getComic_list());
		}
	}

	/**
	 * Static, so every instance shares it and the last newInstence() call decides which container
	 * the scroll math measures.
	 */
	private static LinearLayout mTopContainer;

	/**
	 * @param index         --     0: 作品   1: 介绍
	 * @param userId        --     用户id
	 * @param topContainer  --     顶部容器
	 * @return AnotherFragment
	 */
	public static AnotherFragment newInstence(int index, String userId,
											  LinearLayout topContainer) {
		AnotherFragment _anotherFragment = new AnotherFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		bundle.putString(Constants.KEY_ANOTHERACTIVITY_USERID, userId);
		_anotherFragment.setArguments(bundle);
		mTopContainer = topContainer;
		return _anotherFragment;
	}

	// 获取userinfo 的接口
	@Override
	public void onGetUserInfoFailure(String msg) {
		TPUtil.end(_context, null, faLLPTRLVAnother);
	}

	@Override
	public void onGetUserInfData(data data) {
	}

	@Override
	public void onGetUserInfUserData(user user) {
		// The profile list is built only from this callback; onGetUserInfData leaves the list
		// unchanged.
		_anotherInfoAdapter = new AnotherInfoAdapter(_context, _arrayListItemName, user);
		faLLPTRLVAnother.setAdapter(_anotherInfoAdapter);
	}

}
