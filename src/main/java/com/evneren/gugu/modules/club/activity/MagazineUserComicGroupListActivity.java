/*
 * Opens and hosts a list of one user's comic groups for a magazine stage, with a result going back
 * to the caller. Both open overloads put the same user ID, stage ID and current comic group list
 * into the Intent and start it for a result, one from an Activity and one from a Fragment.
 * onCreate then hands those extras to a RefreshAndLoadMoreFragment built around
 * MagazineUserComicGroupListController.
 */
package com.evneren.gugu.modules.club.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.modules.club.controller.MagazineUserComicGroupListController;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.MagazineStageComicGroup;

import java.util.ArrayList;

public class MagazineUserComicGroupListActivity extends BaseActivity {

    /**
     * The list goes in under the same key, "extra_magazine_stage_comic_list", that
     * MagazineStageMgrActivity reads back from its sort and add results.
     */
    public static void open(final Activity act, final int requestCode, final int stageID, final String userID, ArrayList<MagazineStageComicGroup> list){
        final Intent intent = new Intent(act, MagazineUserComicGroupListActivity.class);
        intent.putExtra("extra_user_id", userID);
        intent.putExtra("extra_magazine_stage_id",stageID);
        intent.putExtra("extra_magazine_stage_comic_list", list);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Starting through the Fragment means the result is delivered to that fragment's
     * onActivityResult rather than the host activity's.
     */
    public static void open(final Fragment fragment, final int requestCode, final int stageID, final String userID, ArrayList<MagazineStageComicGroup> list){
        final Intent intent = new Intent(fragment.getActivity(), MagazineUserComicGroupListActivity.class);
        intent.putExtra("extra_user_id", userID);
        intent.putExtra("extra_magazine_stage_id",stageID);
        intent.putExtra("extra_magazine_stage_comic_list", list);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_comic_group_list);
        initView();
    }

    private void initView(){
        BackTitleBarView mTitleBarView = findViewById(R.id.titleBarView);
        mTitleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // All launch extras are passed on unchanged to the fragment and its controller. The
        // replace runs on every onCreate, including recreation, so a new fragment always takes
        // over the container.
        Fragment fragment = RefreshAndLoadMoreFragment.newInstance(MagazineUserComicGroupListController.class, getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, fragment).commit();
    }
}
