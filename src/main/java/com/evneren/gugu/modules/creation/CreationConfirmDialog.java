/*
 * Wraps the common command dialog as the confirm view: the accepted or rejected command goes to
 * the presenter before the base class's own handling runs.
 */
package com.evneren.gugu.modules.creation;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.utils.TPUtil;

public class CreationConfirmDialog extends CommandDialog implements CreationPresenter.ConfirmView {

    /**
     * Set through setPresenter, which the activity calls before each show.
     */
    private CreationPresenter mPresenter;

    public CreationConfirmDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void performAcceptCommand() {
        // The presenter is told first and then the base accept handling runs; a click that TPUtil
        // flags as too fast skips both.
        if(TPUtil.isFastClick()){
            return;
        }
        mPresenter.acceptConfirmCommend(mConfirmCommand);
        super.performAcceptCommand();
    }

    @Override
    protected void performRejectCommand() {
        // Same order as accept: a click flagged as too fast returns before the presenter or the
        // base reject handling sees it.
        if(TPUtil.isFastClick()){
            return;
        }
        mPresenter.rejectConfirmCommend(mConfirmCommand);
        super.performRejectCommand();
    }

    @Override
    public boolean isShow() {
        return false;
    }

    @Override
    public void setPresenter(CreationPresenter presenter) {
        this.mPresenter = presenter;
    }

    @NonNull
    @Override
    public CreationPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void setCommend(ConfirmCommand confirmCommand) {
        super.setCommand(confirmCommand);
    }
}
