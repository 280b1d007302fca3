/*
 * Shows the current comic club's members and offers to dismiss the club or transfer it, using the
 * club id held in SettingsManagement. Every onResume reloads the member list through ClubApi. A
 * successful load stores the list, enables clicks, fills up to five avatars and formats the member
 * count. onClick ignores the buttons until a load has succeeded. Dismiss shows a confirm dialog
 * whose positive button runs onRightBtn, which deletes the club, clears the stored id and starts
 * HomeActivity. Transfer opens ComicClubMemberActivity unless the list holds a single member.
 */
package com.evneren.gugu.modules.club.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleListTypeCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.club.ComicClubMember;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.club.api.ClubApi;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class ComicClubDismissActivity extends BaseActivity implements View.OnClickListener, BaseDialog.OnRightBtnClickListener {
    private TextView memberCount;
    private UserAvatar memberIcon_1, memberIcon_2, memberIcon_3, memberIcon_4, memberIcon_5;
    private View btnDismiss, btnTransfer, moreMember;
    /**
     * This is the last successfully loaded member list, and it is null before the first load.
     * clickTransfer reads it, which is safe only because canClick is set true in the same success
     * callback.
     */
    private List<ComicClubMember> data;
    /**
     * The five avatar slots in display order. setMemberIcon indexes into this array, so its length
     * caps how many members are drawn.
     */
    private UserAvatar[] memberIcons;
    /**
     * This stays false until onSuccess runs. It keeps onClick from reaching clickTransfer while
     * data is still null.
     */
    private boolean canClick = false;
    private ComicClubQuitDialog dialog;

    public static void open(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ComicClubDismissActivity.class);
        IntentUtil.startActivity(context, intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_club_dismiss);
        initView();
        initListener();
    }

    private void initView() {
        BackTitleBar titleBar = (BackTitleBar) findViewById(R.id.titleBar);
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        memberCount = (TextView) findViewById(R.id.comic_club_member_count);
        memberIcon_1 = (UserAvatar) findViewById(R.id.comic_club_member_icon_1);
        memberIcon_2 = (UserAvatar) findViewById(R.id.comic_club_member_icon_2);
        memberIcon_3 = (UserAvatar) findViewById(R.id.comic_club_member_icon_3);
        memberIcon_4 = (UserAvatar) findViewById(R.id.comic_club_member_icon_4);
        memberIcon_5 = (UserAvatar) findViewById(R.id.comic_club_member_icon_5);
        btnDismiss = findViewById(R.id.btn_comic_club_dismiss);
        btnTransfer = findViewById(R.id.btn_comic_club_transfer);
        moreMember = findViewById(R.id.comic_club_member_more);
        memberIcons = new UserAvatar[]{memberIcon_1, memberIcon_2, memberIcon_3, memberIcon_4, memberIcon_5};
    }

    private void initListener() {
        moreMember.setOnClickListener(this);
        btnDismiss.setOnClickListener(this);
        btnTransfer.setOnClickListener(this);
    }

    /**
     * Loading in onResume rather than onCreate refreshes the avatars and count whenever the user
     * comes back from another screen, such as the member screen opened by a transfer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        // The callback keeps a reference to this activity. onSuccess writes the outer data field
        // through ComicClubDismissActivity.this because its parameter, also named data, hides the
        // field.
        ClubApi.getClubMemberList(SettingsManagement.getComicClubId(), new SingleListTypeCallback<List<ComicClubMember>>(this, null) {
            @Override
            public void onSuccess(List<ComicClubMember> data) {
                ComicClubDismissActivity.this.data = data;
                canClick = true;
                setMemberIcon(data);
                setMemberCount(data.size() + "");
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    private void setMemberCount(String value) {
        // The string resource is a format with one placeholder, which gets the count as text; a
        // list of 3 members passes "3".
        String commentCount = String.format(getResources().getString(R.string.comic_club_dismiss_member_count), value);
        memberCount.setText(commentCount);
    }

    /**
     * When there are more than five members, only the first five fill the slots. When there are
     * five or fewer, the first size slots are filled and the rest are hidden. For example, 3
     * members show slots 0 to 2 and hide slots 3 and 4, while exactly 5 fill every slot and the
     * hiding loop runs zero times.
     */
    private void setMemberIcon(List<ComicClubMember> vals) {
        if (vals.size() > 5) {
            for (int i = 0; i < memberIcons.length; i++) {
                memberIcons[i].setVisibility(View.VISIBLE);
                // A member counts as VIP only when getIs_vip() equals 1, and the avatar URL goes
                // through the 45-size helper before being shown.
                memberIcons[i].setUserAvatar(vals.get(i).getIs_vip() == 1, TPUtil.parseAvatarForSize45(vals.get(i).getTitle_img()));
                memberIcons[i].setIdentity(vals.get(i).getIdentityLevel());
            }
            return;
        }
        int size = vals.size();
        for (int i = 0; i < size; i++) {
            memberIcons[i].setVisibility(View.VISIBLE);
            memberIcons[i].setUserAvatar(vals.get(i).getIs_vip() == 1, TPUtil.parseAvatarForSize45(vals.get(i).getTitle_img()));
            memberIcons[i].setIdentity(vals.get(i).getIdentityLevel());
        }
        for (int i = size; i < memberIcons.length; i++) {
            // INVISIBLE rather than GONE keeps the empty slots' space, so the visible avatars
            // don't shift position.
            memberIcons[i].setVisibility(View.INVISIBLE);
        }
    }

    private void showDismissDialog() {
        String title = getResources().getString(R.string.comic_club_dismiss_member_title);
        String msg = getResources().getString(R.string.comic_club_dismiss_member_dismiss_hint);
        String left = getResources().getString(R.string.comic_club_member_management_setting_quit_left);
        String right = getResources().getString(R.string.comic_club_dismiss_left);
        // The negative button has no listener. Only the positive button continues, routing to
        // onRightBtn, the same method that serves as the BaseDialog.OnRightBtnClickListener
        // callback.
        new CommandDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(left, null)
                .setPositiveButton(right, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onRightBtn();
                    }
                }).show();
    }

    /**
     * Deletes the club for the id held in SettingsManagement, wrapped by the activity's loading
     * and lifecycle binding. On success it writes an empty comicClubId into the user settings,
     * passes the success string to CreateUtils.trace and starts HomeActivity. On failure it shows
     * ExceptionUtils' description of the error as a toast.
     */
    @Override
    public void onRightBtn() {
        RepositoryProvider.providerClub().deleteComicClub(SettingsManagement.getComicClubId())
                .compose(this.<JsonElement>bindLoadingAndLife(null, true))
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement it) {
                        SettingsManagement.user().put("comicClubId","");
                        CreateUtils.trace(ComicClubDismissActivity.this,"onComicClubDeleteClubApiSucceed() 解散漫画社",getResources().getString(R.string.comic_club_dismiss_success));
                        Intent intent = new Intent();
                        intent.setClass(ComicClubDismissActivity.this, HomeActivity.class);
                        startActivity(intent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Every click, including one on moreMember, is turned away here until a load has
        // succeeded. Only the transfer and dismiss ids have cases below.
        if (!canClick) {
            CreateUtils.trace(this, "onClickNext() canClick = false" , "没有数据，不能点击");
            return;
        }
        switch (v.getId()) {
            case R.id.btn_comic_club_transfer:
                clickTransfer();
                break;
            case R.id.btn_comic_club_dismiss:
                showDismissDialog();
                break;
        }
    }

    private void clickTransfer() {
        // A list with exactly one member stops here, and the transfer-fail string goes to
        // CreateUtils.trace. Larger lists open ComicClubMemberActivity with the club id and 2 as
        // its third argument.
        if (data.size() == 1) {
            CreateUtils.trace(this,"onMamber () 只有1个人",getResources().getString(R.string.comic_club_dismiss_transfer_fail));
            return;
        }

        ComicClubMemberActivity.open(this, SettingsManagement.getComicClubId(), 2);
    }
}
