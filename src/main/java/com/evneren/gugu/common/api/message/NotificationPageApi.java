/*
 * Fetches the notification summary with a GET request carrying version=2 and parses it into
 * NotificationData. Each NotificationStatus is then given a display name and an icon, chosen by
 * its numeric type, before the whole object goes to the callback. A request failure calls
 * onNotificationPageApiError. A response that is not a success reaches neither callback.
 */
package com.evneren.gugu.common.api.message;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.message.domain.NotificationPage.NotificationData;
import com.evneren.gugu.modules.message.domain.NotificationPage.NotificationStatus;

import java.lang.ref.WeakReference;
import java.util.List;

public class NotificationPageApi {
	public static final int POSITION_SHOP = 5;
	private NotificationPageApiCallback mCallback;
	private static final String ACTION = "?m=Api&c=Notification&a=notification_page";
	private Request request;
	private WeakReference<Activity> mAct;
	private Context context;


	public interface NotificationPageApiCallback {

		void onNotificationPageApiError();

		void onNotificationPageApiSucceed(NotificationData notificationData);

	}

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException.
	 */
	public NotificationPageApi(Context context,
			NotificationPageApiCallback mCallback) {
		this.mCallback = mCallback;
		this.context = context;
		// Only a weak reference to the activity is kept, so the value handed to RequestCallback
		// may be null if the activity has been collected.
		mAct = new WeakReference<Activity>((Activity) context);
	}

	public void initData(){
		// The built request is stored in the field but is not read again in this class.
		request = Request.build(ACTION)
				.setMethod(0)
				.addUrlParams("version", "2")
						.sendRequest(new RequestCallback(mAct.get()) {
							@Override
							protected void onSuccess(ApiResult response) {
								if (response.isSuccess()){
									if (mCallback != null) {
										/**"1:vdo_comment, 2:vdo_like, 3:fan_follow, \
											4:vdo_share, 5:vdo_gift, 6:vdo_profile, 7:vdo_tips"*/
										NotificationData retNotificationData = JSONHelper.fromJson(response.getData(), NotificationData.class);
										// The list is changed in place, and the same
										// NotificationData object is handed to the callback.
										List<NotificationStatus>  list = retNotificationData.getNotification_status();
										// These defaults and the chosen values are declared
										// outside the loop. A type that matches no case keeps the
										// values of the previous item. For example, with types [2,
										// 9], the second item also gets the like string and icon,
										// and a first item of unknown type gets app_name and
										// create_comic_default.
										int tip_res = R.string.app_name;
										int icon_res = R.drawable.create_comic_default;
										for (int i = 0; i < list.size(); i++) {
											switch (list.get(i).getType()) {
												case 1:
													tip_res = R.string.gugu_ma_item_comment;
													icon_res = R.drawable.message_tucao;
													break;
												case 2:
													tip_res = R.string.gugu_ma_item_like;
													icon_res = R.drawable.message_dianzan;
													break;
												case 3:
													tip_res = R.string.gugu_ma_item_follow;
													icon_res = R.drawable.message_guanzhu;
													break;
												case 4:
													tip_res = R.string.gugu_ma_item_share;
													icon_res = R.drawable.gugu_message_share;
													break;
												case 6:
													tip_res = R.string.gugu_tasks_annunciate_text_tasks_comic;
													icon_res = R.drawable.message_zuopin;
													break;
												case 5:
													tip_res = R.string.gugu_ma_item_award;
													icon_res = R.drawable.message_dashang;
													break;
												case 7:
													tip_res = R.string.gugu_ma_item_notice;
													icon_res = R.drawable.gugu_message_notice;
													break;
												case 8:
													tip_res = R.string.gugu_ma_item_shop;
													icon_res = R.drawable.gugu_message_shop;
												default:
													break;
											}
											list.get(i).setIconRes(icon_res);
											// The name is resolved from the string resource
											// through the context passed to the constructor.
											list.get(i).setName(context.getString(tip_res));
										}
										mCallback.onNotificationPageApiSucceed(retNotificationData);
									}
								}
							}

							@Override
							protected void onFail(Exception exception, String msg) {
								if (mCallback != null) {
									mCallback.onNotificationPageApiError();
								}
							}
						});
	}
}
