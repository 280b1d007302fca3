/*
 * Shows a small dialog with two buttons whose labels, button backgrounds, text colors and overall
 * background all come from an IOnlyBtnDialogData presenter. The constructor inflates the layout,
 * fixes its width, registers this dialog as the click listener of both buttons, and then applies
 * the presenter's styling once. Any styling value of 0 keeps whatever the layout already defines.
 * A click runs the presenter's matching callback and then closes the dialog.
 */
package com.evneren.gugu.modules.comment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.comment.interfaces.IOnlyBtnDialog;
import com.evneren.gugu.modules.comment.interfaces.IOnlyBtnDialogData;

/**
 * 文件描述：只有两个btn的弹窗，文字、背景和文字颜色由presenter提供
 */

public class OnlyBtnDialog extends BaseDialog implements View.OnClickListener , IOnlyBtnDialog{

    private View view;
    private Context context;
    private TextView tvBtnBottom;
    private TextView tvBtnTop;
    private IOnlyBtnDialogData presenter;

    public OnlyBtnDialog(Context context,IOnlyBtnDialogData presenter) {
        super(context);
        this.context = context;
        this.presenter = presenter;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_only_btn, null);
        setContentView(view);
        // This must come after setContentView: a view inflated with a null root has no layout
        // params until it is attached to the window, which gives it some.
        view.getLayoutParams().width = ScreenUtil.dpToPx(225.0F);
        tvBtnTop = (TextView) view.findViewById(R.id.tv_btn_top);
        tvBtnBottom = (TextView) view.findViewById(R.id.tv_btn_bottom);
        tvBtnTop.setOnClickListener(this);
        tvBtnBottom.setOnClickListener(this);

        // Each setter reads the presenter again on every call, so calling them again later would
        // apply changed presenter values.
        setBtnTop();
        setBtnBottom();
        setDialogBg();
    }

    @Override
    public void onClick(View v) {
        // Without a presenter a click does nothing, and the dialog stays open because this return
        // skips dismiss().
        if (presenter == null) return;
        switch (v.getId()) {
            case R.id.tv_btn_top:
                presenter.onClickBtnTop();
                break;
            case R.id.tv_btn_bottom:
                presenter.onClickBtnBottom();
                break;
        }
        // The dialog closes only after the presenter callback returns, so the callback runs while
        // the dialog is still showing.
        dismiss();
    }

    @Override
    public void setBtnTop() {
        if (presenter != null) {
            // A resource id of 0 means "not provided", so the layout's text stays; the getter is
            // called once to test and again to apply.
            if (presenter.getBtnTopTextRes() != 0) {
                tvBtnTop.setText(presenter.getBtnTopTextRes());
            }
            if (presenter.getBtnTopBgRes() != 0) {
                tvBtnTop.setBackgroundResource(presenter.getBtnTopBgRes());
            }
            if (presenter.getBtnTopTextColorRes() != 0) {
                // getColorStateList accepts a plain color or a selector resource, so the text
                // color can change with the pressed state.
                tvBtnTop.setTextColor(context.getResources().getColorStateList(presenter.getBtnTopTextColorRes()));
            }
        }
    }

    @Override
    public void setBtnBottom() {
        if (presenter != null) {
            if (presenter.getBtnBottomTextRes() != 0) {
                tvBtnBottom.setText(presenter.getBtnBottomTextRes());
            }
            if (presenter.getBtnBottomBgRes() != 0) {
                tvBtnBottom.setBackgroundResource(presenter.getBtnBottomBgRes());
            }
            if (presenter.getBtnBottomTextColorRes() != 0) {
                tvBtnBottom.setTextColor(context.getResources().getColorStateList(presenter.getBtnBottomTextColorRes()));
            }
        }
    }

    @Override
    public void setDialogBg() {
        if (presenter != null) {
            if (presenter.getDialogBgRes() != 0) {
                // view is the dialog's root content view, so this background covers the whole
                // dialog.
                view.setBackgroundResource(presenter.getDialogBgRes());
            }
        }
    }

    @Override
    public void showDialog() {
        // Unlike the list dialog, the constructor does not show this dialog, so callers must call
        // this.
        show();
    }
}
