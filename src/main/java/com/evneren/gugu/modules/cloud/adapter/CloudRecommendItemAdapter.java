/*
 * Shows each ResList as a square tile of the given width, with its thumbnail, the number of atoms
 * in it and an overlay driven by its block size. The size is applied once in newView(), and
 * bindView() only fills in data.
 */
package com.evneren.gugu.modules.cloud.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.modules.cloud.widget.CloudRecommendHorizontalItem;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;

import java.util.List;

public class CloudRecommendItemAdapter extends BucketListAdapter<ResList> {

    private int width;

    public CloudRecommendItemAdapter(Context ctx, List<ResList> list,int width) {
        super(ctx, list);
        this.width = width;
    }

    @Override
    protected View newView(int position, ResList resList) {
        CloudRecommendHorizontalItem recommendItem = new CloudRecommendHorizontalItem(getmContext());

        // The image, the background and the overlay all get this same params object, so they share
        // one width-by-width square with no margins.
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(width,width);

        recommendItem.getSimpleDraweeView().setLayoutParams(lp);
        recommendItem.getBg().setLayoutParams(lp);
        recommendItem.getvQuanjing().setLayoutParams(lp);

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
