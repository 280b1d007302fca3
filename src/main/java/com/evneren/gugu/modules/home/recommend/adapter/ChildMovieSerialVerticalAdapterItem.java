/*
 * Binds a vertical animated-series card: a poster sized from the screen width, the title, and the
 * tags joined into one line.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.recommend.RecommendSerial;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

// 动画系列纵向
public class ChildMovieSerialVerticalAdapterItem extends AdapterItem<RecommendSerial> {
    /**
     * Computed once, when the class is loaded, as a third of the screen width in dp. Example: 360
     * gives 120, and the poster height becomes (int)(120*1.446) = 173.
     */
    private static final int WIDTH_DP = (int) (DisplayUtils.getWidthDp() / 3f);

    @Override
    protected int getLayoutResId(@NonNull RecommendSerial object) {
        return R.layout.item_recommend_child_movie_serial_vertical;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull RecommendSerial item, int position) {
        holder.setImageURI(R.id.image,
                QiniuUtil.fixQiniuServerUrl(item.image, WIDTH_DP, (int) (WIDTH_DP * 1.446)));
        holder.setText(R.id.title, item.title);

        if (!CollectionUtils.isEmpty(item.tags)) {
            // Tags are joined with " · ", e.g. [A, B] becomes "A · B".
            holder.setText(R.id.describe, StringUtils.join(item.tags, " · "));
        } else {
            // Empty text is set explicitly so a recycled view does not keep the previous item's
            // tags.
            holder.setText(R.id.describe, "");
        }
    }

}
