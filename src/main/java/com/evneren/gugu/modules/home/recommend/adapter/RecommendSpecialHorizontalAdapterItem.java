/*
 * Shows a recommendation entry as one wide image banner, and on a tap asks the optional listener
 * to open the entry's jumpId target. The image comes from the first serial when there is one, and
 * otherwise from the entry itself.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.recommend.RecommendContent;
import com.evneren.gugu.data.model.home.recommend.RecommendSerial;
import com.evneren.gugu.modules.home.recommend.RecommendItemListener;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class RecommendSpecialHorizontalAdapterItem extends AdapterItem<RecommendContent> {
    private static final int WIDTH_DP = DisplayUtils.getWidthDp();

    @Nullable
    private RecommendItemListener listener;

    RecommendSpecialHorizontalAdapterItem(@Nullable RecommendItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RecommendContent data, int position) {
        if (!CollectionUtils.isEmpty(data.serials)) {
            RecommendSerial serial = data.serials.get(0);
            // The height is 0.28169 of the stored width, truncated: a width of 360 requests 101.
            helper.setImageURI(R.id.sdv_img, QiniuUtil.fixQiniuServerUrl(serial.image, WIDTH_DP, (int) (WIDTH_DP * 0.28169)));
        } else {
            helper.setImageURI(R.id.sdv_img, QiniuUtil.fixQiniuServerUrl(data.image, WIDTH_DP, (int) (WIDTH_DP * 0.28169)));
        }
    }

    @Override
    protected void onItemClick(@NonNull RecommendContent data, int position) {
        if (listener != null) {
            listener.openSpecial(data.jumpId);
        }
    }

    @Override
    protected int getLayoutResId(@NonNull RecommendContent data) {
        return R.layout.item_recommend_ad_horizontal;
    }
}
