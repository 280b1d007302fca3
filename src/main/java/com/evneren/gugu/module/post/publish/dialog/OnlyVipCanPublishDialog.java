/*
 * Publish-wrapper dialog whose body says only VIP members can publish. Its submit button is
 * labelled with a crown icon plus text; it records an analytics event, closes the dialog and opens
 * the VIP purchase sheet on the activity's fragment manager.
 */
package com.evneren.gugu.module.post.publish.dialog;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.lib.core.common.HtmlStringBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class OnlyVipCanPublishDialog extends BasePublishWrapDialog {


    public OnlyVipCanPublishDialog(@NonNull final BaseActivity activity) {
        super(activity);
        // tv_submit lives in the layout that onCreateWrapView inflated, and the base constructor
        // has already run that method, so the lookup succeeds here.
        TextView tvSubmit = (TextView) findViewById(R.id.tv_submit);
        // The label is built as the crown drawable, then a space, then the string resource, in
        // that order.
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
                        AnalyticsUtil.trackEvent("gc351");
                        dismiss();
                        // A BaseActivity is required rather than a plain Context because the
                        // purchase sheet is shown through its support fragment manager.
                        BuyVipDialogFragment.show(activity.getSupportFragmentManager());

                    }
                });
    }

    @Override
    protected void onCreateWrapView(@NonNull LinearLayout layoutWrapper) {
        View.inflate(getContext(), R.layout.dialog_publish_post_only_vip_can_publish, layoutWrapper);
    }

}
