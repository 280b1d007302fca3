/*
 * Feeds a list with exactly one row, built from listview_web_item, whose divider text view is set
 * to an empty string. The holder pattern caches that text view in the row tag.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evneren.gugu.R;

import java.util.ArrayList;
import java.util.List;

public class WebAdapter extends BaseAdapter {
	private final String TAG = "WebAdapter";
	private Context _context;
	private List<String> _listDivider;

	public WebAdapter(Context context) {
		_context = context;
		_listDivider = new ArrayList<String>();
		// The single empty entry is what makes getCount return 1, so one divider row is always
		// drawn.
		_listDivider.add("");
	}

	@Override
	public int getCount() {
		return _listDivider.size();
	}

	@Override
	public Object getItem(int position) {
		return _listDivider.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Only a newly inflated row looks up the divider view. Reused rows take it from the tag.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.listview_web_item, null);
			viewHolder.lwi_ll_tvDivider = (TextView) convertView
					.findViewById(R.id.lwi_ll_tvDivider);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.lwi_ll_tvDivider.setText(_listDivider.get(position));
		return convertView;
	}

	private class ViewHolder {
		private TextView lwi_ll_tvDivider;
	}
}
