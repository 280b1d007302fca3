/*
 * Wraps one CooperationWorks row together with the current user's id and stored profile, and works
 * out what a list row should show. It decides which user appears (the other party, or the current
 * user for a stopped request they started), which work is sponsor and which is receiver, the
 * status icon and text, and which control panels are visible. The adapter builds one per bind and
 * keeps it in view tags so click handlers can reach the same row data.
 */
package com.evneren.gugu.module.cooperation.message.works;

import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.cooperation.CooperationWorks;
import com.evneren.gugu.data.model.cooperation.WorkInfo;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.json.JsonUtils;

class MessageProcess {
    private final CooperationWorks data;
    private final String           myselfId;
    private final UserProfile      myself;

    MessageProcess(CooperationWorks data) {
        this.data = data;
        this.myselfId = SettingsManagement.getUserId();
        // The profile JSON is read from settings and parsed for every new instance, so each bind
        // re-reads it.
        this.myself = JsonUtils.fromJson(SettingsManagement.user().getString("KeyUserProfile"), UserProfile.class);
    }

    public CooperationWorks getCooperationWorks() {
        return data;
    }

    public boolean isSponsor() {
        // isSponsor is true only when receiver equals 0; every left/right and stopped decision
        // below depends on it.
        return data.receiver == 0;
    }

    public boolean isSponsorAndStopped() {
        // When this is true, the user getters below return the current user's own id, name, avatar
        // and level instead of the other user's.
        return data.applyMessageType == 3 && isSponsor();
    }

    public String getUserId() {
        return isSponsorAndStopped() ? myselfId : data.otherUserInfo.id;
    }

    public String getUserName() {
        return isSponsorAndStopped() ? myself.nickname : data.otherUserInfo.nickname;
    }

    public String getUserAvatar() {
        return isSponsorAndStopped() ? myself.avatar : data.otherUserInfo.avatar;
    }

    public int getIdentityLevel() {
        return isSponsorAndStopped() ? myself.identityLevel : data.otherUserInfo.identityLevel;
    }

    public CharSequence getDescription() {
        if (isSponsorAndStopped()) {
            // highlight the other user's nickname inside the title
            HtmlStringBuilder builder = new HtmlStringBuilder();
            // Only the first occurrence is coloured; for example, title "xxBobyy" with nickname
            // "Bob" gives index 2, so the output is "xx", a coloured "Bob", then substring(5)
            // "yy".
            int indexOfA = data.applyTitle.indexOf(data.otherUserInfo.nickname);
            if (indexOfA >= 0) {
                builder.appendStr(data.applyTitle.substring(0, indexOfA));
                builder.appendColorStr("#FC6970", data.otherUserInfo.nickname);
                builder.appendStr(data.applyTitle.substring(indexOfA + data.otherUserInfo.nickname.length()));
            } else {
                builder.appendStr(data.applyTitle);
            }
            return builder.build();
        } else {
            return data.applyTitle;
        }
    }

    public WorkInfo getSponsorWorkInfo() {
        // The two getters swap according to isSponsor, so the sponsor's work always comes first
        // whichever side the current user is on.
        return isSponsor() ? data.myWorkInfo : data.otherWorkInfo;
    }

    public WorkInfo getReceiverWorkInfo() {
        return isSponsor() ? data.otherWorkInfo : data.myWorkInfo;
    }

    @DrawableRes
    public int getApplyStatusIcon() {
        // applyMessageType 2 gives icon_dchz and 3 gives icon_zzhz; any other type gives icon_jjhz
        // when applyStatus is 5, else icon_sqhz.
        return data.applyMessageType == 2 ? R.drawable.icon_dchz
                : data.applyMessageType == 3 ? R.drawable.icon_zzhz
                : (data.applyStatus == 5 ? R.drawable.icon_jjhz : R.drawable.icon_sqhz);
    }

    public String getApplyDate() {
        return data.applyDate;
    }

    public String getApplyId() {
        return data.applyId;
    }

    public String getRelationId() {
        return data.relationId;
    }

    public String getMessage() {
        String message = data.applyMessage;
        // A non-empty refuseMessage replaces applyMessage unless the status is 4, where the apply
        // message is kept.
        if (!TextUtils.isEmpty(data.refuseMessage) && data.applyStatus != 4) {
            message = data.refuseMessage;
        }
        return message;
    }

    public String getRefuseReason() {
        return data.refuseMessage;
    }

    //============================== UI display ==============================

    public boolean shouldShowMessage() {
        // The message is hidden for type 2 rows and for rows that show the waiting label.
        return data.applyMessageType != 2 && !shouldShowWait();
    }

    public boolean shouldShowReason() {
        return data.applyMessageType == 1
                && (data.applyStatus == 3 || data.applyStatus == 4);
    }

    public boolean shouldShowButtons() {
        return data.applyMessageType == 1
                && data.applyStatus == 6;
    }

    public boolean shouldShowWait() {
        return data.applyMessageType == 1
                && data.applyStatus == 1;
    }

    public boolean shouldShowStop() {
        return data.applyMessageType == 2
                && data.applyStatus == 2
                && !TextUtils.isEmpty(data.relationId);
    }

    public boolean shouldShowStatus() {
        // Status text appears only for type 1 rows that show neither buttons (status 6) nor
        // waiting (status 1), and a refused row (status 5) shows it only to the sponsor.
        return data.applyMessageType == 1
                && !shouldShowButtons()
                && !shouldShowWait()
                && (isSponsor() || data.applyStatus != 5);
    }

    public String getStatusName() {
        // Any status not listed maps to an empty string.
        switch (data.applyStatus) {
            case 6:
                return "申请中";
            case 2:
                return "已同意";
            case 3:
                return "已过期";
            case 4:
                return "已失效";
            case 5:
                return "已拒绝";
            case 1:
                return "待同意";
            default:
                return "";
        }
    }
}
