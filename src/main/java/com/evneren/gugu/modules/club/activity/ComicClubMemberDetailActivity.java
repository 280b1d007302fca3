/*
 * Shows one club member's profile and lets the viewer open the member's homepage, remove the
 * member, or toggle admin status. Every onResume fetches the member by the userId extra. A
 * successful fetch fills the views, stores the member's post in currentPost and unlocks taps
 * through canClick. The remove and admin actions compare the viewer's post from Settings with
 * currentPost before calling the club repository. Removal finishes the screen on success; the
 * admin toggle updates the switch icon and currentPost in place.
 */
package com.evneren.gugu.modules.club.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.model.club.ComicClubMember;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.functions.Consumer;

/**
 * 漫画社成员资料
 *
 */
public class ComicClubMemberDetailActivity extends BaseActivity implements View.OnClickListener {
    private BackTitleBar titleBarView;
    private View homePage,setAdmin,removeMember;
    private UserAvatar memberIcon;
    private TextView memberName;
    private UserLevelView memberLevel;
    private TextView memberJoinTime;
    private ImageView mamberSetPost;
    private ComicClubQuitDialog dialog;

    private int userId;
    /**
     * Holds the member's post as normalized by setIsAdmin: 2 for types 1 or 2, and 3 for anything
     * else. It is the value passed to the remove and set-admin checks.
     */
    private int currentPost;
    /**
     * Stays false until the first successful fetch, so onClick ignores taps while userId and
     * currentPost are still unloaded.
     */
    private boolean canClick = false;

    public static void open(Context context, int userId) {
        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        intent.setClass(context, ComicClubMemberDetailActivity.class);
        IntentUtil.startActivity(context, intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_club_member_detail);
        initView();
        initListener();
    }

    private void initView() {
        titleBarView = findViewById(R.id.titleBar);
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        homePage = findViewById(R.id.comic_club_member_homePage);
        setAdmin = findViewById(R.id.comic_club_member_setAdmin);
        removeMember = findViewById(R.id.comic_club_member_remove);
        memberIcon = findViewById(R.id.comic_club_member_icon);
        memberName = findViewById(R.id.comic_club_member_name);
        memberLevel = findViewById(R.id.user_level);
        memberJoinTime = findViewById(R.id.comic_club_member_join_time);
        mamberSetPost = findViewById(R.id.comic_club_member_admin_post);
    }

    private void initListener() {
        homePage.setOnClickListener(this);
        setAdmin.setOnClickListener(this);
        removeMember.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initData() {

        // Re-read on every resume; a missing extra gives 0, which returns before any request and
        // leaves canClick false.
        userId = getIntent().getIntExtra("userId", 0);
        if (userId == 0) {
            CreateUtils.trace(this, "initData() userId = 0");
            return;
        }

        RepositoryProvider.providerClub().getClubMemberInfo(String.valueOf(userId))
                .compose(ComicClubMemberDetailActivity.this.<ComicClubMember>bindLoadingAndLife(null, true))
                .subscribe(new Consumer<ComicClubMember>() {
                    @Override
                    public void accept(ComicClubMember response) {
                        canClick = true;
                        // Overwritten two lines later by setIsAdmin, which maps the raw type to 2
                        // or 3. For example, a type of 1 ends as currentPost 2.
                        currentPost = response.getType().getMember_type_id();
                        setMemberMsg(response);
                        setIsAdmin(response.getType().getMember_type_id());
                        setJoinTime(response.getJoin_time());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    private void setMemberMsg(ComicClubMember member) {
        if (member != null) {
            // The avatar and identity badge are only updated when an avatar URL is present; name
            // and level are always set. The avatar is requested at the pixel size of 50 dp.
            if (!TextUtils.isEmpty(member.getAvatar())) {
                memberIcon.setUserAvatar(member.getIs_vip() == 1, TPUtil.parseAvatarForSize(member.getAvatar(), ScreenUtil.dpToPx(50)));
                memberIcon.setIdentity(member.getIdentityLevel());
            }
            memberName.setText(member.getName());
            memberLevel.setLevel(member.getUserLevel());
        }
    }

    private void setIsAdmin(int postType) {
        // Types 1 and 2 both show the "on" switch and collapse to 2; every other type shows "off"
        // and becomes 3.
        if (postType == 1 || postType == 2) {
            mamberSetPost.setImageResource(R.drawable.on);
            currentPost = 2;
        } else {
            mamberSetPost.setImageResource(R.drawable.off);
            currentPost = 3;
        }
    }

    private void setJoinTime(String joinTime) {
        memberJoinTime.setText(joinTime);
    }

    private void onBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        onBack();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // A tap before data has loaded is only traced, so no action runs with a zero userId.
        if (!canClick) {
            CreateUtils.trace(this, "onClickNext() 没有数据", "没有数据，不能点击");
            return;
        }

        switch (view.getId()) {
            case R.id.comic_club_member_homePage:
                CreateUtils.trace(this, "onClickNext() 个人主页");
                AnotherNewActivity.open(this, String.valueOf(userId));
                break;
            case R.id.comic_club_member_remove:
                CreateUtils.trace(this, "onClickNext() 移出漫画社");
                clickRemoveClick(currentPost);
                break;
            case R.id.comic_club_member_setAdmin:
                CreateUtils.trace(this, "onClickNext() 设为管理员");
                clickSetAdmin(currentPost);
                break;
        }
    }

    /**
     * Returns true only when the viewer's post from Settings is strictly smaller than the
     * target's. For example, a viewer of 1 against 2 gives true, while a viewer of 2 against 2
     * gives false.
     */
    private boolean checkPost(int type) {
        boolean flag;
        int currentPost = Settings.getComicClubPost();
        if (currentPost < type) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    private void clickRemoveClick(int type) {
        // Since currentPost is 2 or 3, a viewer with post 1 passes for every member, a viewer with
        // post 2 passes only for type-3 members, and anyone else is refused.
        if (!checkPost(type)) {
            CreateUtils.trace(this, "clickRemoveClick() 权限不足", getResources().getString(R.string.error_permission_denied));
            return;
        }
        if (dialog == null) {
            dialog = new ComicClubQuitDialog(this);
        }
        String dialogMsg = getResources().getString(R.string.comic_club_member_detail_remove_dialog_title);
        String dialogInfo = getResources().getString(R.string.comic_club_member_detail_remove_dialog_msg);
        String left = getResources().getString(R.string.comic_club_member_management_setting_quit_left);
        String right = getResources().getString(R.string.comic_club_member_detail_remove_dialog_right);
        dialog.setDialogMsg(dialogMsg,dialogInfo,left,right);
        // The listener is set again on each tap; it reads the userId field when the confirm button
        // is pressed.
        dialog.setOnRightBtnClickListener(new BaseDialog.OnRightBtnClickListener() {
            @Override
            public void onRightBtn() {
                RepositoryProvider.providerClub().removeClubMember(String.valueOf(userId))
                        .compose(ComicClubMemberDetailActivity.this.<JsonElement>bindLoadingAndLife(null, true))
                        .subscribe(new Consumer<JsonElement>() {
                            @Override
                            public void accept(JsonElement response) {
                                ToastUtils.show(R.string.comic_club_member_detail_remove_success);
                                // On success the screen closes, and the member list reloads in its
                                // onResume.
                                finish();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtils.e(throwable);
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            }
                        });
            }
        });
        dialog.show();
    }

    private void clickSetAdmin(int type) {
        int mamberCurrentPost = Settings.getComicClubPost();
        // Only a viewer whose post is exactly 1 may change admin status; every other value is
        // refused with a trace message.
        if (mamberCurrentPost != 1) {
            CreateUtils.trace(this, "clickSetAdmin() 权限不足", getResources().getString(R.string.comic_club_member_detail_insufficient_permissions));
            return;
        }
        int post = -1;
        // The status flips between the two values: 3 becomes 2 (grant admin) and 2 becomes 3
        // (revoke). Any other value keeps -1 and sends no request.
        if (type == 3) {
            post = 2;
        } else if (type == 2) {
            post = 3;
        } else {
            post = -1;
        }
        if (post != -1) {

            final int at = post;
            RepositoryProvider.providerClub().changeMemberType(String.valueOf(userId), post)
                    .compose(ComicClubMemberDetailActivity.this.<JsonElement>bindLoadingAndLife(null,true))
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement jsonElement) {
                            ToastUtils.show(R.string.comic_club_member_detail_change_type_success);
                            // Reusing setIsAdmin flips both the icon and currentPost, so a second
                            // tap sends the opposite change without refetching. For example, at =
                            // 2 shows "on" and stores 2.
                            setIsAdmin(at);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
        }
    }
}
