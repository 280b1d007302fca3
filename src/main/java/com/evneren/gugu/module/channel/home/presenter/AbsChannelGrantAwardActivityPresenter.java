/*
 * Abstract presenter for a screen that hands out gem and gold awards to channel members.
 * Subclasses supply the data request, the per-member amount handling, the submit step and the
 * tips, item text and header image, and they work with the channel id and two WealthInfo snapshots
 * kept here. The base adds two shared behaviours: it blocks leaving the screen while amounts are
 * entered, and it opens a member's page from the icon.
 */
package com.evneren.gugu.module.channel.home.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.evneren.gugu.data.model.channel.ChannelRewardMember;
import com.evneren.gugu.data.model.channel.WealthInfo;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.lib.app.mvp.MvpPresenter;

public abstract class AbsChannelGrantAwardActivityPresenter extends MvpPresenter<ChannelGrantAwardActivityAgencyPresenter.View> {
    protected String channelId;
    protected WealthInfo originalWealthInfo;
    /**
     * Starts as an empty WealthInfo, so subclasses can write into it right away;
     * originalWealthInfo has no initial value here.
     */
    protected WealthInfo tempWealthInfo = new WealthInfo();
    /**
     * Given once at construction; this class stores it but never reads it.
     */
    protected int type;

    public AbsChannelGrantAwardActivityPresenter(@NonNull ChannelGrantAwardActivityAgencyPresenter.View view,int type) {
        super(view);
        this.type = type;
    }

    /**
     * 请求接口
     */
    public abstract void requestData(String channelId);

    /**
     * 加载更多
     */
    public void loadMore(){

    }

    /**
     * 点击输入完钱刷新积分
     */
    public abstract void onClickInputMoney(ChannelRewardMember member);

    /**
     * 提交
     */
    public abstract void onClickSubmit();

    /**
     * 预退出
     */
    public boolean onPreExit() {
        // Any entered gems or gold block leaving the screen. For example, 0 gems plus 3 gold gives
        // 3, so the edit dialog opens and false tells the caller not to exit. Only a total of 0 or
        // less lets it return true.
        int countAward = getView().getAdapter().getCountGems() + getView().getAdapter().getCountGold();
        if (countAward > 0) {
            getView().showEditDialog();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 点击icon
     */
    public void onClickIcon(ChannelRewardMember member) {
        // Uses the view's activity as context and passes only the member id.
        AnotherNewActivity.open(getView().getActivity(), member.getId());
    }


    /**
     * 得到Tips
     */
    public abstract String getTipsText();

    /**
     * 得到Item Text
     */
    @StringRes
    public abstract int getItemText();

    /**
     * 得到头图资源
     */
    public abstract int getHeadImgRes();
}
