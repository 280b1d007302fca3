/*
 * Shows a full-screen confirm-and-cancel dialog whose title comes from an HtmlStringBuilder.
 * Callers use the static setView overloads, each of which builds the dialog through the private
 * constructor, shows it and returns it. String messages are first wrapped in a fresh builder. The
 * shorter overloads pass false for isHideCancel and no cancel callback. Both buttons ignore clicks
 * that TPUtil.isFastClick() flags, run their optional callback and then dismiss.
 */
package com.evneren.gugu.modules.common_dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class CommonDialog extends BaseDialog {
    private CommonDialog(Context context, HtmlStringBuilder message, String textConfirm,
                         String textCancel, boolean isHideCancel,
                         final ICommonDialogCallback callback,
                         final ICommonDialogCancelCallback cancelCallback) {
        super(context);
        setFullScreen(true);
        setContentView(R.layout.dialog_common);
        setCanceledOnTouchOutside(true);
        final TextView textCancelView = (TextView) findViewById(R.id.textViewCancel);
        textCancelView.setText(textCancel);
        final TextView textConfirmView = (TextView) findViewById(R.id.textViewConfirm);
        textConfirmView.setText(textConfirm);
        final TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        // The message builder must be non-null, since build() is called on it here, and its result
        // becomes the title text.
        textViewTitle.setText(message.build());
        // Only the cancel button can be hidden, and its text is set either way.
        textCancelView.setVisibility(isHideCancel ? View.GONE : View.VISIBLE);
        textCancelView.setOnClickListener(v -> {
            // When TPUtil.isFastClick() returns true, the click does nothing at all: no callback
            // and no dismiss.
            if (TPUtil.isFastClick()) return;
            if (cancelCallback != null) cancelCallback.onClickCancel();
            dismiss();
        });
        textConfirmView.setOnClickListener(v -> {
            if (TPUtil.isFastClick()) return;
            // The callback runs before dismiss, and a null callback just closes the dialog.
            if (callback != null) callback.onClickConfirm();
            dismiss();
        });
    }

    public static CommonDialog setView(Context context, String message, String textConfirm,
                                       String textCancel,
                                       ICommonDialogCallback callback) {
        // Delegates to the isHideCancel overload with false, which also shows the dialog. No
        // cancel callback is attached.
        return setView(context, new HtmlStringBuilder().appendStr(message), textConfirm, textCancel,
                false, callback);
    }

    public static CommonDialog setView(Context context, HtmlStringBuilder message,
                                       String textConfirm, String textCancel,
                                       ICommonDialogCallback callback) {
        return setView(context, message, textConfirm,
                textCancel, false, callback);
    }

    public static CommonDialog setView(Context context, HtmlStringBuilder message,
                                       String textConfirm, String textCancel,
                                       ICommonDialogCallback callback,
                                       ICommonDialogCancelCallback cancelCallback) {
        // Full variant: both callbacks are passed through and the cancel button stays visible.
        CommonDialog dialog = new CommonDialog(context, message, textConfirm, textCancel, false, callback, cancelCallback);
        dialog.show();
        return dialog;
    }

    public static CommonDialog setView(Context context, String message, String textConfirm,
                                        String textCancel,
                                        ICommonDialogCallback callback, ICommonDialogCancelCallback cancelCallback) {
        CommonDialog dialog = new CommonDialog(context, new HtmlStringBuilder().appendStr(message),
                textConfirm, textCancel, false, callback, cancelCallback);
        dialog.show();
        return dialog;
    }

    public static CommonDialog setView(Context context, HtmlStringBuilder message,
                                       String textConfirm, String textCancel, boolean isHideCancel,
                                       ICommonDialogCallback callback) {
        // With a null cancel callback, the cancel button only closes the dialog.
        CommonDialog dialog = new CommonDialog(context, message, textConfirm, textCancel, isHideCancel, callback, null);
        dialog.show();
        return dialog;
    }

    /**
     * Negative text and listener come first; they go to the cancel button, the positive ones to
     * the confirm button.
     */
    public static CommonDialog setView(Context context, String message, String textNegative,
                                       String textPositive,
                                       OnSetNegativeClickListener negativeListener,
                                       OnSetPositiveClickListener positiveListener) {
        // In the constructor call, textPositive fills the confirm slot and textNegative the cancel
        // slot. The method references adapt each listener to the matching callback interface, and
        // a null listener stays null so the constructor's null checks skip it.
        CommonDialog dialog = new CommonDialog(context, new HtmlStringBuilder().appendStr(message),
                textPositive, textNegative, false,
                positiveListener == null ? null : positiveListener::onClicked,
                negativeListener == null ? null : negativeListener::onClicked);
        dialog.show();
        return dialog;
    }

    /**
     * These one-method listener interfaces are used only by the overload above, which adapts them
     * through method references. The dialog itself never calls them directly.
     */
    public interface OnSetNegativeClickListener {
        void onClicked();
    }

    public interface OnSetPositiveClickListener {
        void onClicked();
    }

    /**
     * Called on a confirm click that passes the fast-click check, just before the dialog is
     * dismissed.
     */
    public interface ICommonDialogCallback {
        void onClickConfirm();
    }

    /**
     * Called on a cancel click that passes the fast-click check, just before the dialog is
     * dismissed.
     */
    public interface ICommonDialogCancelCallback {
        void onClickCancel();
    }
}
