/*
 * Turns the first-time nickname presenter into an edit presenter. It shows an edit title and a
 * back icon, and after a successful save it posts a CommonEvent and returns to the previous screen
 * instead of moving on to recommendations.
 */
package com.evneren.gugu.modules.welcome.presenter;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.welcome.SettingNicknameActivity;
import com.evneren.gugu.modules.welcome.contract.SettingNicknameActivityContract;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改昵称界面的Presenter
 */
public class EditNicknameActivityPresenter extends SettingNicknameActivityPresenter {

    public EditNicknameActivityPresenter(SettingNicknameActivityContract.View view) {
        super(view);
    }

    @Override
    public int getTitleBarTitleRes() {
        return R.string.eia_edit_nickname;
    }

    @Override
    public boolean isShowBackIcon() {
        return true;
    }

    @Override
    public void onUpdateNickNameSuccessNext() {
        CreateUtils.trace(this, "onUpdateNickNameSuccessNext() ", activity, R.string.update_success);
        EventBus.getDefault().post(new CommonEvent(3));
        // onBackPressed finishes the screen here because isShowBackIcon returns true; a view that
        // is not this activity is left open.
        if (view instanceof SettingNicknameActivity) {
            ((SettingNicknameActivity) view).onBackPressed();
        }
    }

}
