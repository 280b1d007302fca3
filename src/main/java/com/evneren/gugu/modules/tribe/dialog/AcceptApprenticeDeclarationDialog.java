/*
 * A non-cancelable dialog for entering a declaration text, whose icon, title, hint, button texts,
 * length limit and limit message all come from the presenter. mPresenter is assigned before its
 * onCreate is called, so the set* methods and the input filter's getMaxLength can reach it from
 * then on. The input filter refuses any edit that would push the text over the presenter's
 * maximum, and a watcher keeps an "n/max" counter current. Enter is left entirely to the
 * presenter, and closeLoading(true) is the path that closes and ends it. Cancel notifies the
 * presenter and then dismisses. A nested copy of HowGetTraineeDialog is also declared here.
 */
package com.evneren.gugu.modules.tribe.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.tribe.presenter.AcceptApprenticeDeclarationDialogPresenter;
import com.evneren.gugu.modules.tribe.presenter.IAcceptApprenticeDeclarationDialogPresenter;

public class AcceptApprenticeDeclarationDialog extends BaseDialog implements View.OnClickListener, IAcceptApprenticeDeclarationDialog{

    /**
     * Kept so that showLoading and closeLoading can reach a BaseActivity's loading dialog.
     */
    private Context mContext;
    private EditText mEditTextContent;
    private ImageView mImageViewIcon;
    private IAcceptApprenticeDeclarationDialogPresenter mPresenter;
    private TextView mTextViewBtn;
    private TextView mTextViewBtnCancel;
    private TextView mTextViewLimit;
    private TextView mTextViewTitle;
    private InputFilter inputIntroFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend)
        {
            try{
                int destLen=dest.toString().length()-(dend-dstart);
                int sourceLen=source.toString().length();
                // The current text, less the replaced range, plus the whole new source. With a max
                // of 100, 95 existing characters and a 6-character paste, the paste is refused.
                if(destLen+sourceLen>getMaxLength()){
                    // getInputFilterToast is used as a format string taking the max length as its
                    // single argument.
                    CreateUtils.trace(this,
                            String.format(getInputFilterToast(),getMaxLength()),
                            String.format(getInputFilterToast(),getMaxLength()));
                    return "";
                }else{
                    // An empty source over a non-empty range is a deletion; returning the empty
                    // string lets it through.
                    if(source.length()<1&&dend-dstart>=1){
                        return "";
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                // Any exception while measuring rejects the input.
                return "";
            }

            return source;
        }
    };
    private SpannableString mSpannableString;

    public AcceptApprenticeDeclarationDialog(Context context) {
        super(context);
        mContext = context;
        View view = View.inflate(context, R.layout.dialog_accept_apprentice_declaration, null);
        setContentView(view);
        // Back and outside touches do not close it; only the cancel button or closeLoading(true)
        // do.
        setCancelable(false);
        mImageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
        mTextViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        mEditTextContent = (EditText) view.findViewById(R.id.editTextDeclaration);
        mTextViewBtn = (TextView) view.findViewById(R.id.textViewBtn);
        mTextViewBtnCancel = (TextView) view.findViewById(R.id.textViewBtnCancel);
        mTextViewLimit = (TextView) view.findViewById(R.id.textViewLimit);
        mTextViewBtn.setOnClickListener(this);
        mTextViewBtnCancel.setOnClickListener(this);
        // setFilters replaces any filters from the layout, so the presenter's maximum is the only
        // length cap.
        mEditTextContent.setFilters(new InputFilter[]{inputIntroFilter});
        mEditTextContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including text set through setEditText, so the counter
                // always matches the content.
                setEditTextLimit(s.length());
            }
        });
        mPresenter = new AcceptApprenticeDeclarationDialogPresenter(this);
        mPresenter.onCreate();
    }

    public IAcceptApprenticeDeclarationDialogPresenter getPresenter(){
        return mPresenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textViewBtn:
                // Enter leaves the dialog open; the presenter decides and can close it through
                // closeLoading(true).
                mPresenter.onClickEnter();
                break;
            case R.id.textViewBtnCancel:
                mPresenter.onClickCancel();
                dismiss();
                break;
        }
    }

    @Override
    public void setIcon() {
        mImageViewIcon.setImageResource(mPresenter.getIcon());
    }

    @Override
    public void setTitle() {
        mTextViewTitle.setText(mPresenter.getTitle());
    }

    @Override
    public void setEditHint() {
        mEditTextContent.setHint(mPresenter.getEditHint());
    }

    @Override
    public void setEditText(String text) {
        // Null or empty input becomes an empty field with the cursor at 0; otherwise the cursor
        // goes to the end.
        mEditTextContent.setText(StringUtil.isEmpty(text) ? "" : text);
        mEditTextContent.setSelection(StringUtil.isEmpty(text) ? 0 : mEditTextContent.length());
    }

    @Override
    public void setBtnEnter() {
        mTextViewBtn.setText(mPresenter.getBtnEnter());
    }

    @Override
    public void setBtnCancel() {
        mSpannableString = new SpannableString(mPresenter.getBtnCancel());
        mSpannableString.setSpan(new UnderlineSpan(), 0, mSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // append adds the underlined text after whatever the view already holds, so calling this
        // twice shows it twice.
        mTextViewBtnCancel.append(mSpannableString);
    }

    @Override
    public void showLoading() {
        // Shows a loading indicator only when the context is a BaseActivity; any other context
        // gets none.
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showLoadingDialog();
        }
    }

    @Override
    public void closeLoading(boolean isDismiss) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).dismissLoadingDialog();
        }
        // True also dismisses and calls the presenter's onDestroy; false only hides loading and
        // leaves the dialog open.
        if(isDismiss){
            dismiss();
            mPresenter.onDestroy();
        }
    }

    @Override
    public String getEditText() {
        return mEditTextContent.getText().toString();
    }

    @Override
    public void setEditTextLimit(int length) {
        // With 12 characters and a maximum of 100 this shows "12/100".
        mTextViewLimit.setText(length+"/"+getMaxLength());
    }

    @Override
    public int getMaxLength() {
        return mPresenter.getMaxLength();
    }

    @Override
    public String getInputFilterToast() {
        return mPresenter.getInputFilterToast();
    }

    /**
     * Behaves like the standalone HowGetTraineeDialog: a fixed layout closed by its button, with
     * title and image set by resource id.
     */
    public static class HowGetTraineeDialog extends Dialog {

        public HowGetTraineeDialog(@NonNull Context context) {
            super(context, R.style.base_dialog);
            setContentView(R.layout.dialog_how_get_trainee);
            findViewById(R.id.tv_i_know).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        @Override
        public void setTitle(int titleRes) {
            TextView title = (TextView) findViewById(R.id.tv_title);
            if (title != null) {
                title.setText(titleRes);
            }
        }

        public void setContentImg(int imgRes) {
            ImageView img = (ImageView) findViewById(R.id.iv_content);
            if (img != null) {
                img.setImageResource(imgRes);
            }
        }
    }
}
