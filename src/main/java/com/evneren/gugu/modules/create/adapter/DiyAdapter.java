/*
 * Shows Character items as fixed-size cells, each with a thumbnail, a name and a sex icon. The
 * constructor sets the cell size once, and every cell's holder uses the same two layout-params
 * objects. getView reuses recycled cells through DIYViewHolder, whose build reads the item at the
 * given position from mList, so list changes go through setList or addAll to trigger a redraw. A
 * thumbnail comes from a cached local file when one exists; otherwise the network URL is shown and
 * the file is downloaded for next time.
 */
package com.evneren.gugu.modules.create.adapter;

import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.downloader.FileDownloader;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.clothing.Character;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiyAdapter extends BaseAdapter {
    private List<Character> mList = new ArrayList<>();
    /**
     * Four cells share the screen width minus 3dp; for example, 1080 px wide at density 3 gives
     * (1080 - 9) / 4 = 267 px by integer division.
     */
    private int mItemWidth = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(3.0F))/4;
    private int mItemHeight;
    private String mSuffix;
    AbsListView.LayoutParams mAbsLayoutParams;
    LinearLayout.LayoutParams mLinearLayoutParams;

    public DiyAdapter() {
        // Height is width divided by 0.618, so cells are taller than wide: 267 becomes (int)
        // 432.04 = 432.
        mItemHeight =  (int)(mItemWidth / 0.618);
        // Appended only to network URLs; a locally cached file is loaded without it.
        mSuffix = "?imageView2/1/w/144/h/" + 233 + "/q/75";
        mLinearLayoutParams = new LinearLayout.LayoutParams(mItemWidth, mItemHeight);
        mAbsLayoutParams = new AbsListView.LayoutParams(mItemWidth, mItemHeight);
    }

    public void reset(){
        mList.clear();
    }

    @Override
    public int getCount() {
        // setList can store null, in which case the count is 0.
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DIYViewHolder holder;
        // A null convertView means there is no recycled cell, so one is inflated and its holder is
        // stored as the tag, which the else branch reads back.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_character_view, parent, false);
            holder = new DIYViewHolder(view);
            view.setTag(holder);
        }else {
            holder = (DIYViewHolder)view.getTag();
        }
        holder.build(position);
        return view;
    }

    public List<Character> getList() {
        return mList;
    }

    public void setList(List<Character> list) {
        // Keeps the caller's list itself, so later reset and addAll calls change that same list.
        this.mList = list;
        notifyDataSetChanged();
    }

    public void addAll(List<Character> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public class DIYViewHolder{
        SimpleDraweeView mImage;
        TextView mName;
        ImageView mSex;
        private DIYViewHolder(View view){
            mImage = (SimpleDraweeView)view.findViewById(R.id.image);
            mImage.setLayoutParams(mLinearLayoutParams);
            mName = (TextView)view.findViewById(R.id.name);
            mSex = (ImageView)view.findViewById(R.id.sex);
            view.setLayoutParams(mAbsLayoutParams);
        }
        public void build(int position){
            // A new hierarchy is built on every bind, so a recycled cell always gets center-crop
            // scaling.
            GenericDraweeHierarchy hierarchy =
                    GenericDraweeHierarchyBuilder.newInstance(Resources.getSystem())
                            .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                            .build();
            mImage.setHierarchy(hierarchy);

            // 加载缩略图：本地已缓存则用本地文件，否则用网络地址并下载到本地
            String url = mList.get(position).getTitle_thumb();
            String newUrl = QiniuUtil.fixQiniuServerUrl(url);
            // The cache path comes from the original URL, not from the fixed one.
            File file = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(url));

            Uri uri = Uri.parse(newUrl + mSuffix);
            // On the first show the remote thumbnail is loaded while the URL without the suffix is
            // downloaded to the cache path; later binds find the file and use it instead.
            if (!file.exists()) {
                FileDownloader.downloadFile(newUrl, file.getAbsolutePath(), null);
            } else {
                uri = Uri.fromFile(file);
            }
            mImage.setImageURI(uri);
            mName.setText(mList.get(position).getName());
            // Sex 0 shows the male icon; any other value shows the female icon.
            if (mList.get(position).getSex() == 0){
                mSex.setImageResource(R.drawable.gugu_sex_male);
            }else{
                mSex.setImageResource(R.drawable.gugu_sex_female);
            }
        }
    }
}
