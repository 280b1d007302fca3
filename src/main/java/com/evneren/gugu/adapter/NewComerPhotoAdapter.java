/*
 * Binds a list of comic items to rows that show a resized cover image, the title in book-title
 * brackets, the author's nickname and the publish time shortened to month, day, hour and minute.
 * The list is used as given, and each element is cast to comics, so every entry must be of that
 * type. Tapping a row logs an analytics event carrying the title and opens the comic in
 * H5Activity.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.H5Activity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.ScreenUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewComerPhotoAdapter extends BaseAdapter {

    private Context _context;
    private List _listData;

    public NewComerPhotoAdapter(Context context, List data) {
        _context = context;
        _listData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, though getItem and getView still index it directly.
        return _listData != null ? _listData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return _listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(_context).inflate(R.layout.listview_comicstrip_item, null);
            initView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        comics item = (comics) _listData.get(position);

        // The cover URL is the Qiniu server base plus the item's image path, requested at a 120 by
        // 80 dp target size converted to pixels.
        String imgUrl = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + item.getTitle_image(), ScreenUtil.dpToPx(120), ScreenUtil.dpToPx(80));
        holder.img.setImageURI(Uri.parse(imgUrl));
        holder.txtName.setText("《 " + item.getTitle() + " 》");
        holder.txtDesc.setText("by: "+item.getNickname());

        String published = item.getPublished();
        // Both formatters are built for each bound row; the server string, in year-month-day
        // hour:minute:second form, is reformatted without the year and the seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        Date date;
        try {
            date = sdf.parse(published);
            published = dateFormat.format(date);
            holder.txtVisit.setText(published);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.txtVisit.setText(published);
        }

        holder.rel_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is fetched again at click time through the captured position, so it
                // reflects whatever the list holds at that index when the row is tapped.
                comics comic = (comics) _listData.get(position);
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A40, UMEventKey.UM_E40, comic.getTitle());
                H5Activity.open(_context, comic);
            }
        });

        return convertView;
    }

    private void initView(View convertView, ViewHolder vh) {
        vh.txtName = (TextView) convertView.findViewById(R.id.txtName);
        vh.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
        vh.txtVisit = (TextView) convertView.findViewById(R.id.txtVisit);
        vh.img = (SimpleDraweeView) convertView.findViewById(R.id.img);
        vh.rel_content = (RelativeLayout)convertView.findViewById(R.id.rel_content);
    }

    public class ViewHolder {
        private SimpleDraweeView img;
        private TextView txtName;
        private TextView txtDesc;
        private TextView txtVisit;
        private RelativeLayout rel_content;
    }
}
