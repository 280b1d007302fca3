/*
 * Binds a recommend content as a full-width ad banner. A tap records an analytics event and then
 * hands the content to the listener. The image comes from the first serial when there are serials,
 * and from the content's own image otherwise.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.recommend.RecommendContent;
import com.evneren.gugu.modules.home.recommend.RecommendItemListener;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class RecommendAdHorizontalAdapterItem extends AdapterItem<RecommendContent> {

    /**
     * Read once when the class is initialised, and every later bind reuses this width.
     */
    private static final int WIDTH_DP = DisplayUtils.getWidthDp();

    @Nullable private RecommendItemListener listener;

    RecommendAdHorizontalAdapterItem(@Nullable RecommendItemListener listener) {
        this.listener = listener;
    }

    @Override public void convert(@NonNull ViewHolderHelper holder, @NonNull RecommendContent data, int position) {
        // With one or more serials, the content's own image is ignored and only the first serial's
        // image is shown.
        if(CollectionUtils.isEmpty(data.serials)) {
            // The height is the width times 0.28169, truncated. For example, a width of 360 gives
            // 101.41, which becomes 101.
            holder.setImageURI(R.id.sdv_img, QiniuUtil.fixQiniuServerUrl(data.image, WIDTH_DP, (int) (WIDTH_DP * 0.28169)));
        }else {
            holder.setImageURI(R.id.sdv_img, QiniuUtil.fixQiniuServerUrl(data.serials.get(0).image, WIDTH_DP, (int) (WIDTH_DP * 0.28169)));
        }
    }

    /**
     * Without a listener a tap does nothing at all, and no analytics event is sent either.
     */
    @Override protected void onItemClick(@NonNull RecommendContent data, int position) {
        if(listener == null) {
            return;
        }
        // A null or empty title is reported as "-".
        AnalyticsUtil.trackEvent("sy351", "name", TextUtils.isEmpty(data.title) ? "-" : data.title);
        listener.jump(data);
    }

    @Override protected int getLayoutResId(@NonNull RecommendContent data) {
        return R.layout.item_recommend_ad_horizontal;
    }
}
