/*
 * Turns incoming push payloads into on-screen actions. onReceiveMessageData parses the JSON into a
 * GeTui object, then either opens a talk-request screen, shows an in-app live-start banner, or
 * passes the push to sendNotification to build a system notification. The tap target comes from
 * getNotificationIntent, which maps the numeric message type to an Activity intent when
 * isRunningForeground finds this app's tasks; otherwise it routes through StartActivity with the
 * raw push fields as extras. getNotificationMessage picks the notification text for the same type
 * code. The static counter mNotificationNum is shared across calls and serves as both the default
 * notification id and the PendingIntent request code.
 */
package com.evneren.gugu.component.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.GeTui;
import com.evneren.gugu.common.model.channel.BusinessType;
import com.evneren.gugu.common.model.channel.ChannelMessageType;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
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
import com.evneren.gugu.module.live.host.LiveHostActivity;
import com.evneren.gugu.module.live.notify.FloatFrameHelper;
import com.evneren.gugu.module.live.notify.LiveStartNotifyView;
import com.evneren.gugu.module.live.notify.TalkRequestNotifyActivity;
import com.evneren.gugu.module.live.start.LiveStartActivity;
import com.evneren.gugu.module.movie.MovieActivity;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.gugu.module.movie_egg.MovieEggActivity;
import com.evneren.gugu.module.post.RegionDetailNormalActivity;
import com.evneren.gugu.module.post.RegionDetailOfficialActivity;
import com.evneren.gugu.module.post.detail.PostDetailActivity;
import com.evneren.gugu.module.school.notification.SchoolNotificationActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.achievement.MyAchievementActivity;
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
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.home.recommend.special.detail.SpecialDetailActivity;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.im.contact.apply.NewApplyAsFriendActivity;
import com.evneren.gugu.modules.im.message.ChatGreetListActivity;
import com.evneren.gugu.modules.invite_activity.InviteActivity;
import com.evneren.gugu.modules.message.MessageNoticeActivity;
import com.evneren.gugu.modules.message.info.MessageInfoListActivity;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.modules.user.activity.GiftListActivity;
import com.evneren.gugu.modules.user.activity.MyWorksIncomeActivity;
import com.evneren.gugu.modules.user.activity.VipCenterActivity;
import com.evneren.gugu.modules.vip.home.VipHomeActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.gugu.modules.weibo.SquareMessageManageActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.json.JsonUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the constructor is private, so the class is used without instances.
 * The int constants are message type codes. They arrive as strings from GeTui.getMessageType and
 * are compared either through String.valueOf or after Integer.parseInt.
 */
public class PushMessageProcessor {
    // gt push message type
    public static final int NEWS_TYPE = 2;
    /**
     * Codes 3, 9 and 14 are filtered out in onReceiveMessageData before sendNotification, so a
     * push of these types never produces a system notification.
     */
    public static final int USER_LOGIN_TYPE = 3;//登录
    public static final int LIKE_TYPE = 4;//点赞
    public static final int FOLLOW_TYPE = 5;//关注
    public static final int COMMENT_TYPE = 6;//评论
    public static final int REPLY_TYPE = 7;//回复
    public static final int SHARE_TYPE = 8;//分享
    public static final int FAVORITE_TYPE = 9;//收藏
    public static final int GIFT_TYPE = 10;//打赏
    public static final int SERIALIZE_TYPE = 13;
    public static final int SHOP_TYPE = 14;
    public static final int CLOUD_TYPE = 16;
    public static final int CLOUD_DIY_TYPE = 17;
    public static final int QUIETLY_TYPE = 18;
    public static final int SERIALIZE_DETAILS = 19;
    public static final int COMIC_CLUB_NOTICE_TYPE = 21;
    public static final int COMIC_CLUB_QUIT_NOTICE_TYPE = 22;
    public static final int MEMBER_UPGRADE_TYPE = 23;//小会员升成大会员
    public static final int GET_MEDAL_TYPE = 24; // 获得成就
    /**
     * sendNotification gives this type the fixed PendingIntent request code 1005. With
     * FLAG_UPDATE_CURRENT and the same target class, a second gifts notification updates the
     * extras of the first one's pending intent instead of creating a separate one.
     */
    public static final int GIFTS_TYPE = 25;
    public static final int GIFTS_TYPE_REWARD = 26;
    public static final int INVITE_TYPE = 27; // 邀请
    public static final int WEIBO_DETAILS_TYPE = 28;
    /**
     * Like GIFTS_TYPE, this type uses a fixed request code (1024) in sendNotification, so all of
     * its notifications share one pending intent whose extras the latest push overwrites.
     */
    public static final int COMIC_CLUB_TASK_TYPE = 29;
    public static final int WEIBO_COMMENT_TYPE = 30;
    public static final int WORK_INFO_TYPE = 31;
    public static final int WORK_COMMENT_TYPE = 32; // 新作品被评论/被点赞
    public static final int CLUB_WORK_NOTICE_TYPE = 33; // 漫画社新作品被推荐到社区信息
    public static final int CHUMAN_SHOP_TYPE = 34;
    public static final int PRESTIGE_PROGRESS_TYPE = 37; // 声望进度通知
    /**
     * Neither switch has a case for 36, so this type gets the push title as its text and opens
     * HomeActivity through the default branches.
     */
    public static final int SERIALIZE_UPDATE_TYPE = 36; // 作品更新信息

    public static final int COMIC_COMMENT_LIST_TYPE = 43; // 作品
    public static final int VIP_HOME_TYPE = 45;
    public static final int COMIC_PLAY_COMMENT_TYPE = 46;
    public static final int COMIC_PLAY_EDIT_TYPE = 47; // 草稿审核
    public static final int CHANNEL_READ_MAIN_TYPE = 48; // 频道主页
    public static final int CHANNEL_INVITE_DRAFT_RECORD_TYPE = 49; // 频道邀请草稿纪录
    public static final int CHANNEL_EDIT_MAIN_TYPE = 50; // 编辑中心
    public static final int CHANNEL_MANAGE_EDIT_TYPE = 52; // 管理所有频道
    public static final int CHANNEL_RECOMMENDED_DRAFT_REWARDS_DETAILS_TYPE = 53; // 频道推荐草稿奖励详情
    public static final int CHANNEL_EVERYDAY_RECOMMENDED_DRAFT_TYPE = 54;
    public static final int CHANNEL_OFFICIAL_TYPE = 55; // 官方频道
    public static final int COMIC_PLAY_INVITE_DRAFT_TYPE = 56;
    public static final int REWARD_ANSWER_COMMENT_TYPE = 57; // 悬赏回答被评论
    public static final int ISLAND_COMMENT_TYPE = 58; // 漫客社推荐评论
    public static final int ISLAND_LIKE_TYPE = 59; // 漫客社推荐点赞
    public static final int ISLAND_RECOMMEND_TYPE = 60; // 收到漫客社推荐
    public static final int COMIC_QUIT_CHANNEL_TYPE = 61; //  退出频道
    public static final int CHANNEL_MESSAGE_TYPE = 62; // 频道信息通知
    public static final int CHANNEL_GOLD_DIAMOND_INCOME_TYPE = 63; // 频道金钻收入详情
    public static final int CHANNEL_GOLD_DIAMOND_EXPEND_TYPE = 64; // 频道金钻支出详情
    public static final int IM_REPORT_TYPE = 65;
    /**
     * The private getNotificationIntent handles this type before the big switch and sends it to
     * getNotificationHelloIntent. The HomeActivity case in the public overload applies only when
     * that overload is called directly with 66.
     */
    public static final int IM_NEW_FRIEND_HELLO = 66; // 漫糖新朋友打招呼内容
    public static final int CHUMAN_PRESENT_DETAILS_TYPE = 67; // 定制礼计划
    public static final int POST_HOME_TYPE = 68;
    public static final int POST_COMMENT_TYPE = 69;
    public static final int COMIC_POST_BAR_HOME_TYPE = 70; // 漫吧主页
    public static final int COOPERATION_MESSAGE_TYPE = 71; // 合作漫画消息通知
    public static final int COOPERATION_WORKS_TYPE = 72; // 获得合作邀请
    public static final int PLAYS_SERIALIZE_TYPE = 73; // 剧本连载

    public static final int MESSAGE_WORKS_TYPE = 74; // 作品信息

    public static final int CHANNEL_ASSESSMENT_TYPE = 75; // 频道编辑考核
    public static final int CHANNEL_EDITOR_TYPE = 76; // 频道编辑
    public static final int CHANNEL_PRESTIGE_TYPE = 79; // 频道声望变化

    public static final int MOVIE_SERIALIZE_TYPE = 80; // 影片连载详情
    public static final int SINGLE_COMIC_PLAYS_TYPE = 83; // 单体话剧
    public static final int SINGLE_COMIC_TYPE = 82; // 单体漫画
    public static final int SINGLE_MOVIE_TYPE = 84; // 单体影片

    public static final int SCHOOL_MESSAGE = 85; // 校园中心消息
    public static final int CUSTOM_SHOP = 86;  // 定制坊推送
    public static final int YYS_COMPETITION = 87;  // 演员赛语音赛推送
    public static final int STORE_CAN_OPEN = 88;  // 商城可以开通推送
    public static final int STORE_SHOP_UPDATE = 89;  // 商城上新推送
    public static final int STORE_ORDER_UPDATE = 90;  // 商城订单状态通知
    /**
     * For this type sendNotification derives the notification id from the chat or group id rather
     * than the counter. Messages from the same conversation therefore replace one another in the
     * shade.
     */
    public static final int IM_MESSAGE_PUSH = 91;  // 私信推送
    public static final int SPECIAL_DETAIL = 92;  // 专题详情


    public static final int MY_WORKS_INCOME = 93;  // 我的作品对应播放量与积分收益
    /**
     * This code is private, unlike its neighbours, so code outside the class reaches the
     * PostDetailActivity case only by passing the literal 94 to the public getNotificationIntent.
     */
    private static final int POST_DETAIL = 94;  // 漫漫聊我的帖子@等 详情

    /**
     * Handled entirely inside onReceiveMessageData: it starts TalkRequestNotifyActivity directly
     * or is dropped, and it never becomes a system notification.
     */
    public static final int TALK_REQUEST = 95; // 漫客社连麦请求
    public static final int TALK_ENTRANCE_OPEN = 96; // 开启连麦入口
    /**
     * When the app is in the foreground with a current activity, this type shows a floating banner
     * and returns. Otherwise it falls through to a normal notification that opens the live room
     * intent.
     */
    public static final int FOLLOWED_LIVE_START = 97; // 我关注的人开启直播
    public static final int APPLY_ANCHOR_SUCCESS = 98; // 申请主播结果成功
    public static final int APPLY_ANCHOR_FAILED = 99; // 申请主播结果被拒

    public static final int MATERIAL_SHOP = 100; // 周边跳转


    public static final int CLOTH_SHOP = 101; // 装扮跳转

    public static final int EGG_DETAIL = 102; // 彩蛋详情

    public static final int SCHOOL_BOOK = 103;  // 已签发到账

    // 绑定到推送服务的标签
    private static final List<String> PUSH_TAGS = Arrays.asList(new String[]{"MatchNews", "RedirectingNews",
            "GroupNews", "IslandRecommend", "ChumanPresent", "ArtSerialInfo", "AvgGroupInfo", "AvgSingleInfo", "ActiveMatchNews", "RecommedTopic"
                            ,"PostTopic"});
    /**
     * The same id is passed to createNotificationChannel and to builder.setChannelId. On API 26
     * and later a notification posted to a channel that was never created is not shown, so the two
     * uses must stay identical.
     */
    private static final String PUSH_CHANNEL = "chuman_push_110";

    /**
     * Incremented once per push that passes the type filter, before sendNotification reads it.
     * Successive notifications therefore get ids 1, 2, 3 and distinct request codes, so they
     * neither replace each other nor share pending intent extras. It lives only in memory and
     * restarts at 0 with a new process.
     */
    private static int mNotificationNum;

    private PushMessageProcessor() {
    }

    /**
     * Entry point for a raw push. Branches run in a fixed order: talk requests return early,
     * followed-live banners return early only when shown, and everything else reaches the type
     * filter at the end. A live-start push that cannot show a banner therefore still becomes a
     * notification.
     */
    public static void onReceiveMessageData(@NonNull Context context, @NonNull String message) {
        LogUtils.d("parseJsonData()   curentNotificationNum=" + mNotificationNum);
        GeTui push = JsonUtils.fromJson(message, GeTui.class);
        push.setFlag(false);

        // The type is compared as a string because GeTui carries it as text, and the same string
        // form is compared in the later branches.
        if (String.valueOf(TALK_REQUEST).equals(push.getMessageType())) {
            // Both stamps are in seconds. For example, now = 1000 and a request stamp of 930 give
            // a difference of 70, which is over 60, so the request is dropped. Math.abs also
            // rejects stamps more than 60 s in the future.
            long stampNow = new Date().getTime() / 1000;
            long stampReq = push.getTime();
            if (Math.abs(stampNow - stampReq) > 60) {
                // 超过一分钟没有回调，就当做超时了
                return;
            }

            // A call state of 1 or 2 means a call is already being handled, so a second request is
            // ignored without any notification.
            if (SettingsManagement.user().getCallState() == 1 || SettingsManagement.user().getCallState() == 2) {
                return;
            }
            Intent intent = new Intent(context, TalkRequestNotifyActivity.class);
            // NEW_TASK is needed because the context here need not be an Activity, and starting an
            // activity from a non-Activity context requires that flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String extra = push.getExtra();
            try {
                JSONObject json = new JSONObject(extra);
                // optInt with -1 makes a missing or non-numeric "type" fail this check, so only
                // payloads explicitly marked 1 go on to set the call state and start the screen.
                if (json.optInt("type", -1) != 1) {
                    return;
                }
                SettingsManagement.user().setCallState(1);
                String room_token = json.getString("room_token");
                int user_id = json.getInt("user_id");
                String user_avatar = json.getString("user_avatar");
                String user_nickname = json.getString("user_nickname");
                // is_vip is optional and defaults to 0. The four fields above use the get*
                // methods, which throw JSONException when absent, and that exception is caught and
                // logged below.
                int is_vip = json.optInt("is_vip", 0);

                intent.putExtra("EXTRA_ROOM_TOKEN", room_token);
                // The numeric user id is stored as a String extra, so the receiving screen must
                // read it with getStringExtra.
                intent.putExtra("EXTRA_USER_ID", String.valueOf(user_id));
                intent.putExtra("EXTRA_USER_IS_VIP", is_vip);
                intent.putExtra("EXTRA_USER_AVATAR", user_avatar);
                intent.putExtra("EXTRA_USER_NICKNAME", user_nickname);
                // Analytics data is attached only when the push carries an event id, as checked
                // inside attachAnalyticsData.
                attachAnalyticsData(intent, push);
                context.startActivity(intent);
            } catch (JSONException e) {
                LogUtils.e(e);
            }
            return;
        }

        // The foreground test here uses GuGuContextUtil, not the task-based isRunningForeground
        // used by sendNotification. When it is false this whole block is skipped and the push
        // becomes a notification.
        if (String.valueOf(FOLLOWED_LIVE_START).equals(push.getMessageType()) &&
                GuGuContextUtil.isRunningForeground()) { // 直播通知
            // 我关注的人开播通知
            long stampNow = new Date().getTime() / 1000;
            long stampReq = push.getTime();
            // A stamp of 0 means the push carried no time, so the age check is skipped. Otherwise
            // a push older than 600 s is dropped: now = 5000 and stamp = 4300 give 700, so it
            // returns without any notification.
            if (stampReq != 0 && Math.abs(stampNow - stampReq) > 600) {
                // 超过10分钟没有回调，就当做直播结束了
                return;
            }
            // With no current activity there is nothing to attach the banner to, so control falls
            // through to the regular notification path.
            final Activity activity = GuGuContextUtil.get().getCurrentActivity();
            if (activity != null) {
                // Returning here drops the push entirely, so a host inside LiveHostActivity gets
                // neither a banner nor a notification.
                if (activity instanceof LiveHostActivity) { // 主播身份还在直播间时，避免弹出通知。
                    return;
                }
                // The fields are copied into final locals so the posted lambda captures them. The
                // analytics fields are read from push inside the lambda.
                final String ucid = push.getObj_id();
                final String nickname = push.getNickname();
                final String avatar = push.getAvatar();
                // The banner is built and shown through the activity's main looper, so view
                // creation happens on the UI thread whatever thread delivered the push.
                Handler handler = new Handler(activity.getMainLooper());
                handler.post(() -> {
                    LiveStartNotifyView view = new LiveStartNotifyView(activity);
                    view.setData(ucid, nickname, avatar);
                    view.setEnterLiveAnalyticsEvent(push.getEventId(), push.getEventKey(),
                            push.getEventValue());
                    FloatFrameHelper.with(activity).bind(view).show();
                });
                return;
            }
        }

        // Login, favorite and shop types are dropped here. Every other type, including live-start
        // pushes that could not show a banner, increments the counter and is sent as a
        // notification.
        if (!String.valueOf(USER_LOGIN_TYPE).equals(push.getMessageType())
                && !String.valueOf(FAVORITE_TYPE).equals(push.getMessageType())
                && !String.valueOf(SHOP_TYPE).equals(push.getMessageType())) {

            // The increment must come before sendNotification, which reads mNotificationNum for
            // both the request code and the notify id.
            mNotificationNum++;
            sendNotification(context, push);
        }
    }

    /**
     * Null-tolerant for both arguments. An empty or null event id means nothing is attached, so
     * pushes without analytics fields are left unchanged.
     */
    private static void attachAnalyticsData(Intent intent, GeTui push) {
        if (intent != null && push != null && !TextUtils.isEmpty(push.getEventId())) {
            AnalyticsUtil.addAnalyticsPointToIntent(intent, new AnalyticsUtil.AnalyticsPoint(push.getEventId(),
                    push.getEventKey(), push.getEventValue()));
        }
    }

    /**
     * The client id is stored before the alias and tag bindings are requested, so those calls run
     * with it already set. The tags come from the fixed PUSH_TAGS list.
     */
    public static void onReceiveClientId(@NonNull Context context, @NonNull String clientId) {
        GuguPushManager.setClientId(clientId);
        GuguPushManager.bindAlias();
        GuguPushManager.bindTags(PUSH_TAGS);
    }

    /**
     * Builds and posts one notification for a push whose type passed the filter. The text comes
     * from getNotificationMessage and the tap intent from getNotificationIntent or StartActivity.
     * The request code and notify id are chosen from the type and from mNotificationNum.
     */
    private static void sendNotification(Context context, GeTui push) {
        LogUtils.d("sendNotification" + push.toString());
        // An empty type returns before Integer.parseInt below, so such a push shows nothing even
        // though the counter was already incremented.
        if (TPUtil.isStrEmpty(push.getMessageType())) {
            return;
        }
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel that already exists again leaves its
        // user settings in place, so calling this on every push is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNM != null) {
            NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL,
                    "chuman_push", NotificationManager.IMPORTANCE_DEFAULT);
            mNM.createNotificationChannel(channel);
        }

        long when = System.currentTimeMillis();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.push)
                .setColor(ContextCompat.getColor(context, R.color.color_fc6970))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                .setTicker("触漫")
                .setWhen(when).setChannelId(PUSH_CHANNEL);
        // The type string is parsed once and the int is used for the intent choice, the request
        // code, the text and the IM id logic.
        int messageId = Integer.parseInt(push.getMessageType());
        Intent intent;
        // When this app's tasks exist, the destination intent is built now. Otherwise the tap goes
        // to StartActivity with every raw push field as an extra, so routing data survives a cold
        // start.
        if (isRunningForeground(context)) {
            intent = getNotificationIntent(context, messageId, push);
        } else {
            intent = new Intent(context, StartActivity.class);
            intent.putExtra("messageType", messageId);
            intent.putExtra("getType_id", push.getType_id());
            intent.putExtra("key_url", push.getUrl());
            intent.putExtra("_new_extra_obj_id", push.getObj_id());
            intent.putExtra("_new_extra_target_id", push.getTarget_id());
            intent.putExtra("_new_extra_noti_id", push.getNoti_id());
            intent.putExtra("_new_im_type", push.getImtype());
            intent.putExtra("_new_im_id", push.getImid());
            intent.putExtra("_new_im_group_id", push.getcGroupId());
            intent.putExtra("_new_im_name", push.getName());
            intent.putExtra("_new_im_extra", push.getExtra());
            intent.putExtra("extra_news_id", push.getNews_id());
            intent.putExtra("_extra_text_type",push.getToastType());
        }
        // Both the direct intent and the StartActivity intent get the same click analytics id
        // before the optional per-push event is added.
        AnalyticsUtil.addAnalyticsIdToIntent(intent, "Z_push_click");
        attachAnalyticsData(intent, push);

        LogUtils.d("sendNotification() intent:" + intent);
        PendingIntent pendingIntent;
        // Request codes decide whether pending intents are shared. The two fixed codes make gifts
        // and club-task notifications reuse one pending intent each, while all other types use the
        // counter and keep separate extras.
        if (messageId == GIFTS_TYPE) {
            pendingIntent = PendingIntent.getActivity(context, 1005, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (messageId == COMIC_CLUB_TASK_TYPE) {
            pendingIntent = PendingIntent.getActivity(context, 1024, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, mNotificationNum, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        CharSequence contentTitle = "触漫";
        CharSequence contentText = getNotificationMessage(messageId, push);
        // Auto-cancel removes the notification once the user taps it, so the content intent runs
        // once per notification.
        builder.setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        LogUtils.d("_notificationNum==" + mNotificationNum);
        if (mNM != null) {
            // The default id equals the request code used above, so a new notification never
            // replaces an earlier one unless the IM branch changes the id.
            int id = mNotificationNum;
            // For a single chat (imtype "1") the id comes from imid, so imid "5021" gives id 5021
            // and each new message from that peer replaces the previous one. mNotificationNum is
            // passed as the second argument of parseInt. Group chats (imtype "2") use the group id
            // the same way.
            if (messageId == IM_MESSAGE_PUSH) {
                AnalyticsUtil.trackEvent("Z_IMCome_02");
                // 使用IMType区分两种推送类型
                //                1为单聊，2为群聊
                if ("1".equals(push.getImtype())) {
                    id = TypeParseUtil.parseInt(push.getImid(), mNotificationNum);
                } else if ("2".equals(push.getImtype())) {
                    id = TypeParseUtil.parseInt(push.getGroupid(), mNotificationNum);
                }
            }
            mNM.notify(id, builder.build());
        }
    }

    /**
     * Chooses the notification body for a type code. Most types use a fixed phrase built around
     * the sender's nickname or a push field with a fixed fallback, and unknown types use the push
     * title. The result is never null.
     */
    @NonNull
    private static CharSequence getNotificationMessage(int messageId, @NonNull GeTui push) {
        String contentText = "";
        String nickName = push.getNickname();
        // Falls back to a generic subject when the sender has no nickname, so "X liked your comic"
        // style phrases never start empty.
        if (TextUtils.isEmpty(nickName)) {
            nickName = "有人";
        }
        // IM pushes take the display name from getName, replacing both the nickname and its
        // fallback.
        if (messageId == IM_MESSAGE_PUSH) {
            nickName = push.getName();
        }
        switch (messageId) {
            case MEMBER_UPGRADE_TYPE:
                contentText = push.getMessage();
                break;
            case NEWS_TYPE:
                contentText = push.getMessage();
                if (StringUtils.isStrEmpty(contentText)) {
                    contentText = "来自触漫的一条新闻";
                }
                break;
            case USER_LOGIN_TYPE:
                // The login greeting reads the raw nickname again and uses an empty prefix when it
                // is missing, not the generic fallback chosen above.
                String userLogin = push.getNickname();
                if (TextUtils.isEmpty(userLogin)) {
                    userLogin = "";
                }
                contentText = userLogin + "欢迎来到触漫世界";
                break;
            case LIKE_TYPE:
                // A non-empty push title overrides the built phrase for likes, and the share case
                // below does the same.
                contentText = TextUtils.isEmpty(push.getTitle()) ? (nickName
                        + "点赞了你的漫画") : push.getTitle();
                break;
            case FOLLOW_TYPE:
                contentText = nickName + "关注了你";
                break;
            case COMMENT_TYPE:
                contentText = nickName + "评论了你的漫画";
                break;
            case REPLY_TYPE:
                contentText = nickName + "回复了你的评论";
                break;
            case SHARE_TYPE:
                contentText = TextUtils.isEmpty(push.getTitle()) ? (nickName + "分享了你的漫画") : push.getTitle();
                break;
            case GIFT_TYPE:
                contentText = nickName + "打赏了你";
                break;
            case CLOUD_TYPE:
                contentText = push.getMessage();
                if (StringUtils.isStrEmpty(contentText))
                    contentText = "素材包来了，么么哒";
                break;
            case CLOUD_DIY_TYPE:
                // Text is taken in order from message, then title, then a fixed phrase, so a push
                // with only a title still shows it.
                contentText = push.getMessage();
                if (TextUtils.isEmpty(contentText)) {
                    contentText = push.getTitle();
                    if (StringUtils.isStrEmpty(contentText))
                        contentText = "素材包来了，么么哒";
                }
                break;
            case QUIETLY_TYPE:
                contentText = push.getMessage();
                if (StringUtils.isStrEmpty(contentText))
                    contentText = "触漫娘悄悄话";
                break;
            case GET_MEDAL_TYPE:
                contentText = push.getMessage();
                break;
            case IM_NEW_FRIEND_HELLO:
                contentText = push.getTitle();
                break;
            case IM_MESSAGE_PUSH:
                contentText = nickName + " 给你发了一条消息";
                break;
            // Unlisted types show the push title, which may be empty and is then turned into "" by
            // the guard below.
            default:
                contentText = push.getTitle();
                break;
        }
        // Keeps the @NonNull contract: a null or empty result becomes "", so setContentText never
        // receives null.
        if (StringUtils.isStrEmpty(contentText))
            contentText = "";
        return contentText;
    }

    /**
     * IM chat and greeting pushes need the chat id fields, which the public overload does not
     * take, so they are routed to their own builders first. Every other type goes to the public
     * overload with the plain string fields.
     */
    @NonNull
    private static Intent getNotificationIntent(@NonNull Context context, int messageId, @NonNull GeTui push) {
        if (messageId == IM_MESSAGE_PUSH) {
            // A non-numeric imtype parses to a value that matches neither 1 nor 2, so the chat
            // builder returns HomeActivity.
            return getNotificationChatIntent(context, TypeParseUtil.parseInt(push.getImtype()), push.getImid(),
                    push.getcGroupId());
        } else if (messageId == IM_NEW_FRIEND_HELLO) {
            return getNotificationHelloIntent(context, TypeParseUtil.parseInt(push.getImtype()),
                    TypeParseUtil.parseLong(push.getImid()), true, push.getExtra());
        }
        return getNotificationIntent(context, messageId, push.getType_id(), push.getUrl(), push.getObj_id(),
                push.getTarget_id(), push.getNoti_id(), push.getNews_id(),push.getToastType());
    }

    /**
     * Chooses where a greeting opens. Type 1 opens the friend-request screen for peer imId, type 2
     * opens the greeting list, and anything else opens HomeActivity.
     */
    public static Intent getNotificationHelloIntent(@NonNull Context context, int imtype, long imId,
                                                    boolean isReceiver, String extra) {

        if (imtype == 1) {
            Intent intent = new Intent(context, NewApplyAsFriendActivity.class);
            intent.putExtra("peer_uid", imId);
            // The current user's id is parsed from the stored string, so the screen receives both
            // ids as longs.
            intent.putExtra("current_uid", TypeParseUtil.parseLong(SettingsManagement.getUserId()));
            intent.putExtra("is_receiver", isReceiver);
            // For extra {"type":99} extra_type becomes 3, and for any other parsed object it
            // becomes 1. If parsing throws, the exception is printed and the intent is returned
            // without extra_type.
            try {
                JSONObject jsonObject = new JSONObject(extra);
                if (jsonObject.has("type") && jsonObject.getInt("type") == 99) {
                    intent.putExtra("extra_type", 3);
                } else {
                    intent.putExtra("extra_type", 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return intent;
        } else if (imtype == 2) {
            return new Intent(context, ChatGreetListActivity.class);
        }
        // 其他类型跳转到首页
        return new Intent(context, HomeActivity.class);
    }

    /**
     * Chat intents come from ChatActivity factories. setFlags replaces whatever flags those
     * factories set with NEW_TASK plus SINGLE_TOP, so an already visible chat screen is reused
     * rather than stacked.
     */
    public static Intent getNotificationChatIntent(@NonNull Context context, int imtype, String imId, String groupId) {
        if (imtype == 1) {
            Intent intent = ChatActivity.getSingleChatIntent(context, imId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("from", "push");
            return intent;
        } else if (imtype == 2) {
            Intent intent = ChatActivity.getGroupChatIntent(context, groupId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("from", "push");
            return intent;
        }
        // 其他类型跳转到首页
        return new Intent(context, HomeActivity.class);
    }

    /**
     * Maps a type code to a destination. Each case sets the target class and the extras that
     * screen needs, and unknown codes go to HomeActivity. If no activity resolves, the method also
     * returns HomeActivity, so the result is always launchable.
     */
    @NonNull
    public static Intent getNotificationIntent(@NonNull Context context, int messageId, String type_id, String url, String obj_id, String target_id, String noti_id, String news_id,int toastType) {
        Intent intent;
        switch (messageId) {
            case NEWS_TYPE:
                intent = new Intent(context, NewsActivity.class);
                intent.putExtra("extra_news_id", news_id);
                break;
            case MEMBER_UPGRADE_TYPE:
                intent = new Intent(context, VipCenterActivity.class);
                break;
            case ISLAND_COMMENT_TYPE:
            case ISLAND_LIKE_TYPE:
            case ISLAND_RECOMMEND_TYPE:
                intent = new Intent(context, GuguWebActivity.class);
                intent.putExtra("key_url", url);
                // The web screen for these three types also gets a fixed background color resolved
                // from resources.
                intent.putExtra("key_bg_color",ContextCompat.getColor(context, R.color.color_212641));
                break;
            case LIKE_TYPE:
            case FOLLOW_TYPE:
            case COMMENT_TYPE:
            case REPLY_TYPE:
            case SHARE_TYPE:
            case GIFT_TYPE:
            case GIFTS_TYPE_REWARD:
            case COMIC_COMMENT_LIST_TYPE:
            case SERIALIZE_TYPE:
            case WORK_COMMENT_TYPE:
            case WEIBO_COMMENT_TYPE:
            case COMIC_PLAY_COMMENT_TYPE:
            case COMIC_PLAY_EDIT_TYPE:
                // All these interaction types open the same notice list with no extras, so the
                // target item is not passed along.
                intent = new Intent(context, MessageNoticeActivity.class);
                break;
            case CLOUD_TYPE:
                intent = new Intent(context, CloudDetailActivity.class);
                // CLEAR_TOP brings back an existing CloudDetailActivity instance in the task
                // instead of stacking a new one on top of it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", messageId);
                intent.putExtra("item_id", type_id);
                break;
            case QUIETLY_TYPE:
                intent = new Intent(context, MessageInfoListActivity.class);
                intent.putExtra("EXTRA_TITLE", ResourcesUtils.getString(R.string.title_office_message));
                intent.putExtra("EXTRA_TYPE", 7);
                break;
            case SERIALIZE_DETAILS:
                intent = new Intent(context, ComicSerialsActivity.class);
                intent.putExtra("EXTRA_COMIC_SERIAL_ID", target_id);
                intent.putExtra("EXTRA_OPEN_MODE", 1);
                break;
            case COMIC_CLUB_NOTICE_TYPE:
                intent = new Intent(context, ComicClubMsgActivity.class);
                // ComicClubMsgActivity is paired with its controller class through the intent. The
                // CLUB_WORK_NOTICE case below uses the same pairing and adds jump_page 2.
                ControllerBuilder.attachControllerToIntent(intent, ComicClubMsgActivityController.class);
                break;
            case GET_MEDAL_TYPE:
                intent = new Intent(context, MyAchievementActivity.class);
                break;
            case GIFTS_TYPE:
                intent = new Intent(context, GiftListActivity.class);
                break;
            case INVITE_TYPE:
                intent = new Intent(context, InviteActivity.class);
                break;
            case COMIC_CLUB_TASK_TYPE:
                intent = new Intent(context, ComicClubTaskActivity.class);
                break;
            case CLUB_WORK_NOTICE_TYPE:
                intent = new Intent(context, ComicClubMsgActivity.class);
                ControllerBuilder.attachControllerToIntent(intent, ComicClubMsgActivityController.class);
                intent.putExtra("jump_page", 2);
                break;
            case CHUMAN_SHOP_TYPE:
                intent = new Intent(context, GuguWebActivity.class);
                intent.putExtra("key_url", url);
                break;
            case MOVIE_SERIALIZE_TYPE:
                intent = new Intent(context, MovieSerialActivity.class);
                intent.putExtra("EXTRA_OPEN_MODE", 1);
                intent.putExtra("EXTRA_COMIC_SERIAL_ID", obj_id);
                break;
            case PRESTIGE_PROGRESS_TYPE:
            case CHANNEL_PRESTIGE_TYPE:
                intent = new Intent(context, PrestigeListActivity.class);
                break;
            case WORK_INFO_TYPE:
                intent = new Intent(context, ComicProjectActivity.class);
                intent.putExtra("project_work_id", type_id);
                break;
            case VIP_HOME_TYPE:
                intent = new Intent(context, VipHomeActivity.class);
                break;
            case COMIC_POST_BAR_HOME_TYPE: {
                // 漫吧：obj_id 含有"_"时打开官方漫吧，并取"_"之后的部分作为 id
                String oid = obj_id;
                if (!TextUtils.isEmpty(obj_id) && obj_id.contains("_")) {
                    intent = new Intent(context, RegionDetailOfficialActivity.class);
                    // indexOf finds the first underscore, so obj_id "a_12_3" opens the official
                    // region with id "12_3". An obj_id of "45" or null opens the normal region
                    // with the value unchanged.
                    oid = obj_id.substring(obj_id.indexOf("_") + 1);
                } else {
                    intent = new Intent(context, RegionDetailNormalActivity.class);
                }
                intent.putExtra("region_id", oid);
                break;
            }
            case CHANNEL_GOLD_DIAMOND_INCOME_TYPE:
                intent = new Intent(context, ChannelReceiptsExpensesDetailActivity.class);
                intent.putExtra("extra_id", obj_id);
                // Income and expense detail share one activity and differ only by the BusinessType
                // passed as extra_type.
                intent.putExtra("extra_type", BusinessType.Receipts);
                break;
            case CHANNEL_INVITE_DRAFT_RECORD_TYPE:
            case COMIC_PLAY_INVITE_DRAFT_TYPE: {
                // Both invite-draft types open the container activity driven by the
                // contribute-or-invite controller with extra_type 1. CHANNEL_MANAGE_EDIT_TYPE
                // below uses the manage controller and extra_type 0.
                intent = ControllerBuilder.attachControllerToIntent(new Intent(context, BackTitleBarContainerActivity.class),
                        ChannelContributeOrInviteActivityController.class);
                intent.putExtra("extra_type", 1);
                break;
            }
            case CHANNEL_MANAGE_EDIT_TYPE: {
                intent = ControllerBuilder.attachControllerToIntent(new Intent(context, BackTitleBarContainerActivity.class),
                        ChannelManageActivityController.class);
                intent.putExtra("channelId", obj_id);
                intent.putExtra("extra_type", 0);
                break;
            }
            case CHANNEL_EDIT_MAIN_TYPE:
                intent = new Intent(context, ChannelMainActivity.class);
                intent.putExtra("extra_channel_id", obj_id);
                // setFlags here replaces the flags rather than adding to them, so CLEAR_TOP is the
                // only flag on this intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case CHANNEL_READ_MAIN_TYPE:
                intent = new Intent(context, ChannelReadMainActivity.class);
                intent.putExtra("channel_id", obj_id);
                break;
            case CHANNEL_OFFICIAL_TYPE:
                intent = new Intent(context, ChannelReadMainActivity.class);
                // The official channel always opens channel id "1"; obj_id is ignored for this
                // type.
                intent.putExtra("channel_id", "1");
                break;
            case CHANNEL_EVERYDAY_RECOMMENDED_DRAFT_TYPE:
                intent = new Intent(context, ChannelRecActivity.class);
                intent.putExtra("extra_channel_id", obj_id);
                break;
            case CHANNEL_RECOMMENDED_DRAFT_REWARDS_DETAILS_TYPE: {
                intent = new Intent(context, ChannelReportActivity.class);
                intent.putExtra("extra_id", obj_id);
                break;
            }
            case CHANNEL_GOLD_DIAMOND_EXPEND_TYPE:
                intent = new Intent(context, ChannelReceiptsExpensesDetailActivity.class);
                intent.putExtra("extra_id", obj_id);
                intent.putExtra("extra_type", BusinessType.Expenses);
                break;
            case REWARD_ANSWER_COMMENT_TYPE:
                intent = new Intent(context, SquareMessageManageActivity.class);
                intent.putExtra("KEY_JUMP_TYPE", 2);
                break;
            case CHANNEL_MESSAGE_TYPE:
                intent = new Intent(context, ChannelMessageListActivity.class);
                intent.putExtra("EXTRA_ID", obj_id);
                intent.putExtra("EXTRA_SELECTED_TYPE", ChannelMessageType.Notice);
                break;
            case COMIC_QUIT_CHANNEL_TYPE:
                intent = new Intent(context, ChannelMessageExitDetailActivity.class);
                intent.putExtra("EXTRA_CHANNEL_ID", obj_id);
                intent.putExtra("EXTRA_MESSAGE_ID", noti_id);
                break;
            case IM_REPORT_TYPE:
                intent = new Intent(context, MessageInfoListActivity.class);
                intent.putExtra("EXTRA_TITLE", context.getString(R.string.message_notice_item_notice));
                intent.putExtra("EXTRA_TYPE", 7);
                break;
            case IM_NEW_FRIEND_HELLO:
                intent = new Intent(context, HomeActivity.class);
                break;
            case CHUMAN_PRESENT_DETAILS_TYPE: {
                intent = new Intent(context, GuguWebActivity.class);
                intent.putExtra("key_url", url);
                break;
            }
            case POST_HOME_TYPE:
            case POST_DETAIL:
                intent = new Intent(context, PostDetailActivity.class);
                intent.putExtra("extra_id", obj_id);
                break;
            case POST_COMMENT_TYPE:
                intent = new Intent(context, MessageInfoListActivity.class);
                intent.putExtra("EXTRA_TITLE", context.getString(R.string.message_notice_item_comment));
                intent.putExtra("EXTRA_TYPE", 1);
                break;
            case COOPERATION_MESSAGE_TYPE:
                intent = new Intent(context, CooperationMessageActivity.class);
                break;
            case COOPERATION_WORKS_TYPE:
                intent = new Intent(context, CooperationWorksActivity.class);
                break;
            case PLAYS_SERIALIZE_TYPE:
                intent = new Intent(context, DramaSerialsActivity.class);
                intent.putExtra("EXTRA_OPEN_MODE", 1);
                intent.putExtra("EXTRA_DRAMA_SERIAL_ID", obj_id);
                break;
            case MESSAGE_WORKS_TYPE:
                intent = new Intent(context, MessageInfoListActivity.class);
                intent.putExtra("EXTRA_TITLE", context.getString(R.string.message_notice_item_notice));
                intent.putExtra("EXTRA_TYPE", 6);
                break;
            case CHANNEL_ASSESSMENT_TYPE:
                intent = new Intent(context, AssessmentHomeActivity.class);
                break;
            case CHANNEL_EDITOR_TYPE:
                intent = new Intent(context, EditorNoChannelActivity.class);
                // The user's fame value is read from the stored profile when the intent is built,
                // not taken from the push.
                intent.putExtra("extra_data", Settings.getUserProfile().fameValue);
                break;
            case SINGLE_COMIC_PLAYS_TYPE:
                intent = new Intent(context, H5PlaysActivity.class);
                // A non-empty obj_id builds a read link from the drama server base: base "S" and
                // obj_id "77" give "S#/read/77". Otherwise the push url is used as given.
                String url_ = !TextUtils.isEmpty(obj_id) ? Config.getDramaServer() + "#/read/" + obj_id : url;
                intent.putExtra("key_url", url_);
                break;
            case SINGLE_COMIC_TYPE:
                intent = new Intent(context, ReadComicActivity.class);
                intent.putExtra("extra_comic_id", obj_id);
                intent.putExtra("extra_mode", 2);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case SINGLE_MOVIE_TYPE:
                intent = new Intent(context, MovieActivity.class);
                intent.putExtra("extra_mode", 3);
                intent.putExtra("extra_boolean", false);
                intent.putExtra("extra_id", obj_id);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // CLEAR_TOP together with SINGLE_TOP lets an existing MovieActivity in the task
                // receive the new intent instead of being recreated.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case CUSTOM_SHOP:
            case YYS_COMPETITION:
            case STORE_CAN_OPEN:
            case STORE_SHOP_UPDATE:
            case STORE_ORDER_UPDATE:
            case SCHOOL_BOOK:
                // These store, contest and school types differ only on the server side; each opens
                // the web screen at the push url.
                intent = new Intent(context, GuguWebActivity.class);
                intent.putExtra("key_url", url);
                break;
            case SCHOOL_MESSAGE:
                intent = SchoolNotificationActivity.createIntent(context);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case SPECIAL_DETAIL:
                intent = new Intent(context, SpecialDetailActivity.class);
                intent.putExtra("key_special_id", obj_id);
                break;
            case TALK_ENTRANCE_OPEN: {
                // The HomeActivity factories take a ContextProxy wrapping the context, and this
                // case and the live-room and cloth-shop cases use them instead of a plain intent.
                intent = HomeActivity.getSquareExpansionIntent(new ContextProxy(context));
                break;
            }
            case USER_LOGIN_TYPE:
            case CLOUD_DIY_TYPE:
            case COMIC_CLUB_QUIT_NOTICE_TYPE:
                intent = new Intent(context, HomeActivity.class);
                break;
            case MY_WORKS_INCOME:
                intent = new Intent(context, MyWorksIncomeActivity.class);
                break;
            case FOLLOWED_LIVE_START:
                // This is the only destination that uses toastType, passing it to the live-room
                // intent together with obj_id.
                intent = HomeActivity.getLiveRoomIntent(new ContextProxy(context), obj_id,toastType);
                break;
            case APPLY_ANCHOR_FAILED:
                intent = new Intent(context, GuguWebActivity.class);
                intent.putExtra("key_url", url);
                break;
            case APPLY_ANCHOR_SUCCESS:{
                intent = new Intent(context, LiveStartActivity.class);
                break;
            }
            case CLOTH_SHOP:
                intent = HomeActivity.getClothShopIntent(new ContextProxy(context));
                break;
            case MATERIAL_SHOP:
                intent = new Intent(context, GuguWebActivity.class);
                intent.putExtra("key_url", url);
                break;
            case EGG_DETAIL:
                intent = new Intent(context, MovieEggActivity.class);
                intent.putExtra("extra_id", obj_id);
                break;
            default:
                intent = new Intent(context, HomeActivity.class);
                break;
        }
        // If the chosen activity cannot be resolved by the package manager, the method falls back
        // to HomeActivity, so the pending intent never targets a missing component.
        if (null == intent.resolveActivity(context.getPackageManager())) {
            intent = new Intent(context, HomeActivity.class);
        }
        return intent;
    }

    /**
     * Despite its name this checks task membership, not visibility. It returns true when any of up
     * to 100 listed tasks has both its top and base activity in this package, and the loop keeps
     * scanning after a match without changing the result.
     */
    @SuppressWarnings("deprecation")
    private static boolean isRunningForeground(Context context) {
        boolean isRunning = false;
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            List<ActivityManager.RunningTaskInfo> infos = mActivityManager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo info : infos) {
                if (info.topActivity.getPackageName().equals(context.getPackageName())
                        && info.baseActivity.getPackageName().equals(context.getPackageName())) {
                    isRunning = true;
                }
            }
        }
        return isRunning;
    }
}
