/*
 * Builds a two-button dialog on the shared dialog_common layout with bind-phone texts. Cancel only
 * closes it. Confirm closes it and opens PhoneValidActivity.
 */
package com.evneren.gugu.modules.weibo.dialog;

import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.user.valid.PhoneValidActivity;

/**
 * Asks a user without a bound phone number to bind one before posting. Confirming opens the
 * phone binding screen.
 */
public class BindPhoneDialog extends BaseDialog {

    public BindPhoneDialog(Context context) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            // Window features must be requested before setContentView, or Android throws. Removing
            // the title leaves only the layout's own title text.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_common);
        TextView tvTitle = (TextView) findViewById(R.id.textViewTitle);
        TextView tvCancel = (TextView) findViewById(R.id.textViewCancel);
        TextView tvConfirm = (TextView) findViewById(R.id.textViewConfirm);
        tvTitle.setText(R.string.dialog_bind_phone_message);
        tvCancel.setText(R.string.dialog_bind_phone_cancel);
        tvConfirm.setText(R.string.dialog_bind_phone_confirm);
        tvCancel.setOnClickListener(v -> dismiss());
        tvConfirm.setOnClickListener(v -> {
            // The dialog closes before the binding screen opens, so it is not left showing when
            // the user returns.
            dismiss();
            PhoneValidActivity.open(getContext(), true);
        });
    }
}
