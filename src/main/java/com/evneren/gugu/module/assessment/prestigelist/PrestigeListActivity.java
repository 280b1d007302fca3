/*
 * Hosts PrestigeListFragment in the content container of its layout; open starts the screen from a
 * given context.
 */
package com.evneren.gugu.module.assessment.prestigelist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;

/**
 * My prestige records. The layout holds the prestige_value total that PrestigeListFragment fills
 * from each response.
 */
public class PrestigeListActivity extends BaseActivity {

    public static void open(Context context) {
        Intent intent = new Intent(context, PrestigeListActivity.class);
        // No new-task flag is added, so the context passed in should be an Activity.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prestige_list);

        // The fragment is only added on first creation. After recreation the fragment manager
        // restores it, and replacing it again would build a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content,
                    PrestigeListFragment.newInstance()).commit();
        }
    }
}
