/*
 * Shows a pre-friendship greeting chat with one peer and lets the user send greetings or accept
 * the peer as a friend. onCreate first loads greeting history from the IM repository and turns
 * each entry into a local GBMessage row. It then puts one header row (IMMessageMock) in front and
 * fetches greet info once for the character tag view. After that it logs into the IM platform,
 * opens the peer's conversation and registers this activity as its receive listener, and only then
 * enables input; onDestroy removes the listener and exits the chat. Greetings are sent through the
 * repository with local send-state updates. Accepting a friend, or receiving a greet-system
 * message from the peer, switches to the normal chat screen.
 */
package com.evneren.gugu.modules.im.contact.apply;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.chuman.IMMessageBodyMock;
import com.evneren.gugu.data.component.im.chuman.IMMessageMock;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;
import com.evneren.gugu.data.component.im.core.message.IMMessageTxtBody;
import com.evneren.gugu.data.component.im.gobelieve.GBContactService;
import com.evneren.gugu.data.component.im.gobelieve.GBConversation;
import com.evneren.gugu.data.component.im.gobelieve.GBIMPlatform;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessage;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageGreetSysBody;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.im.greet.ApplyDetail;
import com.evneren.gugu.data.model.im.greet.MatchResult;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.view.CharacterTagView;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.im.GBUtil;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.im.chat.utils.SmileUtils;
import com.evneren.gugu.modules.im.contact.apply.view.HelloChatMenuView;
import com.evneren.gugu.modules.im.friend.ChatFriendSettingActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the receive listener so that the conversation opened in onCreate can append live
 * messages to the same adapter list that holds the loaded history and the header row.
 */
public class NewApplyAsFriendActivity extends BaseActivity implements IMConversation.OnReceiveMessageListener {

    /**
     * Read from the "peer_uid" extra with a default of 0; getPeerId turns it into the string form
     * used for repository calls, navigation and contact ids.
     */
    private long peerId;
    /**
     * Assigned in onCreate before the load-and-login chain starts, because that chain calls its
     * login method. setTextMsgData also uses it to look up avatars.
     */
    private GBIMPlatform gbIMPlatform;
    private SwipeRefreshLayout srlRefresh;
    private RecyclerView rvContent;
    private MultipleTypeRecyclerAdapter adapter;
    /**
     * Stays null until the login chain in onCreate succeeds; each later use (sendApplyMessage, the
     * resend flag, onDestroy) checks for null first.
     */
    private GBConversation gbConversation;
    private HelloChatMenuView mChatMenu;
    private CharacterTagView mCharacterTagView;
    /**
     * Chooses which header row loadMessageList puts at the top: the add-friend button when true, a
     * hint notice when false.
     */
    private boolean isReceiver;
    /**
     * Set once in onCreate as epoch milliseconds, before any network call; onReceiveMessage drops
     * incoming messages whose time is earlier.
     */
    private long mCurTimeStamp; //方便过滤服务器返回的历史消息，只显示本次聊天内容
    /**
     * Overwritten by every history load; sendApplyMessage and addUserAsFriend do nothing while it
     * is still empty.
     */
    private String greetId;
    /**
     * Cached after the first successful greet-info request so that later refreshes skip it; it
     * stays null after a failure, so the next load tries again.
     */
    private MatchResult mGreetInfo;

    /**
     * Value written to the "extra_type" extra; getType falls back to it when the extra is absent
     * and forwards it to every repository call.
     */
    public static final int TYPE_NORMAL = 1;
    /**
     * Sent as the type by openCPMatching; repository calls receive it through getType.
     */
    public static final int TYPE_CP_MATCHING = 3;

    /**
     * Builds the same extras as getNewIntent with TYPE_NORMAL and starts the activity at once; the
     * peer id string is parsed to a long for the extra.
     */
    public static void openNormal(ContextProxy context, String peerId, boolean isReceiver) {
        Intent intent = new Intent(context.getContext(), NewApplyAsFriendActivity.class);
        intent.putExtra("peer_uid", TypeParseUtil.parseLong(peerId));
        intent.putExtra("current_uid", TypeParseUtil.parseLong(SettingsManagement.getUserId()));
        intent.putExtra("is_receiver", isReceiver);
        intent.putExtra("extra_type", TYPE_NORMAL);
        context.startActivity(intent);
    }

    /**
     * Same as openNormal except that the type extra is TYPE_CP_MATCHING.
     */
    public static void openCPMatching(ContextProxy context, String peerId, boolean isReceiver) {
        Intent intent = new Intent(context.getContext(), NewApplyAsFriendActivity.class);
        intent.putExtra("peer_uid", TypeParseUtil.parseLong(peerId));
        intent.putExtra("current_uid", TypeParseUtil.parseLong(SettingsManagement.getUserId()));
        intent.putExtra("is_receiver", isReceiver);
        intent.putExtra("extra_type", TYPE_CP_MATCHING);
        context.startActivity(intent);
    }
    
    /**
     * Returns the intent without starting it and accepts any type value, for callers that launch
     * it themselves.
     */
    public static Intent getNewIntent(ContextProxy context, String peerId, boolean isReceiver, int type) {
        Intent intent = new Intent(context.getContext(), NewApplyAsFriendActivity.class);
        intent.putExtra("peer_uid", TypeParseUtil.parseLong(peerId));
        intent.putExtra("current_uid", TypeParseUtil.parseLong(SettingsManagement.getUserId()));
        intent.putExtra("is_receiver", isReceiver);
        intent.putExtra("extra_type", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives 0, which getPeerId then sends as "0".
        peerId = getIntent().getLongExtra("peer_uid", 0);
        isReceiver = getIntent().getBooleanExtra("is_receiver", false);

        // Taken before the conversation is opened, so that history replayed by the live
        // conversation, which the repository load already covers, is filtered out by
        // onReceiveMessage.
        mCurTimeStamp = System.currentTimeMillis();

        StatusBarUtil.appOverlayStatusBar(this, true, false);
        setContentView(R.layout.activity_new_apply_as_friend);

        // 人物信息
        mCharacterTagView = findViewById(R.id.ctv_character);
        // Gift clicks do nothing here; a character click opens the peer's profile.
        mCharacterTagView.setOnActionListener(new CharacterTagView.OnActionListener() {
            @Override
            public void onClickGift() {
            }

            @Override
            public void onClickCharacter() {
                AnotherNewActivity.open(NewApplyAsFriendActivity.this, getPeerId());
            }
        });

        srlRefresh = findViewById(R.id.srl_refresh);
        // The refresh runs the whole load pipeline again and needs its own subscribe because the
        // observable does nothing until subscribed; during a refresh the pipeline stops the
        // spinner instead of scrolling.
        srlRefresh.setOnRefreshListener(() -> loadMessageList().subscribe());

        rvContent = findViewById(R.id.rv_content);
        // The content list mixes GBMessage rows (history, live and sent messages) with one
        // IMMessageMock header, so one group is registered for each type.
        adapter = MultipleTypeRecyclerAdapter.create(this)
                .register(new MsgAdapterType())
                .register(new MockAdapterType());
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(adapter);

        mChatMenu = findViewById(R.id.v_menu);
        // Hides the character tag view while the emoji panel is open and shows it again when the
        // panel closes.
        mChatMenu.setGreetListener(new HelloChatMenuView.ChatMenuListener() {
            @Override
            public void onSendGreet(String messageText) {
                sendGreet(messageText);
            }

            @Override
            public void onToggleEmoji(boolean isShow) {
                // 显示表情时隐藏角色标签
                if (isShow) {
                    mCharacterTagView.setVisibility(View.GONE);
                } else {
                    mCharacterTagView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Tapping outside the input collapses the menu and the soft keyboard together.
        findViewById(R.id.ll_root).setOnClickListener(v -> {
            mChatMenu.hideMenu(true);
            closeKeyboard(mChatMenu.getEditText());
        });


        // Bound to DESTROY so the watcher stops with the activity. When the keyboard shows, the
        // emoji panel is closed and the tag view hidden. When it hides, the tag view comes back
        // only if the emoji panel isn't open, so the two toggles don't show the tag under an open
        // panel.
        RxUtil.keyboardWatcher(this)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isKeyboardVisible) throws Exception {
                        //键盘弹出时隐藏 emoji 面板和角色标签
                        if (isKeyboardVisible) {
                            if (mChatMenu.isEmojiShow()) {
                                mChatMenu.hideMenu(false);
                            }
                            mCharacterTagView.setVisibility(View.GONE);
                        } else {
                            if (!mChatMenu.isEmojiShow()) {
                                mCharacterTagView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

        GuguWebActivity.AndroidBug5497Workaround.assistActivity(this);


        gbIMPlatform = GBUtil.checkGBPlatform();

        // The order is fixed: history first, then login, then the conversation lookup, then
        // initChat. loadMessageList turns its own errors into an empty list, so a failed history
        // load still lets login proceed. A failure in any later step reaches the error consumer,
        // which leaves input disabled.
        loadMessageList()
                .flatMap(imMessages -> gbIMPlatform.login(SettingsManagement.getUserId()))
                .flatMap(loginResult -> gbIMPlatform
                        .getIMConversationService()
                        .getConversationByUserID(getPeerId()))
                .flatMap(IMConversation::initChat)
                .compose(bindLoadingAndLife(null, false))
                .subscribe(new Consumer<IMConversation>() {
                    @Override
                    public void accept(IMConversation imConversation) throws Exception {
                        // The cast ties this screen to the GoBelieve conversation type returned by
                        // the platform's conversation service.
                        gbConversation = (GBConversation) imConversation;
                        gbConversation.addReceiveMessageListener(NewApplyAsFriendActivity.this);
                        // Paired with exitChat in onDestroy; the listener is added first so that
                        // messages arriving on entry are delivered here.
                        gbConversation.enterChat();
                        // The push handler is optional, so the contact's notification is cleared
                        // only when one exists.
                        if (IM.get().getMessagePushHandler() != null) {
                            IM.get().getMessagePushHandler().cancelContactNotification(gbConversation.getContactID());
                        }
                        // Input is enabled only after the conversation is ready; the error branch
                        // disables it instead.
                        mChatMenu.enableInput();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mChatMenu.disableInput();
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    //加载历史聊天消息
    private Observable<List<IMMessage>> loadMessageList() {
        // Pipeline: fetch history and map it to GBMessage rows, replace errors with an empty list,
        // put the header row in front, fill the adapter, then load greet info once. Every
        // subscriber gets the same final list.
        return RepositoryProvider.getIMRepository()
                .getGreetMessages(getPeerId(), getType())
                .map(new Function<ApplyDetail, List<IMMessage>>() {
                    @Override
                    public List<IMMessage> apply(ApplyDetail applyDetail) throws Exception {
                        // Stored as a side effect of mapping, so greetId is available as soon as
                        // the first load succeeds.
                        greetId = applyDetail.greetId;
                        List<ApplyDetail.Chat> chatList = applyDetail.chatList;
                        List<IMMessage> localMsgList = new ArrayList<>();
                        // If chatList is null the loop throws inside map, and the onErrorReturn
                        // below turns that into an empty list with a toast.
                        for (ApplyDetail.Chat greetMessage : chatList) {
                            GBMessage localMsg = new GBMessage();
                            localMsg.setChatType(ContactType.USER);

                            localMsg.setBody(GBMessage.newTextBody(greetMessage.message));

                            localMsg.fixMsgId();

                            // 双方消息互调，为了显示。
                            if (greetMessage.isMe == 1) {
                                localMsg.setSender(GBContactService.getGBUserId(SettingsManagement.getUserId()));
                                localMsg.setReceiver(GBContactService.getGBUserId(greetMessage.userId));

                                localMsg.setToContactID(greetMessage.userId);

                                // State 1 and state 4 both leave the failure flag hidden in
                                // setTextMsgData; 4 falls into its default branch.
                                localMsg.setState(1);
                            } else {
                                localMsg.setSender(GBContactService.getGBUserId(greetMessage.userId));
                                localMsg.setReceiver(GBContactService.getGBUserId(SettingsManagement.getUserId()));

                                localMsg.setToContactID(SettingsManagement.getUserId());

                                localMsg.setState(4);
                            }

                            localMsgList.add(localMsg);
                        }
                        return localMsgList;
                    }
                })
                .onErrorReturn(new Function<Throwable, List<IMMessage>>() {
                    @Override
                    public List<IMMessage> apply(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        return new ArrayList<>();
                    }
                })
                .doOnNext(new Consumer<List<IMMessage>>() {
                    @Override
                    public void accept(List<IMMessage> imMessages) throws Exception {
                        IMMessageBodyMock mockExtBody = new IMMessageBodyMock(IMMessageBody.MessageBodyType.MESSAGE_BODY_CUSTOM);
                        if (isReceiver) {
                            mockExtBody.setExt(CUSTOM_EXT_ADD_FRIEND);
                        } else {
                            mockExtBody.setExt(CUSTOM_EXT_NOTIFICATION);
                            mockExtBody.setContent(ResourcesUtils.getString(R.string.im_apply_message_hint));
                        }
                        imMessages.add(0, new IMMessageMock(mockExtBody));
                    }
                })
                .compose(bindLoadingAndLife(null, false))
                .doOnNext(new Consumer<List<IMMessage>>() {
                    @Override
                    public void accept(List<IMMessage> listApi) throws Exception {
                        // The adapter list is replaced as a whole, so a refresh also replaces any
                        // rows added earlier by onReceiveMessage or sendGreet.
                        adapter.getContents().clear();
                        adapter.getContents().addAll(listApi);
                        adapter.notifyDataSetChanged();
                        // A pull-to-refresh only stops the spinner and keeps the scroll position;
                        // the first load scrolls to the newest row.
                        if (srlRefresh.isRefreshing()) {
                            srlRefresh.setRefreshing(false);
                        } else {
                            scrollToBottom();
                        }
                    }
                })
                .flatMap(new Function<List<IMMessage>, ObservableSource<List<IMMessage>>>() {
                    @Override
                    public ObservableSource<List<IMMessage>> apply(final List<IMMessage> listApi) throws Exception {
                        // Greet info is requested only while mGreetInfo is null. observeOn moves
                        // the map onto the main thread because it updates the character tag view.
                        if (mGreetInfo == null) {
                            return RepositoryProvider.getIMRepository()
                                    .getGreetInfo(getPeerId(), getType())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .map(new Function<MatchResult, List<IMMessage>>() {
                                        @Override
                                        public List<IMMessage> apply(MatchResult greetInfo) throws Exception {
                                            mGreetInfo = greetInfo;
                                            mCharacterTagView.setGreetData(mGreetInfo);
                                            return listApi;
                                        }
                                    })
                                    .onErrorReturn(new Function<Throwable, List<IMMessage>>() {
                                        @Override
                                        public List<IMMessage> apply(Throwable throwable) throws Exception {
                                            LogUtils.e(throwable);
                                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                            // On failure the list passes through unchanged and
                                            // mGreetInfo stays null, so the next refresh repeats
                                            // the request.
                                            return listApi;
                                        }
                                    });
                        } else {
                            return Observable.just(listApi);
                        }
                    }
                });

    }

    /**
     * 关闭键盘
     */
    private void closeKeyboard(EditText editText) {
        // getSystemService may return null, so hiding is skipped in that case.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 点击跳转到头像/角色详情
     *
     * @param fromContactID 用户id
     */
    private void onHeaderViewClicked(String fromContactID) {
        // An empty id is ignored. The current user's own id opens AnotherNewActivity; any other id
        // opens the friend settings screen.
        if (!TextUtils.isEmpty(fromContactID)) {
            if (TextUtils.equals(fromContactID, SettingsManagement.getUserId())) {
                AnotherNewActivity.open(NewApplyAsFriendActivity.this, fromContactID);
            } else {
                ChatFriendSettingActivity.open(NewApplyAsFriendActivity.this, fromContactID);
            }
        }
    }

    /**
     * Sends a greet-system message built from greetId through the live conversation. It runs only
     * when both the conversation and greetId exist. The time is set in seconds (millis / 1000) and
     * the state starts at 0.
     */
    private void sendApplyMessage() {
        if (gbConversation != null && !TextUtils.isEmpty(greetId)) {
            GBMessage sendMsg = new GBMessage();
            sendMsg.setChatType(ContactType.USER);
            sendMsg.setSender(GBContactService.getGBUserId(SettingsManagement.getUserId()));
            sendMsg.setReceiver(peerId);
            sendMsg.setToContactID(getPeerId());
            sendMsg.setBody(GBMessage.newGreetSysBody(greetId));
            sendMsg.setTime(System.currentTimeMillis() / 1000);
            sendMsg.setState(0);
            sendMsg.fixMsgId();

            // Only lifecycle and loading binding are applied; the send result isn't used here.
            gbConversation.sentMessage(sendMsg)
                    .compose(bindLoadingAndLife(null, false))
                    .subscribe();
        }
    }

    @Override
    public void onReceiveMessage(IMMessage message) {
        // 过滤历史消息根据消息的发送时间，也过滤自己的消息
        if (message.getTime() >= mCurTimeStamp && !TextUtils.equals(message.getFromContactID(), SettingsManagement.getUserId())) {
            // A greet-system body is the same kind of message that addUserAsFriend sends after
            // accepting. On receipt, the screen switches to the normal single chat and closes.
            if (message.getBody() instanceof GBMessageGreetSysBody) {
                ChatActivity.openSingleChat(NewApplyAsFriendActivity.this, getPeerId());
                finish();
            } else {
                // Every other accepted message is appended at the end and the list scrolls to it.
                adapter.getContents().add(message);
                adapter.notifyDataSetChanged();
                scrollToBottom();
            }
        }
    }

    private void scrollToBottom() {
        // The scroll runs 300 ms later on the main thread and is bound to DESTROY so it can't run
        // after the activity is gone.
        Observable.timer(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Index of the last row. The scroll runs only when it is above 0, so a
                        // list holding only the header (count 1, index 0) is not scrolled, while 3
                        // rows scroll to position 2.
                        int i = adapter.getItemCount() - 1;
                        if (i > 0) {
                            rvContent.smoothScrollToPosition(i);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                    }
                });
    }

    /**
     * Sends a greeting through the repository rather than the conversation, so it doesn't depend
     * on gbConversation. The local row starts in state 0, becomes 1 on success and 2 on failure;
     * state 2 shows the failure flag.
     */
    private void sendGreet(final String messageText) {
        GBMessage localMsg = new GBMessage();
        localMsg.setBody(GBMessage.newTextBody(messageText));
        localMsg.setSender(GBContactService.getGBUserId(SettingsManagement.getUserId()));
        localMsg.setReceiver(peerId);
        localMsg.setToContactID(getPeerId());
        localMsg.setChatType(ContactType.USER);

        localMsg.fixMsgId();

        localMsg.setState(0);

        RepositoryProvider.getIMRepository()
                .sendGreetMessage(getPeerId(), messageText, getType())
                .compose(this.<JsonElement>bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        adapter.getContents().add(localMsg);
                        adapter.notifyDataSetChanged();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement element) throws Exception {
                        localMsg.setState(1);
                        // Rebinding refreshes the row's status views after the state change.
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        localMsg.setState(2);
                        adapter.notifyDataSetChanged();

                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable.toString());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The listener is removed and the chat exited before super.onDestroy, and only if the
        // conversation was ever opened.
        if (gbConversation != null) {
            gbConversation.removeReceiveMessageListener(this);
            gbConversation.exitChat();
        }

        super.onDestroy();
    }

    private String getPeerId() {
        // For example peerId 0 (missing extra) becomes "0".
        return String.valueOf(peerId);
    }

    private int getType() {
        // Reads the intent each time and defaults to TYPE_NORMAL, so every repository call in a
        // session uses the same type.
        return getIntent().getIntExtra("extra_type", TYPE_NORMAL);
    }

    /**
     * Values stored in the header body's ext field; MockAdapterType checks only
     * CUSTOM_EXT_ADD_FRIEND to choose the button layout.
     */
    private static final String CUSTOM_EXT_NOTIFICATION = "chuman:notification";
    private static final String CUSTOM_EXT_ADD_FRIEND = "chuman:addFriend";

    /**
     * Does nothing while greetId is empty, for example before the first history load succeeds. On
     * success it sends the greet-system message, opens the single chat and finishes. On failure it
     * shows a toast and the screen stays open.
     */
    private void addUserAsFriend(String greetId, final String contactID) {
        if (!TextUtils.isEmpty(greetId)) {
            RepositoryProvider.getIMRepository()
                    .acceptAsFriend(greetId)
                    .compose(this.<JsonElement>bindLoadingAndLife(null, false))
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement element) throws Exception {
                            sendApplyMessage();
                            ChatActivity.openSingleChat(NewApplyAsFriendActivity.this, contactID);
                            finish();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            LogUtils.e(throwable);
                        }
                    });
        }
    }

    /**
     * Text bodies are split by isMyMsg into outgoing and incoming layouts. Null or non-text bodies
     * use the notification layout. Layout resource ids serve as subtype keys.
     */
    private class MsgAdapterType extends AdapterItemGroup<GBMessage> {
        @Override
        protected int getSubType(@NonNull GBMessage item) {
            if (item.getBody() != null && item.getBody().getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_TXT) {
                if (item.isMyMsg()) {
                    return R.layout.item_say_hello_chat_out;
                } else {
                    return R.layout.item_say_hello_chat_in;
                }
            }
            return R.layout.item_say_hello_chat_notification;
        }

        @NonNull
        @Override
        protected AdapterItem<GBMessage> onCreateSubItem(int subType) {
            // Notification and any unknown subtype share the default branch, so every subtype
            // returns an item.
            switch (subType) {
                case R.layout.item_say_hello_chat_out:
                    return new AdapterItem<GBMessage>() {
                        @Override
                        protected int getLayoutResId(@NonNull GBMessage item) {
                            return R.layout.item_say_hello_chat_out;
                        }

                        @Override
                        public void convert(@NonNull ViewHolderHelper holder, @NonNull GBMessage item, int layoutPosition) {
                            setTextMsgData(holder, item);
                        }
                    };

                case R.layout.item_say_hello_chat_in:
                    return new AdapterItem<GBMessage>() {
                        @Override
                        protected int getLayoutResId(@NonNull GBMessage item) {
                            return R.layout.item_say_hello_chat_in;
                        }

                        @Override
                        public void convert(@NonNull ViewHolderHelper holder, @NonNull GBMessage item, int layoutPosition) {
                            setTextMsgData(holder, item);
                        }
                    };
                case R.layout.item_say_hello_chat_notification:
                default:
                    return new AdapterItem<GBMessage>() {
                        @Override
                        protected int getLayoutResId(@NonNull GBMessage item) {
                            return R.layout.item_say_hello_chat_notification;
                        }

                        @Override
                        public void convert(@NonNull ViewHolderHelper holder, @NonNull GBMessage item, int layoutPosition) {
                            // Shows the body text when there is any, otherwise a fixed fallback
                            // string.
                            if (item.getBody() != null && !TextUtils.isEmpty(item.getBody().getContent())) {
                                holder.setText(R.id.msg_text, item.getBody().getContent());
                            } else {
                                holder.setText(R.id.msg_text, ResourcesUtils.getString(R.string.global_err_content_is_new_version));
                            }
                        }
                    };
            }
        }

        private void setTextMsgData(ViewHolderHelper holder, IMMessage message) {
            // The avatar comes from the contact service by sender id. When the user is not found,
            // Uri.EMPTY is loaded, so Glide shows the placeholder or fallback drawable.
            IMUser IMUser = gbIMPlatform.getIMContactService().getUserByID(message.getFromContactID());

            Uri avatarUri = Uri.EMPTY;
            if (IMUser != null) {
                // Requests a 45 x 45 version of the avatar through QiniuUtil.
                avatarUri = QiniuUtil.fixQiniuServerUrl(IMUser.getAvatar(), 45, 45);
            }
            ImageView ivAvatar = (ImageView) holder.getView(R.id.user_avatar);
            // Set again on every bind so that a recycled view opens the profile of the message it
            // currently shows.
            ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHeaderViewClicked(message.getFromContactID());
                }
            });

            GlideApp.with(NewApplyAsFriendActivity.this)
                    .load(avatarUri)
                    .circleCrop()
                    .placeholder(R.drawable.yhzy_tx)
                    .fallback(R.drawable.yhzy_tx)
                    .into(ivAvatar);

            //设置显示的文字
            TextView contentView = (TextView) holder.getView(R.id.msg_text);
            // Only text bodies are run through SmileUtils for emoji spans; other bodies clear the
            // text so a recycled view doesn't keep old content.
            if (message.getBody() instanceof IMMessageTxtBody) {
                contentView.setText(
                        SmileUtils.getSmiledText(AppUtils.getApplication(), message.getBody().getContent()), TextView.BufferType.SPANNABLE);
            } else {
                contentView.setText("");
            }

            //设置发送状态叹号
            ImageView flagView = (ImageView) holder.getView(R.id.iv_flag);
            // Tapping the flag resends the same message through the conversation when it exists;
            // the success callback is empty, so the row's state is not changed by it.
            flagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gbConversation != null) {
                        gbConversation.sentMessage(message)
                                .compose(NewApplyAsFriendActivity.this.<GBMessage>bindToLifecycle())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<GBMessage>() {
                                    @Override
                                    public void accept(GBMessage gbMessage) throws Exception {
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        LogUtils.e(throwable);
                                    }
                                });
                    }
                }
            });
            ProgressBar loadingView = (ProgressBar) holder.getView(R.id.pb_state_loading);
            // 只有发送失败时显示叹号
            switch (message.getState()) {
                case 0:
                    flagView.setVisibility(View.INVISIBLE);
                    loadingView.setVisibility(View.GONE);
                    break;
                case 1:
                    flagView.setVisibility(View.INVISIBLE);
                    loadingView.setVisibility(View.GONE);
                    break;
                case 2:
                    flagView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    break;
                default:
                    flagView.setVisibility(View.INVISIBLE);
                    loadingView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Lays out the single header row: a custom body whose ext equals CUSTOM_EXT_ADD_FRIEND gets
     * the add-friend button, anything else the notification layout.
     */
    private class MockAdapterType extends AdapterItemGroup<IMMessageMock> {
        @Override
        protected int getSubType(@NonNull IMMessageMock item) {
            if (item.getBody() != null && item.getBody().getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_CUSTOM
                    && TextUtils.equals(CUSTOM_EXT_ADD_FRIEND, (item.getBody()).getExt())) {
                return R.layout.item_say_hello_chat_add_friend;
            } else {
                return R.layout.item_say_hello_chat_notification;
            }
        }

        @NonNull
        @Override
        protected AdapterItem<IMMessageMock> onCreateSubItem(int subType) {
            switch (subType) {
                case R.layout.item_say_hello_chat_add_friend:
                    return new AdapterItem<IMMessageMock>() {
                        @Override
                        protected int getLayoutResId(@NonNull IMMessageMock item) {
                            return R.layout.item_say_hello_chat_add_friend;
                        }

                        @Override
                        public void convert(@NonNull ViewHolderHelper holder, @NonNull IMMessageMock item, int layoutPosition) {
                            // Logs an analytics event, then accepts the friend request with the
                            // greetId from the latest history load.
                            holder.setOnClickListener(R.id.btn_add_friend, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsUtil.trackEvent("gc420");
                                    addUserAsFriend(greetId, getPeerId());
                                }
                            });
                        }
                    };

                case R.layout.item_say_hello_chat_notification:
                default:
                    return new AdapterItem<IMMessageMock>() {
                        @Override
                        protected int getLayoutResId(@NonNull IMMessageMock item) {
                            return R.layout.item_say_hello_chat_notification;
                        }

                        @Override
                        public void convert(@NonNull ViewHolderHelper holder, @NonNull IMMessageMock item, int layoutPosition) {
                            // In the non-receiver case the content is the apply-message hint set
                            // by loadMessageList; an empty content falls back to the fixed string.
                            if (item.getBody() != null && !TextUtils.isEmpty(item.getBody().getContent())) {
                                holder.setText(R.id.msg_text, item.getBody().getContent());
                            } else {
                                holder.setText(R.id.msg_text, ResourcesUtils.getString(R.string.global_err_content_is_new_version));
                            }
                        }
                    };
            }
        }
    }
}
