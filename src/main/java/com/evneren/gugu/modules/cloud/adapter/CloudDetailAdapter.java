/*
 * Shows each ResList as a square tile of the width given to the constructor, with its thumbnail,
 * its atom count and a block-size overlay. newView() sizes a tile once per created view, and
 * bindView() only fills in data, so views already made keep their width.
 */
package com.evneren.gugu.modules.cloud.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.cloud.widget.CloudRecommendHorizontalItem;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;
import com.evneren.lib.core.app.DisplayUtils;

import java.util.List;

public class CloudDetailAdapter extends BucketListAdapter<ResList> {

    private int width;

    public CloudDetailAdapter(Context ctx, List<ResList> list, int width) {
        super(ctx, list);
        this.width = width;
    }

    @Override
    protected View newView(int position, ResList resList) {
        CloudRecommendHorizontalItem recommendItem = new CloudRecommendHorizontalItem(getmContext());

        // One params object with 10 dp top and bottom margins is shared by the image, the
        // background and the overlay, so all three stay the same square.
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
        ((RelativeLayout.LayoutParams) lp).bottomMargin = ScreenUtil.dpToPx(10);
        ((RelativeLayout.LayoutParams) lp).topMargin = ScreenUtil.dpToPx(10);

        recommendItem.getSimpleDraweeView().setLayoutParams(lp);
        recommendItem.getBg().setLayoutParams(lp);
        recommendItem.getvQuanjing().setLayoutParams(lp);

        ViewGroup.MarginLayoutParams tvNumLayoutParams = (ViewGroup.MarginLayoutParams) recommendItem.getTvNum().getLayoutParams();
        // The count label's existing params are changed in place to move it 10 dp down.
        tvNumLayoutParams.topMargin = DisplayUtils.dp2px(10);

        return recommendItem;
    }

    @Override
    protected void bindView(View view, int position, ResList resList) {
        CloudRecommendHorizontalItem recommendItem = (CloudRecommendHorizontalItem) view;
        recommendItem.setIconImg(resList.getThumbnail());
        recommendItem.setTvNum(resList.getResatom_list().size());
        recommendItem.setvQuanjing(resList.getBlock_size());
    }
}
