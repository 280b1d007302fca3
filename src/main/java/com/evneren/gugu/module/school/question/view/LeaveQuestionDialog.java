/*
 * Asks whether to keep answering or leave, forwarding the choice through
 * OnLeaveDialogClickListener and then dismissing. init only sets the content view here, without
 * calling show() or changing cancelability.
 */
package com.evneren.gugu.module.school.question.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

public class LeaveQuestionDialog extends BaseDialog implements View.OnClickListener {

    private OnLeaveDialogClickListener onLeaveDialogClickListener;
    private TextView btn_question_continue;
    private TextView btn_question_leave;

    public LeaveQuestionDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View view = View.inflate(context, R.layout.dialog_leave_answer, null);
        btn_question_continue = (TextView) view.findViewById(R.id.btn_question_continue);
        btn_question_leave = (TextView) view.findViewById(R.id.btn_question_leave);
        btn_question_continue.setOnClickListener(this);
        btn_question_leave.setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // Each button runs its callback before dismissing; the listener has to be set first
        // because it is used without a null check.
        switch (v.getId()) {
            case R.id.btn_question_continue:
                onLeaveDialogClickListener.onClickContinue();
                dismiss();
                break;

            case R.id.btn_question_leave:
                onLeaveDialogClickListener.onClickLeave();
                dismiss();
                break;
        }
    }

    /**
     * 点击回调接口
     */
    public void setOnLeaveDialogClickListener(OnLeaveDialogClickListener listener) {
        this.onLeaveDialogClickListener = listener;
    }

    public interface OnLeaveDialogClickListener {
        void onClickContinue();

        void onClickLeave();
    }
}
