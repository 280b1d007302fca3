/*
 * Shows a dialog for booking a reserve package: it fills the name and image from ReserveData, then
 * either starts a countdown if the package is already booked or wires the button to send a booking
 * request. A successful request switches the dialog into the booked state in place and notifies
 * the caller's Callback, while a thrown error shows a toast. updateBookBtn is the one place that
 * styles the button. Both the constructor and book() depend on btn and tipText being looked up
 * before they are used.
 */
package com.evneren.gugu.module.global.createguide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.pencil.ReserveData;
import com.evneren.gugu.modules.prestige.view.CountDownTextView;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

class BookDialog extends BaseDialog {

    /**
     * Optional. book() checks it for null before notifying, so a caller that does not care about
     * success may pass null.
     */
    private final Callback callback;
    private TextView btn;
    private CountDownTextView tipText;

    BookDialog(@NonNull Context context, @NonNull final ReserveData data, int surplusTime, Callback callback) {
        super(context);
        this.callback = callback;
        setContentView(R.layout.dialog_book_view);
        final TextView nameView = (TextView) findViewById(R.id.name);
        final SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.image);
        tipText = (CountDownTextView) findViewById(R.id.tip_view);
        btn = (TextView) findViewById(R.id.button);
        nameView.setText(data.package_name);
        imageView.setImageURI(TPUtil.parseImg(data.reserve_img, 200, 200));
        // A reserve_status of 1 is treated as already booked. Any other value leaves the dialog in
        // its bookable state with the button active.
        boolean isBook = data.reserve_status == 1;
        updateBookBtn(isBook);
        if (isBook) {
            // A non-positive remaining time from the caller falls back to the full time_limit. For
            // example, surplusTime 0 with time_limit 3600 starts the countdown at 3600.
            if (surplusTime <= 0) {
                surplusTime = data.time_limit;
            }
            tipText.setCountdown(null, " 后半价", surplusTime, true);
            // Clearing the listener keeps a package that is already booked from being requested
            // again.
            btn.setOnClickListener(null);
        } else {
            tipText.setText(data.time_desc);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnalyticsUtil.trackEvent("xqb134");
                    book(data);
                }
            });
        }
    }

    private void updateBookBtn(boolean isBook) {
        if (isBook) {
            btn.setText("已预订");
            ViewCompat.setBackground(btn, ContextCompat.getDrawable(getContext(), R.drawable.shape_circle_rect_dbdbdb));
            btn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
        } else {
            btn.setText("立即预定");
            ViewCompat.setBackground(btn, ContextCompat.getDrawable(getContext(), R.drawable.shape_circle_rect_fc6970));
            btn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
    }

    /**
     * Sends reserve_id to the reserve endpoint behind a loading dialog. The stream is bound to the
     * dialog's lifecycle and delivered on the main thread, which is why the subscriber may touch
     * views directly.
     */
    private void book(final ReserveData data) {
        showLoadingDialog();
        Request.build("?m=Api&c=PackageReserve&a=reserve_package")
                .setMethod(1)
                .addBodyParams("reserve_id", data.reserve_id)
                .rx()
                .compose(BookDialog.this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        // Runs after either success or error, so the loading dialog is closed in
                        // both cases.
                        dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult apiResult) {
                        // A result that is not successful changes nothing and shows no message.
                        // Only a thrown error reaches the toast below.
                        if (apiResult.isSuccess()) {
                            updateBookBtn(true);
                            // Restarts the countdown from the full time_limit, matching the
                            // constructor's booked branch but with no caller-supplied remaining
                            // time.
                            tipText.setCountdown(null, " 后半价", data.time_limit, true);
                            btn.setOnClickListener(null);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }

    /**
     * Lets the opener react once a booking request succeeds. It is not called for unsuccessful
     * results or errors.
     */
    public interface Callback {
        void onSuccess();
    }

}
