/*
 * Shows a prompt with a bold title and two buttons. setDialogMsg fills in the texts and displays
 * the dialog. Any click dismisses it, and a click on either button then calls the matching
 * listener if one is set.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;

/**
 * 重新加载 init 对话框
 */

public class ReloadDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleTv;
    private TextView leftBtn;
    private TextView rightBtn;


    private OnLeftBtnClickListener onLeftBtnClickListener;
    private OnRightBtnClickListener onRightBtnClickListener;

    /**
     * The root view also listens for clicks, so a tap outside the buttons dismisses the dialog
     * without calling any listener.
     */
    public ReloadDialog(Context context) {
        super(context);

        View root = View.inflate(getContext(), R.layout.dialog_reload_view, null);
        setContentView(root);
        setFullScreen(true);


        titleTv = root.findViewById(R.id.title);
        leftBtn = root.findViewById(R.id.btn_cancel);
        rightBtn = root.findViewById(R.id.btn_ok);

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        root.setOnClickListener(this);
    }

    public void setOnLeftBtnClickListener(OnLeftBtnClickListener onLeftBtnClickListener) {
        this.onLeftBtnClickListener = onLeftBtnClickListener;
    }

    public void setOnRightBtnClickListener(OnRightBtnClickListener onRightBtnClickListener) {
        this.onRightBtnClickListener = onRightBtnClickListener;
    }

    public TextView getLeftBtn() {
        return leftBtn;
    }
    public TextView getRightBtn() {
        return rightBtn;
    }

    /**
     * Calls show() itself, so one call is enough. ok goes to the right button and cancel to the
     * left.
     */
    public void setDialogMsg(String title, String ok, String cancel) {
        titleTv.setTextColor(getContext().getResources().getColor(R.color.color_222222));
        titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleTv.setText(title);
        leftBtn.setText(cancel);
        rightBtn.setText(ok);
        show();
    }
    @Override
    public void onClick(View v) {
        // Dismissal happens before the listener runs, so a listener that shows this dialog again
        // leaves it open.
        dismiss();
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (onLeftBtnClickListener != null) {
                    onLeftBtnClickListener.onLeftBtn();
                }
                break;
            case R.id.btn_ok:
                if (onRightBtnClickListener != null) {
                    onRightBtnClickListener.onRightBtn();
                }
                break;
        }
    }


    public interface OnLeftBtnClickListener {
        void onLeftBtn();
    }

    public interface OnRightBtnClickListener {
        void onRightBtn();
    }
}
