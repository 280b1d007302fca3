/*
 * Shows the regions the user joined on a screen with a back title bar, started through open from
 * any context. onCreate sets the layout and title, makes the bar's back button act like the system
 * back key, then places one RegionFragment into the container.
 */
package com.evneren.gugu.modules.home.square.region;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;

/**
 * 我的区域: hosts RegionFragment, the regions the user joined, under a back title bar.
 */
public class MyRegionActivity extends BaseActivity {

    private static final String TAG = "MyRegionActivity";

    public static void open(Context context) {
        context.startActivity(new Intent(context, MyRegionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_region);
        BackTitleBarView titleBarView = findViewById(R.id.title_bar);
        titleBarView.setTitle(R.string.square_my_region_title);
        titleBarView.setOnBackClickListener(view -> onBackPressed());
        // The fragment is added only on first creation, so a recreated screen keeps its restored
        // one; commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new RegionFragment(), TAG)
                    .commitNow();
        }
    }
}
