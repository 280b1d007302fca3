/*
 * Runs one chat conversation screen and serves as the View of ChatContract: the arguments give the
 * contact type, the target id and a group type, and the first two are used to build a
 * ChatPresenter that gets this fragment's lifecycle calls. Input from the input menu (text, voice,
 * picture, camera photo, big emoticon) goes to the presenter only after hasInputPermission()
 * approves it. The presenter calls back through the View methods to show connecting or error
 * states, fill or extend the message list, raise the new-message bubble and open the settings or
 * profile pages. The message list is set up only when showConnectingView(false) reports that
 * connecting has ended, and until then the list-update callbacks do nothing. A camera capture's
 * target file is kept across saved state so the result can still be sent.
 */
package com.evneren.gugu.modules.im.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.utils.IMUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.feedback.FeedbackManager;
import com.evneren.gugu.modules.im.chat.view.ChatMessageListView;
import com.evneren.gugu.modules.im.contact.apply.NewApplyAsFriendActivity;
import com.evneren.gugu.modules.im.ease.domain.EaseEmoticon;
import com.evneren.gugu.modules.im.ease.utils.permissions.PermissionsManager;
import com.evneren.gugu.modules.im.ease.utils.permissions.PermissionsResultAction;
import com.evneren.gugu.modules.im.ease.widget.EaseChatInputMenu;
import com.evneren.gugu.modules.im.ease.widget.VoiceRecorderView;
import com.evneren.gugu.modules.im.friend.ChatFriendSettingActivity;
import com.evneren.gugu.modules.im.group.ChatGroupSettingActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * 聊天界面Fragment
 */

public class ChatFragment extends BaseFragment implements ChatContract.View {
    /**
     * Bundle keys written by newInstances and read back by getChatType, getChatTo and
     * getChatGroupType.
     */
    private static final String ARG_CHAT_TYPE = "ARG_CHAT_TYPE";
    private static final String ARG_CHAT_TO = "ARG_CHAT_TO";
    private static final String ARG_CHAT_GROUP_TYPE = "ARG_CHAT_GROUP_TYPE";
    protected InputMethodManager inputManager;
    protected ImageActionTitleBar titleBar;
    protected ChatMessageListView messageList;
    protected EaseChatInputMenu inputMenu;
    protected VoiceRecorderView voiceRecorderView;
    /**
     * Request code for the camera intent started in takePhoto and matched in onActivityResult.
     */
    protected static final int REQUEST_CODE_CAMERA = 2;
    private TextView mTvLoginIMErrorMessage;
    /**
     * Target file of the current camera capture, set by takePhoto before the camera is launched
     * and saved under "extra_file_path" so it survives recreation.
     */
    protected File cameraFile;
    private TextView newMessageBubbleView;
    private View loginImErrorView;
    private ComicLoadingWidget loadingWidget;
    /**
     * Becomes true once initChatListView has run; every list-update callback checks it first, so
     * updates that arrive before the connection ends are dropped.
     */
    private boolean isMessageListInited;
    private ChatContract.Presenter mChatPresenter;
    /**
     * Threshold used by setMessageDataListToView to decide whether the list stacks from the
     * bottom.
     */
    private int messageListVisibleCount;


    /**
     * The ContactType is stored as its int value and turned back into an enum by
     * ContactType.ofValue in getChatType.
     */
    public static ChatFragment newInstances(@NonNull ContactType contactType, @NonNull String contactTo,
                                            int groupType) {
        ChatFragment chatFragment = new ChatFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_CHAT_TYPE, contactType.getValue());
        arguments.putInt(ARG_CHAT_GROUP_TYPE, groupType);
        arguments.putString(ARG_CHAT_TO, contactTo);
        chatFragment.setArguments(arguments);
        return chatFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_room, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created first because the listeners set up below call into it, and
        // connectToChatServer is called only at the end, after every view field those callbacks
        // use has been assigned.
        mChatPresenter = new ChatPresenter(this, getChatType(), getChatTo());
        mChatPresenter.onCreate(this);
        loginImErrorView = view.findViewById(R.id.login_error);
        mTvLoginIMErrorMessage = view.findViewById(R.id.error_message);
        loginImErrorView.findViewById(R.id.back_button).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        TextView tvFeedBackBtn = loginImErrorView.findViewById(R.id.feed_back_btn);
        tvFeedBackBtn.setText(Html.fromHtml("<u>向漫娘反馈</u>"));
        tvFeedBackBtn.setOnClickListener(v -> FeedbackManager.openFeedbackActivity());
        titleBar = view.findViewById(R.id.title_bar);
        titleBar.setOnBackClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        // Users get a profile button that opens friend settings, and groups get a settings button;
        // any other contact type gets no extra button.
        if (ContactType.USER == getChatType()) {
            titleBar.addImageButton(R.drawable.icon_tb_dark_user, v -> mChatPresenter.openFriendSettingPage());
        } else if (ContactType.GROUP == getChatType()) {
            titleBar.addImageButton(R.drawable.icon_tb_light_setting, ResourcesUtils.getColor(R.color.color_222222), v -> mChatPresenter.openGroupSettingPage());
        }

        loadingWidget = view.findViewById(R.id.loading_view);
        loadingWidget.setOnLoadingAgainClickListener(v -> {
            // Retry puts the widget back into its loading state before reconnecting, so the error
            // display is replaced while the new attempt runs.
            loadingWidget.setComicLoading(0, 0, R.string.comic_club_chat_init_loading);
            mChatPresenter.connectToChatServer();
        });
        newMessageBubbleView = view.findViewById(R.id.new_message_bubble);
        newMessageBubbleView.setOnClickListener(v -> {
            newMessageBubbleView.setVisibility(View.GONE);
            scrollToListBottom();
        });
        voiceRecorderView = view.findViewById(R.id.voice_recorder);
        messageList = view.findViewById(R.id.message_list);
        // Measured before the list has any laid-out children, in which case the last position is
        // typically -1 and the first is 0, so the count is 0 and the fallback of 6 is used.
        messageListVisibleCount = messageList.getListView().getLastVisiblePosition() - messageList.getListView().getFirstVisiblePosition() + 1;
        if (messageListVisibleCount <= 0) {
            messageListVisibleCount = 6;
        }
        messageList.setShowUserNick(ContactType.USER != getChatType());
        messageList.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Hides the bubble once the last or second-to-last row is in view, e.g. total 20,
                // first 12 and visible 7 gives 19 >= 19.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    newMessageBubbleView.setVisibility(View.GONE);
                }
            }
        });

        inputMenu = view.findViewById(R.id.input_menu);
        inputMenu.init(null);
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                if (mChatPresenter.hasInputPermission()) {
                    mChatPresenter.sendTextMessage(content);
                }
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                if (mChatPresenter.hasInputPermission()) {
                    // When the audio permission is missing, this press only asks for it; onGranted
                    // does nothing, so the user has to press again, and the touch is reported as
                    // unhandled.
                    if (!PermissionsManager.getInstance().hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(ChatFragment.this, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionsResultAction() {
                            @Override
                            public void onGranted() {

                            }

                            @Override
                            public void onDenied(String permission) {
                                ToastUtils.show(R.string.error_permission_denied);
                            }
                        });
                    } else {
                        // The recorder consumes the touch sequence and, when a recording finishes,
                        // hands back its path and length, which are sent as a voice message.
                        return voiceRecorderView.onPressToSpeakBtnTouch(v, event, (voiceFilePath, voiceTimeLength) ->
                                mChatPresenter.sendVoiceMessage(new File(voiceFilePath), voiceTimeLength));
                    }
                }
                return false;
            }

            @Override
            public void onClickPic() {
                if (mChatPresenter.hasInputPermission()) {
                    selectPicFromLocal();
                }
            }

            @Override
            public void onClickCamera() {
                if (mChatPresenter.hasInputPermission()) {
                }
            }

            // The photo entry opens the camera capture flow, and the picture entry above opens
            // local image choosing.
            @Override
            public void onClickPhoto() {
                if (mChatPresenter.hasInputPermission()) {
                    selectPicFromCamera();
                }
            }

            @Override
            public void onBigExpressionClicked(EaseEmoticon emojicon) {
                if (mChatPresenter.hasInputPermission()) {
                    mChatPresenter.sendEmojiMessage(emojicon.getName(), emojicon.getIdentityCode());
                }
            }
        });
        //快速向上滑动加载消息
        messageList.getSwipeRefreshLayout().setRefreshListener(() ->
                new Handler().postDelayed(() -> {
                    // The 500 ms delay runs before the check; history is loaded only when the
                    // adapter already holds messages, and otherwise the refresh indicator is
                    // simply stopped.
                    if (messageList.getListView().getAdapter().getCount() > 0) {
                        mChatPresenter.loadHistoryMessage(false);
                    } else {
                        showLoadingMore(false);
                    }
                }, 500));
        if (getActivity() != null) {
            inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Keeps the soft keyboard hidden when the screen opens; inputManager stays null if
            // there was no activity here, which hideKeyboard checks.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        mChatPresenter.connectToChatServer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter exists only after onViewCreated, hence the null checks in the lifecycle
        // forwards.
        if (mChatPresenter != null) {
            mChatPresenter.onStart();
        }
    }

    @Override
    public void onStop() {
        if (mChatPresenter != null) {
            mChatPresenter.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The presenter is destroyed with the view rather than with the fragment, matching its
        // creation in onViewCreated.
        if (mChatPresenter != null) {
            mChatPresenter.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPress() {
        // Returns true only when the input menu's onBackPressed returns false.
        return !inputMenu.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            // The camera app may run while this fragment is recreated, so the capture path is
            // saved and restored in onViewStateRestored for use in onActivityResult.
            outState.putString("extra_file_path", cameraFile.getAbsolutePath());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            final String extraFilePath = savedInstanceState.getString("extra_file_path");
            if (extraFilePath != null) {
                cameraFile = new File(extraFilePath);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets PermissionsManager run the pending PermissionsResultAction, such as
        // calling takePhoto after the camera permission is granted.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1027 is the request code of the friend, user and group settings pages opened below; a
        // result code of 100 from them closes this chat.
        if (requestCode == 1027 && resultCode == 100 && getActivity() != null) {
            getActivity().finish();
            return;
        }
        // Every result is offered to the image chooser helper first; only the first chosen image
        // is sent, and a null or empty list sends nothing.
        ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data, list -> {
            if (list != null && list.size() != 0) {
                mChatPresenter.sendImageMessage(list.get(0));
            }
        });
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    // The camera writes to cameraFile, so the result intent is not read; a missing
                    // file shows a toast instead of sending.
                    if (cameraFile != null && cameraFile.exists()) {
                        mChatPresenter.sendImageMessage(cameraFile);
                    } else {
                        ToastUtils.show("send camera image fail");
                    }
                    break;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initChatListView() {
        // showConnectingView(false) can be reached again after a retry, and this guard keeps the
        // list from being initialised and its listeners from being registered twice.
        if (!isMessageListInited) {
            messageList.init(getChatTo());
            messageList.setItemClickListener(new ChatMessageListView.MessageListItemClickListener() {
                @Override
                public void onResendClick(final IMMessage message) {
                    new CommandDialog.Builder(getActivity()).
                            setTitle(R.string.confirm_resend).
                            setNegativeButton(R.string.cancel, null).
                            setPositiveButton(R.string.resend, (dialog, which) -> {
                                mChatPresenter.resendMessage(message);
                                dialog.dismiss();
                            })
                            .show();
                }

                @Override
                public void onUserAvatarClick(String username) {
                    mChatPresenter.openUserDetailPage(username);
                }

                @Override
                public void onSayHi(String hisId) {
                    if (getContext() != null) {
                        NewApplyAsFriendActivity.openNormal(new ContextProxy(getContext()), hisId, false);
                    }
                }
            });
            // Any touch on the list hides the keyboard and the extended menu; returning false lets
            // the list still handle the touch for scrolling and clicks.
            messageList.getListView().setOnTouchListener((v, event) -> {
                hideKeyboard();
                inputMenu.hideExtendMenu2();
                return false;
            });
            isMessageListInited = true;
        }
    }

    protected void hideKeyboard() {
        // Compares the whole softInputMode value with STATE_HIDDEN; the ALWAYS_HIDDEN mode set in
        // onViewCreated is a different value, so it passes the check; hiding also needs a focused
        // view for its window token.
        if (getActivity() != null &&
                getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null && inputManager != null)
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void selectPicFromLocal() {
        ImageOperateHelper.openChoose(getContextProxy(), 1);
    }

    protected void selectPicFromCamera() {
        // Writable external storage is checked before the permission, since the photo file is
        // created in the public camera directory.
        if (!FileUtil.isExternalStorageWritable()) {
            ToastUtils.show(R.string.sd_card_does_not_exist);
            return;
        }
        if (!PermissionsManager.getInstance().hasPermission(getActivity(), Manifest.permission.CAMERA)) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.CAMERA}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    takePhoto();
                }

                @Override
                public void onDenied(String permission) {
                    ToastUtils.show(R.string.error_permission_denied);
                }
            });
        } else {
            takePhoto();
        }
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Needs both an app that handles image capture and a public camera directory; the file
        // name is built from the chat target plus a time-based part with a .jpg suffix, and
        // cameraFile is set before launch so onActivityResult can find it.
        if (IntentUtil.canResolveActivity(intent)) {
            if (FileUtil.getPublicCameraDir() != null) {
                cameraFile = FileUtil.newFile(FileUtil.getPublicCameraDir(), FileUtil.newFileNameWithTime(getChatTo() + "_", ".jpg"));
                FileUtil.addFileUriToCameraIntent(intent, cameraFile);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else {
                ToastUtils.show(R.string.error_external_storage_missing);
            }
        } else {
            ToastUtils.show(R.string.error_no_install_camera_app);
        }
    }

    @Override
    public void showLoadingMore(boolean isRefreshing) {
        messageList.getSwipeRefreshLayout().setRefreshing(isRefreshing);
    }

    @Override
    public void showConnectingView(boolean isProcessing) {
        // Ending the connection hides the loading and error overlays together and then sets up the
        // message list.
        if (isProcessing) {//显示连接IM
            loadingWidget.setVisibility(View.VISIBLE);
            loadingWidget.setComicLoading(0, 0, R.string.comic_club_chat_init_loading);
        } else {//连接结束
            loadingWidget.setVisibility(View.GONE);
            loginImErrorView.setVisibility(View.GONE);
            initChatListView();
        }
    }

    @Override
    public void showConnectErrorView(@NonNull String msg) {
        // When Config.getIMType() or the current IM platform type equals 2 and the device runs API
        // 27 or higher, the screen shows a toast and closes instead of showing the error view.
        if ((Config.getIMType() == 2 || IM.get().getCurrentPlatformType() == 2) && Build.VERSION.SDK_INT >= 27) {
            ToastUtils.show("你的手机系统无法使用聊天功能！");
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            loginImErrorView.setVisibility(View.VISIBLE);
            // An empty message falls back to the im_connect_error string for the text view, while
            // the loading widget is given msg itself; tapping the widget retries through its
            // listener.
            mTvLoginIMErrorMessage.setText(TextUtils.isEmpty(msg) ? ResourcesUtils.getString(R.string.im_connect_error) : msg);
            loadingWidget.setVisibility(View.VISIBLE);
            loadingWidget.setComicLoading(1, 0, msg);
        }
    }

    @Override
    public void setMessageDataListToView(@Nullable List<IMMessage> list) {
        if (isMessageListInited && getActivity() != null) {
            // Running through runOnUiThread lets the presenter call this from any thread.
            getActivity().runOnUiThread(() -> {
                // With the fallback threshold of 6, a list of 6 or more messages stacks from the
                // bottom so the newest are in view, while 5 or fewer, or null, start at the top.
                if (list != null && list.size() >= messageListVisibleCount) {
                    messageList.getListView().setStackFromBottom(true);
                } else {
                    messageList.getListView().setStackFromBottom(false);
                }
                messageList.setListData(list);
            });
        }
    }

    @Override
    public void scrollToListBottom() {
        if (isMessageListInited) {
            // Scrolls to getCount(), one past the last index, so the list ends at its last row.
            messageList.scrollToPosition(messageList.getListView().getCount());
        }
    }

    @Override
    public void showUserDetailPage(@NonNull String otherUserId) {
        // Tapping one's own avatar opens AnotherNewActivity; any other user opens the friend
        // settings page under request code 1027.
        if (TextUtils.equals(otherUserId, SettingsManagement.getUserId())) {
            AnotherNewActivity.open(getContext(), otherUserId);
        } else {
            ChatFriendSettingActivity.openForResult(getContextProxy(), otherUserId, 1027);
        }
    }

    @Override
    public void showFriendSettingPage(@NonNull String userId) {
        ChatFriendSettingActivity.openForResult(getContextProxy(), userId, 1027);
    }

    @Override
    public void showGroupSettingPage(@NonNull String groupId, int groupType) {
        // The group id is passed through IMUtil.getGroupID before being handed to the settings
        // page, with request code 1027 so onActivityResult can close the chat.
        ChatGroupSettingActivity.openForResult(
                getContextProxy(),
                1027,
                IMUtil.getGroupID(groupId),
                groupType);
    }

    @Override
    public void appendNoFriendAtTail(@NonNull IMMessage tailMsg) {
        // Adds a single message at the end through appendNewMessage; it is dropped if the list is
        // not set up yet.
        if (isMessageListInited) {
            messageList.appendNewMessage(tailMsg);
        }

    }

    @Override
    public void showActionError(@NonNull String errorMsg) {
        ToastUtils.show(errorMsg);
    }

    @Override
    public void showNewMessageArrived() {
        if (newMessageBubbleView.getVisibility() == View.VISIBLE) {
            // The bubble text must hold the number this method last wrote, e.g. "3" becomes "4"; a
            // hidden bubble restarts at "1", and hiding it by tap or by scrolling near the bottom
            // resets the count.
            int countNum = Integer.valueOf(newMessageBubbleView.getText().toString());
            newMessageBubbleView.setText(String.valueOf(countNum + 1));
        } else {
            newMessageBubbleView.setVisibility(View.VISIBLE);
            newMessageBubbleView.setText(String.valueOf(1));
        }
    }

    @Override
    public void updateTitleBar(@Nullable String chatWith) {
        // A null title is passed straight to the title bar.
        titleBar.setTitle(chatWith);
    }

    @Override
    public void appendMessageDataListAtTop(@NonNull List<IMMessage> historyDataList) {
        // Prepends older messages loaded by the pull-to-refresh flow; ignored until the list is
        // set up.
        if (isMessageListInited) {
            messageList.appendListDataAtTop(historyDataList);
        }
    }

    @Override
    public void appendMessageDataListAtBottom(@NonNull List<IMMessage> messageDataList) {
        // Appends newer messages at the end; ignored until the list is set up.
        if (isMessageListInited) {
            messageList.appendListDataAtBottom(messageDataList);
        }
    }

    /**
     * Without arguments the type is UNKNOWN, so neither the user nor the group title button is
     * added.
     */
    private ContactType getChatType() {
        if (getArguments() != null) {
            return ContactType.ofValue(
                    getArguments().getInt(ARG_CHAT_TYPE));
        }
        return ContactType.UNKNOWN;
    }

    /**
     * Falls back to an empty string both when arguments are missing and when the key is absent, so
     * the result is never null.
     */
    private @NonNull String getChatTo() {
        if (getArguments() != null) {
            return getArguments().getString(ARG_CHAT_TO, "");
        }
        return "";
    }

    /**
     * Returns -1 only when there are no arguments; a bundle without the key yields getInt's
     * default of 0.
     */
    private int getChatGroupType() {
        if (getArguments() != null) {
            //noinspection ResourceType
            return getArguments().getInt(ARG_CHAT_GROUP_TYPE);
        }
        return -1;
    }
}
