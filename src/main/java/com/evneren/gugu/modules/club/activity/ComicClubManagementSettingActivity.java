/*
 * Shows and toggles two club permissions: whether users may join, and whether join requests skip
 * review. Each onResume queries the current state through ComicClubPermissionsApi for the club id
 * held in SettingsManagement. setApplyJoinState and setApplyReviewState keep the cached booleans,
 * the on/off images and the review entry's visibility in step. A tap asks the server to flip one
 * flag, but only when the stored club post is 1, and the reply drives the same setters. The review
 * flag is also written to Settings.setClubAudit, which the management screen reads and writes as
 * well.
 */
package com.evneren.gugu.modules.club.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.club.api.ComicClubPermissionsApi;
import com.evneren.gugu.modules.club.model.ComicClubPermission;
import com.evneren.gugu.modules.club.model.ComicClubPermissionItem;
import com.evneren.gugu.modules.create.game.CreateUtils;

/**
 * 社团管理设置
 */
public class ComicClubManagementSettingActivity extends BaseActivity implements View.OnClickListener {

    private View mEnableJoinEntry;
    private ImageView mEnableJoinSwitcher;
    private View mEnableNoReviewEntry;
    private ImageView mEnableNoReviewSwitcher;

    private boolean canClick = true;
    private ComicClubPermissionsApi mPermissionsApi;
    /**
     * Last state known from the server; a tap sends the opposite value, and the change reply is
     * read against it.
     */
    private boolean mEnableJoin;
    private boolean mEnableNoReview;

    /**
     * Unlike ComicClubManagementActivity.open, this is not started for a result; the comicClubId
     * extra is set, but this class reads the id from SettingsManagement.
     */
    public static void open(Context context,String comicClubId) {
        Intent intent = new Intent();
        intent.putExtra("comicClubId", comicClubId);
        intent.setClass(context,ComicClubManagementSettingActivity.class);
        IntentUtil.startActivity(context, intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_club_management_setting);
        initView();
        initListener();

        // Must exist before onResume, which queries through it right after onCreate.
        mPermissionsApi = new ComicClubPermissionsApi(this);
    }

    private void initView() {
        BackTitleBar titleBarView = (BackTitleBar) findViewById(R.id.titleBar);
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mEnableJoinEntry = findViewById(R.id.comic_club_member_join);
        mEnableJoinSwitcher = (ImageView) findViewById(R.id.comic_club_member_join_img);
        mEnableNoReviewEntry = findViewById(R.id.comic_club_member_review);
        mEnableNoReviewSwitcher = (ImageView) findViewById(R.id.comic_club_member_review_img);
    }

    private void initListener() {
        mEnableJoinEntry.setOnClickListener(this);
        mEnableNoReviewEntry.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries on every resume so the switches reflect the server's state.
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initData() {
        queryPermissions();
    }

    private void queryPermissions() {
        mPermissionsApi.queryPermissions(SettingsManagement.getComicClubId(),
                new ComicClubPermissionsApi.PermissionQueryCallback() {
            @Override
            public void onQuerySuccess(ComicClubPermission permission) {
                // A null permission leaves the switches as they were; onError changes nothing
                // either.
                if (permission != null) {
                    setApplyJoinState(permission.isEnableJoinClub());
                    setApplyReviewState(permission.isEnableNoReview());
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void setApplyJoinState(boolean enableJoin) {
        mEnableJoin = enableJoin;
        switcherChange(mEnableJoinSwitcher, enableJoin);
        // The review switch only matters when joining is allowed; INVISIBLE keeps its layout space
        // instead of collapsing it.
        if (mEnableJoin) {
            mEnableNoReviewEntry.setVisibility(View.VISIBLE);
        } else {
            mEnableNoReviewEntry.setVisibility(View.INVISIBLE);
        }
    }

    private void setApplyReviewState(boolean enable) {
        mEnableNoReview = enable;
        // Mirrors the new value into Settings so that the management screen's cached audit flag
        // matches.
        Settings.setClubAudit(mEnableNoReview);
        switcherChange(mEnableNoReviewSwitcher, enable);
    }

    private void switcherChange(ImageView imageView, boolean enable) {
        if (enable) {
            imageView.setImageResource(R.drawable.on);
        } else {
            imageView.setImageResource(R.drawable.off);
        }
    }

    @Override
    public void onClick(View v) {
        if (!canClick) {
            CreateUtils.trace(this, "onClickNext() canClick = false", "没有数据，不能点击");
            return;
        }
        // 判断权限
        if (Settings.getComicClubPost() != 1) {
            CreateUtils.trace(this, "clickSetAdmin() 权限不足",
                    getResources().getString(R.string.comic_club_member_detail_insufficient_permissions));
            return;
        }
        switch (v.getId()) {
            case R.id.comic_club_member_join:
                clickChangeJoinState();
                break;
            case R.id.comic_club_member_review:
                clickChangeReviewState();
                break;
        }
    }

    private void clickChangeJoinState() {
        // Sends the inverse of the cached value; the switch changes only after the reply arrives.
        mPermissionsApi.changeJoinState(SettingsManagement.getComicClubId(), !mEnableJoin,
                new ComicClubPermissionsApi.PermissionChangeCallback() {
            @Override
            public void onPermissionChanged(ComicClubPermissionItem permission) {
                // A true isResult() flips the state and a false one keeps it. With mEnableJoin
                // false, a true result gives true != false, so the switch turns on; a false result
                // gives false != false, so it stays off.
                setApplyJoinState(permission.isResult() != mEnableJoin);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void clickChangeReviewState() {
        mPermissionsApi.changeNoReviewState(SettingsManagement.getComicClubId(), !mEnableNoReview,
                new ComicClubPermissionsApi.PermissionChangeCallback() {
            @Override
            public void onPermissionChanged(ComicClubPermissionItem permission) {
                // Same rule for review: with mEnableNoReview true, a true result turns it off and
                // a false result keeps it on.
                setApplyReviewState(permission.isResult() != mEnableNoReview);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void onBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        onBack();
        super.onBackPressed();
    }
}
