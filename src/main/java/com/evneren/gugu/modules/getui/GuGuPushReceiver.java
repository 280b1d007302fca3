/*
 * Turns push-service broadcasts into status-bar notifications. onReceive reads the integer
 * "action" extra. For a message action it decodes the byte payload to text and hands it to
 * parseJsonData. parseJsonData builds a GeTui object, filters out three message types and advances
 * a process-wide counter before calling sendNotification. sendNotification maps the numeric
 * messageType to a text and an activity intent: direct targets when isRunningChat finds a task of
 * this app, StartActivity otherwise. It then wraps the intent in a PendingIntent and posts it. The
 * static counter mNotificationNum is shared by parseJsonData and sendNotification and serves as
 * the notification id and most request codes.
 */
package com.evneren.gugu.modules.getui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.GeTui;
import com.evneren.gugu.common.model.channel.BusinessType;
import com.evneren.gugu.common.model.channel.ChannelMessageType;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.module.assessment.home.AssessmentHomeActivity;
import com.evneren.gugu.module.assessment.nochannel.EditorNoChannelActivity;
import com.evneren.gugu.module.assessment.prestigelist.PrestigeListActivity;
import com.evneren.gugu.module.channel.home.ChannelMainActivity;
import com.evneren.gugu.module.club.ComicClubTaskActivity;
import com.evneren.gugu.module.comic.read.ReadComicActivity;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.cooperation.message.CooperationMessageActivity;
import com.evneren.gugu.module.cooperation.works.CooperationWorksActivity;
import com.evneren.gugu.module.movie.MovieActivity;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.achievement.MyAchievementActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.channel.ChannelMessageExitDetailActivity;
import com.evneren.gugu.modules.channel.ChannelMessageListActivity;
import com.evneren.gugu.modules.channel.ChannelRecActivity;
import com.evneren.gugu.modules.channel.ChannelReportActivity;
import com.evneren.gugu.modules.channel.award.ChannelReceiptsExpensesDetailActivity;
import com.evneren.gugu.modules.channel.controllers.ChannelContributeOrInviteActivityController;
import com.evneren.gugu.modules.channel.controllers.ChannelManageActivityController;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.cloud.CloudDetailActivity;
import com.evneren.gugu.modules.club.activity.ComicClubMsgActivity;
import com.evneren.gugu.modules.club.controller.ComicClubMsgActivityController;
import com.evneren.gugu.modules.comic_project.ComicProjectActivity;
import com.evneren.gugu.modules.conference.activity.BlogDetailActivity;
import com.evneren.gugu.modules.conference.controller.BlogDetailActController;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.home.controller.SerializeUpdatePushActivityController;
import com.evneren.gugu.modules.invite_activity.InviteActivity;
import com.evneren.gugu.modules.message.MessageActivity;
import com.evneren.gugu.modules.message.MessageInfoListActivity;
import com.evneren.gugu.modules.region.RegionDetailNormalActivity;
import com.evneren.gugu.modules.region.RegionDetailOfficialActivity;
import com.evneren.gugu.modules.region.RegionPostCommentDetailActivity;
import com.evneren.gugu.modules.region.RegionPostDetailActivity;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.modules.user.activity.GiftListActivity;
import com.evneren.gugu.modules.user.activity.VipCenterActivity;
import com.evneren.gugu.modules.vip.home.VipHomeActivity;
import com.evneren.gugu.modules.web_h5.H5DreamActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.web_h5.H5ProductActivity;
import com.evneren.gugu.modules.web_h5.H5ShopActivity;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.gugu.modules.weibo.SquareMessageManageActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 类描述：个推消息接收
 */
public class GuGuPushReceiver extends BroadcastReceiver {
    /**
     * 服务器通知/ Comic / Item
     */
    public final static int GUGU_GETUINOTIFICATION = 1;
    public static int commentsCount = 0;
    /**
     * Each constant is a value of the payload's messageType after Integer.parseInt, and both
     * switches in sendNotification case on these names. The sequence has gaps: a number without a
     * constant here, such as 11, 12 or 20, matches no case and falls to the default branch, which
     * shows the title and, when the app is running, opens HomeActivity. Several constants, such as
     * MY_TRAINEE_TYPE, CORRECT_COMIC_TYPE and SHISH_TRIBE_TYPE, appear in neither switch and take
     * that same default path.
     */
    public static final int NEW_COMIC_TYPE = 0;//原创新作品
    public static final int NEW_ITEM_TYPE = 1;//道具新作品
    public static final int NEWS_TYPE = 2;//新闻动态消息
    public static final int USER_LOGIN_TYPE = 3;//用户登录
    public static final int LIKE_TYPE = 4;//获赞
    public static final int FOLLOW_TYPE = 5;//粉丝
    public static final int COMMENT_TYPE = 6;//评论
    public static final int REPLY_TYPE = 7;//回复
    public static final int SHARE_TYPE = 8;//分享
    public static final int FAVORITE_TYPE = 9;//点赞
    public static final int GIFT_TYPE = 10;//送礼物
    public static final int SERIALIZE_TYPE = 13;//连载
    public static final int SHOP_TYPE = 14;//dreame 商品
    public static final int TOPIC_TYPE = 15;//话题
    public static final int CLOUD_TYPE = 16;//素材包推送
    public static final int CLOUD_DIY_TYPE = 17;//素材包上架后可以跳到DIY页面
    public static final int QUIETLY_TYPE = 18;//offic 消息通告
    public static final int SERIALIZE_DETAILS = 19;//连载详情页面
    public static final int COMIC_CLUB_NOTICE_TYPE = 21;//漫画社通告消息
    public static final int COMIC_CLUB_QUIT_NOTICE_TYPE = 22;//作者踢出漫画社join推送
    public static final int MEMBER_UPGRADE_TYPE = 23;//vip升级
    public static final int GET_MEDAL_TYPE = 24;//获得徽章推送
    public static final int GIFTS_TYPE = 25;//礼物发送者（A）自动推送内容至消息module
    public static final int GIFTS_TYPE_REWARD = 26;//礼物接收者（B）推送
    public static final int INVITE_TYPE = 27;//邀请有礼
    public static final int WEIBO_DETAILS_TYPE = 28;//微社区文字分享
    public static final int COMIC_CLUB_TASK_TYPE = 29;//漫画社任务
    public static final int WEIBO_COMMENT_TYPE = 30;//微社区评论作品推送
    public static final int WORK_INFO_TYPE = 31;// 作品推送
    public static final int WORK_COMMENT_TYPE = 32;//作品评论推送
    public static final int CLUB_WORK_NOTICE_TYPE = 33;//作品提交成功后，对应漫画社作者收到的系统推送消息
    public static final int CHUMAN_SHOP_TYPE = 34;//pc-web商城（网址地址）
    public static final int SERIALIZE_UPDATE_TYPE = 36;//监听连载更新
    public static final int PRESTIGE_PROGRESS_TYPE = 37;//声望每日自动统计通知
    public static final int MY_TRAINEE_TYPE = 38;//导师新增徒弟推送
    public static final int MY_TUTOR_TYPE = 39;//徒弟新增导师推送
    public static final int ACCEPT_APPRENTICE_RECORD_TYPE = 40;//导师收徒弟审批记录推送
    public static final int CORRECT_COMIC_TYPE = 41;//纠错
    public static final int APPRENTICE_RECORD_TYPE = 42;//删除徒弟推送
    public static final int COMIC_COMMENT_LIST_TYPE = 43;//评论列表页
    public static final int SHISH_TRIBE_TYPE = 44;//视觉部落卷轴图链接 url
    public static final int VIP_HOME_TYPE = 45;//至尊主页领取礼包限时推送
    public static final int COMIC_PLAY_COMMENT_TYPE = 46;//审核未通过原因
    public static final int COMIC_PLAY_EDIT_TYPE = 47;//漫剧反馈-审核未通过
    public static final int CHANNEL_READ_MAIN_TYPE = 48;//频道阅读页面
    public static final int CHANNEL_INVITE_DRAFT_RECORD_TYPE = 49;//频道邀请稿件,邀请记录
    public static final int CHANNEL_EDIT_MAIN_TYPE = 50;//频道编辑主页面（阅读记录）
    public static final int CHANNEL_MANAGE_TYPE = 51;//频道库管理页面
    public static final int CHANNEL_MANAGE_EDIT_TYPE = 52;//频道编辑管理页面
    public static final int CHANNEL_RECOMMENDED_DRAFT_REWARDS_DETAILS_TYPE = 53;//推荐稿件奖励细则
    public static final int CHANNEL_EVERYDAY_RECOMMENDED_DRAFT_TYPE = 54;//每日推荐稿件
    public static final int CHANNEL_OFFICIAL_TYPE = 55;//频道 - 官方
    public static final int COMIC_PLAY_INVITE_DRAFT_TYPE = 56;//漫剧创作-邀请稿件
    public static final int REWARD_ANSWER_COMMENT_TYPE = 57;//回复悬赏评论
    public static final int ISLAND_COMMENT_TYPE = 58;//悬赏岛 -评论
    public static final int ISLAND_LIKE_TYPE = 59;//悬赏岛 -点赞
    public static final int ISLAND_RECOMMEND_TYPE = 60;//悬赏岛 -推荐
    public static final int COMIC_QUIT_CHANNEL_TYPE = 61;//频道 - 退团
    public static final int CHANNEL_MESSAGE_TYPE = 62;//频道消息
    public static final int CHANNEL_GOLD_DIAMOND_INCOME_TYPE = 63;//金钻收入
    public static final int CHANNEL_GOLD_DIAMOND_EXPEND_TYPE = 64;//金钻支出
    public static final int IM_REPORT_TYPE = 65;//举报消息
    public static final int IM_CHAT_TYPE = 66;//进入聊天界面
    public static final int CHUMAN_PRESENT_DETAILS_TYPE = 67;//触漫电子礼物
    public static final int POST_HOME_TYPE = 68;//帖子详情
    public static final int POST_COMMENT_TYPE = 69;//帖子评论
    public static final int COMIC_POST_BAR_HOME_TYPE = 70;//首页-帖子分类
    public static final int COOPERATION_MESSAGE_TYPE = 71;//控制台消息
    public static final int COOPERATION_WORKS_TYPE = 72;//匣子-作品
    public static final int PLAYS_SERIALIZE_TYPE = 73;//漫剧-连载详情页
    public static final int MESSAGE_WORKS_TYPE = 74;//站内推提示
    public static final int CHANNEL_ASSESSMENT_TYPE = 75;//频道-考核
    public static final int CHANNEL_EDITOR_TYPE = 76;//频道-编辑
    public static final int CHANNEL_PRESTIGE_TYPE = 79;//频道-声望变化
    public static final int MOVIE_SERIALIZE_TYPE = 80;//漫剧检索连载
    public static final int SINGLE_COMIC_TYPE = 82;//漫画点更新通知
    public static final int SINGLE_COMIC_PLAYS_TYPE = 83;//漫剧点更新通知
    public static final int SINGLE_MOVIE_TYPE = 84;//电影单部

    /**
     * 90001 意见反馈 90002 评论及回复 90003 关注 90004 分享 90005 收藏
     */
    public static final int FEEDBACK_RECEIVED = 90001;
    /**
     * No case in either switch names these feedback codes, so a push carrying any of them is shown
     * with its title and routed through the default branch.
     */
    public static final int FEEDBACK_COMMENT_TYPE = 90002;
    public static final int FEEDBACK_FOLLOW_TYPE = 90003;
    public static final int FEEDBACK_SHARE_TYPE = 90004;
    public static final int FEEDBACK_FAVORITE_TYPE = 90005;
    /**
     * Notification channel id. On Android 8.0 and later sendNotification creates the channel under
     * this id and posts every notification into it through setChannelId, so all push notifications
     * share one set of user-controlled channel settings.
     */
    private static final String PUSH_CHANNEL = "chuman_push_110";
    /**
     * Process-wide counter, advanced once per notifiable payload in parseJsonData and read by
     * sendNotification as the notification id and the default PendingIntent request code. Being
     * static, it lives across broadcasts for as long as the process does and starts again from 0
     * in a new process. The increments happen inside onReceive, which the platform calls on the
     * main thread.
     */
    private static int mNotificationNum;
    private String _messageId;
    private String _taskId;
    /**
     * Computed once when the class loads. Masking the current time with 0xfffffffL keeps its low
     * 28 bits, so the value lies between 0 and 268,435,455 and the cast to int can never produce a
     * negative number.
     */
    public static final int GUGU_COMMENT_PUSH_ID = (int) (System.currentTimeMillis() & 0xfffffffL);
    public static String PUSH_REQUEST_TYPE = "gugu_push_request_type";

    /**
     * Entry point for the push broadcasts. Everything, including the boot check, runs only when
     * the intent carries extras. The integer "action" extra then picks between message data,
     * client-id and delivery-feedback handling. Only the message-data action leads to a
     * notification; the other two only log or keep values.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            CreateUtils.tracerr(this, "onReceive() action=" + bundle.getInt("action"));
            SettingsManagement.getUserId();
            String intentAction = intent.getAction();
            // A boot-completed broadcast restarts the push service through TPUtil.startGetui.
            // Because this check sits inside the extras guard, a boot intent without extras does
            // not restart it here. After the check, the action switch below still runs on the same
            // bundle.
            if (Intent.ACTION_BOOT_COMPLETED.equals(intentAction)) {
                TPUtil.startGetui();
                CreateUtils.tracerr(this, "onReceive() action  ACTION_BOOT_COMPLETED= " + bundle.getInt("action"));
            }

            // Bundle.getInt returns 0 when the key is absent, so a bundle without an "action"
            // entry lands in the default branch and nothing more happens.
            switch (bundle.getInt("action")) {
                case 10001://GET_MSG_DATA
                    // 获取透传（payload）数据
                    byte[] payload = bundle.getByteArray("payload");
                    // A missing payload skips parsing, so no notification is shown for that
                    // message. new String(byte[]) decodes with the platform default charset, which
                    // is UTF-8 on Android, so the JSON is read as UTF-8.
                    if (payload != null) {
                        String data = new String(payload);
                        CreateUtils.tracerr(this, "Got 获取透传（payload）数据:");
                        CreateUtils.tracerr(this, "Got Payload:" + data);
                        // Parsing and notification building run synchronously here, on the main
                        // thread, while the broadcast is being delivered.
                        parseJsonData(context, data);
                    }
                    bundle.getString("taskid");
                    bundle.getString("messageid");
                    break;
                case 10002://GET_CLIENTID
                    // The client id and task id are only written to the trace log; nothing in this
                    // branch stores or registers them.
                    String cid = bundle.getString("clientid");
                    String _taskid = bundle.getString("taskid");
                    CreateUtils.tracerr(this, "onReceive() GET_CLIENTID payload clientid: " + cid + ", user" + SettingsManagement.getUserId());
                    CreateUtils.tracerr(this, "onReceive() GET_CLIENTID payload taskid: " + _taskid + ", user" + SettingsManagement.getUserId());
                    break;

                case 10006://THIRDPART_FEEDBACK  消息送达率
                    _taskId = bundle.getString("taskid");
                    CreateUtils.tracerr(this, "onReceive() THIRDPART_FEEDBACK payload : " + _taskId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 解析Json数据
     */
    private void parseJsonData(Context context, String data) {
        // Builds a GeTui object from the JSON text and stamps it with a false flag, the current
        // user id and the local time, then decides whether to notify. The messageType is compared
        // as a string, so the filter matches only the exact texts "3", "9" and "14". Every other
        // value, including an empty or missing type, advances mNotificationNum and reaches
        // sendNotification, which itself posts nothing when TPUtil.isStrEmpty reports the type
        // empty.
        CreateUtils.tracerr(this, "parseJsonData()==" + mNotificationNum);
        GeTui geTui = JSONHelper.fromJson(data, GeTui.class);
        geTui.setFlag(false);
        geTui.setGuguUserId(SettingsManagement.getUserId());
        // Locale.US keeps the digits and separators in ASCII whatever the device language. The
        // time is in the device's default time zone, because no zone is set on the formatter.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        geTui.setDatetime(format.format(new Date()));
        // 类型 3、9、14 不弹通知
        if (!"3".equals(geTui.getMessageType()) && !"9".equals(geTui.getMessageType()) && !"14".equals(geTui.getMessageType())) {
            // The count goes up before the notification is built, so the first notification posted
            // by this process uses id 1.
            mNotificationNum++;
            sendNotification(context, geTui);
        }
    }

    /**
     * 通知栏
     */
    private void sendNotification(Context context, GeTui geTui) {
        // Posts one notification for the parsed message. It first makes sure the channel exists
        // and sets the shared look of the notification. Then, when messageType is present, it maps
        // it to a message text and a target intent, wraps that intent in a PendingIntent and calls
        // notify with mNotificationNum as the id. Ids are not reused while the process lives, so
        // successive notifications stack rather than replace one another.
        CreateUtils.trace(this, "sendNotification" + geTui.toString());

        String ns = Context.NOTIFICATION_SERVICE;
        // getSystemService may return null. In that case channel creation and the final notify are
        // both skipped, while the builder work in between still runs.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

        // Notification channels exist only from Android 8.0 (API 26). Creating a channel whose id
        // already exists does not reset the settings the user chose for it, so repeating the call
        // for every message leaves those settings in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager != null) {
            NotificationChannel mChannel = new NotificationChannel(PUSH_CHANNEL, "chuman_push", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        //定义通知栏的属性的参数，图标 提示  标题  内容  时间 确定
        int notification_icon = R.drawable.push;
        // Ticker and title are fixed strings; only the content text varies with the message.
        CharSequence tickerText = "触漫";
        CharSequence contentTitle = "触漫";
        // The time shown on the notification is the posting time taken here, not the datetime
        // stamped on the GeTui object.
        long when = System.currentTimeMillis();
        PendingIntent contentIntent;
        // NotificationCompat.Builder maps these settings onto each platform version. setChannelId
        // takes effect only on Android 8.0 and later and is ignored on older releases.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        notificationBuilder.setSmallIcon(notification_icon)
                .setColor(ContextCompat.getColor(context, R.color.color_fc6970))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                .setTicker(tickerText)
                .setWhen(when)
                .setChannelId(PUSH_CHANNEL);

        int defaults = Notification.DEFAULT_VIBRATE;
        CreateUtils.tracerr(this, "sound==" + SettingsManagement.user().getBoolean("keySetNotifySoundEnabled"));
        //是否开启声音
        if (SettingsManagement.user().getBoolean("keySetNotifySoundEnabled", true)) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        defaults |= Notification.DEFAULT_LIGHTS;

        // Nothing is posted when the type text is empty. parseJsonData has already advanced
        // mNotificationNum by then, so the next notification skips one id.
        if (!TPUtil.isStrEmpty(geTui.getMessageType())) {
            // The type must be decimal integer text; anything else makes Integer.parseInt throw
            // NumberFormatException. For example, "62" becomes CHANNEL_MESSAGE_TYPE and takes that
            // case below.
            int messageType = Integer.parseInt(geTui.getMessageType());
            CharSequence message;
            Intent notificationIntent;
            // The running check happens when the notification is posted, not when it is tapped.
            // With a task of this app present, each type gets an intent straight to its screen;
            // otherwise every type goes through StartActivity. The PendingIntent keeps whichever
            // intent was chosen until the user taps it.
            if (isRunningChat(context)) {
                switch (messageType) {
                    case NEWS_TYPE:
                        message = geTui.getMessage();
                        // Appending "" turns a null message into the text "null" before the
                        // emptiness check. Whether a null message gets the fallback text therefore
                        // depends on how TPUtil.isStrEmpty treats that text; the same pattern
                        // recurs in the cases below.
                        if (TPUtil.isStrEmpty(message + "")) {
                            message = "来自触漫的一条新闻";
                        }
                        notificationIntent = new Intent(context, NewsActivity.class);
                        notificationIntent.putExtra(Constants.KEY_WEB_ID, geTui.getNews_id());
                        break;
                    case USER_LOGIN_TYPE:
                        // String concatenation writes a null nickname as the text "null", so the
                        // greeting always starts with whatever the nickname field held.
                        message = geTui.getNickname() + "欢迎来到触漫世界";
                        notificationIntent = new Intent(context, HomeActivity.class);
                        break;
                    case LIKE_TYPE:
                        // A non-empty title from the payload overrides the built-in like text.
                        // Only when the title is null or empty is the nickname-based text used;
                        // SHARE_TYPE below follows the same rule.
                        if (TextUtils.isEmpty(geTui.getTitle())) {
                            message = geTui.getNickname() + "点赞了你的漫画";
                        } else {
                            message = geTui.getTitle();
                        }
                        notificationIntent = new Intent(context, MessageActivity.class);
                        break;
                    case FOLLOW_TYPE:
                        message = geTui.getNickname() + "关注了你";
                        notificationIntent = new Intent(context, MessageActivity.class);
                        break;
                    case COMMENT_TYPE:
                        message = geTui.getNickname() + "评论了你的漫画";
                        notificationIntent = new Intent(context, MessageActivity.class);
                        break;
                    case REPLY_TYPE:
                        message = geTui.getNickname() + "回复了你的评论";
                        notificationIntent = new Intent(context, MessageActivity.class);
                        break;
                    case SHARE_TYPE:
                        if (TextUtils.isEmpty(geTui.getTitle())) {
                            message = geTui.getNickname() + "分享了你的漫画";
                        } else {
                            message = geTui.getTitle();
                        }
                        notificationIntent = new Intent(context, MessageActivity.class);
                        break;
                    case GIFT_TYPE:
                        message = geTui.getNickname() + "打赏了你";
                        notificationIntent = new Intent(context, MessageActivity.class);
                        break;
                    case SERIALIZE_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, MessageActivity.class);
                        // The analytics event is recorded when the notification is posted, not
                        // when it is opened; the not-running branch records the same event.
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A339);
                        break;
                    // Both types show the title and open HomeActivity with no extras.
                    case SHOP_TYPE:
                    case CLOUD_DIY_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, HomeActivity.class);
                        break;
                    case CLOUD_TYPE:
                        message = geTui.getMessage();
                        if (TPUtil.isStrEmpty(message + "")) {
                            message = "素材包来了，么么哒";
                        }
                        notificationIntent = new Intent(context, CloudDetailActivity.class);
                        // If CloudDetailActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP
                        // finishes the activities above it so that it receives this intent, rather
                        // than a further copy being pushed on top.
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        //传递type和item_id
                        CreateUtils.tracerr(this, "sendNotification() messageType = " + messageType);
                        CreateUtils.tracerr(this, "sendNotification() geTui.getMessageType() = " + geTui.getMessageType());
                        CreateUtils.tracerr(this, "sendNotification() geTui.getType_id() = " + geTui.getType_id());
                        // The type goes out as the original string from the payload, not the
                        // parsed int, and the item id comes from type_id.
                        notificationIntent.putExtra("type", geTui.getMessageType());
                        notificationIntent.putExtra("item_id", geTui.getType_id());
                        break;
                    case QUIETLY_TYPE:
                        message = geTui.getMessage();
                        if (TPUtil.isStrEmpty(message + "")) {
                            message = "触漫娘悄悄话";
                        }
                        notificationIntent = new Intent(context, MessageActivity.class);
                        break;
                    case SERIALIZE_DETAILS:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, ComicSerialsActivity.class);
                        // The serial id here comes from target_id, while most other types use
                        // obj_id or type_id; EXTRA_OPEN_MODE is fixed at 1.
                        notificationIntent.putExtra("EXTRA_COMIC_SERIAL_ID", geTui.getTarget_id());
                        notificationIntent.putExtra("EXTRA_OPEN_MODE", 1);
                        break;
                    case COMIC_CLUB_NOTICE_TYPE:  //漫画社通告消息
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, ComicClubMsgActivity.class);
                        ControllerBuilder.attachControllerToIntent(notificationIntent, ComicClubMsgActivityController.class);
                        break;
                    case COMIC_CLUB_QUIT_NOTICE_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, HomeActivity.class);
                        break;
                    case MEMBER_UPGRADE_TYPE:
                        message = geTui.getMessage();
                        if (TPUtil.isStrEmpty(message + "")) {
                            message = "";
                        }
                        notificationIntent = new Intent(context, VipCenterActivity.class);
                        break;
                    case GET_MEDAL_TYPE://徽章页面
                        message = geTui.getMessage();
                        if (TPUtil.isStrEmpty(message + "")) {
                            message = "";
                        }
                        notificationIntent = new Intent(context, MyAchievementActivity.class);
                        break;
                    case GIFTS_TYPE:
                        message = geTui.getTitle();
                        if (TPUtil.isStrEmpty(message + "")) {
                            message = "";
                        }
                        notificationIntent = new Intent(context, GiftListActivity.class);
                        break;
                    case GIFTS_TYPE_REWARD:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, MessageActivity.class);
                        break;
                    case INVITE_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, InviteActivity.class);
                        break;
                    case WEIBO_DETAILS_TYPE:
                        message = geTui.getTitle();
                        // The controller is attached to a bare intent first and the component is
                        // set afterwards. setClass only changes the target and keeps whatever
                        // attachControllerToIntent put on the intent, so that information
                        // survives. The same attach-then-setClass order is used for the other
                        // controller-driven targets below.
                        notificationIntent = ControllerBuilder.attachControllerToIntent(new Intent(), BlogDetailActController.class);
                        notificationIntent.setClass(context, BlogDetailActivity.class);
                        notificationIntent.putExtra("type", 2);
                        // type_id supplies the post id. comment_id is sent empty, and type and
                        // mode are fixed values.
                        notificationIntent.putExtra("weibo_id", geTui.getType_id());
                        notificationIntent.putExtra("comment_id", "");
                        notificationIntent.putExtra("mode", 11);
                        break;
                    case COMIC_CLUB_TASK_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, ComicClubTaskActivity.class);
                        break;
                    case WEIBO_COMMENT_TYPE:
                    case WORK_COMMENT_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, MessageActivity.class);
                        break;
                    case WORK_INFO_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, ComicProjectActivity.class);
                        notificationIntent.putExtra("project_work_id", geTui.getType_id());
                        break;
                    case CLUB_WORK_NOTICE_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = ControllerBuilder.attachControllerToIntent(new Intent(), ComicClubMsgActivityController.class);
                        notificationIntent.setClass(context, ComicClubMsgActivity.class);
                        // jump_page 2 is the only difference from the COMIC_CLUB_NOTICE_TYPE
                        // intent, which opens the same activity with the same controller class.
                        notificationIntent.putExtra("jump_page", 2);
                        break;
                    case CHUMAN_SHOP_TYPE://进入h5购物界面
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, H5ShopActivity.class);
                        // The payload url is passed unchanged under key_url, the key the other web
                        // targets below use as well.
                        notificationIntent.putExtra("key_url", geTui.getUrl());
                        break;
                    case SERIALIZE_UPDATE_TYPE://连载更新  通知栏提醒
                        message = geTui.getTitle();
                        notificationIntent = ControllerBuilder.attachControllerToIntent(new Intent(), SerializeUpdatePushActivityController.class);
                        // The intent carries SerializeUpdatePushActivityController as its
                        // controller and BackTitleBarContainerActivity as its component; no
                        // payload field is added for this type.
                        notificationIntent.setClass(context, BackTitleBarContainerActivity.class);
                        break;
                    case PRESTIGE_PROGRESS_TYPE://声望每日自动统计通知
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, PrestigeListActivity.class);
                        break;
                    case COMIC_COMMENT_LIST_TYPE:
                    case COMIC_PLAY_COMMENT_TYPE:
                    case COMIC_PLAY_EDIT_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, MessageActivity.class);
                        break;
                    case VIP_HOME_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, VipHomeActivity.class);
                        break;
                    case CHANNEL_READ_MAIN_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, ChannelReadMainActivity.class);
                        // obj_id carries the channel id for this and the following channel types.
                        // Each passes it under the key its own target reads: channel_id,
                        // extra_channel_id, channelId or extra_id.
                        notificationIntent.putExtra("channel_id", geTui.getObj_id());
                        break;
                    case CHANNEL_INVITE_DRAFT_RECORD_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = ControllerBuilder.attachControllerToIntent(new Intent(), ChannelContributeOrInviteActivityController.class);
                        notificationIntent.setClass(context, BackTitleBarContainerActivity.class);
                        notificationIntent.putExtra("extra_type", 1);//邀请
                        break;
                    case CHANNEL_EDIT_MAIN_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, ChannelMainActivity.class);
                        notificationIntent.putExtra("extra_channel_id", geTui.getObj_id());
                        // setFlags replaces every flag on the intent, unlike addFlags used
                        // elsewhere. On this freshly built intent the result is the same single
                        // flag, FLAG_ACTIVITY_CLEAR_TOP.
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        break;
                    case CHANNEL_MANAGE_EDIT_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = ControllerBuilder.attachControllerToIntent(new Intent(),
                                ChannelManageActivityController.class);
                        notificationIntent.setClass(context, BackTitleBarContainerActivity.class);
                        notificationIntent.putExtra("channelId", geTui.getObj_id());
                        notificationIntent.putExtra("extra_type", 0);//管理
                        break;
                    case CHANNEL_RECOMMENDED_DRAFT_REWARDS_DETAILS_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, ChannelReportActivity.class);
                        notificationIntent.putExtra("extra_id", geTui.getObj_id());
                        break;
                    case CHANNEL_EVERYDAY_RECOMMENDED_DRAFT_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, ChannelRecActivity.class);
                        notificationIntent.putExtra("extra_channel_id", geTui.getObj_id());
                        break;
                    case CHANNEL_OFFICIAL_TYPE:
                        message = geTui.getTitle();
                        //跳转官方频道
                        notificationIntent = new Intent(context, ChannelReadMainActivity.class);
                        // The channel id is a fixed string here; the payload's obj_id is not read
                        // for this type.
                        notificationIntent.putExtra("channel_id", "1");
                        break;
                    case COMIC_PLAY_INVITE_DRAFT_TYPE:
                        message = geTui.getTitle();
                        // Builds the same intent as CHANNEL_INVITE_DRAFT_RECORD_TYPE: the
                        // invitation controller, the container activity and extra_type 1.
                        Intent intentChannelContributeOrInvite = ControllerBuilder.attachControllerToIntent(new Intent(),
                                ChannelContributeOrInviteActivityController.class);
                        intentChannelContributeOrInvite.setClass(context, BackTitleBarContainerActivity.class);
                        intentChannelContributeOrInvite.putExtra("extra_type", 1);//邀请
                        notificationIntent = intentChannelContributeOrInvite;
                        break;
                    case REWARD_ANSWER_COMMENT_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, SquareMessageManageActivity.class);
                        notificationIntent.putExtra("KEY_JUMP_TYPE", 2);
                        break;
                    case ISLAND_COMMENT_TYPE:
                    case ISLAND_LIKE_TYPE:
                    case ISLAND_RECOMMEND_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, H5DreamActivity.class);
                        // All three reward-island types open the same web activity at the payload
                        // url; only the title differs between them.
                        notificationIntent.putExtra("key_url", geTui.getUrl());
                        break;
                    case COMIC_QUIT_CHANNEL_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, ChannelMessageExitDetailActivity.class);
                        notificationIntent.putExtra("EXTRA_CHANNEL_ID", geTui.getObj_id());
                        // The message id comes from noti_id, a field no other type reads.
                        notificationIntent.putExtra("EXTRA_MESSAGE_ID", geTui.getNoti_id());
                        break;
                    case CHANNEL_MESSAGE_TYPE:
                        message = geTui.getTitle();
                        //跳转频道
                        notificationIntent = new Intent(context, ChannelMessageListActivity.class);
                        notificationIntent.putExtra("EXTRA_ID", geTui.getObj_id());
                        // ChannelMessageType.Notice goes in as a Serializable extra, since every
                        // Java enum is Serializable, and preselects the Notice type in the list.
                        notificationIntent.putExtra("EXTRA_SELECTED_TYPE", ChannelMessageType.Notice);
                        break;
                    case CHANNEL_GOLD_DIAMOND_INCOME_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, ChannelReceiptsExpensesDetailActivity.class);
                        notificationIntent.putExtra("extra_id", geTui.getObj_id());
                        // Income and expense open the same detail activity for the obj_id; only
                        // the BusinessType extra, Receipts or Expenses, tells them apart.
                        notificationIntent.putExtra("extra_type", BusinessType.Receipts);
                        break;
                    case CHANNEL_GOLD_DIAMOND_EXPEND_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, ChannelReceiptsExpensesDetailActivity.class);
                        notificationIntent.putExtra("extra_id", geTui.getObj_id());
                        notificationIntent.putExtra("extra_type", BusinessType.Expenses);
                        break;
                    case IM_REPORT_TYPE:
                        message = geTui.getTitle();
                        //跳转举报列表
                        notificationIntent = new Intent(context, MessageInfoListActivity.class);
                        // The title string is resolved now, in the locale current at posting time,
                        // and KEY_TYPE 7 is sent with it. MESSAGE_WORKS_TYPE below opens the same
                        // list activity with its own title and KEY_TYPE 6.
                        notificationIntent.putExtra(Constants.KEY_MESSAGEINFOLISTACTIVITY_TITLE, context.getString(R.string.sna_title));
                        notificationIntent.putExtra("KEY_TYPE", 7);
                        break;
                    case IM_CHAT_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, HomeActivity.class);
                        break;
                    case CHUMAN_PRESENT_DETAILS_TYPE://触漫电子礼物
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, H5ProductActivity.class);
                        notificationIntent.putExtra("key_url", geTui.getUrl());
                        break;
                    case POST_HOME_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, RegionPostDetailActivity.class);
                        notificationIntent.putExtra("post_id", geTui.getObj_id());
                        break;
                    case POST_COMMENT_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, RegionPostCommentDetailActivity.class);
                        notificationIntent.putExtra("post_comment_id", geTui.getObj_id());
                        break;
                    case COMIC_POST_BAR_HOME_TYPE: {
                        message = geTui.getTitle();
                        // 带 "_" 前缀的为官方专区，取 "_" 之后的部分作为专区 id
                        String id = geTui.getObj_id();
                        if (!TextUtils.isEmpty(id) && id.contains("_")) {
                            notificationIntent = new Intent(context, RegionDetailOfficialActivity.class);
                            id = id.substring(id.indexOf("_") + 1);
                        } else {
                            notificationIntent = new Intent(context, RegionDetailNormalActivity.class);
                        }
                        notificationIntent.putExtra("region_id", id);
                        break;
                    }
                    case COOPERATION_MESSAGE_TYPE:
                        //跳转控制台
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, CooperationMessageActivity.class);
                        break;
                    case COOPERATION_WORKS_TYPE:
                        //跳转匣子页面
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, CooperationWorksActivity.class);
                        break;
                    case PLAYS_SERIALIZE_TYPE:
                        message = geTui.getTitle();
                        //漫剧-连载
                        notificationIntent = new Intent(context, DramaSerialsActivity.class);
                        notificationIntent.putExtra("EXTRA_OPEN_MODE", 1);
                        notificationIntent.putExtra("EXTRA_DRAMA_SERIAL_ID", geTui.getObj_id());
                        break;
                    case MESSAGE_WORKS_TYPE: //跳转匣子消息
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, MessageInfoListActivity.class);
                        notificationIntent.putExtra(Constants.KEY_MESSAGEINFOLISTACTIVITY_TITLE, context.getString(R.string.gugu_tasks_annunciate_text_tasks_comic));
                        notificationIntent.putExtra("KEY_TYPE", 6);
                        break;
                    case CHANNEL_ASSESSMENT_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, AssessmentHomeActivity.class);
                        break;
                    case CHANNEL_EDITOR_TYPE:
                        message = geTui.getTitle();
                        //频道-编辑
                        notificationIntent = new Intent(context, EditorNoChannelActivity.class);
                        // The fame value is read from the stored user profile when the
                        // notification is posted, so the screen later receives that snapshot even
                        // if the profile changes before the tap.
                        notificationIntent.putExtra("extra_data", Settings.getUserProfile().fameValue);
                        break;
                    case CHANNEL_PRESTIGE_TYPE:
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, PrestigeListActivity.class);
                        break;
                    case MOVIE_SERIALIZE_TYPE:
                        message = geTui.getTitle();
                        //漫剧-检索-连载
                        String serialId = geTui.getObj_id();
                        notificationIntent = new Intent(context, MovieSerialActivity.class);
                        notificationIntent.putExtra("EXTRA_OPEN_MODE", 1);
                        // The movie serial id is sent under EXTRA_COMIC_SERIAL_ID with
                        // EXTRA_OPEN_MODE 1, the same key and mode SERIALIZE_DETAILS uses for
                        // comic serials.
                        notificationIntent.putExtra("EXTRA_COMIC_SERIAL_ID", serialId);
                        break;
                    case SINGLE_COMIC_TYPE://漫画点更新通知
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, ReadComicActivity.class);
                        notificationIntent.putExtra("extra_comic_id", geTui.getObj_id());
                        notificationIntent.putExtra("extra_mode", 2);
                        // An existing ReadComicActivity in the task is brought forward with the
                        // activities above it finished, instead of a second reader being stacked
                        // on top.
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        break;
                    case SINGLE_COMIC_PLAYS_TYPE://漫剧点更新通知
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, H5PlaysActivity.class);
                        // The read address is the drama server address, then "#/read/", then
                        // obj_id. For obj_id "42" it is the server address followed by
                        // "#/read/42"; a null obj_id would appear as the text "null".
                        notificationIntent.putExtra("key_url", Config.getDramaServer() + "#/read/" + geTui.getObj_id());
                        break;
                    case SINGLE_MOVIE_TYPE://电影单部详情
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, MovieActivity.class);
                        notificationIntent.putExtra("extra_mode", 3);
                        notificationIntent.putExtra("extra_boolean", false);
                        notificationIntent.putExtra("extra_id", geTui.getObj_id());
                        // With CLEAR_TOP and SINGLE_TOP together, an existing MovieActivity in the
                        // task is kept and receives this intent through onNewIntent, after the
                        // activities above it are finished.
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        break;

                    default:
                        // Any type without its own case, including numbers missing from the
                        // constant list, shows the title and opens HomeActivity.
                        message = geTui.getTitle();
                        notificationIntent = new Intent(context, HomeActivity.class);
                        break;
                }
                CreateUtils.tracerr(this, "sendNotification=" + "messageType=" + messageType);
                CreateUtils.tracerr(this, "sendNotification=" + "notificationIntent=" + notificationIntent);
            } else {
                // 应用未运行时先经启动页，再按消息类型跳转
                notificationIntent = new Intent(context, StartActivity.class);
                CreateUtils.trace(this, "else " + "() messageType = " + messageType + ", getType_id = " + geTui.getType_id());
                // messageType goes in as the parsed int, while getType_id is the raw type_id
                // string. The switch then adds per-type extras, mostly under the same keys the
                // running branch uses, but without choosing a target class.
                notificationIntent.putExtra("messageType", messageType);
                notificationIntent.putExtra("getType_id", geTui.getType_id());

                switch (messageType) {
                    case NEWS_TYPE:
                        message = geTui.getMessage();
                        if (TPUtil.isStrEmpty(message + "")) {
                            message = "来自触漫的一条新闻";
                        }
                        notificationIntent.putExtra(Constants.KEY_WEB_ID, geTui.getNews_id());
                        break;
                    case USER_LOGIN_TYPE:
                        message = geTui.getNickname() + "欢迎来到触漫世界";
                        break;
                    case LIKE_TYPE:
                        if (TextUtils.isEmpty(geTui.getTitle())) {
                            message = geTui.getNickname() + "点赞了你的漫画";
                        } else {
                            message = geTui.getTitle();
                        }
                        break;
                    case FOLLOW_TYPE:
                        message = geTui.getNickname() + "关注了你";
                        break;
                    case COMMENT_TYPE:
                        message = geTui.getNickname() + "评论了你的漫画";
                        break;
                    case REPLY_TYPE:
                        message = geTui.getNickname() + "回复了你的评论";
                        break;
                    case SHARE_TYPE:
                        if (TextUtils.isEmpty(geTui.getTitle())) {
                            message = geTui.getNickname() + "分享了你的漫画";
                        } else {
                            message = geTui.getTitle();
                        }
                        break;
                    case SERIALIZE_TYPE:
                        message = geTui.getTitle();
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A339);
                        break;
                    case SHOP_TYPE:
                        message = geTui.getTitle();
                        break;
                    case CLOUD_TYPE:
                    // On this path CLOUD_DIY_TYPE shares the CLOUD_TYPE message and fallback text,
                    // whereas the running branch pairs it with SHOP_TYPE and the title.
                    case CLOUD_DIY_TYPE:
                        message = geTui.getMessage();
                        if (TPUtil.isStrEmpty(message + "")) {
                            message = "素材包来了，么么哒";
                        }
                        break;
                    case QUIETLY_TYPE:
                        message = geTui.getMessage();
                        if (TPUtil.isStrEmpty(message + "")) {
                            message = "触漫娘悄悄话";
                        }
                        break;
                    case SERIALIZE_DETAILS:
                        message = geTui.getTitle();
                        // Only the serial id is added; EXTRA_OPEN_MODE is not set on this path.
                        notificationIntent.putExtra("EXTRA_COMIC_SERIAL_ID", geTui.getTarget_id());
                        break;
                    case COMIC_CLUB_NOTICE_TYPE:
                        message = geTui.getTitle();
                        break;
                    case MEMBER_UPGRADE_TYPE:
                        message = geTui.getMessage();
                        if (TPUtil.isStrEmpty(message + "")) {
                            message = "";
                        }
                        break;
                    case GET_MEDAL_TYPE://徽章页面
                        message = geTui.getMessage();
                        if (TPUtil.isStrEmpty(message + "")) {
                            message = "";
                        }
                        break;
                    case GIFTS_TYPE:
                        message = geTui.getTitle();
                        if (TPUtil.isStrEmpty(message + "")) {
                            message = "";
                        }
                        break;
                    case GIFTS_TYPE_REWARD:
                        message = geTui.getTitle();
                        break;
                    case INVITE_TYPE:
                        message = geTui.getTitle();
                        break;
                    case WEIBO_DETAILS_TYPE:
                        message = geTui.getTitle();
                        // The weibo extras match the running branch, but no controller class is
                        // attached to this intent.
                        notificationIntent.putExtra("type", 2);
                        notificationIntent.putExtra("weibo_id", geTui.getType_id());
                        notificationIntent.putExtra("comment_id", "");
                        notificationIntent.putExtra("mode", 11);
                        break;
                    case COMIC_CLUB_TASK_TYPE:
                        message = geTui.getTitle();
                        break;
                    case WEIBO_COMMENT_TYPE:
                    case WORK_COMMENT_TYPE:
                        message = geTui.getTitle();
                        break;
                    case WORK_INFO_TYPE:
                        message = geTui.getTitle();
                        notificationIntent.putExtra("project_work_id", geTui.getType_id());
                        break;
                    case CLUB_WORK_NOTICE_TYPE:
                        message = geTui.getTitle();
                        break;
                    case CHUMAN_SHOP_TYPE://进入h5购物界面
                        message = geTui.getTitle();
                        notificationIntent.putExtra("key_url", geTui.getUrl());
                        break;
                    case CHANNEL_READ_MAIN_TYPE:
                        //跳转到频道
                        message = geTui.getTitle();
                        notificationIntent.putExtra("channel_id", geTui.getObj_id());
                        break;
                    case CHANNEL_EDIT_MAIN_TYPE:
                        message = geTui.getTitle();
                        notificationIntent.putExtra("extra_channel_id", geTui.getObj_id());
                        break;
                    case CHANNEL_MANAGE_EDIT_TYPE:
                        message = geTui.getTitle();
                        notificationIntent.putExtra("channelId", geTui.getObj_id());
                        break;
                    case CHANNEL_RECOMMENDED_DRAFT_REWARDS_DETAILS_TYPE:  //推荐稿件奖励细则
                        message = geTui.getTitle();
                        notificationIntent.putExtra("extra_id", geTui.getObj_id());
                        break;
                    case CHANNEL_EVERYDAY_RECOMMENDED_DRAFT_TYPE:
                        //每日待推荐稿件跳转列表
                        message = geTui.getTitle();
                        notificationIntent.putExtra("extra_channel_id", geTui.getObj_id());
                        break;
                    case COMIC_PLAY_INVITE_DRAFT_TYPE:
                        message = geTui.getTitle();
                        break;
                    case ISLAND_COMMENT_TYPE:
                    case ISLAND_LIKE_TYPE:
                    case ISLAND_RECOMMEND_TYPE:
                        //跳转悬赏岛
                        message = geTui.getTitle();
                        notificationIntent.putExtra("key_url", geTui.getUrl());
                        break;
                    case COMIC_QUIT_CHANNEL_TYPE:
                        message = geTui.getTitle();
                        notificationIntent.putExtra("EXTRA_CHANNEL_ID", geTui.getObj_id());
                        notificationIntent.putExtra("EXTRA_MESSAGE_ID", geTui.getNoti_id());
                        break;
                    case CHANNEL_MESSAGE_TYPE:
                        message = geTui.getTitle();
                        notificationIntent.putExtra("EXTRA_ID", geTui.getObj_id());
                        break;
                    // The two cases share one body, so on this path no BusinessType extra
                    // separates income from expense; only obj_id is sent.
                    case CHANNEL_GOLD_DIAMOND_INCOME_TYPE:
                        //收入金额
                    case CHANNEL_GOLD_DIAMOND_EXPEND_TYPE:
                        //支出金额
                        message = geTui.getTitle();
                        notificationIntent.putExtra("extra_id", geTui.getObj_id());
                        break;
                    case CHUMAN_PRESENT_DETAILS_TYPE:
                        //跳转触漫电子礼物界面
                        message = geTui.getTitle();
                        notificationIntent.putExtra("key_url", geTui.getUrl());
                        break;
                    case POST_HOME_TYPE:
                        //帖子详情
                        message = geTui.getTitle();
                        notificationIntent.putExtra("post_id", geTui.getObj_id());
                        break;
                    case POST_COMMENT_TYPE:
                        //帖子评论
                        message = geTui.getTitle();
                        notificationIntent.putExtra("post_comment_id", geTui.getObj_id());
                        break;
                    case COMIC_POST_BAR_HOME_TYPE:
                        //首页-帖子分类
                        message = geTui.getTitle();
                        // obj_id goes out unchanged here, with any "_" prefix still in it; the
                        // running branch strips the prefix and picks between the official and
                        // normal activities.
                        notificationIntent.putExtra("region_id", geTui.getObj_id());
                        break;
                    case PLAYS_SERIALIZE_TYPE:
                        message = geTui.getTitle();
                        //漫剧-连载
                        notificationIntent.putExtra("EXTRA_DRAMA_SERIAL_ID", geTui.getObj_id());
                        break;
                    case MOVIE_SERIALIZE_TYPE:
                        message = geTui.getTitle();
                        notificationIntent.putExtra("EXTRA_COMIC_SERIAL_ID", geTui.getObj_id());
                        break;
                    case SINGLE_COMIC_TYPE:
                        message = geTui.getTitle();
                        notificationIntent.putExtra("extra_comic_id", geTui.getObj_id());
                        break;
                    case SINGLE_COMIC_PLAYS_TYPE:
                        message = geTui.getTitle();
                        notificationIntent.putExtra("key_url", Config.getDramaServer() + "#/read/" + geTui.getObj_id());
                        break;
                    case SINGLE_MOVIE_TYPE:
                        message = geTui.getTitle();
                        notificationIntent.putExtra("extra_id", geTui.getObj_id());
                        break;
                    // Unlisted types keep only the two generic extras and show the title.
                    default:
                        message = geTui.getTitle();
                        break;
                }
            }

            // Each PendingIntent is keyed by its request code together with the intent's target,
            // not its extras. GIFTS_TYPE and COMIC_CLUB_TASK_TYPE get their own codes; every other
            // type uses the notification id as its code, so each such notification keeps its own
            // PendingIntent and extras even when the targets are the same.
            if (messageType == GIFTS_TYPE) {
                // FLAG_UPDATE_CURRENT means that a later GIFTS_TYPE notification, reusing code
                // 1005 with the same target, rewrites the extras of the PendingIntent held by an
                // earlier one still on screen. Both then open with the newest intent's extras; the
                // same applies to code 1018 below.
                contentIntent = PendingIntent.getActivity(context, 1005, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else if (messageType == COMIC_CLUB_TASK_TYPE) {//漫画社任务提醒
                contentIntent = PendingIntent.getActivity(context, 1018, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                // Every other type takes mNotificationNum as its request code, the same number
                // used as the notification id below, so the intent and the notification made for
                // one message pair up one to one within the process.
                contentIntent = PendingIntent.getActivity(context, mNotificationNum, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // setAutoCancel removes the notification from the status bar when it is tapped.
            notificationBuilder.setContentTitle(contentTitle)
                    .setContentText(message)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            //刷新提示
            CreateUtils.tracerr(this, "_notificationNum==" + mNotificationNum);
            // With no NotificationManager nothing is shown. The id matches the default request
            // code used above.
            if (mNotificationManager != null) {
                mNotificationManager.notify(mNotificationNum, notificationBuilder.build());
            }
        }
    }

    /**
     * 判断本应用是否有任务在运行
     */
    private boolean isRunningChat(Context context) {
        // Reports whether any task listed by ActivityManager has both its top and base activity in
        // this app's package. sendNotification uses the answer to choose between direct targets
        // and StartActivity; a null ActivityManager gives false.
        boolean isRun = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (am != null) {
            // The list holds at most 100 tasks. Since Android 5.0 the platform limits what
            // getRunningTasks returns largely to the caller's own tasks, so in practice the loop
            // looks at this app's tasks.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo info : list) {
                // Both conditions must hold for a task to count, so a task whose root is another
                // app is not counted even with one of this app's activities on top. The loop keeps
                // going after a match, which leaves the result unchanged.
                if (info.topActivity.getPackageName().equals(context.getPackageName()) &&
                        info.baseActivity.getPackageName().equals(context.getPackageName())) {
                    isRun = true;
                }
            }
        }
        return isRun;
    }
}
