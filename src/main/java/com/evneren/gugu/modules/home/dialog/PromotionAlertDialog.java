/*
 * Shows a queue of home alerts one picture at a time inside a single dialog. bindData copies the
 * alerts and resets the cursor mIndex to 0, and bindCurrent then loads the picture at mIndex. The
 * close icon calls showNextAlert, which moves the cursor on and dismisses after the last alert.
 * Tapping the picture logs an event, opens the current alert's target and dismisses, so both click
 * handlers read the shared mIndex and mAlerts.
 */
package com.evneren.gugu.modules.home.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Window;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.alert.HomepageAlert;
import com.evneren.gugu.module.square.view.SquareBannerClickProcess;
import com.evneren.lib.app.ContextProxy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Home promotion alert. The alerts show one at a time: tapping the picture opens the promoted
 * page, closing moves on to the next alert, and the dialog ends after the last one.
 */
public class PromotionAlertDialog extends Dialog {

    private final Activity mActivity;
    /**
     * The dialog keeps its own list, so later changes to the list passed to bindData do not change
     * what is shown.
     */
    private final List<HomepageAlert> mAlerts = new ArrayList<>();
    /**
     * Cursor into mAlerts; it equals the list size once the last alert has been passed.
     */
    private int mIndex;
    private SimpleDraweeView mSdvImage;

    public PromotionAlertDialog(@NonNull Activity activity) {
        super(activity);
        mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_promotion_alert);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mSdvImage = findViewById(R.id.sdv_image);
        mSdvImage.setOnClickListener(v -> {
            // The guard covers a tap before bindData or with an empty list: then the tap only
            // dismisses.
            if (mIndex < mAlerts.size()) {
                AnalyticsUtil.trackEvent("sy322");
                SquareBannerClickProcess.performHomepageAlertClick(new ContextProxy(mActivity), mAlerts.get(mIndex));
            }
            // Dismisses even when later alerts remain, so a tap ends the whole queue.
            dismiss();
        });
        findViewById(R.id.iv_close).setOnClickListener(v -> showNextAlert());
    }

    /**
     * Returns this for chaining, as in new PromotionAlertDialog(activity).bindData(list).show();
     * with an empty list no picture is loaded.
     */
    public PromotionAlertDialog bindData(@NonNull List<HomepageAlert> alerts) {
        mAlerts.clear();
        mAlerts.addAll(alerts);
        mIndex = 0;
        bindCurrent();
        return this;
    }

    /**
     * With two alerts, the first close moves mIndex from 0 to 1 and loads the second; the next
     * close moves it to 2, which equals the size, so the dialog dismisses.
     */
    private void showNextAlert() {
        mIndex++;
        if (mIndex < mAlerts.size()) {
            bindCurrent();
        } else {
            dismiss();
        }
    }

    /**
     * Bounds check so an empty list leaves the picture unchanged instead of throwing.
     */
    private void bindCurrent() {
        if (mIndex < mAlerts.size()) {
            // The stored picture URL goes through QiniuUtil.fixQiniuServerUrl before it is loaded.
            mSdvImage.setImageURI(QiniuUtil.fixQiniuServerUrl(mAlerts.get(mIndex).objImgUrl));
        }
    }
}
