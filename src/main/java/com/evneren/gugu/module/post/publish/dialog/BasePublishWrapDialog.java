/*
 * Shared shell for the post-publish dialogs: it sets the wrapper layout, lets a subclass inflate
 * its own body into the wrapper, and makes the close icon dismiss the dialog. Subclasses look up
 * their own views only after super returns.
 */
package com.evneren.gugu.module.post.publish.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public abstract class BasePublishWrapDialog extends BaseDialog {

    private ImageView ivClose;
    private LinearLayout layoutWrapper;

    protected BasePublishWrapDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_publish_post_wrapper);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        layoutWrapper = (LinearLayout) findViewById(R.id.layout_wrapper);
        // Called from the base constructor, so a subclass's own fields are still unset at this
        // point; views it inflates into the wrapper become findable through findViewById once
        // super returns.
        onCreateWrapView(layoutWrapper);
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

    public void setShowClose(boolean show) {
        ivClose.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected abstract void onCreateWrapView(@NonNull LinearLayout layoutWrapper);
}
