package com.evneren.gugu.modules.im.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.im.domain.EaseUser;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * Small helpers for Easemob messages and users.
 */
public class EaseCommonUtils {

    /**
     * A one-line summary of a message for notifications and conversation lists: the text of a
     * text message, a bracketed type name for any other kind.
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        switch (message.getType()) {
            case TXT:
                return message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : "";
            case IMAGE:
                return context.getString(R.string.ease_digest_picture);
            case VOICE:
                return context.getString(R.string.ease_digest_voice);
            case VIDEO:
                return context.getString(R.string.ease_digest_video);
            case LOCATION:
                return context.getString(R.string.ease_digest_location);
            case FILE:
                return context.getString(R.string.ease_digest_file);
            default:
                return "";
        }
    }

    /**
     * Sets the letter the user is listed under: the upper-case first letter of the nick, or "#"
     * when the nick does not start with a Latin letter.
     */
    public static void setUserInitialLetter(EaseUser user) {
        final String defaultLetter = "#";
        String nick = user.getNick();
        if (TextUtils.isEmpty(nick)) {
            user.setInitialLetter(defaultLetter);
            return;
        }
        char first = Character.toUpperCase(nick.trim().isEmpty() ? '#' : nick.trim().charAt(0));
        user.setInitialLetter(first >= 'A' && first <= 'Z' ? String.valueOf(first) : defaultLetter);
    }
}
