/*
 * Declares the presenter and view contract for the chat screen. The presenter receives the hosting
 * fragment in onCreate, follows its start, stop and destroy calls, and turns user actions into
 * sends, history loads, resends and page navigation. The view exposes display callbacks for
 * connection state, loading, message lists, errors and the pages the presenter asks it to open.
 */
package com.evneren.gugu.modules.im.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.data.component.im.core.message.IMMessage;

import java.io.File;
import java.util.List;

public interface ChatContract {
    /**
     * A constant shared by both sides of the contract as an extension key string.
     */
    String EXT_NO_FRIEND_TO_SAY_HI = "chuman:sayHi";

    interface Presenter {
        void onCreate(@NonNull BaseFragment fragment);
        void onStart();
        void onStop();
        void connectToChatServer();
        boolean hasInputPermission();
        void loadHistoryMessage(boolean fromTop);
        void sendTextMessage(@NonNull String content);
        void sendImageMessage(@NonNull File file);
        void sendEmojiMessage(@NonNull String filePath, @NonNull String title);
        void sendVoiceMessage(@NonNull File file, int interval);
        void openUserDetailPage(@NonNull String userId);
        void openFriendSettingPage();
        void openGroupSettingPage();
        void resendMessage(@NonNull IMMessage message);
        void onDestroy();
    }

    interface View {
        Context getContext();
        void showConnectingView(boolean show);
        void showConnectErrorView(@NonNull String message);
        void showNewMessageArrived();
        void showLoadingMore(boolean show);
        void updateTitleBar(@Nullable String title);
        /**
         * The message list can be replaced wholesale, where the annotation allows null, or
         * extended at either end without replacing the items already shown.
         */
        void setMessageDataListToView(@Nullable List<IMMessage> messages);
        void appendMessageDataListAtTop(@NonNull List<IMMessage> messages);
        void appendMessageDataListAtBottom(@NonNull List<IMMessage> messages);
        void showActionError(@NonNull String message);
        void showUserDetailPage(@NonNull String userId);
        void showFriendSettingPage(@NonNull String userId);
        void showGroupSettingPage(@NonNull String groupId, int groupType);
        void scrollToListBottom();
        void appendNoFriendAtTail(@NonNull IMMessage message);
    }
}
