/*
 * Hosts a RefreshAndLoadMoreFragment driven by SectionListFragmentController. The fragment is
 * added only on a fresh start: after recreation the fragment manager restores the existing one,
 * and replacing it again would reset the list.
 */
package com.evneren.gugu.modules.home.recommend.special.old;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;

public class SectionListActivity extends BaseActivity {
    public static void open(Context context) {
        context.startActivity(new Intent(context, SectionListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choicenessmore);
        if (savedInstanceState == null) {
            RefreshAndLoadMoreFragment shareScanFragment = RefreshAndLoadMoreFragment.newInstance(SectionListFragmentController.class);
            getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, shareScanFragment).commit();
        }
    }
}
