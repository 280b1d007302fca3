/*
 * Turns push-service broadcasts into stored messages and system notifications. onReceive reads the
 * int "action" extra, and the payload action decodes JSON into a GeTui record, stamps it with the
 * current user id and time, and passes it on. Unless its type is filtered out, the record is
 * inserted into the database, a static counter is bumped, a registered listener is told the new
 * count, and a notification is posted. Which screen a tap opens depends on the message type and on
 * whether a task of this app is running; if none is, the tap goes through StartActivity with the
 * type and id as extras. The static counter is shared by every receiver instance in the process
 * and serves as both notification id and PendingIntent request code.
 */
package com.evneren.gugu.getui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.StartActivity;
import com.evneren.gugu.activity.getui.NewsActivity;
import com.evneren.gugu.activity.home.HomeActivity;
import com.evneren.gugu.activity.message.MessageActivity;
import com.evneren.gugu.activity.shop.ShopElementDetailActivity;
import com.evneren.gugu.activity.topic.TopicNewActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.cloud.CloudActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.model.GeTui;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * GuGu个推推送自定义广播
 * 
 */
public class GuGuPushReceiver extends BroadcastReceiver {

	/**
	 * Computed once when the class loads: the mask keeps the low 28 bits of the current
	 * milliseconds, so the value is never negative (at most 268435455) and changes from one
	 * process start to the next.
	 */
	public static final int GUGU_COMMENT_PUSH_ID = (int) (System.currentTimeMillis() & 0xfffffff);// 评论
	public static String PUSH_REQUEST_TYPE = "gugu_push_request_type";
	/**
	 * Static, so it outlives each short-lived receiver instance but starts again at 0 in a new
	 * process; it only advances after a successful database insert.
	 */
	public static int _notificationNum;
	/**
	 * One listener at most: set_callBack replaces any earlier one, and passing null stops the
	 * count updates.
	 */
	private static IGuGuPushReceiver _callBack;

	/**
	 * Instance getter over the static field, so every receiver instance returns the same listener.
	 */
	public IGuGuPushReceiver get_callBack() {
		return _callBack;
	}

	public static void set_callBack(IGuGuPushReceiver _callBack) {
		GuGuPushReceiver._callBack = _callBack;
	}

	public static final int GUGU_GETUINOTIFICATION = 0x01;

	/**
	 * These codes are compared against the integer parsed from the payload's messageType in
	 * sendNotification; a value with no case there falls to the default branch.
	 */
	public static final int NEW_COMIC_TYPE = 0;// 新漫画
	public static final int NEW_ITEM_TYPE = 1;
	public static final int NEWS_TYPE = 2;
	public static final int USER_LOGIN_TYPE = 3;
	public static final int LIKE_TYPE = 4;
	public static final int FOLLOW_TYPE = 5;
	public static final int COMMENT_TYPE = 6;
	public static final int REPLY_TYPE = 7;
	public static final int SHARE_TYPE = 8;//分享
	public static final int FAVORITE_TYPE = 9;//喜欢
	public static final int GIFT_TYPE = 10; //赠送

	public static final int SERIALIZE_TYPE = 13;//连载推送
	public static final int SHOP_TYPE = 14;//商店素材推送
	public static final int TOPIC_TYPE = 15;//话题推送
	public static final int CLOUD_TYPE = 16;//云图
	public static final int CLOUD_DIY_TYPE = 17;//云图包

	/**
	 * 反馈返回1
	 */
	public static final int FEEDBACK_RECEIVED = 90001;

	/**
	 * 反馈返回2
	 */
	public static final int FEEDBACK_COMMENT_TYPE = 90002;
	/**
	 * 反馈返回3
	 */
	public static final int FEEDBACK_FOLLOW_TYPE = 90003;
	/**
	 * 反馈返回4
	 */
	public static final int FEEDBACK_SHARE_TYPE = 90004;
	/**
	 * 反馈返回5
	 */
	public static final int FEEDBACK_FAVORITE_TYPE = 90005;

	public static int commentsCount = 0;
	public static StringBuilder payloadData = new StringBuilder();
	/**
	 * Filled only by action 10006, and only logged there.
	 */
	private String _taskId;
	private String _messageId;
	/**
	 * Created with the application-wide context from ContextUtils when each receiver instance is
	 * built, not with the context passed to onReceive.
	 */
	private DBManage db = new DBManage(ContextUtils.getInstance());

	/**
	 * Intents without extras are ignored completely, so a boot broadcast with no extras does not
	 * restart the push service either.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if (bundle != null) {

			CreateUtils.tracerr(this, "onReceive() action=" + bundle.getInt("action"));
			Settings.getUserId();

			// The boot check runs before the action switch; getInt yields 0 when "action" is
			// absent, so such a boot intent then falls to the default branch.
			if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
				TPUtil.startGetui(context);
				CreateUtils.tracerr(this, "onReceive() action  ACTION_BOOT_COMPLETED= " + bundle.getInt("action"));
			}

			int action = bundle.getInt("action");
			switch (action) {
			case 10001:// 获取透传（payload）数据
				byte[] payload = bundle.getByteArray("payload");
				// The bytes are decoded with the platform default charset, so the payload's
				// encoding must match it for the Chinese text to survive.
				if (payload != null) {

					// payload为透传数据
					String data = new String(payload);

					CreateUtils.tracerr(this, "Got 获取透传（payload）数据:");
					CreateUtils.tracerr(this, "Got Payload:" + data);

					// Storage, counting, the listener call and the notification all happen in
					// parseJsonData, on the thread that runs onReceive.
					parseJsonData(context, data);

				}

				bundle.getString("taskid");
				bundle.getString("messageid");
				break;

			// The client id and task id are only logged; nothing is stored or sent to the server
			// here.
			case 10002:// 获取ClientID(CID)
				String cid = bundle.getString("clientid");
				String _taskid = bundle.getString("taskid");
				Log.e(GuGuPushReceiver.class.getSimpleName(), "onReceive() GET_CLIENTID payload clientid: " + cid + ", user" + Settings.getUserId());
				Log.e(GuGuPushReceiver.class.getSimpleName(), "onReceive() GET_CLIENTID payload taskid: " + _taskid + ", user" + Settings.getUserId());
				break;

			case 10006:
				_taskId = bundle.getString("taskid");
				Log.e(GuGuPushReceiver.class.getSimpleName(), "onReceive() THIRDPART_FEEDBACK payload : " + _taskId);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Fields the payload does not carry are set here: flag is set to false, the user id comes from
	 * Settings, and the datetime is local time formatted as "yyyy-MM-dd HH:mm:ss".
	 */
	private void parseJsonData(Context context, String data) {
		CreateUtils.tracerr(this, "parseJsonData()==" + _notificationNum);
		Gson gson = new Gson();
		GeTui geTui = gson.fromJson(data, GeTui.class);
		geTui.setFlag(false);
		geTui.setGuguUserId(Settings.getUserId());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		geTui.setDatetime(sdf.format(new Date()));

		// 类型 10、3、9、14 不入库也不发通知
		if (!"10".equals(geTui.getMessageType()) && !"3".equals(geTui.getMessageType())
				&& !"9".equals(geTui.getMessageType()) && !"14".equals(geTui.getMessageType())) {
			try {
				// The insert comes before the increment, so the listener only sees counts of
				// stored rows; if it throws DbException the counter stays put, yet the
				// notification below is still posted under the previous id and replaces that
				// notice.
				db.insertTable(geTui);
				_notificationNum++;
				CreateUtils.tracerr(this, "_notificationNum==" + _notificationNum);
				// The listener receives the running total since the process started, not the
				// number of unread rows.
				if (_callBack != null) {
					_callBack.onNotification(_notificationNum);
					CreateUtils.tracerr(this, "_callBack  _notificationNum==" + _notificationNum);
				} else {
					CreateUtils.tracerr(this, "_callBack == null");
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			sendNotification(context, geTui);
		}

	}

	/**
	 * Builds a legacy-style Notification by setting its public fields directly. messageType must
	 * parse as a decimal integer; anything else throws NumberFormatException out of onReceive.
	 */
	private void sendNotification(Context context, GeTui geTui) {
		CreateUtils.trace(this, "sendNotification" + geTui.toString());
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.push;
		CharSequence tickerText;
		tickerText = "触漫";
		long when = System.currentTimeMillis();
		Notification notification = new NotificationCompat.Builder(context).build();
		notification.icon = icon;
		notification.tickerText = tickerText;
		notification.when = when;
		CharSequence contentTitle = "触漫";
		CharSequence contentText = "";
		int defaults = 0;
		CreateUtils.tracerr(this, "sound==" + Settings.getVal(Constants.KEY_SET_NOTIFY_SOUND_ENABLED));
		// An empty setting counts as enabled, so sound is on until the user turns it off.
		if (Settings.getVal(Constants.KEY_SET_NOTIFY_SOUND_ENABLED).equals(Constants.TRUE) || Settings.getVal(Constants.KEY_SET_NOTIFY_SOUND_ENABLED).equals("")) {
			defaults = Notification.DEFAULT_SOUND;
			notification.defaults |= defaults;
		}
		// Vibration and lights are added whatever the sound setting is.
		defaults = Notification.DEFAULT_VIBRATE;
		notification.defaults |= defaults;
		defaults = Notification.DEFAULT_LIGHTS;
		notification.defaults |= defaults;
		Intent notificationIntent = null;
		int messageType = Integer.parseInt(geTui.getMessageType());
		// 应用在前台时直接打开对应页面，否则经启动页跳转
		if (isRunningChat(context)) {

			// Here the intent targets the destination activity directly, with that screen's own
			// extra key for the id.
			switch (messageType) {
			case USER_LOGIN_TYPE:
				contentText = geTui.getNickname() + "欢迎来到触漫世界";
				notificationIntent = new Intent(context, HomeActivity.class);
				break;
			case LIKE_TYPE:
				contentText = geTui.getNickname() + "点赞了你的漫画";
				notificationIntent = new Intent(context, MessageActivity.class);
				break;
			case FOLLOW_TYPE:
				contentText = geTui.getNickname() + "关注了你";
				notificationIntent = new Intent(context, MessageActivity.class);
				break;
			case COMMENT_TYPE:
				contentText = geTui.getNickname() + "评论了你的漫画";
				notificationIntent = new Intent(context, MessageActivity.class);
				break;
			case REPLY_TYPE:
				contentText = geTui.getNickname() + "回复了你的评论";
				notificationIntent = new Intent(context, MessageActivity.class);
				break;
			// Concatenating with "" turns a null message into the text "null" before the emptiness
			// check.
			case NEWS_TYPE:
				contentText = geTui.getMessage();
				if (TPUtil.isStrEmpty("" + contentText)) {
					contentText = "来自触漫的一条新闻";
				}
				notificationIntent = new Intent(context, NewsActivity.class);
				notificationIntent.putExtra(Constants.KEY_WEB_ID,
						geTui.getNews_id());
				break;
			case SHARE_TYPE:
				contentText = geTui.getNickname() + "分享了你的漫画";
				notificationIntent = new Intent(context, MessageActivity.class);
				break;

			// Status "1", "2" or "3" picks a resource text, and the group name replaces whatever
			// sits between its 《 and 》. For "A《X》B": indexOf("《") is 1, so substring(0, 2) gives
			// "A《", then the name, then substring(indexOf("》")) gives "》B", producing "A《name》B".
			// Any other status leaves statusText empty, indexOf returns -1, and substring(-1)
			// throws StringIndexOutOfBoundsException.
			case SERIALIZE_TYPE:
				String statusText = "";
				if ("1".equals(geTui.getStatus())) {
					statusText = TPUtil.parseResString(context, R.string.gugu_mila_message_serialize_status1);
				} else if ("2".equals(geTui.getStatus())) {
					statusText = TPUtil.parseResString(context, R.string.gugu_mila_message_serialize_status2);
				} else if ("3".equals(geTui.getStatus())) {
					statusText = TPUtil.parseResString(context, R.string.gugu_mila_message_serialize_status3);
				}
				contentText = statusText.substring(0, statusText.indexOf("《") + 1)
						+ geTui.getGroup_name()
						+ statusText.substring(statusText.indexOf("》"));
				notificationIntent = new Intent(context, MessageActivity.class);
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A339);//连载状态推送
				break;
			case SHOP_TYPE:
				contentText = geTui.getMessage();
				if (TPUtil.isStrEmpty("" + contentText)) {
					contentText = "素材包来了，么么哒";
				}
				notificationIntent = new Intent(context, ShopElementDetailActivity.class);
				notificationIntent.putExtra(ShopElementDetailActivity.ITEM_ID, geTui.getType_id());
				break;
			case TOPIC_TYPE:
				contentText = geTui.getMessage();
				if (TPUtil.isStrEmpty("" + contentText)) {
					contentText = "画题来了，么么哒";
				}
				notificationIntent = new Intent(context, TopicNewActivity.class);
				notificationIntent.putExtra("KEY_TOPIC_ID", geTui.getType_id());
				break;
			case CLOUD_TYPE:
			case CLOUD_DIY_TYPE:
				contentText = geTui.getMessage();
				if (TPUtil.isStrEmpty("" + contentText)) {
					contentText = "素材包来了，么么哒";
				}
				notificationIntent = new Intent(context, CloudActivity.class);
				// With CLEAR_TOP, if a CloudActivity is already in the task, the activities above
				// it are removed instead of a new copy being stacked on top.
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				CreateUtils.tracerr(this, "sendNotification() messageType = " + messageType);
				notificationIntent.putExtra("type", geTui.getMessageType());
				notificationIntent.putExtra("item_id", geTui.getType_id());
				break;
			// Types such as 0, 1 or 13+ without a case here open HomeActivity with empty content
			// text.
			default:
				notificationIntent = new Intent(context, HomeActivity.class);
				break;
			}

			CreateUtils.tracerr(this, "sendNotification=messageType=" + messageType);
			CreateUtils.tracerr(this, "sendNotification=notificationIntent=" + notificationIntent);
		} else {

			// Every background tap goes to StartActivity; messageType travels as an int and the
			// type id under "getType_id", and only some cases add a screen-specific extra on top.
			notificationIntent = new Intent(context, StartActivity.class);
			CreateUtils.trace(this, "else () messageType = " + messageType
					+ ", getType_id = " + geTui.getType_id());
			notificationIntent.putExtra("messageType", messageType);
			notificationIntent.putExtra("getType_id", geTui.getType_id());
			switch (messageType) {
			case USER_LOGIN_TYPE:
				contentText = geTui.getNickname() + "欢迎来到触漫世界";
				break;
			case LIKE_TYPE:
				contentText = geTui.getNickname() + "点赞了你的漫画";
				break;
			case FOLLOW_TYPE:
				contentText = geTui.getNickname() + "关注了你";
				break;
			case COMMENT_TYPE:
				contentText = geTui.getNickname() + "评论了你的漫画";
				break;
			case REPLY_TYPE:
				contentText = geTui.getNickname() + "回复了你的评论";
				break;
			case NEWS_TYPE:
				contentText = geTui.getMessage();
				if (TPUtil.isStrEmpty("" + contentText)) {
					contentText = "来自触漫的一条新闻";
				}
				notificationIntent.putExtra(Constants.KEY_WEB_ID,
						geTui.getNews_id());
				break;
			case SHARE_TYPE:
				contentText = geTui.getNickname() + "分享了你的漫画";
				break;

			case SERIALIZE_TYPE:
				String statusText = "";
				if ("1".equals(geTui.getStatus())) {
					statusText = TPUtil.parseResString(context, R.string.gugu_mila_message_serialize_status1);
				} else if ("2".equals(geTui.getStatus())) {
					statusText = TPUtil.parseResString(context, R.string.gugu_mila_message_serialize_status2);
				} else if ("3".equals(geTui.getStatus())) {
					statusText = TPUtil.parseResString(context, R.string.gugu_mila_message_serialize_status3);
				}
				contentText = statusText.substring(0, statusText.indexOf("《") + 1)
						+ geTui.getGroup_name()
						+ statusText.substring(statusText.indexOf("》"));
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A339);//连载状态推送
				break;

			case SHOP_TYPE:
				contentText = geTui.getMessage();
				if (TPUtil.isStrEmpty("" + contentText)) {
					contentText = "素材包来了，么么哒";
				}
				notificationIntent.putExtra(ShopElementDetailActivity.ITEM_ID, geTui.getType_id());
				break;
			case TOPIC_TYPE:
				contentText = geTui.getMessage();
				if (TPUtil.isStrEmpty("" + contentText)) {
					contentText = "画题来了，么么哒";
				}
				notificationIntent.putExtra("KEY_TOPIC_ID", geTui.getType_id());
				break;
			// Cloud messages add no extra beyond the two common ones, so StartActivity must route
			// them from messageType and getType_id alone.
			case CLOUD_TYPE:
			case CLOUD_DIY_TYPE:
				contentText = geTui.getMessage();
				if (TPUtil.isStrEmpty("" + contentText)) {
					contentText = "素材包来了，么么哒";
				}
				break;
			default:
				break;
			}
		}

		// The request code matches the notification id, so each notice keeps its own
		// PendingIntent and extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, _notificationNum,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// setLatestEventInfo attaches the title, text and tap intent to the legacy Notification
		// object.
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		// AUTO_CANCEL removes the notice from the shade once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		CreateUtils.tracerr(this, "_notificationNum==" + _notificationNum);
		// Because the id is the counter, each stored message gets its own entry; after a process
		// restart the ids start over from 0 and can replace notices still showing.
		mNotificationManager.notify(_notificationNum, notification);

	}

	/**
	 * Looks at up to 100 running tasks and returns true when any of them has both its top and base
	 * activity in this app's package. It does not check which task is in front, and it returns
	 * false when the list is empty.
	 */
	private boolean isRunningChat(Context context) {
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(context.getPackageName())) {
				if (info
						.baseActivity.getPackageName().equals(context.getPackageName())) {
					isAppRunning = true;
					break;
				}
			}
		}
		return isAppRunning;
	}

	/**
	 * Called from parseJsonData on the receiver's thread with the new counter value after each
	 * successful insert.
	 */
	public static interface IGuGuPushReceiver {
		void onNotification(int num);
	}

}
