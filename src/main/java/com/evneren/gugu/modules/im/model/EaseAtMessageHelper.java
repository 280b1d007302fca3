/*
 * Keeps one process-wide set of group ids in which the current user was mentioned. parseMessages
 * skips every message that is not a group chat message and tests each remaining one with isAtMe.
 * When a message mentions the user, it adds the message's target, the group id, to the set. The
 * set is only added to in this class, and a group appears once however many mentions it gets.
 */
package com.evneren.gugu.modules.im.model;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONArray;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Remembers the groups in which I was @-mentioned. A group message mentions me when its
 * "em_at_list" attribute is "ALL" or an array holding my user name.
 */
public class EaseAtMessageHelper {
    private static final String MESSAGE_ATTR_AT_MSG = "em_at_list";
    private static final String MESSAGE_ATTR_VALUE_AT_MSG_ALL = "ALL";

    private static EaseAtMessageHelper instance;

    private final Set<String> atMeGroupList = new HashSet<>();

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized EaseAtMessageHelper get() {
        if (instance == null) {
            instance = new EaseAtMessageHelper();
        }
        return instance;
    }

    public void parseMessages(List<EMMessage> messages) {
        if (messages == null) {
            return;
        }
        // The current user name is read once per batch and compared against every mention list.
        String me = EMClient.getInstance().getCurrentUser();
        for (EMMessage message : messages) {
            if (message.getChatType() != EMMessage.ChatType.GroupChat) {
                continue;
            }
            if (isAtMe(message, me)) {
                atMeGroupList.add(message.getTo());
            }
        }
    }

    private boolean isAtMe(EMMessage message, String me) {
        // The attribute is first read as a string. Any casing of "ALL" mentions everyone, and a
        // missing or non-string value gives null and falls through.
        String all = message.getStringAttribute(MESSAGE_ATTR_AT_MSG, null);
        if (MESSAGE_ATTR_VALUE_AT_MSG_ALL.equalsIgnoreCase(all)) {
            return true;
        }
        // If the attribute is absent or not an array, the read throws and the message is treated
        // as not mentioning the user. Names must match exactly, including case.
        try {
            JSONArray users = message.getJSONArrayAttribute(MESSAGE_ATTR_AT_MSG);
            for (int i = 0; i < users.length(); i++) {
                if (users.getString(i).equals(me)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // no mention list on this message
        }
        return false;
    }

}
