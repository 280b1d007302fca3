/*
 * Shows search result comics in a ListView, one row per Comics item with its title, nickname and a
 * cover image loaded through Qiniu. Rows are recycled through a ViewHolder kept in each view's
 * tag. Tapping a row's clickable area logs an analytics event and opens the comic in H5Activity.
 */
package com.evneren.gugu.modules.search.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.BitmapUtils;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.web_h5.H5Activity;

import java.util.ArrayList;
import java.util.List;

public class SearchListViewAdapter extends BaseAdapter {
    private BitmapUtils bu = null;
    private Context _ctx;

    public SearchListViewAdapter(List<? extends Comics> list_data,Context ctx){
        this._ctx = ctx;
        this.listItem = list_data;
        this.bu = new BitmapUtils(ctx);
    }

    /**
     * Field initializers run before the constructor body, so the list given to the constructor
     * replaces this empty one; the adapter holds that same list object, not a copy.
     */
    private List<? extends Comics> listItem = new ArrayList<>();

    /**
     * 当前搜索的内容
     */
    public static String currtKeyword = "";

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in the tag, so findViewById runs only once
        // per inflated row.
        if(convertView == null){
            // 获得LayoutInflater对象
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.listview_search_item, null);

            holder = new ViewHolder();

            initView(convertView,holder);
            convertView.setTag(holder); // 绑定ViewHolder对象
        }else{
            holder = (ViewHolder)convertView.getTag(); // 取出ViewHolder对象
        }

        final Comics c = listItem.get(position);
        holder.opusname.setText(c.getTitle());
        holder.intro.setText(c.getNickname());
        String imgUrl = c.getTitle_image();
        // The cover path is appended to the Qiniu server URL, and a resized image URL is requested
        // at 132 x 82 dp converted to pixels.
        imgUrl = QiniuApi.getImagePressUrl(QiniuApi.getQiniuServerURL() + imgUrl, ScreenUtil.dpToPx(132f),
                ScreenUtil.dpToPx(82f));
        holder.img.setImageURI(Uri.parse(imgUrl));

        /**
         * 监听事件
         */
        holder.another.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A67);
                H5Activity.open(_ctx,c);
            }
        });

        return convertView;
    }

    private void initView(View convertView,ViewHolder holder){
        holder.opusname = (TextView) convertView.findViewById(R.id.ldapiLLTVOpusname); // 名称
        holder.intro = (TextView) convertView.findViewById(R.id.ldapiLLTVIntro); // 简介
        holder.another = (RelativeLayout) convertView.findViewById(R.id.ldapiRLAnother);
        holder.img = (SimpleDraweeView) convertView.findViewById(R.id.ldapiRLIVImg);
    }

    public class ViewHolder{
        private TextView opusname;
        private TextView intro;
        private RelativeLayout another;
        private SimpleDraweeView img;
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public Object getItem(int index) {
        return listItem.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the item id.
        return index;
    }
}
