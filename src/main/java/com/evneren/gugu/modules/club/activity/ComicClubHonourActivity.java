/*
 * Shows a club's honour list. open() puts the club id under KEY_CLUBID. initView wires the back
 * button and reads the id back. An empty id makes it pass a message to CreateUtils.trace and
 * finish. Otherwise it places a RefreshAndLoadMoreFragment built for ComicClubHonourController
 * into frameContent, with the id in its arguments Bundle. The onResume and onBackPressed overrides
 * only call super.
 */
package com.evneren.gugu.modules.club.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.club.controller.ComicClubHonourController;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.create.game.CreateUtils;

/**
 * 漫画社荣誉界面
 */

public class ComicClubHonourActivity extends BaseActivity {
    /**
     * This one key is used for the Intent extra written by open, the read in initView and the
     * fragment's argument Bundle, so all three stay in step.
     */
    public static final String KEY_CLUBID = "KEY_CLUBID";

    public static void open(Context context, String clubid) {
        Intent intent = new Intent(context, ComicClubHonourActivity.class);
        intent.putExtra(KEY_CLUBID, clubid);
        IntentUtil.startActivity(context, intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_club_honour);
        initView();
    }

    private void initView() {
        BackTitleBar backTitleBar = (BackTitleBar) findViewById(R.id.titleBarView);
        backTitleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String clubId = getIntent().getStringExtra(ComicClubHonourActivity.KEY_CLUBID);
        // With an empty id the screen has nothing to load. Returning right after finish() keeps
        // the fragment from being created.
        if (TPUtil.isStrEmpty(clubId)) {
            CreateUtils.trace(this, "initView()", getString(R.string.match_list_empty));
            finish();
            return;
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_CLUBID, clubId);
            RefreshAndLoadMoreFragment fragment = RefreshAndLoadMoreFragment.newInstance(ComicClubHonourController.class, bundle);
            // replace rather than add swaps out any fragment already in frameContent instead of
            // stacking a second one.
            getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public String getPageName() {
        return "2zmstzyry";
    }
}
