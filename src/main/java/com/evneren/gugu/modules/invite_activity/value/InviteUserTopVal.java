/*
 * Observable model for the invite header, exposing its counts as strings for data binding and
 * holding the progress bar data for code to apply by hand.
 */
package com.evneren.gugu.modules.invite_activity.value;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

public class InviteUserTopVal extends BaseObservable {
    private int num;
    private int gems;
    private int coins;
    private int invitee_num;
    private String is_double;
    private InviteProgressBarVal inviteProgressBarVal;

    public InviteUserTopVal(int num, int gems, int coins, int invitee_num, String is_double, InviteProgressBarVal inviteProgressBarVal) {
        this.num = num;
        this.gems = gems;
        this.coins = coins;
        this.invitee_num = invitee_num;
        this.is_double = is_double;
        this.inviteProgressBarVal = inviteProgressBarVal;
    }

    @Bindable
    public String getNum() {
        return String.valueOf(num);
    }

    @Bindable
    public String getGems() {
        return String.valueOf(gems);
    }

    @Bindable
    public String getInvitee_num() {
        // Text is built from num, not from invitee_num: 3 gives "3 人已接受邀请", while 0 or less gives
        // "暂无邀请记录".
        return num > 0? num + " 人已接受邀请" : "暂无邀请记录";
    }

    public InviteProgressBarVal getInviteProgressBarVal() {
        return inviteProgressBarVal;
    }

    @Bindable
    public String getIs_double() {
        return is_double;
    }

    public String getCoins() {
        return String.valueOf(coins);
    }
}
