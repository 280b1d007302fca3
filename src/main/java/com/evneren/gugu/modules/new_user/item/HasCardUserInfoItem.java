package com.evneren.gugu.modules.new_user.item;

import android.content.Context;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.user.transfer.UserProfile;

/**
 * Header variant using the card layout and header type 1, so the avatar opens the editor with
 * true. It adds no extra views or data.
 */
public class HasCardUserInfoItem extends AbsUserInfoItem {


    public HasCardUserInfoItem(Context context) {
        super(context);
    }

    @Override
    protected void configData(UserProfile userProfile) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.item_user_has_card;
    }

    @Override
    protected int getHeaderType() {
        return 1;
    }

    @Override
    protected void initView() {

    }
}
