/*
 * Binds a hot-work recommendation row, showing either an animated-series card or a comic/plays
 * card, chosen by the item's type code, with cover, title and formatted hot count.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.recommend.RecommendSerial;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

/**
 * 热门作品推荐
 */
class ChildHotWorkAdapterItem extends AdapterItem<RecommendSerial> {

    @Override
    protected int getLayoutResId(@NonNull RecommendSerial object) {
        return R.layout.item_recommend_child_hot_work;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull RecommendSerial item, int position) {
        // Both layouts are hidden first so a recycled row keeps no stale card. For a type other
        // than 21, 3 or 13 both stay hidden and the row shows nothing.
        holder.setVisible(R.id.layout_movie, false);
        holder.setVisible(R.id.layout_comic, false);
        // 21: 动画系列; 3 / 13: 漫画或剧本系列
        if (item.type == 21) {
            holder.setVisible(R.id.layout_movie, true);
            // Animated series use a portrait 112x162 cover; the comic branch requests a landscape
            // 173x109 one.
            holder.setImageURI(R.id.sdv_movie_image, QiniuUtil.fixQiniuServerUrl(item.image, 112, 162));
            holder.setText(R.id.tv_movie_title, item.title);
            holder.setText(R.id.tv_movie_hot_num, StringUtils.formatUnit(item.hotNum));
            holder.setText(R.id.tv_movie_description, item.description);
        } else if (item.type == 3 || item.type == 13) {
            holder.setVisible(R.id.layout_comic, true);
            holder.setImageURI(R.id.sdv_comic_image, QiniuUtil.fixQiniuServerUrl(item.image, 173, 109));
            holder.setText(R.id.tv_comic_title, item.title);
            holder.setText(R.id.tv_comic_hot_num, StringUtils.formatUnit(item.hotNum));
        }
    }
}
