package com.evneren.gugu.data.component.im.core.utils;

import android.app.Activity;

import com.evneren.lib.core.common.TypeParseUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * IM helpers. An IM group ID joins the group type and the group's own ID, e.g. type 3 and "42"
 * give "3_42".
 */
public class IMUtil {

    public static String getIMGroupID(int groupType, String groupID) {
        return groupType + "_" + groupID;
    }

    /**
     * The type part of an IM group ID, or -1 when there is none.
     */
    public static int getGroupType(String imGroupID) {
        int index = imGroupID != null ? imGroupID.indexOf('_') : -1;
        return index > 0 ? TypeParseUtil.parseInt(imGroupID.substring(0, index), -1) : -1;
    }

    /**
     * The group's own ID inside an IM group ID, or "" when there is none.
     */
    public static String getGroupID(String imGroupID) {
        int index = imGroupID != null ? imGroupID.indexOf('_') : -1;
        return index > 0 ? imGroupID.substring(index + 1) : "";
    }

    /**
     * Today gives "HH:mm", this year "MM-dd HH:mm", earlier "yyyy-MM-dd HH:mm".
     */
    public static CharSequence formatIMChatTime(long timeMillis) {
        return format(timeMillis, "HH:mm", "MM-dd HH:mm", "yyyy-MM-dd HH:mm");
    }

    /**
     * Today gives "HH:mm", this year "MM-dd", earlier "yyyy-MM-dd".
     */
    public static CharSequence formatIMConversationTime(long timeMillis) {
        return format(timeMillis, "HH:mm", "MM-dd", "yyyy-MM-dd");
    }

    private static String format(long timeMillis, String today, String thisYear, String other) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        String pattern;
        if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
            pattern = other;
        } else if (now.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR)) {
            pattern = thisYear;
        } else {
            pattern = today;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * True when the activity is the only one left in its task.
     */
    public static boolean isSingleActivity(Activity activity) {
        return activity.isTaskRoot();
    }

    public static String newIMImageFileName(File imageFile) {
        return newIMFileName(imageFile);
    }

    public static String newIMAudioFileName(File audioFile) {
        return newIMFileName(audioFile);
    }

    // The upload name keeps the file's extension behind the current time, e.g. 1500000000000.jpg.
    private static String newIMFileName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return System.currentTimeMillis() + (dot >= 0 ? name.substring(dot) : "");
    }
}
