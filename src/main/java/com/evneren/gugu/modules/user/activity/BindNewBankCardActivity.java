/*
 * Keeps the card-binding steps as fragments in one container and tracks which one is shown in
 * mCurrentFragment, which getCurrentFragment exposes. onCreate adds the first step only on a fresh
 * start and otherwise takes the fragment the manager restored. switchFragment hides the shown
 * step, shows or adds the next and pushes that change onto the back stack. onBackPressed undoes
 * one such change before it lets the activity close.
 */
package com.evneren.gugu.modules.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.modules.user.fragment.BindNewBankCardStep1Fragment;

/**
 * 绑定银行卡, in two steps: step 1 takes the holder and card number, step 2 verifies and binds.
 * Step 1 moves on through switchFragment; back from step 2 returns to step 1.
 */
public class BindNewBankCardActivity extends BaseActivity {

    private Fragment mCurrentFragment;

    public static void open(Context context) {
        context.startActivity(new Intent(context, BindNewBankCardActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_new_bank_card);
        BackTitleBarView titleBarView = findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(view -> onBackPressed());
        // After a restore the manager has already re-added its fragments, so adding step 1 here
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            mCurrentFragment = BindNewBankCardStep1Fragment.newInstence();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mCurrentFragment)
                    .commitNow();
        } else {
            mCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * Hides from and shows to; to is added on first use and the step is kept on the back stack.
     */
    public void switchFragment(Fragment from, Fragment to) {
        // Switching to the shown fragment would push a back stack entry that changes nothing.
        if (from == to) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (from != null) {
            ft.hide(from);
        }
        // Adding a fragment that is already added throws, so a step seen before is only shown
        // again.
        if (to.isAdded()) {
            ft.show(to);
        } else {
            ft.add(R.id.fragment_container, to);
        }
        // commit runs later, so mCurrentFragment names the new step before it is on screen.
        ft.addToBackStack(null).commit();
        mCurrentFragment = to;
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            // findFragmentById gives the last fragment added to the container, which can be a
            // hidden step, so any visible fragment found below replaces it.
            mCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    mCurrentFragment = f;
                }
            }
        } else {
            super.onBackPressed();
        }
    }
}
