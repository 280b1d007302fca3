/*
 * A Dialog base class that passes loading-dialog requests on to a host IDialogManager and tracks
 * whether it is shown or dismissed, for RxJava streams. The host comes from the context when that
 * context implements IDialogManager, or is set later with setDialogManager. The host is held
 * weakly, and each loading call looks it up again and does nothing when none is present. show and
 * dismiss record RESUME and STOP in a shared field. Every transformer from bindToLifecycle reads
 * that field to stop streams once the dialog is dismissed.
 */
package com.evneren.gugu.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.StyleRes;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.lib.app.lifecycle.LifecycleEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;

public class BaseDialog extends Dialog implements IDialogManager{

    /**
     * Null when no manager was found or set. Because it is a WeakReference, the dialog does not
     * keep the host alive, and get() can return null after the host is collected.
     */
    private WeakReference<IDialogManager> dialogManager;

    public BaseDialog(Context context) {
        this(context, R.style.base_dialog);
    }

    public BaseDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        if (context instanceof IDialogManager) {
            dialogManager = new WeakReference<>((IDialogManager) context);
        }
    }

    @Override
    public void showLoadingDialog() {
        if (getDialogManager() != null) {
            getDialogManager().showLoadingDialog();
        }
    }

    @Override
    public void showLoadingDialog(String prompt, boolean canCancel) {
        if (getDialogManager() != null) {
            getDialogManager().showLoadingDialog(prompt, canCancel);
        }
    }

    @Override
    public void showLoadingDialog(String prompt, boolean canCancel, boolean canCancelOnTouchOutside) {
        if (getDialogManager() != null) {
            getDialogManager().showLoadingDialog(prompt, canCancel, canCancelOnTouchOutside);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (getDialogManager() != null) {
            getDialogManager().dismissLoadingDialog();
        }
    }

    /**
     * Replaces any manager taken from the context.
     */
    public void setDialogManager(IDialogManager dialogManager) {
        this.dialogManager = new WeakReference<>(dialogManager);
    }

    public IDialogManager getDialogManager() {
        return dialogManager != null ? dialogManager.get() : null;
    }

    public void setWidthAndHeight(int width, int height) {
        getWindow().setLayout(width, height);
    }

    /**
     * Passing false leaves the window size untouched. For true, the height leaves room for the
     * status bar: on a 1080x1920 screen with a 72-pixel bar, the window is 1920 - 72 = 1848 pixels
     * tall.
     */
    protected void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            setWidthAndHeight(ScreenUtil.getWidthPixels(), ScreenUtil.getHeightPixels() - ScreenUtil.getStateBarHeight(getContext().getResources()));
        }
    }

    protected OnLeftBtnClickListener onLeftBtnClickListener;
    protected OnRightBtnClickListener onRightBtnClickListener;

    public void setOnLeftBtnClickListener(OnLeftBtnClickListener onLeftBtnClickListener) {
        this.onLeftBtnClickListener = onLeftBtnClickListener;
    }

    public void setOnRightBtnClickListener(OnRightBtnClickListener onRightBtnClickListener) {
        this.onRightBtnClickListener = onRightBtnClickListener;
    }

    public interface OnLeftBtnClickListener {
        void onLeftBtn();
    }

    public interface OnRightBtnClickListener {
        void onRightBtn();
    }

    /**
     * Subclasses must call super so the state moves to RESUME, letting streams bound after a later
     * show pass items again.
     */
    @CallSuper
    @Override
    public void show() {
        super.show();
        this.event = LifecycleEvent.RESUME;
    }

    @CallSuper
    @Override
    public void dismiss() {
        super.dismiss();
        this.event = LifecycleEvent.STOP;
    }

    /**
     * Starts at CREATE, so streams bound before the first show already pass items. Only STOP
     * blocks them.
     */
    private LifecycleEvent event = LifecycleEvent.CREATE;

    private class DialogLifecycleTransformer<U> implements ObservableTransformer<U, U> {
        @Override
        public ObservableSource<U> apply(@NonNull Observable<U> upstream) {
            // takeWhile drops the first item that arrives after dismiss and completes. A stream that
            // emits nothing after dismiss is not ended, so a dialog shown again keeps its streams.
            return upstream.takeWhile(new Predicate<U>() {
                @Override
                public boolean test(@NonNull U u) throws Exception {
                    return event != LifecycleEvent.STOP;
                }
            });
        }
    }

    /**
     * Each call returns a new transformer, but all of them read the same event field. Use it as
     * upstream.compose(dialog.bindToLifecycle()).
     */
    public final <T> DialogLifecycleTransformer<T> bindToLifecycle() {
        return new DialogLifecycleTransformer<>();
    }
}
