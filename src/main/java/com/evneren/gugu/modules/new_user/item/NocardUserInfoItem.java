/*
 * Shows the header variant for users without a card: only the intro text, and only while logged
 * in. The header type 0 matches UserHeaderItem.HEADER_NO_CARD.
 */
package com.evneren.gugu.modules.new_user.item;

import android.content.Context;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.user.transfer.UserProfile;

public class NocardUserInfoItem extends AbsUserInfoItem {
    private TextView tvDesc;

    public NocardUserInfoItem(Context context) {
        super(context);
    }

    protected void configData(UserProfile userProfile) {
        // When logged out, tvDesc keeps whatever the layout or an earlier bind left in it.
        if (SettingsManagement.isLogin()) {
            tvDesc.setText(userProfile.intro);
        }
    }

    protected void initView() {
        tvDesc = (TextView) findViewById(R.id.tv_desc);
    }

    protected int getHeaderType() {
        return 0;
    }

    protected int getLayoutRes() {
        return R.layout.item_user_nocard;
    }
}
