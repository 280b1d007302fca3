/*
 * Binds a feed row with up to two comic serials (type 3 or 13) side by side, plus a split line
 * that shows only when the previous row exists and is not type 4. The view arrays are fields that
 * convert refills from the current holder on every bind. bindComicData then writes into index 0 or
 * 1, so it must only be called after that refill. Clicks open the serial stored in the tag of the
 * tapped column.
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
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.ArrayList;
import java.util.List;

class RecommendFeed_Comic_AdapterItem extends AdapterItem<RecommendContent> implements View.OnClickListener {

    /**
     * These arrays are shared by every row this item binds, and they hold only the views of the
     * row bound most recently.
     */
    private ViewGroup[] layouts = new ViewGroup[2];
    private SimpleDraweeView[] sdvCovers = new SimpleDraweeView[2];
    private TextView[] tvTitles = new TextView[2];
    private TextView[] tvDescs = new TextView[2];

    @Nullable private RecommendItemListener listener;

    RecommendFeed_Comic_AdapterItem(@Nullable RecommendItemListener listener) {
        this.listener = listener;
    }

    @Override public void convert(@NonNull ViewHolderHelper helper, @NonNull RecommendContent data, int position) {
        View viewFeedSplit = helper.getView(R.id.view_feed_split);

        // The previous row is found through the listener. With no listener, no previous item, or a
        // previous item of type 4, the split is hidden.
        RecommendContent preItem = getPreItemData(position - 1);
        if(preItem == null || preItem.type == 4) {
            viewFeedSplit.setVisibility(View.GONE);
        }else {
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

        List<RecommendSerial> serials = new ArrayList<>();
        if(!CollectionUtils.isEmpty(data.serials)) {
            for(RecommendSerial serial : data.serials) {
                // Keeps the first two matching serials in their original order. For example, types
                // [5, 3, 13, 3] keep the 3 and the 13 and drop the later 3.
                if((serial.type == 3 || serial.type == 13) && serials.size() < 2) {
                    serials.add(serial);
                }
            }
        }

        // Both columns are hidden first, so a row with only one comic shows the first column and
        // leaves the second one gone.
        for(int i = 0; i < 2; i++) {
            layouts[i].setVisibility(View.GONE);
        }

        if(serials.size() > 0 && (serials.get(0).type == 3 || serials.get(0).type == 13)) {
            bindComicData(serials.get(0), 0);
        }

        if(serials.size() > 1 && (serials.get(1).type == 3 || serials.get(1).type == 13)) {
            bindComicData(serials.get(1), 1);
        }
    }

    @Nullable private RecommendContent getPreItemData(int position) {
        if(listener == null) {
            return null;
        }
        return listener.getItemData(position);
    }

    private void bindComicData(RecommendSerial item, int index) {
        layouts[index].setVisibility(View.VISIBLE);
        // The width is half the screen in dp, using integer division, and the height is 0.63 of
        // that, truncated. For example, a width of 360 gives 180×113.
        sdvCovers[index].setImageURI(QiniuUtil.fixQiniuServerUrl(item.image, DisplayUtils.getWidthDp() / 2, (int) (DisplayUtils.getWidthDp() / 2 * 0.63)));
        tvTitles[index].setText(item.title);
        if(!CollectionUtils.isEmpty(item.tags)) {
            // Tags are joined with a spaced middle dot. Without tags the text is cleared, so a
            // recycled column never keeps old tags.
            tvDescs[index].setText(StringUtils.join(item.tags, " \u00b7 "));
        }else {
            tvDescs[index].setText("");
        }

        // The tag carries the serial for onClick, and this item is the listener for both columns.
        layouts[index].setTag(item);
        layouts[index].setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        // With no listener, taps on either column are ignored.
        if(listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.column_item1:
            case R.id.column_item2:
                // This cast relies on bindComicData having stored a RecommendSerial in the tapped
                // column's tag.
                RecommendSerial serial = (RecommendSerial) v.getTag();

                listener.openWork(serial.type, serial.id);
                break;
        }
    }

    @Override protected int getLayoutResId(@NonNull RecommendContent data) {
        return R.layout.item_recommend_feed_comic_2;
    }
}
