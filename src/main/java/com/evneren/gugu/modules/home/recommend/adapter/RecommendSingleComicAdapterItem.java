/*
 * Binds a recommendation entry to a single-comic card and sends its taps to the optional
 * RecommendItemListener. When the entry has serials, the first one fills the cover, title and hot
 * count, and becomes the item view's tag and click target. Otherwise the entry's own image and
 * title are shown and the card has no click listener. The close button carries the entry and its
 * bound position in both cases, and onClick reads them back to ask the listener to close it.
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

class RecommendSingleComicAdapterItem extends AdapterItem<RecommendContent> implements View.OnClickListener {
    /**
     * Read once when the class loads and shared by every instance, so later changes in what
     * getWidthDp returns are not seen here.
     */
    private static final int WIDTH_DP = DisplayUtils.getWidthDp();

    @Nullable
    private RecommendItemListener listener;

    RecommendSingleComicAdapterItem(@Nullable RecommendItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RecommendContent data, int position) {
        if (!CollectionUtils.isEmpty(data.serials)) {
            RecommendSerial serial = data.serials.get(0);
            // The cover is requested at the stored width with a height of 0.63 of it, truncated: a
            // width of 360 gives a height of 226.
            helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuServerUrl(serial.image, WIDTH_DP, (int) (WIDTH_DP * 0.6300)));
            helper.setText(R.id.tv_title, serial.title);
            helper.setText(R.id.tv_hot_num, StringUtils.formatUnit(serial.hotNum));
            helper.itemView.setTag(serial);
            helper.itemView.setOnClickListener(this);
        } else {
            helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuServerUrl(data.image, WIDTH_DP, (int) (WIDTH_DP * 0.6300)));
            helper.setText(R.id.tv_title, data.title);
            helper.setText(R.id.tv_hot_num, "0");
            // The tag and listener are cleared because this view may have been bound to a serial
            // earlier, and it would otherwise still open that serial on a tap.
            helper.itemView.setTag(null);
            helper.itemView.setOnClickListener(null);
        }

        // Entry and position are stored under separate tag keys, so one listener instance can
        // serve every row; the position is the one seen at bind time.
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
            // Any id other than the close button is the item view, whose tag convert set to the
            // first serial.
            default:
                if (listener != null) {
                    AnalyticsUtil.trackEvent("sy322", "type", "漫画");
                    RecommendSerial recommendSerial = (RecommendSerial) view.getTag();
                    listener.openComicSerial(recommendSerial.id);
                }
                break;
        }

    }

    @Override
    protected int getLayoutResId(@NonNull RecommendContent data) {
        return R.layout.item_recommend_single_comic;
    }
}
