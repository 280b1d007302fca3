/*
 * Builds a grid of icon-and-label buttons. The labels come from the array passed in, and the icons
 * come from one of two resource arrays chosen by isCloudComics. Icon and label are matched by the
 * same position.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;

public class H5MoreButtonGridViewAdapter extends BaseAdapter
{
	/**
	 * Obtained once in the constructor and read by position in every getView call.
	 */
	private TypedArray _arrayImageViewIcons;
	private String[] _arrayTextViewText;
	private Context context;

	public H5MoreButtonGridViewAdapter (Context context, boolean isCloudComics, String[] strArrays)
	{
		this.context = context;
		if (isCloudComics)
		{
			_arrayImageViewIcons = context.getResources ().obtainTypedArray (R.array.hmbgva_ivicons_cloud);
		}
		else
		{
			_arrayImageViewIcons = context.getResources ().obtainTypedArray (R.array.hmbgva_ivicons);
		}
		_arrayTextViewText = strArrays;
	}

	@Override
	public int getCount()
	{
		// The count follows the labels, so the chosen icon array needs at least as many entries as
		// there are labels.
		return _arrayTextViewText.length;
	}

	@Override
	public Object getItem(int position)
	{
		return _arrayTextViewText[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from (context).inflate (R.layout.gridview_h5_more_item, null);

			viewHolder.ghmi_ll_iv_icon = (ImageView)convertView.findViewById (R.id.ghmi_ll_iv_icon);
			viewHolder.ghmi_ll_tv_text = (TextView)convertView.findViewById (R.id.ghmi_ll_tv_text);

			convertView.setTag (viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag ();
		}

		// Icon and label are looked up at the same index, so the two arrays must be in the same
		// order.
		viewHolder.ghmi_ll_iv_icon.setImageDrawable (_arrayImageViewIcons.getDrawable (position));
		viewHolder.ghmi_ll_tv_text.setText (_arrayTextViewText[position]);

		return convertView;
	}

	public class ViewHolder
	{
		private ImageView ghmi_ll_iv_icon;
		private TextView ghmi_ll_tv_text;
	}
}
