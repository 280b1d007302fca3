/*
 * Asks the user to grant microphone access, with a title chosen by where the request comes from:
 * the expansion feature, a friend call or a live room. The three showIn helpers pass a fixed
 * source code to show, which builds and displays the dialog. The constructor stores the source
 * before building the command. It then attaches the left and right listeners that the reject and
 * accept handlers call.
 */
package com.evneren.gugu.module.square.discover.expansion.dialog;

import android.content.Context;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.widget.BaseDialog;

public class GetMicPermissionDialog extends CommandDialog {
    private int from;
    /**
     * These are the source codes stored in from; only 1 and 2 are tested explicitly, and
     * everything else is treated as live.
     */
    private static final int FROM_EXPANSION = 1;
    private static final int FROM_FRIEND_CALL = 2;
    private static final int FROM_LIVE = 3;

    public static GetMicPermissionDialog showInExpansion(Context context, BaseDialog.OnLeftBtnClickListener leftBtnClickListener, BaseDialog.OnRightBtnClickListener rightBtnClickListener) {
        return show(context, leftBtnClickListener, rightBtnClickListener,FROM_EXPANSION);
    }
    public static GetMicPermissionDialog showInFriendCall(Context context, BaseDialog.OnLeftBtnClickListener leftBtnClickListener, BaseDialog.OnRightBtnClickListener rightBtnClickListener) {
        return show(context, leftBtnClickListener, rightBtnClickListener,FROM_FRIEND_CALL);
    }
    public static GetMicPermissionDialog showInLive(Context context, BaseDialog.OnLeftBtnClickListener leftBtnClickListener, BaseDialog.OnRightBtnClickListener rightBtnClickListener) {
        return show(context, leftBtnClickListener, rightBtnClickListener,FROM_LIVE);
    }

    public static GetMicPermissionDialog show(Context context, BaseDialog.OnLeftBtnClickListener leftBtnClickListener, BaseDialog.OnRightBtnClickListener rightBtnClickListener,int from) {
        GetMicPermissionDialog dialog = new GetMicPermissionDialog(context, leftBtnClickListener, rightBtnClickListener,from);
        dialog.show();
        return dialog;
    }

    public GetMicPermissionDialog(Context context, BaseDialog.OnLeftBtnClickListener leftBtnClickListener, BaseDialog.OnRightBtnClickListener rightBtnClickListener,int from) {
        super(context);
        // This must be set before initView, which reads it to pick the title.
        this.from=from;
        initView();
        setOnLeftBtnClickListener(leftBtnClickListener);
        setOnRightBtnClickListener(rightBtnClickListener);
    }

    private void initView() {
        ConfirmCommand command = new ConfirmCommand();
        if (from==FROM_EXPANSION){
            command.titleRes = R.string.expansion_no_mic_permission;
        }else if (from==FROM_FRIEND_CALL){
            command.titleRes = R.string.expansion_no_mic_permission_call;
        }else {
            command.titleRes = R.string.dialog_no_mic_permission_live;
        }
        command.msgRes = R.string.expansion_no_mic_permission_tip;

        command.rejectRes = R.string.global_cancel;
        // Left (reject) is cancel, and right (accept) is the grant-now action handled in
        // performAcceptCommand.
        command.acceptRes = R.string.expansion_no_mic_permission_get_now;

        setCommand(command);
    }

    @Override
    protected void performRejectCommand() {
        super.performRejectCommand();
        // The null check lets callers pass null for a button they don't need to observe.
        if (onLeftBtnClickListener != null) {
            onLeftBtnClickListener.onLeftBtn();
        }
    }

    @Override
    protected void performAcceptCommand() {
        super.performAcceptCommand();
        if (onRightBtnClickListener != null) {
            onRightBtnClickListener.onRightBtn();
        }
    }
}
