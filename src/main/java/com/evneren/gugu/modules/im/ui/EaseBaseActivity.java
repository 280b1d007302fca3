package com.evneren.gugu.modules.im.ui;

import com.evneren.gugu.activity.BaseActivity;
import com.evneren.gugu.modules.im.controller.EaseHelper;

/**
 * Base of the Easemob chat screens. While one of them is in front the helper knows the app is in
 * the foreground, so arriving messages show in the chat instead of as notifications.
 */
public class EaseBaseActivity extends BaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        EaseHelper.getInstance().pushActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EaseHelper.getInstance().popActivity(this);
    }
}
