/*
 * Renders a two-button dialog whose texts and button actions all come from
 * IRemainingBalanceLackDialogPresenter. showDialog pulls the title, description and button labels
 * from the presenter and then shows the dialog. onRefresh re-reads only the description. Button
 * taps are forwarded to the presenter's left and right handlers; the dialog never dismisses
 * itself, so the presenter decides that.
 */
package com.evneren.gugu.modules.user.dialog;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.user.interfaces.IRemainingBalanceLackDialog;
import com.evneren.gugu.modules.user.interfaces.IRemainingBalanceLackDialogPresenter;

public class RemainingBalanceLackDialog extends BaseDialog implements IRemainingBalanceLackDialog, View.OnClickListener {

    private TextView tvTitle;
    private TextView tvDesc;
    private TextView tvLeftBtn;
    private TextView tvRightBtn;
    private TextView tvBg;

    private Context context;

    private IRemainingBalanceLackDialogPresenter presenter;

    public RemainingBalanceLackDialog(Context context, IRemainingBalanceLackDialogPresenter presenter) {
        super(context);
        this.context = context;
        this.presenter = presenter;

        // Inflated without a parent and set as the whole content; the description is bound to the
        // view with id tv_comic_name.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_remaining_balance_lack, null);
        setContentView(contentView);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        tvDesc = (TextView) contentView.findViewById(R.id.tv_comic_name);
        tvLeftBtn = (TextView) contentView.findViewById(R.id.tv_left_btn);
        tvRightBtn = (TextView) contentView.findViewById(R.id.tv_right_btn);
        tvLeftBtn.setOnClickListener(this);
        tvRightBtn.setOnClickListener(this);
    }

    /**
     * A null title keeps whatever text the view already has.
     */
    public void setTitle() {
        CharSequence titleText = presenter.getTitleText();
        if (titleText != null) {
            tvTitle.setText(titleText);
        }
    }

    /**
     * A null description hides the view; otherwise LinkMovementMethod is set so clickable spans in
     * the text respond to taps.
     */
    public void setDesc(){
        CharSequence descText = presenter.getDescText();
        if (descText != null){
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(descText);
            tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tvDesc.setVisibility(View.GONE);
        }
    }

    /**
     * A resource id of 0 means keep the layout's label; each getter is called twice, once to test
     * and once to apply.
     */
    public void setBtnStyle() {
        if (presenter.getLeftBtnTextRes() != 0) {
            tvLeftBtn.setText(presenter.getLeftBtnTextRes());
        }
        if (presenter.getRightBtnTextRes() != 0) {
            tvRightBtn.setText(presenter.getRightBtnTextRes());
        }
    }


    @Override
    public void onRefresh() {
        setDesc();
    }

    /**
     * All content is filled before show(), so the dialog first appears with its final texts.
     */
    @Override
    public void showDialog() {
        setBgColor();
        setTitle();
        setDesc();
        setBtnStyle();
        show();
    }

    @Override
    public void setBgColor() {

    }

    /**
     * Clicks only notify the presenter; any closing or navigation happens there.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_btn:
                presenter.onClickLeftBtn();
                break;
            case R.id.tv_right_btn:
                presenter.onClickRightBtn();
                break;
        }
    }

}
