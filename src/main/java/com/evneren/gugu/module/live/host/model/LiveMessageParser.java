/*
 * Converts live-room chat messages between LiveMessage objects and the JSON text carried in a
 * GBMessageLiveBody, and builds outgoing messages with their senders.
 * wrapLiveMessageToGBMessageLiveBody writes a root object holding version, uuid and a "live"
 * object made of subType, payload and sender. parseLiveMessage reads that same shape back, and
 * also accepts server-side subtypes whose payload keeps a nested JSON string under "json". The
 * create factories fill a message and its sender, and the host ones take the sender from the
 * stored user profile through createLiveUserForHost and currentUser. That profile must exist
 * before wrapping, since wrap throws when the sender has no userInfo.
 */
package com.evneren.gugu.module.live.host.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageLiveBody;
import com.evneren.gugu.data.model.live.LiveRankInfo;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.module.live.host.view.character.LiveCharacterPartUtil;
import com.evneren.gugu.modules.create.game.data.PartData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveMessageParser {
    /**
     * Written into both the body and the raw JSON, and parseLiveMessage turns any other version
     * into LiveUnknownMessage, so changing it makes peers on the old value unreadable to each
     * other.
     */
    private static final String LIVE_IM_VERSION = "1.0";

    /**
     * Runs on a worker thread and may throw: IllegalStateException when sender or sender.userInfo
     * is null, and JSONException from put. sender.userInfo.userLevel is read with no check, so it
     * must also be non-null.
     */
    @WorkerThread
    public static GBMessageLiveBody wrapLiveMessageToGBMessageLiveBody(LiveMessage liveMessage, int appVersion) throws Exception {
        final GBMessageLiveBody messageLiveBody = new GBMessageLiveBody();
        // One UUID is used for both the body field and the raw JSON, so the two always match.
        final String uuid = UUID.randomUUID().toString();
        // body version
        messageLiveBody.setVersion(LIVE_IM_VERSION);

        // body uuid
        messageLiveBody.setUuid(uuid);

        // body ext
        messageLiveBody.setExtData(liveMessage);

        // body raw
        final JSONObject root = new JSONObject();
        // The raw string repeats the body's version and uuid, because parseLiveMessage only sees
        // this JSON and checks the version there.
        root.put("version", LIVE_IM_VERSION);
        root.put("uuid", uuid);
        final JSONObject live = new JSONObject();
        // Only the subclasses below get a subType and payload. Any other message, such as
        // LiveRequestFollowMessage, gets a "live" object with just a sender, and parsing it fails
        // on the missing payload and yields LiveUnknownMessage.
        if (liveMessage instanceof LiveNotificationMessage) { // 公告
            live.put("subType", "notification");

            final JSONObject payload = new JSONObject();
            final LiveNotificationMessage notificationMessage = (LiveNotificationMessage) liveMessage;
            payload.put("type", notificationMessage.type);
            live.put("payload", payload);
        } else if (liveMessage instanceof LiveTextMessage) { // 文本
            live.put("subType", "msg");

            final JSONObject payload = new JSONObject();
            final LiveTextMessage textMessage = (LiveTextMessage) liveMessage;
            payload.put("text", textMessage.message);
            live.put("payload", payload);
        } else if (liveMessage instanceof LiveGiftMessage) { // 礼物
            live.put("subType", "gift");

            final JSONObject payload = new JSONObject();
            final LiveGiftMessage giftMessage = (LiveGiftMessage) liveMessage;
            payload.put("type", giftMessage.type);
            payload.put("id", giftMessage.id);
            payload.put("name", giftMessage.name);
            // A normal gift sets only imageThumbUrl and an effect gift sets only svgaUrl.
            // org.json's put with a null value removes the key, so the unset URL is absent and
            // reads back through optString's default.
            payload.put("image_url", giftMessage.imageThumbUrl);
            payload.put("svga_url", giftMessage.svgaUrl);
            payload.put("count", giftMessage.count);
            live.put("payload", payload);
        } else if (liveMessage instanceof LiveCharacterMessage) {
            live.put("subType", "character");

            final JSONObject payload = new JSONObject();
            final LiveCharacterMessage characterMessage = (LiveCharacterMessage) liveMessage;
            // The part list goes out as a string, not a nested object, and its form depends on
            // appVersion; parse hands the same string to fromPartDataListJson.
            payload.put("json", LiveCharacterPartUtil.toPartDataListJson(characterMessage.partDataList, appVersion));
            live.put("payload", payload);
        } else if (liveMessage instanceof LiveBgMessage) { // 背景
            live.put("subType", "bg");

            final JSONObject payload = new JSONObject();
            final LiveBgMessage bgMessage = (LiveBgMessage) liveMessage;
            payload.put("type", bgMessage.type);

            String url = bgMessage.url;
            // The url key is written only when non-empty, so an empty url reads back as null
            // through parse's optString("url", null).
            if (!TextUtils.isEmpty(url)) {
                payload.put("url", url);
            }

            live.put("payload", payload);
        } else if (liveMessage instanceof LiveEndMessage) { // 结束
            live.put("subType", "stop");
            // An empty payload is still needed, because parseLiveMessage calls
            // getJSONObject("payload") for every subtype, including "stop".
            live.put("payload", new JSONObject());
        } else if (liveMessage instanceof LiveCoinRainMessage) { // 金币雨
            live.put("subType", "coin_rain");
            final JSONObject payload = new JSONObject();
            payload.put("scene_id", ((LiveCoinRainMessage) liveMessage).sceneId);
            live.put("payload", payload);
        }

        final JSONObject jsonSender = new JSONObject();
        final LiveUser sender = liveMessage.sender;
        // The check runs after the payload is built, so a failure here just throws the partial
        // JSON away.
        if (sender == null || sender.userInfo == null) {
            // 发送者信息为必填项
            throw new IllegalStateException("消息数据构建异常，没有加入发送者信息");
        }
        jsonSender.put("id", sender.userInfo.userId);
        jsonSender.put("avatar", sender.userInfo.avatar);
        jsonSender.put("nickname", sender.userInfo.nickname);
        jsonSender.put("is_vip", sender.userInfo.isVip);
        jsonSender.put("identity_level", sender.userInfo.identityLevel);

        final JSONObject jsonLevel = new JSONObject();
        jsonLevel.put("total_level", sender.userInfo.userLevel.total_level);
        jsonLevel.put("phase", sender.userInfo.userLevel.phase);
        jsonLevel.put("exp", sender.userInfo.userLevel.exp);
        jsonSender.put("level", jsonLevel);
        // permission is sent as "type", and the parser reads it back into LiveUser.permission.
        jsonSender.put("type", sender.permission);
        // fans_level
        if (sender.fansInfo != null && sender.fansInfo.level > 0) {
            final JSONObject fansLevelJson = new JSONObject();
            fansLevelJson.put("level", sender.fansInfo.level);
            fansLevelJson.put("name", sender.fansInfo.name);
            jsonSender.put("fans_level", fansLevelJson);
        }
        live.put("sender", jsonSender);
        root.put("live", live);
        messageLiveBody.setRaw(root.toString());
        return messageLiveBody;
    }

    /**
     * Every path returns a new message object. A missing "live", a wrong version, or any
     * exception, such as a missing payload or bad nested JSON, gives LiveUnknownMessage.
     */
    @Nullable
    public static LiveMessage parseLiveMessage(JSONObject root) {
        try {
            if (!root.has("live")) {
                return new LiveUnknownMessage();
            }
            // A null default makes a missing version fail the equality test below rather than
            // match by chance.
            final String version = root.optString("version", null);
            if (!TextUtils.equals(version, LIVE_IM_VERSION)) {
                return new LiveUnknownMessage();
            }
            final JSONObject jsonObject = root.getJSONObject("live");
            final String subType = jsonObject.optString("subType", null);
            LiveUser sender = null;

            // Sender is optional, and messages without one keep a null sender. When sender is
            // present, its "level" object is required.
            if (jsonObject.has("sender")) {
                final JSONObject jsonSender = jsonObject.getJSONObject("sender");
                final String id = jsonSender.optString("id");
                final String avatar = jsonSender.optString("avatar");
                final String name = jsonSender.optString("nickname");
                final int type = jsonSender.optInt("type", 0);
                final int isVip = jsonSender.optInt("is_vip", 0);
                final int identityLevel = jsonSender.optInt("identity_level", 0);
                // getJSONObject throws when "level" is missing, so a sender without level turns
                // the whole message into LiveUnknownMessage.
                final JSONObject jsonLevel = jsonSender.getJSONObject("level");
                final int totalLevel = jsonLevel.optInt("total_level");
                final int phase = jsonLevel.optInt("phase");
                final int exp = jsonLevel.optInt("exp");
                sender = new LiveUser();
                sender.permission = type;
                // fans
                if (jsonSender.has("fans_level")) {
                    final JSONObject jsonFansLevel = jsonSender.getJSONObject("fans_level");
                    final int fansLevel = jsonFansLevel.optInt("level", 0);
                    final String fansName = jsonFansLevel.optString("name");
                    // Fans info is kept only when both checks pass. For example, level 3 with an
                    // empty name leaves fansInfo null.
                    if (fansLevel > 0 && !TextUtils.isEmpty(fansName)) {
                        sender.fansInfo = new FansInfo(fansLevel, fansName);
                    }
                }
                final User userInfo = new User();
                userInfo.userId = id;
                userInfo.avatar = avatar;
                userInfo.nickname = name;
                userInfo.isVip = isVip;
                userInfo.identityLevel = identityLevel;
                final UserLevel userLevel = new UserLevel();
                userLevel.total_level = totalLevel;
                userLevel.phase = phase;
                userLevel.exp = exp;
                userInfo.userLevel = userLevel;
                sender.userInfo = userInfo;
            }

            // Required for every subtype, so a message with no payload ends in the catch and
            // becomes LiveUnknownMessage.
            final JSONObject jsonPayload = jsonObject.getJSONObject("payload");

            // A missing subType leaves it null, and switching on a null String throws
            // NullPointerException, which the catch turns into LiveUnknownMessage.
            switch (subType) {
                case "notification": { // 公告
                    final int type = jsonPayload.optInt("type");
                    final LiveNotificationMessage notificationMessage = new LiveNotificationMessage();
                    notificationMessage.sender = sender;
                    notificationMessage.type = type;
                    return notificationMessage;
                }
                case "msg": { // 文本
                    final String text = jsonPayload.optString("text");
                    final LiveTextMessage message = new LiveTextMessage();
                    message.sender = sender;
                    message.message = text;
                    return message;
                }
                case "gift": { // 礼物
                    final int type = jsonPayload.optInt("type", 0);
                    final String giftId = jsonPayload.optString("id");
                    final String name = jsonPayload.optString("name");
                    final String imageUrl = jsonPayload.optString("image_url");
                    final String svgaUrl = jsonPayload.optString("svga_url");
                    final int count = jsonPayload.optInt("count");
                    final LiveGiftMessage giftMessage = new LiveGiftMessage();
                    giftMessage.sender = sender;
                    giftMessage.type = type;
                    giftMessage.id = giftId;
                    giftMessage.name = name;
                    giftMessage.imageThumbUrl = imageUrl;
                    giftMessage.svgaUrl = svgaUrl;
                    giftMessage.count = count;
                    return giftMessage;
                }
                case "character": { // 人物
                    final String json = jsonPayload.optString("json");
                    final LiveCharacterMessage characterMessage = new LiveCharacterMessage();
                    characterMessage.sender = sender;
                    characterMessage.setPartDataListArray(LiveCharacterPartUtil.fromPartDataListJson(json));
                    return characterMessage;
                }
                case "bg": { // 背景
                    final int type = jsonPayload.optInt("type");
                    final String url = jsonPayload.optString("url", null);
                    final LiveBgMessage bgMessage = new LiveBgMessage();
                    bgMessage.sender = sender;
                    bgMessage.type = type;
                    bgMessage.url = url;
                    return bgMessage;
                }
                // From here on, except "stop" and "coin_rain", the subtypes are only ever parsed:
                // wrap never writes them. Their payload holds a JSON string under "json" that is
                // parsed a second time, and malformed text throws JSONException and the result is
                // LiveUnknownMessage.
                case "roomHot": {
                    final String json = jsonPayload.optString("json");
                    // The heat value stays a string, matching the String field
                    // RoomInfo.popularity.
                    final String num = new JSONObject(json).optString("hot_num");
                    final LivePopularityMessage popularityMessage = new LivePopularityMessage();
                    popularityMessage.sender = sender;
                    popularityMessage.value = num;
                    return popularityMessage;
                }
                case "online": {
                    final String json = jsonPayload.optString("json");
                    final String num = new JSONObject(json).optString("num");
                    final LiveOnLineNumberMessage liveOnLineNumberMessage = new LiveOnLineNumberMessage();
                    liveOnLineNumberMessage.sender = sender;
                    liveOnLineNumberMessage.value = num;
                    return liveOnLineNumberMessage;
                }
                case "rankFlips": { // 全球滚动
                    final String json = jsonPayload.optString("json");
                    final JSONArray array = new JSONArray(json);
                    final List<LiveRankInfo> flipDatas = new ArrayList<>();
                    // Any element that is not an object makes getJSONObject throw, which discards
                    // the whole list.
                    for (int i = 0; i < array.length(); i++) {
                        final JSONObject jsonObject1 = array.getJSONObject(i);
                        final int type = jsonObject1.optInt("type");
                        final String text = jsonObject1.optString("text");
                        final LiveRankInfo rankInfo = new LiveRankInfo();
                        rankInfo.type = type;
                        rankInfo.text = text;
                        flipDatas.add(rankInfo);
                    }
                    final LiveGlobalRankMessage globalRankMessage = new LiveGlobalRankMessage();
                    globalRankMessage.sender = sender;
                    globalRankMessage.rankInfos = flipDatas;
                    return globalRankMessage;
                }
                case "goldThermometer": {
                    final String json = jsonPayload.optString("json");
                    // optLong gives 0 when "num" is missing or not a number.
                    final long num = new JSONObject(json).optLong("num");
                    final LiveGoldThermometerMessage goldThermometerMessage = new LiveGoldThermometerMessage();
                    goldThermometerMessage.sender = sender;
                    goldThermometerMessage.value = num;
                    return goldThermometerMessage;
                }
                case "diamondRank": {
                    final String json = jsonPayload.optString("json");
                    final JSONArray jsonArray = new JSONArray(json);
                    final List<User> rankUsers = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        // Only user_id and avatar are read, so the other User fields of rank
                        // entries stay unset.
                        final String userId = jsonObject1.optString("user_id");
                        final String avatar = jsonObject1.optString("avatar");
                        final User user = new User();
                        user.userId = userId;
                        user.avatar = avatar;
                        rankUsers.add(user);
                    }
                    final LiveRankMessage rankMessage = new LiveRankMessage();
                    rankMessage.sender = sender;
                    rankMessage.rankUsers = rankUsers;
                    return rankMessage;
                }
                case "stop": {
                    final LiveEndMessage endMessage = new LiveEndMessage();
                    endMessage.sender = sender;
                    return endMessage;
                }
                case "coin_rain": {
                    final LiveCoinRainMessage coinRainMessage = new LiveCoinRainMessage();
                    // A null default: wrap drops scene_id when sceneId is null, and this restores
                    // null.
                    coinRainMessage.sceneId = jsonPayload.optString("scene_id", null);
                    coinRainMessage.sender = sender;
                    return coinRainMessage;
                }
                case "fanTitle": {
                    final String json = jsonPayload.optString("json");
                    final JSONArray jsonArray = new JSONArray(json);
                    final List<FansInfo> fansInfoList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        // Each entry falls back to level 1 and name "铁杆粉" when its keys are
                        // missing.
                        final int level = jsonObject1.optInt("level", 1);
                        final String name = jsonObject1.optString("name", "铁杆粉");
                        final FansInfo fansInfo = new FansInfo(level, name);
                        fansInfoList.add(fansInfo);
                    }
                    final LiveFansLevelChangeMessage fansLevelChangeMessage = new LiveFansLevelChangeMessage();
                    fansLevelChangeMessage.fansInfos = fansInfoList;
                    fansLevelChangeMessage.sender = sender;
                    return fansLevelChangeMessage;
                }
                default: {
                    // An unknown subType gives a bare LiveNotificationMessage with type
                    // TYPE_UNKNOWN and no sender, not LiveUnknownMessage.
                    return new LiveNotificationMessage();
                }
            }
        } catch (Exception e) {
            // Parse errors are only printed, never thrown, so callers just see a
            // LiveUnknownMessage.
            e.printStackTrace();
        }
        return new LiveUnknownMessage();
    }

    /**
     * type should be one of the LiveNotificationMessage TYPE_ constants, which go out as payload
     * "type".
     */
    public static LiveNotificationMessage createNotificationMessage(@NonNull LiveUser sender, int type) {
        final LiveNotificationMessage notificationMessage = new LiveNotificationMessage();
        notificationMessage.sender = sender;
        notificationMessage.type = type;
        return notificationMessage;
    }

    public static LiveTextMessage createTextMessage(@NonNull LiveUser sender, String message) {
        final LiveTextMessage textMessage = new LiveTextMessage();
        textMessage.sender = sender;
        textMessage.message = message;
        return textMessage;
    }

    /**
     * Type 1 pairs with imageThumbUrl and leaves svgaUrl null, so wrap sends only image_url.
     */
    public static LiveGiftMessage createNormalGiftMessage(@NonNull LiveUser sender, String id, String name, String imageThumbUrl, int count) {
        final LiveGiftMessage liveGiftMessage = new LiveGiftMessage();
        liveGiftMessage.type = 1;
        liveGiftMessage.id = id;
        liveGiftMessage.name = name;
        liveGiftMessage.count = count;
        liveGiftMessage.imageThumbUrl = imageThumbUrl;
        liveGiftMessage.sender = sender;
        return liveGiftMessage;
    }

    /**
     * Type 2 pairs with svgaUrl and leaves imageThumbUrl null, so wrap sends only svga_url.
     */
    public static LiveGiftMessage createEffectGiftMessage(@NonNull LiveUser sender, String id, String name, String svgaUrl, int count) {
        final LiveGiftMessage liveGiftMessage = new LiveGiftMessage();
        liveGiftMessage.type = 2;
        liveGiftMessage.id = id;
        liveGiftMessage.name = name;
        liveGiftMessage.count = count;
        liveGiftMessage.svgaUrl = svgaUrl;
        liveGiftMessage.sender = sender;
        return liveGiftMessage;
    }

    /**
     * The sender is always the current host, built from the stored profile.
     */
    public static LiveCharacterMessage createCharacterMessage(List<PartData> partDataList) {
        final LiveCharacterMessage characterMessage = new LiveCharacterMessage();
        characterMessage.partDataList = partDataList;
        characterMessage.sender = createLiveUserForHost();
        return characterMessage;
    }

    public static LiveBgMessage createBgMessage(BgFormData data) {
        final LiveBgMessage liveBgMessage = new LiveBgMessage();
        liveBgMessage.sender = createLiveUserForHost();
        // Only 0 and 1 are copied. Any other data.type leaves liveBgMessage.type at the value
        // LiveBgMessage starts with, while url is copied in every case.
        if (data.type == 0) {
            liveBgMessage.type = 0;
        } else if (data.type == 1) {
            liveBgMessage.type = 1;
        }
        liveBgMessage.url = data.url;
        return liveBgMessage;
    }

    public static LiveEndMessage createEndMessage() {
        final LiveEndMessage endMessage = new LiveEndMessage();
        endMessage.sender = createLiveUserForHost();
        return endMessage;
    }

    public static LiveCoinRainMessage createCoinRainMessage(String sceneId) {
        final LiveCoinRainMessage message = new LiveCoinRainMessage();
        message.sceneId = sceneId;
        message.sender = createLiveUserForHost();
        return message;
    }

    /**
     * Marks the given user as the host instead of reading the stored profile. wrap has no branch
     * for this type, so it stays a local message.
     */
    public static LiveRequestFollowMessage fakeRequestFollowMessage(String reason, User userInfo) {
        final LiveRequestFollowMessage message = new LiveRequestFollowMessage();
        final LiveUser liveUser = new LiveUser();
        liveUser.permission = LiveUser.PERMISSION_HOST;
        liveUser.userInfo = userInfo;
        message.sender = liveUser;
        message.reason = reason;
        return message;
    }

    /**
     * Same as fakeRequestFollowMessage but for the fans-club request; it likewise has no subType
     * in wrap.
     */
    public static LiveRequestFansMessage fakeRequestFansMessage(String reason, User userInfo) {
        final LiveRequestFansMessage message = new LiveRequestFansMessage();
        final LiveUser liveUser = new LiveUser();
        liveUser.permission = LiveUser.PERMISSION_HOST;
        liveUser.userInfo = userInfo;
        message.sender = liveUser;
        message.reason = reason;
        return message;
    }

    /**
     * userInfo is null when no profile is stored, and wrapping a message with this sender then
     * throws IllegalStateException.
     */
    public static LiveUser createLiveUserForHost() {
        final LiveUser liveUser = new LiveUser();
        liveUser.permission = LiveUser.PERMISSION_HOST;
        liveUser.userInfo = currentUser();
        return liveUser;
    }

    /**
     * fansInfo may be null; wrap sends it only when its level is above zero.
     */
    public static LiveUser createLiveUserForAudience(@Nullable FansInfo fansInfo) {
        final LiveUser liveUser = new LiveUser();
        liveUser.permission = LiveUser.PERMISSION_AUDIENCE;
        liveUser.userInfo = currentUser();
        liveUser.fansInfo = fansInfo;
        return liveUser;
    }

    /**
     * Builds a new User on each call from the stored profile, or returns null when there is none.
     */
    @Nullable
    private static User currentUser() {
        final UserProfile userProfile = SettingsManagement.user().getUserProfile();
        if (userProfile == null) {
            return null;
        }
        final User user = new User();
        user.userId = userProfile.userId;
        user.avatar = userProfile.avatar;
        user.nickname = userProfile.nickname;
        user.isVip = userProfile.isVip;
        // The UserLevel is assigned by reference, so the returned User shares that object with the
        // profile.
        user.userLevel = userProfile.userLevel;
        user.identityLevel = userProfile.identityLevel;
        return user;
    }
}
