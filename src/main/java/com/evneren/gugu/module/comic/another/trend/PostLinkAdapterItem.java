/*
 * Binds a trend that shares a link: title, expandable message, an optional first image and a
 * button labelled from the share object's title. The item acts as the click listener for every
 * row, so convert stores each row's TrendInfo as the button's tag and onClick reads it back. A
 * click opens the trend's jumpUrl in GuguWebActivity after a few guard checks.
 */
package com.evneren.gugu.module.comic.another.trend;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.text.ExpandableTextView;
import com.evneren.gugu.data.model.user.trend.TrendInfo;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class PostLinkAdapterItem extends AbsTrendAdapterItem implements View.OnClickListener{
    public PostLinkAdapterItem(RecyclerView mRecyclerView, MultipleTypeRecyclerAdapter adapter, int trendType) {
        super(mRecyclerView, adapter, trendType);
    }

    @Override
    protected int getLayoutResId(@NonNull TrendInfo item) {
        if (trendType == 100) {
            return R.layout.item_self_trend_post_link;
        } else {
            return R.layout.item_another_trend_post_link;
        }
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull TrendInfo data, int position) {
        super.convert(helper, data, position);
        // tv_message is filled as in the other trend items, and layout_message gets the same text
        // through setItemMessage.
        helper.setVisible(R.id.tv_message,!TextUtils.isEmpty(data.content));
        helper.setText(R.id.tv_message,data.content);
        setItemTitle(helper, data.title);
        setItemMessage(helper, data.content);
        // Shows the first image when the trend carries one, otherwise hides the image view.
        boolean hasImage = data.images != null && !data.images.isEmpty();
        helper.setVisible(R.id.sdv_single_image, hasImage);
        if (hasImage) {
            helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(data.images.get(0).getUrl(), 200, 127 ));
        }
        // The default label is kept when there is no share object or its title is empty.
        String btnTitle = "去看看";
        if (data.shareObj != null && !TextUtils.isEmpty(data.shareObj.getObjTitle()) ) {
            btnTitle = data.shareObj.getObjTitle();
        }
        helper.setText(R.id.btn_link,btnTitle);
        // Since one listener serves every row, the tag is what ties the button to this row's data.
        helper.setTag(R.id.btn_link,data);
        helper.setOnClickListener(R.id.btn_link,this);
    }

    private void setItemTitle(@NonNull ViewHolderHelper helper, @Nullable String title) {
        helper.setVisible(R.id.tv_title, !TextUtils.isEmpty(title));
        // A null title becomes an empty string, so the text left from a previous binding is
        // replaced.
        helper.setText(R.id.tv_title, TextUtils.isEmpty(title) ? "" : title);
    }

    private void setItemMessage(@NonNull ViewHolderHelper helper, @Nullable String message) {
        helper.setVisible(R.id.layout_message, !TextUtils.isEmpty(message));
        ((ExpandableTextView) helper.getView(R.id.layout_message))
                .setTextAsReset(message);
    }

    @Override
    public void onClick(View v) {
        TrendInfo item = (TrendInfo) v.getTag();
        Context context = v.getContext();
        // The guards run in order: no tag, a context that is not an Activity, a repeat click
        // caught by isFastClick500, then status 0, which shows a toast instead of opening
        // anything.
        if (item == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        if (TPUtil.isFastClick500()) {
            return;
        }
        if (item.status == 0) {
            ToastUtils.show("该内容已被删除或隐藏");
            return;
        }
        switch (v.getId()) {
            case R.id.btn_link:
                String targetUrl = item.jumpUrl;
                // An empty jumpUrl makes the click do nothing.
                if (!TextUtils.isEmpty(targetUrl)) {
                    GuguWebActivity.open(new ContextProxy(context),targetUrl);
                }
                break;
            default:
                break;
        }
    }
}
