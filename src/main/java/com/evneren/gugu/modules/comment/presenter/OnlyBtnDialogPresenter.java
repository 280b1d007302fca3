/*
 * Presenter for the two-button dialog. It creates the OnlyBtnDialog with itself as the data
 * source, so each text, background, color and click the dialog asks for is forwarded unchanged to
 * the model. Callers go through newInstance, which builds the presenter and shows the dialog in
 * one step.
 */
package com.evneren.gugu.modules.comment.presenter;

import android.content.Context;

import com.evneren.gugu.modules.comment.dialog.OnlyBtnDialog;
import com.evneren.gugu.modules.comment.interfaces.IOnlyBtnDialog;
import com.evneren.gugu.modules.comment.interfaces.IOnlyBtnDialogData;
import com.evneren.gugu.modules.comment.model.AbsOnlyBtnDialogModel;

/**
 * desc ： 只有按钮的弹窗 逻辑层
 */

public class OnlyBtnDialogPresenter implements IOnlyBtnDialogData {
    private Context context;
    // 内容、界面数据提供层
    private IOnlyBtnDialogData model;
    // 界面的加载和显示
    private IOnlyBtnDialog dialog;

    /**
     * 提供给外部调用的 new 新的实例，并显示弹窗
     * @param context
     * @param model
     * @return
     */
    public static OnlyBtnDialogPresenter newInstance(Context context, AbsOnlyBtnDialogModel model) {
        // The constructor builds the dialog, so it already exists when showDialog is called on the
        // next line.
        OnlyBtnDialogPresenter presenter = new OnlyBtnDialogPresenter(context, model);
        presenter.showDialog();
        return presenter;
    }

    /**
     * 私有构造函数，不允许外部直接 new
     * @param context
     * @param model
     */
    private OnlyBtnDialogPresenter(Context context, IOnlyBtnDialogData model) {
        this.context = context;
        this.model = model;
        // Passing this rather than model sends every dialog request through the forwarding methods
        // below.
        dialog = new OnlyBtnDialog(context, this);
    }

    @Override
    public int getBtnTopTextRes() {
        return model.getBtnTopTextRes();
    }

    @Override
    public int getBtnTopBgRes() {
        return model.getBtnTopBgRes();
    }

    @Override
    public int getBtnTopTextColorRes() {
        return model.getBtnTopTextColorRes();
    }

    @Override
    public int getBtnBottomTextColorRes() {
        return model.getBtnBottomTextColorRes();
    }

    @Override
    public int getBtnBottomTextRes() {
        return model.getBtnBottomTextRes();
    }

    @Override
    public int getBtnBottomBgRes() {
        return model.getBtnBottomBgRes();
    }

    @Override
    public int getDialogBgRes() {
        return model.getDialogBgRes();
    }

    @Override
    public void onClickBtnTop() {
        // The model handles the click entirely, and the presenter does not dismiss the dialog
        // itself.
        model.onClickBtnTop();
    }

    @Override
    public void onClickBtnBottom() {
        model.onClickBtnBottom();
    }

    @Override
    public void showDialog(){
        dialog.showDialog();
    }
}
