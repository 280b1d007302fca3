/*
 * Shows a group-chat invitation whose apply id arrives in the Intent, and lets the user join the
 * group or report it. onCreate checks the id, wires the title bar and views, then fetchData loads
 * the invite from the chat API. bindUIData caches the result in groupInviteInfo and fills the
 * views. That cached value is shared state: the join button, the header click, routing to the chat
 * screen after a join and the report sheet all read it. The chat routing and the report sheet
 * return early while it or its groupInfo is null. Load failures leave the loading widget in its
 * retry state, and its retry button runs fetchData again.
 */
package com.evneren.gugu.modules.im.contact.applydetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.model.chat.ChatGroupInfo;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.im.contact.applydetail.data.GroupInviteInfo;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.lib.app.ContextProxy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * 群聊 邀请详情页
 */
public class GroupInviteActivity extends BaseActivity {
    /**
     * Intent key for the apply id: open writes it and onCreate reads it.
     */
    private static final String EXTRA_APPLY_ID = "EXTRA_APPLY_ID";
    private ComicLoadingWidget loadingWidget;
    private View mUserAreaView;
    private SimpleDraweeView mGroupAvatar;
    private TextView mGroupName;
    private TextView mGroupTag;
    private TextView mGroupNum;
    private TextView mMessageView;
    private Button mJoinBtn;
    @Nullable
    private GroupInviteInfo groupInviteInfo;

    /**
     * Starts this screen with the id it needs. An empty id makes onCreate finish at once.
     */
    public static void open(@NonNull Context context, @NonNull String applyId) {
        Intent intent = new Intent(context, GroupInviteActivity.class);
        intent.putExtra(EXTRA_APPLY_ID, applyId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_invite_detail);
        final String applyId = getIntent().getStringExtra(EXTRA_APPLY_ID);
        // Without an id nothing can be fetched, so the activity closes. The return also skips all
        // view wiring below.
        if (TextUtils.isEmpty(applyId)) {
            finish();
            return;
        }
        ImageActionTitleBar titleBar = (ImageActionTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("群聊邀请");
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.addImageButton(R.drawable.icon_tb_dark_more, new ImageActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                showActionSheet();
            }
        });
        loadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_view);
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // Retry reuses the id captured from the Intent in onCreate.
                fetchData(applyId);
            }
        });
        mUserAreaView = findViewById(R.id.avatar_area);
        mGroupAvatar = (SimpleDraweeView) findViewById(R.id.user_avatar);
        mGroupName = (TextView) findViewById(R.id.nick_name);
        mGroupTag = (TextView) findViewById(R.id.tag);
        mGroupNum = (TextView) findViewById(R.id.group_num);
        mMessageView = (TextView) findViewById(R.id.message);
        mJoinBtn = (Button) findViewById(R.id.join_in_group);
        // The first load runs only after every view field is assigned, because bindUIData writes
        // to them.
        fetchData(applyId);
    }

    private void fetchData(String applyId) {
        // The widget covers the content until bindUIData hides it on success.
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setComicLoading(0, 0, 0);
        final String action = "?m=Api&c=Chat&a=get_group_greet_info";
        // Asks for the greet info, sending the apply id as greet_id. RxUtil binds the chain to
        // this activity's lifecycle.
        Request.build(action)
                .setMethod(0)
                .addUrlParams("greet_id", applyId)
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .map(new Function<ApiResult, GroupInviteInfo>() {
                    @Override
                    public GroupInviteInfo apply(ApiResult result) {
                        // Anything getSuccess throws reaches the error consumer below. A null
                        // return does too, since RxJava 2's map rejects null values.
                        return result.getSuccess(GroupInviteInfo.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GroupInviteInfo>() {
                    @Override
                    public void accept(GroupInviteInfo groupInviteInfo) {
                        bindUIData(groupInviteInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        // Leaves the widget in the same state bindUIData uses for a missing
                        // result, so the retry listener can refetch.
                        loadingWidget.setVisibility(View.VISIBLE);
                        loadingWidget.setComicLoading(1, 0, 0);
                    }
                });
    }

    private void bindUIData(@Nullable final GroupInviteInfo inviteInfo) {
        // Stored before the null check, so later handlers always see the latest result, even a
        // null one.
        groupInviteInfo = inviteInfo;
        if (inviteInfo == null) {
            loadingWidget.setVisibility(View.VISIBLE);
            loadingWidget.setComicLoading(1, 0, 0);
            return ;
        } else {
            loadingWidget.setVisibility(View.GONE);
        }
        final ChatGroupInfo.GroupInfo groupInfo = inviteInfo.groupInfo;
        // Without groupInfo the header stays empty and cannot be clicked, but the message and join
        // button are still bound.
        if (groupInfo != null) {
            mUserAreaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoIMGroupSetting(groupInfo);
                }
            });
            // The avatar is requested at 40 by 40 through parseImg.
            mGroupAvatar.setImageURI(TPUtil.parseImg(groupInfo.obj_img, 40, 40));
            mGroupName.setText(groupInfo.obj_name);
            // Type 2 (editor) gets one tag background. Every other type, including clubs and
            // authors, gets the other.
            if (groupInfo.obj_type == 2) { // 编辑
                mGroupTag.setBackgroundResource(R.drawable.tag_round_2_solid_ffc71c);
            } else {
                mGroupTag.setBackgroundResource(R.drawable.tag_round_2_solid_77ceff);
            }
            mGroupTag.setText(groupInfo.obj_type_name);
            mGroupNum.setText(String.valueOf(groupInfo.obj_member_num));
        }
        mMessageView.setText(inviteInfo.message);
        // The handler captures this inviteInfo's greetId, so a refetch rebinds it with the new
        // value.
        mJoinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinGroup(inviteInfo.greetId);
            }
        });
    }

    /**
     * Sends greetId as a body parameter. doAfterTerminate dismisses the loading dialog after both
     * success and error.
     */
    private void joinGroup(@NonNull final String greetId) {
        showLoadingDialog();
        final String action = "?m=Api&c=Chat&a=join_group";
        Request.build(action)
                .setMethod(1)
                .addBodyParams("greet_id", greetId)
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult result) {
                        // On success the chat screen opens first, then the server's message is
                        // shown as a toast. This activity stays open.
                        goToGroupChatPage();
                        ToastUtil.makeToast(result.getMessage().getMessage());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed join disables the button. Nothing here enables it again:
                        // bindUIData only sets its click listener.
                        mJoinBtn.setEnabled(false);
                        ToastUtil.makeToast(throwable.getMessage());
                    }
                });
    }

    private void goToGroupChatPage() {
        // Routes by group type, for example type 3 opens the author group chat for obj_id. Types
        // other than 1, 2 and 3 open nothing.
        if (groupInviteInfo == null || groupInviteInfo.groupInfo == null) return;
        int groupType = groupInviteInfo.groupInfo.obj_type;
        switch (groupType) {
            case 1: // 漫画社
                ChatActivity.openClubGroupChat(this, groupInviteInfo.groupInfo.obj_id);
                break;
            case 2: // 编辑
                ChatActivity.openEditorGroupChat(this, groupInviteInfo.groupInfo.obj_id);
                break;
            case 3: // 作者
                ChatActivity.openAuthorGroupChat(this, groupInviteInfo.groupInfo.obj_id);
                break;
            default:
                break;
        }
    }

    private void gotoIMGroupSetting(@NonNull ChatGroupInfo.GroupInfo groupInfo) {
        // Type 1 opens the club's main page. Every other type, including 2 and 3, opens the
        // channel reading page with the same obj_id.
        if (groupInfo.obj_type == 1) {
            OtherComicClubMainActivity.open(new ContextProxy(this), groupInfo.obj_id);
        } else {
            ChannelReadMainActivity.open(new ContextProxy(this), groupInfo.obj_id);
        }
    }


    private void showActionSheet() {
        // The sheet has one action, and any action index leads to a report because which is never
        // checked.
        new ActionSheet.Builder(this)
                .setAction("举报")
                .setCancelText("取消")
                .setActionListener(new ActionSheet.ActionListener() {
                    @Override
                    public void onActionClick(ActionSheet hidden, int which) {
                        hidden.hide();
                        // A report needs the type and id from the loaded invite. Before loading
                        // finishes, the sheet just closes.
                        if (groupInviteInfo == null || groupInviteInfo.groupInfo == null) return;
                        int groupType = groupInviteInfo.groupInfo.obj_type;
                        String groupId = groupInviteInfo.groupInfo.obj_id;
                        if (groupType == 1) {// 漫画社
                            ReportActivity.reportClub(new ContextProxy(GroupInviteActivity.this), groupId);
                        } else if (groupType == 2) { // 编辑
                            ReportActivity.reportChannelEditor(new ContextProxy(GroupInviteActivity.this), groupId);
                        } else if (groupType == 3) {
                            ReportActivity.reportChannelAuthor(new ContextProxy(GroupInviteActivity.this), groupId);
                        }
                    }

                    @Override
                    public void onCancel(ActionSheet hidden) {

                    }
                }).show();
    }
}
