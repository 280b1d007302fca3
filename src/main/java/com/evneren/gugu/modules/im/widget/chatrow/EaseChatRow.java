/*
 * Builds one chat row entirely in code: a horizontal LinearLayout holding an avatar and a vertical
 * column with the nick above the bubble. The message's direction sets the row and column gravity
 * and the bubble background. It also decides whether the avatar comes after the column (sent) or
 * before it (received). The constructor finishes the layout and then calls setUpView, which fills
 * the views from the message; position and adapter are only stored for subclasses.
 */
package com.evneren.gugu.modules.im.widget.chatrow;

import android.content.Context;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.im.chat.utils.SmileUtils;
import com.evneren.gugu.modules.im.utils.EaseCommonUtils;
import com.evneren.gugu.modules.im.utils.EaseUserUtils;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * One message of an Easemob chat: the sender's avatar and nick, and the message bubble. Sent
 * messages sit on the right, received ones on the left.
 */
public class EaseChatRow extends LinearLayout {

    protected final EMMessage message;
    protected final int position;
    protected final BaseAdapter adapter;
    protected final UserAvatar userAvatar;
    protected final TextView tvNick;
    protected final TextView tvBubble;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        setOrientation(HORIZONTAL);
        // The value is 10dp converted to pixels and truncated; at density 2.0 this gives 20px at
        // the sides and 10px above and below.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        boolean isSend = message.direct() == EMMessage.Direct.SEND;
        setGravity(isSend ? Gravity.END : Gravity.START);

        userAvatar = new UserAvatar(context);
        int avatarSize = (int) (40 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setGravity(isSend ? Gravity.END : Gravity.START);
        tvNick = new TextView(context);
        tvBubble = new TextView(context);
        tvBubble.setBackgroundResource(isSend ? R.drawable.ease_chatto_bg : R.drawable.ease_chatfrom_bg);
        content.addView(tvNick);
        content.addView(tvBubble);
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(padding / 2, 0, padding / 2, 0);
        // Child order decides the side: sent rows add the avatar last so it sits at the right
        // edge, and received rows add it first.
        if (isSend) {
            addView(content, contentParams);
            addView(userAvatar, new LayoutParams(avatarSize, avatarSize));
        } else {
            addView(userAvatar, new LayoutParams(avatarSize, avatarSize));
            addView(content, contentParams);
        }
        // This runs inside the constructor, so an override in a subclass executes before that
        // subclass's own field initializers and sees those fields unset.
        setUpView();
    }

    public EMMessage getMessage() {
        return message;
    }

    public UserAvatar getUserAvatar() {
        return userAvatar;
    }

    public TextView getBubble() {
        return tvBubble;
    }

    /**
     * Fills avatar, nick and bubble from the message.
     */
    protected void setUpView() {
        // The first argument is 2 for group chats and 1 for any other chat type; the sender id
        // keys both the avatar lookup and the nick lookup.
        EaseUserUtils.setUserAvatar(message.getChatType() == EMMessage.ChatType.GroupChat ? 2 : 1, message.getFrom(), userAvatar);
        EaseUserUtils.setUserNick(message.getFrom(), tvNick);
        // The instanceof check guards the cast: only a text body is passed through SmileUtils and
        // set as a spannable buffer, and every other message shows the digest from
        // EaseCommonUtils.
        if (message.getType() == EMMessage.Type.TXT && message.getBody() instanceof EMTextMessageBody) {
            tvBubble.setText(SmileUtils.getSmiledText(getContext(), ((EMTextMessageBody) message.getBody()).getMessage()), TextView.BufferType.SPANNABLE);
        } else {
            tvBubble.setText(EaseCommonUtils.getMessageDigest(message, getContext()));
        }
    }
}
