/*
 * Two-button confirmation dialog with a message, which can only be built through its Builder
 * because the constructor is private. The Builder stores the texts and listeners and substitutes
 * fixed default labels when a button text is null. create passes everything to the constructor,
 * which fills the layout's message and button views and wires up the clicks.
 */
package com.evneren.gugu.module.live;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

public class ExistConfirmDialog extends BaseDialog {
    private ExistConfirmDialog(Context context,
                               String message,
                               String leftText,
                               DialogInterface.OnClickListener leftListener,
                               String rightText,
                               DialogInterface.OnClickListener rightListener) {
        super(context);
        setContentView(R.layout.dialog_exist_confirm);
        TextView messageTextView = findViewById(R.id.content_text);
        messageTextView.setText(message);

        TextView leftButton = findViewById(R.id.textViewCancel);
        leftButton.setText(leftText);
        // Both buttons report which = 0, so callers tell them apart by which listener fires, not
        // by the argument. The handler does not dismiss the dialog itself; it passes the dialog to
        // the listener, which can. A null listener makes the click do nothing here.
        leftButton.setOnClickListener((v -> {
            if (leftListener != null) {
                leftListener.onClick(this, 0);
            }
        }));

        TextView rightButton = findViewById(R.id.textViewConfirm);
        rightButton.setText(rightText);
        rightButton.setOnClickListener((v -> {
            if (rightListener != null) {
                rightListener.onClick(this, 0);
            }
        }));
    }

    public static class Builder {
        private final Context context;
        private String message;
        private String leftText;
        private DialogInterface.OnClickListener leftListener;
        private String rightText;
        private DialogInterface.OnClickListener rightListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A null text is replaced with a fixed default label. The listener is stored as given,
         * even when it is null.
         */
        public Builder setLeftButton(String text, DialogInterface.OnClickListener clickListener) {
            if (text == null) {
                text = "取消";
            }
            this.leftText = text;
            this.leftListener = clickListener;
            return this;
        }

        public Builder setRightButton(String text, DialogInterface.OnClickListener clickListener) {
            if (text == null) {
                text = "确定";
            }
            this.rightText = text;
            this.rightListener = clickListener;
            return this;
        }

        public ExistConfirmDialog create() {
            return new ExistConfirmDialog(context, message, leftText, leftListener, rightText, rightListener);
        }

        /**
         * Each call builds a new dialog, so calling show twice puts up two separate dialogs.
         */
        public void show() {
            create().show();
        }
    }
}
