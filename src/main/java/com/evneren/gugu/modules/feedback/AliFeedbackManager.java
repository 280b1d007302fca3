/*
 * Opens the user feedback screen and ignores a tap that TPUtil.isFastClick reports as too quick.
 * On Android N and above it starts the in-app FeedbackActivity. On older versions it initialises
 * the FeedbackAPI SDK, attaches the nickname and user ID when the user is registered and both are
 * available, and then opens the SDK's own feedback screen.
 */
package com.evneren.gugu.modules.feedback;

import android.app.Application;
import android.os.Build;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;

import org.json.JSONException;
import org.json.JSONObject;

public class AliFeedbackManager {
    public static void openFeedbackActivity(Application application) {
        if(TPUtil.isFastClick()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntentUtil.startActivity(application, FeedbackActivity.class);
        } else {

            // Runs on every call through this branch, and must come before setAppExtInfo and
            // openFeedbackActivity.
            FeedbackAPI.init(application, "YOUR_FEEDBACK_APP_KEY");

            if(Settings.isRegistered() && SettingsManagement.getUserId() != null) {
                if(Settings.getUserProfile() != null && Settings.getUserProfile().getNickname() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("nickName", Settings.getUserProfile().getNickname());
                        jsonObject.put("userID", SettingsManagement.getUserId());
                        // On a JSONException this is skipped and the screen still opens without
                        // the extra user info.
                        FeedbackAPI.setAppExtInfo(jsonObject);
                    } catch (JSONException ignored) {
                    }
                }
            }

            FeedbackAPI.openFeedbackActivity();
        }
    }
}
