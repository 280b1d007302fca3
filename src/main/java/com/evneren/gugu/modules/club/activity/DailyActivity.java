/*
 * Hosts one of two task fragments in frameContent, chosen by the "type" extra: a
 * RefreshAndLoadMoreFragment driven by DailyTaskController for type 0, or a ComicClubTaskFragment
 * for type 1. The choice is made in onResume. It first reuses a fragment that the FragmentManager
 * already holds in the container, then creates one if needed, and adds it only when it is not yet
 * added. onNewIntent forwards an incoming bundle through ReceiverUtils and tells the club task
 * fragment to jump. Both the title-bar back button and the back key finish the activity directly.
 */
package com.evneren.gugu.modules.club.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.modules.club.fragment.ComicClubTaskFragment;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.home.controller.DailyTaskController;

/**
 * 每日任务
 */
public class DailyActivity extends BaseActivity {
    /**
     * Values of the "type" extra; they choose which fragment onResume shows.
     */
    public static final int TYPE_NO_ADD_CLUB = 0;
    public static final int TYPE_ADD_CLUB = 1;
    /**
     * Values of the "jumpType" extra, exposed through getmJumpType.
     */
    public static final int JUMP_TYPE_CLUB = 0;
    public static final int JUMP_TYPE_PERSONAL = 1;

    private int mType;
    private int mJumpType;
    private BaseFragment notAddComicClubFragment;
    private ComicClubTaskFragment hasJoinedFragment;
    private BaseFragment currentFragment;

    private FragmentManager fragmentManager;

    /**
     * Casts the context to Activity, so callers must pass an Activity. The result comes back to it
     * with request code 1018.
     */
    public static void open(Context context, int type, int jumpType) {
        Intent intent = new Intent(context, DailyActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("jumpType", jumpType);
        ((Activity)context).startActivityForResult(intent, 1018);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily);
        initView();
    }

    private void initView() {
        BackTitleBarView title_bar = (BackTitleBarView) findViewById(R.id.title_bar);
        title_bar.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onNewIntent never calls setIntent, so these reads always see the extras of the intent
        // that first launched the activity.
        mType = getIntent().getIntExtra("type", TYPE_NO_ADD_CLUB);
        mJumpType = getIntent().getIntExtra("jumpType", JUMP_TYPE_CLUB);
        switch (mType) {
            case TYPE_NO_ADD_CLUB:
                // When the field is still null but the container already holds a fragment of the
                // right type, for example one restored by the FragmentManager after recreation,
                // that fragment is reused instead of creating a second one.
                if (notAddComicClubFragment == null
                        && fragmentManager.findFragmentById(R.id.frameContent) instanceof BaseFragment) {
                    notAddComicClubFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.frameContent);
                }
                if (notAddComicClubFragment == null) {
                    notAddComicClubFragment = RefreshAndLoadMoreFragment.newInstance(DailyTaskController.class);
                }
                currentFragment = notAddComicClubFragment;
                break;
            case TYPE_ADD_CLUB:
                if (hasJoinedFragment == null
                        && fragmentManager.findFragmentById(R.id.frameContent) instanceof ComicClubTaskFragment) {
                    hasJoinedFragment = (ComicClubTaskFragment) fragmentManager.findFragmentById(R.id.frameContent);
                }
                if (hasJoinedFragment == null) {
                    hasJoinedFragment = ComicClubTaskFragment.newInstance();
                }
                currentFragment = hasJoinedFragment;
                break;
        }
        // onResume runs after every pause, so the isAdded check keeps the fragment from being
        // added again each time.
        if (currentFragment != null && !currentFragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.frameContent, currentFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds 0 (JUMP_TYPE_CLUB) until the first onResume reads the extra.
     */
    public int getmJumpType() {
        return mJumpType;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);


        // The bundle is forwarded with code 10 even when the extra is absent and the value is
        // null.
        Bundle bundle = intent.getBundleExtra("bundle");

        ReceiverUtils.sendReceiver(10, bundle);

        // The club fragment exists only after a type-1 onResume, so for type 0 nothing more
        // happens.
        if(hasJoinedFragment != null)
            hasJoinedFragment.onJumpClubTask();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the first back event (repeat count 0) and finishes; repeated events from a
        // held key fall through to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0){
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
