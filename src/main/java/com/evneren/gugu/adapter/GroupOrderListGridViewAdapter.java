/*
 * Shows a grid of buttons, one per GroupOrderListInfo, each labelled with the item's group index.
 * A tap fetches the full comic by its id, opens it, and saves that comic id under a key built from
 * the group id. Settings thus holds one comic id per group, the one opened last from this grid.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.H5Activity;
import com.evneren.gugu.api.comics.ComicGetComicDataApi;
import com.evneren.gugu.model.GroupOrderListInfo;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.Settings;

import java.util.List;

public class GroupOrderListGridViewAdapter extends BaseAdapter
{
	private Context             _context;
	/**
	 * Untyped list; every element must be a GroupOrderListInfo, or the cast in getView throws
	 * ClassCastException.
	 */
	private List                listData;
	private String _groupId;
	
	public GroupOrderListGridViewAdapter (Context context, List listData, String groupId)
	{
		_context = context;
		this.listData = listData;
		_groupId = groupId;
	}
	
	@Override
	public int getCount()
	{
		return listData != null ? listData.size () : 0;
	}
	
	@Override
	public Object getItem(int position)
	{
		return listData.get (position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHoler = null;       
		if (convertView == null) 
		{
			viewHoler = new ViewHolder();
		    convertView = LayoutInflater.from (_context).inflate (R.layout.gridview_item_group_order_list, null); 
		    viewHoler.btnItem = (TextView) convertView.findViewById (R.id.btnItem);
		    convertView.setTag (viewHoler);
		} 
		else 
		{
		    viewHoler = (ViewHolder) convertView.getTag ();
		}
		
		// Declared final so the anonymous listener can capture it. A new listener is set on every
		// bind and replaces the one a recycled view had for its earlier row.
		final GroupOrderListInfo info = (GroupOrderListInfo) listData.get (position);
		viewHoler.btnItem.setText(info.getGroup_index());
		viewHoler.btnItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick (View view)
			{
				ComicGetComicDataApi comicGetComicDataApi = new ComicGetComicDataApi (_context);
				comicGetComicDataApi.getComicData (info.getComic_id (), new ComicGetComicDataApi.ComicGetComicDataCallback()
				{
					@Override
					public void onGetComicComicData (comics _comics)
					{
						// A null comic opens nothing and saves nothing; onGetComicFailure below
						// ignores the failure.
						if(_comics!=null){
							H5Activity.open(_context, _comics);
							
							// The key is "KEYREAD" followed by the group id, and each successful
							// tap overwrites its value with the comic id as a string.
							Settings.setVal("KEYREAD"+_groupId, ""+_comics.getComic_id());
						}
						
					}

					@Override
					public void onGetComicFailure (String message)
					{
						
					}
				});

			}
		});

		return convertView;
	}
	
	private class ViewHolder
	{
		private TextView btnItem;
	}
}
