/*
 * Opens a screen that hosts the friend list fragment for calls, refusing to open while the user's
 * call state is anything other than -1.
 */
package com.evneren.gugu.module.live.friend;

import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;

public class RtcFriendListActivity extends BaseActivity {

    public static void open(ContextProxy contextProxy) {
        if (SettingsManagement.user().getCallState() != -1) {
            // Instead of opening, shows a toast saying a mic link is in progress.
            ToastUtils.show("当前正在连麦中…");
            return;
        }
        contextProxy.startActivity(new Intent(contextProxy.getContext(), RtcFriendListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtc_friend_list);
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.friend_list, RtcFriendListFragment.newInstance())
                    .commit();
        }
    }
}
