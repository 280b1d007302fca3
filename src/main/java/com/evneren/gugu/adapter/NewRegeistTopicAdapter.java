/*
 * Shows registration topics as rows of "#name#", each with a checked or unchecked mark. The check
 * state comes from a separate Boolean list read at the same index. That list must therefore have
 * at least as many entries as the topic list. The adapter only reads it, so changing a row's state
 * means changing that list and redrawing.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.model.welecome.Regeist_TopicsList;

import java.util.List;

public class NewRegeistTopicAdapter extends BaseAdapter {
    private boolean showTag = true;
    private Context _ctx;
    private LayoutInflater inflater;
    private List<Regeist_TopicsList> list_comment;
    private List<Boolean> checkList;

    public NewRegeistTopicAdapter(Context ctx, List<Regeist_TopicsList> list, List<Boolean> checkList) {
        _ctx = ctx;
        inflater = LayoutInflater.from(_ctx);
        list_comment = list;
        this.checkList = checkList;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if (view == null) {
            vh = new ViewHolder();
            // Inflates with the parent's context on each new row rather than with the stored
            // inflater.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_newregeist_other_view, null);
            vh.checkBox = (ImageView) view.findViewById(R.id.checkBox);
            vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        final Regeist_TopicsList info = this.getItem(i);

        // Unboxes the flag, so the check list needs a non-null value at every index.
        boolean isChecked = checkList.get(i);
        if (isChecked) {
            vh.checkBox.setImageResource(R.drawable.gugu_ensure);
        } else {
            vh.checkBox.setImageResource(R.drawable.gugu_ensure_uncheck);
        }
        // A topic named "art" is shown as "#art#".
        vh.tv_name.setText(String.format("#%s#", info.getTopic_name()));

        return view;
    }

    @Override
    public int getCount() {
        return list_comment.size();
    }

    @Override
    public Regeist_TopicsList getItem(int i) {
        return list_comment.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ViewHolder {
        ImageView checkBox;
        TextView tv_name;
    }
}
