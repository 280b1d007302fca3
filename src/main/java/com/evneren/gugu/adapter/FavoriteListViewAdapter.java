/*
 * Lists favorite comics, each with a cover image, title and created text. The cover comes from the
 * comic's title_image after TPUtil.spliting processes it, and is then parsed as a URI. The data
 * list is held by reference with no setter. Rows are recycled with a ViewHolder kept as each
 * view's tag.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.TPUtil;

import java.util.List;

public class FavoriteListViewAdapter extends BaseAdapter {


    private Context _context;
    /**
     * Provided once, by the constructor. Changes reach the list only by changing this same list
     * object and then notifying the adapter.
     */
    private List<comics> _listData;

    public FavoriteListViewAdapter(Context context, List<comics> listData) {
        _context = context;
        _listData = listData;
    }

    @Override
    public int getCount() {
        return _listData.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.listview_favorite_item, null);
            holder = new ViewHolder();
            holder.lfiLLTVTitle = (TextView) convertView.findViewById(R.id.lfiLLTVTitle);
            holder.lfiLLTVCreated = (TextView) convertView.findViewById(R.id.lfiLLTVCreated);
            holder.lfiRLIVImg = (SimpleDraweeView) convertView.findViewById(R.id.lfiRLIVImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String title_image = _listData.get(position).getTitle_image();
        // Unlike the other adapters, no Qiniu server prefix or resizing is added here. The image
        // address is whatever TPUtil.spliting returns.
        title_image = TPUtil.spliting(title_image);
        holder.lfiRLIVImg.setImageURI(Uri.parse(title_image));
        holder.lfiLLTVTitle.setText(_listData.get(position).getTitle());
        holder.lfiLLTVCreated.setText(_listData.get(position).getCreated());
        return convertView;
    }

    public class ViewHolder {
        private TextView lfiLLTVTitle;
        private TextView lfiLLTVCreated;
        private SimpleDraweeView lfiRLIVImg;
    }
}
