/*
 * Shows one channel member's profile and counters, and lets an editor remove that member from the
 * channel. open packs a channel id, a user id and an editor flag into the intent, and onCreate
 * reads them back. onCreate then fetches the member through ChannelApi and fills the avatar,
 * level, name, reward and three counters. The title bar action appears only when the editor flag
 * is set and the member is not the signed-in user; tapping it opens a removal dialog built from
 * channelId, userId and the userName stored by the fetch. The activity listens on EventBus from
 * onCreate until onDestroy, and a ChannelManageEvent carrying 3 makes it post events 1 and 2 and
 * then close.
 */
package com.evneren.gugu.modules.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.ChannelMember;
import com.evneren.gugu.modules.channel.event.ChannelManageEvent;
import com.evneren.gugu.modules.channel.model.RemoveChannelDialogModel;
import com.evneren.gugu.modules.user.presenter.RemainingBalanceLackDialogPresenter;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.core.common.HtmlStringBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 频道成员
 */
@Deprecated
public class ChannelMemberInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The extra keys "channelId", "userId" and "isEditMain" must match the keys read back in
     * onCreate.
     */
    public static void open(Context context, String channelID, String userId, boolean isEditMain) {
        Intent intent = new Intent(context, ChannelMemberInfoActivity.class);
        intent.putExtra("channelId", channelID);
        intent.putExtra("userId", userId);
        intent.putExtra("isEditMain", isEditMain);
        IntentUtil.startActivity(context, intent);
    }

    private OldBackTitleBar backTitleBar;
    private UserAvatar userAvatar;
    private TextView tvName, tvInvite, tvAudit, tvRecommend, tvReward;
    private UserLevelView userLevelView;
    private HtmlStringBuilder builder;
    /**
     * userName stays null until the member fetch succeeds, and it is what the removal dialog model
     * receives.
     */
    private String channelId, userId, userName;
    private boolean isEditMain;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_member_info);
        backTitleBar = (OldBackTitleBar) findViewById(R.id.titleBar);
        userAvatar = (UserAvatar) findViewById(R.id.userAvatar);
        userLevelView = (UserLevelView) findViewById(R.id.user_level_view);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvInvite = (TextView) findViewById(R.id.tv_invite);
        tvAudit = (TextView) findViewById(R.id.tv_audit);
        tvRecommend = (TextView) findViewById(R.id.tv_recommend);
        tvReward = (TextView) findViewById(R.id.tv_reward);
        backTitleBar.setOnBackTitleListener(new OldBackTitleBar.OnBackTitleListener() {
            @Override
            public void onClickActionText(OldBackTitleBar backTitle, TextView actionText) {
                super.onClickActionText(backTitle, actionText);
                // Only userId is checked, so userName can still be null here if the fetch has not
                // returned or has failed.
                if (!StringUtil.isEmpty(userId)) {
                    RemainingBalanceLackDialogPresenter.newInstance(ChannelMemberInfoActivity.this, new RemoveChannelDialogModel(ChannelMemberInfoActivity.this, channelId, userId, userName));
                }
            }
        });
        builder = new HtmlStringBuilder();
        // Without an intent both ids stay null and isEditMain stays false, so the remove action is
        // never shown.
        if (getIntent() != null) {
            channelId = getIntent().getStringExtra("channelId");
            userId = getIntent().getStringExtra("userId");
            isEditMain = getIntent().getBooleanExtra("isEditMain", false);
        }
        // The loading dialog is dismissed in both onSuccess and onFail, so it cannot outlive the
        // request.
        showLoadingDialog();
        ChannelApi.getMemberInfo(channelId, userId, new SingleTypeCallback<ChannelMember>(this) {
            @Override
            public void onSuccess(final ChannelMember member) {
                dismissLoadingDialog();
                userName = member.getNickname();
                // VIP 用户
                userAvatar.setUserAvatar(member.getIs_vip() == 1, TPUtil.parseAvatarForSize50(member.getAvatar()));
                // 身份级别
                userAvatar.setIdentity(member.getIdentityLevel());
                //用户等级
                userLevelView.setLevel(member.getUserLevel());
                //用户昵称
                tvName.setText(member.getNickname());
                //判断是否是主编
                if (isEditMain && !SettingsManagement.getUserId().equals(member.getUser_id())) {
                    // The action appears only in editor mode and only for another user, so an
                    // editor is never offered removal of their own membership.
                    backTitleBar.showActionText(true);
                } else {
                    backTitleBar.showActionText(false);
                }
                // A zero reward hides the row entirely. Otherwise the shared builder is cleared
                // first so that text from an earlier build is not kept. For example, a reward of
                // 12 renders the label, a colon, the icon and then "12" in orange.
                if (member.getReward_num() != 0) {
                    builder.clear();
                    builder.appendStr(getString(R.string.activity_channel_member_info_reward) + "：")
                            .appendDrawable(R.drawable.icon_jz_26)
                            .appendColorStr("#ff9600", member.getReward_num() + "");
                    tvReward.setText(builder.build());
                } else {
                    tvReward.setVisibility(View.GONE);
                }
                // Each counter is capped for display: 999 shows "999", while 1500 shows "999+".
                // The same textNum variable is reused for all three counters.
                String textNum = member.getAudit_num() + "";
                if(member.getAudit_num() > 999){
                    textNum = "999+";
                }
                tvAudit.setText(textNum);
                textNum = member.getSuc_recommend_num() + "";
                if(member.getSuc_recommend_num() > 999){
                    textNum = "999+";
                }
                tvRecommend.setText(textNum);
                textNum = member.getSuc_invite_num() + "";
                if(member.getSuc_invite_num() > 999){
                    textNum = "999+";
                }
                tvInvite.setText(textNum);
            }

            @Override
            public void onFail(String message) {
                dismissLoadingDialog();
            }
        });
        userAvatar.setOnClickListener(this);
        // Registration is paired with the unregister in onDestroy, which keeps delivery to this
        // activity limited to its lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onFinishEvent(ChannelManageEvent messageEvent) {
        // Only an Integer payload equal to 3 acts here, and every other payload is ignored. The
        // events 1 and 2 posted below also reach this subscriber, but they pass through it because
        // they are not 3.
        if (messageEvent.data instanceof Integer){
            if ((int)messageEvent.data == 3){
                //发布移除频道成功的消息
                EventBus.getDefault().post(new ChannelManageEvent(1));
                EventBus.getDefault().post(new ChannelManageEvent(2));
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userAvatar:
                // The avatar is the only view given this listener, so its id is the only case
                // matched.
                AnotherNewActivity.open(ChannelMemberInfoActivity.this, userId + "");
                break;
        }
    }

}
