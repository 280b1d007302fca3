/*
 * Shows one normal home-more entry. The constructor inflates the layout and finds the views.
 * setData stores a HomeMoreNormalVal and, when it is non-null, fills the views and sets a click
 * listener. Each click opens one screen for every nonzero id, checking comic_id, group_id and
 * work_id in that order, so an entry with two ids opens two screens.
 */
package com.evneren.gugu.modules.home_more.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.home_more.val.HomeMoreNormalVal;
import com.evneren.lib.app.ContextProxy;

public class HomeMoreNormalItem extends FrameLayout {

    private SimpleDraweeView sdvTitle;

    private TextView tvComment;

    private TextView tvLike;

    private TextView tvTitle;

    private TextView tvName;

    private Object mData;

    public HomeMoreNormalItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.home_more_normal_item,this);
        sdvTitle = findViewById(R.id.title_img);
        tvComment = findViewById(R.id.comment);
        tvLike = findViewById(R.id.like);
        tvTitle = findViewById(R.id.title_text);
        tvName = findViewById(R.id.user_name);
    }

    private void init() {
        // setData accepts any Object, but a non-null value of another type throws
        // ClassCastException here.
        final HomeMoreNormalVal mData = (HomeMoreNormalVal) this.mData;
        // A null image path skips the update, so a reused view keeps its earlier image.
        if(mData.title_image != null && sdvTitle != null) {
            sdvTitle.setImageURI(TPUtil.parseImg(mData.title_image, 112, 71));
        }
        if(tvComment != null) {
            // A null or empty count hides the view instead of leaving a blank label.
            tvComment.setVisibility((mData.comment != null && !mData.comment.isEmpty()) ? VISIBLE : GONE);
            tvComment.setText(mData.comment);
        }
        if(tvLike != null) {
            tvLike.setVisibility((mData.likes != null && !mData.likes.isEmpty()) ? VISIBLE : GONE);
            tvLike.setText(mData.likes);
        }
        if(tvTitle != null) {
            tvTitle.setText(mData.title);
        }

        if(tvName != null) {
            // The club name shows only when comic_id and group_id are both 0, e.g. an entry with
            // only work_id set; otherwise the nickname shows.
            tvName.setText((mData.comic_id == 0 && mData.group_id == 0 )? mData.club_name : mData.nickname);
        }

        // Setting the listener again replaces the old one, and the lambda captures this call's
        // data.
        setOnClickListener(v -> {
            if(mData.comic_id != 0) {
                ReadComicUtil.open(new ContextProxy(getContext()), String.valueOf(mData.comic_id));
            }
            if(mData.group_id != 0) {
                ComicSerialsActivity.read(getContext(), String.valueOf(mData.group_id));
            }
            if(mData.work_id != 0) {
                ComicProjectReadActivity.open(getContext(), mData.work_id);
            }
        });
    }

    /**
     * Null data leaves the views and the earlier listener unchanged.
     */
    public void setData(Object mData) {
        this.mData = mData;
        if(this.mData != null) {
            init();
        }
    }
}
