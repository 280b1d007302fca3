/*
 * Lists recommended users or anchors, chosen by the "extra_type" argument, as a paged refreshable
 * list of 30 entries per page. createRequest fetches a page from the circle-of-concern repository
 * and marks each entry with item type 2 (user) or 3 (anchor). It sets type -10 on entries whose
 * has_action is 0. It turns the page into adapter contents, adding an Integer header on the first
 * user page and a PlaceHolderData when the page is empty. setupDataRegister registers the header
 * and placeholder rows, and the group registers the entries. The two comparison methods tell the
 * list which rows are the same user and whether their shown fields changed.
 */
package com.evneren.gugu.modules.home.recommend.follow;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.RefreshListFragment2;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.friend.circleofconcern.adapter.CircleOfConcernAdapterItemGroup;
import com.evneren.gugu.modules.invite_activity.InviteActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class RecommendFollowFragment extends RefreshListFragment2 {
	private static final int TYPE_USER = 0;
	private static final int TYPE_ANCHOR = 1;

	/**
	 * The argument key and value are read back by getType.
	 */
	public static RecommendFollowFragment newUserInstance() {
		RecommendFollowFragment fragment = new RecommendFollowFragment();
		Bundle args = new Bundle();
		args.putInt("extra_type", TYPE_USER);
		fragment.setArguments(args);
		return fragment;
	}

	public static RecommendFollowFragment newAnchorInstance() {
		RecommendFollowFragment fragment = new RecommendFollowFragment();
		Bundle args = new Bundle();
		args.putInt("extra_type", TYPE_ANCHOR);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {

	}

	@Override
	public void setupRecyclerView(RecyclerView recyclerView) {

		// A vertical list whose rows take no focus.
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(true);
		recyclerView.setFocusable(false);
		recyclerView.setFocusableInTouchMode(false);
	}

	@Override
	public List<AdapterItem> setupDataRegister() {
		// The invite header row is registered only for users, matching the fact that only the user
		// request adds an Integer. Both types get the empty row.
		List<AdapterItem> items = new ArrayList<>();
		if (getType() == TYPE_USER) {
			items.add(new InviteFriendItem());
		}
		items.add(new EmptyItem());
		return items;
	}

	@Override
	public List<AdapterItemGroup> setupDataRegisterGroup() {
		return toGroupList(new CircleOfConcernAdapterItemGroup((BaseActivity)getActivity(), mAdapter));
	}

	@Override
	protected Observable<List<Object>> createRequest(@Nullable Object param, int page) {
		if (getType() == TYPE_USER) {
			// Example: a user page 1 with no entries gives [0, PlaceHolderData], and with three
			// entries gives [0, c1, c2, c3].
			return RepositoryProvider.providerCircleOfConcern().getInterestUserActionList(page)
					.map(list -> {
						List<Object> contents = new ArrayList<>();
						// The header goes only on page 1 so later pages never repeat it.
						if (page == 1) {
							contents.add(TYPE_USER);
						}
						for (CircleOfConcern concern : list) {
							// Entries are changed in place before being added. The -10 type also
							// takes part in isDataItemContentsTheSame.
							concern.setItemType(2);
							if (concern.getHas_action() == 0) {
								concern.setType(-10);
							}
						}
						// This check runs for every page, so any page with no entries yields a
						// placeholder row.
						if (list.size() == 0) {
							contents.add(new PlaceHolderData());
						} else {
							contents.addAll(list);
						}
						return contents;
					});
		} else {
			return RepositoryProvider.providerCircleOfConcern().getInterestAnchorActionList(page)
					.map(list -> {
						List<Object> contents = new ArrayList<>();
						for (CircleOfConcern concern : list) {
							concern.setItemType(3);
							if (concern.getHas_action() == 0) {
								concern.setType(-10);
							}
						}
						if (list.size() == 0) {
							contents.add(new PlaceHolderData());
						} else {
							contents.addAll(list);
						}
						return contents;
					});
		}
	}

	@Override
	public void adapterSetDataHelper(List<Object> datas) {
		// Replaces every row and redraws the whole list instead of applying a diff.
		mAdapter.getContents().clear();
		mAdapter.getContents().addAll(datas);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected int getPageSize() {
		return 30;
	}

	@Override
	protected boolean isDataItemTheSame(Object o1, Object o2) {
		return o1 instanceof CircleOfConcern && o2 instanceof CircleOfConcern &&
				((CircleOfConcern) o1).getUser_info() != null && ((CircleOfConcern) o2).getUser_info() != null &&
				StringUtil.isEqual(((CircleOfConcern) o1).getUser_info().userId, ((CircleOfConcern) o2).getUser_info().userId);
	}

	@Override
	protected boolean isDataItemContentsTheSame(Object o1, Object o2) {
		return o1 instanceof CircleOfConcern && o2 instanceof CircleOfConcern &&
				((CircleOfConcern) o1).getUser_info() != null && ((CircleOfConcern) o2).getUser_info() != null &&
				((CircleOfConcern) o1).getType() == ((CircleOfConcern) o2).getType() &&
				StringUtil.isEqual(((CircleOfConcern) o1).getUser_info().userId, ((CircleOfConcern) o2).getUser_info().userId) &&
				StringUtil.isEqual(((CircleOfConcern) o1).getUser_info().avatar, ((CircleOfConcern) o2).getUser_info().avatar) &&
				StringUtil.isEqual(((CircleOfConcern) o1).getUser_info().nickname, ((CircleOfConcern) o2).getUser_info().nickname) &&
				StringUtil.isEqual(((CircleOfConcern) o1).getUser_info().intro, ((CircleOfConcern) o2).getUser_info().intro) &&
				((CircleOfConcern) o1).hasFollow == ((CircleOfConcern) o2).hasFollow;
	}

	@Override
	protected void fetchData() {
		super.fetchData();
		loadFirstPageData(true);
	}

	/**
	 * An empty marker whose only role is to select the empty-list row.
	 */
	private static class PlaceHolderData{

	}

	private int getType() {
		// Missing arguments or a missing key mean the user list.
		return getArguments() != null ? getArguments().getInt("extra_type", TYPE_USER) : TYPE_USER;
	}

	/**
	 * Renders the header Integer. The value itself is unused, and a click logs an event before
	 * opening the invite screen.
	 */
	private class InviteFriendItem extends AdapterItem<Integer> {
		@Override
		protected int getLayoutResId(@NonNull Integer item) {
			return R.layout.item_recommend_follow_header;
		}

		@Override
		public void convert(@NonNull ViewHolderHelper holder, @NonNull Integer item, int position) {
			holder.itemView.setOnClickListener(v -> {
				AnalyticsUtil.trackEvent("ryy537");
				InviteActivity.open(new ContextProxy(RecommendFollowFragment.this));
			});
		}
	}

	/**
	 * Shows a fixed empty-list layout with nothing to bind.
	 */
	private class EmptyItem extends AdapterItem<PlaceHolderData> {
		@Override
		protected int getLayoutResId(@NonNull PlaceHolderData item) {
			return R.layout.item_recommend_user_empty;
		}

		@Override
		public void convert(@NonNull ViewHolderHelper holder, @NonNull PlaceHolderData item, int position) {

		}
	}
}
