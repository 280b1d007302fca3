/*
 * Confirm-or-cancel dialog: it inflates its layout, then wires each of its two buttons to call the
 * matching left or right listener from BaseDialog, when one is set, and then dismiss itself.
 */
package com.evneren.gugu.modules.new_user.view;

import android.content.Context;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class CofirmChangeDialog extends BaseDialog {

    public CofirmChangeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_change_user_showtype);
        initView();
    }

    /**
     * Each click stream passes only the first tap in each one-second window, so two taps 300 ms
     * apart fire the listener once; handlers then run on the main thread.
     */
    private void initView() {
        RxView.clicks(findViewById(R.id.btn_sure_change))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (onLeftBtnClickListener != null) {
                            onLeftBtnClickListener.onLeftBtn();
                        }
                        // Dismiss runs even when no listener is set, so either button always
                        // closes the dialog.
                        dismiss();
                    }
                });

        RxView.clicks(findViewById(R.id.btn_cancel_change))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                        if (onRightBtnClickListener != null) {
                            onRightBtnClickListener.onRightBtn();
                        }
                        dismiss();
                    }
                });
    }

}
