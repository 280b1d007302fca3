/*
 * Binds a topic block as a single wide image. Only the first content of the block's item list is
 * used, and tapping the whole row opens that content. An empty list or a null first entry is
 * reported to Bugly, and the view is left unchanged.
 */
package com.evneren.gugu.modules.home.featured.view;

import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.home.featured.data.FeaturedItem;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 专题类
 *
 */
public class FeaturedTopicItemHolder extends BaseRecyclerHolder<FeaturedItem> {

    private SimpleDraweeView mImageView;

    public FeaturedTopicItemHolder(@NonNull View itemView, int type) {
        super(itemView, type);
        this.mImageView = (SimpleDraweeView) itemView.findViewById(R.id.image);
    }

    @Override
    public void setData(FeaturedItem data) {
        super.setData(data);
        if (data != null) {
            if (data.itemList != null && data.itemList.size() > 0) {
                // Any later entries in the list are ignored; the holder shows just one banner.
                FeaturedItem.Content content = data.itemList.get(0);
                if (content == null) {
                    CrashReport.postCatchedException(new IllegalStateException("The data from server is null"));
                    return;
                }
                // The image URI is built from the content's image field with two fixed numbers
                // passed to TPUtil.parseImg.
                mImageView.setImageURI(TPUtil.parseImg(content.image, 375, 100));
                itemView.setOnClickListener(new FeaturedContentClickListener(content));
            } else {
                CrashReport.postCatchedException(new IllegalStateException("The data from server is null"));
            }
        }
    }
}
