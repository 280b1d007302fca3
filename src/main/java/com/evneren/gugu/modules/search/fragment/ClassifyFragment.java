/*
 * Shows the comics for one classification tag in a pull-to-refresh list with a back-to-top button.
 * The "index" argument picks the tag from a string-array resource, and ComicTagComicsApi requests
 * the first page as soon as the view is built. Results come back through the ComicTag callbacks,
 * which replace or extend _listTotalData and hand it to NewestListViewAdapter. Pull-down reloads
 * from the start and pull-up loads the next page. The scroll callbacks show the back-to-top button
 * once the list has scrolled at least one list-height, and hide it at the top or when scrolling
 * back up.
 */
package com.evneren.gugu.modules.search.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.CommentApi;
import com.evneren.gugu.common.api.comics.ComicTagComicsApi;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.model.comics;
import com.evneren.gugu.common.model.comment;
import com.evneren.gugu.common.model.data;
import com.evneren.gugu.common.utils.PullToRefreshUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.search.adapter.NewestListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ClassifyFragment extends BaseFragment implements
       AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2<ListView>,
		ComicTagComicsApi.ComicTagCallback<comics>, CommentApi.ICommentApiCallback,
		NewestListViewAdapter.INewestListViewAdapter, View.OnClickListener {
	private View _mView;

	private PullToRefreshUtil _pullToRefreshUtil;
	private PullToRefreshListView fc_ll_pTRLVClassify;

	private ComicTagComicsApi comicTagComicsApi;
	private List<comics> _listData;
	private List<comics> _listTotalData;
	private NewestListViewAdapter _newestListViewAdapter;

	
	private int _index;
	private String[] _strTags;
	private comics mElement;
	/**
	 * Set together with mElement by onUpdateComicList, then read when the next load-more page
	 * arrives to raise that comic's share count.
	 */
	private boolean mIsUpdateSucceed;


	private ImageView imageViewToTop;
	
	/**
	 * 分类界面的类型
	 */
	public static final int CLASSIFY_TYPE = 3;
	/**
	 * True only during a touch scroll. onScroll judges direction only while this is set, so flings
	 * and idle scrolling do not toggle the button that way.
	 */
	private boolean scrollFlag = false;// 标记是否滑动
	/**
	 * First visible position recorded the last time onScroll acted; it is compared with the new
	 * one to tell the scroll direction.
	 */
	private int lastVisibleItemPosition = 0;// 标记上次滑动位置

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and initialised once, then reused when the pager recreates the
		// fragment's view. A reused view is first removed from its old parent, because a View can
		// have only one parent and adding it again would throw.
		if (_mView == null) {
			_mView = inflater.inflate(R.layout.fragment_classify, null);
			initView();
		} else {
			ViewGroup parent = (ViewGroup) _mView.getParent();
			if (parent != null) {
				parent.removeView(_mView);
			}
		}
		return _mView;
	}

	

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			scrollFlag = false;
			// Visible list height is the screen height minus the app tab bar and the
			// classification tab bar. For example, 1920 − 150 − 120 gives 1650 px, the scroll
			// distance after which the button shows.
			int listViewHeight = (int)(ScreenUtil.getHeightPixels()-
					getActivity().getResources().getDimension(R.dimen.gugu_tab_height)-
					getActivity().getResources().getDimension(R.dimen.ca_tab_height));
			// 判断滚动到最底部
			if (fc_ll_pTRLVClassify.getRefreshableView().getLastVisiblePosition() == (fc_ll_pTRLVClassify
					.getRefreshableView().getCount() - 1)
					&& ScreenUtil.getPullToRefreshListViewScrollY(fc_ll_pTRLVClassify.getRefreshableView())>=listViewHeight) {
				imageViewToTop.setVisibility(View.VISIBLE);
			}else{
				// Away from the last item the same threshold applies: a non-zero offset of at
				// least one list-height shows the button, and anything less hides it.
				if(ScreenUtil.getPullToRefreshListViewScrollY(fc_ll_pTRLVClassify.getRefreshableView())!=0
						&&ScreenUtil.getPullToRefreshListViewScrollY(fc_ll_pTRLVClassify.getRefreshableView())>=listViewHeight){
					if(ScreenUtil.getPullToRefreshListViewScrollY(fc_ll_pTRLVClassify.getRefreshableView())>=listViewHeight){
						imageViewToTop.setVisibility(View.VISIBLE);
					}
				}else{
					imageViewToTop.setVisibility(View.GONE);
				}
			}
			
			break;
		// 开始滚动
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			scrollFlag = true;
			break;
		// 正在滚动
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			scrollFlag = false;
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		CreateUtils.trace(this, "onScroll(AbsListView absListView, int firstVisibleItem,int visibleItemCount, int totalItemCount)");
		int listViewHeight = (int)(ScreenUtil.getHeightPixels()-
				getActivity().getResources().getDimension(R.dimen.gugu_tab_height)-
				getActivity().getResources().getDimension(R.dimen.ca_tab_height));
		// Direction is judged only during a touch scroll past one list-height. An unchanged first
		// item returns early, which leaves lastVisibleItemPosition as it was and skips the top
		// check below.
		if (scrollFlag&&ScreenUtil.getPullToRefreshListViewScrollY(fc_ll_pTRLVClassify.getRefreshableView())>=listViewHeight) {// 开始滚动
			if (firstVisibleItem > lastVisibleItemPosition) {// 上滚
				imageViewToTop.setVisibility(View.VISIBLE);
			}else if (firstVisibleItem < lastVisibleItemPosition) {// 下滚
				imageViewToTop.setVisibility(View.GONE);
			}else{
				return;
			}
			lastVisibleItemPosition = firstVisibleItem;
		}
		// At the very top the button is hidden, whatever the direction logic above decided.
		if(ScreenUtil.getPullToRefreshListViewScrollY(fc_ll_pTRLVClassify.getRefreshableView())==0){
			imageViewToTop.setVisibility(View.GONE);
		}
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 下拉刷新
		_listData.clear();
		comicTagComicsApi.refreshList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 上拉加载更多
		comicTagComicsApi.loadMoreList();
	}

	@Override
	public void onComicTagData(List<comics> list_data) {
		// Ends the pull indicator, whether this page came from a pull-down or from the initial
		// request.
		fc_ll_pTRLVClassify.onRefreshComplete();
		// _listData holds only the latest page, and onCommentsData indexes into it. _listTotalData
		// starts again from this page; load-more appends later pages to it.
		_listData = list_data;
		_listTotalData.clear();
		_listTotalData.addAll(_listData);
		// The type is set on every comic of this page.
		for (comics comics : _listTotalData) {
			comics.setType(CLASSIFY_TYPE);
		}
		// The adapter is created and attached once, on the first page; later loads pass it the
		// accumulated list through setList_comics.
		if (_newestListViewAdapter == null) {
			_newestListViewAdapter = new NewestListViewAdapter(getActivity(),
					_listData);
			_newestListViewAdapter.set_shareMode("mine");
			_newestListViewAdapter.setCallBack(this);
			fc_ll_pTRLVClassify.setAdapter(_newestListViewAdapter);
		}
		_newestListViewAdapter.setList_comics(_listTotalData);
	}

	@Override
	public void onUpdateComicList(boolean isUpdateSucceed, comics element) {
		// 记录漫画更新的结果
		CreateUtils.trace(this,
				"onUpdateComicList(boolean isUpdateSucceed, comics element)");
		// Kept for the next load-more page, where the matching comic's share count is raised.
		mIsUpdateSucceed = isUpdateSucceed;
		mElement = element;
	}

	@Override
	public void onComicTagDataLoadMoreSuccess(List<comics> list_data) {
		fc_ll_pTRLVClassify.onRefreshComplete();
		_listTotalData.addAll(list_data);
		for (comics comics : _listTotalData) {
			comics.setType(CLASSIFY_TYPE);
		}
		CreateUtils.trace(this, "getComicTagData() mIsUpdateSucceed = "
				+ mIsUpdateSucceed);
		// If the last update succeeded, the first comic in the new page with mElement's id gets
		// mElement's share plus one, parsed from text; for example, a share of "4" becomes "5".
		// Only list_data is searched, so comics on earlier pages keep their count.
		if (mIsUpdateSucceed) {
			for (int i = 0; i < list_data.size(); i++) {
				if (list_data.get(i).getComic_id() == mElement.getComic_id()) {
					int share = Integer.parseInt(mElement.getShare()) + 1;
					list_data.get(i).setShare(share + "");
					break;
				}
			}
		}
		_newestListViewAdapter.setList_comics(_listTotalData);
	}

	@Override
	public void onComicTagFailure(String msg) {
		fc_ll_pTRLVClassify.onRefreshComplete();
	}

	@Override
	public void onNoMoreData() {
		CreateUtils.trace(this, "onNoMoreData",
				getActivity().getResources().getString(R.string.toast_noone));
	}

	@Override
	public void onFailure(String message) {

	}

	@Override
	public void onIStart() {
	}

	@Override
	public void onAlertsCommentBy(Alerts alerts) {

	}

	@Override
	public void onCommentsData(data data, int offset) {
		List<comment> list_comment = data.getComments();
		// The offset is a position in the latest first page. Offsets past its end are ignored
		// instead of throwing.
		if (_listData != null && offset < _listData.size()) {
			_listData.get(offset).setList_comment(list_comment);
		}
	}

	@Override
	public void onAddComments() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewToTop :
			// Jumps straight to the first row and hides the button without waiting for a scroll
			// callback.
			fc_ll_pTRLVClassify.getRefreshableView().setSelection(0);
			imageViewToTop.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private void initView() {
		imageViewToTop = (ImageView) _mView.findViewById(R.id.imageViewToTop);
		fc_ll_pTRLVClassify = (PullToRefreshListView) _mView
				.findViewById(R.id.fc_ll_pTRLVClassify);
		_listTotalData = new ArrayList<comics>();
		comicTagComicsApi = new ComicTagComicsApi(getActivity());
		_strTags = getActivity().getResources().getStringArray(
				R.array.casa_tv_classtag);
		_pullToRefreshUtil = new PullToRefreshUtil();
		_pullToRefreshUtil.initPullToRefreshListView(fc_ll_pTRLVClassify,
				PullToRefreshBase.Mode.BOTH, this, this);
		// The position given by the hosting activity picks the tag. The tag is set on the API
		// before refreshList requests the first page.
		_index = getArguments().getInt("index");
		comicTagComicsApi.tagComics(_strTags[_index], this);
		comicTagComicsApi.refreshList();
		imageViewToTop.setOnClickListener(this);

		// Starts empty so that a pull-down before the first page arrives has a list to clear.
		_listData = new ArrayList<comics>();
	}

	@Override
	public void onUpdateComicList(List<comics> comicsList) {
		// 刷新漫画列表UI
		_newestListViewAdapter.notifyDataSetChanged();
	}
}
