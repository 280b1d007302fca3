/*
 * Shows a full-screen offer to buy every clothing shop pack at once, with a description image and
 * a buy button that starts a payment. setBuyAllInfo stores the package info in the fragment
 * arguments, onActivityCreated reads it back to fill the image and arm the button, and the payment
 * result arrives as a sticky PayResult on EventBus while the dialog is started. A successful
 * result records the purchase time, closes the dialog and posts BuyAllShopEvent.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.clothing.ClothingAllPackageInfo;
import com.evneren.gugu.modules.pay.event.PayResult;
import com.evneren.gugu.modules.pay.utils.PayUtil;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.BuyAllShopEvent;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Buy all spDIY clothing actions dialog
 */
public class ClothingBuyAllDialog extends BaseDialogFragment {
    private SimpleDraweeView sdvImage;
    private ImageView ivBuyAll;
    private ImageView ivClose;

    private ClothingAllPackageInfo clothingAllPackageInfo;

    public static ClothingBuyAllDialog newInstance() {

        // An empty Bundle is set so setBuyAllInfo and onActivityCreated can call getArguments()
        // without getting null.
        Bundle args = new Bundle();

        ClothingBuyAllDialog fragment = new ClothingBuyAllDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = DisplayUtils.getWidthPixels();
            // Width is the full screen width; height is the screen height minus the status bar
            // height.
            attributes.height = DisplayUtils.getHeightPixels() - DisplayUtils.getStatusHeightPx();
            window.setAttributes(attributes);
        }
        View rootView = inflater.inflate(R.layout.dialog_clothing_buy_all, container, false);
        sdvImage = rootView.findViewById(R.id.sdv_image);
        ivBuyAll = rootView.findViewById(R.id.iv_buy_all);
        ivClose = rootView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(view -> {
            dismiss();
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reading from the arguments rather than only the field keeps the info after the fragment
        // is recreated; without setBuyAllInfo this is null and the bundled drawable is shown.
        clothingAllPackageInfo = (ClothingAllPackageInfo) getArguments().getSerializable("extra_data");
        if (clothingAllPackageInfo != null && !TextUtils.isEmpty(clothingAllPackageInfo.descptionImage)) {
            sdvImage.setImageURI(QiniuUtil.fixQiniuServerUrl(clothingAllPackageInfo.descptionImage, 327, 229));
        } else {
            sdvImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.yd2_3_2_4));
        }
        ivBuyAll.setOnClickListener(view -> {
            AnalyticsUtil.trackEvent("xqb181");
            // With no package info the click is only tracked and no payment starts. The package
            // name is passed in the fetchDay position.
            if (clothingAllPackageInfo != null) {
                String titleName = ResourcesUtils.getString(R.string.title_buy_all_shop);
                String description = ResourcesUtils.getString(R.string.spcloud_buy_all_shop);
                String uid = SettingsManagement.getUserId();
                String fetchDay = clothingAllPackageInfo.name;
                int price = clothingAllPackageInfo.price;
                PayUtil.pay(new ContextProxy(ClothingBuyAllDialog.this), true, titleName, description, uid, fetchDay, price);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart means a sticky PayResult posted while the dialog was stopped is
        // delivered as soon as it starts again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPayResult(PayResult result) {
        if (result == null) {
            return;
        }
        // The sticky event is removed before handling so it is not delivered again on the next
        // onStart or to later sticky subscribers.
        EventBus.getDefault().removeStickyEvent(result);
        // Only result 0 counts as success; any other value is logged and the dialog stays open for
        // another try.
        if (result.result == 0) {
            AnalyticsUtil.trackEvent("xqb182");
            Settings.setLastBuyAllClothingShopTime(System.currentTimeMillis());
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws if the fragment
            // state has already been saved.
            dismissAllowingStateLoss();
            EventBus.getDefault().post(new BuyAllShopEvent());
        } else {
            LogUtils.e("buy all clothing shop fail.");
        }
    }

    /**
     * Must follow newInstance, since it writes into the arguments that newInstance set, and must
     * run before onActivityCreated for the image and button to use this info.
     */
    public void setBuyAllInfo(ClothingAllPackageInfo clothingAllPackageInfo) {
        this.clothingAllPackageInfo = clothingAllPackageInfo;
        getArguments().putSerializable("extra_data", clothingAllPackageInfo);
    }

}
