/*
 * Shows a full-screen confirm dialog with a title, a description and two buttons. The constructor
 * is private, so the dialog can only be made through the static setView factory, which creates it,
 * fills it and shows it in one step. Cancel only dismisses. Confirm runs the stored
 * ICommonDialogCallback first and dismisses afterward, so the callback runs while the dialog is
 * still open. The class is marked deprecated.
 */
package com.evneren.gugu.modules.im.friend.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.common_dialog.CommonDialog;

@Deprecated
public class ChatFriendActionDialog extends BaseDialog {
    private CommonDialog.ICommonDialogCallback mICommonDialogCallback;

    public void setICommonDialogCallback(CommonDialog.ICommonDialogCallback mICommonDialogCallback) {
        this.mICommonDialogCallback = mICommonDialogCallback;
    }

    private TextView mBtnConfirm;

    private TextView getBtnConfirm() {
        return mBtnConfirm;
    }

    private TextView mBtnCancel;

    private TextView getBtnCancel() {
        return mBtnCancel;
    }

    private TextView mTvDesc;

    private TextView getTvDesc() {
        return mTvDesc;
    }

    private TextView mTvTitle;

    private TextView getTvTitle() {
        return mTvTitle;
    }

    /**
     * Inflates the layout and binds all four views, so they exist before setView writes the
     * caller's text into them. Tapping outside the dialog also closes it.
     */
    private ChatFriendActionDialog(Context context) {
        super(context);

        setFullScreen(true);

        setContentView(R.layout.dialog_chat_friend_action);

        setCanceledOnTouchOutside(true);

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);

        mBtnCancel = (TextView) findViewById(R.id.btn_cancel);
        mBtnConfirm = (TextView) findViewById(R.id.btn_confirm);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is called without a null check. setView stores the caller's
                // callback before showing, so the value passed to setView must not be null.
                mICommonDialogCallback.onClickConfirm();
                dismiss();
            }
        });
    }

    public static ChatFriendActionDialog setView(Context context, CharSequence title, CharSequence desc, String confirmBtnText, String cancelBtnText, CommonDialog.ICommonDialogCallback callback ) {

        ChatFriendActionDialog dialog = new ChatFriendActionDialog(context);
        dialog.setICommonDialogCallback(callback);

        // The getters are private, but they work here because a static method of the same class
        // can reach members of an instance it holds.
        dialog.getTvTitle().setText(title);
        dialog.getTvDesc().setText(desc);
        dialog.getBtnCancel().setText(cancelBtnText);
        dialog.getBtnConfirm().setText(confirmBtnText);

        dialog.show();
        return dialog;
    }
}
