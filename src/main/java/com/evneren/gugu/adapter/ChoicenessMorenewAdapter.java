/*
 * Same row structure as the comics version but for home groups: each list item is a HashMap from a
 * title to a list. The row shows the title and feeds the merged lists to a new
 * ChoicenessMore2newGridViewAdapter inside a MyGridView, using the listview_choicenessmore_itemnew
 * layout.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoicenessMorenewAdapter extends BaseAdapter {
    private Context _context;

    /**
     * Rebuilt on each getView; it ends up referring to the last row bound, not to any fixed row.
     */
    private List comicsList;

    private List listData;

    public ChoicenessMorenewAdapter(Context context, List listData) {
        this._context = context;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData != null ? listData.size() : 0;
    }

    
    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHoler;
        if (convertView == null) {
            viewHoler = new ViewHolder();
            convertView = LayoutInflater.from(_context).inflate(
                    R.layout.listview_choicenessmore_itemnew, null);
            viewHoler.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            viewHoler.gridView = (MyGridView) convertView.findViewById(R.id.gridView);
            convertView.setTag(viewHoler);
        } else {
            viewHoler = (ViewHolder) convertView.getTag();
        }
        // 取出map中的数据
        HashMap<String, List> item = (HashMap<String, List>) listData.get(position);
        // 数据初始化
        comicsList = new ArrayList();
        // 循环map
        for (Map.Entry<String, List> entry : item.entrySet()) { // 设置分类标题显示
            // Iteration order of a HashMap is unspecified, so with more than one key the displayed
            // title is the last one visited, while every entry's list is appended.
            viewHoler.txtTitle.setText(entry.getKey());
            // 取出map中的数据添加到list里面
            comicsList.addAll(entry.getValue());
        }
        // gridView的适配器
        ChoicenessMore2newGridViewAdapter adapter = new ChoicenessMore2newGridViewAdapter(_context, comicsList);
        // The nested grid gets a new adapter per bind, so its data always matches the current
        // row's map.
        viewHoler.gridView.setAdapter(adapter);

        return convertView;
    }

    private class ViewHolder {
        private TextView txtTitle;

        private MyGridView gridView;
    }
    
    
}
