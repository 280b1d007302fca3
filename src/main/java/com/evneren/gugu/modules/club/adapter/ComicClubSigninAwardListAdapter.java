/*
 * Shows each club sign-in award as a grid cell with a title and a coin amount. newView inflates
 * the cell once and stores a holder in the view's tag, and bindView reads that holder to fill in
 * the text. The adapter also drives a loading widget supplied from outside. setComicLoadingWidget
 * must be called before setLoadingWidget, which shows or hides that widget together with its
 * parent and picks one of three display states.
 */
package com.evneren.gugu.modules.club.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.club.model.ComicClubSignin.ComicClubAward;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;

import java.util.List;

public class ComicClubSigninAwardListAdapter extends BucketListAdapter<ComicClubAward>{
	/**
	 * Keeps the cell's two text views so that bindView does not look them up again on each rebind.
	 */
	class ViewHolder {
		private TextView mTextViewTitle;
		private TextView mTextViewAward;
	}
	
	private int mWidth = ScreenUtil.dpToPx(30);
	private ComicLoadingWidget mComicLoadingWidget;
	public ComicClubSigninAwardListAdapter(Context context, List<ComicClubAward> elements) {
		super(context, elements);
	}
	
	public void setComicLoadingWidget(ComicLoadingWidget comicLoadingWidget) {
		mComicLoadingWidget = comicLoadingWidget;		
	}
	@Override
	protected View newView(int position, ComicClubAward element) {
		View view = View.inflate(getmContext(), R.layout.gridview_comic_club_signin_award_list_item, null);
		ViewHolder mViewHolder = new ViewHolder();
		mViewHolder.mTextViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		mViewHolder.mTextViewAward = (TextView) view.findViewById(R.id.textViewAward);
		view.setTag(mViewHolder);
		return view;
	}

	@Override
	protected void bindView(View view, int position, ComicClubAward element) {
		// The tag is always the holder stored by newView, so the cast holds for views this adapter
		// created.
		ViewHolder mViewHolder = (ViewHolder) view.getTag();
		mViewHolder.mTextViewTitle.setText(element.getStr());
		mViewHolder.mTextViewAward.setText(element.getCoins());
	}
	
	/**
	 * Type 0 and type 1 pass 0 and 1 to the widget. Type 2 passes 3 with an empty-state image and
	 * text. Any other type changes only visibility and keeps the widget's current state.
	 */
	public void setLoadingWidget(boolean isGONE, int type) {
		CreateUtils.trace(this, "setLoadingWidget(isGONE)==" + isGONE + "type ==" + type);
		// The parent is hidden too, so the widget's container collapses with it. The parent must
		// be a View, or the cast on the next line fails.
		mComicLoadingWidget.setVisibility(isGONE ? View.GONE : View.VISIBLE);
		((View)mComicLoadingWidget.getParent()).setVisibility(isGONE ? View.GONE : View.VISIBLE);
		switch (type) {
			case 0:
				mComicLoadingWidget.setComicLoading(0, 0, 0);
				break;
			case 1:
				mComicLoadingWidget.setComicLoading(1, 0, 0);
				break;
			case 2:
				mComicLoadingWidget.setComicLoading(3, R.drawable.empty_comic, R.string.gugu_datanull_bottom_text);
				break;
	
			default:
				break;
		}
	}
}
