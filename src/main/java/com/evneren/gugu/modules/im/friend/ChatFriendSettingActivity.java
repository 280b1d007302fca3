/*
 * Shows one chat contact's settings screen and lets the user change that relationship. onCreate
 * binds the views and starts onRequest, which loads the contact's info from the server into
 * chatFriendInfo. The same load fills the header, the mentor or apprentice badge, the two switches
 * and either the delete/chat buttons or the add-friend button. The do-not-disturb and blacklist
 * handlers change that shared object only after the server confirms. They then update the local IM
 * contact service and, in most paths, post a FriendInfoUpdate event for the chat page.
 */
package com.evneren.gugu.modules.im.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.IMContactService;
import com.evneren.gugu.module.common.black_friend.BlackFriendDialog;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.im.chat.event.FriendInfoUpdate;
import com.evneren.gugu.modules.im.contact.apply.NewApplyAsFriendActivity;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.friend.api.ChatGetFriendInfoApi;
import com.evneren.gugu.modules.im.friend.api.ChatSetFriendActionApi;
import com.evneren.gugu.modules.im.friend.domain.ChatFriendInfoVal;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class ChatFriendSettingActivity extends BaseActivity {

    /**
     * Read from the "friend_id" extra in onCreate and passed to every server request, the IM
     * contact service and the report, apply and delete actions.
     */
    String mFriendId;

    TextView mTvName;
    TextView mTvType;
    private ViewGroup layoutReport;
    private ChatGetFriendInfoApi mChatGetFriendInfoApi;
    View mBtnChat;
    View mBtnDel;
    TextView mAddFriendBtn;
    View mDeleteAndChatBtn;
    ComicLoadingWidget mLoadingWidget;
    ViewGroup layoutUserinfo;
    ViewGroup layoutDonotDisturb;
    TextView tvDonotDisturbOnOff;
    TextView tvBlacklistOnOff;
    ChatSetFriendActionApi mChatSetFriendActionApi;
    UserAvatar mUserAvatar;
    UserLevelView mUserLevelView;
    /**
     * Stays null until the first successful load, and both toggle handlers return early until
     * then. Its no_remind and in_black flags are flipped in place after each confirmed change, so
     * the next tap sends the opposite value.
     */
    ChatFriendInfoVal chatFriendInfo;

    public static void open(Context context, String friendId) {
        Intent intent = new Intent(context, ChatFriendSettingActivity.class);
        intent.putExtra("friend_id", friendId);
        context.startActivity(intent);
    }

    /**
     * The caller receives result code 100 when the friend is deleted from this screen, because the
     * delete success path calls setResult(100) before finishing.
     */
    public static void openForResult(ContextProxy contextProxy, String friendId, int requestCode) {
        Intent intent = new Intent(contextProxy.getContext(), ChatFriendSettingActivity.class);
        intent.putExtra("friend_id", friendId);
        contextProxy.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_friend_setting);
        mFriendId = getIntent().getStringExtra("friend_id");

        layoutUserinfo = (ViewGroup) findViewById(R.id.layout_userinfo);
        mUserAvatar = (UserAvatar) findViewById(R.id.user_avatar);
        mUserLevelView = (UserLevelView) findViewById(R.id.user_level);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvType = (TextView) findViewById(R.id.tv_type);

        layoutDonotDisturb = (ViewGroup) findViewById(R.id.layout_do_not_disturb);
        tvDonotDisturbOnOff = (TextView) findViewById(R.id.tv_do_not_disturb_on_off);
        tvBlacklistOnOff = (TextView) findViewById(R.id.tv_blacklist_on_off);
        layoutReport = (ViewGroup) findViewById(R.id.layout_report);

        mLoadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_layout);

        // The loading widget covers the screen before the first request. The retry listener shows
        // it again with the same arguments and calls onRequest again.
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(
                0,
                0,
                0
        );
        mLoadingWidget.setOnLoadingAgainClickListener(v -> {
            mLoadingWidget.setComicLoading(
                    0,
                    0,
                    0
            );
            mLoadingWidget.setVisibility(View.VISIBLE);
            onRequest();
        });

        mBtnDel = findViewById(R.id.btn_del);
        mBtnChat = findViewById(R.id.btn_chat);
        mAddFriendBtn = (TextView) findViewById(R.id.btn_add);
        mDeleteAndChatBtn = findViewById(R.id.delete_chat_view);

        // Both switches and the report row are wired before any data arrives. The switch handlers
        // do nothing until chatFriendInfo has been loaded.
        tvDonotDisturbOnOff.setOnClickListener(v -> changeDonotDisturbOnOff());
        tvBlacklistOnOff.setOnClickListener(v -> changeBlacklistOnOff());
        layoutReport.setOnClickListener(v -> ReportActivity.reportUser(new ContextProxy(this), mFriendId));
        // The request runs last because its success callback uses every view bound above.
        onRequest();
    }

    /**
     * Creates the API object on first use and reuses it on retries. On success it stores the
     * result and rebuilds the whole screen from it. On failure it keeps the loading widget
     * visible, with a first argument of 1 instead of 0.
     */
    private void onRequest() {
        if(mChatGetFriendInfoApi == null) {
            mChatGetFriendInfoApi = new ChatGetFriendInfoApi();
        }
        mChatGetFriendInfoApi.getFriendInfo(mFriendId, new SingleTypeCallback<ChatFriendInfoVal>(this) {
            @Override
            public void onSuccess(ChatFriendInfoVal data) {
                chatFriendInfo = data;

                // The avatar URL is requested at 45dp converted to pixels. The VIP state comes
                // from is_vip equal to 1.
                mUserAvatar.setUserAvatar(
                        data.is_vip == 1,
                        TPUtil.parseAvatarForSize(
                                data.avatar,
                                ScreenUtil.dpToPx(45.0f)
                        )
                );
                mUserAvatar.setIdentity(data.identityLevel);
                mUserLevelView.setLevel(data.userLevel);
                mTvName.setText(data.nickname);

                // A tag of 0 hides the badge. Tag 2 and tag 1 each set their own background and
                // label. Any other non-zero tag shows the badge with the text and background from
                // the layout.
                mTvType.setVisibility(data.tag == 0 ? View.GONE : View.VISIBLE);
                if(data.tag == 2) {
                    mTvType.setBackgroundResource(R.drawable.bg_fc6970_corner_2_border_f34d55);
                    mTvType.setText("学徒");
                } else if(data.tag == 1) {
                    mTvType.setBackgroundResource(R.drawable.btn_bg_ffc71c_corners_2_pre_e6booa);
                    mTvType.setText("导师");
                }

                // Tapping the header opens the profile page for data.user_id, not for mFriendId.
                layoutUserinfo.setOnClickListener(v -> AnotherNewActivity.open(v.getContext(), data.user_id));

                // 更新免打扰开关状态
                tvDonotDisturbOnOff.setSelected(data.no_remind == 1);
                // 更新黑名单开关状态
                tvBlacklistOnOff.setSelected(data.in_black == 1);
                // Only friends (is_friend == 1) get the do-not-disturb row and the delete and chat
                // buttons. Everyone else gets the add button, unless in_black == 1 hides it too.
                layoutDonotDisturb.setVisibility(data.is_friend == 1 ? View.VISIBLE : View.GONE);
                if (data.is_friend == 1) {
                    mDeleteAndChatBtn.setVisibility(View.VISIBLE);
                    mAddFriendBtn.setVisibility(View.GONE);
                    mBtnDel.setOnClickListener(v -> {
                        String message;
                        // A tag above 0 means a mentor or apprentice link, so the title asks about
                        // ending the relationship instead of deleting a friend.
                        if(data.tag > 0) {
                            message = "确定解除关系吗？";
                        } else {
                            message = "确定删除好友？";
                        }

                        new CommandDialog.Builder(v.getContext())
                                .setTitle(message)
                                .setWarningStyle(true)
                                .setMessage("将同步删除与TA的聊天记录")
                                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                                    if (mChatSetFriendActionApi == null) {
                                        mChatSetFriendActionApi = new ChatSetFriendActionApi();
                                    }

                                    // After the server confirms, the friend is removed from the
                                    // local contact service when that service exists. The screen
                                    // then returns result 100 and closes. On failure the error is
                                    // logged and shown, and the screen stays open.
                                    mChatSetFriendActionApi.delFriend(mFriendId, new StatusLoadingCallback(ChatFriendSettingActivity.this) {
                                                @Override
                                                public void onSuccess() {
                                                    IMContactService contactService = IM.get().getContactService();
                                                    if (contactService != null) {
                                                        contactService.deleteFriend(mFriendId);
                                                    }
                                                    setResult(100);
                                                    finish();
                                                }

                                                @Override
                                                public void onFail(String errorMsg) {
                                                    LogUtils.e(errorMsg);
                                                    ToastUtils.show(errorMsg);
                                                }
                                            });
                                    // The dialog closes as soon as the request is sent and does
                                    // not wait for its outcome.
                                    dialog.dismiss();
                                })
                                .setNegativeButton("再考虑一下", null)
                                .show();
                    });

                    mBtnChat.setOnClickListener(v -> {
                        // openChat
                        ChatActivity.openSingleChat(v.getContext(), data.user_id);
                    });
                } else {
                    mDeleteAndChatBtn.setVisibility(View.GONE);
                    mAddFriendBtn.setVisibility(data.in_black == 1 ? View.GONE : View.VISIBLE);
                    mAddFriendBtn.setText("加为好友");
                    // Opens the normal friend-apply screen for mFriendId with false as its last
                    // argument.
                    mAddFriendBtn.setOnClickListener(v ->
                            // new add friend request
                            NewApplyAsFriendActivity.openNormal(new ContextProxy(v.getContext()), mFriendId, false)
                    );
                }

                // Hidden only here, after every view has been filled in from the loaded data.
                mLoadingWidget.setVisibility(View.GONE);
            }

            @Override
            public void onFail(String errMsg) {
                // The widget is shown again because a retry may have hidden it before this
                // failure.
                mLoadingWidget.setVisibility(View.VISIBLE);

                mLoadingWidget.setComicLoading(
                        1,
                        0,
                        0
                );
            }
        });
    }

    /**
     * The API object is created before the null check, so it may exist even when the method
     * returns early. A contact in the blacklist is removed directly through the API. Any other
     * contact goes through BlackFriendDialog, and its callback applies the block locally.
     */
    private void changeBlacklistOnOff() {
        if (mChatSetFriendActionApi == null) {
            mChatSetFriendActionApi = new ChatSetFriendActionApi();
        }

        if (chatFriendInfo == null) {
            return;
        }

        if (chatFriendInfo.in_black == 1) {
            // 如果在黑名单, 执行解除
            mChatSetFriendActionApi.removeFromBlack(mFriendId, new StatusLoadingCallback(this) {

                @Override
                public void onSuccess() {
                    if (chatFriendInfo != null) {
                        // The flag is flipped rather than set to 0. Starting from in_black 1, it
                        // becomes 0 and the switch is deselected.
                        chatFriendInfo.in_black = chatFriendInfo.in_black == 1 ? 0 : 1;
                        tvBlacklistOnOff.setSelected(chatFriendInfo.in_black == 1);
                    }

                    if (IM.get().getContactService() != null) {
                        // Tells the local IM contact service that this user is no longer blocked.
                        IM.get().getContactService().blockUser(mFriendId, false);
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    LogUtils.e(errorMsg);
                    ToastUtils.show(errorMsg);
                }
            });
        } else {
            // 否则执行添加到黑名单, 弹出对话框
            BlackFriendDialog.setView(this, mFriendId, () -> {
                if (chatFriendInfo != null) {
                    chatFriendInfo.in_black = chatFriendInfo.in_black == 1 ? 0 : 1;
                    tvBlacklistOnOff.setSelected(chatFriendInfo.in_black == 1);
                }

                if (IM.get().getContactService() != null) {
                    IM.get().getContactService().blockUser(mFriendId, true);
                }

                // 发送状态更改到聊天页
                EventBus.getDefault().post(new FriendInfoUpdate(chatFriendInfo.user_id, chatFriendInfo.no_remind == 1, chatFriendInfo.in_black == 1));
            });
        }

    }

    /**
     * Sends the opposite of the current no_remind as a string. With no_remind at 1 it sends "0",
     * and with any other value it sends "1". The local flag changes only after the server
     * succeeds.
     */
    private void changeDonotDisturbOnOff() {
        if(mChatSetFriendActionApi == null) {
            mChatSetFriendActionApi = new ChatSetFriendActionApi();
        }

        if (chatFriendInfo == null) {
            return;
        }

        mChatSetFriendActionApi.setChatPermiss(mFriendId, String.valueOf(chatFriendInfo.no_remind == 1 ? 0 : 1), new StatusLoadingCallback(this) {
            @Override
            public void onSuccess() {
                if (chatFriendInfo != null) {
                    // The flip follows the value that was sent. If no_remind was 0, the request
                    // carried "1" and the flag becomes 1, which selects the switch.
                    chatFriendInfo.no_remind = chatFriendInfo.no_remind == 1 ? 0 : 1;
                    tvDonotDisturbOnOff.setSelected(chatFriendInfo.no_remind == 1);

                    if (IM.get().getContactService() != null) {
                        // Keeps the local IM contact service silenced in line with the new
                        // no_remind value.
                        IM.get().getContactService().silentUser(mFriendId, chatFriendInfo.no_remind == 1);
                    }

                    // 发送状态更改到聊天页
                    EventBus.getDefault().post(new FriendInfoUpdate(chatFriendInfo.user_id, chatFriendInfo.no_remind == 1, chatFriendInfo.in_black == 1));
                }
            }

            @Override
            public void onFail(String errorMsg) {
                LogUtils.e(errorMsg);
                ToastUtils.show(errorMsg);
            }
        });
    }
}
