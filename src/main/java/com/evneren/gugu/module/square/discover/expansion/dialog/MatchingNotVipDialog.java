/*
 * Tells the user that VIP membership is needed and offers cancel and buy-VIP buttons from
 * dialog_not_vip. Clicks arrive through RxBinding streams bound to the dialog's lifecycle. Each
 * handler calls its optional listener and then dismisses the dialog.
 */
package com.evneren.gugu.module.square.discover.expansion.dialog;

import android.content.Context;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class MatchingNotVipDialog extends BaseDialog {

    public static MatchingNotVipDialog show(Context context, OnRightBtnClickListener rightBtnClickListener, OnLeftBtnClickListener leftBtnClickListener) {
        MatchingNotVipDialog dialog = new MatchingNotVipDialog(context, rightBtnClickListener, leftBtnClickListener);
        dialog.show();
        return dialog;
    }

    /**
     * Note the argument order: the right (buy) listener comes before the left (cancel) one.
     */
    public MatchingNotVipDialog(Context context, OnRightBtnClickListener rightBtnClickListener, OnLeftBtnClickListener leftBtnClickListener) {
        super(context);
        setContentView(R.layout.dialog_not_vip);
        initView();
        // Setting the listeners after initView works because the handlers read the fields only
        // when a click arrives.
        setOnRightBtnClickListener(rightBtnClickListener);
        setOnLeftBtnClickListener(leftBtnClickListener);
    }

    private void initView() {
        // bindToLifecycle ends the click subscription with the dialog's lifecycle, and observeOn
        // delivers the handler on the main thread.
        RxView.clicks(findViewById(R.id.btn_cancel)).compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object aVoid) {
                        if (onLeftBtnClickListener != null) {
                            onLeftBtnClickListener.onLeftBtn();
                        }
                        dismiss();
                    }
                });

        // The buy-VIP button maps to the right listener.
        RxView.clicks(findViewById(R.id.btn_buy_vip)).compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object aVoid) {
                        if (onRightBtnClickListener != null) {
                            onRightBtnClickListener.onRightBtn();
                        }
                        dismiss();
                    }
                });
    }
}
