/*
 * Dialog that tells the user how many video publishes the VIP limit allows and offers three
 * actions. A "more" link opens the VIP home screen, an open-VIP button shows the purchase sheet
 * and may record an analytics event, and a close icon closes the dialog. Each action dismisses the
 * dialog.
 */
package com.evneren.gugu.module.post.publish.dialog;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.vip.home.VipHomeActivity;
import com.evneren.lib.core.common.HtmlStringBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class PublishVideoLimitDialog extends BaseDialog {

    /**
     * Convenience form that never records the analytics event.
     */
    public PublishVideoLimitDialog(@NonNull final FragmentActivity activity, int postVipVideoLimit) {
        this(activity, postVipVideoLimit, false);
    }

    /**
     * trackAnalytics is final so the submit click handler can read it; the count is shown as
     * given, with no check on its range.
     */
    public PublishVideoLimitDialog(@NonNull final FragmentActivity activity, int postVipVideoLimit, final boolean trackAnalytics) {
        super(activity);
        setContentView(R.layout.dialog_publish_video_limit);
        TextView tvVideoLimit = (TextView) findViewById(R.id.tv_video_limit);
        TextView tvMore = (TextView) findViewById(R.id.tv_more);
        TextView tvSubmit = (TextView) findViewById(R.id.tv_submit);
        ImageView ivClose = (ImageView) findViewById(R.id.iv_close);
        // The count is joined between two fixed literals with no separators, so a limit of 3
        // yields the prefix, then "3", then the suffix.
        tvVideoLimit.setText("发布视频" + postVipVideoLimit + "次");
        RxView.clicks(tvMore)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The target screen is opened with the activity before the dialog is
                        // dismissed; the submit handler keeps the same order.
                        VipHomeActivity.open(activity);
                        dismiss();
                    }
                });
        // Same crown, space and string label as in OnlyVipCanPublishDialog.
        HtmlStringBuilder sb = new HtmlStringBuilder();
        sb.appendDrawable(R.drawable.icon_crown_38);
        sb.appendSpace();
        sb.appendStrRes(R.string.only_vip_can_publish_btn_open_vip);
        tvSubmit.setText(sb.build());
        RxView.clicks(tvSubmit)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The event is recorded only when the three-argument constructor was
                        // called with true.
                        if (trackAnalytics) {
                            AnalyticsUtil.trackEvent("gc349");
                        }
                        BuyVipDialogFragment.show(activity.getSupportFragmentManager());
                        dismiss();
                    }
                });
        RxView.clicks(ivClose)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismiss();
                    }
                });
    }
}
