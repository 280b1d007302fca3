/*
 * Lists index entries by name and highlights the selected one. Selection is its own view type, so
 * selected and unselected rows are never recycled into each other. newView() applies the selected
 * background and white text once, and bindView() only sets the name.
 */
package com.evneren.gugu.modules.cloud.adapter;

import android.content.Context;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.cloud.domain.IndexData;
import com.evneren.gugu.modules.cloud.widget.CloudIndexListItem;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;

import java.util.List;

/**
 * 索引列表
 */

public class CloudIndexListAdapter extends BucketListAdapter<IndexData> {

    private static final int INDEX_SELECT = 0;
    private static final int INDEX_UNSELECT = 1;

    public CloudIndexListAdapter(Context ctx, List<IndexData> list) {
        super(ctx, list);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        IndexData data = getItem(position);
        if(data.isSelect()){
            return INDEX_SELECT;
        }else{
            return INDEX_UNSELECT;
        }
    }

    @Override
    protected View newView(int position, IndexData entity) {
        CloudIndexListItem item = new CloudIndexListItem(getmContext());
        // Unselected rows keep the styling CloudIndexListItem starts with.
        if(getItemViewType(position)==INDEX_SELECT){
            item.getIndex().setBackgroundResource(R.drawable.text_index_select_bg);
            item.getIndex().setTextColor(getmContext().getResources().getColor(R.color.white));
        }
        return item;
    }

    @Override
    protected void bindView(View view, int position, IndexData data) {
        CloudIndexListItem item = (CloudIndexListItem) view;
        // Only the text changes on rebind; a change in selection moves the row to the other view
        // type and so to a different view.
        item.setIndexText(data.getName());
    }
}
