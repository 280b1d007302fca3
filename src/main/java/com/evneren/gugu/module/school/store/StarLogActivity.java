/*
 * Hosts the star log screen by placing one StarLogListFragment into the layout's content
 * container.
 */
package com.evneren.gugu.module.school.store;

import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;

public class StarLogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_log);

        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content,
                    StarLogListFragment.newInstance()).commit();
        }
    }
}
