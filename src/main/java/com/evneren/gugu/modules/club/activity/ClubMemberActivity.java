/*
 * Shows one club's member list. open() puts the club id and name into an Intent, and onCreate
 * inflates the layout, then runs initView and initData in that order. initData puts the name in
 * the title bar and hosts a RefreshAndLoadMoreFragment built for ClubMemberController, adding the
 * club id to the fragment's arguments.
 */
package com.evneren.gugu.modules.club.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.club.controller.ClubMemberController;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;

public class ClubMemberActivity extends BaseActivity{
    private BackTitleBar titleBarView;

    /**
     * The extra keys "clubId" and "clubName" must match the keys that initData reads back from
     * getIntent().
     */
    public static void open(Context context, String clubId, String clubName) {
        Intent intent = new Intent();
        intent.putExtra("clubId", clubId);
        intent.putExtra("clubName", clubName);
        intent.setClass(context, ClubMemberActivity.class);
        IntentUtil.startActivity(context, intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_member);
        // initView has to run first because initData calls methods on titleBarView, which stays
        // null until findViewById assigns it.
        initView();
        initData();
    }

    private void initView() {
        titleBarView = (BackTitleBar) findViewById(R.id.titleBar);
    }

    private void initData() {
        String clubId = getIntent().getStringExtra("clubId");
        String clubName = getIntent().getStringExtra("clubName");
        titleBarView.setTitle(clubName);
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The controller class goes to newInstance rather than an instance, so the fragment
        // decides how the controller gets created.
        Fragment fragment = RefreshAndLoadMoreFragment.newInstance(ClubMemberController.class);
        // This relies on newInstance having already attached an arguments Bundle. The club id is
        // added to that same Bundle, which is then set again, so existing arguments stay in place.
        Bundle bundle = fragment.getArguments();
        bundle.putString("clubId", clubId);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
    }

    @Override
    public String getPageName() {
        return "2zmstzycy";
    }
}
