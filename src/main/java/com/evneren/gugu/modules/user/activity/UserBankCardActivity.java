/*
 * Shows a screen whose content is a RefreshAndLoadMoreFragment driven by UserBankCardController,
 * under a title bar whose back button acts like the system back key. open builds the intent
 * through a ContextProxy, and onCreate installs the fragment only on first creation.
 */
package com.evneren.gugu.modules.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.controllers.UserBankCardController;
import com.evneren.lib.app.ContextProxy;

public class UserBankCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bank_card);
        BackTitleBar titleBar = (BackTitleBar) findViewById(R.id.titleBarView);
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would put a second instance over it.
        if (savedInstanceState == null) {
            addFragment();
        }
    }

    /**
     * Starts the activity through the proxy's own startActivity rather than through a raw Context.
     */
    public static void open(ContextProxy contextProxy) {
        Intent intent = new Intent(contextProxy.getContext(), UserBankCardActivity.class);
        contextProxy.startActivity(intent);
    }

    private void addFragment() {
        RefreshAndLoadMoreFragment fragment = RefreshAndLoadMoreFragment.newInstance(UserBankCardController.class);
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, fragment).commit();
    }

}
