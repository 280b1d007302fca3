/*
 * Binds a vertical comic-series card: a landscape cover sized to half the screen width, plus title
 * and description.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.recommend.RecommendSerial;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

// 漫画系列纵向
public class ComicSerialVerticalAdapterItem extends AdapterItem<RecommendSerial> {
    /**
     * Fixed once, when the class is loaded, at half the screen width in dp. Example: 360 gives
     * 180, so the image height is (int)(180*0.63) = 113.
     */
    private static final int WIDTH_DP = DisplayUtils.getWidthDp() / 2;

    @Override
    protected int getLayoutResId(@NonNull RecommendSerial object) {
        return R.layout.item_recommend_child_comic_serial_vertical;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull RecommendSerial item, int position) {
        holder.setImageURI(
                R.id.image,
                QiniuUtil.fixQiniuServerUrl(item.image, WIDTH_DP, (int) (WIDTH_DP * 0.63))
        );
        holder.setText(R.id.title, item.title);
        holder.setText(R.id.describe, item.description);
    }
}
