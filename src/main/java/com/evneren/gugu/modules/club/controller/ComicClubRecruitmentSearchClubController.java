/*
 * Drives the club-search list inside a refresh/load-more fragment. It waits for a search keyword
 * posted on the default EventBus, clears the rows, and asks SearchComicClubApi for the first page.
 * Result callbacks from that API then replace or append rows and update the loading views. The
 * controller is registered on the bus only between onStart and onStop, so keywords posted while it
 * is stopped are not received. Tapping a row opens that club's page, using the ComicClub stored as
 * the row view's tag.
 */
package com.evneren.gugu.modules.club.controller;

import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.modules.club.api.SearchComicClubApi;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.ComicClub;
import com.evneren.gugu.modules.club.model.ComicClubRecruitmentSearchHistory;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ComicClubRecruitmentSearchClubController extends RefreshAndLoadMoreFragment
		.AbsRefreshAndLoadMoreController<ComicClub> implements SearchComicClubApi.ISearchComicClub {

	private SearchComicClubApi mApi;
	/**
	 * Last accepted keyword. It is null until the first event arrives, and item holders pass it
	 * with each club name to StringUtil.parseRedWordStr.
	 */
	private String keyWork;

	public ComicClubRecruitmentSearchClubController(Fragment fragment) {
		super(fragment);
		// Passes this controller as the callback, so responses come back to onRefreshSearch,
		// onLoadMoreSearch, onNoMoreData and onError.
		mApi = new SearchComicClubApi(fragment.getActivity(),this);
	}

	@Override
	public void onDestroy() {
		fragment = null;
		super.onDestroy();
	}

	@Override
	public int getItemLayoutRes(int viewType) {
		return R.layout.item_comic_club_search_club;
	}

	@Override
	public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ComicClub> getItemHolder(View
			                                                                                           v, int
			                                                                                           viewType) {
		return new SearchClubItemHolder(v);
	}

	@Override
	public void onRefresh() {
		// A refresh before any keyword has arrived only logs and sends no request.
		if (TextUtils.isEmpty(keyWork)) {
			CreateUtils.trace(this, "Search club but key work is null");
			return;
		}
		// Rows from the previous keyword are cleared and the loading view is shown before the
		// request goes out, so old results never sit beside new ones.
		mDataList.clear();
		mAdapter.notifyDataSetChanged();
		mViewHandler.setEmptyViewLoading(0, 0);
		mApi.refreshSearchComicClub(keyWork);
	}

	@Override
	public void onLoadMore() {
		CreateUtils.trace(this, "Load more search club");
		// Requests the next page for the same keyword; paging state lives in the PagingRequest.
		mApi.loadMoreSearchComicClub(keyWork);
	}


	@Override
	public void onStart() {
		super.onStart();
		CreateUtils.trace(this, "onStart()");
		// EventBus rejects registering the same subscriber twice, so registration is checked
		// first.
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

	/**
	 * 接受搜索的关键词 然后自动刷新数据
	 */
	@Subscribe
	public void onEvent(ComicClubRecruitmentSearchHistory searchKey) {
		CreateUtils.trace(this, "onEvent(searchKey)==" + searchKey);
		// Only a new, non-empty keyword refreshes. For example, posting "abc", then "abc", then ""
		// triggers one search: the repeat and the empty key are ignored.
		if (!TextUtils.isEmpty(searchKey.getSearchKey()) && !searchKey.getSearchKey().equals(this
				.keyWork)) {
			this.keyWork = searchKey.getSearchKey();
			this.onRefresh();
		}
	}

	@Override
	public void onRefreshSearch(List<ComicClub> clubs) {
		// The first page replaces all rows; if it holds no clubs, the empty view shows the empty
		// icon.
		mDataList.clear();
		mDataList.addAll(clubs);
		mAdapter.notifyDataSetChanged();
		mViewHandler.finishRefreshData();
		if (mDataList.size() <= 0) {
			mViewHandler.setEmptyViewLoading(R.drawable.icon_kong, 0);
		}
	}

	@Override
	public void onLoadMoreSearch(List<ComicClub> clubs) {
		mDataList.addAll(clubs);
		mAdapter.notifyDataSetChanged();
		mViewHandler.finishLoadMoreData();
	}

	@Override
	public void onNoMoreData() {
		// A short page turns off further load-more for the list.
		mViewHandler.setLoadMoreEnable(false);
		CreateUtils.trace(this, "No more search comic club");
	}

	@Override
	public void onError(Exception e, String msg) {
		// Rows already present mean a later page failed, so the rows stay and only the load-more
		// spinner stops. An empty list means the first page failed, so both spinners stop and the
		// refresh-failure state is shown.
		if (mDataList.size() > 0) {
			CreateUtils.trace(this, "load more comic club fail", fragment.getString(R.string
					.h5_load_failed));
			mViewHandler.finishLoadMoreData();
		} else {
			mViewHandler.finishRefreshData();
			mViewHandler.finishLoadMoreData();
			mViewHandler.refreshDataFail();
		}
	}

	private class SearchClubItemHolder extends RefreshAndLoadMoreFragment
			.AbsRefreshAndLoadMoreItemHolder<ComicClub> implements View.OnClickListener {

		private ComicClub mData;
		private SimpleDraweeView sdvClubImage;
		private TextView tvClubMember;
		private TextView tvClubName;

		public SearchClubItemHolder(View itemView) {
			super(itemView);
			sdvClubImage = (SimpleDraweeView) itemView.findViewById(R.id.imageViewIcon);
			tvClubMember = ((TextView) itemView.findViewById(R.id.tv_club_member));
			tvClubName = ((TextView) itemView.findViewById(R.id.tv_club_name));
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The club is read back from the view tag set in setData.
			OtherComicClubMainActivity.open(mViewHandler.getActivity(), ((ComicClub) v.getTag
					()).getClub_id());
		}

		@Override
		public void setData(ComicClub data) {
			this.mData = data;
			sdvClubImage.setImageURI(TPUtil.parseAvatarForSize45(mData.getLogo_url()));
			tvClubName.setText(StringUtil.parseRedWordStr(mData.getName(),keyWork,mViewHandler.getActivity()));
			// The member count and the allowed count are formatted into a string resource and then
			// parsed as HTML, so markup in that resource styles the numbers.
			tvClubMember.setText(Html.fromHtml(mViewHandler.getActivity().getString(R.string
					.comic_club_member_scale, mData.getMember_num(), mData.getAllow_member_num())));
			itemView.setTag(data);
		}
	}
}
