/*
 * Shows a confirm dialog whose title, message, icon and two buttons are filled from a
 * ConfirmCommand, usually built through the nested Builder. The Builder collects text or string
 * resource ids. create applies the cancelable flag and then setCommand, which resolves resources,
 * moves the message up when the title is empty and hides empty parts. A button tap first notifies
 * the optional OnCommandListener, then calls the command's own click listener, or dismisses the
 * dialog if there is none.
 */
package com.evneren.gugu.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

public class CommandDialog extends BaseDialog {
    private TextView tvTitle;
    private TextView tvMsg;
    private TextView tvCancel;
    private TextView tvConfirm;
    private SimpleDraweeView mIconView;

    /**
     * Last command passed to setCommand; it is handed to listeners on each tap.
     */
    protected ConfirmCommand mConfirmCommand;
    private OnCommandListener onCommandListener;

    public CommandDialog(@NonNull Context context) {
        super(context);
        setFullScreen(true);
        setContentView(R.layout.dialog_command_v2);
        setCanceledOnTouchOutside(true);
        tvTitle = findViewById(R.id.tv_title);
        tvMsg = findViewById(R.id.tv_msg);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        mIconView = findViewById(R.id.sdvIcon);

        // Cancel maps to reject and confirm maps to accept.
        tvCancel.setOnClickListener(v -> performRejectCommand());
        tvConfirm.setOnClickListener(v -> performAcceptCommand());
    }


    /**
     * When the command has its own reject listener, the dialog is not dismissed here. That
     * listener receives which = -1 and must dismiss the dialog itself if it wants to.
     */
    protected void performRejectCommand() {
        final ConfirmCommand command = mConfirmCommand;
        OnCommandListener onCommandListener = this.onCommandListener;
        if (onCommandListener != null) {
            onCommandListener.onRejectConfirmCommand(command);
        }
        if (command != null && command.onRejectClickListener != null) {
            command.onRejectClickListener.onClick(CommandDialog.this, -1);
        } else {
            dismiss();
        }
    }


    /**
     * Same order as reject: the OnCommandListener runs first, and a command accept listener,
     * called with which = 1, replaces the default dismiss.
     */
    protected void performAcceptCommand() {
        final ConfirmCommand command = mConfirmCommand;
        OnCommandListener onCommandListener = this.onCommandListener;
        if (onCommandListener != null) {
            onCommandListener.onAcceptConfirmCommand(command);
        }
        if (command != null && command.onAcceptClickListener != null) {
            command.onAcceptClickListener.onClick(CommandDialog.this, 1);
        } else {
            dismiss();
        }
    }

    /**
     * Mutates the given command: a resource id above zero overwrites the matching text, so an id
     * wins over text set for the same part.
     */
    public CommandDialog setCommand(ConfirmCommand command) {
        if (command.titleRes > 0) {
            command.title = getContext().getString(command.titleRes);
        }
        if (command.msgRes > 0) {
            command.msg = getContext().getString(command.msgRes);
        }
        if (command.rejectRes > 0) {
            command.reject = getContext().getString(command.rejectRes);
        }
        if (command.acceptRes > 0) {
            command.accept = getContext().getString(command.acceptRes);
        }

        // With no title, the message is shown as the title and the message line is hidden. For
        // example, title "" and msg "Delete?" shows "Delete?" as the title.
        if (TextUtils.isEmpty(command.title)) {
            command.title = command.msg;
            command.msg = null;
            command.msgRes = 0;
        }
        this.mConfirmCommand = command;

        tvCancel.setText(command.reject);
        tvConfirm.setText(command.accept);
        tvTitle.setText(command.title);
        tvMsg.setText(command.msg);

        // Empty text hides a button or the message, so a command whose accept and reject are both
        // null shows no buttons.
        tvCancel.setVisibility(TextUtils.isEmpty(command.reject) ? View.GONE : View.VISIBLE);
        tvConfirm.setVisibility(TextUtils.isEmpty(command.accept) ? View.GONE : View.VISIBLE);
        tvMsg.setVisibility(TextUtils.isEmpty(command.msg) ? View.GONE : View.VISIBLE);

        if(command.warningStyle){
            tvTitle.setTextColor(tvTitle.getResources().getColor(R.color.color_fc6970));
            tvMsg.setTextSize(15.0f);
        }else{
            tvTitle.setTextColor(tvTitle.getResources().getColor(R.color.color_333333));
            tvMsg.setTextSize(14.0f);
        }

        if (command.iconUri != null) {
            mIconView.setImageURI(command.iconUri);
            mIconView.setVisibility(View.VISIBLE);
        } else {
            mIconView.setVisibility(View.GONE);
        }

        // Integer.MIN_VALUE is the unset marker from ConfirmCommand and leaves the icon's current
        // translation unchanged.
        if (command.iconVerticalOffset != Integer.MIN_VALUE) {
            mIconView.setTranslationY(command.iconVerticalOffset);
        }

        return this;
    }

    public CommandDialog setOnCommandListener(OnCommandListener onCommandListener) {
        this.onCommandListener = onCommandListener;
        return this;
    }

    public static class Builder {
        private Context mContext;
        private ConfirmCommand mCommand = new ConfirmCommand();
        private boolean mCancelable = true;

        /**
         * Clears the OK and Cancel defaults from ConfirmCommand, so only buttons set on the
         * Builder appear.
         */
        public Builder(Context context) {
            mCommand.accept = null;
            mCommand.reject = null;
            mContext = context;
        }

        /**
         * Non-empty text clears titleRes. An empty or null title leaves any earlier resource id in
         * place, and that id then wins in setCommand.
         */
        public Builder setTitle(CharSequence title) {
            mCommand.title = title;
            if (!TextUtils.isEmpty(title)) {
                mCommand.titleRes = 0;
            }
            return this;
        }

        /**
         * A non-zero id clears the text, so whichever setter last ran with a non-empty value is
         * shown.
         */
        public Builder setTitle(@StringRes int titleRes) {
            mCommand.titleRes = titleRes;
            if (titleRes != 0) {
                mCommand.title = null;
            }
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mCommand.msg = message;
            if (!TextUtils.isEmpty(message)) {
                mCommand.msgRes = 0;
            }
            return this;
        }

        public Builder setMessage(@StringRes int messageRes) {
            mCommand.msgRes = messageRes;
            if (messageRes != 0) {
                mCommand.msg = null;
            }
            return this;
        }

        /**
         * The text setters leave rejectRes and acceptRes untouched, so a resource id set earlier
         * still overrides this text in setCommand.
         */
        public Builder setNegativeButton(String text,  DialogInterface.OnClickListener listener) {
            mCommand.reject = text;
            mCommand.onRejectClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text,  DialogInterface.OnClickListener listener) {
            mCommand.accept = text;
            mCommand.onAcceptClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int textId,  DialogInterface.OnClickListener listener) {
            mCommand.rejectRes = textId;
            mCommand.onRejectClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(@StringRes int textId,  DialogInterface.OnClickListener listener) {
            mCommand.acceptRes = textId;
            mCommand.onAcceptClickListener = listener;
            return this;
        }

        public Builder setIconUri(Uri uri){
            mCommand.iconUri = uri;
            return this;
        }

        public Builder setIconUri(String uri){
            mCommand.iconUri = Uri.parse(uri);
            return this;
        }


        public Builder setIconVerticalOffset(int iconVerticalOffset) {
            this.mCommand.iconVerticalOffset = iconVerticalOffset;
            return this;
        }

        public Builder setWarningStyle(boolean warningStyle){
            mCommand.warningStyle = warningStyle;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * The command object is shared with the dialog, which rewrites its text fields during
         * setCommand.
         */
        public CommandDialog create() {
            final CommandDialog dialog = new CommandDialog(mContext);
            dialog.setCancelable(mCancelable);
            dialog.setCommand(mCommand);

            return dialog;
        }

        public void show() {
            CommandDialog dialog = create();
            dialog.show();
        }
    }
}
