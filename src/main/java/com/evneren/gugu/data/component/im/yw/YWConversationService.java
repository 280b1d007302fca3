package com.evneren.gugu.data.component.im.yw;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.evneren.gugu.data.R;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.conversation.AbsConversationService;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.component.im.core.exception.IMException;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;

/**
 * Conversation service of the YW platform. The conversations that the YW SDK reports are held as
 * YWConversationProxy by conversation ID; their unread counts are read from the SDK conversations.
 */
public class YWConversationService extends AbsConversationService<YWIMPlatform, YWConversationProxy> {

    YWConversationService(@NonNull YWIMPlatform platform) {
        super(platform);
    }

    /**
     * Called when the SDK reports that its conversation list changed.
     */
    void onConversationUpdate() {
        conversationUpdateSubject.onNext(true);
        publishConversationChanged();
    }

    @Override
    public int getAllUnreadMsgCount() {
        int count = 0;
        synchronized (conversationLock) {
            for (YWConversationProxy conversation : recentConversations.values()) {
                count += conversation.getUnreadMsgCount();
            }
        }
        return count;
    }

    @Override
    public int getLocalUnreadMsgCountFromUser(String userID) {
        IMConversation conversation = getLocalConversationByUserID(userID);
        return conversation != null ? conversation.getUnreadMsgCount() : 0;
    }

    @Override
    public int getLocalUnreadMsgCountFromGroup(String groupID) {
        IMConversation conversation = getLocalConversationByGroupID(groupID);
        return conversation != null ? conversation.getUnreadMsgCount() : 0;
    }

    @Override
    public void makeAllMsgRead() {
        platform.getIMCache().makeAllMsgAsRead();
        publishConversationChanged();
    }

    @Override
    public void makeConversationMsgRead(IMConversation conversation) {
        platform.getIMCache().markMsgAsReadWithContact(conversation.getConversationType(), conversation.getContactID());
        publishConversationChanged();
    }

    @Override
    public void syncRecentConversationsWithServer() {
        IYWConversationService ywConversationService = platform.getYwConversationService();
        if (ywConversationService == null) {
            publishConversationChangedError(new IMException(AppUtils.getApplication().getString(R.string.error_im_init_fail)));
            return;
        }
        ywConversationService.syncRecentConversations(new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
                publishConversationChanged();
            }

            @Override
            public void onError(int i, String s) {
                LogUtils.e(new IMException(s, i));
                publishConversationChangedError(new IMException(s, i));
            }

            @Override
            public void onProgress(int i) {
            }
        }, 50);
    }

    @Override
    public Observable<IMConversation> getConversationByUserID(String userID) {
        return getConversation(ContactType.USER, userID);
    }

    @Override
    public Observable<IMConversation> getConversationByGroupID(String groupID) {
        return getConversation(ContactType.GROUP, groupID);
    }

    @Override
    public Observable<IMConversation> getConversation(ContactType contactType, String contactID) {
        return found(getLocalConversation(contactType, contactID));
    }

    @Override
    public Observable<IMConversation> getConversation(String conversationID) {
        return found(getLocalConversation(conversationID));
    }

    private Observable<IMConversation> found(IMConversation conversation) {
        if (conversation == null) {
            // Only conversations that the SDK has reported can be opened.
            return Observable.error(new IMException(AppUtils.getApplication().getString(R.string.error_im_init_fail)));
        }
        return Observable.just(conversation);
    }

    @Override
    public IMConversation getLocalConversation(ContactType contactType, String contactID) {
        synchronized (conversationLock) {
            for (YWConversationProxy conversation : recentConversations.values()) {
                if (conversation.getConversationType() == contactType && TextUtils.equals(conversation.getContactID(), contactID)) {
                    return conversation;
                }
            }
        }
        return null;
    }

    @Override
    public IMConversation getLocalConversation(String conversationID) {
        synchronized (conversationLock) {
            return recentConversations.get(conversationID);
        }
    }

    @Override
    public Observable<Boolean> removeConversation(String conversationID) {
        synchronized (conversationLock) {
            recentConversations.remove(conversationID);
        }
        platform.getIMCache().removeConversation(conversationID);
        conversationUpdateSubject.onNext(true);
        publishConversationChanged();
        return Observable.just(true);
    }
}
