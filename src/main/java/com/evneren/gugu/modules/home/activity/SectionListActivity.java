/*
 * Lists sections in a single RefreshAndLoadMoreFragment driven by SectionListFragmentController.
 * open() starts the screen with no extras. onCreate sets the layout and back button before adding
 * the fragment.
 */
package com.evneren.gugu.modules.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.home.controller.SectionListFragmentController;

public class SectionListActivity extends BaseActivity {

    public static void open(Context context) {
        Intent intent = new Intent(context, SectionListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choicenessmore);
        BackTitleBarView titleBarView = (BackTitleBarView) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The fragment is added only on first creation. After recreation the fragment manager has
        // already restored it, and replacing again would swap in a fresh instance.
        if (savedInstanceState == null) {
            Fragment fragment = RefreshAndLoadMoreFragment.newInstance(SectionListFragmentController.class);
            getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, fragment).commit();
        }
    }
}
