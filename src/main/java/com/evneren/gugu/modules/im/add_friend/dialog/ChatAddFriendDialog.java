/*
 * Shows a full-screen invitation dialog with two share targets for one of two chat platforms,
 * chosen by an integer type. The setView factory sets the type before calling show(). This matters
 * because the views are filled in onCreate, which runs on the first show; a type set later is not
 * applied. Each button closes the dialog and then shares a model built from the signed-in user's
 * id, nickname and avatar.
 */
package com.evneren.gugu.modules.im.add_friend.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.lib.share.SharePlatform;

import java.util.HashMap;

public class ChatAddFriendDialog extends BaseDialog {
    private TextView mTvTitle;
    private ImageView mImgRight;
    private ImageView mImgLeft;
    /**
     * 0 selects the WeChat pair (chat, moments) and 1 the QQ pair (chat, Qzone). Any other value
     * leaves the title and images unset and the buttons without listeners.
     */
    private int mType;
    /**
     * Stays null when no user profile is stored; the buttons then only close the dialog.
     */
    private ShareUtil.ShareModel mShareModel;
    private SharePlatform.ShareActionCallback mListener;

    public static ChatAddFriendDialog setView(Context context, int type) {
        ChatAddFriendDialog dialog = new ChatAddFriendDialog(context);
        dialog.setType(type);
        dialog.show();
        return dialog;
    }

    public ChatAddFriendDialog(Context context) {
        super(context);
        setFullScreen(true);
        setContentView(R.layout.dialog_chat_add_friend);
        // Tapping outside closes the dialog without sharing.
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgRight = (ImageView) findViewById(R.id.img_right);
        mImgLeft = (ImageView) findViewById(R.id.img_left);

        // Every outcome is ignored here; the dialog is already dismissed before sharing starts, so
        // nothing here updates it.
        mListener = new SharePlatform.ShareActionCallback() {
            @Override
            public void onShareActionSuccess(String s, HashMap<String, String> hashMap) {
            }

            @Override
            public void onShareActionCancel(String s) {

            }

            @Override
            public void onShareActionFail(String s, int i, Throwable throwable) {

            }
        };
        // The profile is read once per onCreate, so the model captures the nickname and avatar as
        // they are at that moment.
        if (Settings.getUserProfile() != null) {
            mShareModel = ShareUtil.ShareModel.createChatAddShareModel(SettingsManagement.getUserId(), Settings.getUserProfile().nickname, Settings.getUserProfile().avatar);
        }
        if (mType == 0) {
            mTvTitle.setText("邀请你的微信好友一起玩触漫！");
            mImgLeft.setImageResource(R.drawable.wechat);
            mImgLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissed before the null check, so the dialog closes even when there is
                    // nothing to share.
                    dismiss();
                    if (mShareModel == null) {
                        return;
                    } else {
                        ShareUtil.shareWeChat(mShareModel, mListener);
                    }
                }
            });
            mImgRight.setImageResource(R.drawable.logo_wechatmoments);
            mImgRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (mShareModel == null) {
                        return;
                    } else {
                        ShareUtil.shareWeChatMoment(mShareModel, mListener);
                    }
                }
            });
        } else if (mType == 1){
            mTvTitle.setText("邀请你的QQ好友一起玩触漫！");
            mImgLeft.setImageResource(R.drawable.qq);
            mImgLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (mShareModel == null) {
                        return;
                    } else {
                        ShareUtil.shareQQ(mShareModel, mListener);
                    }
                }
            });
            mImgRight.setImageResource(R.drawable.logo_qzone);
            mImgRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (mShareModel == null) {
                        return;
                    } else {
                        ShareUtil.shareQQZone(mShareModel, mListener);
                    }
                }
            });
        }
    }

    /**
     * Only takes effect if called before the dialog is first shown.
     */
    public void setType(int type) {
        mType = type;
    }
}
