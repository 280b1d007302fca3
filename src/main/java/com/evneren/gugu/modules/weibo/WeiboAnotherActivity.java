/*
 * Hosts a single WeiboInfoViewFragment for the club id passed by open(), with a back button and a
 * title chosen by whether the id is "0". Tapping the title bar posts a scroller_top WeiboEvent
 * with data 1, the same first argument the fragment is created with.
 */
package com.evneren.gugu.modules.weibo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.weibo.fragment.WeiboInfoViewFragment;

import org.greenrobot.eventbus.EventBus;

public class WeiboAnotherActivity extends BaseActivity {
    public static final String ANOTHER_CLUB_ID = "another_club_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_another_weibo);
        // Read without a default, and the title choice below calls equals on it, so the extra must
        // be set.
        String club_id = getIntent().getStringExtra(ANOTHER_CLUB_ID);
        BackTitleBarView titleBarView = (BackTitleBarView) findViewById(R.id.titleBar);
        titleBarView.setTitle(
                club_id.equals("0")
                ? R.string.weibo_info_club_title_0
                : R.string.weibo_info_club_title);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        titleBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeiboEvent event = new WeiboEvent();
                event.type = "scroller_top";
                event.data = 1;
                EventBus.getDefault().post(event);
            }
        });

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_view, WeiboInfoViewFragment.newInstance(1, true, club_id))
                    .commit();
        }
    }

    public static void open(Context context, String club_id) {
        Intent intent = new Intent(context, WeiboAnotherActivity.class);
        intent.putExtra(ANOTHER_CLUB_ID, club_id);
        context.startActivity(intent);
    }
}
