/*
 * Shows a group's settings: name, mute switch, member count, type label and a short strip of
 * member avatars with optional add and more cells. Data comes from the chat repository and is
 * bound until the activity is destroyed. groupInfo stays null until that load succeeds, and the
 * mute click is ignored until then. Toggling mute calls ChatSetGroupPermissApi and, on success,
 * updates groupInfo, the IM contact service and an EventBus GroupInfoUpdate. Report and quit both
 * branch on mType; a confirmed quit returns result code 100 to the caller that used openForResult.
 */
package com.evneren.gugu.modules.im.group;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.utils.IMUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.chat.ChatGroupInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.im.chat.event.GroupInfoUpdate;
import com.evneren.gugu.modules.im.contact.apply.InviteToGroupActivity;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.group.api.ChatQuitGroupApi;
import com.evneren.gugu.modules.im.setting.api.ChatSetGroupPermissApi;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 群设置
 */
public class ChatGroupSettingActivity extends BaseActivity {

    private TextView tvGroupName;
    private TextView tvDonotDisturbOnOff;
    private TextView tvMembersCount;
    private TextView tvTypeName;
    private RecyclerView rvMembers;
    private EmptyRecyclerAdapter adapterMembers;
    private ViewGroup layoutReport;
    private View btnExit;
    private ComicLoadingWidget mLoadingWidget;
    private String mGroupId;
    private int mType;

    /**
     * Set by each successful loadData and changed in place by onChangeRemind; its no_remind value
     * decides what the next toggle sends.
     */
    private ChatGroupInfo.GroupInfo groupInfo;
    private ChatSetGroupPermissApi mChatSetGroupPermissApi;
    private ChatQuitGroupApi mChatQuitGroupApi;
    /**
     * Uses startActivityForResult so the caller can receive result code 100 after the user quits
     * the group.
     */
    public static void openForResult(ContextProxy contextProxy,int requestCode,String groupId,int groupType) {
        Intent intent = new Intent(contextProxy.getContext(), ChatGroupSettingActivity.class);
        //群id
        intent.putExtra("group_id",groupId);
        //1:俱乐部,2:编辑群,3作者群
        intent.putExtra("type",groupType);
        contextProxy.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_setting);
        //群id
        mGroupId = getIntent().getStringExtra("group_id");
        //1:俱乐部,2:编辑群,3作者群
        mType = getIntent().getIntExtra("type",0);
        mLoadingWidget = findViewById(R.id.loading_layout);
        // Retry simply calls loadData again; doOnSubscribe puts the widget back into its loading
        // state.
        mLoadingWidget.setOnLoadingAgainClickListener(v->loadData());
        tvGroupName = findViewById(R.id.tv_group_name);
        tvDonotDisturbOnOff = findViewById(R.id.tv_do_not_disturb_on_off);
        tvMembersCount = findViewById(R.id.tv_members_count);
        tvTypeName = findViewById(R.id.tv_type_name);
        layoutReport = findViewById(R.id.layout_report);
        rvMembers = findViewById(R.id.rv_members);
        btnExit = findViewById(R.id.btn_exit);

        adapterMembers = new EmptyRecyclerAdapter();
        adapterMembers.addRegister(new MemberItemRegister());
        rvMembers.setHasFixedSize(true);
        rvMembers.setAdapter(adapterMembers);
        // Clicks before the first successful load are dropped, because onChangeRemind reads
        // groupInfo.no_remind without its own check.
        tvDonotDisturbOnOff.setOnClickListener(v->{if (groupInfo != null) { onChangeRemind();}});
        layoutReport.setOnClickListener(v->{
            // Each type maps to its own report entry; any other mType leaves the tap without
            // effect.
            switch (mType) {
                case 1:
                    ReportActivity.reportClub(new ContextProxy(this), mGroupId);
                    break;
                case 2:
                    ReportActivity.reportChannelEditor(new ContextProxy(this), mGroupId);
                    break;
                case 3:
                    ReportActivity.reportChannelAuthor(new ContextProxy(this), mGroupId);
                    break;
            }
        });

        // The quit request runs only from the dialog's confirm callback.
        btnExit.setOnClickListener(v -> CommonDialog.setView(v.getContext(), "确定退出频道群聊？", "确认", "再考虑一下", () -> {
            //退群
            if (mChatQuitGroupApi == null) {
                mChatQuitGroupApi = new ChatQuitGroupApi();
            }
            mChatQuitGroupApi.quitFriend(mGroupId, mType, new StatusLoadingCallback(ChatGroupSettingActivity.this) {
                @Override
                public void onSuccess() {
                    // Returns result code 100 so the caller can tell a quit from a plain back
                    // press.
                    setResult(100);
                    finish();
                }

                @Override
                public void onFail(String msg) {
                    LogUtils.e(msg);
                    ToastUtils.show(msg);
                }
            });
        }));
        loadData();
    }

    /**
     * The compose call binds the stream to the DESTROY event, so no result is delivered after the
     * activity is destroyed, and observeOn moves the subscriber onto the main thread for view
     * updates.
     */
    private void loadData() {
        RepositoryProvider.providerChat()
                .getGroupInfo(mGroupId, String.valueOf(mType))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .doOnSubscribe(disposable -> {
                    // The loading state is shown only if the subscription was not already disposed
                    // at subscribe time.
                    if (!disposable.isDisposed()) {
                        mLoadingWidget.setComicLoading(0, 0, 0);
                        mLoadingWidget.setVisibility(View.VISIBLE);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groupInfoResult -> {
                    groupInfo = groupInfoResult.groupInfo;
                    tvGroupName.setText(groupInfoResult.groupInfo.obj_name);
                    // The selected state of the mute switch mirrors no_remind == 1.
                    tvDonotDisturbOnOff.setSelected(groupInfoResult.groupInfo.no_remind == 1);
                    btnExit.setVisibility(groupInfoResult.permiss.allow_quit == 1 ? View.VISIBLE : View.GONE);
                    tvMembersCount.setText(String.format(Locale.getDefault(), "群聊成员（%d）", groupInfoResult.groupInfo.obj_member_num));
                    // The type label is hidden for type 1 and otherwise tinted and titled by
                    // obj_type.
                    tvTypeName.setVisibility(groupInfoResult.groupInfo.obj_type == 1 ? View.GONE : View.VISIBLE);
                    if (groupInfoResult.groupInfo.obj_type == 3) {
                        ViewCompat.setBackgroundTintList(tvTypeName, ColorStateList.valueOf(Color.parseColor("#77ceff")));
                        tvTypeName.setText("作者群");
                    } else if (groupInfoResult.groupInfo.obj_type == 2) {
                        ViewCompat.setBackgroundTintList(tvTypeName, ColorStateList.valueOf(Color.parseColor("#fcc429")));
                        tvTypeName.setText("编辑群");
                    }
                    adapterMembers.clearData();
                    // When adding is allowed, only 8 avatars are shown so the add cell fits. For
                    // example, with allow_add 1 and 12 members the strip holds 8 avatars, the add
                    // cell and the more cell (10 items); with allow_add 0 and 9 members it holds 9
                    // avatars and no more cell.
                    int count = groupInfoResult.permiss.allow_add == 1 ? 8 : 9;
                    for (int i = 0, size = Math.min(count, groupInfoResult.members.size()); i < size; i++) {
                        adapterMembers.addData(groupInfoResult.members.get(i));
                    }
                    if (groupInfoResult.permiss.allow_add == 1) {
                        // The placeholder members are told apart only by their sentinel userId,
                        // which MemberItemHolder.setData checks.
                        ChatGroupInfo.ChatGroupMember more = new ChatGroupInfo.ChatGroupMember();
                        more.userId = "is_add";
                        adapterMembers.addData(more);
                    }
                    // The more cell appears only when some members did not fit in the shown count.
                    if (groupInfoResult.members.size() > count) {
                        ChatGroupInfo.ChatGroupMember more = new ChatGroupInfo.ChatGroupMember();
                        more.userId = "is_more";
                        adapterMembers.addData(more);
                    }
                    adapterMembers.notifyDataSetChanged();
                    mLoadingWidget.setVisibility(View.GONE);
                }, throwable -> {
                    LogUtils.e(throwable);
                    mLoadingWidget.setVisibility(View.VISIBLE);
                    mLoadingWidget.setComicLoading(1,0,0);
                });
    }

    /**
     * Sends the opposite of the current no_remind value; the local state flips only in onSuccess,
     * so the switch never shows an unconfirmed change.
     */
    private void onChangeRemind() {
        if (mChatSetGroupPermissApi == null) {
            mChatSetGroupPermissApi = new ChatSetGroupPermissApi();
        }
        mChatSetGroupPermissApi.setChatGroupPermiss(mGroupId, String.valueOf(mType), String.valueOf(groupInfo.no_remind == 1 ? 0 : 1), new StatusLoadingCallback(ChatGroupSettingActivity.this) {
            @Override
            public void onSuccess() {
                if (groupInfo != null) {
                    // Flips again here rather than reusing the sent value, so a double toggle
                    // stays consistent with what was sent.
                    groupInfo.no_remind = groupInfo.no_remind == 1 ? 0 : 1;
                    tvDonotDisturbOnOff.setSelected(groupInfo.no_remind == 1);

                    // The IM group id is built from both mType and mGroupId; the local silence
                    // setting is skipped when no contact service exists.
                    if (IM.get().getContactService() != null) {
                        IM.get().getContactService()
                                .silentGroup(IMUtil.getIMGroupID(mType, mGroupId), groupInfo.no_remind == 1);
                    }
                    // Other screens learn of the change through this event, which carries obj_id
                    // and the new muted flag.
                    EventBus.getDefault().post(new GroupInfoUpdate(groupInfo.obj_id, groupInfo.no_remind == 1));
                }
            }

            @Override
            public void onFail(String msg) {
                LogUtils.e(msg);
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * Binds every ChatGroupMember, including the add and more sentinels, to one layout; the holder
     * switches views per item.
     */
    private class MemberItemRegister extends AbsSingleRecyclerRegister<ChatGroupInfo.ChatGroupMember>{
        public MemberItemRegister() {
            super(R.layout.chat_group_setting_member_user_item);
        }

        @Override
        public Class<? extends ChatGroupInfo.ChatGroupMember> getDataClass() {
            return ChatGroupInfo.ChatGroupMember.class;
        }

        @Override
        public BaseRecyclerHolder<ChatGroupInfo.ChatGroupMember> onCreateHolder(View rootView, int position) {
            return new MemberItemHolder(rootView, position);
        }
    }

    private class MemberItemHolder extends BaseRecyclerHolder<ChatGroupInfo.ChatGroupMember>{

        private UserAvatar mUserAvatar;

        private View mMore;

        private View mAdd;

        public MemberItemHolder(View rootView, int viewType) {
            super(rootView, viewType);
            mUserAvatar = (UserAvatar) getView(R.id.userAvatar);
            mMore = getView(R.id.user_more);
            mAdd = getView(R.id.user_add);
        }

        @Override
        public void setData(ChatGroupInfo.ChatGroupMember member) {
            // A sentinel userId shows the matching more or add view and hides the avatar; real
            // members show only the avatar.
            super.setData(member);
            if (member != null) {
                boolean isMore = "is_more".equals(member.userId),
                        isAdd = "is_add".equals(member.userId);

                mMore.setVisibility(isMore ? View.VISIBLE : View.GONE);
                mAdd.setVisibility(isAdd ? View.VISIBLE : View.GONE);
                mUserAvatar.setVisibility(isMore || isAdd ? View.GONE : View.VISIBLE);
                mUserAvatar.setIdentity(member.identityLevel);

                // The avatar image is set only when the URL is non-empty, as a 40 by 40 crop built
                // by QiniuUtil.
                if (!StringUtils.isStrEmpty(member.avatar)) {
                    mUserAvatar.setUserAvatar(false, QiniuUtil.fixQiniuServerUrlAndCrop(member.avatar, 40, 40));
                }

                // getData() is read when the click happens, so the listener opens the profile of
                // whichever member is bound at that moment.
                mUserAvatar.setOnClickListener(v->AnotherNewActivity.open(v.getContext(), getData().userId));

                // The more cell opens the full member list for the same group id and type.
                mMore.setOnClickListener(v->ChatGroupMemberListActivity.open(ChatGroupSettingActivity.this, mGroupId, mType));

                // The add cell opens the invite screen for the same group id and type.
                mAdd.setOnClickListener(v->InviteToGroupActivity.open(ChatGroupSettingActivity.this, mGroupId, mType));
            }
        }
    }
}
