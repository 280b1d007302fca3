/*
 * Opens the Alibaba feedback SDK's screen, initializing the SDK on every call before opening it.
 * For a logged-in user whose profile has a nickname, the user id and nickname are first attached
 * as extra info in a JSON object.
 */
package com.evneren.gugu.modules.feedback;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.LogUtils;

import org.json.JSONObject;

public final class FeedbackManager {

    public static void openFeedbackActivity() {
        // A call that TPUtil.isFastClick flags returns here, before the SDK is initialized or
        // opened.
        if (TPUtil.isFastClick()) {
            return;
        }
        //设置阿里反馈的APPKey
        FeedbackAPI.init(AppUtils.getApplication(), "YOUR_APP_KEY", "YOUR_APP_SECRET");
        //添加扩展信息
        if (SettingsManagement.isLogin() && Settings.getUserProfile() != null && Settings.getUserProfile().nickname != null) {
            try {
                JSONObject extInfo = new JSONObject();
                extInfo.put("userID", SettingsManagement.getUserId());
                extInfo.put("nickName", Settings.getUserProfile().nickname);
                FeedbackAPI.setAppExtInfo(extInfo);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        FeedbackAPI.openFeedbackActivity();
    }
}
