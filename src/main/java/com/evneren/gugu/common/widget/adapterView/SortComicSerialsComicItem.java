/*
 * Builds one row of a sortable comic-strip list: it inflates adapter_item_user_comicstrip_detail
 * into itself and looks up its child views once in the constructor. The setters then switch the
 * drag handle, draft label and reward icon on or off, and fill in the cover, name, last-update
 * text and like count.
 */
package com.evneren.gugu.common.widget.adapterView;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;

public class SortComicSerialsComicItem extends RelativeLayout {

    private ImageView ivDragView;
    private TextView tvDraft;
    private ImageView ivReward;
    private SimpleDraweeView sdvTitleImg;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvLike;

    public SortComicSerialsComicItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.adapter_item_user_comicstrip_detail, this);
        ivDragView = (ImageView) findViewById(R.id.iv_drag);
        tvDraft = (TextView) findViewById(R.id.tv_draft);
        ivReward = (ImageView) findViewById(R.id.iv_reward);
        sdvTitleImg = (SimpleDraweeView) findViewById(R.id.icon);
        // The TPUtil adjustment runs once, right after lookup and before any cover URI is set.
        if (TPUtil.bSpeicalPhone()) {
            TPUtil.setSpecialSimpleDraweeView(sdvTitleImg);
        }
        tvTitle = (TextView) findViewById(R.id.title);
        tvTime = (TextView) findViewById(R.id.des);
        tvLike = (TextView) findViewById(R.id.tv_like);
    }

    /**
     * Hidden with GONE, so when sorting is off the handle takes no space and the rest of the row
     * moves over.
     */
    public void setShowDragView(boolean isShowDragView) {
        if (isShowDragView) {
            ivDragView.setVisibility(VISIBLE);
        } else {
            ivDragView.setVisibility(GONE);
        }
    }

    public void setShowDraft(boolean isShow) {
        this.tvDraft.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * 0 is never a valid resource id, so it serves as the "no reward" value and hides the icon.
     * Any other id is set as the image before the icon is shown.
     */
    public void setRewardIcon(@DrawableRes int drawable) {
        if (drawable == 0) {
            ivReward.setVisibility(GONE);
        } else {
            ivReward.setImageResource(drawable);
            ivReward.setVisibility(VISIBLE);
        }
    }

    public void setCoverImg(Uri uri) {
        sdvTitleImg.setImageURI(uri);
    }

    public void setComicName(String name) {
        tvTitle.setText(name);
    }

    public void setLastUpdateTime(String time) {
        tvTime.setText(time);
    }

    /**
     * The count is shown as plain digits with no formatting, so 1200 is shown as "1200".
     */
    public void setLikeCount(int like) {
        tvLike.setText(String.valueOf(like));
    }
}
