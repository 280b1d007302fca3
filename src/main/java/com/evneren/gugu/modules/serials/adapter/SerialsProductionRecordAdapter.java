/*
 * Lists production-record notifications with a BaseAdapter that recycles row views through a
 * tag-held ViewHolder. For each row, getView sets the title and content, splits the creation
 * timestamp into a short date and a time without seconds, and chooses a type icon from sp_type.
 * Every count, item and id comes straight from the list passed to the constructor.
 */
package com.evneren.gugu.modules.serials.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.json2model.user.serials.MyGroupTrackCategory;

import java.util.List;

public class SerialsProductionRecordAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context _context;
    /**
     * The constructor keeps a reference to the caller's list, so getCount and getItem reflect any
     * later changes made to it.
     */
    private List<MyGroupTrackCategory.NotificationListData> _list;

    public SerialsProductionRecordAdapter(Context context, List<MyGroupTrackCategory.NotificationListData> list) {
        super();
        this._context = context;
        this._list = list;
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public Object getItem(int position) {
        return _list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is also used as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new view and holder are created only when there is no view to recycle.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(_context).inflate(R.layout.adapter_item_product_record, null);
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MyGroupTrackCategory.NotificationListData data = (MyGroupTrackCategory.NotificationListData) getItem(position);
        viewHolder.tv_content.setText(data.getContent());
        viewHolder.tv_title.setText(data.getTitle());
        // For a value shaped "aaaa-bb-cc hh:mm:ss", the split gives two parts, which become
        // "bb-cc" and "hh:mm". If the split does not give exactly two parts, both time views keep
        // their recycled text.
        String[] times = data.getCreated().split(" ");
        if (times.length == 2) {
            int index = times[0].indexOf("-");
            String date = times[0].substring(index + 1, times[0].length());
            viewHolder.tv_time_first.setText(date);
            // Cutting at the last colon drops the seconds.
            index = times[1].lastIndexOf(":");
            String time = times[1].substring(0, index);
            viewHolder.tv_time_second.setText(time);
        }
        // Types 4 and 5 share the match icon; any other value leaves the recycled icon in place.
        switch (data.getSp_type()) {
            case 1:
                viewHolder.iv_message_type.setImageResource(R.drawable.serials_gotohome);
                break;
            case 2:
                viewHolder.iv_message_type.setImageResource(R.drawable.serials_views);
                break;
            case 3:
                viewHolder.iv_message_type.setImageResource(R.drawable.serials_getlike);
                break;
            case 4:
            case 5:
                viewHolder.iv_message_type.setImageResource(R.drawable.serials_match);
                break;
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_content;
        private TextView tv_time_first;
        private TextView tv_time_second;
        private ImageView dot;
        private ImageView iv_message_type;
        private TextView tv_title;
    }

    private void initView(View view, ViewHolder viewHolder) {
        viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
        viewHolder.tv_time_first = (TextView) view.findViewById(R.id.tv_time_first);
        viewHolder.tv_time_second = (TextView) view.findViewById(R.id.tv_time_second);
        viewHolder.dot = (ImageView) view.findViewById(R.id.dot);
        viewHolder.iv_message_type = (ImageView) view.findViewById(R.id.iv_message_type);
        viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
