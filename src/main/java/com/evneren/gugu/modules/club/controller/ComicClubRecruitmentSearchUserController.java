/*
 * Drives the user-search list inside a refresh/load-more fragment. It listens on the default
 * EventBus for a search keyword and clears the list whenever a new keyword arrives. It then has
 * SearchFamousAuthorApi fetch the first page and fills rows from the API's callbacks. Bus
 * registration lasts only from onStart to onStop. Each row shows the author's avatar, level,
 * nickname and club, and tapping it opens that author's profile by id.
 */
package com.evneren.gugu.modules.club.controller;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.api.SearchFamousAuthorApi;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.ComicClubRecruitmentSearchHistory;
import com.evneren.gugu.modules.club.model.FamousAuthorForSearchResult;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ComicClubRecruitmentSearchUserController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<FamousAuthorForSearchResult> implements
		SearchFamousAuthorApi.ISearchFamousAuthor {

	private SearchFamousAuthorApi mApi;
	/**
	 * Current search keyword. onRefresh does nothing while it is null or empty, and row holders
	 * pass it with each nickname to StringUtil.parseRedWordStr.
	 */
	private String keyWork;

	public ComicClubRecruitmentSearchUserController(Fragment fragment) {
		super(fragment);
		// Passes this controller as the callback, so search results arrive at the
		// ISearchFamousAuthor methods below.
		mApi = new SearchFamousAuthorApi(fragment.getActivity(),this);
	}

	@Override
	public int getItemLayoutRes(int viewType) {
		return R.layout.item_comic_club_search_user;
	}

	@Override
	public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<FamousAuthorForSearchResult> getItemHolder(View v, int viewType) {
		return new SearchUserItemHolder(v);
	}


	@Override
	public void onRefresh() {
		// A refresh with no keyword yet is only logged; no request is made.
		if (TextUtils.isEmpty(keyWork)) {
			CreateUtils.trace(this, "Search user but key work is null");
			return;
		}
		// Old rows are cleared and the loading view is shown before sending, so onRefreshSearch
		// can simply append the first page.
		mDataList.clear();
		mAdapter.notifyDataSetChanged();
		mViewHandler.setEmptyViewLoading(0, 0);
		mApi.refreshSearchFamousAuthor(keyWork);
	}

	@Override
	public void onLoadMore() {
		// Continues paging with the same keyword that started the search.
		mApi.loadMoreSearchFamousAuthor(keyWork);
	}


	@Override
	public void onStart() {
		super.onStart();
		CreateUtils.trace(this, "onStart()");
		// Registers only when not already registered, because EventBus refuses a second
		// registration of the same subscriber.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		CreateUtils.trace(this, "onStop()");
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onRefreshSearch(List<FamousAuthorForSearchResult> list) {
		// The list was emptied in onRefresh before the request, so the appended rows make up the
		// first page. If the page is empty, the empty icon is shown.
		mDataList.addAll(list);
		mAdapter.notifyDataSetChanged();
		mViewHandler.finishRefreshData();
		if (mDataList.size() <= 0) {
			mViewHandler.setEmptyViewLoading(R.drawable.icon_kong, 0);
		}
	}

	@Override
	public void onLoadMoreSearch(List<FamousAuthorForSearchResult> list) {
		mDataList.addAll(list);
		mAdapter.notifyDataSetChanged();
		mViewHandler.finishLoadMoreData();
	}

	@Override
	public void onNoMoreData() {
		// After a short page, load-more is switched off for this list.
		mViewHandler.setLoadMoreEnable(false);
		CreateUtils.trace(this, "No more search famous author");
	}

	@Override
	public void onError(Exception e, String msg) {
		// A non-empty list means a later page failed, so rows are kept and only load-more is
		// finished. With no rows, the first page failed, so both spinners stop and the
		// refresh-failure view appears.
		if (mDataList.size() > 0) {
			CreateUtils.trace(this, "load more famous author fail", fragment.getString(R.string
					.h5_load_failed));
			mViewHandler.finishLoadMoreData();
		} else {
			mViewHandler.finishRefreshData();
			mViewHandler.finishLoadMoreData();
			mViewHandler.refreshDataFail();
		}
	}


	@Subscribe
	//接收关键字开始搜索
	public void onEvent(ComicClubRecruitmentSearchHistory searchKey) {
		// Repeated or empty keywords are ignored. Sending "ab" twice starts one search, and
		// sending "ab" and then "cd" starts two.
		if (!TextUtils.isEmpty(searchKey.getSearchKey()) && !searchKey.getSearchKey().equals(this
				.keyWork)) {
			this.keyWork = searchKey.getSearchKey();
			onRefresh();
		}
	}

	private class SearchUserItemHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<FamousAuthorForSearchResult> implements View.OnClickListener {

		private FamousAuthorForSearchResult mData;
		private UserAvatar                  sdvUserImage;
		private UserLevelView               userLevelView;
		private TextView                    tvUserName;
		private TextView                    tvClubState;

		public SearchUserItemHolder(View itemView) {
			super(itemView);
			sdvUserImage = (UserAvatar) itemView.findViewById(R.id.imageViewIcon);
			userLevelView = (UserLevelView) itemView.findViewById(R.id.user_level);
			tvUserName = ((TextView) itemView.findViewById(R.id.tv_user_name));
			tvClubState = ((TextView) itemView.findViewById(R.id.tv_club_state));
			itemView.setOnClickListener(this);
		}

		@Override
		public void setData(FamousAuthorForSearchResult data) {
			this.mData = data;
			// A null item leaves every view of the row unchanged.
			if (mData != null) {
				// The avatar is set only when a URL is present, with the VIP flag as true when
				// getIs_vip() is 1.
				if (!TextUtils.isEmpty(mData.getAvatar())) {
					sdvUserImage.setUserAvatar(mData.getIs_vip() == 1,TPUtil.parseAvatarForSize45(mData.getAvatar
							()));
				}
				tvUserName.setText(StringUtil.parseRedWordStr(mData.getNickname(),keyWork,mViewHandler.getActivity()));
				userLevelView.setLevel(mData.getUserLevel());
				// With a club that has a non-empty name, the row shows that name in one colour;
				// otherwise it shows the no-club string in another colour.
				if(mData.getClub() != null && !TPUtil.isStrEmpty(mData.getClub().name) ) {
					tvClubState.setText(mData.getClub().name);
					tvClubState.setTextColor(ContextCompat.getColor(mViewHandler.getActivity(), R.color.color_999999));
				}else {
					tvClubState.setText(R.string.comic_club_have_no_join_club);
					tvClubState.setTextColor(ContextCompat.getColor(mViewHandler.getActivity(), R.color.color_bdbdbd));
				}
			}
		}

		@Override
		public void onClick(View v) {
			// The profile is opened with the author's numeric id turned into text, so id 1024
			// becomes "1024".
			AnotherNewActivity.open(mViewHandler.getActivity(),String.valueOf(mData.getId()));
		}
	}


}
