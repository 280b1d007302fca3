package com.evneren.gugu.api.comicgroup;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.GroupEditData;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;

/**
 * 漫画集编辑api
 */
public class GroupEditApi extends BaseApi {

	public static final String GROUP_EDIT = "?m=Api&c=Comic&a=group_edit";
	/**
	 * Reused by every call on this instance. All three keys are overwritten each time.
	 */
	private HashMap<String, String> mParam = new HashMap<>();

	public GroupEditApi(Context ctx) {
		super(ctx);
	}

	/**
	 * Renames a comic group and sets its title image, sent by GET. Only a body whose status is
	 * HTTP_STATUS_OK counts as success.
	 */
	public HttpHandler editGroup(String group_id, String group_name, String title_image, final IGroupEditApiCallback mCallBack) {
		mParam.put("id", group_id);
		mParam.put("name", group_name);
		mParam.put("title_image", title_image);
		HttpHandler httpHandler = this._callApi(HttpRequest.HttpMethod.GET,
				getRequestParam(mParam, HttpRequest.HttpMethod.GET),
				constructApi(GROUP_EDIT),
				getJsonData(mParam), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(GroupEditApi.this, "response.result = " + responseInfo.result);
						try {
							GroupEditData data = JSONHelper.getObject(responseInfo.result, GroupEditData.class);
							// A null parse or another status is reported as a failure. Any exception
							// from parsing or from onEditSuccess is reported as a failure.
							if (data != null && API.HTTP_STATUS_OK.equals(data.getStatus())) {
								if (mCallBack != null) {
									mCallBack.onEditSuccess(data.getData());
								}
							} else if (mCallBack != null) {
								mCallBack.onEditFailure();
							}
						} catch (Exception e) {
							if (mCallBack != null) {
								mCallBack.onEditFailure();
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						if (mCallBack != null) {
							mCallBack.onEditFailure();
						}
					}
				});
		return httpHandler;
	}

	public interface IGroupEditApiCallback {
		void onEditSuccess(GroupEditData.MyComicGroupCountData data);

		void onEditFailure();
	}
}
