/*
 * Lists comments, with each row hosting its own BarrageListView. Only the first four rows are made
 * visible and given an item adapter for their comment. Later rows are left as inflated or as last
 * bound.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evneren.gugu.R;
import com.evneren.gugu.model.comment;
import com.evneren.gugu.widget.BarrageListView;

import java.util.List;

/**
 * 弹幕列表Adapter
 *
 */
public class BarrageListViewAdapter extends BaseAdapter {

    private Context _ctx;
    private List<comment> list_comment;
    private LayoutInflater inflater;
    private Handler _handler;

    private Handler _handlerToast;

    public BarrageListViewAdapter(Context ctx, List<comment> list_comment) {
        _ctx = ctx;
        inflater = LayoutInflater.from(_ctx);

        this.list_comment = list_comment;

        // Both handlers use the looper of the thread that builds the adapter.
        _handler = new Handler();

        // 创建一个处理ToastUI的Handler实例
        _handlerToast = new Handler();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_barrage_item, null);
            holder = new ViewHolder();
            holder.listView_barrage = (BarrageListView) convertView.findViewById(R.id.listView_barrage);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Applies to positions 0 to 3 only; for example, with ten comments, rows 4 to 9 get no
        // adapter here.
        if (position < 4) {
            holder.listView_barrage.setVisibility(View.VISIBLE);
            // setAdapter is posted rather than called inline, so the nested list is filled after
            // this getView returns.
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    holder.listView_barrage.setAdapter(new BarrageListViewItemAdapter(_ctx, list_comment.get(position)));
                }
            });

        }
        return convertView;
    }

    @Override
    public int getCount() {
        return list_comment.size();
    }

    @Override
    public Object getItem(int i) {
        return list_comment.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ViewHolder {
        private BarrageListView listView_barrage;
    }

}
