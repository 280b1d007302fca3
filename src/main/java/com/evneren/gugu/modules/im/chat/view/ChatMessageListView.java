/*
 * Compound view that wraps a pull-to-refresh layout and a ListView, and forwards message list
 * changes to a ChatMessageAdapter. The constructors inflate the layout, but the adapter exists
 * only after init(String) is called with the chat partner's name. init(String) copies the avatar,
 * nickname and bubble settings read from XML into the adapter and attaches it. Most data and
 * listener methods do nothing until then. Detaching from the window destroys the adapter's audio
 * player.
 */
package com.evneren.gugu.modules.im.chat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.component.im.core.message.IMMessage;

import java.util.List;

public class ChatMessageListView extends RelativeLayout {

    protected static final String TAG = "EaseChatMessageList";


    protected ListView listView;
    protected ChuManRefreshLayout swipeRefreshLayout;
    protected boolean showUserNick;
    protected boolean showAvatar;
    protected Drawable myBubbleBg;
    protected Drawable otherBuddleBg;

    protected ChatMessageAdapter messageAdapter;

    /**
     * defStyle is ignored; this delegates to the two-argument constructor.
     */
    public ChatMessageListView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public ChatMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseStyle(context, attrs);
        init(context);
    }

    /**
     * Views built in code skip parseStyle, so showAvatar and showUserNick stay false and the
     * bubble drawables stay null.
     */
    public ChatMessageListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ease_chat_message_list, this);
        swipeRefreshLayout = (ChuManRefreshLayout) findViewById(R.id.chat_swipe_layout);
        listView = (ListView) findViewById(R.id.list);
    }

    /**
     * Style settings are copied into the adapter only here; calling it again replaces the adapter
     * and its audio player.
     */
    public void init(@NonNull String username) {
        messageAdapter = new ChatMessageAdapter(getContext(), username);
        messageAdapter.setShowAvatar(showAvatar);
        messageAdapter.setShowUserNick(showUserNick);
        messageAdapter.setMyBubbleBg(myBubbleBg);
        messageAdapter.setOtherBuddleBg(otherBuddleBg);
        listView.setAdapter(messageAdapter);
    }

    protected void parseStyle(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EaseChatMessageList);
        // Reads styleable attributes by index: the avatar defaults to shown and the nickname to
        // hidden.
        showAvatar = ta.getBoolean(2, true);
        myBubbleBg = ta.getDrawable(0);
        otherBuddleBg = ta.getDrawable(0);
        showUserNick = ta.getBoolean(3, false);
        // The TypedArray must be recycled once reading is done.
        ta.recycle();
    }

    public void setListData(@Nullable List<IMMessage> newMsgList) {
        if (messageAdapter != null)
            messageAdapter.setMessageData(newMsgList);

    }

    /**
     * Inserts older messages at index 0; the adapter ignores a null list.
     */
    public void appendListDataAtTop(@Nullable List<IMMessage> appendNewTopLiset) {
        if (messageAdapter != null)
            messageAdapter.addMessageData(0, appendNewTopLiset);
    }

    public void appendListDataAtBottom(@Nullable List<IMMessage> appendNewTopLiset) {
        if (messageAdapter != null && appendNewTopLiset != null)
            messageAdapter.appendMessageList(appendNewTopLiset);
    }

    public void appendNewMessage(@NonNull IMMessage newMessage) {
        if (messageAdapter != null)
            messageAdapter.appendMessage(newMessage);
    }

    public void updateMessage(@NonNull IMMessage updetaMessage) {
        if (messageAdapter != null) {
            messageAdapter.updateMessage(updetaMessage);
        }
    }

    public void scrollToPosition(final int position) {
        // Accepts 0 through the item count inclusive; needs init(String) first, since
        // messageAdapter is read without a null check.
        if (!(position < 0 || position > messageAdapter.getCount())) {
            // Posting defers the scroll until pending layout has run, so newly added rows are
            // present.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(position);
                }
            });
        }
    }

    public ListView getListView() {
        return listView;
    }

    public ChuManRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Returns null for out-of-range indexes, but like scrollToPosition it needs the adapter to
     * exist.
     */
    public IMMessage getItem(int index) {
        return messageAdapter.getItem(index);
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
    }

    public boolean isShowUserNick() {
        return showUserNick;
    }

    /**
     * Ignored if called before init(String), so call it afterwards.
     */
    public void setItemClickListener(MessageListItemClickListener listener) {
        if (messageAdapter != null) {
            messageAdapter.setItemClickListener(listener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases audio before the view goes away; the adapter is null if init(String) was never
        // called.
        if (messageAdapter != null) {
            messageAdapter.destroy();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Callbacks for row actions; onSayHi receives the sender ID from a tip row.
     */
    public interface MessageListItemClickListener {

        void onResendClick(IMMessage message);

        void onSayHi(String userId);

        void onUserAvatarClick(String userId);

    }
}
