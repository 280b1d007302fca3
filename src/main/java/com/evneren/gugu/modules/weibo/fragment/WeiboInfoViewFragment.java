/*
 * Shows one paged feed of WeiboInfoItemVal entries inside a RecyclerView, picking the WeiboModel
 * request from the position passed in its arguments (0 to 6). Requests go out through onRequest,
 * and their results come back as WeiboEvent posts to onResult, which sends the page matching this
 * fragment's position to onSetList. onSetList builds the adapter list, and onSetNextKey derives
 * the day and lastId paging cursor from that list's last entry. Positions 0 and 6 first fetch a
 * square topic list, and onSetTopList keeps it as a header row before requesting the feed itself.
 * Each instance must be registered on the default EventBus between onCreateView and onDestroyView.
 */
package com.evneren.gugu.modules.weibo.fragment;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.databinding.WeiboInfoViewBinding;
import com.evneren.gugu.modules.offer_reward_detail.EndLessOnScrollListener;
import com.evneren.gugu.modules.weibo.WeiboClubActivity;
import com.evneren.gugu.modules.weibo.WeiboModel;
import com.evneren.gugu.modules.weibo.WeiboTopicActivity;
import com.evneren.gugu.modules.weibo.adapter.WeiboInfoItemAdapter;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.weibo.val.WeiboEmptyVal;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WeiboInfoViewFragment extends BaseFragment {
	public final static String IS_ITEM_LAST = "is_item_last";
	private final static String EXTRA_INIT_POSITION = "extra_init_position";
	private final static String IS_CLUB = "is_club";
	private final static String CLUB_ID = "club_id";
	/**
	 * Selects the feed type in onRequest and is compared against events; with several instances
	 * alive, it keeps each one to its own results.
	 */
	private int mPosition;
	/**
	 * Header rows to place in front of the feed; onSetTopList puts at most one entry here, the
	 * whole topic list.
	 */
	private ArrayList<Object> mList;
	/**
	 * Backing list shared with the adapter; edits made in onResult are followed by notify calls on
	 * that adapter.
	 */
	private ArrayList<Object> lst;
	private WeiboModel mWeiboModel;
	/**
	 * True while more pages can be requested; it is cleared when a page comes back empty or the
	 * feed shows the empty placeholder.
	 */
	private boolean mLoadMore;
	/**
	 * Set by onRequest and cleared once a result or failure arrives, so refresh and load-more do
	 * not start overlapping requests.
	 */
	private boolean mLoading;
	private WeiboInfoViewBinding mWeiboInfoViewBinding;
	private boolean isClub;
	protected Activity mActivity;
	private String clubId;
	private String topic_id;
	/**
	 * Paging cursor: an empty day with lastId "0" means start from the first page.
	 */
	private String day, lastId, pagesize;
	private boolean empty;
	/**
	 * True when lst[0] is the topic header, so onSetNextKey checks lst[1] for the first feed
	 * entry.
	 */
	private boolean have_top;
	private LinearLayoutManager mLinearLayoutManager;
	private boolean refresh;
	private EndLessOnScrollListener mScrollListener;

	public static WeiboInfoViewFragment newInstance(int mInitPosition, boolean isClub) {
		WeiboInfoViewFragment instance = new WeiboInfoViewFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_INIT_POSITION, mInitPosition);
		bundle.putBoolean(IS_CLUB, isClub);
		instance.setArguments(bundle);
		return instance;
	}
	public static WeiboInfoViewFragment newInstance(int mInitPosition, boolean isClub,String club_id) {
		WeiboInfoViewFragment instance = new WeiboInfoViewFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_INIT_POSITION, mInitPosition);
		bundle.putBoolean(IS_CLUB, isClub);
		bundle.putString(CLUB_ID, club_id);
		instance.setArguments(bundle);
		return instance;
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = getActivity();
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Must stay paired with the unregister in onDestroyView, or events would reach a fragment
		// whose view is gone.
		EventBus.getDefault().register(this);
		have_top = false;
		clubId = mActivity.getIntent().getStringExtra(WeiboClubActivity.CLUB_ID);
		topic_id = mActivity.getIntent().getStringExtra(WeiboTopicActivity.TOPIC_ID);
		day = "";
		lastId = "0";
		pagesize = "31";
		mLoadMore = false;
		mList = new ArrayList<>();
		mWeiboModel = new WeiboModel(mActivity);
		mPosition = getArguments().getInt(EXTRA_INIT_POSITION);
		isClub = getArguments().getBoolean(IS_CLUB);
		// A club id passed in the arguments takes precedence over the one read from the activity
		// intent.
		if (getArguments().getString(CLUB_ID) != null) {
			clubId = getArguments().getString(CLUB_ID);
		}
		if (getUserVisibleHint()) {
			fetchData();
		}
		mWeiboInfoViewBinding = DataBindingUtil.inflate(inflater, R.layout.weibo_info_view, container, false);
		mWeiboInfoViewBinding.loadingView.setComicLoading(0, 0, 0);
		mWeiboInfoViewBinding.loadingView.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
			@Override
			public void onLoadingAgain(View v) {
				mWeiboInfoViewBinding.loadingView.setComicLoading(0, 0, 0);
				onRequest();
			}
		});
		mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		// Pull-to-refresh is allowed either when the host enabled it through setRefresh or when
		// the fragment is a club feed.
		mWeiboInfoViewBinding.swipeRefresh.setEnabled(refresh || isClub);
		mWeiboInfoViewBinding.swipeRefresh.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
			@Override
			public void onRefresh() {
				if (!mLoading) {
					// Clears the header rows and the cursor so the delayed request reloads from
					// the first page and replaces the list rather than adding to it.
					onSetNextKey(null);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							onRequest();
						}
					}, 500);
					if (!isClub) {
						mWeiboModel.GetLastestMatchInfoRequest();
					}
				}
			}
		});
		return mWeiboInfoViewBinding.getRoot();
	}

	@Override
	protected void fetchData() {
		super.fetchData();
		if (!mLoading) {
			onRequest();
		}
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
		// Skips the view update when the fragment is not added; onCreateView applies the stored
		// flag later.
		if (isAdded()){
			mWeiboInfoViewBinding.swipeRefresh.setEnabled(this.refresh);
		}
	}

	public void onRequest() {
		mLoading = true;
		if (mWeiboModel == null) {
			mWeiboModel = new WeiboModel(getActivity());
		}
		// Positions above 6 match no case, so mLoading stays true and later fetches are skipped.
		switch (mPosition) {
			case 0:
				// With no cursor day, positions 0 and 6 first load the topic list; onSetTopList
				// then sends the feed request.
				if (TextUtils.isEmpty(day)) {
					mWeiboModel.GetSquareTopicList();
				} else {
					mWeiboModel.GetAllWeiboListRequest(day, lastId, pagesize);
				}
				break;
			case 1:
				mWeiboModel.GetClubWeiboListRequest(clubId,lastId, pagesize);
				break;
			case 2:
				mWeiboModel.GetMyWeiboListRequest(lastId, pagesize);
				break;
			case 3:
				mWeiboModel.GetFollowWeiboListRequest(lastId, pagesize);
				break;
			case 4:
				mWeiboModel.GetTopciWeiboListRequest(topic_id, lastId, pagesize);
				break;
			case 5:
				mWeiboModel.GetHotTopciWeiboListRequest(topic_id, lastId, pagesize);
				break;
			case 6:
				if (day.isEmpty()) {
					mWeiboModel.GetSquareTopicList();
				} else {
					mWeiboModel.getHotWeiboListRequest();
				}
				break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * A null list resets paging for a reload. Otherwise the cursor is taken from the last entry.
	 * Example: [header, item(day d1, id 10), item(day d2, id 12)] with have_top gives day = d2 and
	 * lastId = "12".
	 */
	public void onSetNextKey(ArrayList list) {
		if (list != null) {
			// When the first feed row is a WeiboEmptyVal, the cursor is left unchanged.
			if (have_top && list.get(1) instanceof WeiboInfoItemVal || !have_top && list.get(0) instanceof WeiboInfoItemVal) {
				WeiboInfoItemVal val = (WeiboInfoItemVal) list.get(list.size() - 1);
				// Position 6 appends a trailing null, so this branch resets the cursor to the
				// first page after every hot-list load.
				if (null != val) {
					day = val.getPublish_day();
					lastId = val.getWeibo_id();
				} else {
					day = "";
					lastId = "0";
				}
			}
		} else {
			if (mList != null) {
				mList.clear();
			} else {
				mList = new ArrayList<>();
			}
			day = "";
			lastId = "0";
			mLoadMore = false;
		}
	}

	private void onSetList(WeiboEvent event) {
		mWeiboInfoViewBinding.loadingView.setVisibility(View.GONE);
		// A first page or reload rebuilds the list and the adapter; a later page is appended in
		// the else branch.
		if (!mLoadMore) {
			if (lst != null) {
				lst.clear();
			} else {
				lst = new ArrayList<Object>();
			}
			lst.addAll(event.listWeiboInfoItemVal);
			// An empty first page shows a WeiboEmptyVal tagged with this position instead of feed
			// items.
			if (lst.size() == 0) {
				WeiboEmptyVal val = new WeiboEmptyVal();
				val.type = mPosition;
				lst.add(val);
				empty = true;
			} else {
				for (int i = 0; i < lst.size(); i++) {
					WeiboInfoItemVal val = (WeiboInfoItemVal) lst.get(i);
					val.position = mPosition;
				}
				empty = false;
			}
			// Inserting each entry at index 0 puts the header rows ahead of the feed.
			for (int i = 0; i < mList.size(); i++) {
				lst.add(0, mList.get(i));
			}
			if (mPosition == 6) {
				lst.add(null);
			}
			mWeiboInfoViewBinding.idStickynavlayoutInnerscrollview.setHasFixedSize(true);
			mWeiboInfoViewBinding.idStickynavlayoutInnerscrollview.setLayoutManager(mLinearLayoutManager);
			mWeiboInfoViewBinding.idStickynavlayoutInnerscrollview.setAdapter(new WeiboInfoItemAdapter(lst));
			// The old listener is detached so that only one endless-scroll listener is attached
			// after each rebuild.
			if (mScrollListener != null) {
				mWeiboInfoViewBinding.idStickynavlayoutInnerscrollview.removeOnScrollListener(mScrollListener);
			}
			mScrollListener = new EndLessOnScrollListener(mLinearLayoutManager) {
				@Override
				public void onLoadMore(int currentPage) {
					//还有下一页并且没有正在加载 并且不是热门微博
					if (mLoadMore && !mLoading && mPosition != 6){
						fetchData();
					}
				}
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					if (!mLoading) {
						super.onScrolled(recyclerView, dx, dy);
						setLoading(!mLoadMore);
						// When no further page will load, it posts whether the list can no longer
						// scroll down, i.e. whether the last row has been reached.
						if ((!mLoadMore || mPosition == 6) && !empty){
							WeiboEvent event = new WeiboEvent();
							event.type = IS_ITEM_LAST;
							event.data = !recyclerView.canScrollVertically(1);
							EventBus.getDefault().post(event);
						}
					}
				}
			};
			mWeiboInfoViewBinding.idStickynavlayoutInnerscrollview.addOnScrollListener(mScrollListener);
		} else {
			int start = lst.size();
			lst.addAll(event.listWeiboInfoItemVal);
			for (int i = start; i < lst.size(); i++) {
				WeiboInfoItemVal val = (WeiboInfoItemVal) lst.get(i);
				val.position = mPosition;
			}
			mWeiboInfoViewBinding.idStickynavlayoutInnerscrollview.getAdapter().notifyDataSetChanged();
		}
		onSetNextKey(lst);
		// An empty page stops paging; otherwise paging continues unless the placeholder is
		// showing.
		mLoadMore = event.listWeiboInfoItemVal.size() == 0 ? false : !empty;
		mLoading = false;
	}

	private void onSetTopList(WeiboEvent event) {
		ArrayList list = (ArrayList) event.data;
		if (mList != null) {
			mList.clear();
		}
		if (list.size() > 0) {
			have_top = true;
			// The whole topic list becomes one header row at index 0.
			mList.add(0, list);
		} else {
			have_top = false;
		}
		// Continues the two-step load started in onRequest for the topic-first positions.
		if (mPosition == 0) {
			mWeiboModel.GetAllWeiboListRequest(day, lastId, pagesize);
		} else if (mPosition == 6) {
			mWeiboModel.getHotWeiboListRequest();
		}
	}

	@Subscribe
	public void onResult(WeiboEvent event) {
		if (event.type.equals(WeiboModel.GET_CLUB_WEIBO_LIST) && mPosition == 1) {
			onSetList(event);
		}
		if (event.type.equals(WeiboModel.GET_MY_WEIBO_LIST) && mPosition == 2) {
			onSetList(event);
		}
		if (event.type.equals(WeiboModel.GET_ALL_WEIBO_LIST) && mPosition == 0) {
			onSetList(event);
		}
		if (event.type.equals(WeiboModel.GET_FOLLOW_WEIBO_LIST) && mPosition == 3) {
			onSetList(event);
		}
		if (event.type.equals(WeiboModel.GET_TOPIC_WEIBO_LIST) && mPosition == 4) {
			onSetList(event);
		}
		if (event.type.equals(WeiboModel.GET_HOT_TOPIC_WEIBO_LIST) && mPosition == 5) {
			onSetList(event);
		}
		if (event.type.equals(WeiboModel.GET_HOT_WEIBO_LIST) && mPosition == 6) {
			onSetList(event);
		}
		// A failed request switches the loading view to its retry state and clears mLoading, so
		// retry or refresh can call onRequest with the current cursor.
		if (event.type.equals("get_list_fail")) {
			mWeiboInfoViewBinding.loadingView.setComicLoading(1, 0, 0);
			mLoading = false;
		}
		// Only the visible instance handles the topic list, so hidden instances at other positions
		// do not send feed requests for it.
		if (event.type.equals(WeiboModel.GET_SQUARE_TOPIC_LIST) && getUserVisibleHint()) {
			onSetTopList(event);
		}
		// Runs for every event type, so any incoming event ends a pull-to-refresh animation.
		mWeiboInfoViewBinding.swipeRefresh.finishRefreshing();
		if (event.type.equals(WeiboModel.DELETE_WEIBO) && lst != null) {
			String weibo_id = (String) event.data;
			for (int i = 0; i < lst.size(); i++) {
				if (lst.get(i) instanceof WeiboInfoItemVal) {
					WeiboInfoItemVal val = (WeiboInfoItemVal) lst.get(i);
					if (weibo_id.equals(val.getWeibo_id())) {
						lst.remove(i);
						mWeiboInfoViewBinding.idStickynavlayoutInnerscrollview.getAdapter().notifyItemRemoved(i);
					}
				}
			}
			// When removals empty the list, it resets and reloads from the first page.
			if (lst.size() == 0) {
				onSetNextKey(null);
				onRequest();
			}
		}
		if (event.type.equals("follow_success") && lst != null) {
			UmengTrackUtils.blogFollow(true);
			String club_id = (String) event.data;
			for (int i = 0; i < lst.size(); i++) {
				if (lst.get(i) instanceof WeiboInfoItemVal) {
					WeiboInfoItemVal info = (WeiboInfoItemVal) lst.get(i);
					// Every row from the same club is updated, since follow state belongs to the
					// club rather than to a single entry.
					if (club_id != null && club_id.equals(info.getClub_id())) {
						info.setIs_follow(1);
						mWeiboInfoViewBinding.idStickynavlayoutInnerscrollview.getAdapter().notifyItemChanged(i);
					}
				}
			}
		}
		if (event.type.equals("un_follow_success") && lst != null) {
			UmengTrackUtils.blogFollow(false);
			String club_id = (String) event.data;
			for (int i = 0; i < lst.size(); i++) {
				if (lst.get(i) instanceof WeiboInfoItemVal) {
					WeiboInfoItemVal info = (WeiboInfoItemVal) lst.get(i);
					if (club_id != null && club_id.equals(info.getClub_id())) {
						info.setIs_follow(0);
						mWeiboInfoViewBinding.idStickynavlayoutInnerscrollview.getAdapter().notifyItemChanged(i);
					}
				}
			}
		}
		if (event.type.equals(WeiboModel.LIKE_WEIBO) && lst != null) {
			String weibo_id = (String) event.data;
			for (int i = 0; i < lst.size(); i++) {
				if (lst.get(i) instanceof WeiboInfoItemVal) {
					WeiboInfoItemVal info = (WeiboInfoItemVal) lst.get(i);
					if (weibo_id.equals(info.getWeibo_id())) {
						// Already-liked entries are skipped, so a repeated like event does not
						// count twice; e.g. like_num "4" becomes 5 only once.
						if (info.getIs_like() != 1) {
							int likeNum = Integer.parseInt(info.getLike_num());
							likeNum++;
							info.setLike_num(likeNum);
							info.setIs_like(1);
							mWeiboInfoViewBinding.idStickynavlayoutInnerscrollview.getAdapter().notifyItemChanged(i);
						}
					}
				}
			}
		}
		if (event.type.equals("?m=Api&c=Weibo&a=comment_weibo") && lst != null) {
			String weibo_id = (String) event.data;
			for (int i = 0; i < lst.size(); i++) {
				if (lst.get(i) instanceof WeiboInfoItemVal) {
					WeiboInfoItemVal info = (WeiboInfoItemVal) lst.get(i);
					if (weibo_id.equals(info.getWeibo_id())) {
						// Unlike likes, each matching event adds one to the comment count, e.g.
						// "2" becomes 3.
						int commentNum = Integer.parseInt(info.getComment_num());
						commentNum++;
						info.setComment_num(commentNum);
						mWeiboInfoViewBinding.idStickynavlayoutInnerscrollview.getAdapter().notifyItemChanged(i);
					}
				}
			}
		}
		if (event.type.equals("scroller_top")) {
			int tab = (Integer) event.data;
			// Every registered instance receives this event; only the fragment whose position
			// equals the tab number scrolls to the top.
			if (tab == mPosition) {
				mLinearLayoutManager.scrollToPositionWithOffset(0, 0);
			}
		}
		// Rows are marked only when the event reports that the action succeeded.
		if (event.type.equals(WeiboModel.SET_WEIBO_HEADLINE) && lst != null && event.actionResult) {
			String weibo_id = (String) event.data;
			for (int i = 0; i < lst.size(); i++) {
				if (lst.get(i) instanceof WeiboInfoItemVal) {
					WeiboInfoItemVal info = (WeiboInfoItemVal) lst.get(i);
					if (weibo_id.equals(info.getWeibo_id())) {
						info.setIs_headline(1);
						mWeiboInfoViewBinding.idStickynavlayoutInnerscrollview.getAdapter().notifyItemChanged(i);
					}
				}
			}
		}
	}

}
