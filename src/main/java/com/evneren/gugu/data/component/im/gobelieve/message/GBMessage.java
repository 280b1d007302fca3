/*
 * Builds and parses chat messages whose body travels as a raw JSON string. Each new…Body factory
 * writes a JSON layout and sets the same values on a typed body. parseBodyData goes the other way:
 * it picks a body class from the top-level key the raw JSON holds. A GBMessage stores the sender
 * as a numeric id and converts it to and from the string contact id through GBContactService. Time
 * is stored as whole seconds. The message id comes from the body's uuid when parsing, and fixMsgId
 * fills it afterwards if it is still empty. isCMD, isConversationCreateOrDestoryCMD and isRT
 * classify a message from its body type and chat type.
 */
package com.evneren.gugu.data.component.im.gobelieve.message;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;
import com.evneren.gugu.data.component.im.gobelieve.GBContactService;
import com.evneren.lib.core.json.JsonUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class GBMessage implements IMMessage {

    /**
     * These are the top-level JSON keys that the factories write and that parseBodyData tests for.
     * When a raw object holds several of them, the order of the tests in parseBodyData decides
     * which one wins, not the order of this list.
     */
    public static final String TEXT = "text";
    public static final String IMAGE = "image";
    public static final String IMAGE2 = "image2";
    public static final String AUDIO = "audio";
    public static final String NOTIFICATION = "notification";
    public static final String ATTACHMENT = "attachment";
    public static final String LOCATION = "location";
    public static final String LINK = "link";
    public static final String HEADLINE = "headline";
    public static final String TIMEBASE = "timebase";
    public static final String EMOJI = "emoji";
    public static final String GREET = "greetID";
    public static final String TALK = "talk";
    public static final String FRIEND = "friend";
    public static final String BECOME_FRIEND = "become_friend";
    public static final String STYPE = "stype";
    public static final String GIFT = "gift";

    /**
     * Holds -1 until setLocalId assigns a value, and is kept apart from msgId.
     */
    private int localId = -1;
    private String msgId;
    /**
     * The target id is kept exactly as given. It is never derived from or synced with receiver,
     * unlike sender, which backs the from-contact accessors.
     */
    private String toContactId;
    private long receiver;
    private long sender;
    private ContactType contactType;
    /**
     * An int passed through getState and setState; this class gives it no meaning of its own.
     */
    private int state;
    /**
     * Held in seconds, not milliseconds; getTime and setTime convert by a factor of 1000.
     */
    private int timestamp;
    private GBMessageBody messageBody;

    /**
     * Writes the text and a fresh uuid into raw, e.g. {"text":"hi","uuid":"…"}. That is the
     * top-level TEXT form that parseBodyData reads back as a GBMessageTxtBody. The same uuid and
     * text are set on the body so that its fields match raw.
     */
    public static GBMessageTxtBody newTextBody(String text) {
        GBMessageTxtBody body = new GBMessageTxtBody();
        String uuid = UUID.randomUUID().toString();
        JsonObject raw = new JsonObject();
        raw.addProperty(TEXT, text);
        raw.addProperty("uuid", uuid);
        body.setRaw(raw.toString());
        body.setUuid(uuid);
        body.setContent(text);
        return body;
    }

    /**
     * Nests duration and url under AUDIO. This matches the parseBodyData branch that deserializes
     * that inner object into GBMessageAudioBody, where duration binds to its own field and url to
     * the one inherited from GBMessageFileBody. The caller's uuid is used unchanged.
     */
    public static GBMessageAudioBody newAudioBody(String url, long duration, String uuid) {
        GBMessageAudioBody body = new GBMessageAudioBody();
        JsonObject raw = new JsonObject();
        JsonObject audio = new JsonObject();
        audio.addProperty("duration", duration);
        audio.addProperty("url", url);
        raw.add(AUDIO, audio);
        raw.addProperty("uuid", uuid);

        body.setRaw(raw.toString());
        body.setPlayTime(duration);
        body.setNetUrl(url);
        body.setUuid(uuid);

        return body;
    }

    /**
     * Same as the four-argument form, but with a freshly generated uuid.
     */
    public static GBMessageAudioBody newAudioBody(String url, long duration) {
        return newAudioBody(url, duration, UUID.randomUUID().toString());
    }

    /**
     * Writes the url twice: as a plain string under IMAGE, and inside the IMAGE2 object together
     * with width and height. parseBodyData tests IMAGE2 first, so reading this raw yields the
     * sized form. The bare IMAGE string is used only when IMAGE2 is absent.
     */
    public static GBMessageImageBody newImageBody(String url, int width, int height, String uuid) {
        GBMessageImageBody body = new GBMessageImageBody();
        JsonObject raw = new JsonObject();
        raw.addProperty(IMAGE, url);
        JsonObject image2 = new JsonObject();
        image2.addProperty("url", url);
        image2.addProperty("width", width);
        image2.addProperty("height", height);
        raw.add(IMAGE2, image2);
        raw.addProperty("uuid", uuid);
        body.setRaw(raw.toString());
        body.setNetUrl(url);
        body.setWidth(width);
        body.setHeight(height);
        body.setUuid(uuid);
        return body;
    }

    public static GBMessageImageBody newImageBody(String url, int width, int height) {
        return newImageBody(url, width, height, UUID.randomUUID().toString());
    }

    /**
     * Latitude and longitude are nested under LOCATION, which parseBodyData deserializes back into
     * GBMessageLocationBody.
     */
    public static GBMessageLocationBody newLocationBody(float latitude, float longitude) {
        GBMessageLocationBody body = new GBMessageLocationBody();
        String uuid = UUID.randomUUID().toString();
        JsonObject raw = new JsonObject();
        JsonObject location = new JsonObject();
        location.addProperty("latitude", latitude);
        location.addProperty("longitude", longitude);
        raw.add(LOCATION, location);
        raw.addProperty("uuid", uuid);
        body.setRaw(raw.toString());
        body.setLongitude(longitude);
        body.setLatitude(latitude);
        body.setUuid(uuid);
        return body;
    }

    /**
     * Unlike most factories here, this one writes no uuid. The attachment object uses the keys
     * msg_id and address, and GBMessageFileBody accepts address as an alternate name for url, so
     * parseBodyData's ATTACHMENT branch restores both values. Because there is no uuid to copy
     * into the message id, fixMsgId generates one.
     */
    public static GBMessageFileBody newFileBody(int messageId, String url) {
        GBMessageFileBody body = new GBMessageFileBody();
        JsonObject raw = new JsonObject();
        JsonObject attachment = new JsonObject();
        attachment.addProperty("msg_id", messageId);
        attachment.addProperty("address", url);
        raw.add(ATTACHMENT, attachment);
        body.setRaw(raw.toString());
        body.setNetUrl(url);
        body.setMsgId(messageId);
        return body;
    }

    /**
     * The headline is nested under a HEADLINE object with the same inner key, matching the parse
     * branch that deserializes that inner object. It is also set as content, so the summary text
     * shows the headline.
     */
    public static GBMessageHeadlineSysBody newHeadlineBody(String headline) {
        GBMessageHeadlineSysBody body = new GBMessageHeadlineSysBody();
        JsonObject raw = new JsonObject();
        JsonObject jsonHeadline = new JsonObject();
        jsonHeadline.addProperty("headline", headline);
        raw.add(HEADLINE, jsonHeadline);
        body.setRaw(raw.toString());
        body.setHeadline(headline);
        body.setContent(headline);
        return body;
    }

    /**
     * The raw holds only a top-level timestamp field and no uuid; the value is kept in seconds,
     * the same unit as GBMessage.timestamp.
     */
    public static GBMessageTimestampSysBody newTimestampBody(int timestamp) {
        GBMessageTimestampSysBody body = new GBMessageTimestampSysBody();
        JsonObject raw = new JsonObject();
        raw.addProperty("timestamp", timestamp);
        body.setRaw(raw.toString());
        body.setTimestamp(timestamp);
        return body;
    }

    /**
     * Wraps the notification string, unparsed, under NOTIFICATION, then parses that same string to
     * fill the body. The first key found, in the order create, disband, quit_group, add_member,
     * update_name, sets groupSysType to 1, 2, 4, 3 or 5 and decides which fields are read. If none
     * of these keys is present, only raw is set. parseBodyData also reaches this method for
     * received messages, and isCMD tests these same numbers.
     */
    public static GBMessageGroupSysBody newGroupSysBody(String notificationRaw) {
        GBMessageGroupSysBody body = new GBMessageGroupSysBody();
        JsonObject raw = new JsonObject();
        raw.addProperty(NOTIFICATION, notificationRaw);
        body.setRaw(raw.toString());

        JsonObject notification = JsonUtils.fromJson(notificationRaw, JsonObject.class);
        if (notification.has("create") && notification.get("create").isJsonObject()) {
            JsonObject create = notification.getAsJsonObject("create");
            body.setGroupSysType(1);// 创建的cmd
            body.setGroupID(JsonUtils.optLong(create, "group_id"));
            body.setTimestamp(JsonUtils.optInt(create, "timestamp"));
            body.setMaster(JsonUtils.optLong(create, "master"));
            body.setGroupName(JsonUtils.optString(create, "name"));
            // Members is optional. When present, each element is read as a long, e.g. [7,9]
            // becomes a list holding 7 and 9; otherwise members stays unset.
            JsonArray members = JsonUtils.optJsonArray(create, "members");
            if (members != null) {
                ArrayList<Long> memberList = new ArrayList<>();
                for (JsonElement element : members) {
                    memberList.add(element.getAsLong());
                }
                body.setMembers(memberList);
            }
        } else if (notification.has("disband") && notification.get("disband").isJsonObject()) {
            JsonObject disband = notification.getAsJsonObject("disband");
            body.setGroupSysType(2);// 解散的cmd
            body.setGroupID(JsonUtils.optLong(disband, "group_id"));
            body.setTimestamp(JsonUtils.optInt(disband, "timestamp"));
        } else if (notification.has("quit_group") && notification.get("quit_group").isJsonObject()) {
            JsonObject quitGroup = notification.getAsJsonObject("quit_group");
            body.setGroupSysType(4);// 退出的cmd
            body.setGroupID(JsonUtils.optLong(quitGroup, "group_id"));
            body.setTimestamp(JsonUtils.optInt(quitGroup, "timestamp"));
            body.setMember(JsonUtils.optLong(quitGroup, "member_id"));
        } else if (notification.has("add_member")) {// invite
            JsonObject addMember = notification.getAsJsonObject("add_member");
            body.setGroupSysType(3);
            body.setGroupID(JsonUtils.optLong(addMember, "group_id"));
            body.setTimestamp(JsonUtils.optInt(addMember, "timestamp"));
            body.setMember(JsonUtils.optLong(addMember, "member_id"));
        } else if (notification.has("update_name")) {
            JsonObject updateName = notification.getAsJsonObject("update_name");
            body.setGroupSysType(5);
            body.setGroupID(JsonUtils.optLong(updateName, "group_id"));
            body.setTimestamp(JsonUtils.optInt(updateName, "timestamp"));
            body.setGroupName(JsonUtils.optString(updateName, "name"));
        }
        return body;
    }

    /**
     * greetID sits at the top level next to uuid. That is why parseBodyData's GREET branch
     * deserializes the whole raw object rather than a nested one.
     */
    public static GBMessageGreetSysBody newGreetSysBody(String greetId) {
        String uuid = UUID.randomUUID().toString();
        JsonObject raw = new JsonObject();
        raw.addProperty("uuid", uuid);
        raw.addProperty(GREET, greetId);

        GBMessageGreetSysBody body = new GBMessageGreetSysBody();
        body.setRaw(raw.toString());
        body.setUuid(uuid);
        body.setGreetID(greetId);
        return body;
    }

    /**
     * The type is nested under TALK. parseBodyData treats types 98 and 99 specially when a text
     * field is also present.
     */
    public static GBMessageTalkSysBody newTalkSysBody(int type) {
        String uuid = UUID.randomUUID().toString();
        JsonObject raw = new JsonObject();
        raw.addProperty("uuid", uuid);
        JsonObject talk = new JsonObject();
        talk.addProperty("type", type);
        raw.add(TALK, talk);

        GBMessageTalkSysBody body = new GBMessageTalkSysBody();
        body.setRaw(raw.toString());
        body.setUuid(uuid);
        body.setType(type);
        return body;
    }

    /**
     * A null reason is written to raw as an empty string while the body keeps null, so raw and the
     * field differ only in that case.
     */
    public static GBMessageAddFriendReqSysBody newAddFriendReqBody(String reason) {
        String uuid = UUID.randomUUID().toString();
        JsonObject raw = new JsonObject();
        raw.addProperty("uuid", uuid);
        JsonObject friend = new JsonObject();
        friend.addProperty("reason", reason == null ? "" : reason);
        raw.add(FRIEND, friend);

        GBMessageAddFriendReqSysBody body = new GBMessageAddFriendReqSysBody();
        body.setRaw(raw.toString());
        body.setUuid(uuid);
        body.setReason(reason);
        return body;
    }

    /**
     * As in newAddFriendReqBody, a null great becomes an empty string in raw, while the body field
     * stays null.
     */
    public static GBMessageBecomeFriendSysBody newBecomeFriendBody(String great) {
        String uuid = UUID.randomUUID().toString();
        JsonObject raw = new JsonObject();
        raw.addProperty("uuid", uuid);
        JsonObject becomeFriend = new JsonObject();
        becomeFriend.addProperty("great", great == null ? "" : great);
        raw.add(BECOME_FRIEND, becomeFriend);

        GBMessageBecomeFriendSysBody body = new GBMessageBecomeFriendSysBody();
        body.setRaw(raw.toString());
        body.setUuid(uuid);
        body.setGreat(great);
        return body;
    }

    public static GBMessageEmojiSysBody newEmojiSysBody(String id) {
        String uuid = UUID.randomUUID().toString();
        JsonObject raw = new JsonObject();
        raw.addProperty("uuid", uuid);
        JsonObject emoji = new JsonObject();
        emoji.addProperty("id", id);
        raw.add(EMOJI, emoji);

        GBMessageEmojiSysBody body = new GBMessageEmojiSysBody();
        body.setRaw(raw.toString());
        body.setUuid(uuid);
        body.setId(id);
        return body;
    }

    /**
     * The svg argument is stored under the key svga. parseBodyData deserializes this nested GIFT
     * object into GBMessageGiftSysBody.
     */
    public static GBMessageGiftSysBody newGiftSysBody(String id, String svg, String name) {
        String uuid = UUID.randomUUID().toString();
        JsonObject raw = new JsonObject();
        raw.addProperty("uuid", uuid);
        JsonObject gift = new JsonObject();
        gift.addProperty("id", id);
        gift.addProperty("svga", svg);
        gift.addProperty("name", name);
        raw.add(GIFT, gift);

        GBMessageGiftSysBody body = new GBMessageGiftSysBody();
        body.setRaw(raw.toString());
        body.setUuid(uuid);
        body.setId(id);
        body.setSvga(svg);
        body.setName(name);
        return body;
    }

    @Override
    public String getMessageID() {
        return msgId;
    }

    @Override
    public void setMessageID(String messageID) {
        msgId = messageID;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int messageId) {
        this.localId = messageId;
    }

    /**
     * Derived rather than stored: the numeric sender is mapped to a string id through
     * GBContactService on each call. setFromContactID does the reverse mapping, so both methods
     * share the sender field with getSender and setSender.
     */
    @Override
    public String getFromContactID() {
        return GBContactService.getIMUserId(sender);
    }

    @Override
    public void setFromContactID(String contactId) {
        sender = GBContactService.getGBUserId(contactId);
    }

    @Override
    public String getToContactID() {
        return toContactId;
    }

    @Override
    public void setToContactID(String contactId) {
        toContactId = contactId;
    }

    public long getSender() {
        return sender;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    /**
     * The numeric receiver; setToContactID never changes it.
     */
    public long getReceiver() {
        return receiver;
    }

    public void setReceiver(long receiver) {
        this.receiver = receiver;
    }

    @Override
    public ContactType getChatType() {
        return contactType;
    }

    @Override
    public void setChatType(ContactType chatType) {
        this.contactType = chatType;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Scales the stored seconds to milliseconds, e.g. 1700 becomes 1700000. The long literal makes
     * the multiplication happen in long.
     */
    @Override
    public long getTime() {
        return timestamp * 1000L;
    }

    @Override
    public void setTime(long timestamp) {
        // Integer division drops the sub-second part, e.g. 1999 ms is stored as 1 and reads back
        // as 1000.
        this.timestamp = (int) (timestamp / 1000L);
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public GBMessageBody getBody() {
        return messageBody;
    }

    @Override
    public void setBody(IMMessageBody body) {
        // A body of any other IMMessageBody type is ignored, and the current body is kept.
        if (body instanceof GBMessageBody) {
            messageBody = (GBMessageBody) body;
        }
    }

    @Override
    public boolean isMyMsg() {
        // Compares string ids: the current user's id against the id mapped from sender.
        // TextUtils.equals returns true when both are null.
        return TextUtils.equals(IM.get().getCurrentUserID(), GBContactService.getIMUserId(sender));
    }

    /**
     * Picks the body type from the first top-level key that matches, in the order below, so the
     * order is part of the behavior: TALK beats TEXT, and IMAGE2 beats IMAGE. Most branches
     * deserialize the object nested under the key. TEXT, GREET and STYPE deserialize the whole raw
     * object instead. Any exception in the try block replaces the body with GBMessageUnknownBody.
     */
    public void parseBodyData(String raw) {
        try {
            JsonObject rawObj = JsonUtils.fromJson(raw, JsonObject.class);
            if (rawObj.has(TALK)) {
                GBMessageTalkSysBody talkSysBody = JsonUtils.fromJson(rawObj.get(TALK), GBMessageTalkSysBody.class);
                // A talk object of type 98 or 99 that comes with a text field becomes a text body
                // with the talk body attached through setExtObj. Any other talk type becomes the
                // talk body itself.
                if (rawObj.has(TEXT) && (talkSysBody.getType() == 98 || talkSysBody.getType() == 99)) {
                    messageBody = JsonUtils.fromJson(rawObj, GBMessageTxtBody.class);
                    messageBody.setExtObj(talkSysBody);
                } else {
                    messageBody = talkSysBody;
                }
            } else if (rawObj.has(TEXT)) {
                messageBody = JsonUtils.fromJson(rawObj, GBMessageTxtBody.class);
            } else if (rawObj.has(IMAGE2)) {
                messageBody = JsonUtils.fromJson(rawObj.get(IMAGE2), GBMessageImageBody.class);
            } else if (rawObj.has(IMAGE)) {
                // Bare-URL form: only the net URL is set on a new image body.
                GBMessageImageBody body = new GBMessageImageBody();
                body.setNetUrl(rawObj.get(IMAGE).getAsString());
                messageBody = body;
            } else if (rawObj.has(AUDIO)) {
                messageBody = JsonUtils.fromJson(rawObj.get(AUDIO), GBMessageAudioBody.class);
            } else if (rawObj.has(NOTIFICATION)) {
                // Delegates to newGroupSysBody. The raw that method sets is then replaced by the
                // full message string at the end of this method.
                messageBody = newGroupSysBody(rawObj.get(NOTIFICATION).getAsString());
            } else if (rawObj.has(LOCATION)) {
                messageBody = JsonUtils.fromJson(rawObj.get(LOCATION), GBMessageLocationBody.class);
            } else if (rawObj.has(ATTACHMENT)) {
                messageBody = JsonUtils.fromJson(rawObj.get(ATTACHMENT), GBMessageFileBody.class);
            } else if (rawObj.has(LINK)) {
                messageBody = JsonUtils.fromJson(rawObj.get(LINK), GBMessageLinkBody.class);
            } else if (rawObj.has(HEADLINE)) {
                messageBody = JsonUtils.fromJson(rawObj.get(HEADLINE), GBMessageHeadlineSysBody.class);
            } else if (rawObj.has(GREET)) {
                messageBody = JsonUtils.fromJson(rawObj, GBMessageGreetSysBody.class);
            } else if (rawObj.has(STYPE)) {
                // The stype value is read from the whole raw object; isCMD later checks it.
                messageBody = JsonUtils.fromJson(rawObj, GBMessageNotifySysBody.class);
            } else if (rawObj.has(FRIEND)) {
                messageBody = JsonUtils.fromJson(rawObj.get(FRIEND), GBMessageAddFriendReqSysBody.class);
            } else if (rawObj.has(BECOME_FRIEND)) {
                messageBody = JsonUtils.fromJson(rawObj.get(BECOME_FRIEND), GBMessageBecomeFriendSysBody.class);
            } else if (rawObj.has(EMOJI)) {
                messageBody = JsonUtils.fromJson(rawObj.get(EMOJI), GBMessageEmojiSysBody.class);
            } else if (rawObj.has(GIFT)) {
                messageBody = JsonUtils.fromJson(rawObj.get(GIFT), GBMessageGiftSysBody.class);
            } else {
                messageBody = new GBMessageUnknownBody();
            }

            // When a uuid is present, it becomes both the body's uuid and the message id,
            // replacing any earlier id. Messages without one keep their id, which fixMsgId can
            // fill later.
            if (rawObj.has("uuid")) {
                messageBody.setUuid(rawObj.get("uuid").getAsString());
                setMessageID(messageBody.getUuid());
            }
        } catch (Exception ignored) {
            messageBody = new GBMessageUnknownBody();
        }
        // Runs after the catch as well, so whatever body results carries the original string
        // unchanged.
        messageBody.setRaw(raw);
    }

    /**
     * Chooses the id in this order: an existing message id, then the body's uuid, then a random
     * UUID. When the random UUID is used, it is also copied into the body's empty uuid so that
     * body and message agree.
     */
    public void fixMsgId() {
        if (TextUtils.isEmpty(getMessageID())) {
            if (getBody() != null && !TextUtils.isEmpty(getBody().getUuid())) {
                setMessageID(getBody().getUuid());
            } else {
                setMessageID(UUID.randomUUID().toString());
                if (getBody() != null && TextUtils.isEmpty(getBody().getUuid())) {
                    getBody().setUuid(getMessageID());
                }
            }
        }
    }

    /**
     * Group bodies count only for types 1, 2 and 5 (create, disband, update_name in
     * newGroupSysBody), not 3 or 4. Greet, talk, add-friend, emoji, gift and become-friend bodies
     * always count. Notify bodies count only when stype is 1, 2, 4, 5 or 6.
     */
    public boolean isCMD() {
        if (messageBody instanceof GBMessageGroupSysBody) {
            int cmd = ((GBMessageGroupSysBody) messageBody).getGroupSysType();
            return cmd == 2 ||
                    cmd == 1 ||
                    cmd == 5;
        } else if (messageBody instanceof GBMessageGreetSysBody || messageBody instanceof GBMessageTalkSysBody
                || messageBody instanceof GBMessageAddFriendReqSysBody
                || messageBody instanceof GBMessageEmojiSysBody
                || messageBody instanceof GBMessageGiftSysBody
                || messageBody instanceof GBMessageBecomeFriendSysBody) {
            return true;
        } else if (messageBody instanceof GBMessageNotifySysBody) {
            int stype = ((GBMessageNotifySysBody) messageBody).getStype();
            return stype == 1 || stype == 2 || stype == 4 || stype == 5 || stype == 6;
        }
        return false;
    }

    /**
     * True only for group bodies of type 1 or 2, which newGroupSysBody assigns to the create and
     * disband keys.
     */
    public boolean isConversationCreateOrDestoryCMD() {
        if (messageBody instanceof GBMessageGroupSysBody) {
            int cmd = ((GBMessageGroupSysBody) messageBody).getGroupSysType();
            return cmd == 2 ||
                    cmd == 1;
        }
        return false;
    }

    /**
     * True for a ROOM chat type, whatever the body, or for a headline or timestamp body in any
     * chat.
     */
    public boolean isRT() {
        return contactType == ContactType.ROOM ||
                messageBody instanceof GBMessageHeadlineSysBody ||
                messageBody instanceof GBMessageTimestampSysBody;
    }

    /**
     * Sorts ascending by the stored seconds; messages in the same second compare as equal.
     */
    public static final Comparator<GBMessage> MESSAGE_ASC_COMPARATOR = new Comparator<GBMessage>() {
        @Override
        public int compare(GBMessage o1, GBMessage o2) {
            return o1.getTimestamp() - o2.getTimestamp();
        }
    };
}
