/*
 * Shows a fixed-layout dialog with a submit button and a close icon; submit dismisses the dialog
 * and then forwards the click to the caller's listener, while close only dismisses.
 */
package com.evneren.gugu.module.post.publish.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class CommunityQADialog extends BaseDialog {

    /**
     * The listener is called with the submit TextView as its view argument, never with the close
     * icon.
     */
    public CommunityQADialog(@NonNull Context context, @NonNull final View.OnClickListener onSubmitListener) {
        super(context);
        setContentView(R.layout.dialog_publish_post_community_qa);
        final TextView tvSubmit = (TextView) findViewById(R.id.tv_submit);
        ImageView ivClose = (ImageView) findViewById(R.id.iv_close);
        RxView.clicks(tvSubmit)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Because the dialog is dismissed before the listener is called, any
                        // dialog or screen the listener opens appears after this one has been
                        // asked to close.
                        dismiss();
                        onSubmitListener.onClick(tvSubmit);
                    }
                });
        // This subscription mirrors the submit one but does not notify the caller.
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
