// Stand-in for the Alibaba YW (Baichuan) IM SDK: reaches no IM server; logins and sends fail through IWxCallback.onError.
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.IYWLoginService;
import com.alibaba.mobileim.login.YWLoginState;

import java.util.ArrayList;
import java.util.List;

/** Keeps the registered listeners; never connects, so the login state stays fail after a login. */
public class YWIMCore {
    static final int ERROR_CODE = -1;
    static final String ERROR_INFO = "IM server not available";

    private final String loginUserId;
    private YWLoginState loginState = YWLoginState.idle;
    private final List<IYWConnectionListener> connectionListeners = new ArrayList<>();
    private final List<Object> conversationListeners = new ArrayList<>();

    YWIMCore(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    static void fail(final IWxCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(ERROR_CODE, ERROR_INFO);
            }
        });
    }

    public String getLoginUserId() { return loginUserId; }

    public YWLoginState getLoginState() { return loginState; }

    /**
     * Connection listeners are only kept; nothing here ever calls them, whereas the SDK reports
     * disconnects and reconnects to them.
     */
    public void addConnectionListener(IYWConnectionListener listener) { connectionListeners.add(listener); }

    public void removeConnectionListener(IYWConnectionListener listener) { connectionListeners.remove(listener); }

    public IYWLoginService getLoginService() {
        return new IYWLoginService() {
            @Override
            public void login(YWLoginParam param, IWxCallback callback) {
                loginState = YWLoginState.fail;
                fail(callback);
            }

            @Override
            public void logout(IWxCallback callback) {
                loginState = YWLoginState.idle;
                callback.onSuccess();
            }
        };
    }

    public IYWConversationService getConversationService() {
        return new IYWConversationService() {
            // All push, conversation and unread listeners go into one list that nothing ever
            // calls, so no incoming message or unread change reaches the app.
            @Override public void addP2PPushListener(IYWP2PPushListener l) { conversationListeners.add(l); }
            @Override public void removeP2PPushListener(IYWP2PPushListener l) { conversationListeners.remove(l); }
            @Override public void addTribePushListener(IYWTribePushListener l) { conversationListeners.add(l); }
            @Override public void removeTribePushListener(IYWTribePushListener l) { conversationListeners.remove(l); }
            @Override public void addConversationListener(IYWConversationListener l) { conversationListeners.add(l); }
            @Override public void removeConversationListener(IYWConversationListener l) { conversationListeners.remove(l); }
            @Override public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener l) { conversationListeners.add(l); }
            @Override public void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener l) { conversationListeners.remove(l); }

            @Override
            public void syncRecentConversations(IWxCallback callback, int count) {
                fail(callback);
            }
        };
    }

    public IYWContactService getContactService() {
        return new IYWContactService() {
            @Override
            public void syncContacts(IWxCallback callback) {
                fail(callback);
            }
        };
    }
}
