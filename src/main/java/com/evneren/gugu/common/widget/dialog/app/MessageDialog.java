/*
 * A two-button message dialog in the base_dialog style, 225 dp wide, whose title, message and
 * button labels can be changed or hidden after it is built. Button taps and a system cancel go to
 * an OnMessageListener. The default listener dismisses on either button and does nothing on
 * cancel; callers can replace it with a subclass that overrides these hooks.
 */
package com.evneren.gugu.common.widget.dialog.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;

/**
 * 公用显示信息Dialog
 * <pre>
 *      1.标题
 *      2.信息
 *      3.取消
 *      4.确定
 * </pre>
 */
@Deprecated
public class MessageDialog extends Dialog implements View.OnClickListener {

    /**
     * Can be set to null through setOnMessageListener; the buttons then have no effect and neither
     * does the cancel hook.
     */
    private OnMessageListener onMessageListener;
    private TextView tvConfirm;
    private TextView tvCancel;
    private TextView tvMessage;
    private TextView tvTitle;

    public MessageDialog(@NonNull Context context) {
        super(context, R.style.base_dialog);
        onMessageListener = new OnMessageListener();
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_recover_comic);
        Window window = getWindow();
        if (null != window) {
            window.setLayout(ScreenUtil.dpToPx(225), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        tvTitle = (TextView) findViewById(R.id.textViewTitle);
        tvMessage = (TextView) findViewById(R.id.textViewMessage);
        tvCancel = (TextView) findViewById(R.id.textViewCancel);
        tvConfirm = (TextView) findViewById(R.id.textViewConfirm);
        // The title starts empty and GONE. setTitle alone leaves it hidden, so setShowTitle(true)
        // must also be called.
        tvTitle.setText("");
        tvTitle.setVisibility(View.GONE);
        tvMessage.setText("");
        tvCancel.setText(R.string.cancel);
        tvConfirm.setText(R.string.confirm);

        // Runs when the dialog is cancelled, for example by back press. The cancel button does not
        // come through here; it goes through onClick to onCancel.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != onMessageListener) {
                    onMessageListener.onCancelListener(MessageDialog.this);
                }
            }
        });
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    /**
     * This method does not dismiss the dialog itself. A listener that overrides onCancel or
     * onConfirm without calling super leaves the dialog open.
     */
    @Override
    public void onClick(View view) {
        if (null != onMessageListener) {
            switch (view.getId()) {
                case R.id.textViewCancel:
                    onMessageListener.onCancel(this);
                    break;
                case R.id.textViewConfirm:
                    onMessageListener.onConfirm(this);
                    break;
            }
        }
    }

    /**
     * Overrides Dialog.setTitle so the text goes into the layout's own title view rather than the
     * window title; visibility does not change.
     */
    @Override
    public void setTitle(int titleId) {
        tvTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setMessage(int messageId) {
        tvMessage.setText(messageId);
    }

    public void setMessage(CharSequence message) {
        tvMessage.setText(message);
    }

    public void setCancelText(int textId) {
        tvCancel.setText(textId);
    }

    public void setCancelText(CharSequence cancel) {
        tvCancel.setText(cancel);
    }

    public void setConfirmText(int textId) {
        tvConfirm.setText(textId);
    }

    public void setConfirmText(CharSequence confirm) {
        tvConfirm.setText(confirm);
    }

    /**
     * GONE removes the view from the layout entirely, so hiding the title or message lets the rest
     * of the dialog move up.
     */
    public void setShowTitle(boolean isShow) {
        tvTitle.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setShowMessage(boolean isShow) {
        tvMessage.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setShowCancel(boolean isShow) {
        tvCancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setShowConfirm(boolean isShow) {
        tvConfirm.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public OnMessageListener getOnMessageListener() {
        return onMessageListener;
    }

    public void setOnMessageListener(OnMessageListener listener) {
        this.onMessageListener = listener;
    }

    /**
     * Base behaviour that callers subclass: both buttons dismiss the dialog, and onCancelListener
     * is an empty hook run after a cancel.
     */
    public static class OnMessageListener {
        public void onCancel(MessageDialog dialog) {
            dialog.dismiss();
        }

        public void onConfirm(MessageDialog dialog) {
            dialog.dismiss();
        }

        public void onCancelListener(MessageDialog dialog) {
        }
    }
}
