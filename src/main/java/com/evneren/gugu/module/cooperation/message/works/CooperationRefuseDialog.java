/*
 * Asks for a refusal reason in a text field. On submit, empty input shows a toast and keeps the
 * dialog open; otherwise the dialog closes and the text goes to the OnInputListener.
 */
package com.evneren.gugu.module.cooperation.message.works;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.lib.core.common.ToastUtils;

public class CooperationRefuseDialog extends BaseDialog {

    private EditText etMessage;
    public CooperationRefuseDialog(Context context, final OnInputListener listener) {
        super(context);

        setContentView(R.layout.dialog_cooperation_refuse);
        etMessage = (EditText) findViewById(R.id.et_content);

        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = etMessage.getText().toString();
                // isEmpty rejects only a zero-length string, so input made only of spaces is
                // accepted as a reason.
                if (TextUtils.isEmpty(message)) {
                    ToastUtils.show("给对方一个拒绝理由吧！");
                    return;
                }
                // The dialog is dismissed before the callback, so the listener runs after the
                // dialog has been asked to close.
                dismiss();
                listener.onInput(message);
            }
        });
    }


    public interface OnInputListener {
        void onInput(String message);
    }
}
