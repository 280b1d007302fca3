/*
 * Binds one Notification to the same row layout used for notice messages, filling avatar, title,
 * formatted time, content and a background that marks status. The type set through setType
 * controls three things. Types 0 and 7 show a bundled default icon, types 6 and 7 leave the avatar
 * without a click handler, and type 1 adds a grading marker. Times go through the same two-stage
 * pattern matching, and avatar clicks open AnotherNewActivity with the sender id.
 */
package com.evneren.gugu.modules.message.info;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.notification.Notification;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

class NotificationAdapterItem extends AdapterItem<Notification> implements View.OnClickListener {

    /**
     * Stays 0 until setType is called, which selects the default icon.
     */
    private int type;
    /**
     * Reused for every row and cleared before each use.
     */
    private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();

    @Override
    protected int getLayoutResId(@NonNull Notification item) {
        return R.layout.item_messageinfolist;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull Notification data, int position) {
        helper.setImageURI(R.id.sdv_icon, getIcon(data));
        // Tag and listener are set together, because onClick casts the tag back to Notification.
        if (type != 6 && type != 7) {
            helper.setTag(R.id.sdv_icon, data);
            helper.setOnClickListener(R.id.sdv_icon, this);
        }
        helper.setText(R.id.tv_name, data.title);
        helper.setText(R.id.tv_time, getDateTimeStr(data));
        helper.setText(R.id.tv_message, getMessageStr(data));
        // Here status 0 gets the tinted background and any other value gets white.
        if (data.status == 0) {
            helper.itemView.setBackgroundResource(R.color.color_fafcff);
        } else {
            helper.itemView.setBackgroundResource(R.color.white);
        }
    }

    @Nullable
    private Uri getIcon(@NonNull Notification data) {
        // Types 0 and 7 use the bundled drawable whatever the avatar holds.
        if (7 == type || type == 0) {
            return UriUtil.getUriForResourceId(R.drawable.gugu_message_notice_info_default_icon);
        } else {
            Uri uri = null;
            // An empty avatar gives a null Uri.
            if (!TPUtil.isStrEmpty(data.avatar)) {
                uri = QiniuUtil.fixQiniuServerUrl(data.avatar, 40, 40);
            }
            return uri;
        }
    }

    @NonNull
    private String getDateTimeStr(@NonNull Notification data) {
        String createdTime = data.createdTime;
        if (createdTime != null && !createdTime.isEmpty()) {
            // Year-less forms come back as MM-dd HH:mm, without the year Joda fills in.
            DateTime dateTime = formatDateTime(createdTime, Arrays.asList(
                    "MM/dd HH:mm",
                    "MM/dd HH:mm:ss",
                    "MM/dd",
                    "MM-dd HH:mm",
                    "MM-dd HH:mm:ss",
                    "MM-dd"
            ));
            if (dateTime != null) {
                return dateTime.toString("MM-dd HH:mm");
            }
            // Full-date forms come back as yyyy-MM-dd HH:mm, and a date-only value shows 00:00.
            dateTime = formatDateTime(createdTime, Arrays.asList(
                    "yyyy/MM/dd HH:mm",
                    "yyyy/MM/dd HH:mm:ss",
                    "yyyy/MM/dd",
                    "yyyy-MM-dd HH:mm",
                    "yyyy-MM-dd HH:mm:ss",
                    "yyyy-MM-dd"
            ));
            if (dateTime != null) {
                return dateTime.toString("yyyy-MM-dd HH:mm");
            }
            // Unmatched text is shown unchanged; null or empty gives an empty string.
            return createdTime;
        }
        return "";
    }

    @Nullable
    private DateTime formatDateTime(@NonNull String dateTimeStr, @NonNull List<String> patternStrs) {
        // A pattern that throws is skipped. The first successful parse is returned, or null when
        // none fits.
        for (String patternStr : patternStrs) {
            try {
                return DateTimeFormat.forPattern(patternStr).parseDateTime(dateTimeStr);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    @NonNull
    private CharSequence getMessageStr(@NonNull Notification data) {
        // Type 1 rows that need grading get the coloured marking sign before the content.
        if (type == 1 && data.needGrade == 1) {
            htmlStringBuilder.clear();
            htmlStringBuilder.appendColorStr("#fc6970", ResourcesUtils.getString(R.string.message_info_comment_marking_sign))
                    .appendStr(data.content);
            return htmlStringBuilder.build();
        }
        return data.content;
    }

    @Override
    public void onClick(View v) {
        Notification data = (Notification) v.getTag();
        switch (v.getId()) {
            case R.id.sdv_icon:
                final String uid = data.senderId;
                // No navigation for ids that isUnsetID rejects.
                if (!StringUtils.isUnsetID(uid)) {
                    AnotherNewActivity.open(v.getContext(), uid);
                }
                break;
        }
    }

    public void setType(int type) {
        this.type = type;
    }
}
