/*
 * Shows a one-to-one or group chat by hosting an EaseChatFragment, but only after the IM login has
 * finished. Each onStart registers for EventBus and calls init(), which starts a login and returns
 * nothing. The outcome comes back as an EaseEvent on the main thread: type 3 builds or re-attaches
 * the chat fragment, and type 4 changes the loading widget to the state whose retry listener calls
 * init() again. chatType defaults to 2, the group case. For that case the target id is replaced by
 * the club id held in Settings. Every finish() posts a sticky EaseEvent(18).
 */
package com.evneren.gugu.modules.club.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EasyUtils;
import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.analytics.UMLocationKey;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.im.controller.EaseHelper;
import com.evneren.gugu.modules.im.domain.EaseUser;
import com.evneren.gugu.modules.im.event.EaseEvent;
import com.evneren.gugu.modules.im.ui.EaseBaseActivity;
import com.evneren.gugu.modules.im.ui.EaseChatFragment;
import com.evneren.gugu.modules.im.widget.chatrow.EaseCustomChatRowProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatActivity extends EaseBaseActivity implements View.OnClickListener {
    private int chatType;
    private String toUserID;
    private EaseChatFragment mFragment;
    private ComicLoadingWidget clwLoading;

    /**
     * Writes the two extras that onCreate reads back and returns the same intent, so callers can
     * chain it.
     */
    public static Intent attachChatKey(Intent intent, int chatType, String fromUserId) { // 要连接到聊天activity的key
        intent.putExtra("chatType", chatType);
        intent.putExtra("userId", fromUserId);
        return intent;
    }

    public static void startChat(Activity act, int chatType, String toUserId) {
        Intent intent = new Intent(act, ChatActivity.class);
        attachChatKey(intent, chatType, toUserId);
        act.startActivity(intent);
    }

    /**
     * The context comes from fragment.getActivity(), so the fragment must be attached to an
     * activity when this is called.
     */
    public static void startChat(Fragment fragment, int chatType, String toUserId) {
        Intent intent = new Intent(fragment.getActivity(), ChatActivity.class);
        attachChatKey(intent, chatType, toUserId);
        fragment.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _screenName = UMLocationKey.UM_L26;
        setContentView(R.layout.activity_chat);
        findViewById(R.id.iv_back).setOnClickListener(this);
        clwLoading = (ComicLoadingWidget) findViewById(R.id.clw_loading);
        clwLoading.setComicLoading(0, 0, R.string.comic_club_chat_init_loading);
        // The retry listener resets the widget to the initial loading text and starts the login
        // again, taking the same path as onStart.
        clwLoading.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                clwLoading.setComicLoading(0, 0, R.string.comic_club_chat_init_loading);
                init();
            }
        });
        chatType = getIntent().getIntExtra("chatType", 2); // 默认为群聊
        // For chatType 2 this value is overwritten in initChatLayout, so a group chat does not
        // depend on it.
        toUserID = getIntent().getStringExtra("userId"); // chatType为一对一时，userID表示要跟谁聊，chatType为群聊时，userID表示哪个群
        // Writes the resolved values back so that getIntent().getExtras(), which later becomes the
        // fragment's arguments, holds chatType even when the launcher left it out.
        getIntent().putExtra("chatType", chatType);
        getIntent().putExtra("userId", toUserID);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop. Login runs on every start, and
        // initChatLayout reuses a fragment it has already built, so this repeat is harmless.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String userId = intent.getStringExtra("userId");
        // A new intent for the same target keeps this instance. A different target finishes this
        // one and relaunches with the new intent, so onCreate reads its extras fresh.
        if (toUserID.equals(userId)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first. The activity then navigates whatever the
        // fragment did.
        if (mFragment != null && mFragment.isAdded()) {
            mFragment.onBackPressed();
        }
        // If EasyUtils reports this as the only activity, HomeActivity is opened instead, so
        // leaving the chat does not leave the app.
        if (EasyUtils.isSingleActivity(this)) {
            startActivity(this, HomeActivity.class, null);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This runs on every finish path, including the aborts in onNewIntent and initChatLayout.
        // The event is sticky, so a subscriber that registers later still receives it.
        EventBus.getDefault().postSticky(new EaseEvent(18));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EaseEvent event) {
        CreateUtils.trace(this, "receive EaseLoginEvent:" + event.type);
        switch (event.type) {
            case 3:
                initChatLayout();
                break;
            case 4:
                clwLoading.setComicLoading(1, 0, 0);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Neither call returns a result, so the outcome reaches this activity only through
     * onLoginEvent.
     */
    private void init() {
        if (chatType == 2) {
            EaseHelper.getInstance().checkComicClubIDAndLogin();
        } else {
            EaseHelper.getInstance().login();
        }
    }
    
    /**
     * Safe to call more than once. The fragment is created only once, and later calls only put it
     * back into the container if it is not added.
     */
    private void initChatLayout() { // 初始化聊天的布局
        if (mFragment == null) {
            if (chatType == 2) {
                toUserID = Settings.getMyComicClubHxId();
            } else {
                // Only chatType 1 with a null or empty id aborts. For example, chatType 1 with no
                // "userId" extra traces the error, finishes and returns, leaving mFragment null.
                if (chatType == 1 && TextUtils.isEmpty(toUserID)) { // 如果聊天对象的id为空
                    CreateUtils.trace(this, "hx to user id illegal", getString(R.string.error_no_found_user));
                    finish();
                    return;
                }
            }
            mFragment = EaseChatFragment.newInstance(chatType, toUserID);
            mFragment.setArguments(getIntent().getExtras());
            mFragment.setChatFragmentListener(new EaseChatFragment.EaseChatFragmentHelper() {
                @Override
                public void onSetMessageAttributes(EMMessage message) {

                }
                
                @Override
                public void onEnterToChatDetails() {
                    // Only group chats open the settings screen, passing the current club id from
                    // Settings.
                    if (chatType == 2) {
                        Intent intent = new Intent(ChatActivity.this, ChatRoomSettingActivity.class);
                        intent.putExtra("club_id", Settings.getComicClubId());
                        startActivity(intent);
                    }
                }
                
                @Override
                public void onAvatarClick(String username) {
                    // 点击头像
                    if (chatType == 2) {
                        EaseUser user = EaseHelper.getInstance().findEaseUserInMyClub(username);
                        // A member who is not found, or whose user id is 0, is ignored. A member
                        // who has left only gets a traced message, and anyone else opens the
                        // member detail screen.
                        if (user != null && user.getUser_id() != 0) {
                            if (user.isRemoveUser()) {
                                CreateUtils.trace(this, "Click remove user", getString(R.string.user_have_quit_the_gourp));
                            } else {
                                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A674);
                                ComicClubMemberDetailActivity.open(ChatActivity.this, user.getUser_id());
                            }
                        }
                    }
                }

                @Override
                public void onAvatarLongClick(String username) {
                    
                }

                @Override
                public boolean onMessageBubbleClick(EMMessage message) {
                    // Returns false for text, image, voice and video. Every other message type
                    // traces a not-supported message and returns true.
                    boolean is_handler = false;
                    switch (message.getType()) {
                        case TXT:
                        case IMAGE:
                        case VOICE:
                        case VIDEO:
                            break;
                        default:
                            is_handler = true;
                            CreateUtils.trace(this, "No support", getString(R.string.error_no_support_msg_check));
                            break;
                    }
                    return is_handler;
                }

                @Override
                public void onMessageBubbleLongClick(EMMessage message) {
                    
                }
                
                @Override
                public boolean onExtendMenuItemClick(int itemId, View view) {
                    return false;
                }
                
                @Override
                public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
                    return null;
                }
            });
            // replace() swaps whatever is in fl_container for this fragment. commit() is
            // asynchronous, so isAdded() may stay false until the transaction runs.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, mFragment).commit();
        } else if (!mFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, mFragment).commit();
        }
        CreateUtils.trace(this, "Chat fragment is " + mFragment.toString());
    }
}
