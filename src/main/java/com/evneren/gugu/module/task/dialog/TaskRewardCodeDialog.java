/*
 * Dialog for redeeming a code for the given id. It loads a title image for that id, keeps the
 * input to one line of at most 99 characters, and hides any error message on each edit. The submit
 * button sends the code; a failure shows the error text and keeps the dialog open for another try.
 * A success calls the optional callback, records an analytics event, opens
 * TaskRewardCodeOpenDialog with the returned box info and dismisses this dialog. The constructor
 * is private, so instances come from Builder.
 */
package com.evneren.gugu.module.task.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.text.StringFilter;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.my_task.RewardCodeBoxInfo;
import com.evneren.gugu.data.model.my_task.RewardCodeInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

/**
 * 兑换码弹框
 */
public class TaskRewardCodeDialog extends BaseDialog {

    private TaskRewardCodeDialog(Context context, final String id, final CodeCallback callback) {
        super(context);
        final Window window = getWindow();
        if (window != null) {
            // Must run before setContentView; Android rejects requestFeature once content has been
            // added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_reward_code);
        final SimpleDraweeView sdv = findViewById(R.id.sdv);
        // Only the title image depends on this request; errors are logged and the rest of the
        // dialog works without it.
        RepositoryProvider.providerMyTask().getRedeemCodeInfo(id)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(TaskRewardCodeDialog.this.<RewardCodeInfo>bindToLifecycle()).subscribe(new Consumer<RewardCodeInfo>() {
            @Override
            public void accept(RewardCodeInfo info) throws Exception {
                sdv.setImageURI(QiniuUtil.fixQiniuServerUrl(info.titleImage));
            }
        }, LogUtils::e);
        final TextView tvMessage = findViewById(R.id.tv_message);
        tvMessage.setVisibility(View.GONE);
        final EditText etInput = findViewById(R.id.et_input);
        etInput.setFilters(new InputFilter[]{new StringFilter("\n", "\r")});
        RxUtil.afterTextChangeEvents(etInput)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(TaskRewardCodeDialog.this.<TextViewAfterTextChangeEvent>bindToLifecycle())
                .subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
                    @Override
                    public void accept(TextViewAfterTextChangeEvent event) throws Exception {
                        // Any edit hides the error from the previous failed submit.
                        tvMessage.setVisibility(View.GONE);
                        Editable text = event.editable();
                        if (text != null) {
                            int len = text.length();
                            // Caps the code at 99 characters, e.g. pasting 120 keeps the first 99
                            // with the cursor at the end. The setText fires another event, but its
                            // length of 99 passes the check, so the loop stops.
                            if (len > 99) {
                                etInput.setText(text.subSequence(0, 99));
                                etInput.setSelection(etInput.length());
                            }
                        }
                    }
                });
        RxView.clicks(findViewById(R.id.btn)).throttleFirst(1, TimeUnit.SECONDS)
                .compose(TaskRewardCodeDialog.this.<Object>bindToLifecycle())
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) throws Exception {
                        return !TextUtils.isEmpty(etInput.getText().toString());
                    }
                })
                .flatMap(new Function<Object, ObservableSource<RewardCodeBoxInfo>>() {
                    @Override
                    public ObservableSource<RewardCodeBoxInfo> apply(Object o) throws Exception {
                        return RepositoryProvider.providerMyTask().submitRedeemcode(id, etInput.getText().toString())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnError(new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // Failure path: log, record an analytics event and show
                                        // the error's description under the input.
                                        LogUtils.e(throwable);
                                        AnalyticsUtil.trackEvent("w85");
                                        tvMessage.setText(ExceptionUtils.getDescription(throwable));
                                        tvMessage.setVisibility(View.VISIBLE);
                                    }
                                })
                                .onErrorResumeNext(Observable.<RewardCodeBoxInfo>empty());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RewardCodeBoxInfo>() {
                    @Override
                    public void accept(RewardCodeBoxInfo data) throws Exception {
                        // Success order: optional callback, analytics event, open the reward
                        // dialog with this dialog's context, then dismiss.
                        if (callback != null) {
                            callback.onClickCodeSuccess();
                        }
                        AnalyticsUtil.trackEvent("w84");
                        new TaskRewardCodeOpenDialog.Builder(getContext(), data).build();
                        dismiss();
                    }
                });
        RxView.clicks(findViewById(R.id.btn_close)).throttleFirst(1, TimeUnit.SECONDS)
                .compose(TaskRewardCodeDialog.this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismiss();
                    }
                });
    }

    public static class Builder {
        private Context context;
        private String id;
        private CodeCallback callback;

        /**
         * The id is required; it selects which code info to load and is sent with every submit.
         */
        public Builder(Context context, String id) {
            this.context = context;
            this.id = id;
        }

        public Builder setCallback(CodeCallback callback) {
            this.callback = callback;
            return this;
        }

        public TaskRewardCodeDialog create() {
            // Returns the dialog without showing it.
            return new TaskRewardCodeDialog(context, id, callback);
        }

        public void build() {
            // Builds and shows in one step; the dialog is not returned.
            new TaskRewardCodeDialog(context, id, callback).show();
        }
    }

    /**
     * Called once for each code the server accepts, before the reward dialog opens.
     */
    public interface CodeCallback {
        void onClickCodeSuccess();
    }
}
