/*
 * Binds a feed row that shows up to two side-by-side cards built from the content's serials of
 * type 21. convert first decides whether the top split line is visible by asking the listener for
 * the row above. It then refreshes the view arrays from the helper, hides both columns, and lets
 * bindMovieData reveal one column per matching serial. Each shown column carries its serial as the
 * view tag, which onClick reads back to open the work through the listener.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.recommend.RecommendContent;
import com.evneren.gugu.data.model.home.recommend.RecommendSerial;
import com.evneren.gugu.modules.home.recommend.RecommendItemListener;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.ArrayList;
import java.util.List;

class RecommendFeed_Movie_AdapterItem extends AdapterItem<RecommendContent> implements View.OnClickListener {
    /**
     * These parallel arrays hold the views for column 0 and column 1. They are refilled at the top
     * of every convert, so bindMovieData must only run after that refresh or it would write into
     * the views of another row.
     */
    private ViewGroup[] layouts = new ViewGroup[2];
    private SimpleDraweeView[] sdvCovers = new SimpleDraweeView[2];
    private TextView[] tvTitles = new TextView[2];
    private TextView[] tvDescs = new TextView[2];
    @Nullable
    private RecommendItemListener listener;

    RecommendFeed_Movie_AdapterItem(@Nullable RecommendItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull RecommendContent data) {
        return R.layout.item_recommend_feed_movie_2;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RecommendContent data, int position) {
        View viewFeedSplit = helper.getView(R.id.view_feed_split);
        // position - 1 asks for the row above, so at position 0 the listener is asked for -1. The
        // split line is hidden when there is no row above, including when no listener is set, or
        // when the row above has type 4, so a row after a type 4 row gets no split line.
        RecommendContent preItemData = getPreItemData(position - 1);
        if (preItemData == null || preItemData.type == 4) {
            viewFeedSplit.setVisibility(View.GONE);
        } else {
            viewFeedSplit.setVisibility(View.VISIBLE);
        }

        layouts[0] = helper.getView(R.id.column_item1);
        layouts[1] = helper.getView(R.id.column_item2);

        sdvCovers[0] = helper.getView(R.id.sdv_cover1);
        sdvCovers[1] = helper.getView(R.id.sdv_cover2);
        tvTitles[0] = helper.getView(R.id.tv_title1);
        tvTitles[1] = helper.getView(R.id.tv_title2);
        tvDescs[0] = helper.getView(R.id.tv_desc1);
        tvDescs[1] = helper.getView(R.id.tv_desc2);

        List<RecommendSerial> movies = new ArrayList<>();
        if (!CollectionUtils.isEmpty(data.serials)) {
            for (RecommendSerial serial : data.serials) {
                if (serial.type == 21) {
                    movies.add(serial);
                }
            }
        }

        // Both columns are hidden first because a recycled view may still show columns from
        // earlier data; with one matching serial, column 1 stays hidden.
        for (int i = 0; i < layouts.length; i++) {
            layouts[i].setVisibility(View.GONE);
        }

        // Serials past the second are ignored, so three matches still show only two cards.
        if (movies.size() > 0) {
            bindMovieData(movies.get(0), 0);
        }
        if (movies.size() > 1) {
            bindMovieData(movies.get(1), 1);
        }
    }

    @Nullable
    private RecommendContent getPreItemData(int position) {
        if (listener == null) {
            return null;
        }
        return listener.getItemData(position);
    }

    private void bindMovieData(RecommendSerial serial, int index) {
        layouts[index].setVisibility(View.VISIBLE);
        // The image URL is passed through QiniuUtil.fixQiniuServerUrl with 112 and 162 before it
        // is loaded into the cover.
        sdvCovers[index].setImageURI(QiniuUtil.fixQiniuServerUrl(serial.image, 112, 162));
        tvTitles[index].setText(serial.title);
        // Tags are joined with " · ", so [a, b] becomes "a · b". An empty or missing list sets
        // empty text so a reused view does not keep old tags.
        if (!CollectionUtils.isEmpty(serial.tags)) {
            tvDescs[index].setText(StringUtils.join(serial.tags, " · "));
        } else {
            tvDescs[index].setText("");
        }
        layouts[index].setTag(serial);
        layouts[index].setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks on either column do nothing.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.column_item1:
            case R.id.column_item2:
                // The tag was set in bindMovieData, which also attached this click listener, so a
                // clicked column always carries a serial.
                RecommendSerial serial = (RecommendSerial) v.getTag();
                listener.openWork(serial.type, serial.id);
                break;
        }
    }
}
