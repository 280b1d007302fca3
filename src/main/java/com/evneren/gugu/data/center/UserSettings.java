/*
 * Per-user preference store created by SettingsManagement.user() with the user id as its name,
 * adding typed accessors over PreferenceUtils. The profile is kept as one JSON string, while the
 * nickname is stored both on its own and inside that JSON. setNickName writes both copies, and
 * getNickName prefers the standalone one. Live and call state are integers where -1 means nothing
 * is stored. The promotion and homepage-alert entries hold epoch-millisecond times.
 */
package com.evneren.gugu.data.center;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.lib.core.common.PreferenceUtils;
import com.evneren.lib.core.json.JsonUtils;

import java.util.Calendar;

/**
 * 用户的sharepreferences管理
 */

public class UserSettings extends PreferenceUtils {
    /**
     * Package-private, so only classes in this package can construct it. The name decides which
     * store the instance reads and writes.
     */
    UserSettings(@NonNull String name) {
        super(name, "guguapp_settings");
    }

    @Nullable
    public UserProfile getUserProfile(){
        // Decodes the stored JSON on each call. Edits to the returned object are not kept until
        // setUserProfile writes it back.
        return JsonUtils.fromJson(getString(SettingConstant.KEY_USER_PROFILE), UserProfile.class);
    }
    public void setUserProfile(@NonNull UserProfile profile){
        put(SettingConstant.KEY_USER_PROFILE, JsonUtils.toJson(profile));
    }

    @Nullable
    public String getNickName(){
        // An empty standalone nickname falls through to the profile's nickname. The method returns
        // null only when neither copy gives a value.
        String nickName = getString(SettingConstant.KEY_USERFRAGMENT_NICKNAME, null);
        if (!TextUtils.isEmpty(nickName))
            return nickName;
        UserProfile profile = getUserProfile();
        if (profile != null)
            return profile.nickname;
        return null;
    }
    public void setNickName(@NonNull String nickName){
        put(SettingConstant.KEY_USERFRAGMENT_NICKNAME, nickName);
        // The profile copy is updated to match the standalone entry. If no profile is stored, only
        // the standalone entry changes.
        UserProfile profile = getUserProfile();
        if (profile != null){
            profile.nickname = nickName;
            setUserProfile(profile);
        }
    }

    public void setHasJoinClub(boolean isJoin){
        put(SettingConstant.KEY_HAS_JOIN_ClUB,isJoin);
    }
    public boolean isHasJoinClub(){
       return getBoolean(SettingConstant.KEY_HAS_JOIN_ClUB,false);
    }

    public void setShouldChumanCollegeGuide(boolean isGuide){
        put(SettingConstant.KEY_SHOULD_CHUMAN_COLLEGE_GUIDE,isGuide);
    }
    public boolean isShouldChumanCollegeGuide(){
        return getBoolean(SettingConstant.KEY_SHOULD_CHUMAN_COLLEGE_GUIDE,false);
    }
    public void setCallState(int state) {
        put(SettingConstant.KEY_CALL_STATE, state);
    }
    public int getCallState() {
        // Returns -1 when no call state has been stored.
        return getInt(SettingConstant.KEY_CALL_STATE, -1);
    }

    /** 更新直播状态*/
    public void updateLivingStreamState(int state){
        put(SettingConstant.KEY_LIVE_STATE, state);
    }

    public boolean isOnLivingStream() {
        // Any stored value other than -1 counts as being on a stream. A value of 1 also makes
        // isWatchLiving true, 2 makes isDoingLiving true, and any other value makes only this
        // method true.
        return getInt(SettingConstant.KEY_LIVE_STATE, -1) != -1;
    }

    public boolean isWatchLiving() {
        return getInt(SettingConstant.KEY_LIVE_STATE, -1) == 1;
    }

    public boolean isDoingLiving() {
        return getInt(SettingConstant.KEY_LIVE_STATE, -1) == 2;
    }

    public void setLastTimeByClosePromotion(long time) {
        put(SettingConstant.LAST_TIME_CLOSE_PROMOTION, time);
    }

    public boolean shouldShowPromotion() {
        // With no stored time, -1 ms falls in a past year, so the method returns true and the
        // promotion shows.
        long lastTime = getLong(SettingConstant.LAST_TIME_CLOSE_PROMOTION, -1);
        Calendar closeTimeCal = Calendar.getInstance();
        closeTimeCal.setTimeInMillis(lastTime);
        int lastYear = closeTimeCal.get(Calendar.YEAR);
        int lastDay = closeTimeCal.get(Calendar.DAY_OF_YEAR);
        Calendar currentTimeCal = Calendar.getInstance();
        currentTimeCal.setTimeInMillis(System.currentTimeMillis());
        int currentYear = currentTimeCal.get(Calendar.YEAR);
        int currentDay = currentTimeCal.get(Calendar.DAY_OF_YEAR);
        // Compares calendar days in the default time zone, not 24-hour spans. A close earlier
        // today gives the same year and day and returns false, while a close just before midnight
        // returns true right after midnight.
        return lastYear != currentYear || lastDay != currentDay;
    }

    public void setLastTimeByHomepageAlert(long time){
        put(SettingConstant.LAST_TIME_HOMEPAGE_ALERT,time);
    }
    public long getLastTimeByHomepageAlert(){
       // Returns -1 when no alert time has been stored.
       return getLong(SettingConstant.LAST_TIME_HOMEPAGE_ALERT,-1);
    }
    public void setHaveFollowChannel(boolean hasFollow){
        put(SettingConstant.HAVE_FOLLOW_CHANNEL,hasFollow);
    }
    public boolean isHaveFollowChannel(){
        return getBoolean(SettingConstant.HAVE_FOLLOW_CHANNEL,false);
    }
    public void setHaveSubscribeWork(boolean hasSubscribeWork){
        put(SettingConstant.HAVE_SUBSCRIBE_WORK,hasSubscribeWork);
    }

    public boolean isHaveSubscribeWork(){
        return getBoolean(SettingConstant.HAVE_SUBSCRIBE_WORK,false);
    }
    public void setHaveCreationAction(boolean hasCreation){
        put(SettingConstant.HAVE_CREATION_ACTION,hasCreation);
    }

    public boolean isHaveCreationAction(){
        return getBoolean(SettingConstant.HAVE_CREATION_ACTION,false);
    }

    public void setChumanId(String chumanId){
        put(SettingConstant.CHUMAN_ID,chumanId);
    }
    public String getChumanId(){
        // Returns an empty string when no id has been stored.
        return getString(SettingConstant.CHUMAN_ID,"");
    }
}
