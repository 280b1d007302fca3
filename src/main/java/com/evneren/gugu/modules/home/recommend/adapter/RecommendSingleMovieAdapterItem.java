/*
 * Binds a recommendation entry to a single-movie card and sends its taps to the optional
 * RecommendItemListener. When the entry has serials, the first one fills the cover, title,
 * description and hot count, and becomes the item view's tag and click target. Otherwise the
 * entry's own image and title are shown, the description is blanked and the card has no click
 * listener. The close button carries the entry and its bound position, which onClick reads back to
 * ask the listener to close it.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.recommend.RecommendContent;
import com.evneren.gugu.data.model.home.recommend.RecommendSerial;
import com.evneren.gugu.modules.home.recommend.RecommendItemListener;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class RecommendSingleMovieAdapterItem extends AdapterItem<RecommendContent> implements View.OnClickListener{
    /**
     * Captured once at class load and shared by all instances, so later changes in what getWidthDp
     * returns are not reflected.
     */
    private static final int WIDTH_DP = DisplayUtils.getWidthDp();

    @Nullable
    private RecommendItemListener listener;

    RecommendSingleMovieAdapterItem(@Nullable RecommendItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RecommendContent data, int position) {
        if (!CollectionUtils.isEmpty(data.serials)) {
            RecommendSerial serial = data.serials.get(0);
            // This is a tall cover: its height is 1.4464 times the stored width, truncated, so a
            // width of 360 requests a height of 520.
            helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuServerUrl(serial.image, WIDTH_DP, (int) (WIDTH_DP * 1.4464)));
            helper.setText(R.id.tv_title, serial.title);
            helper.setText(R.id.tv_description, serial.description);
            helper.setText(R.id.tv_hot_num, StringUtils.formatUnit(serial.hotNum));
            helper.itemView.setTag(serial);
            helper.itemView.setOnClickListener(this);
        } else {
            helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuServerUrl(data.image, WIDTH_DP, (int) (WIDTH_DP * 1.4464)));
            helper.setText(R.id.tv_title, data.title);
            // The description is blanked explicitly so that a view reused from an entry with
            // serials does not keep the old text.
            helper.setText(R.id.tv_description, "");
            helper.setText(R.id.tv_hot_num, "0");
            // Tag and listener are cleared so that a view previously bound to a serial does not
            // open it after being rebound to an empty entry.
            helper.itemView.setTag(null);
            helper.itemView.setOnClickListener(null);
        }

        // Both values ride on the close button under their own keys; the position is the one at
        // bind time, not looked up again on click.
        helper.setTag(R.id.iv_close, R.id.id_tag_data, data);
        helper.setTag(R.id.iv_close, R.id.id_tag_position, position);
        helper.setOnClickListener(R.id.iv_close, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                if (listener != null) {
                    RecommendContent content = (RecommendContent) view.getTag(R.id.id_tag_data);
                    int position = (int) view.getTag(R.id.id_tag_position);
                    listener.closeRecommend(content, position);
                }
                break;
            // This branch handles the item view, whose tag holds the first serial; it logs the
            // analytics event before opening the movie serial.
            default:
                if (listener != null) {
                    AnalyticsUtil.trackEvent("sy322", "type", "漫剧");
                    RecommendSerial recommendSerial = (RecommendSerial) view.getTag();
                    listener.openMovieSerial(recommendSerial.id);
                }
                break;
        }

    }

    @Override
    protected int getLayoutResId(@NonNull RecommendContent data) {
        return R.layout.item_recommend_single_movie;
    }
}
