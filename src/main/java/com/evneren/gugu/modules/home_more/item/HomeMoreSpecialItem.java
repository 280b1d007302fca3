/*
 * Shows one special home-more entry. The constructor inflates the layout and finds the views.
 * setData stores a HomeMoreSpecialVal and, when it is non-null, fills the image, intro, tag and
 * title and makes a click open a web page. Nothing is drawn until setData receives non-null data.
 */
package com.evneren.gugu.modules.home_more.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.home_more.val.HomeMoreSpecialVal;
import com.evneren.gugu.modules.web_h5.WebViewActivity;

public class HomeMoreSpecialItem extends FrameLayout {

    private SimpleDraweeView sdvTitle;
    private TextView tvTitle;
    private TextView tvTopic;
    private TextView tvDesc;

    private Object mData;

    public HomeMoreSpecialItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.home_more_special_item, this);
        sdvTitle = findViewById(R.id.title_image);
        tvTitle = findViewById(R.id.title_text);
        tvTopic = findViewById(R.id.topic_text);
        tvDesc = findViewById(R.id.desc);
    }

    private void init() {
        // A non-null value that is not a HomeMoreSpecialVal throws ClassCastException here.
        final HomeMoreSpecialVal mData = (HomeMoreSpecialVal) this.mData;
        // An empty image skips its update, so a reused view keeps the older image.
        if(!TextUtils.isEmpty(mData.title_image) && sdvTitle != null) {
            sdvTitle.setImageURI(TPUtil.parseImg(mData.title_image, 79, 107));
        }
        if(tvDesc != null) {
            tvDesc.setText(mData.intro);
        }
        if(tvTopic != null) {
            tvTopic.setText(mData.tag);
        }
        if(tvTitle != null) {
            tvTitle.setText(mData.title);
        }
        // The page gets the entry's title and comic_url, and this listener replaces any earlier
        // one.
        setOnClickListener(v -> WebViewActivity.open(getContext(), mData.title, mData.comic_url));
    }

    /**
     * Null data keeps the views and listener from the previous call.
     */
    public void setData(Object mData) {
        this.mData = mData;
        if(this.mData != null) {
            init();
        }
    }
}
