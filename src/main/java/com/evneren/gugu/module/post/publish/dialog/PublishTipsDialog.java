/*
 * Publish-wrapper dialog that shows a tip text supplied by the caller, with a single submit button
 * that only dismisses it; the wrapper's close icon is hidden.
 */
package com.evneren.gugu.module.post.publish.dialog;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class PublishTipsDialog extends BasePublishWrapDialog {


    public PublishTipsDialog(@NonNull final BaseActivity activity, @NonNull String tips) {
        super(activity);
        TextView tvTips = (TextView) findViewById(R.id.tv_tips);
        tvTips.setText(tips);
        // The submit view is looked up after super returns because it comes from the tips layout
        // added in onCreateWrapView.
        RxView.clicks((TextView) findViewById(R.id.tv_submit))
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismiss();
                    }
                });
        // With the close icon hidden, the submit button is the only button in the layout that
        // dismisses the dialog.
        setShowClose(false);
    }

    @Override
    protected void onCreateWrapView(@NonNull LinearLayout layoutWrapper) {
        View.inflate(getContext(), R.layout.dialog_publish_post_tips, layoutWrapper);
    }

}
