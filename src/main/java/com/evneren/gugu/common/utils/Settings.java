/*
 * Static accessors over the global() and user() key-value stores, mostly under fixed keys.
 * Structured values such as birthday, destiny, luck, theme and topic history are kept as JSON text
 * through JSONHelper and decoded on read. Empty stored text gives null, or an empty list for topic
 * history. Some values are packed strings split on '#', and a few flags are one-shot: they report
 * true once and then clear themselves. registerDefaults seeds the first-launch flag that
 * handleFirstTime and isShouldEnterRegister later consume, so it must run before them.
 */
package com.evneren.gugu.common.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.downloader.FileDownloader;
import com.evneren.gugu.common.api.core.downloader.Utils;
import com.evneren.gugu.common.model.AdData;
import com.evneren.gugu.common.model.GetThemeInfo;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingConstant;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.module.lottery.data.BirthdayData;
import com.evneren.gugu.module.lottery.data.DestinyData;
import com.evneren.gugu.modules.conference.model.BlogTopicItem;
import com.evneren.gugu.modules.create.manager.SndManager;
import com.evneren.gugu.modules.create.models.CreateModel;
import com.evneren.gugu.modules.lottery.data.LuckData;
import com.google.gson.reflect.TypeToken;
import com.evneren.lib.core.common.TypeParseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.evneren.gugu.data.center.SettingsManagement.global;
import static com.evneren.gugu.data.center.SettingsManagement.isLogin;
import static com.evneren.gugu.data.center.SettingsManagement.user;

@Deprecated
public class Settings {
    /**
     * Raised only by registerDefaults when KeyFirstTime is absent, and cleared by the first
     * isShouldEnterRegister call; it lives in memory only, so it starts false in every new
     * process.
     */
    private static boolean sShouldEnterRegister;
    
    private Settings() {}

    /**
     * The catch covers a value kept as text rather than an int: the text is parsed, keeping 88 if
     * it does not parse, and 88 also stays when the key is absent.
     */
    public static int getVersionCode() {
        int versionCode = 88;
        try {
            versionCode = global().getInt("VERSION_CODE_KEY");
        } catch (ClassCastException e) {
            if (global().contains("VERSION_CODE_KEY")) {
                String temp = global().getString("VERSION_CODE_KEY");
                versionCode = TypeParseUtil.parseInt(temp, versionCode);
            }
        }
        return versionCode;
    }

    public static BirthdayData getUserBOD() {
        String name = user().getString("KeyBirthday");
        // An empty or missing entry yields null instead of a parse attempt.
        return !TextUtils.isEmpty(name) ? JSONHelper.fromJson(name, BirthdayData.class) : null;
    }

    /**
     * Stores the whole record as JSON and also year, month and day under their own keys, so
     * readers of a single field need no JSON; data must not be null because its getters are
     * called.
     */
    public static void setUserBOD(BirthdayData data) {
        String name = JSONHelper.toJson(data, BirthdayData.class);
        user().put("KeyBirthday", name);
        user().put("KeyBirthdayYear", data.getYear());
        user().put("KeyBirthdayMouth", data.getMonth());
        user().put("KeyBirthdayDay", data.getDay());
    }
    
    public static DestinyData getDestinyData() {
        String name = user().getString("KeyLotteryDestiny");
        return !TextUtils.isEmpty(name) ? JSONHelper.fromJson(name, DestinyData.class) : null;
    }

    public static void setDestinyData(DestinyData data) {
        String name = JSONHelper.toJson(data, DestinyData.class);
        user().put("KeyLotteryDestiny", name);
    }

    /**
     * Server flags arrive as strings in which only "1" means on, and each becomes a boolean; SFX
     * state also goes to SndManager.soundOn so playback follows at once. The avatar is downloaded
     * into the server directory only when no file exists yet at the path derived from its URL.
     */
    public static void setUserProfile(UserProfile profile) {
        String name = JSONHelper.toJson(profile, UserProfile.class);
        user().put("KeyUserProfile", name);
        SndManager.soundOn = "1".equals(profile.sfx);
        user().put("KeySettingsSFX", SndManager.soundOn);
        user().put(SettingConstant.KEY_SET_COMMENT_NOTIFY, "1".equals(profile.commentNotify));
        user().put("keySetNotifySoundEnabled", "1".equals(profile.notifySoundEnabled));
        user().put("keySetSfx", "1".equals(profile.sfx));

        String avatar = profile.avatar;
        File avatarFile = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(avatar));
        if (!avatarFile.exists()) {
            FileDownloader.downloadFile(QiniuUtil.fixQiniuServerUrl(avatar), avatarFile.getAbsolutePath(), null);
        }
    }

    @Nullable
    @Deprecated
    public static com.evneren.gugu.common.model.user getUserProfile() {
        // Reads the same KeyUserProfile JSON that setUserProfile writes, decoded into
        // com.evneren.gugu.common.model.user; empty text goes straight to JSONHelper.
        String name = user().getString("KeyUserProfile");
        return JSONHelper.fromJson(name, com.evneren.gugu.common.model.user.class);
    }

    /**
     * Puts account entries back to their starting state: not registered, sound on, no stored
     * profile, and both free and pay dates at 0.
     */
    public static void resetUserSettings() {
        global().put("KeyRegistered", false);
        user().put("KeySettingsSFX", true);
        user().remove("KeyUserProfile");
        user().put("KeyFreeDate", 0L);
        user().put("KeyPayDate", 0L);
    }

    /**
     * Each default is written only when its key is absent, so calling this on every start keeps
     * values already chosen; the KeyFirstTime branch runs only while global() has never held that
     * key.
     */
    public static void registerDefaults(Context context) {
        if (!user().contains("KeySettingsSFX")) {
            user().put("KeySettingsSFX", true);
        }
        if (!global().contains("KeyFirstTime")) {
            global().put("KeyFirstTime", true);
            sShouldEnterRegister = true;
        }
        if (!global().contains("KeyRegistered")) {
            global().put("KeyRegistered", false);
        }
        // The Context is needed only here, to resolve the default character name from resources.
        Constants.DEFAULT_CHARACTER_NAME = context.getString(R.string.common_default_character);
    }

    @Deprecated
    public static boolean isRegistered() {
        // Delegates to the login state; KeyRegistered is not consulted.
        return isLogin();
    }

    /**
     * One-shot: the first call after registerDefaults seeded true returns true and writes false,
     * so every later call returns false.
     */
    public static boolean handleFirstTime() {
        boolean first = global().getBoolean("KeyFirstTime");
        if (first) {
            global().put("KeyFirstTime", false);
        }
        return first;
    }

    public static boolean isSoundEnabled() {
        return user().getBoolean("KeySettingsSFX");
    }

    public static void setComicClubPost(int post) {
        user().put("comicClubPost", post);
    }

    public static int getComicClubPost() {
        // When the stored value is not an int, its String form is parsed instead, giving 0 for
        // absent or unparsable text.
        try {
            return user().getInt("comicClubPost");
        } catch (ClassCastException e) {
            return TypeParseUtil.parseInt(user().getString("comicClubPost", "0"), 0);
        }
    }

    /**
     * Maps "male" to "1" and "female" to "0"; any other value, "1" or "0" included, is stored
     * unchanged. gender must not be null, since equals is called on it.
     */
    public static void setShopGender(String gender) {
        if (gender.equals("male")) {
            gender = "1";
        } else if (gender.equals("female")) {
            gender = "0";
        }
        user().put("key_sp_shop_gender", gender);
    }

    public static String getShopGender() {
        return user().getString("key_sp_shop_gender");
    }

    public static String getLastGiftId() {
        return user().getString("gift_last_id", "0");
    }

    public static void setLastGiftId(String id) {
        user().put("gift_last_id", id);
    }

    // default == -1
    public static String getSelectGiftId() {
        return user().getString("gift_select_id", "-1");
    }

    public static void setSelectGiftId(String id) {
        user().put("gift_select_id", id);
    }

    // default == 0
    public static String getSpLocateId() {
        return user().getString("sp_locate_id", "0");
    }

    /**
     * Writes the same "0" that getSpLocateId returns when nothing is stored; setSpLocatePackageId
     * uses this key too.
     */
    public static void cleanSpLocation() {
        user().put("sp_locate_id", "0");
    }

    public static void setCaptureFile(String path) {
        user().put("capture", path);
    }

    public static String getCaptureFile() {
        return user().getString("capture");
    }

    public static void setAdImgFileName(String path) {
        global().put("adImg", path);
    }

    public static String getAdImgFileName() {
        return global().getString("adImg");
    }

    public static void setAdData(String adString) {
        global().put("adData", adString);
    }

    /**
     * The stored text is a JSON list, and only its first element is returned; empty text, a null
     * list or an empty list all give null.
     */
    public static AdData getAdData() {
        String adString = global().getString("adData");
        if (!TextUtils.isEmpty(adString)) {
            ArrayList<AdData> adDatas = JSONHelper.getList(adString, AdData.class);
            AdData adData = adDatas != null && adDatas.size() > 0 ? adDatas.get(0) : null;
            return adData;
        }
        return null;
    }

    public static void setClubAudit(int no) {
        user().put("no_audit", no);
    }

    public static void setClubAudit(boolean noAudit) {
        // Stored as 1 for true and 0 for false, the int form getClubAudit returns.
        setClubAudit(noAudit ? 1 : 0);
    }

    public static int getClubAudit() {
        return user().getInt("no_audit");
    }

    public static void setFirstDoRecruitment(boolean firstDoRecruitment) {
        user().put("first_do_recruitment", firstDoRecruitment);
    }

    public static boolean isFirstDoRecruitment() {
        return user().getBoolean("first_do_recruitment");
    }

    public static boolean isInHighLight() {
        return global().getBoolean("in_highlight");
    }

    public static void setHighLightFlag(boolean hl) {
        global().put("in_highlight", hl);
    }

    public static boolean isFreshUser() {
        return user().getBoolean("is_fresh");
    }

    public static void setFreshUser(boolean isFresh) {
        user().put("is_fresh", isFresh);
    }

    public static String getJoinRequestHistory() {
        return user().getString("join_request_qdz");
    }

    public static void setJoinRequestHistory(String json) {
        user().put("join_request_qdz", json);
    }

    public static boolean isCloseReturnInfo() {
        return user().getBoolean("is_close_vip_return_info");
    }

    public static void setHasCloseReturnInfo(boolean state) {
        user().put("is_close_vip_return_info", state);
    }

    public static void setLastBuyAllCloudShopTime(long time) {
        user().put("last_buy_all_cloud_shop_time", time);
    }

    /**
     * A bulk purchase is allowed again only after more than 2 * 60 * 1000 = 120000 ms since the
     * stored time. With the last purchase at t, a check at t + 90000 gives false and one at t +
     * 120001 gives true.
     */
    public static boolean canBuyAllCloudShop() {
        long diff = System.currentTimeMillis() - user().getLong("last_buy_all_cloud_shop_time");
        boolean res = diff > 2 * 60 * 1000;
        return res;
    }

    public static void setLastBuyAllClothingShopTime(long time) {
        user().put("last_buy_all_clothing_shop_time", time);
    }

    /**
     * Same two-minute rule as canBuyAllCloudShop, on its own timestamp key.
     */
    public static boolean canBuyAllClothingShop() {
        long diff = System.currentTimeMillis() - user().getLong("last_buy_all_clothing_shop_time");
        boolean res = diff > 2 * 60 * 1000;
        return res;
    }

    public static void setDownloadId(String download) {
        global().put("download", download);
    }

    public static String[] getDownloadInfo() {
        // The stored text is split on every '#' into its fields; empty or absent text gives null,
        // not an empty array.
        String download = global().getString("download");
        if (!TextUtils.isEmpty(download)) {
            return download.split("[#]");
        }
        return null;
    }

    public static boolean hasCreatedRole() {
        // false until setHasCreatedRole runs, and that setter only ever writes true.
        return global().getBoolean("HAS_CREATED_ROLE", false);
    }

    public static void setHasCreatedRole() {
        global().put("HAS_CREATED_ROLE", true);
    }

    public static void saveContactIds(@NonNull String ids, long dataTime) {
        // Packs the value as "time#ids"; empty ids return early, so the earlier entry stays.
        if (TextUtils.isEmpty(ids)) {return;}
        user().put("contacts_ids", dataTime + "#" + ids);
    }

    /**
     * @return Pair<时间, 用户id列表>
     */
    @Nullable
    public static Pair<Long, String> getContactIds() {
        // Only text that splits into exactly two parts is returned, so ids that contain '#' give
        // null. The time part goes through Long.valueOf, which throws NumberFormatException for
        // non-numeric text.
        String idStr = user().getString("contacts_ids");
        if (!TextUtils.isEmpty(idStr)) {
            String[] idArray = idStr.split("[#]");
            if (idArray.length == 2) {
                return new Pair<Long, String>(Long.valueOf(idArray[0]), idArray[1]);
            }
        }

        return null;
    }

    @Nullable
    public static Pair<Long, String> getChatFriendApiCacheString(@NonNull String url) {
        // The URL is md5-hashed to form the key. Stored text is "data#time", and splitting at the
        // last '#' lets the data itself hold '#': "a#b#42" yields time 42 and data "a#b". Text
        // without '#' gives null.
        String key = Utils.md5(url);
        String str = user().getString(key);
        if (!TextUtils.isEmpty(str)) {
            int index = str.lastIndexOf("#");
            if (index != -1) {
                String data = str.substring(0, index);
                int timeIndex = index + 1;
                String time = str.substring(timeIndex);
                return new Pair<Long, String>(Long.valueOf(time), data);
            }
        }

        return null;
    }

    public static void setChatFriendApiCacheString(@NonNull String url, @Nullable String value) {
        String key = Utils.md5(url);
        // Appends the current time in ms so readers can judge the entry's age; a null value is
        // stored as the text "null" followed by the time.
        user().put(key, value + "#" + System.currentTimeMillis());
    }

    @Nullable
    public static String getUserMyListCacheString(@NonNull String key) {
        // Uses the same md5-hashed key as setUserMyListCacheString, so both must hash the same
        // input.
        return user().getString(Utils.md5(key));
    }

    public static void setUserMyListCacheString(@NonNull String key, @Nullable String value) {
        user().put(Utils.md5(key), value);
    }

    public static boolean isShouldEnterRegister() {
        // Read-and-clear: true at most once per process, and only in a process where
        // registerDefaults found no KeyFirstTime.
        boolean ret = sShouldEnterRegister;
        sShouldEnterRegister = false;
        return ret;
    }

    // ---- values under a caller's key, kept in the global store ----

    /** Keeps Strings, Booleans, Integers, Longs and Floats; null removes the key. */
    public static void setVal(String key, Object val) {
        global().put(key, val);
    }

    public static String getVal(String key, String defValue) {
        return global().getString(key, defValue);
    }

    /** "" when the key holds nothing. */
    public static String getVal(String key) {
        return getVal(key, "");
    }

    // ---- account ----

    public static String getUserId() {
        return SettingsManagement.getUserId();
    }

    public static void setUserId(String userId) {
        SettingsManagement.setUserId(userId);
    }

    public static int getUserIdAsInt() {
        // A missing or non-numeric id becomes 0.
        return TypeParseUtil.parseInt(getUserId(), 0);
    }

    public static void setUserInstallToken(String token) {
        SettingsManagement.setUserToken(token);
    }

    public static void setPhoneDevice(String device) {
        global().put("PhoneDevice", device);
    }

    public static void setImType(int type) {
        global().put(SettingConstant.IM_TYPE, type);
    }

    public static boolean isUseExternalSpace() {
        return global().getBoolean(SettingConstant.KEY_IS_USE_EXTERNAL);
    }

    public static void setUserExternalSpace(boolean external) {
        global().put(SettingConstant.KEY_IS_USE_EXTERNAL, external);
    }

    public static void setUserRoleType(int type) {
        user().put("KeyUserRoleType", type);
    }

    /** Coins, gems and clothing tickets the server last reported for this user. */
    public static void updateSettingWealth(int coins, int gems, int clothTicket) {
        user().put("KeyCoins", coins);
        user().put("KeyGems", gems);
        user().put("KeyClothTicket", clothTicket);
    }

    // ---- comic club and chat ----

    public static String getComicClubId() {
        return SettingsManagement.getComicClubId();
    }

    public static String getMagazineId() {
        return user().getString("magazine_id");
    }

    public static void setMagazineId(String id) {
        user().put("magazine_id", id);
    }

    public static String getMyHxId() {
        return user().getString("my_hx_id");
    }

    public static void setMyHxId(String id) {
        user().put("my_hx_id", id);
    }

    public static String getMyComicClubHxId() {
        return user().getString("my_comic_club_hx_id");
    }

    public static void setMyComicClubHxId(String id) {
        user().put("my_comic_club_hx_id", id);
    }

    public static boolean isHxSilentEnable() {
        return user().getBoolean(SettingConstant.EASE_SILENT_SWITCH);
    }

    public static void setHxSilentSwitch(boolean silent) {
        user().put(SettingConstant.EASE_SILENT_SWITCH, silent);
    }

    public static boolean isFirstCreateClub() {
        // Defaults to true, so a user with nothing stored counts as creating a club for the first
        // time.
        return user().getBoolean("first_create_club", true);
    }

    public static void setFirstCreateClub(boolean first) {
        user().put("first_create_club", first);
    }

    // ---- tutors ----

    public static int getTutorCount() {
        return user().getInt("tutor_count");
    }

    public static void setTutorCount(int count) {
        user().put("tutor_count", count);
    }

    /**
     * Like the expert flag below, this defaults to true until a false is written.
     */
    public static boolean isFirstTimeBeTutor() {
        return user().getBoolean("first_time_be_tutor", true);
    }

    public static void setFirstTimeBeTutor(boolean first) {
        user().put("first_time_be_tutor", first);
    }

    public static boolean isFirstTimeBeExpert() {
        return user().getBoolean("first_time_be_expert", true);
    }

    public static void setFirstTimeBeExpert(boolean first) {
        user().put("first_time_be_expert", first);
    }

    // ---- stored data ----

    public static LuckData getLotteryData() {
        String name = user().getString("KeyLotteryLuck");
        return !TextUtils.isEmpty(name) ? JSONHelper.fromJson(name, LuckData.class) : null;
    }

    /** null forgets the stored data. */
    public static void setLotteryData(LuckData data) {
        user().put("KeyLotteryLuck", data == null ? null : JSONHelper.toJson(data, LuckData.class));
    }

    public static GetThemeInfo getThemeData() {
        String name = user().getString(SettingConstant.KEY_THEME);
        return !TextUtils.isEmpty(name) ? JSONHelper.fromJson(name, GetThemeInfo.class) : null;
    }

    public static void setThemeData(GetThemeInfo data) {
        user().put(SettingConstant.KEY_THEME, data == null ? null : JSONHelper.toJson(data, GetThemeInfo.class));
    }

    public static List<BlogTopicItem> getBlogTopicHistory() {
        String name = user().getString("blog_topic_history");
        // TypeToken passes the generic List type to the JSON decoder. The result is never null:
        // empty text or a null decode gives a new empty list.
        List<BlogTopicItem> list = !TextUtils.isEmpty(name)
                ? JSONHelper.fromJson(name, new TypeToken<List<BlogTopicItem>>() {}.getType()) : null;
        return list != null ? list : new ArrayList<>();
    }

    public static void saveBlogTopicHistory(List<BlogTopicItem> list) {
        user().put("blog_topic_history", JSONHelper.toJson(list));
    }

    /**
     * Shares the key sp_locate_id with getSpLocateId and cleanSpLocation.
     */
    public static void setSpLocatePackageId(String id) {
        user().put("sp_locate_id", id);
    }

    public static void setSpLocateCategory(int category) {
        user().put("sp_locate_category", category);
    }

    /** The comic being edited, kept so that an editor killed in the background can restore it. */
    public static void setTempComic(CreateModel model) {
        user().put("KeyTempComicId", model.getComicId());
        user().put("KeyTempJsonPath", model.getJsonPath());
        user().put("KeyTempOldPath", model.getOldJsonPath());
        user().put("KeyTempTitle", model.getTitle());
    }

    /**
     * Removes the same four keys that setTempComic writes.
     */
    public static void clearTempComic() {
        user().remove("KeyTempComicId");
        user().remove("KeyTempJsonPath");
        user().remove("KeyTempOldPath");
        user().remove("KeyTempTitle");
    }

    public static boolean isUsingBlockTemplate() {
        return user().getBoolean("using_block_template");
    }

    /** True the first time only: the clothing gift tip shows once per user. */
    public static boolean firstClothingGiftTip() {
        boolean first = user().getBoolean("first_clothing_gift_tip", true);
        if (first) {
            user().put("first_clothing_gift_tip", false);
        }
        return first;
    }
}
