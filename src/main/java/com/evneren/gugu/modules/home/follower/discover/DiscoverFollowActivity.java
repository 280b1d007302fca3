/*
 * Hosts the follow-recommendation screen: a back title bar above a container filled with
 * FollowRecommendFragment. The static open method starts the activity from any Context with a
 * plain explicit Intent and no extras.
 */
package com.evneren.gugu.modules.home.follower.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.modules.home.follower.recommend.FollowRecommendFragment;

public class DiscoverFollowActivity extends BaseActivity {

    private static final String TAG = "DiscoverFollowActivity";

    public static void open(Context context) {
        Intent intent = new Intent(context, DiscoverFollowActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_follow);

        // The title bar's back button is routed to onBackPressed, so it behaves the same as the
        // system back key.
        BackTitleBarView titleBarView = (BackTitleBarView) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The fragment is added only on first creation. After recreation, the fragment manager
        // restores the existing fragment, so adding another would duplicate it. commitNow applies
        // the replace synchronously, before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.discover_container, FollowRecommendFragment.newInstance(), TAG)
                    .commitNow();
        }
    }
}
