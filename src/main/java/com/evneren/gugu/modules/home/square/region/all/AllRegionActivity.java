/*
 * Shows a list of regions filtered by a region type passed in the launching intent. open puts the
 * type in an extra, and onCreate reads it back to choose the title. The same type is passed to
 * RegionListFragment, which is added once into the fragment container.
 */
package com.evneren.gugu.modules.home.square.region.all;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;

/**
 * Lists the regions of one region_type (0 all, 2 official) through RegionListFragment.
 */
public class AllRegionActivity extends BaseActivity {

    private static final String TAG = "AllRegionActivity";
    private static final String EXTRA_REGION_TYPE = "extra_region_type";
    /**
     * This is the only type the class checks itself; every other value gets the all-regions title.
     */
    private static final int TYPE_OFFICIAL = 2;

    /**
     * No new-task flag is set, so the context should be an Activity.
     */
    public static void open(Context context, int regionType) {
        Intent intent = new Intent(context, AllRegionActivity.class);
        intent.putExtra(EXTRA_REGION_TYPE, regionType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_region);
        // Falls back to 0, meaning all regions, when the extra is missing.
        int regionType = getIntent().getIntExtra(EXTRA_REGION_TYPE, 0);
        BackTitleBarView titleBarView = findViewById(R.id.title_bar);
        // For example, type 2 shows the official title, while 0 or any other value shows the
        // all-regions title.
        titleBarView.setTitle(regionType == TYPE_OFFICIAL ? R.string.square_official_region_title : R.string.square_all_region_title);
        titleBarView.setOnBackClickListener(view -> onBackPressed());
        // Only on first creation. After recreation the fragment manager restores the fragment, so
        // adding it again would give two copies.
        if (savedInstanceState == null) {
            // commitNow runs the transaction synchronously, so the fragment is attached before
            // onCreate returns.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, RegionListFragment.newInstances(regionType), TAG)
                    .commitNow();
        }
    }
}
