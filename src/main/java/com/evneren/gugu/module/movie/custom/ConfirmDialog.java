/*
 * Shows a full-screen confirmation dialog filled from a ConfirmCommand and reports which button
 * the user pressed. setCommand copies the command's title, message and button labels into the
 * views and keeps the command. Each button then hands that same command to the optional
 * OnCommandListener and dismisses the dialog.
 */
package com.evneren.gugu.module.movie.custom;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.creation.command.ConfirmCommand;

public class ConfirmDialog extends BaseDialog {
    private TextView tvTitle;
    private TextView tvMsg;
    private TextView tvCancel;
    private TextView tvConfirm;
    private OnCommandListener onCommandListener;
    private ConfirmCommand mConfirmCommend;

    public ConfirmDialog(@NonNull Context context) {
        super(context);
        setFullScreen(true);
        setContentView(R.layout.dialog_confirm);
        // Closing the dialog by touching outside runs neither button handler below, so the
        // listener gets no callback for it.
        setCanceledOnTouchOutside(true);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        // The listener is read at click time, so setOnCommandListener may be called before or
        // after setCommand. The command passed is whatever was last set, or null if setCommand was
        // never called.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCommandListener != null) {
                    onCommandListener.onRejectConfirmCommand(mConfirmCommend);
                }
                dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCommandListener != null) {
                    onCommandListener.onAcceptConfirmCommand(mConfirmCommend);
                }
                dismiss();
            }
        });
    }

    public void setCommand(final ConfirmCommand command) {
        this.mConfirmCommend = command;
        tvCancel.setText(command.reject);
        tvConfirm.setText(command.accept);
        tvTitle.setText(command.title);
        tvMsg.setText(command.msg);
        // An empty title hides the title row so only the message shows, and a non-empty title
        // makes it visible again when the dialog is reused.
        tvTitle.setVisibility(TPUtil.isStrEmpty(command.title) ? View.GONE : View.VISIBLE);
    }

    public void setOnCommandListener(OnCommandListener onCommandListener) {
        this.onCommandListener = onCommandListener;
    }

    public interface OnCommandListener {
        void onAcceptConfirmCommand(ConfirmCommand confirmCommand);

        void onRejectConfirmCommand(ConfirmCommand confirmCommand);
    }
}
