/*
 * Confirmation dialog that adds one user to the block list on the server. It is built only through
 * setView, which stores the user id and callback and then shows it; showing runs onCreate, where
 * the cancel and confirm buttons are wired. Confirm sends the request. On success the dialog
 * reports back through the optional callback and closes; on failure it shows the error and stays
 * open for another try.
 */
package com.evneren.gugu.module.common.black_friend;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class BlackFriendDialog extends BaseDialog{

    /**
     * May be null; a successful request then only shows the toast and dismisses.
     */
    private IBlackFriendCallback mCallback;
    /**
     * Read when confirm is tapped, not when the dialog is built, so a later setUserId call still
     * changes which user is sent.
     */
    private String mUserId;

    public void setCallback(IBlackFriendCallback callback) {
        mCallback = callback;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * Private so that callers go through setView. Tapping outside closes the dialog the same way
     * cancel does, without calling the callback.
     */
    private BlackFriendDialog(Context context) {
        super(context);
        setFullScreen(true);
        setContentView(R.layout.dialog_black_friend);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消按钮
        TextView tvCancel = (TextView) findViewById(R.id.btn_cancel);
        // throttleFirst keeps only the first tap in each one-second window, so a double tap cannot
        // trigger a second dismiss or, on confirm, a duplicate request.
        RxView.clicks(tvCancel)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismiss();
                    }
                });
        //确认按钮
        final TextView mBtnConfirm = (TextView) findViewById(R.id.btn_confirm);
        RxView.clicks(mBtnConfirm)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // The user id goes as a body parameter. The result is observed on the main
                        // thread because the handlers show toasts and dismiss the dialog.
                        Request.build("?m=Api&c=Chat&a=add_to_black")
                                .setMethod(1)
                                .addBodyParams("user_id", mUserId)
                                .rx()
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(RxUtil.<ApiResult>bindToLifecycle(mBtnConfirm))
                                .subscribe(new Consumer<ApiResult>() {
                                    @Override
                                    public void accept(ApiResult apiResult) {
                                        ToastUtils.show("拉黑成功");
                                        if (mCallback != null){
                                            mCallback.onSuccess();
                                        }
                                        dismiss();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        // The dialog stays open here, so the user can confirm
                                        // again or cancel.
                                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                    }
                                });
                    }
                });
    }

    /**
     * Creates, configures and shows the dialog in one call; the dialog is already visible when it
     * is returned.
     */
    public static BlackFriendDialog setView(Context context, String userId , IBlackFriendCallback callback){
        BlackFriendDialog dialog = new BlackFriendDialog(context);
        dialog.setUserId(userId);
        dialog.setCallback(callback);
        dialog.show();
        return dialog;
    }

    public interface IBlackFriendCallback{
        void onSuccess();
    }
}
