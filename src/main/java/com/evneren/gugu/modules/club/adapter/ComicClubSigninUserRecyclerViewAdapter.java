/*
 * Lays out the club sign-in members as a single section: a header, one row per ComicClubSign, and
 * a footer. Each row holder gets its avatar border, avatar image, sign-in state and click tag from
 * the list entry at its position. Header and footer are only inflated and never bound. The list
 * passed in is used as-is, so any change to it shows up on the next bind.
 */
package com.evneren.gugu.modules.club.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.club.model.ComicClubSignin.ComicClubSign;
import com.evneren.gugu.modules.club.widget.recyclerview.SectionForRecyclerViewAdapter;

import java.util.List;

public class ComicClubSigninUserRecyclerViewAdapter extends SectionForRecyclerViewAdapter<HeaderViewHolder, ItemViewHoler, FootViewHoder> {

	private List<ComicClubSign> mList;
	private View headerView;
	private Context mContext;

	public ComicClubSigninUserRecyclerViewAdapter(Context context, List<ComicClubSign> list) {
		mList = list;
		mContext = context;
	}

	protected LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(mContext);
	}

	@Override
	protected int getSectionCount() {
		// Only section 0 exists, so the section argument in the other callbacks can be ignored.
		return 1;
	}

	@Override
	protected int getItemCountForSection(int section) {
		return mList.size();
	}

	@Override
	protected boolean hasFooterInSection(int section) {
		// Every section gets a footer, and with one section there is exactly one footer row.
		return true;
	}

	@Override
	protected HeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
		// The header view is inflated on the first call only, and every later header holder wraps
		// that same cached view.
		if (headerView == null) {
			headerView = LayoutInflater.from(mContext).inflate(R.layout.view_comic_club_signin_header, parent, false);
		}
		return new HeaderViewHolder(headerView);
	}

	@Override
	protected FootViewHoder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
		View view = getLayoutInflater().inflate(R.layout.view_comic_club_signin_foot, parent, false);
		return new FootViewHoder(view);
	}

	@Override
	protected ItemViewHoler onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View view = getLayoutInflater().inflate(R.layout.gridview_comic_club_signin_user_list_item, parent, false);
		return new ItemViewHoler(view, mContext);
	}

	@Override
	protected void onBindSectionHeaderViewHodler(HeaderViewHolder holder, int section) {

	}

	@Override
	protected void onBindSectionFooterViewHolder(FootViewHoder holder, int section) {

	}

	@Override
	protected void onBindItemViewHolder(ItemViewHoler holder, int section, int position) {
		// The position here counts within the section, so it indexes mList directly. Calling
		// setData last gives the click handler the current record.
		holder.isMine(mList.get(position).getUser_id());
		holder.setMemberIcon(mList.get(position).getAvatar());
		holder.setSignInInfo(mList.get(position).getIs_sign(), mList.get(position).getAward());
		holder.setData(mList.get(position));
	}
}
