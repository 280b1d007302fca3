// Stand-in for the Alibaba YW (Baichuan) IM SDK: reaches no IM server; logins and sends fail through IWxCallback.onError.
package com.alibaba.mobileim.conversation;

public abstract class YWConversation {
    public abstract String getConversationId();

    public abstract YWConversationType getConversationType();

    public abstract Object getConversationBody();

    public abstract long getLatestTimeInMillisecond();

    public abstract YWMessage getLastestMessage();

    public abstract int getUnreadCount();

    public abstract IYWMessageLoader getMessageLoader();

    public abstract IYWMessageSender getMessageSender();
}
