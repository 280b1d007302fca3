/*
 * Lists the users followed by the user whose id arrives in the intent, page by page in a
 * pull-to-refresh list, and opens AnotherActivity with a tapped user's profile fields. initUI
 * loads page 1 once at creation, and after any pause onResume reloads from page 1. Pull-down also
 * resets to page 1, and pull-up fetches the next page of ten. Results flow into
 * onGetMyFollowsUserList, which appends to _listUser, binds or refreshes the adapter, and switches
 * to an empty view when nothing is loaded. The two scroll callbacks share scrollFlag and
 * lastVisibleItemPosition to decide when the back-to-top button shows.
 */
package com.evneren.gugu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.FollowListViewAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.users.UserGetMyFollowsApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.home.ComicLoadingWidget;

import java.util.ArrayList;
import java.util.List;

public class FollowActivity extends BaseActivity implements UserGetMyFollowsApi.iUserGetMyFollowsCallback ,PullToRefreshBase.OnRefreshListener2<ListView> ,AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener{
	
	private PullToRefreshListView afLLPTRListView;
	private UserGetMyFollowsApi userGetMyFollowsApi;
	private ImageView imageViewToTop;
	/**
	 * 1-based page number; a failed request on a later page moves it back by one.
	 */
	private int _currPage = 1;
	//data
	private List<user> _listUser;
	private String _userId;
	private ILoadingLayout startLabels;
	private FollowListViewAdapter _adapter;
	private TextView ct_rl_tvTitle;
	/**
	 * False until the first pause, so the first resume after onCreate does not repeat the request
	 * initUI already made.
	 */
	private boolean followUpData;
	/**
	 * True only while the finger drags the list (TOUCH_SCROLL); onScroll's direction check runs
	 * only then.
	 */
	private boolean scrollFlag = false;
	/**
	 * Index of the first visible item, recorded at the last direction change past the threshold in
	 * onScroll.
	 */
	private int lastVisibleItemPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow);
		mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L200, false, false);
		initView();
		initUI();
	}
	
	private void initView(){
		afLLPTRListView = (PullToRefreshListView)findViewById(R.id.af_ll_pTRListView);
		imageViewToTop = (ImageView)findViewById(R.id.imageViewToTop);
		ct_rl_tvTitle = (TextView)findViewById(R.id.ct_rl_tvTitle);
		findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
		imageViewToTop.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 on each resume that follows a pause.
		if(followUpData){
			CreateUtils.trace(this, "onResume()");
			_currPage = 1;
			_listUser.clear();
			if (null != _adapter) {
				_adapter.notifyDataSetChanged();
			}
			userGetMyFollowsApi.GetMyFollows(_userId, _currPage, 10, null, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set on every pause and never reset, so every later resume reloads.
		followUpData = true;
	}

	private void initUI() {
		userGetMyFollowsApi = new UserGetMyFollowsApi(this);
		// The extra must be present, since a null id would fail on equals below. The title differs
		// when the id matches the one stored in Settings.
		_userId = getIntent().getStringExtra(Constants.KEY_FOLLOWACTIVITY_USERID);
		if(_userId.equals(Settings.getUserId())){
			ct_rl_tvTitle.setText(R.string.fa_myfollow);
		}else {
			ct_rl_tvTitle.setText(R.string.fa_otherfollow);
		}
		
		afLLPTRListView.setMode(PullToRefreshBase.Mode.BOTH);
		afLLPTRListView.setOnRefreshListener(this);
		afLLPTRListView.setOnScrollListener(this);
		
		initIndicator();
		// _listUser must exist before the request below, because the success callback appends to
		// it.
		_listUser = new ArrayList<user>();
		userGetMyFollowsApi.GetMyFollows(_userId, _currPage, 10, null, this);
		afLLPTRListView.setOnItemClickListener(this);
	}
	
	/**
	 * init refresh data view.
	 */
	private void initIndicator() {
		startLabels = afLLPTRListView.getLoadingLayoutProxy(true, true);
	}
	
	/**
     * if the list is empty, show the empty view and allow only pull-down refresh.
     * @param  isNull list is empty
     */
    private void setDataNullView(boolean isNull){
    	if(isNull){
    		ComicLoadingWidget comicLoadingWidget = new ComicLoadingWidget(this);
    		comicLoadingWidget.setComicLoading(3, R.drawable.empty_comic,R.string.empty_follow);
    		afLLPTRListView.getRefreshableView().setEmptyView(comicLoadingWidget);
    		afLLPTRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    	}else{
    		afLLPTRListView.setMode(PullToRefreshBase.Mode.BOTH);
    	}
    }

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		_currPage = 1;
		_listUser.clear();
		if (null != _adapter) {
			_adapter.notifyDataSetChanged();
		}
		userGetMyFollowsApi.GetMyFollows(_userId, _currPage, 10, null, this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		_currPage += 1;
		userGetMyFollowsApi.GetMyFollows(_userId, _currPage, 10, null, this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!TPUtil.isFastClick()){
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A28);
			Bundle b = new Bundle();
			// The adapter's item id, not the raw position, indexes _listUser.
			user _user = _listUser.get((int)parent.getAdapter().getItemId(position));
			// The user's avatar value is appended to the server URL from API.getQiniuServerURL().
			String imgUrl = API.getQiniuServerURL() + _user.getAvatar();
			b.putString(Constants.KEY_ANOTHERACTIVITY_USERID,_user.getUser_id());
			// Numeric fields are passed as strings by concatenation; for example, a comic count of
			// 12 becomes "12". The follow flag below is always "1".
			b.putString(Constants.KEY_ANOTHERACTIVITY_ID, _user.getId()+"");
			b.putString(Constants.KEY_ANOTHERACTIVITY_AVATAR, imgUrl);
			b.putString(Constants.KEY_ANOTHERACTIVITY_COUNTRY, _user.getCountry());
			b.putString(Constants.KEY_ANOTHERACTIVITY_NICKNAME, _user.getNickname());
			b.putString(Constants.KEY_ANOTHERACTIVITY_COMICCOUNT, _user.getComic_count()+"");
			b.putString(Constants.KEY_ANOTHERACTIVITY_FOLLOWSCOUNT, _user.getFollows_count()+"");
			b.putString(Constants.KEY_ANOTHERACTIVITY_FANSCOUNT, _user.getFans_count()+"");
			b.putString(Constants.KEY_ANOTHERACTIVITY_LEVEL, _user.getLevel()+"");
			b.putString(Constants.KEY_ANOTHERACTIVITY_INTRO, _user.getIntro());
			b.putString(Constants.KEY_ANOTHERACTIVITY_HASFOLLOW, "1");
			TPUtil.startActivity(this,AnotherActivity.class,b);
		}
	}
	
	@Override
	public void onClick(View button) {
		switch (button.getId()) {
		case R.id.ct_rl_ivBack:
			TPUtil.closeActivity(this);
			break;
		case R.id.imageViewToTop:
			// Jumps straight to the first row and hides the button without waiting for a scroll
			// callback.
			afLLPTRListView.getRefreshableView().setSelection(0);
			imageViewToTop.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			scrollFlag = false;
			// The threshold is the list's measured height plus one divider, truncated to int; for
			// example, 1000 px plus a 2.5 px divider gives 1002.
			int listViewHeight = (int) (afLLPTRListView.getRefreshableView().getMeasuredHeight() + getResources().getDimension(R.dimen.gugu_listview_dividerheight));
			// Taken together, the branches show the button exactly when ScreenUtil's scroll offset
			// is at least listViewHeight and hide it otherwise. With a threshold of 1002, an
			// offset of 1500 shows it and 800 hides it.
			if (afLLPTRListView.getRefreshableView().getLastVisiblePosition() == (afLLPTRListView.getRefreshableView().getCount() - 1)
					&& ScreenUtil.getPullToRefreshListViewScrollY(afLLPTRListView.getRefreshableView()) >= listViewHeight) {
				imageViewToTop.setVisibility(View.VISIBLE);
			} else {
				if (ScreenUtil.getPullToRefreshListViewScrollY(afLLPTRListView.getRefreshableView()) == 0
						|| ScreenUtil.getPullToRefreshListViewScrollY(afLLPTRListView.getRefreshableView()) < listViewHeight) {
					imageViewToTop.setVisibility(View.GONE);
				} else {
					if (ScreenUtil.getPullToRefreshListViewScrollY(afLLPTRListView.getRefreshableView()) >= listViewHeight) {
						imageViewToTop.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			scrollFlag = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// A fling clears scrollFlag, so direction tracking in onScroll pauses until the next
			// drag.
			scrollFlag = false;
			break;
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		CreateUtils.trace(this, "onScroll(AbsListView absListView, int firstVisibleItem,int visibleItemCount, int totalItemCount)" );
		if (scrollFlag) {
			// Direction tracking starts only once the offset reaches a screen height plus the tab
			// height. Below that, the button keeps its state apart from the zero check at the end.
			if ( ScreenUtil.getPullToRefreshListViewScrollY(afLLPTRListView.getRefreshableView()) >= ScreenUtil.getHeightPixels() + getResources().getDimension(R.dimen.gugu_tab_height)) {
				// no change in the first visible item: keep the current state
				if (firstVisibleItem == lastVisibleItemPosition) {
					// This return also skips the zero-offset check below, which cannot apply here
					// because the offset is past the threshold.
					return;
				}
				// A smaller first-item index means the list is moving back toward the top, which
				// hides the button, and a larger one shows it. Example: with 5 stored, 7 shows and
				// records 7, then 6 hides and records 6.
				if (firstVisibleItem < lastVisibleItemPosition) {
					imageViewToTop.setVisibility(View.GONE);
				} else {
					imageViewToTop.setVisibility(View.VISIBLE);
				}
				lastVisibleItemPosition = firstVisibleItem;
			}
		}
		// At the very top the button is hidden whatever the drag state.
		if (ScreenUtil.getPullToRefreshListViewScrollY(afLLPTRListView.getRefreshableView()) == 0) {
			imageViewToTop.setVisibility(View.GONE);
		}
	}

	@Override
	public void onGetMyFollowsIStart() {
		TPUtil.start(this, null, afLLPTRListView);
	}

	@Override
	public void onGetMyFollowsFailure(String msg) {
		// Page 1 is never decremented, so _currPage stays at least 1 and the next pull-up retries
		// the failed page.
		if (_currPage > 1) {
			_currPage -= 1;
		}
		TPUtil.end(this, null, afLLPTRListView);
	}

	@Override
	public void onGetMyFollowsUserList(List<user> userList) {
		_listUser.addAll(userList);
		if (_listUser.size() >= 0) {
			if (_currPage == 1 || null == _adapter) {
				if (null == _adapter) {
					_adapter = new FollowListViewAdapter(this, _listUser);
				}
				afLLPTRListView.setAdapter(_adapter);
			}
			// Later pages append to the shared list and only notify. The block above creates
			// the adapter if it is still missing.
			if (_currPage > 1) {
				_adapter.notifyDataSetChanged();
			}
			// The pull indicator is completed for every successful result, empty or not.
			afLLPTRListView.onRefreshComplete();
		}
		// Only an entirely empty list restricts pulling to PULL_FROM_START; an empty later page
		// keeps pull-up enabled.
		setDataNullView(_listUser.isEmpty());
	}
}
