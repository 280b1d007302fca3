/*
 * Declares the two sides of the talk-request prompt: Input takes the user's accept or reject
 * choice, and Output exposes the streams the view observes for loading, toasts, call start and
 * dismissal.
 */
package com.evneren.gugu.module.live.notify;

import io.reactivex.Observable;

public interface ViewContract {

    interface Input {
        void accept(String userId);
        void reject(String userId, boolean forOneHour);
    }

    interface Output {
        /**
         * 显示加载进度条
         */
        Observable<Boolean> showLoading();

        /**
         * 显示提示消息
         */
        Observable<String> toastMessage();

        /**
         * 通话开始
         * 点击接受通话之后回调
         */
        Observable<Boolean> startCall();

        Observable<Boolean> dismiss();
    }
}
