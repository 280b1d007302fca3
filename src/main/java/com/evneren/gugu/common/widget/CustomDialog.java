/*
 * Shows a dialog with a title, a message and up to three buttons. It is built by chaining setters
 * that only store text until show() applies it. show() picks which buttons appear and how they
 * share the row from which button texts are non-null, then calls Dialog.show. A button click goes
 * to the DialogInterface.OnClickListener with the matching BUTTON_* constant when one is set;
 * otherwise it dismisses the dialog.
 */
package com.evneren.gugu.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;

/***
 * 自定义Dialog弹窗
 */
public class CustomDialog extends Dialog implements android.view.View.OnClickListener {
    /** 标题 */
    private TextView tvTitle;

    /** 内容 */
    private TextView tvMessage;

    /** 确定按钮 */
    private Button btnConfirm;
    /** 取消按钮 */
    private Button btnCancel;
    private Button btnNeutral;
    /**
     * Stored by the setters and read only in show(), so setters must be called before show() to
     * take effect.
     */
    private String title;
    private String message;
    private String confirm_btnText;
    private String cancel_btnText;
    private String neutral_btnText;
    /**
     * When set, this receives every button click and the dialog no longer dismisses itself; the
     * listener has to dismiss it.
     */
    private android.content.DialogInterface.OnClickListener dialogClickListener;

    public CustomDialog(Context context) {
        super(context, R.style.gugu_customdialog_style);
        init();
    }

    /**
     * Called from the constructor. Views are looked up after setContentView, and the window is
     * sized to 80% of the width ScreenUtil.getWidthPixels returns, with wrap-content height.
     */
    public void init() {
        setContentView(R.layout.view_customdialog);
        Window window = getWindow();
        if (window != null) {
            window.setLayout((int) (ScreenUtil.getWidthPixels() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        tvTitle = (TextView) findViewById(R.id.gugu_vcd_ll_tvTitle);
        tvMessage = (TextView) findViewById(R.id.gugu_vcd_rl_tvMessage);
        btnConfirm = (Button) findViewById(R.id.gugu_vcd_ll_btnConfirm);
        btnNeutral = (Button) findViewById(R.id.gugu_vcd_ll_btnNeutral);
        btnCancel = (Button) findViewById(R.id.gugu_vcd_ll_btnCancel);
        btnConfirm.setOnClickListener(this);
        btnNeutral.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void show() {
        // A null title leaves the title view empty; a blank one also centers the message.
        tvTitle.setText(title);
        tvTitle.getPaint().setFakeBoldText(true);
        // 没有标题，内容字体居中
        if (title == null || title.trim().length() == 0) {
            tvMessage.setGravity(Gravity.CENTER);
        }
        // 三个button，使用weight分配宽度
        if (neutral_btnText != null && confirm_btnText != null && cancel_btnText != null) {
            btnConfirm.setText(confirm_btnText);
            btnNeutral.setVisibility(View.VISIBLE);
            btnConfirm.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            setLayoutParams(2, 1);
        }
        // 有两个button
        else if (confirm_btnText != null && cancel_btnText != null) {
            btnNeutral.setVisibility(View.INVISIBLE);
            btnConfirm.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            setLayoutParams(1, 1);
        }
        // 有一个button
        else if (confirm_btnText != null) {
            btnNeutral.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.VISIBLE);
        }
        if (message != null) {
            tvMessage.setText(message);
        }
        // Empty or null texts leave the layout's own button text in place.
        if (!TextUtils.isEmpty(confirm_btnText)) {
            btnConfirm.setText(confirm_btnText);
        }
        if (!TextUtils.isEmpty(cancel_btnText)) {
            btnCancel.setText(cancel_btnText);
        }
        if (!TextUtils.isEmpty(neutral_btnText)) {
            btnNeutral.setText(neutral_btnText);
        }
        super.show();
    }

    @Override
    public void onClick(View view) {
        // Each button passes its own DialogInterface constant to the listener; any other view only
        // dismisses.
        if (view == btnNeutral) {
            if (dialogClickListener != null) {
                dialogClickListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
            } else {
                this.dismiss();
            }
        } else if (view == btnConfirm) {
            if (dialogClickListener != null) {
                dialogClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            } else {
                this.dismiss();
            }
        } else if (view == btnCancel) {
            if (dialogClickListener != null) {
                dialogClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            } else {
                this.dismiss();
            }
        } else {
            this.dismiss();
        }

    }

    /**
     * Confirm and cancel share one LayoutParams instance. Widths wrap content and the leftover row
     * width is split by weight, so weights 2, 1, 1 give the neutral button half of it.
     */
    private void setLayoutParams(float neutralWeight, float otherWeight) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = neutralWeight;
        btnNeutral.setLayoutParams(layoutParams);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = otherWeight;
        btnConfirm.setLayoutParams(layoutParams);
        btnCancel.setLayoutParams(layoutParams);
    }

    /**
     * Every setter returns this for chaining.
     */
    public CustomDialog setDialogOnClickListener(android.content.DialogInterface.OnClickListener onClickListener) {
        this.dialogClickListener = onClickListener;
        return this;
    }

    public CustomDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CustomDialog setMessage(int messageid) {
        // Resource ids are resolved to strings at once, through GuGuContextUtil.getApplication().
        this.message = GuGuContextUtil.getApplication().getString(messageid);
        return this;
    }

    public CustomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CustomDialog setPositiveButton(int confirm_btnTextId) {
        this.confirm_btnText = GuGuContextUtil.getApplication().getString(confirm_btnTextId);
        return this;
    }

    public CustomDialog setPositiveButton(String confirm_btnText) {
        this.confirm_btnText = confirm_btnText;
        return this;
    }

    public CustomDialog setNegativeButton(int cancel_btnTextId) {
        this.cancel_btnText = GuGuContextUtil.getApplication().getString(cancel_btnTextId);
        return this;
    }

    public CustomDialog setNegativeButton(String cancel_btnText) {
        this.cancel_btnText = cancel_btnText;
        return this;
    }

    public CustomDialog setNeutralButton(int neutral_btnTextId) {
        this.neutral_btnText = GuGuContextUtil.getApplication().getString(neutral_btnTextId);
        return this;
    }

    public CustomDialog setNeutralButton(String neutral_btnText) {
        this.neutral_btnText = neutral_btnText;
        return this;
    }
}
