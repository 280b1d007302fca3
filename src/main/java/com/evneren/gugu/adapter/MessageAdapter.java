/*
 * Lists the message centre's rows, taking their names from a string array resource and their
 * unread counts from a map keyed by message type. TYPES ties each row position to a type, so row i
 * looks up TYPES[i] in the map. Rows are built in code and reused; each bind sets the name and
 * shows the count only when it is above zero.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.utils.ScreenUtil;

import java.util.HashMap;

/**
 * The message centre's rows: comments, likes, follows, shares, serial updates and news, each with
 * the count of unread messages of its type.
 */
public class MessageAdapter extends BaseAdapter {

    /** The message type of each row, in row order. */
    private static final int[] TYPES = {6, 4, 5, 8, 13, 2};

    private final Context mContext;
    private final HashMap<Integer, Integer> mCounts;
    private final String[] mNames;

    public MessageAdapter(Context context, HashMap<Integer, Integer> counts) {
        mContext = context;
        mCounts = counts;
        mNames = context.getResources().getStringArray(R.array.gugu_ma_item_name);
    }

    @Override
    public int getCount() {
        // The shorter of the two arrays decides the row count, so with fewer names than types
        // fewer rows show and no index goes out of range; six of each give six rows.
        return Math.min(TYPES.length, mNames.length);
    }

    @Override
    public Object getItem(int position) {
        return mNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every row this adapter makes is a LinearLayout.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = ScreenUtil.dpToPx(15f);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView name = new TextView(mContext);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            TextView count = new TextView(mContext);
            count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.addView(count);
        }
        ((TextView) row.getChildAt(0)).setText(mNames[position]);
        Integer count = mCounts == null ? null : mCounts.get(TYPES[position]);
        TextView countView = (TextView) row.getChildAt(1);
        // A missing map, a missing entry or a count of zero or less leaves the count empty and
        // gone. For example, a map holding 3 for type 6 shows "3" on the first row only.
        countView.setText(count != null && count > 0 ? String.valueOf(count) : "");
        countView.setVisibility(count != null && count > 0 ? View.VISIBLE : View.GONE);
        return row;
    }
}
