package com.evneren.gugu.modules.club.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.modules.club.controller.MagazineStageAddComicUserListController;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.MagazineStageComicGroup;

import java.util.ArrayList;

/**
 * Lists the club members whose serials can be added to a magazine stage. Picking a member opens
 * that member's serials; the chosen serials come back under "extra_magazine_stage_comic_list".
 */
public class MagazineStageAddComicUserListActivity extends BaseActivity {

    /**
     * stageID -1 means a stage that is not created yet.
     */
    public static void open(Activity act, int requestCode, int stageID, ArrayList<MagazineStageComicGroup> list) {
        Intent intent = new Intent(act, MagazineStageAddComicUserListActivity.class);
        intent.putExtra("extra_magazine_stage_id", stageID);
        intent.putExtra("extra_magazine_stage_comic_list", list);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_comic_group_list);
        BackTitleBarView titleBarView = findViewById(R.id.titleBarView);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The extras go to the controller unchanged, so it reads the keys open() writes.
        Fragment fragment = RefreshAndLoadMoreFragment.newInstance(MagazineStageAddComicUserListController.class, getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, fragment).commit();
    }
}
