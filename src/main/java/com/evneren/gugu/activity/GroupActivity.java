/*
 * Shows one user's comics for a single group in a pull-to-refresh list, loaded ten per page.
 * onCreate reads the title, group and user from the intent that open builds, and closes if any is
 * missing; otherwise initView requests page 1. Pulling down reloads from page 1, and pulling up
 * asks for the next page. Each reply lands in onProductionPublishData, which appends to
 * _listComics and lets switchView choose between the list and the empty container. The adapter is
 * built on _listComics, so clearing the list must be followed by notifyDataSetChanged.
 */
package com.evneren.gugu.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.GroupAdapter;
import com.evneren.gugu.api.production.ProductionPublishApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.MyComicsData;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.PullToRefreshUtil;
import com.evneren.gugu.utils.TPUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupActivity extends BaseActivity implements AbsListView.OnScrollListener,PullToRefreshBase.OnRefreshListener2<ListView>,ProductionPublishApi.IProductionPublishApiCallback,GroupAdapter.IGroupAdapter,View.OnClickListener{
	private PullToRefreshUtil _pullToRefreshUtil;
	private PullToRefreshListView gugu_ag_ll_pTRListView;
	private LinearLayout gugu_vdn_llContainer;
	private GroupAdapter _groupAdapter;
	private ProductionPublishApi _productionPublishApi;
	private List<comics> _listComics;
	/**
	 * The last page requested: raised before a pull-up request and lowered again on error, never
	 * below 1.
	 */
	private int _currPage=1;
	private int _pagesize=10;
	private TextView ct_rl_tvTitle;
	private String _title;
	private int _gropupId;
	private String _userId;
	private boolean _isEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		// On missing intent data the activity closes without building the views or sending any
		// request.
		if(parseBundle()){
			initView();
		}else{
			TPUtil.closeActivity(this);
			CreateUtils.trace(this, "数据为空");
		}
	}

	private void initView() {
		gugu_ag_ll_pTRListView = (PullToRefreshListView)findViewById(R.id.gugu_ag_ll_pTRListView);
		gugu_vdn_llContainer = (LinearLayout)findViewById(R.id.gugu_vdn_llContainer);
		ct_rl_tvTitle = (TextView)findViewById(R.id.ct_rl_tvTitle);
		ct_rl_tvTitle.setText(_title);
		_listComics = new ArrayList<comics>();
		_pullToRefreshUtil = new PullToRefreshUtil();
		_pullToRefreshUtil.initPullToRefreshListView(gugu_ag_ll_pTRListView, PullToRefreshBase.Mode.BOTH,this,this);
		_productionPublishApi = new ProductionPublishApi(this);
		_productionPublishApi.getUserComicsData("1", _currPage, _pagesize, _gropupId,_userId, this);
		findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
	}

	/**
	 * The group id is stored as a string, and parseBundle turns it back into an int, so callers
	 * need these keys and formats.
	 */
	public static void open(Context context,String userId,String title,int groupId,boolean isEdit){
		Bundle bundle = new Bundle();
		bundle.putString(Constants.KEY_GROUPACTIVITY_TITLE, title);
		bundle.putString(Constants.KEY_GROUPACTIVITY_GROUPID, ""+groupId);
		bundle.putString(Constants.KEY_GROUPACTIVITY_USERID, userId);
		bundle.putBoolean(Constants.KEY_GROUPACTIVITY_COMICS_ISEDIT, isEdit);
		TPUtil.startActivity(context, GroupActivity.class, bundle);
	}

	private boolean parseBundle(){
		_title = getIntent().getStringExtra(Constants.KEY_GROUPACTIVITY_TITLE);
		// Integer.valueOf throws NumberFormatException if this extra is missing or not numeric,
		// before the empty checks below run.
		_gropupId = Integer.valueOf(getIntent().getStringExtra(Constants.KEY_GROUPACTIVITY_GROUPID));
		_userId = getIntent().getStringExtra(Constants.KEY_GROUPACTIVITY_USERID);
		_isEdit = getIntent().getBooleanExtra(Constants.KEY_GROUPACTIVITY_COMICS_ISEDIT, false);
		if(TPUtil.isStrEmpty(_title) || TPUtil.isStrEmpty(""+_gropupId) || TPUtil.isStrEmpty(_userId)){
			return false;
		}else{
			return true;
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		initGetUserComicsData();
	}

	private void initGetUserComicsData() {
		// Resets to page 1 and empties the list, notifying the adapter at once so no removed rows
		// stay on screen while the new request is pending.
		_currPage = 1;
		_listComics.clear();
		if(null!=_groupAdapter){
			_groupAdapter.notifyDataSetChanged();
		}
		_productionPublishApi.getUserComicsData("1", _currPage, _pagesize, _gropupId,_userId, this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: after pages 1 and 2 have loaded, a pull-up requests page 3; if it fails, the
		// error handlers set _currPage back to 2, so the next pull-up asks for page 3 again.
		_currPage++;
		_productionPublishApi.getUserComicsData("1", _currPage, _pagesize, _gropupId,_userId, this);

	}

	@Override
	public void onProductionNetworkError() {
		gugu_ag_ll_pTRListView.onRefreshComplete();
		// Stops the refresh spinner and undoes the page increment; page 1 is left as is, since a
		// failed reload has no increment to undo.
		if(_currPage>1){
			_currPage--;
		}
	}

	@Override
	public void onProductionServiceError() {
		gugu_ag_ll_pTRListView.onRefreshComplete();
		if(_currPage>1){
			_currPage--;
		}
	}

	@Override
	public void onProductionPublishData(MyComicsData myComicsData) {
		gugu_ag_ll_pTRListView.onRefreshComplete();
		CreateUtils.trace(this, "onProductionPublishData=="+myComicsData);
		if(null!=myComicsData){
			// Replies are appended, so a pull-down depends on initGetUserComicsData having emptied
			// the list first; a null reply leaves both the list and the view unchanged.
			_listComics.addAll(myComicsData.getComic_list());
			CreateUtils.trace(this, "switchView=="+_listComics.size());
			switchView();
		}
	}

	@Override
	public void onProductionDraftBoxData(MyComicsData myComicsData) {

	}

	private void switchView(){
		// An empty result shows the container instead of the list.
		if(_listComics.size()>0){
			CreateUtils.trace(this, "switchView=="+_listComics.size());
			gugu_vdn_llContainer.setVisibility(View.GONE);
			gugu_ag_ll_pTRListView.setVisibility(View.VISIBLE);
			// Page 1, or the first page to arrive when none exists yet, builds the adapter, so it
			// exists before any later page calls notifyDataSetChanged.
			if(_currPage==1 || null==_groupAdapter){
				CreateUtils.trace(this, "onProductionPublishData  title=="+_title);
				_groupAdapter = new GroupAdapter(this,_listComics,_title,0,gugu_ag_ll_pTRListView,_isEdit,this);
				gugu_ag_ll_pTRListView.setAdapter(_groupAdapter);
			}
			else{
				_groupAdapter.notifyDataSetChanged();
			}
		}else{
			CreateUtils.trace(this, "switchView=="+_listComics.size());
			gugu_vdn_llContainer.setVisibility(View.VISIBLE);
			gugu_ag_ll_pTRListView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onGroupComic() {
		// The adapter's callback triggers a full reload from page 1.
		initGetUserComicsData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ct_rl_ivBack:
			TPUtil.closeActivity(this);
			break;

		}
	}
}
