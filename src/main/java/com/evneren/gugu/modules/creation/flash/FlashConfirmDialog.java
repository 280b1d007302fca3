/*
 * Full-screen confirm dialog that shows a ConfirmCommand's texts and passes the user's choice to a
 * CreationFlashPresenter. setPresenter and setCommend must run before a tap, since both click
 * handlers pass mConfirmCommend to mPresenter without null checks. Taps that TPUtil.isFastClick
 * flags are ignored, and either button dismisses the dialog after reporting.
 */
package com.evneren.gugu.modules.creation.flash;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;

public class FlashConfirmDialog extends BaseDialog {
    private TextView btnConfirm,btnCancel, tvTitle, tvBigTittle;
    private ConfirmCommand mConfirmCommend;
    private CreationFlashPresenter mPresenter;

    public FlashConfirmDialog(@NonNull Context context) {
        super(context);
        setFullScreen(true);
        setContentView(R.layout.dialog_creation);
        setCanceledOnTouchOutside(true);
        tvTitle = ((TextView) findViewById(R.id.textViewTitle));
        tvBigTittle = ((TextView) findViewById(R.id.big_title));
        btnCancel = ((TextView) findViewById(R.id.textViewCancel));
        btnConfirm = ((TextView) findViewById(R.id.textViewConfirm));
        btnCancel.setOnClickListener((v)->{
            if (TPUtil.isFastClick()){
                return;
            }
            mPresenter.rejectConfirmCommend(mConfirmCommend);
            dismiss();
        });
        btnConfirm.setOnClickListener((v)->{
            if (TPUtil.isFastClick()){
                return;
            }
            mPresenter.acceptConfirmCommend(mConfirmCommend);
            dismiss();
        });
    }

    public void setPresenter(CreationFlashPresenter presenter) {
        mPresenter = presenter;
    }

    public CreationFlashPresenter getPresenter() {
        return mPresenter;
    }

    public void setCommend(ConfirmCommand commend){
        mConfirmCommend = commend;
        // An empty message leaves the layout's title text unchanged, and an empty title hides the
        // big title; both button labels are always overwritten.
        if (tvTitle != null && !TextUtils.isEmpty(commend.msg)){
            tvTitle.setText(commend.msg);
        }
        if (tvBigTittle != null) {
            tvBigTittle.setText(commend.title);
            tvBigTittle.setVisibility(TextUtils.isEmpty(commend.title) ? View.GONE : View.VISIBLE);
        }
        if (btnCancel != null){
            btnCancel.setText(commend.reject);
        }
        if (btnConfirm != null){
            btnConfirm.setText(commend.accept);
        }
    }
}
