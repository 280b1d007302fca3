/*
 * Row for one resource in a pack's detail list: setData binds a ShopPackageSourceInfoResVal's
 * thumbnail and title to the inflated shop_package_source_detail_item layout.
 */
package com.evneren.gugu.modules.shop_package.item;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.shop_package.val.ShopPackageSourceInfoResVal;

public class ShopPackageSourceItem extends FrameLayout {

    private SimpleDraweeView sourceImg;
    private TextView sourceName;

    private Object mData;


    public ShopPackageSourceItem(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.shop_package_source_detail_item, this);
        sourceImg = (SimpleDraweeView) findViewById(R.id.source_img);
        sourceName = (TextView) findViewById(R.id.source_name);
    }

    /**
     * The stored Object must be a ShopPackageSourceInfoResVal, and the cast fails for any other
     * type. Thumbnails go through QiniuUtil with arguments 92 and 92.
     */
    private void init() {
        ShopPackageSourceInfoResVal mData = (ShopPackageSourceInfoResVal) this.mData;
        // A null thumbnail clears the image from the previous binding.
        if (mData.thumbnail != null) {
            sourceImg.setImageURI(QiniuUtil.fixQiniuPublicUrl(mData.thumbnail, 92, 92));
        } else {
            sourceImg.setImageURI((Uri) null);
        }
        sourceName.setText(mData.title);
    }

    /**
     * Null is stored but triggers no rebinding, so the views keep their last content.
     */
    public void setData(Object data) {
        mData = data;
        if (mData != null) {
            init();
        }
    }
}
