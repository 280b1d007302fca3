/*
 * Shows a fixed-width dialog with a title, a length-limited text field, and either one centre
 * button or a left/right pair, all configured from a LimitEditTextTwoBtnDialogContract presenter.
 * The constructor registers itself with the presenter, copies the presenter's settings into the
 * views and shows the dialog at once. Button taps go back to the presenter, which can read the
 * text through getMessage and drive a loading state through loading and loadFinish. Presenter
 * values of 0, or empty text, leave the layout's own defaults in place.
 */
package com.evneren.gugu.common.widget.dialog;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.contract.LimitEditTextTwoBtnDialogContract;
import com.evneren.gugu.common.widget.text.LimitEditText;

public class LimitEditTextBtnDialog extends BaseDialog implements LimitEditTextTwoBtnDialogContract.View, View.OnClickListener {

    private Context context;
    private LimitEditTextTwoBtnDialogContract.Presenter presenter;

    private TextView tvTitle;
    private LimitEditText limitEditText;
    private TextView tvBtnLeft,tvBtnRight,tvBtnCenter;

    /**
     * Shows itself before returning, so callers only construct it. With a null presenter the views
     * keep their layout defaults and the buttons do nothing.
     */
    public LimitEditTextBtnDialog(Context context, LimitEditTextTwoBtnDialogContract.Presenter presenter) {
        super(context);
        this.context = context;

        View view = View.inflate(context, R.layout.dialog_limit_edit_text_two_btn, null);
        setFullScreen(true);
        setCancelable(true);
        // The presenter receives this view before the child views below are looked up.
        setPresenter(presenter);
        setContentView(view);
        setWidthAndHeight(ScreenUtil.dpToPx(290), ViewGroup.LayoutParams.WRAP_CONTENT);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        limitEditText = (LimitEditText) view.findViewById(R.id.let_message);
        tvBtnLeft = (TextView) view.findViewById(R.id.tv_left);
        tvBtnRight = (TextView) view.findViewById(R.id.tv_right);
        tvBtnCenter = (TextView) view.findViewById(R.id.tv_center);

        tvBtnLeft.setOnClickListener(this);
        tvBtnRight.setOnClickListener(this);
        tvBtnCenter.setOnClickListener(this);
        if (presenter!=null) {
            CharSequence titleText = presenter.getTitle();
            if (!TextUtils.isEmpty(titleText)) {
                tvTitle.setText(titleText);
            }
            limitEditText.setShowCountIndicator(presenter.showCountIndicator());
            // A minimum height of 0 dp from the presenter means unset, so 65 dp is used instead.
            if (presenter.getLimitEditTextMinHeightDp()!=0) {
                limitEditText.setMinHeight(ScreenUtil.dpToPx(presenter.getLimitEditTextMinHeightDp()));
            } else {
                limitEditText.setMinHeight(ScreenUtil.dpToPx(65));
            }
            limitEditText.setMaxCount(presenter.getMaxCount());
            limitEditText.setMinCount(presenter.getMinCount());
            limitEditText.setLimitMode(presenter.getLimitMode());
            setMaxCountFormatter(presenter.getMaxCountFormatter());
            limitEditText.setText(presenter.getAlterMessage());
            // After setText, which may cut the message to the maximum count.
            limitEditText.setSelection(limitEditText.getText().length());
            // Colours the counter when the limit is reached and returns it to the normal colour
            // once the text no longer reaches it.
            limitEditText.setOnLimitTriggerListener(new LimitEditText.OnLimitTriggerListener() {
                @Override
                public void onTrigger(int limit, boolean reach) {
                    if (reach) {
                        setCountIndicatorColor(R.color.color_fc6970);
                    } else {
                        setCountIndicatorColor(R.color.color_999999);
                    }
                }
            });
            // One-button mode shows only the centre button, and two-button mode shows only the
            // pair. Each background, colour and text resource is applied only when non-zero.
            if (presenter.isOnlyBtn()) {
                tvBtnCenter.setVisibility(View.VISIBLE);
                tvBtnLeft.setVisibility(View.GONE);
                tvBtnRight.setVisibility(View.GONE);
                if (presenter.getCenterBtnBgRes()!=0) {
                    tvBtnCenter.setBackgroundResource(presenter.getCenterBtnBgRes());
                }
                if (presenter.getCenterBtnTextColorRes()!=0) {
                    tvBtnCenter.setTextColor(context.getResources().getColor(presenter.getCenterBtnTextColorRes()));
                }
                if (presenter.getCenterBtnTextRes()!=0) {
                    tvBtnCenter.setText(presenter.getCenterBtnTextRes());
                }
            } else {
                tvBtnCenter.setVisibility(View.GONE);
                tvBtnLeft.setVisibility(View.VISIBLE);
                tvBtnRight.setVisibility(View.VISIBLE);
                if (presenter.getLeftBtnBgRes()!=0) {
                    tvBtnLeft.setBackgroundResource(presenter.getLeftBtnBgRes());
                }
                if (presenter.getLeftBtnTextColorRes()!=0) {
                    tvBtnLeft.setTextColor(context.getResources().getColor(presenter.getLeftBtnTextColorRes()));
                }
                if (presenter.getLeftBtnTextRes()!=0) {
                    tvBtnLeft.setText(presenter.getLeftBtnTextRes());
                }
                if (presenter.getRightBtnBgRes()!=0) {
                    tvBtnRight.setBackgroundResource(presenter.getRightBtnBgRes());
                }
                if (presenter.getRightBtnTextColorRes()!=0) {
                    tvBtnRight.setTextColor(context.getResources().getColor(presenter.getRightBtnTextColorRes()));
                }
                if (presenter.getRightBtnTextRes()!=0) {
                    tvBtnRight.setText(presenter.getRightBtnTextRes());
                }
            }
        }
        show();
    }

    @Override
    public void setCountIndicatorColor(@ColorRes int color) {
        limitEditText.setCountIndicatorColor(color);
    }

    @Override
    public void setCountIndicatorMargin(int left, int top, int right, int bottom) {
        limitEditText.setCountIndicatorMargin(ScreenUtil.dpToPx(left), ScreenUtil.dpToPx(top),
                ScreenUtil.dpToPx(right), ScreenUtil.dpToPx(bottom));
    }


    @Override
    public void setMaxCountFormatter(String formatter) {
        // A null or empty formatter keeps the field's current one, as does a string resource of 0
        // in the overload below.
        if (!TextUtils.isEmpty(formatter)) {
            limitEditText.setMaxCountFormatter(formatter);
        }
    }

    @Override
    public void setMaxCountFormatter(@StringRes int formatter) {
        if (formatter!=0) {
            limitEditText.setMaxCountFormatter(context.getString(formatter));
        }
    }

    @Override
    public void setPresenter(LimitEditTextTwoBtnDialogContract.Presenter presenter) {
        this.presenter = presenter;
        if (presenter != null) {
            presenter.setView(this, context);
        }
    }

    @Override
    public void setHint(@StringRes int hint) {
        // A resource of 0, or an empty string in the overload below, is ignored so the layout's
        // hint stays.
        if (hint!=0) {
            limitEditText.setHint(hint);
        }
    }

    @Override
    public void setHint(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            limitEditText.setHint(hint);
        }
    }

    @Override
    public boolean isMessageEmpty() {
        // Checks the raw text, so a message of only spaces is not empty; getMessage likewise
        // returns the text untrimmed.
        return TextUtils.isEmpty(limitEditText.getText().toString());
    }

    @Override
    public String getMessage() {
        return limitEditText.getText().toString();
    }

    @Override
    public void setCenterBtnWidthAndHeight(int width, int height) {
        // Width and height are given in dp.
        tvBtnCenter.getLayoutParams().width = ScreenUtil.dpToPx(width);
        tvBtnCenter.getLayoutParams().height = ScreenUtil.dpToPx(height);
    }

    @Override
    public void loading() {
        // These presenter-facing hooks map straight onto BaseDialog's loading dialog helpers.
        showLoadingDialog();
    }

    @Override
    public void loadFinish() {
        dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        if (presenter!=null) {
            // Each button id maps to its own presenter callback; any other id falls through with
            // no action.
            switch (v.getId()) {
                case R.id.tv_left:
                    presenter.onClickLeftBtn();
                    break;
                case R.id.tv_right:
                    presenter.onClickRightBtn();
                    break;
                case R.id.tv_center:
                    presenter.onClickCenterBtn();
                    break;
            }
        }
    }
}
