/*
 * Menu tile for one gift-pack resource. setData takes a ShopPackageInfoVal.ShopPackageResVal,
 * shows its small image and title, and styles the selected and unselected states. On click it
 * posts a ShopPackageEvent of type "click_menu_item", carrying that resource, on the default
 * EventBus for any subscriber to act on.
 */
package com.evneren.gugu.modules.shop_package.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.shop_package.StrokeTextView;
import com.evneren.gugu.modules.shop_package.event.ShopPackageEvent;
import com.evneren.gugu.modules.shop_package.val.ShopPackageInfoVal;
import com.evneren.lib.core.app.DisplayUtils;

import org.greenrobot.eventbus.EventBus;

public class ShopPackageMenuItem extends FrameLayout {

    private SimpleDraweeView img;

    private TextView name;

    private StrokeTextView selectName;

    private Object mData;

    public ShopPackageMenuItem(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.shop_package_menu_item, this);
        img = (SimpleDraweeView) findViewById(R.id.img);
        name = (TextView) findViewById(R.id.name);
        selectName = (StrokeTextView) findViewById(R.id.select_name);
    }

    /**
     * Casts the bound Object to ShopPackageResVal, so any other type fails here with
     * ClassCastException. When title_image is null the image view is left as it was.
     */
    private void init() {
        final ShopPackageInfoVal.ShopPackageResVal mData = (ShopPackageInfoVal.ShopPackageResVal) this.mData;

        if (mData.title_image != null) {
            img.setImageURI(QiniuUtil.fixQiniuPublicUrl(mData.title_image, 65, 65));
        }

        name.setText(mData.title);
        selectName.setText(mData.title);

        // Both views carry the same title, and select decides which one shows: the stroked view
        // when selected, the plain one otherwise.
        name.setVisibility(mData.select ? GONE : VISIBLE);
        selectName.setVisibility(mData.select ? VISIBLE : GONE);

        selectName.setStrokeText();

        // The border is 1dp in color_fc6970 when selected and 0.5dp in color_dddddd otherwise. It
        // is applied only if the hierarchy already has rounding params, and setting them back
        // makes the change take effect.
        RoundingParams roundingParams = img.getHierarchy().getRoundingParams();
        if (mData.select) {
            if (roundingParams != null) {
                roundingParams.setBorderWidth(DisplayUtils.dp2px(1f));
                roundingParams.setBorderColor(getResources().getColor(R.color.color_fc6970));
            }
        } else {
            if (roundingParams != null) {
                roundingParams.setBorderWidth(DisplayUtils.dp2px(0.5f));
                roundingParams.setBorderColor(getResources().getColor(R.color.color_dddddd));
            }
        }
        img.getHierarchy().setRoundingParams(roundingParams);

        // The lambda captures the local item, so a click reports the resource bound at the last
        // setData.
        setOnClickListener(view -> {
            ShopPackageEvent event = new ShopPackageEvent();
            event.type = "click_menu_item";
            event.data = mData;
            EventBus.getDefault().post(event);
        });
    }

    /**
     * A null argument still replaces the stored data but leaves the views showing the previous
     * binding.
     */
    public void setData(Object data) {
        mData = data;
        if (mData != null) {
            init();
        }
    }
}
