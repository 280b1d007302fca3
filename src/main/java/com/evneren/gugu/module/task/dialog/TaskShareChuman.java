/*
 * Presents a full-width share sheet with a close button and five share targets. Each target may
 * log an analytics event, then hands a freshly built task share model to ShareUtil, with this
 * dialog as the result callback. A successful share sends a request to the shareApp endpoint. Only
 * when that request emits a result does the dialog show a toast, notify the optional Callback and
 * dismiss itself. Cancelled or failed shares do nothing, which leaves the dialog open for another
 * try.
 */
package com.evneren.gugu.module.task.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.share.SharePlatform;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class TaskShareChuman extends BaseDialog implements SharePlatform.ShareActionCallback{

    /**
     * This listener is optional and is null when the Builder had none, so every use of it is
     * null-checked.
     */
    private Callback mCallback;
    /**
     * An analytics event is logged only when both this id and mAnalyticsIdk are non-empty. Builder
     * has no setter for them, so callers set them on the instance returned by create() before
     * showing it.
     */
    private String mAnalyticsId;
    private String mAnalyticsIdk;

    public void setmAnalyticsId(String mAnalyticsId) {
        this.mAnalyticsId = mAnalyticsId;
    }

    public void setmAnalyticsIdk(String mAnalyticsIdk) {
        this.mAnalyticsIdk = mAnalyticsIdk;
    }

    public TaskShareChuman(@NonNull Context context, Callback callback) {
        super(context);
        setContentView(R.layout.dialog_share_chuman);
        if (getWindow() != null) {
            // Widens the window to the full screen width, with its height wrapping the content.
            // This runs after setContentView and is skipped when no window is attached.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        mCallback = callback;

        RxView.clicks(findViewById(R.id.btn_close))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        dismiss();
                    }
                });

        // Every target follows the same pattern: only the first tap in any one-second window is
        // handled, the analytics event is tagged with that platform's label, and the share result
        // comes back through this dialog's ShareActionCallback methods.
        RxView.clicks(findViewById(R.id.share_qq))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        if(!TextUtils.isEmpty(mAnalyticsId) && !TextUtils.isEmpty(mAnalyticsIdk)) {
                            AnalyticsUtil.trackEvent(mAnalyticsId, mAnalyticsIdk, "QQ");
                        }
                        ShareUtil.shareQQ(shareModel(), TaskShareChuman.this);
                    }
                });

        RxView.clicks(findViewById(R.id.share_qq_zone))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        if(!TextUtils.isEmpty(mAnalyticsId) && !TextUtils.isEmpty(mAnalyticsIdk)) {
                            AnalyticsUtil.trackEvent(mAnalyticsId, mAnalyticsIdk, "QQZone");
                        }
                        ShareUtil.shareQQZone(shareModel(), TaskShareChuman.this);
                    }
                });

        RxView.clicks(findViewById(R.id.share_wechat))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        if(!TextUtils.isEmpty(mAnalyticsId) && !TextUtils.isEmpty(mAnalyticsIdk)) {
                            AnalyticsUtil.trackEvent(mAnalyticsId, mAnalyticsIdk, "微信");
                        }
                        ShareUtil.shareWeChat(shareModel(), TaskShareChuman.this);
                    }
                });

        RxView.clicks(findViewById(R.id.share_moment))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        if(!TextUtils.isEmpty(mAnalyticsId) && !TextUtils.isEmpty(mAnalyticsIdk)) {
                            AnalyticsUtil.trackEvent(mAnalyticsId, mAnalyticsIdk, "朋友圈");
                        }
                        ShareUtil.shareWeChatMoment(shareModel(), TaskShareChuman.this);
                    }
                });

        RxView.clicks(findViewById(R.id.share_sina))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        if(!TextUtils.isEmpty(mAnalyticsId) && !TextUtils.isEmpty(mAnalyticsIdk)) {
                            AnalyticsUtil.trackEvent(mAnalyticsId, mAnalyticsIdk, "新浪微博");
                        }
                        ShareUtil.shareWeibo(shareModel(), TaskShareChuman.this);
                    }
                });
    }

    /**
     * Builds a new model on every tap rather than caching one, so each share starts from whatever
     * createTaskShareModel produces.
     */
    private ShareUtil.ShareModel shareModel() {
        ShareUtil.ShareModel shareModel = ShareUtil.ShareModel.createTaskShareModel();
        return shareModel;
    }

    @Override
    public void onShareActionSuccess(String s, HashMap<String, String> hashMap) {
        // Reports the share to the server with a version parameter of 1. The result is delivered
        // on the main thread because the consumer shows a toast and dismisses the dialog. The
        // dialog reacts only when this request emits a result, not merely when the share itself
        // succeeded.
        Request.build("?m=Api&c=App&a=shareApp")
                .setMethod(0)
                .addUrlParams("version", "1")
                .rx()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult result) throws Exception {
                        ToastUtils.show("分享成功");
                        if (mCallback != null) {
                            mCallback.shareSuccess();
                        }
                        dismiss();
                    }
                });
    }

    /**
     * Cancellation is ignored: no request is sent and the dialog stays open.
     */
    @Override
    public void onShareActionCancel(String s) {
    }

    /**
     * Failures are likewise ignored, with no server call and no dismissal.
     */
    @Override
    public void onShareActionFail(String s, int i, Throwable throwable) {
    }

    public static class Builder {
        private Context context;
        private Callback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public TaskShareChuman create() {
            return new TaskShareChuman(context, callback);
        }

        /**
         * Shows the dialog immediately and returns nothing, so use create() instead when the
         * analytics ids need setting first.
         */
        public void build() {
            new TaskShareChuman(context, callback).show();
        }
    }


    /**
     * Invoked after the server has answered a successful share, just before the dialog dismisses.
     */
    public interface Callback {
        void shareSuccess();
    }
}
