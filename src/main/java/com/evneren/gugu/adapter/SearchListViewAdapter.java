/*
 * Binds comic search results into listview_search_item rows showing title, author nickname and a
 * thumbnail. Tapping the row's clickable area opens the comic's H5 page. Rows are reused through
 * ViewHolder tags set on first inflation.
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
import com.lidroid.xutils.BitmapUtils;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.H5Activity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

// 复制数据给适配器
public class SearchListViewAdapter extends BaseAdapter {

    private List<comics> listItem = new ArrayList<comics>();
    private BitmapUtils bitmapUtils = null;
    private Context _ctx;

    public SearchListViewAdapter(List<comics> list_data, Context ctx) {
        this._ctx = ctx;
        // The caller's list replaces the initial empty list, so changes the caller makes to it
        // show after notifyDataSetChanged.
        this.listItem = list_data;
        bitmapUtils = new BitmapUtils(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_search_item, null);
            vh = new ViewHolder();
            initView(convertView, vh);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final comics c = listItem.get(position);

        vh.opusname.setText(c.getTitle());
        vh.intro.setText(c.getNickname());
        String url = c.getTitle_image();
        // The thumbnail URL is the Qiniu base plus the stored path. It is passed to
        // QiniuApi.getImagePressUrl with a target of 132 by 82 dp, converted to pixels for the
        // current screen.
        url = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + url, ScreenUtil.dpToPx(132), ScreenUtil.dpToPx(82));
        vh.img.setImageURI(Uri.parse(url));

        // The listener is replaced on every bind, so a recycled row always opens the comic at its
        // current position; c is final so the anonymous class can capture it.
        vh.another.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A67);
                H5Activity.open(_ctx, c);
            }
        });

        return convertView;
    }

    public class ViewHolder {
        private TextView opusname;//作品名
        private TextView intro;//简介
        private RelativeLayout another;//别的
        private SimpleDraweeView img;//图片
    }

    /**
     * Called once per inflated row; the holder fields then stay bound to that row's views for
     * every reuse.
     */
    private void initView(View v, ViewHolder vh) {
        vh.opusname = (TextView) v.findViewById(R.id.ldapiLLTVOpusname);
        vh.intro = (TextView) v.findViewById(R.id.ldapiLLTVIntro);
        vh.another = (RelativeLayout) v.findViewById(R.id.ldapiRLAnother);
        vh.img = (SimpleDraweeView) v.findViewById(R.id.ldapiRLIVImg);
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static String currtKeyword = "";
}
