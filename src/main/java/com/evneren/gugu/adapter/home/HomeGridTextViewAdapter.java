/*
 * Shows each list element as a centred text cell in a grid; a cell is built once per recycled view
 * and given new text on each bind.
 */
package com.evneren.gugu.adapter.home;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evneren.gugu.model.home.HomeTopics;
import com.evneren.gugu.utils.ScreenUtil;

import java.util.List;

/**
 * A grid of topic names for the home screen's hot section.
 */
public class HomeGridTextViewAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Elements may be of any type: a HomeTopics shows its name, and anything else shows its
     * String.valueOf text.
     */
    private final List<Object> mList;

    public HomeGridTextViewAdapter(Context context, List<Object> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every view this adapter makes is a TextView, so a recycled view can be cast and reused
        // directly.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(mContext);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int pad = ScreenUtil.dpToPx(8f);
            view.setPadding(pad, pad, pad, pad);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        Object item = mList.get(position);
        // For example, a HomeTopics shows getName(), a plain string shows itself, and a null
        // element shows "null".
        view.setText(item instanceof HomeTopics ? ((HomeTopics) item).getName() : String.valueOf(item));
        return view;
    }
}
