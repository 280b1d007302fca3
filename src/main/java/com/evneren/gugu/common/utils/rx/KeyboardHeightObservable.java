/*
 * Emits the soft keyboard's height in pixels, or 0 when it closes. It shows a zero-width,
 * full-height popup window that resizes with the input method, then compares the popup's visible
 * frame with the activity content height. Subscribing emits 0 at once and registers a layout
 * listener on the popup view. After a 500 ms timer on the main thread, it shows the popup and runs
 * a first check. The listener keeps an open flag, so only open and close transitions are emitted.
 * Disposing removes the listener, cancels the timer and dismisses the popup.
 */
package com.evneren.gugu.common.utils.rx;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.DisplayUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

@Deprecated
final class KeyboardHeightObservable extends Observable<Integer> {
    private final Activity activity;
    /**
     * One popup and view per instance, so every subscription to the same instance adds its
     * listener to this same view.
     */
    private final PopupWindow popupWindow;
    private final View popupView;
    /**
     * The pending show-timer of the latest subscription; each subscribe overwrites it.
     */
    private Disposable disposable;
    /**
     * Starting state given by the caller and flipped by the listener on each transition, so the
     * value carries over between subscriptions of one instance.
     */
    private boolean isSoftKeyboardOpened;

    KeyboardHeightObservable(Activity activity, boolean isSoftKeyboardOpened) {
        this.activity = activity;
        this.isSoftKeyboardOpened = isSoftKeyboardOpened;
        popupWindow = new PopupWindow(activity);
        popupView = View.inflate(activity, R.layout.keyboard_popupwindow, null);
        popupWindow.setContentView(popupView);
        // ADJUST_RESIZE makes the popup shrink to the area above the keyboard, so its visible
        // frame bottom rises by the keyboard height; INPUT_METHOD_NEEDED lets it sit beside the
        // input method.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Zero width keeps the popup from covering the screen, while full height lets its visible
        // frame span the whole window.
        popupWindow.setWidth(0);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void subscribeActual(Observer<? super Integer> observer) {
        final Listener listener = new Listener(observer);
        // The listener is handed over as the disposable before anything is registered, so
        // disposing at any later point detaches it.
        observer.onSubscribe(listener);
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        // The popup is shown only after a delay and only once the content view has a window token;
        // showing a popup on a window with no token fails.
        disposable = Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // Activity.isDestroyed only exists from API 17 on, so older devices rely
                        // on the isFinishing test alone.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (activity.isDestroyed()) {
                                return;
                            }
                        }
                        if (!popupWindow.isShowing() && activity.findViewById(android.R.id.content).getWindowToken() != null) {
                            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                            popupWindow.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.NO_GRAVITY, 0, 0);
                        }
                        // Runs a check even when the popup was already showing or could not be
                        // shown yet.
                        listener.checkSoftKeyboardStatus();
                    }
                });
        // The first value is always 0, emitted synchronously before any measurement, whatever the
        // starting flag.
        observer.onNext(0);
    }

    private final class Listener extends MainThreadDisposable implements ViewTreeObserver.OnGlobalLayoutListener {
        private final Observer<? super Integer> observer;
        private final Rect rect = new Rect();
        /**
         * Cached content height; -1 until a positive height has been measured.
         */
        private int windowHeight = -1;

        Listener(Observer<? super Integer> observer) {
            this.observer = observer;
        }

        @Override
        public void onGlobalLayout() {
            checkSoftKeyboardStatus();
        }

        /**
         * Reads the content view height once it is positive and caches it; until then it returns
         * DisplayUtils.getHeightPixels() without caching, so later calls measure again.
         */
        private int getWindowHeight() {
            if (windowHeight <= 0) {
                View content = activity.findViewById(android.R.id.content);
                if (content != null) {
                    windowHeight = content.getHeight();
                }
            }
            return windowHeight <= 0 ? DisplayUtils.getHeightPixels() : windowHeight;
        }

        private void checkSoftKeyboardStatus() {
            if (isDisposed()) {
                return;
            }
            popupView.getWindowVisibleDisplayFrame(rect);
            // Example: content height 1800 and popup frame bottom 1000 give 800; with a 1920 root
            // view the threshold is 480, so 800 opens and emits 800.
            int heightDifference = getWindowHeight() - rect.bottom;
            if (!isSoftKeyboardOpened && heightDifference > 0 && heightDifference > (popupView.getRootView().getHeight() / 4)) {
                isSoftKeyboardOpened = true;
                // On Open keyboard
                observer.onNext(heightDifference);
            } else if (isSoftKeyboardOpened && heightDifference < (popupView.getRootView().getHeight() / 4)) {
                isSoftKeyboardOpened = false;
                // On Close keyboard
                observer.onNext(0);
            }
        }

        @Override
        protected void onDispose() {
            popupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            popupWindow.dismiss();
        }
    }
}
