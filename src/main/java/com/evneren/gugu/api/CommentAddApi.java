/*
 * Posts a comment on a comic and reports the result through ICommentAddApiCallback. The comic id,
 * message, reply target and a fixed version "1" go both as POST body parameters and as a JSON
 * object. A progress dialog opens in onStart and is closed first thing in onFailure and onSuccess.
 * The response parses into JMCommonData. An OK status with alerts calls onComicCommentAddAlerts
 * and then onComicAddComments. An OK status without alerts calls only onComicAddComments. Any
 * other outcome goes to onCommentAddNetworkError.
 */
package com.evneren.gugu.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.TPUtil;

public class CommentAddApi extends API {

	public static String COMMENT_ADD = "?m=Api&c=Comic&a=comment_add";

	public CommentAddApi(Context context) {
		super(context);
	}

	public HttpHandler sendComment(String comic_id, String message,
			String reply_to, final ICommentAddApiCallback callBack) {
		RequestParams params = new RequestParams();
		// Body parameters carry the message exactly as given, with no escaping.
		params.addBodyParameter("comic_id", comic_id);
		params.addBodyParameter("message", message);
		params.addBodyParameter("reply_to", reply_to);
		params.addBodyParameter("version", "1");

		JsonObject jo = new JsonObject();
		jo.addProperty("comic_id", comic_id);
		// Only the JSON copy escapes angle brackets, for example "a<b" becomes "a&lt;b". A null
		// message throws here, before any request is made.
		jo.addProperty("message", message.replace("<", "&lt;").replace(">", "&gt;"));
		jo.addProperty("reply_to", reply_to);
		jo.addProperty("version", "1");
		HttpHandler res = _callApi(HttpRequest.HttpMethod.POST, params,
				constructApi(COMMENT_ADD), jo,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						TPUtil.stopProgressDialog();
						// With a callback, the raw library message is passed on; without one,
						// _failed shows a localized text plus the exception code.
						if (null != callBack) {
							callBack.onCommentAddNetworkError(msg);
						} else {
							_failed(_ctx.getString(R.string.api_failure) + " "
									+ exception.getExceptionCode(), false);
						}
					}

					@Override
					public void onStart() {
						TPUtil.startProgressDialog(
								_ctx.getString(R.string.processing), _ctx,
								false);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// Closing the dialog before parsing means it closes even when parsing
						// throws.
						TPUtil.stopProgressDialog();
						CreateUtils.trace(CommentAddApi.this, "SendComment", _ctx
								.getString(R.string.commented_succeed));
						CreateUtils.trace(CommentAddApi.this, "SendComment()"
								+ " request success " + response.result);
						// Parse errors and a null status are reported to the callback as errors.
						try {
							JMCommonData list_data = JSONHelper.getObject(
									response.result, JMCommonData.class);
							if (list_data != null
									&& list_data.getStatus().equals(
											HTTP_STATUS_OK)) {
								// An OK status with null data makes no callback at all.
								if (list_data.getData() != null) {
									if (list_data.getData().getAlerts() != null
											&& list_data.getData().getAlerts()
													.size() > 0) {
										// Only the first alert is used, and any further alerts are
										// dropped.
										Alerts alerts = list_data.getData()
												.getAlerts().get(0);
										// When the first alert is null, neither callback fires,
										// not even onComicAddComments.
										if (alerts != null && callBack != null) {
											callBack.onComicCommentAddAlerts(alerts);
											callBack.onComicAddComments(list_data.getData().getComment_id());
										}
									} else {
										if (callBack != null) {
											callBack.onComicAddComments(list_data.getData().getComment_id());
										}
									}
								}
							} else {
								// A non-OK status is traced and reported to the callback.
								CreateUtils.trace(this, "SendComment", _ctx
										.getString(R.string.commented_fail));
								if (callBack != null) {
									callBack.onCommentAddNetworkError(_ctx
											.getString(R.string.commented_fail));
								}
							}
						} catch (Exception ex) {
							// This also catches exceptions thrown from inside the callback
							// methods, so onCommentAddNetworkError can follow a call to
							// onComicAddComments that has already run.
							if (callBack != null) {
								callBack.onCommentAddNetworkError(_ctx
										.getString(R.string.commented_fail));
							}
						}
					}
				});

		return res;
	}

	/**
	 * On success, onComicCommentAddAlerts is always called before onComicAddComments.
	 */
	public interface ICommentAddApiCallback {
		public void onCommentAddNetworkError(String msg);

		public void onComicCommentAddAlerts(Alerts alerts);

		public void onComicAddComments(String comment_id);
	}

}
