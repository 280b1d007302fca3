/*
 * Hosts a drama home fragment under a back title bar and uses the title bar's action text as the
 * entry point for creating a new play. open starts the screen. onCreate wires the action text to
 * onCreatePlaysClick, which sends unregistered users to the welcome flow instead of the create
 * screen.
 */
package com.evneren.gugu.modules.plays;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.movie.home.drama.DramaHomeFragment;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.drama.single.AddDramaSingleActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

/**
 * 话游界面
 */
public class PlaysActivity extends BaseActivity {

    public static void open(Context context) {
        IntentUtil.startActivity(context, PlaysActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plays);
        BackTitleBar backTitleBar = (BackTitleBar) findViewById(R.id.titleBar);
        backTitleBar.setOnBackTitleListener(new BackTitleBar.OnBackTitleListener() {
            @Override
            public void onClickActionText(BackTitleBar titleBar, TextView tvAction) {
                super.onClickActionText(titleBar, tvAction);
                onCreatePlaysClick();
            }
        });
        UITools.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_1e2036));
        UITools.setIsLightStatusBar(this, false);

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, so it is not created a second time.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.drama_area, Fragment.instantiate(this, DramaHomeFragment.class.getName()))
                    .commit();
        }
    }

    private void onCreatePlaysClick() {
        // The click is tracked before the registration check, so it is recorded whether or not the
        // user can create.
        UmengTrackUtils.track(UMActionId.UM_20171116_8);
        if (Settings.isRegistered()) {
            AddDramaSingleActivity.openCreate(this);
        } else {
            // Sets is_login_recover to true in the global settings before opening the welcome
            // screen with its flag set.
            SettingsManagement.global().put("is_login_recover", true);
            WelcomeActivity.openWelcome(this, true);
        }

    }
}
