/*
 * Keeps the last-seen user ID and club ID read from SettingsManagement and compares them with the
 * current stored values each time checkUserChanged or checkClubChanged is called. When a recorded
 * value differs, the matching listener is told. The new value is recorded either way, so each
 * change is reported only once.
 */
package com.evneren.gugu.modules.welcome.utils;

import android.text.TextUtils;

import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.center.SettingsManagement;

/**
 * 本类的作用就是检查是否切换了账号
 * 如果切换了账号，会调用此监听，给实现类做回调。
 */
public class AccountChangedUtil {
    /**
     * Baseline for checkUserChanged. The one-listener constructors seed it from
     * SettingsManagement, but the two-listener constructor leaves it null, so after that
     * constructor the first check only records the ID and returns false.
     */
    private String currentUserID;
    /**
     * Starts null, so the first checkClubChanged call only records the club and returns false.
     */
    private String currentClubID;
    private OnUserChangedListener onUserChangedListener;
    private OnClubChangedListener onClubChangedListener;

    public interface OnUserChangedListener{
        void onUserChanged(boolean isOtherAccount);
    }

    public interface OnClubChangedListener{
        void onClubChanged(String currentClubID);
    }

    public AccountChangedUtil(){
        this(null);
    }

    public AccountChangedUtil(OnUserChangedListener listener){
        currentUserID = SettingsManagement.getUserId();
        setOnUserChangedListener(listener);
    }

    public AccountChangedUtil(OnUserChangedListener onUserChangedListener,OnClubChangedListener onClubChangedListener){
        this.onUserChangedListener = onUserChangedListener;
        this.onClubChangedListener = onClubChangedListener;
    }

    /**
     * 检测用户是否改变
     */
    public boolean checkUserChanged(){
        boolean updated = false;
        // Needs a listener and a non-empty recorded ID, since an empty or null baseline leaves
        // nothing to compare with. The listener gets Settings.isRegistered() for the new session,
        // not the new ID.
        if(onUserChangedListener != null && !TextUtils.isEmpty(currentUserID) && !currentUserID.equals(SettingsManagement.getUserId())){
            onUserChangedListener.onUserChanged(Settings.isRegistered());
            updated = true;
        }
        // Recorded even when no listener is set, so a listener attached later only sees changes
        // made from this point on.
        currentUserID = SettingsManagement.getUserId();
        return updated;
    }

    /**
     * 检测社团是否改变
     */
    public boolean checkClubChanged(){
        boolean updated = false;

        // Unlike the user check, an empty string counts as a baseline and only null skips the
        // comparison. Example: recorded "5" and stored "7" sends "7" to the listener and returns
        // true.
        if(onClubChangedListener != null && currentClubID != null && !currentClubID.equals(SettingsManagement.user().getString("comicClubId"))){
            onClubChangedListener.onClubChanged(SettingsManagement.user().getString("comicClubId"));
            updated = true;
        }

        currentClubID = SettingsManagement.user().getString("comicClubId");
        return updated;
    }

    public String getCurrentUserID(){
        return currentUserID;
    }

    public String getCurrentClubID(){
        return currentClubID;
    }

    public OnUserChangedListener getOnUserChangedListener() {
        return onUserChangedListener;
    }

    public void setOnUserChangedListener(OnUserChangedListener onUserChangedListener) {
        this.onUserChangedListener = onUserChangedListener;
    }

    public OnClubChangedListener getOnClubChangedListener() {
        return onClubChangedListener;
    }

    public void setOnClubChangedListener(OnClubChangedListener onClubChangedListener) {
        this.onClubChangedListener = onClubChangedListener;
    }
}
