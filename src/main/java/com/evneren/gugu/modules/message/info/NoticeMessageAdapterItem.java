/*
 * Binds one NoticeMessage to the message row layout: avatar, title, formatted time, content, an
 * optional section tag, and a background that marks status. The setters supply type and isShowTag,
 * and both change how every later row is drawn. For types other than 6 and 7, the avatar carries
 * the message as its view tag and sends clicks to onClick, which opens AnotherNewActivity with the
 * sender id. Times are parsed against pattern lists in order, with month-day forms tried before
 * full-year forms.
 */
package com.evneren.gugu.modules.message.info;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.notification.NoticeMessage;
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

class NoticeMessageAdapterItem extends AdapterItem<NoticeMessage> implements View.OnClickListener {

    /**
     * 1 adds the grading marker in getMessageStr; 6 and 7 leave the avatar without a click
     * handler.
     */
    private int type;
    private boolean isShowTag = false;
    /**
     * One builder is reused for all rows and cleared before each use, so text from an earlier row
     * does not carry over.
     */
    private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();

    @Override
    protected int getLayoutResId(@NonNull NoticeMessage item) {
        return R.layout.item_messageinfolist;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull NoticeMessage data, int position) {
        helper.setImageURI(R.id.sdv_icon, getIcon(data));
        // The message is stored as the avatar's tag only together with the listener, because
        // onClick reads it back from the view.
        if (type != 6 && type != 7) {
            helper.setTag(R.id.sdv_icon, data);
            helper.setOnClickListener(R.id.sdv_icon, this);
        }
        helper.setText(R.id.tv_name, data.title);
        helper.setText(R.id.tv_time, getDateTimeStr(data));
        helper.setText(R.id.tv_message, getMessageStr(data));
        //栏目标签
        helper.setVisible(R.id.tv_tag, false);
        if (isShowTag) {
            switch (data.logType) {
                case 1: //作品
                    helper.setVisible(R.id.tv_tag, true);
                    helper.setTextColor(R.id.tv_tag, ResourcesUtils.getColor(R.color.color_3fcb9d));
                    // mutate gives this view its own drawable, so the colour filter does not
                    // spread to other views sharing the same background drawable.
                    helper.getView(R.id.tv_tag).getBackground().mutate().setColorFilter(ResourcesUtils.getColor(R.color.color_e0f0e9), PorterDuff.Mode.SRC_IN);
                    helper.setText(R.id.tv_tag, "作品");
                    break;
                case 2: //帖子
                    helper.setVisible(R.id.tv_tag, true);
                    helper.setTextColor(R.id.tv_tag, ResourcesUtils.getColor(R.color.color_ff9600));
                    helper.getView(R.id.tv_tag).getBackground().mutate().setColorFilter(ResourcesUtils.getColor(R.color.color_fcefe8), PorterDuff.Mode.SRC_IN);
                    helper.setText(R.id.tv_tag, "帖子");
                    break;
                case 3: //动态
                    helper.setVisible(R.id.tv_tag, true);
                    helper.setTextColor(R.id.tv_tag, ResourcesUtils.getColor(R.color.color_fc6a70));
                    helper.getView(R.id.tv_tag).getBackground().mutate().setColorFilter(ResourcesUtils.getColor(R.color.color_fdeff2), PorterDuff.Mode.SRC_IN);
                    helper.setText(R.id.tv_tag, "动态");
                    break;
                case 4: //梦映岛
                    helper.setVisible(R.id.tv_tag, true);
                    helper.setTextColor(R.id.tv_tag, ResourcesUtils.getColor(R.color.color_4ea5ff));
                    helper.getView(R.id.tv_tag).getBackground().mutate().setColorFilter(ResourcesUtils.getColor(R.color.color_eaf4fc), PorterDuff.Mode.SRC_IN);
                    helper.setText(R.id.tv_tag, "梦映岛");
                    break;
            }
        }

        // Status 1 gets the tinted background and any other value gets white, which also resets
        // recycled rows.
        if (data.status == 1) {
            helper.itemView.setBackgroundResource(R.color.color_fafcff);
        } else {
            helper.itemView.setBackgroundResource(R.color.white);
        }
    }

    @Nullable
    private Uri getIcon(@NonNull NoticeMessage data) {
        Uri uri = null;
        // An empty or missing avatar gives a null Uri; otherwise the URL is passed through
        // fixQiniuServerUrl with 40 and 40.
        if (!TPUtil.isStrEmpty(data.avatar)) {
            uri = QiniuUtil.fixQiniuServerUrl(data.avatar, 40, 40);
        }
        return uri;
    }

    @NonNull
    private String getDateTimeStr(@NonNull NoticeMessage data) {
        String createdTime = data.createdTime;
        if (createdTime != null && !createdTime.isEmpty()) {
            // A value in a year-less form such as MM/dd HH:mm comes back as MM-dd HH:mm; the year
            // Joda fills in is not shown.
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
            // Text that matches no pattern is shown as it was received.
            return createdTime;
        }
        // Null or empty input gives an empty string.
        return "";
    }

    @Nullable
    private DateTime formatDateTime(@NonNull String dateTimeStr, @NonNull List<String> patternStrs) {
        // parseDateTime throws when the text does not fit the pattern, and the loop moves on to
        // the next one. The first pattern that parses wins, and null means none matched.
        for (String patternStr : patternStrs) {
            try {
                return DateTimeFormat.forPattern(patternStr).parseDateTime(dateTimeStr);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    @NonNull
    private CharSequence getMessageStr(@NonNull NoticeMessage data) {
        // For type 1 with needGrade 1, the marking-sign string in #fc6970 is put before the
        // content.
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
        // Set in convert; the listener is only attached together with this tag.
        NoticeMessage data = (NoticeMessage) v.getTag();
        switch (v.getId()) {
            case R.id.sdv_icon:
                final String uid = data.senderId;
                // Ids that isUnsetID rejects open nothing.
                if (!StringUtils.isUnsetID(uid)) {
                    AnotherNewActivity.open(v.getContext(), uid);
                }
                break;
        }
    }

    /**
     * convert and getMessageStr read this on each bind, so a change affects rows bound after it.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * When false, convert keeps tv_tag hidden on every row.
     */
    public void setShowTag(boolean showTag) {
        isShowTag = showTag;
    }
}
