/*
 * Shows a one-button message dialog from a ConfirmCommand and styles the message by whether a
 * title is present. Tapping the button passes the current command to the optional listener and
 * then always dismisses the dialog.
 */
package com.evneren.gugu.common.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.lib.core.app.ResourcesUtils;

@Deprecated
public class MessageDialog extends BaseDialog {
    private TextView tvTitle;
    private TextView tvMsg;
    private TextView tvConfirm;

    private ConfirmCommand mConfirmCommend;
    private OnCommandListener onCommandListener;



    public MessageDialog(@NonNull Context context) {
        super(context);
        setFullScreen(true);
        setContentView(R.layout.dialog_message);
        setCanceledOnTouchOutside(true);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);

        // Dismissal is unconditional here, and this dialog never calls the command's own click
        // listeners.
        tvConfirm.setOnClickListener(v -> {
            if(onCommandListener!=null){
                onCommandListener.onAcceptConfirmCommand(mConfirmCommend);
            }
            dismiss();
        });
    }

    /**
     * Builds a fresh command. Its default reject text goes unused, since only tv_confirm is wired.
     */
    public void setCommand(String title, String msg, String buttonTxt) {
        ConfirmCommand command = new ConfirmCommand();
        command.title = title;
        command.msg = msg;
        command.accept = buttonTxt;
        setCommand(command);
    }

    public void setCommand(ConfirmCommand command) {
        this.mConfirmCommend = command;
        tvConfirm.setText(command.accept);
        tvTitle.setText(command.title);
        tvMsg.setText(command.msg);
        // Without a title, the message takes the title's place and is larger at 16 and darker;
        // with a title it is 14 and lighter.
        if(TextUtils.isEmpty(command.title)){
            tvTitle.setVisibility(View.GONE);
            tvMsg.setTextSize(16);
            tvMsg.setTextColor(ResourcesUtils.getColor(R.color.color_333333));
        }else{
            tvTitle.setVisibility(View.VISIBLE);
            tvMsg.setTextSize(14);
            tvMsg.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
        }
    }

    public void setOnCommandListener(OnCommandListener onCommandListener) {
        this.onCommandListener = onCommandListener;
    }
}
