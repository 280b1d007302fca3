/*
 * Shows a club's management page: the header, the member count, up to five member avatars with an
 * add-member slot, and the club's join permission. Each onResume reads the club id and member type
 * from the launching intent. It then loads the club info through ClubApi and the permissions
 * through ComicClubPermissionsApi, unless a header-edit result has just arrived. The member type
 * gates actions: type 1 is sent to dismissal instead of quitting, and type 3 cannot open settings.
 * A successful quit records TYPE_QUIT in finishType, and onBackPressed returns it to the caller,
 * which decodes it with handleChooseOnResult.
 */
package com.evneren.gugu.modules.club.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.club.ClubHomePageData;
import com.evneren.gugu.data.model.club.ComicClubMember;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.club.api.ClubApi;
import com.evneren.gugu.modules.club.api.ComicClubPermissionsApi;
import com.evneren.gugu.modules.club.model.ComicClubPermission;
import com.evneren.gugu.modules.club.widget.ClubDetailsHeaderView;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.List;

/**
 * 社团管理
 */
public class ComicClubManagementActivity extends BaseActivity implements View.OnClickListener, ComicClubPermissionsApi.PermissionQueryCallback {

    private TextView mPermissionText;
    private View.OnClickListener addMemberOnClickListener;
    private TextActionTitleBar titleBarView;
    private ComicClubQuitDialog quitDialog;
    private View comicClubMemberMore;
    private TextView memberCount;
    private UserAvatar member1, member2, member3, member4, member5;
    private ClubDetailsHeaderView clubDetailsHeaderView;
    private UserAvatar[] members;
    private String comicClubId;
    /**
     * Sent back as the "extra_data" result; it stays 0 unless the quit request succeeds.
     */
    private int finishType;   // 结束方式, TYPE_QUIT 表示已退社
    /**
     * Re-read from the intent on each resume; quitClub compares it with 1 and entrySetting with 3.
     */
    private int memberTypeId;
    private static final int TYPE_QUIT = 1;
    private boolean canClick = true;
    /**
     * Set by onActivityResult so the onResume that follows does not reload the page over the
     * edited header; cleared once that resume consumes it.
     */
    private boolean editHeader = false;
    /**
     * Shared by open and handleChooseOnResult so that a caller can match this screen's result.
     */
    private static final int REQUEST_CODE = 102;
    private ComicClubPermissionsApi mPermissionsApi;

    private View mSettingEntry;

    /**
     * Starts the screen for a result; the caller should pass its onActivityResult arguments to
     * handleChooseOnResult.
     */
    public static void open(Context context, String comicClubId, int memberTypeId) {
        Bundle bundle = new Bundle();
        bundle.putString("comicClubId", comicClubId);
        bundle.putInt("memberTypeId", memberTypeId);
        IntentUtil.startActivityForResult(context, ComicClubManagementActivity.class, REQUEST_CODE, bundle);
    }

    /**
     * Returns false without calling back when there is no callback, the request or result code
     * doesn't match, or data is null. Otherwise it reports true for "still a member" and false
     * when the screen ended with TYPE_QUIT. A result with no "extra_data" reads as 0 and so
     * reports true.
     */
    public static boolean handleChooseOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<Boolean> callback) {
        if (callback == null) {
            return false;
        }
        if (requestCode != REQUEST_CODE || resultCode != RESULT_OK) {
            return false;
        }
        if (data == null) {
            return false;
        }
        int code = data.getIntExtra("extra_data", 0);

        if (code == TYPE_QUIT) {
            callback.onResult(false);
        } else {
            callback.onResult(true);
        }
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_club_management);
        initView();
        initListener();
    }

    private void initView() {
        comicClubMemberMore = findViewById(R.id.comic_club_member_more);
        memberCount = (TextView) findViewById(R.id.comic_club_member_count);
        member1 = (UserAvatar) findViewById(R.id.comic_club_member_icon_1);
        member2 = (UserAvatar) findViewById(R.id.comic_club_member_icon_2);
        member3 = (UserAvatar) findViewById(R.id.comic_club_member_icon_3);
        member4 = (UserAvatar) findViewById(R.id.comic_club_member_icon_4);
        member5 = (UserAvatar) findViewById(R.id.comic_club_member_icon_5);

        titleBarView = (TextActionTitleBar) findViewById(R.id.titleBar);
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleBarView.setActionLabel(R.string.comic_club_management_quit);
        // The analytics event is sent before the quit flow starts.
        titleBarView.setOnActionClickListener(v -> {
            AnalyticsUtil.trackEvent("jy326");
            LogUtils.d("onClickNext() 退社");
            quitClub();
        });
        clubDetailsHeaderView = (ClubDetailsHeaderView) findViewById(R.id.comic_club_header);
        // Slot order matters: setMemberIcon indexes this array by member position, and the slot
        // after the last member becomes the add-member button.
        members = new UserAvatar[]{member1, member2, member3, member4, member5};
        clubDetailsHeaderView.setViewVisibility(1);
        mSettingEntry = findViewById(R.id.setting_entry);

        mPermissionText = findViewById(R.id.club_manage_permission_text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from settings, the member list or recruitment
        // refreshes the page.
        initData();
    }

    private void initData() {
        // Both values are re-read from the intent each time; comicClubId is later overwritten with
        // the id in the server response.
        comicClubId = getIntent().getStringExtra("comicClubId");
        memberTypeId = getIntent().getIntExtra("memberTypeId", 0);

        // An unset id shows a parse-error toast and skips both the info request and the permission
        // request.
        if (StringUtils.isUnsetID(comicClubId)) {
            ToastUtils.show(R.string.data_parse_error);
            return;
        }
        // After a header edit, this resume only clears the flag; the return also skips the
        // permission query below.
        if (editHeader) {
            editHeader = false;
            return;
        } else {
            clubDetailsHeaderView.setMemberTypeId(memberTypeId);
            ClubApi.getClubManageInfo(comicClubId, new SingleTypeCallback<ClubHomePageData>(ComicClubManagementActivity.this) {
                @Override
                protected void onStart() {
                    showLoadingDialog();
                }

                @Override
                public void onSuccess(ClubHomePageData data) {
                    // Caches the club's no-audit flag in Settings, the same value the settings
                    // screen writes.
                    Settings.setClubAudit(data.getNo_audit());
                    editHeader = false;
                    comicClubId = data.getClub_id();
                    setMemberCount(data.getMember_num());
                    setMemberIcon(data.getMember_list());
                    setHeaderMsg(data.getLogo_url(), data.getName(), data.getDescp());
                }

                @Override
                public void onFail(String message) {
                    CreateUtils.trace(this, message);
                }

                @Override
                protected void onFinally() {
                    dismissLoadingDialog();
                }
            });
        }
        // Created lazily once and reused across resumes.
        if (mPermissionsApi == null) {
            mPermissionsApi = new ComicClubPermissionsApi(this);
        }
        // The result arrives in this activity's onQuerySuccess or onError.
        mPermissionsApi.queryPermissions(comicClubId, this);
    }

    private void initListener() {
        comicClubMemberMore.setOnClickListener(this);
        addMemberOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRecruitment();
            }
        };

        mSettingEntry.setOnClickListener(this);
    }

    /**
     * 设置社团成员数
     */
    private void setMemberCount(int memberNum) {
        String string = String.format(getResources().getString(R.string.comic_club_management_member_count), String.valueOf(memberNum));
        memberCount.setText(string);
    }

    /**
     * 设置社团成员, 最多显示5个头像, 成员头像之后的位置显示添加成员图标
     */
    private void setMemberIcon(List<ComicClubMember> member) {

        // Five slots: with n ≤ 4 members, slots 0..n-1 show avatars, slot n becomes the add button
        // and the rest are hidden. For example, 2 members fill slots 0 and 1, slot 2 adds, and
        // slots 3 and 4 go invisible. With more members, only the first four are shown and member5
        // becomes the add button.
        if (member.size() <= 4) {
            for (int i = 0, len = member.size(); i < len; i++) {
                members[i].setVisibility(View.VISIBLE);
                members[i].setUserAvatar(member.get(i).getIs_vip() == 1,
                        TPUtil.parseAvatarForSize50(member.get(i).getTitle_img()));
                members[i].setIdentity(member.get(i).getIdentityLevel());
                // When a shown member is the signed-in user, whose id is parsed from its stored
                // string form, that member's type id is stored as the club post, which recruitment
                // and the settings screen check later.
                if (member.get(i).getUserId() == TypeParseUtil.parseInt(SettingsManagement.getUserId())) {
                    updatePost(member.get(i).getType().getMember_type_id());
                }
            }
            int curPos = member.size();
            members[curPos].setVisibility(View.VISIBLE);
            members[curPos].setPlaceHolderImage(R.drawable.btn_club_add_member);
            members[curPos].setOnClickListener(addMemberOnClickListener);
            // Hides the trailing slots so that a shrinking list leaves no stale avatars behind.
            for (int j = curPos + 1, i = members.length; j < i; j++) {
                members[j].setVisibility(View.INVISIBLE);
            }
        } else {
            for (int i = 0, i2 = members.length - 1; i < i2; i++) {
                members[i].setVisibility(View.VISIBLE);
                members[i].setUserAvatar(member.get(i).getIs_vip() == 1,
                        TPUtil.parseAvatarForSize50(member.get(i).getTitle_img()));
                members[i].setIdentity(member.get(i).getIdentityLevel());
                if (member.get(i).getUserId() == TypeParseUtil.parseInt(SettingsManagement.getUserId())) {
                    updatePost(member.get(i).getType().getMember_type_id());
                }
            }
            // member5 is the same view as members[4], the last slot.
            member5.setVisibility(View.VISIBLE);
            member5.setPlaceHolderImage(R.drawable.btn_club_add_member);
            member5.setOnClickListener(addMemberOnClickListener);
        }
    }

    //  更新身份
    private void updatePost(int level) {
        Settings.setComicClubPost(level);
    }

    /**
     * 设置社团信息
     */
    private void setHeaderMsg(String logoUrl, String name, String descp) {
        clubDetailsHeaderView.setData(1, logoUrl, name, descp);
    }

    /**
     * Stores finishType as the result before finishing, so handleChooseOnResult can tell a quit
     * from a normal exit.
     */
    private void onBack() {
        Intent intent = new Intent();
        intent.putExtra("extra_data", finishType);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        onBack();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Marks the next resume to skip reloading, then lets the header view handle the result it
        // requested.
        editHeader = true;
        clubDetailsHeaderView.setEditComicClub(true);
        clubDetailsHeaderView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (!canClick) {
            ToastUtils.show("没有数据，不能点击");
            return;
        }
        if (v.getId() == R.id.setting_entry) {
            entrySetting();
            return;
        }
        if (v.getId() == R.id.comic_club_member_more) {  //顶部的查看更多
            ComicClubMemberActivity.open(this, comicClubId, 1);
        }
    }

    private void entrySetting() {
        // 判断权限
        if (memberTypeId == 3) {
            ToastUtils.show(R.string.comic_club_member_root_check_toast);
            return;
        }
        ComicClubManagementSettingActivity.open(this, comicClubId);
    }

    private void quitClub() {
        // Type 1 members are sent to the dismissal screen; every other type confirms in a dialog.
        if (memberTypeId == 1) {
            ComicClubDismissActivity.open(this);
        } else {
            String quit = getResources().getString(R.string.comic_club_member_management_setting_quit);
            String quitMsg = getResources().getString(R.string.comic_club_member_management_setting_quit_msg);
            String quitLeft = getResources().getString(R.string.comic_club_member_management_setting_quit_left);
            String quitRight = getResources().getString(R.string.comic_club_member_management_setting_quit_right);
            // Only the negative button, labelled with the "right" string, triggers the quit; the
            // positive button has no listener and only closes the dialog.
            new CommandDialog.Builder(this)
                    .setTitle(quit)
                    .setMessage(quitMsg)
                    .setPositiveButton(quitLeft, null)
                    .setNegativeButton(quitRight, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            quitClubByApi();
                        }
                    }).show();
        }
    }

    private void quitClubByApi() {
        // Uses the club id stored in SettingsManagement, not the comicClubId field.
        ClubApi.quitClub(SettingsManagement.getComicClubId(),
                new StatusLoadingCallback(this) {
                    @Override
                    public void onSuccess() {
                        // Clears the stored club id, then sets TYPE_QUIT before onBackPressed so
                        // that the result tells the caller the user left.
                        SettingsManagement.user().put("comicClubId", "");
                        ToastUtils.show(R.string.comic_club_dismiss_quit_success);
                        finishType = TYPE_QUIT;
                        onBackPressed();
                    }

                    @Override
                    public void onFail(String message) {
                        CreateUtils.trace(this, message);
                    }
                });
    }

    /**
     * 点击招募新人
     */
    private void clickRecruitment() {
        AnalyticsUtil.trackEvent("jy327");
        // Club post 3, as stored by updatePost, blocks recruiting with a hint toast.
        if (Settings.getComicClubPost() == 3) {
            ToastUtils.show(R.string.comic_club_management_recruitment_hint);
            return;
        }
        PublishRecruimentInfoActivity.openRecruiment(new ContextProxy(this), 3);
    }

    @Override
    public void onQuerySuccess(ComicClubPermission permission) {
        // Three outcomes: joining disabled gives the no-join text; joining enabled gives the
        // no-review text when requests skip review, and the join text otherwise.
        String permissionString;
        if (permission.isEnableJoinClub()) {
            if (permission.isEnableNoReview()) {
                permissionString = getString(R.string.comic_club_management_permission_no_review);
            } else {
                permissionString = getString(R.string.comic_club_management_permission_join);
            }
        } else {
            permissionString = getString(R.string.comic_club_management_permission_no_join);
        }
        mPermissionText.setText(permissionString);
    }

    @Override
    public void onError(String message) {
        // Any query failure shows the unknown-permission text rather than leaving the last value
        // in place.
        mPermissionText.setText(R.string.comic_club_management_permission_unknown);
    }

    @Override
    public String getPageName() {
        return "4hystzygl";
    }
}
