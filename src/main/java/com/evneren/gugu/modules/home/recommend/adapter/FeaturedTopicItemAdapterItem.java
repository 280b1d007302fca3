/*
 * Shows the first content of a featured item as one banner image that opens that content when
 * tapped. convert clears the image and the click listener before reading any data. It then binds
 * itemList[0] with a 375×100 image, or reports the bad data to CrashReport.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.recommend.FeaturedItem;
import com.evneren.gugu.modules.home.featured.view.FeaturedContentClickListener;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.tencent.bugly.crashreport.CrashReport;

public class FeaturedTopicItemAdapterItem extends AdapterItem<FeaturedItem> {
    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull FeaturedItem data, int position) {
        SimpleDraweeView img = helper.getView(R.id.image);
        // Both resets happen before any check, so every exit below clears out what a recycled row
        // showed before.
        img.setImageURI((String) null);
        helper.itemView.setOnClickListener(null);

        if (data.itemList != null && data.itemList.size() > 0) {
            // Later contents are ignored. A null first content, or a null or empty list, is
            // reported and leaves the row with no image or click listener.
            FeaturedItem.Content content = data.itemList.get(0);
            if (content == null) {
                CrashReport.postCatchedException(new IllegalStateException("The data from server is null"));
                return;
            }
            // The banner is requested at 375×100.
            img.setImageURI(QiniuUtil.fixQiniuServerUrl(content.image, 375, 100));
            helper.itemView.setOnClickListener(new FeaturedContentClickListener(content));
        } else {
            CrashReport.postCatchedException(new IllegalStateException("The data from server is null"));
        }
    }

    @Override
    protected int getLayoutResId(@NonNull FeaturedItem data) {
        return R.layout.recyclerview_home_choiceness_img_item;
    }
}
