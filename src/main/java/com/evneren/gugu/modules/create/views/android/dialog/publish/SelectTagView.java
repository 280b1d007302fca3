/*
 * Grid of tag chips from which the user picks one to three tags, kept as a comma-separated string
 * of tag values. Two parallel string arrays give each chip its display name and its value. The
 * adapter paints a chip as selected when its value is in mSelectTags, and onClick toggles values
 * in that list before redrawing the grid. setTags seeds the selection from a string and getTags
 * joins it back in selection order. The cancel icon only notifies the listener, while the back
 * view hides this view itself.
 */
package com.evneren.gugu.modules.create.views.android.dialog.publish;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectTagView extends FrameLayout implements View.OnClickListener {

	/**
	 * Display names and values, matched by index; the adapter reads mTagValue at every position
	 * counted from mTagData, so the value array must be at least as long.
	 */
	private String[] mTagData;
	private String[] mTagValue;

	public static final int TYPE_CIRCLE = 0;

	public static final int TYPE_RECT = 1;

	private GridView mTagList;

	/**
	 * Selected tag values in the order chosen; getTags joins them in this order.
	 */
	private List<String> mSelectTags = new ArrayList<String>();

	private View mBack;

	private View mCancel;

	private int mType;

	private SelectTagListener mSelectTagListener;

	public SelectTagView(Context context) {
		super(context);
		initView();
	}

	public SelectTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SelectTagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SelectTagView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView();
	}

	private BaseAdapter mAdapter;

	private void initView() {
		// 取标签
		mTagData = getResources().getStringArray(R.array.select_tag_view_name);
		mTagValue = getResources().getStringArray(R.array.ca_tv_classvalue);
		LayoutInflater.from(getContext()).inflate(R.layout.view_select_tag, this);

		mTagList = (GridView) findViewById(R.id.tag_list);
		ImageView mCancel = (ImageView) findViewById(R.id.tag_cancel);
		mCancel.setOnClickListener(this);
		mAdapter = new TagAdapter();
		mTagList.setAdapter(mAdapter);
		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(this);
		this.mCancel = mCancel;
	}

	/**
	 * Joins the selections with commas, e.g. [a, b, c] gives "a,b,c"; an empty selection gives an
	 * empty string.
	 */
	public String getTags() {
		String tag = "";
		for (int i = 0; i < mSelectTags.size(); i++) {
			if (i == 0) {
				tag = mSelectTags.get(i);
			} else {
				tag += "," + mSelectTags.get(i);
			}
		}
		return tag;
	}

	/**
	 * A null or empty string leaves the current selection untouched; otherwise the split pieces
	 * replace it, e.g. "a,b" selects a and b.
	 */
	public void setTags(String tag) {
		if (!StringUtil.isEmpty(tag)) {
			mSelectTags.clear();
			String[] tags = tag.split(",");
			for (String t : tags) {
				mSelectTags.add(t);
			}
			notifyData();
		}
	}

	private class ViewHolder {
		TextView mTagName;
	}

	private class TagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTagData != null ? mTagData.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_tag_view, null);
				holder = new ViewHolder();
				holder.mTagName = (TextView) convertView.findViewById(R.id.tag_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The name is shown, while the value is stored as the chip's tag for onClick to read.
			holder.mTagName.setText(mTagData[position]);
			holder.mTagName.setTag(mTagValue[position]);
			holder.mTagName.setOnClickListener(SelectTagView.this);
			if (mSelectTags.contains(mTagValue[position])) {
				holder.mTagName.setBackgroundResource(R.drawable.gugu_bg_tag_pressed);
				holder.mTagName.setTextColor(getResources().getColor(R.color.color_ffffff));
			} else {
				holder.mTagName.setBackgroundResource(R.drawable.gugu_bg_tag_normal);
				holder.mTagName.setTextColor(getResources().getColor(R.color.color_999999));
			}
			return convertView;
		}
	}

	public void setmType(int type) {
		this.mType = type;
		// Only the rect type changes anything: it shows back and hides cancel, and INVISIBLE keeps
		// the cancel icon's space.
		if (type == TYPE_RECT) {
			mBack.setVisibility(View.VISIBLE);
			mCancel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			setVisibility(View.GONE);
			break;
		case R.id.tag_cancel:
			if (mSelectTagListener != null) {
				mSelectTagListener.onCancel();
			}
			break;
		}
		// Chips carry their value as a view tag; views without a tag leave the selection
		// untouched.
		String clazzType = (String) v.getTag();
        if (clazzType != null) {
            if (mSelectTags.contains(clazzType)) {
                // Deselecting the only tag is refused with a tip; otherwise a tag is removed only
                // while fewer than four are selected.
                if(mSelectTags.size() == 1){
                    CreateUtils.trace(this, "", getContext(), R.string.gugu_last_tag_tip);
                }else if(mSelectTags.size() < 4){
                    mSelectTags.remove(clazzType);
                    notifyData();
                }
            } else {
                // Adding stops at three tags; a fourth tap gets the maximum tip instead.
                if(mSelectTags.size() < 3){
                	mSelectTags.add(clazzType);
					notifyData();
				}else{
                	CreateUtils.trace(this, "", getContext(), R.string.gugu_last_tag_maximum);
				}
            }
        }
	}

	private void notifyData() {
		// Reloads the names from resources before redrawing, so the adapter count stays matched
		// with the array.
		mTagData = getResources().getStringArray(R.array.select_tag_view_name);
		mAdapter.notifyDataSetChanged();
	}

	public SelectTagListener getmSelectTagListener() {
		return mSelectTagListener;
	}

	public void setmSelectTagListener(SelectTagListener mSelectTagListener) {
		this.mSelectTagListener = mSelectTagListener;
	}

	public static interface SelectTagListener {
		void onCancel();
	}

}
