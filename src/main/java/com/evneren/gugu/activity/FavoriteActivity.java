/*
 * Lists favourite comics page by page in a pull-to-refresh list and opens a tapped comic in
 * H5Activity. Every resume, including the first one after onCreate, and every pull-down set
 * currPage to 1, clear listData and request ten items. A pull-up advances currPage and requests
 * the next page of ten. Results arrive in getGetFavoriteData, which appends them to listData,
 * binds or refreshes the adapter, and switches to an empty view with pull-down only when nothing
 * is loaded. A failed request on a later page moves currPage back, so the next pull-up asks for
 * the same page again.
 */
package com.evneren.gugu.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.FavoriteListViewAdapter;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.comics.ComicGetFavoriteComicsDataApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.home.ComicLoadingWidget;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, ComicGetFavoriteComicsDataApi.ComicGetFavoriteComicsDataCallback, AdapterView.OnItemClickListener, View.OnClickListener{
	
	/**
	 * 1-based page number sent with each request; the page size is fixed at 10 in initData.
	 */
	private int currPage = 1;
	private PullToRefreshListView afLLPTRListView;
	private ILoadingLayout startLabels;
	private ComicGetFavoriteComicsDataApi comicGetFavoriteComicsDataApi;
	private TextView ct_rl_tvTitle;
	/**
	 * Holds every page loaded since the last reset. The adapter is built over this list, and the
	 * list is cleared and appended in place rather than replaced.
	 */
	private List<comics> listData;
	private FavoriteListViewAdapter _adapter;
	private boolean favoriteUpData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L26, false, false);
		initView();
	}
	
	private void initView(){
		afLLPTRListView = (PullToRefreshListView)findViewById(R.id.af_ll_pTRListView);
		ct_rl_tvTitle = (TextView)findViewById(R.id.ct_rl_tvTitle);
		findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
		ct_rl_tvTitle.setText(R.string.fa_title);
		comicGetFavoriteComicsDataApi = new ComicGetFavoriteComicsDataApi(this);
		listData = new ArrayList<comics>();
		// BOTH allows pull-down (reload) and pull-up (next page) until setDataNullView narrows it.
		afLLPTRListView.setMode(PullToRefreshBase.Mode.BOTH);
		afLLPTRListView.setOnRefreshListener(this);
		initIndicator();
		afLLPTRListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onCreate makes no request, so this reset is also what loads the first page. The adapter
		// is notified right after the clear so no old rows stay on screen while the request runs.
		currPage = 1;
		listData.clear();
		if (null != _adapter) {
			_adapter.notifyDataSetChanged();
		}
        initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	
	private void initData(){
		comicGetFavoriteComicsDataApi.GetFavoriteComicsData(currPage, 10, null, this);
	}
	
	/**
	 * init refresh data view.
	 */
	private void initIndicator() {
		startLabels = afLLPTRListView.getLoadingLayoutProxy(true, true);
	}

	@Override
	public void onClick(View button) {
		switch (button.getId()) {
		case R.id.ct_rl_ivBack:
			TPUtil.closeActivity(this);
			break;
		}
	}
	
    /**
     * if the list is empty, show the empty view and allow only pull-down refresh.
     * @param  isNull list is empty
     */
    private void setDataNullView(boolean isNull){
    	if(isNull){
    		ComicLoadingWidget comicLoadingWidget = new ComicLoadingWidget(this);
    		comicLoadingWidget.setComicLoading(3, R.drawable.empty_comic,R.string.empty_favourite);
    		afLLPTRListView.getRefreshableView().setEmptyView(comicLoadingWidget);
    		afLLPTRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    	}else{
    		afLLPTRListView.setMode(PullToRefreshBase.Mode.BOTH);
    	}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's item id for the clicked position, not the position itself, is used as the
		// index into listData.
		comics comics = listData.get((int)parent.getAdapter().getItemId(position));
		H5Activity.open(FavoriteActivity.this, comics);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		currPage = 1;
		listData.clear();
		if (null != _adapter) {
			_adapter.notifyDataSetChanged();
		}
		initData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: after page 1 has loaded, a pull-up sets currPage to 2 and requests page 2 of
		// size 10. If that request fails, onGetFavoriteFailure sets currPage back to 1.
		currPage +=1;
		initData();
	}
	
	public static void open(Context context) {
		TPUtil.startActivity(context, FavoriteActivity.class);
    }

	@Override
	public void getGetFavoriteData(List<comics> list_data) {
		CreateUtils.trace(this, "getData() list_data.size = "+list_data.size());
		listData.addAll(list_data);
		if(listData.size()>=0){
			if(currPage == 1 || null == _adapter){
				if (null == _adapter){
					_adapter = new FavoriteListViewAdapter(FavoriteActivity.this, listData);
				}
				afLLPTRListView.setAdapter(_adapter);
			}
			// Later pages notify the adapter; the block above creates it if it is still missing.
			if(currPage >1){
				_adapter.notifyDataSetChanged();
			}
			// Ends the pull indicator whether the page brought items or not.
			afLLPTRListView.onRefreshComplete();
		}
		// This is tested on the whole list, so an empty later page leaves pull-up enabled while
		// earlier items remain.
		setDataNullView(listData.isEmpty());
	}

	@Override
	public void onGetFavoriteStart() {
		TPUtil.start(this, null, afLLPTRListView);
	}

	@Override
	public void onGetFavoriteFailure(String msg) {
		TPUtil.end(this, null, afLLPTRListView);
		// Page 1 is never decremented, so currPage stays at least 1.
		if(currPage > 1){
			currPage -= 1;
		}
	}
}
