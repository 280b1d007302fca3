/*
 * Feeds a grid of character cards, each showing a thumbnail, a name and a sex icon, sized so that
 * four cells fit across the screen. The adapter owns the list and fixed cell sizes, which the
 * constructor computes once. getView recycles rows through DIYViewHolder, whose build reads the
 * outer list by position. build prefers a thumbnail file already cached on disk; otherwise it
 * loads the remote image and asks TPUtil to fetch it to the cache path.
 */
package com.evneren.gugu.adapter.create;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.store.LeiLeiBaseActivity;
import com.evneren.gugu.api.API;
import com.evneren.gugu.model.characters;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiyAdapter extends BaseAdapter {

	private LeiLeiBaseActivity mContext;
	private List<characters> mList;
	LinearLayout.LayoutParams mLinearLayoutParams;
	AbsListView.LayoutParams mAbsLayoutParams;
	private int mItemWidth;
	private int mItemHeight;
	private String mSuffix;

	public DiyAdapter(Context context) {
		// The context must be a LeiLeiBaseActivity, or this cast throws ClassCastException.
		this.mContext = (LeiLeiBaseActivity) context;
		this.mList = new ArrayList<characters>();
		// Four columns share the screen width less 3 dp; if the width is 1080 px and dpToPx(3)
		// gives 9, the cell is (1080 - 9) / 4 = 267 px after integer division.
		mItemWidth = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(3)) / 4;
		// Height is the width divided by 0.618, so a 267 px cell is 432 px tall after truncation
		// to int.
		mItemHeight = (int) (mItemWidth / 0.618);
		// This query is appended only to the remote URL in build, never to a local file URI.
		mSuffix = "?imageView2/1/w/144/h/"+233+"/q/75";
		// Each params instance is shared by every row and image, so all cells get the same size.
		mLinearLayoutParams = new LinearLayout.LayoutParams(mItemWidth, mItemHeight);
		mAbsLayoutParams = new AbsListView.LayoutParams(mItemWidth, mItemHeight);
	}

	public void reset() {
		// This does not notify the view; the grid refreshes only on a later setList, addAll or
		// outside notifyDataSetChanged.
		this.mList.clear();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is reset or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		DIYViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(this.mContext, R.layout.item_character_view, null);
			viewHolder = new DIYViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DIYViewHolder) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so every field is rewritten for the current
		// position.
		viewHolder.build(position);

		return convertView;
	}

	public List<characters> getList() {
		return mList;
	}

	public void setList(List<characters> mList) {
		// Keeps the caller's list itself rather than a copy, so later reset and addAll calls
		// change that same list.
		this.mList = mList;
		this.notifyDataSetChanged();
	}

	public void addAll(List<characters> list) {
		
		this.mList.addAll(list);
		this.notifyDataSetChanged();
	}

	public class DIYViewHolder {

		SimpleDraweeView mImage;
		TextView mName;
		ImageView mSex;

		private DIYViewHolder(View convertView) {
			mImage =  (SimpleDraweeView)convertView.findViewById(R.id.image);
			mImage.setLayoutParams(mLinearLayoutParams);
			mName = (TextView) convertView.findViewById(R.id.name);
			mSex = (ImageView) convertView.findViewById(R.id.sex);


			// A view inflated with a null parent carries no layout params, so the cell size is set
			// here once per inflated row.
			convertView.setLayoutParams(mAbsLayoutParams);

		}
		
		public void build(int position) {

			// A fresh center-crop hierarchy is built on every bind, replacing whatever the
			// recycled view held before.
			GenericDraweeHierarchyBuilder builder =
					GenericDraweeHierarchyBuilder.newInstance(Resources.getSystem());
			GenericDraweeHierarchy hierarchy = builder
					.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
					.build();
			mImage.setHierarchy(hierarchy);
			String filepath = mList.get(position).getTitle_thumb();
			String filename = TPUtil.stripFilename(filepath);
			String fullUrl = API.getQiniuServerURL() + filepath;
			String localPath = Settings.getCharacterTitlesDirectory() + File.separator + filename;
			File file = new File(localPath);		
			// The remote URL plus the suffix is the default, used whenever no cached file exists.
			Uri uri = Uri.parse(fullUrl + mSuffix);
			// A missing cache file starts a download to localPath; once a file exists there, later
			// binds load it from disk instead.
			if (!file.exists()) {				
				TPUtil.downFile(fullUrl, localPath,null);
			}else {
				uri = Uri.fromFile(file);
			}
			mImage.setImageURI(uri);
			mName.setText(mList.get(position).getName());
			// Sex 0 shows the male icon; any other value shows the female one.
			if (mList.get(position).getSex() == 0) {
				mSex.setImageResource(R.drawable.gugu_sex_male);
			} else {
				mSex.setImageResource(R.drawable.gugu_sex_female);
			}
		}

	}
}
