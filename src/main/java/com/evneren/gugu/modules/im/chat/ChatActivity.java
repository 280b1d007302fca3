/*
 * Hosts a one-to-one or group chat screen and provides the static entry points that build its
 * launch intents. openSingleChat and openGroupChat first reject an unsupported IM platform or IM
 * that has not initialised, then start this activity with the chat type, the target id and, for
 * groups, a group type. onCreate logs the chat type. It then either installs the tagged
 * ChatFragment from those extras or, depending on the configured IM type, shows an update dialog
 * that closes the activity when dismissed.
 */
package com.evneren.gugu.modules.im.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.dialog.app.UpdateDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.utils.IMUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.lib.core.common.ToastUtils;

public class ChatActivity extends BaseActivity {

    public static final String EXTRA_CHAT_TYPE = "EXTRA_CHAT_TYPE";
    public static final String EXTRA_CHAT_TO = "EXTRA_CHAT_TO";
    public static final String EXTRA_CHAT_GROUP_TYPE = "EXTRA_CHAT_GROUP_TYPE";
    /**
     * The club, editor and author helpers differ only in the kind number (1, 2 or 3) passed to
     * IMUtil.getIMGroupID with the owner id.
     */
    public static void openClubGroupChat(@NonNull Context context, @NonNull String clubId) {
        openGroupChat(context, IMUtil.getIMGroupID(1, clubId));
    }

    public static void openEditorGroupChat(@NonNull Context context, @NonNull String editorId) {
        openGroupChat(context, IMUtil.getIMGroupID(2, editorId));
    }

    public static void openAuthorGroupChat(@NonNull Context context, @NonNull String authorId) {
        openGroupChat(context, IMUtil.getIMGroupID(3, authorId));
    }

    public static void openGroupChat(@NonNull Context context, @NonNull String groupId) {
        int imCurrentType = IM.get().getCurrentPlatformType();
        // Platform type 2, whether configured or current, is refused on API 27 (O_MR1) and above,
        // and current type 0 means IM has not initialised. In both cases a toast is shown and
        // nothing is started.
        if ((Config.getIMType() == 2 || imCurrentType == 2) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ToastUtils.show(R.string.im_device_unsupported);
            return;
        }
        if (imCurrentType == 0) {
            ToastUtils.show(R.string.im_init_fail);
            return;
        }
        context.startActivity(getGroupChatIntent(context, groupId));
    }

    /**
     * Returns the intent without the platform checks above. The group type extra is derived from
     * the group id by IMUtil.
     */
    public static Intent getGroupChatIntent(@NonNull Context context, @NonNull String groupId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_CHAT_TYPE, ContactType.GROUP.getValue());
        intent.putExtra(ChatActivity.EXTRA_CHAT_TO, groupId);
        intent.putExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE, IMUtil.getGroupType(groupId));
        return intent;
    }

    public static void openSingleChat(@NonNull Context context, @NonNull String toId) {
        int imCurrentType = IM.get().getCurrentPlatformType();
        if ((Config.getIMType() == 2 || imCurrentType == 2) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ToastUtils.show(R.string.im_device_unsupported);
            return;
        }
        if (imCurrentType == 0) {
            ToastUtils.show(R.string.im_init_fail);
            return;
        }
        context.startActivity(getSingleChatIntent(context, toId));
    }

    /**
     * No group type extra is added, so installFragment falls back to -1 for single chats.
     */
    public static Intent getSingleChatIntent(@NonNull Context context, @NonNull String toId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_CHAT_TYPE, ContactType.USER.getValue());
        intent.putExtra(ChatActivity.EXTRA_CHAT_TO, toId);
        return intent;
    }

    /**
     * The target id from the launch intent, used to build the fragment and to tell whether a new
     * intent is for the same chat.
     */
    private String mChatToId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_new);
        mChatToId = getIntent().getStringExtra(EXTRA_CHAT_TO);
        // Only USER and GROUP chat types are tracked, and other values record nothing.
        switch (ContactType.ofValue(getIntent().getIntExtra(EXTRA_CHAT_TYPE, -1))) {
            case USER: {
                AnalyticsUtil.trackEvent("Z_IM_open_chat", "聊天类型", "单聊");
            }break;
            case GROUP: {
                AnalyticsUtil.trackEvent("Z_IM_open_chat", "聊天类型", "群聊");
            }break;
            default:break;
        }
        // Bit 1 of the configured IM type decides the path. For example, a type of 2 gives 2 & 1 =
        // 0 and installs the chat fragment, while 1 or 3 shows the IM update dialog and the chat
        // is never opened.
        if ((Config.getIMType() & 1) != 1) {
            installFragment();
        } else {
            UpdateDialog updateDialog = new UpdateDialog(this, Config.getUpdateUrl());
            updateDialog.setUpdateImStyle();
            updateDialog.setOnUpdateListener(new UpdateDialog.OnUpdateListener());
            updateDialog.setOnDismissListener(dialog -> finish());
            updateDialog.show();
        }
    }

    private void installFragment() {
        // Looking up the tag first reuses a fragment the manager already holds, such as after
        // recreation, instead of adding a second one. commitNow attaches it synchronously.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ChatFragment");
        if (fragment == null) {
            fragment = ChatFragment.newInstances(ContactType.ofValue(getIntent().getIntExtra(EXTRA_CHAT_TYPE, -1)),
                    mChatToId, getIntent().getIntExtra(EXTRA_CHAT_GROUP_TYPE, -1));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, fragment, "ChatFragment")
                    .commitNow();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .show(fragment)
                    .commitNow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When IMUtil.isSingleActivity reports true, back opens HomeActivity and then finishes, in
        // place of the default back handling.
        if (IMUtil.isSingleActivity(this)) {
            IntentUtil.startActivity(this, HomeActivity.class);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // TextUtils.equals treats two nulls as equal. A different target finishes this instance
        // and relaunches with the new intent, so the extras read in onCreate match the new chat.
        if (TextUtils.equals(mChatToId, intent.getStringExtra(EXTRA_CHAT_TO))) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public String getPageName() {
        // Single and group chats report fixed page names, and any other type, including the -1
        // default, uses the base name.
        int type = getIntent().getIntExtra(EXTRA_CHAT_TYPE, -1);
        if (type == ContactType.USER.getValue()) {
            return "4hydglt";
        } else if (type == ContactType.GROUP.getValue()) {
            return "4txlql";
        }
        return super.getPageName();
    }
}
