/*
 * Shows SpDIYCharacter items in grid cells through GuguBaseAdapter's newView/bindView pair.
 * newView inflates a cell, makes it square and caches its three child views in a ViewHolder stored
 * as the view's tag. bindView reads that tag back and fills in a resized thumbnail, the name and a
 * sex icon. The adapter also stores one selected character through
 * setSpDIYCharacter/getSpDIYCharacter, and keeps the image and text views passed to its
 * constructor.
 */
package com.evneren.gugu.modules.spdiy.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.modules.spdiy.domain.SpDIYCharacter;

import java.util.List;

public class SpDIYGrideViewAdapter extends GuguBaseAdapter<SpDIYCharacter> {
    public List<SpDIYCharacter> mList;
    public Context context;
    private int mImageWidth;
    private int mImageHeight;
    private SpDIYCharacter mSpDIYCharacter;

    public SpDIYGrideViewAdapter(Context context, SimpleDraweeView imageView, TextView textView) {
        super(context);
        this.context = context;
        mImageWidth = (ScreenUtil.getWidthPixels() - 4) / 4;
        this.mCurrentView = imageView;
        this.mTextViewName = textView;
    }

    public void setSpDIYCharacter(SpDIYCharacter spDIYCharacter) {
        this.mSpDIYCharacter = spDIYCharacter;
    }

    public SpDIYCharacter getSpDIYCharacter() {
        return mSpDIYCharacter;
    }

    private SimpleDraweeView mCurrentView;
    private TextView mTextViewName;


    private class ViewHolder{
        private SimpleDraweeView mImageViewIcon;
        private TextView mTextViewName;
        private ImageView mImageViewSex;
    }

    @Override
    protected void bindView(View convertView, int position, SpDIYCharacter element) {
        // The cast relies on the tag set in newView, so every convertView passed here must have
        // been built by newView.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        int w = ScreenUtil.getWidthPixels() / 8;
        // The thumbnail height is derived from one eighth of the screen width. For example, a 1080
        // px screen gives w = 135, and h = (int)(135 * 998.0 / 417.6) = 322.
        int h = (int) (w * 998.0 / 417.6);
        // The server base URL is joined with the element's thumb path, and the result is wrapped
        // with the requested w by h resize.
        String imgUrl = QiniuApi.getImagePressUrl(QiniuApi.getQiniuServerURL() + element.getTitle_thumb(), w, h);
        holder.mImageViewIcon.setImageURI(Uri.parse(imgUrl));
        holder.mTextViewName.setText(element.getName());
        // A sex value of 0 picks the female icon, and any other value, including unexpected ones,
        // picks the male icon.
        holder.mImageViewSex.setImageResource(element.getSex() == 0?R.drawable.gugu_sex_female:R.drawable.gugu_sex_male);
    }

    @Override
    protected View newView(int position, SpDIYCharacter element) {
        View convertView = View.inflate(this.mContext, R.layout.grideview_sp_diy_item, null);
        ViewHolder holder = new ViewHolder();
        holder.mImageViewIcon = (SimpleDraweeView) convertView.findViewById(R.id.imageViewIcon);
        holder.mTextViewName = (TextView) convertView.findViewById(R.id.textViewName);
        holder.mImageViewSex = (ImageView) convertView.findViewById(R.id.imageViewSex);

        // An aspect ratio of 1.0 makes the icon's height follow its width, so the drawee stays
        // square whatever the cell size.
        holder.mImageViewIcon.setAspectRatio(1.0f);


        convertView.setTag(holder);
        return convertView;
    }
}
