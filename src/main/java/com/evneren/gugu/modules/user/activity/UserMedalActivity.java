/*
 * Hosts one medal list fragment built from UserMedalController for the user id passed in the
 * intent. The title reads as the user's own medals when that id equals Settings.getUserId(), and
 * as another user's otherwise. Tapping the title bar icon, the only view wired to this listener,
 * finishes the activity.
 */
package com.evneren.gugu.modules.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.titlebar.TitleBarView;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.controllers.UserMedalController;

/**
 * 勋章
 */
@Deprecated
public class UserMedalActivity extends BaseActivity implements View.OnClickListener {
    public static final String KEY_USERID = "key_userid";

    private TitleBarView mTitleBarView;

    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_medal);
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        mTitleBarView = (TitleBarView) findViewById(R.id.titleBarView);
        mUserId = getIntent().getStringExtra(KEY_USERID);
        // Comparison is made on the stored id, so a missing extra (null mUserId) gives the
        // other-user title.
        if (Settings.getUserId().equals(mUserId)) {
            mTitleBarView.getTitleView().setText(R.string.fragment_user_medal_title);
        } else {
            mTitleBarView.getTitleView().setText(R.string.fragment_user_achevement_other);
        }
        // This is the only listener set, so onClick finishes on any call.
        mTitleBarView.getIconView().setOnClickListener(this);
        addFragment();
    }

    public static void open(Context context, String userId) {
        Intent i = new Intent();
        i.putExtra(KEY_USERID, userId);
        i.setClass(context, UserMedalActivity.class);
        context.startActivity(i);
    }


    /**
     * 要查询的目标用户id
     */
    public String getMedalUserId() {
        // Lets code holding this activity read the id taken from KEY_USERID; null if the extra was
        // not set.
        return mUserId;
    }

    private void addFragment() {
        Fragment f = RefreshAndLoadMoreFragment.newInstance(UserMedalController.class);
        // replace clears anything already in frameContent before adding the new list fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, f).commit();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
