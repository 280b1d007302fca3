/*
 * Inflates one horizontal recommendation cell and offers setters that fill its icon, count badge
 * and overlay marker, plus getters for callers that style the child views directly.
 */
package com.evneren.gugu.modules.cloud.widget;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;

public class CloudRecommendHorizontalItem extends FrameLayout {

    private SimpleDraweeView simpleDraweeView;
    private View bg,vQuanjing;
    private TextView textView;

    public CloudRecommendHorizontalItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.listview_recommend_horizontal_item, this);
        simpleDraweeView = (SimpleDraweeView) findViewById(R.id.icon);
        bg = findViewById(R.id.bg);
        textView = (TextView) findViewById(R.id.tv_num);
        vQuanjing = findViewById(R.id.quanjing);
    }

    public void setIconImg(String url) {
        // Requests a 140x140 px resized copy of the normalized image URL rather than the full-size
        // image.
        Uri uri = Uri.parse(QiniuUtil.getImagePressUrlByPx(QiniuUtil.fixQiniuPublicUrl(url),140,140));
        simpleDraweeView.setImageURI(uri);
    }

    public void setTvNum(int num) {
        // The badge shows only for counts of 2 or more; 0 or 1 hides it, though its text is still
        // set.
        textView.setVisibility(num <= 1 ? GONE : VISIBLE);
        textView.setText(String.valueOf(num));
    }

    public void setvQuanjing(int resCat) {
        // Only a resCat of exactly 4 shows the overlay; any other value hides it.
        vQuanjing.setVisibility(resCat == 4 ? VISIBLE : GONE);
    }

    public SimpleDraweeView getSimpleDraweeView() {
        return simpleDraweeView;
    }

    public View getBg() {
        return bg;
    }

    public View getvQuanjing() {
        return vQuanjing;
    }

    public TextView getTvNum() {
        return textView;
    }
}
