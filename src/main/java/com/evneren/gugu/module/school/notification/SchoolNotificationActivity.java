/*
 * Hosts the school notification list. open sends users who are not logged in to the welcome screen
 * instead, and onCreate places a SchoolNotificationFragment into R.id.content.
 */
package com.evneren.gugu.module.school.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

public class SchoolNotificationActivity extends BaseActivity {

    public static void open(Context context) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(context, false);
        } else {
            context.startActivity(new Intent(context, SchoolNotificationActivity.class));
        }
    }
    
    /**
     * Unlike open, this does not check login.
     */
    public static Intent createIntent(@NonNull Context context) {
        return new Intent(context, SchoolNotificationActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_notification);
        // On recreation the fragment manager restores the existing fragment. Adding another here
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content, SchoolNotificationFragment.newInstance())
                    .commit();
        }
    }
}
