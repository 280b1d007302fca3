/*
 * Fills a grid of comic cards. Each cell shows a cover loaded through QiniuApi and the comic
 * title, and tapping the cover opens WebActivity for that comic. Items come from an untyped list
 * that the constructor or setData supplies. getCount treats a null list as empty, while getItem
 * and getView index the list directly and cast each entry to ComicInfo. Cells are recycled, with
 * the view lookups cached in a ViewHolder stored as the cell's tag.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.WebActivity;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.model.ComicInfo;
import com.evneren.gugu.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CloucComicGridViewAdapter extends BaseAdapter {
    private List lisData = new ArrayList();
    private Context context;

    public CloucComicGridViewAdapter(Context context, List list) {
        this.context = context;
        this.lisData = list;
    }

    /**
     * Only the list reference is swapped here. The grid redraws when the caller invokes
     * notifyDataSetChanged, as usual for a BaseAdapter.
     */
    public void setData(List list) {
        this.lisData = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero cells, so the grid asks for no views instead of failing.
        return null != lisData ? lisData.size() : 0;
    }
    @Override
    public Object getItem(int position) {
        return lisData.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when there is no recycled one. The holder then saves repeated
        // findViewById calls on later binds.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_common_choiceness_item, null);
            holder = new ViewHolder();
            holder.gcci_ll_llType1 = (FrameLayout) convertView.findViewById(R.id.gcci_ll_llType1);
            holder.gcci_ll_ivIconTop = (SimpleDraweeView) convertView.findViewById(R.id.gcci_ll_ivIconTop);
            holder.gcci_ll_tvTitleBottom = (TextView) convertView.findViewById(R.id.gcci_ll_tvTitleBottom);
            holder.rel_buttom = (RelativeLayout) convertView.findViewById(R.id.rel_buttom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every entry must be a ComicInfo; any other element type throws ClassCastException here.
        final ComicInfo comicInfo =(ComicInfo) lisData.get(position);
        // The requested cover width is a third of the screen width less 10dp, and the height is
        // 70dp. For example, on a 1080px-wide screen where 1dp is 3px, the width is (1080 - 30) /
        // 3 = 350px and the height is 210px.
        String urlImg = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + comicInfo.getTitle_image(), (ScreenUtil
                .getWidthPixels() - ScreenUtil.dpToPx(10)) / 3
                , ScreenUtil.dpToPx(70));
        holder.gcci_ll_ivIconTop.setImageURI(Uri.parse(urlImg));
        holder.gcci_ll_tvTitleBottom.setText(comicInfo.getTitle());
        holder.gcci_ll_llType1.setTag(position);
        // A fresh listener is attached on every bind, so after recycling the captured comicInfo
        // always belongs to the position now shown.
        holder.gcci_ll_ivIconTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.open(context, comicInfo.getTitle(), comicInfo.getId(), null, comicInfo.getLikes
                        (), comicInfo.getComments());
            }
        });
        return convertView;
    }
    private class ViewHolder {
        private FrameLayout gcci_ll_llType1;
        private RelativeLayout rel_buttom;
        private SimpleDraweeView gcci_ll_ivIconTop;
        private TextView gcci_ll_tvTitleBottom;
    }
}
