/*
 * A dialog with an image, a message and two buttons, all filled from an
 * IBecomeTeacherDialogPresenter built in the constructor. The set* methods copy one presenter
 * value into one view each, and they act only when something calls them. Enter is left to the
 * presenter. Cancel dismisses first and then notifies the presenter. closeLoading hides a
 * BaseActivity's loading dialog and always dismisses.
 */
package com.evneren.gugu.modules.tribe.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.tribe.presenter.BecomeTeacherDialogPresenter;
import com.evneren.gugu.modules.tribe.presenter.IBecomeTeacherDialogPresenter;

public class BecomeTeacherDialog extends BaseDialog implements IBecomeTeacherDialog, View.OnClickListener{

    private Context mContext;
    private SimpleDraweeView mImg;
    private IBecomeTeacherDialogPresenter mPresenter;
    private TextView mTextViewBtnCancel;
    private TextView mTextViewBtnEnter;
    private TextView mTextViewContent;

    public BecomeTeacherDialog(Context context) {
        super(context);
        mContext = context;
        View view = View.inflate(context, R.layout.dialog_become_teacher, null);
        setContentView(view);
        mImg = (SimpleDraweeView) view.findViewById(R.id.imageViewIcon);
        mTextViewContent = (TextView) view.findViewById(R.id.textViewContent);
        mTextViewBtnCancel = (TextView) view.findViewById(R.id.textViewCancel);
        mTextViewBtnEnter = (TextView) view.findViewById(R.id.textViewEnter);
        // Only the presenter is created here; its onCreate is not called in this constructor.
        mPresenter = new BecomeTeacherDialogPresenter(this);
        mTextViewBtnCancel.setOnClickListener(this);
        mTextViewBtnEnter.setOnClickListener(this);
    }

    @Override
    public void setImg() {
        mImg.setImageURI(mPresenter.getImg());
    }

    @Override
    public void setContentText() {
        mTextViewContent.setText(mPresenter.getContentText());
    }

    @Override
    public void setBtnCancelText() {
        mTextViewBtnCancel.setText(mPresenter.getBtnCancelText());
    }

    @Override
    public void setBtnEnterText() {
        mTextViewBtnEnter.setText(mPresenter.getBtnEnterText());
    }

    @Override
    public void showLoading() {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showLoadingDialog();
        }
    }

    @Override
    public void closeLoading() {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).dismissLoadingDialog();
        }
        dismiss();
    }

    @Override
    public IBecomeTeacherDialogPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textViewEnter:
                mPresenter.onClickEnter();
                break;
            case R.id.textViewCancel:
                // The dialog is dismissed before the presenter hears of the cancel.
                dismiss();
                mPresenter.onClickCancel();
                break;
        }
    }
}
