/*
 * Observable model for one invited-user row. InviteInfoAdapter reads user_id 0 as an invitee
 * without an account, shown by mobile number instead of name.
 */
package com.evneren.gugu.modules.invite_activity.value;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

public class InviteUserVal extends BaseObservable {
    private String name;
    private String avatar;
    private String mobile;
    /**
     * A value of 0 switches the row to the mobile number and the unverified style.
     */
    private int user_id;

    public InviteUserVal(String name, String avatar, String mobile, int user_id) {
        this.name = name;
        this.avatar = avatar;
        this.mobile = mobile;
        this.user_id = user_id;
    }

    @Bindable
    public String getName() {
        return name;
    }

    @Bindable
    public String getAvatar() {
        return avatar;
    }

    @Bindable
    public String getMobile() {
        return mobile;
    }

    @Bindable
    public int getUser_id() {
        return user_id;
    }
}
