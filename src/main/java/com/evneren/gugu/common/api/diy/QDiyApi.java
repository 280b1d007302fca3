/*
 * Wraps the server calls for the DIY avatar resources: base models, expression and action lists,
 * part lists and details, and the NEW markers on categories. Each public method builds a request
 * with method code 0 and URL parameters, then sends it with a RequestCallback that gets the
 * current Activity, or null when the context is gone or is not an Activity. On success the
 * ApiResult is turned into a typed model and passed to the caller's listener. On failure only the
 * exception is forwarded and the message string is dropped. The only state the methods share is
 * the weak context reference, so an instance can be reused for any number of calls.
 */
package com.evneren.gugu.common.api.diy;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.model.diy.BodyResInfoList;
import com.evneren.gugu.common.model.diy.FaceResInfo;
import com.evneren.gugu.common.model.diy.QDiyBaseList;
import com.evneren.gugu.common.model.diy.ResInfoList;
import com.evneren.gugu.common.model.diy.SimpleResList;

import java.lang.ref.WeakReference;

public class QDiyApi {

	/**
	 * Page size callers can pass as pageSize; no method here fills it in when a caller leaves it
	 * out.
	 */
	public final static int DEFAUL_PAGE_SIZE = 20;
	/**
	 * Sent as the is_old URL parameter: getQDIYBaseList maps true to "1" and false to "0".
	 */
	public static final String IS_OLD_TRUE = "1";
	public static final String IS_OLD_FALSE = "0";
	// 性别 0 女 1 男 2 保密
	public final static int SEX_UNSET = 2;

	public final static int SEX_FEMALE = 0;

	public final static int SEX_MALE = 1;

	// 请求类型，1表情 2动作
	public final static int TYPE_FACE = 1;

	/**
	 * Codes for the type URL parameter in getDiyBaseResList; TYPE_FACE (1) asks for expressions
	 * and TYPE_ACTION (2) for actions.
	 */
	public final static int TYPE_ACTION = 2;

	/**
	 * Held weakly so that a pending API object does not keep a destroyed Activity in memory; get()
	 * may return null once the context has been collected.
	 */
	private WeakReference<Context> ctx;

	public QDiyApi(Context _ctx) {
		ctx = new WeakReference<Context>(_ctx);
	}

	/**
	 * Returns the context only while it is still reachable and is an Activity; an Application
	 * context or a collected one gives null, and that null is what every RequestCallback below
	 * receives.
	 */
	private Activity getActivity() {
		if (ctx.get() != null && ctx.get() instanceof Activity) {
			return (Activity) ctx.get();
		}
		return null;
	}

	/**
	 * 获取底模数据
	 *
	 * @param sex
	 *            性别
	 * @param isOld
	 *            是否老版
	 */
	public void getQDIYBaseList(String specified_res_id, int sex, boolean isOld, final IGetQDIYBaseResList callback) {
		// res_ids is passed through as given, so a null specified_res_id goes to addUrlParams
		// unchanged; the result is parsed into QDiyBaseList.
		Request.build(ACTION_GET_BASE_CHARACTER).setMethod(0).addUrlParams("sex", String.valueOf(sex))
				.addUrlParams("res_ids", specified_res_id).addUrlParams("is_old", isOld ? IS_OLD_TRUE : IS_OLD_FALSE).sendRequest(new RequestCallback(getActivity()) {
					@Override
					protected void onSuccess(ApiResult data) {
						callback.onGetQDIYBaseResListSuccess(data.getSuccess(QDiyBaseList.class));
					}

					@Override
					protected void onFail(Exception e, String msg) {
						// The msg argument is dropped; listeners see only the exception.
						callback.onGetQDIYBaseResListFail(e);
					}
				});
	}

	/**
	 * 获取diy base 下的资源列表
	 * @param type   资源类型 1 表情 2 动作
	 * @param sex   性别 (0:女 1:男 2保密)
	 * @param action_res_id      根据性别传底模ID 获得动作列表
	 * @param page  分页
	 * @param pageSize    每页数量
	 */
    public void getDiyBaseResList(int type, int sex, String action_res_id, final int page,final int pageSize, final IGetSimpleResList callback) {
        // Expects page and pageSize from the caller and does not fall back to DEFAUL_PAGE_SIZE;
        // for example page 2 with pageSize 20 sends page=2&pagesize=20 along with type, sex and
        // action_res_id.
        Request.build(ACTION_GET_RES_LIST).setMethod(0).addUrlParams("type", String.valueOf(type))
                .addUrlParams("sex", String.valueOf(sex)).addUrlParams("action_res_id", action_res_id).addUrlParams("pagesize", String
                        .valueOf(pageSize)).addUrlParams("page", String.valueOf(page))
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult data) {
                        callback.onGetSimpleResListSuccess(data.getSuccess(SimpleResList.class));
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        callback.onGetSimpleResListFail(e);
                    }
                });
    }

	/**
	 * 获取base_res_id下表情资源
	 * @param base_res_id 底模id
	 * @param sex  性别
	 * @param res_ids    res_id集合
	 */
	public void getQDiyBaseRes(String base_res_id, int  sex, String res_ids,final IGetQDIYFactInfo callback){
		// Sends the same three parameters as getQDiyActionRes; the two methods differ only in the
		// action string and in the model the result is parsed into (FaceResInfo here).
		Request.build(ACTION_GET_BASE_RES_INFO).setMethod(0)
				.addUrlParams("base_res_id",base_res_id)
				.addUrlParams("sex",String.valueOf(sex))
				.addUrlParams("res_ids",res_ids)
				.sendRequest(new RequestCallback(getActivity())
		{
			@Override
			protected void onSuccess(ApiResult data) {
				callback.onGetQDIYFactInfoSuccess(data.getSuccess(FaceResInfo.class));
			}

			@Override
			protected void onFail(Exception e, String msg) {
				callback.onGetQDIYFactInfoFail(e);
			}
		});
	}

	/***
	 * 获取base_res_id 下动作资源
	 */
	public void getQDiyActionRes(String base_res_id, int  sex, String res_ids,final IGetQDIYBodyList callback){
		// Action counterpart of getQDiyBaseRes; the response is parsed into BodyResInfoList.
		Request.build(ACTION_GET_ACTION_RES_INFO).setMethod(0)
				.addUrlParams("base_res_id",base_res_id)
				.addUrlParams("sex",String.valueOf(sex))
				.addUrlParams("res_ids",res_ids)
				.sendRequest(new RequestCallback(getActivity())
				{
					@Override
					protected void onSuccess(ApiResult data) {
						callback.onGetQDIYBodyListSuccess(data.getSuccess(BodyResInfoList.class));
					}

					@Override
					protected void onFail(Exception e, String msg) {
						callback.onGetQDIYBodyListFail(e);
					}
				});
	}

	/**
	 * diy部分资源获取
	 * @param category_id  分类的 id
	 */
    public void getQDiyPartResLit(String base_res_id, int category_id, int sex, final int page,final int pageSize, final IGetSimpleResList callback) {
        // Same paging scheme as getDiyBaseResList, but filtered by base model and category id; it
        // reuses IGetSimpleResList, so one listener can serve both list calls.
        Request.build(ACTION_GET_PART_RES_LIST).setMethod(0).addUrlParams("base_res_id", base_res_id).addUrlParams
                ("category_id", String.valueOf(category_id)).addUrlParams("sex", String.valueOf(sex))
                .addUrlParams("page", String.valueOf(page))
                .addUrlParams("pagesize", String.valueOf(pageSize)).sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult data) {
                callback.onGetSimpleResListSuccess(data.getSuccess(SimpleResList.class));
            }

            @Override
            protected void onFail(Exception e, String msg) {
                callback.onGetSimpleResListFail(e);
            }
        });
    }

	/**
	 * 根据ID 获取diy资源信息
	 * @param sex 0 女 1男
	 */
	public void getQDiyPartRes(String base_res_id, String part_res_id, int sex, final IGetQDIYResInfo callback) {
		// Looks up one part by its id under a base model; the result is parsed into ResInfoList.
		Request.build(ACTION_GET_PART_RES_INFO).setMethod(0).addUrlParams("base_res_id", base_res_id).addUrlParams
				("part_res_id", part_res_id).addUrlParams("sex", String.valueOf(sex)).sendRequest(new RequestCallback(getActivity()) {
			@Override
			protected void onSuccess(ApiResult data) {
				callback.onGetResInfoSuccess(data.getSuccess(ResInfoList.class));
			}

			@Override
			protected void onFail(Exception e, String msg) {
				callback.onGetResInfoFail(e);
			}
		});
	}

	/**
	 * 查询是否有新资源
	 */
	public void getQDiyResNewTag(int sex, int parent_id, final IGetQDIYResNewTag callback){
		Request.build(ACTION_HAS_NEW_RES)
				.setMethod(0)
				.addUrlParams("sex",String.valueOf(sex))
				.addUrlParams("parent_id",String.valueOf(parent_id))
				.sendRequest(new RequestCallback(getActivity()) {
					@Override
					protected void onSuccess(ApiResult data) {
						// Counts as success only when the payload is a JSON object; a missing
						// payload, an array or a primitive goes to the fail callback as a new
						// Exception.
						if(data.getData() != null && data.getData().isJsonObject())
							callback.onGetQDIYNewTagSuccess(data.getData().getAsJsonObject());
						else callback.onGetQDIYNewTagFail(new Exception("Not found json object." ));
					}

					@Override
					protected void onFail(Exception e, String msg) {
						callback.onGetQDIYNewTagFail(e);
					}
				});
	}

	/**
	 * 去掉QDiy表情，动作的NEW标记
	 */
	public void removeResCategoryNewTag(int sex, int category_id, final IRemoveNewTag callback){
		Request.build(ACTION_REMOVE_NEW_TAG)
				.setMethod(0)
				.addUrlParams("sex",String.valueOf(sex))
				.addUrlParams("category_id",String.valueOf(category_id))
				.sendRequest(new RequestCallback(getActivity()) {
					// The success body is empty, so onRemoveNewTagSuccess is not called from here;
					// only failures reach the listener.
					@Override
					protected void onSuccess(ApiResult data) {
					}

					@Override
					protected void onFail(Exception e, String msg) {
						callback.onRemoveNewTagFail(e);
					}
				});
	}



	/**
	 * Each listener interface pairs one success method with one failure method, and each request
	 * calls exactly one of them, except removeResCategoryNewTag.
	 */
	public interface IGetQDIYBaseResList {
		void onGetQDIYBaseResListSuccess(QDiyBaseList qdiybaseReslist);
		void onGetQDIYBaseResListFail(Exception e);
	}
	public interface IGetSimpleResList {
		void onGetSimpleResListSuccess(SimpleResList simpleReslist);
		void onGetSimpleResListFail(Exception e);
	}
	public interface IGetQDIYFactInfo {
		void onGetQDIYFactInfoSuccess(FaceResInfo faceInfo);
		void onGetQDIYFactInfoFail(Exception e);
	}
	public interface IGetQDIYBodyList{
		void onGetQDIYBodyListSuccess(BodyResInfoList qdiyBodyList);
		void onGetQDIYBodyListFail(Exception e);
	}
	public interface IGetQDIYResInfo {
		void onGetResInfoSuccess(ResInfoList resInfo);

		void onGetResInfoFail(Exception e);
	}
	public interface IGetQDIYResNewTag {
		/**
		 * Gets the raw response object, not a parsed model; the caller reads the fields itself.
		 */
		void onGetQDIYNewTagSuccess(JsonObject jsonObject_result);
		void onGetQDIYNewTagFail(Exception e);
	}
	public interface IRemoveNewTag{
		void onRemoveNewTagSuccess(boolean success);
		void onRemoveNewTagFail(Exception e);
	}
	/**
	 * Action query strings passed to Request.build; they are static but not final, so they can be
	 * reassigned at runtime.
	 */
	public static String ACTION_GET_BASE_CHARACTER = "?m=Api&c=Qdiy&a=get_base_character";
	public static String ACTION_GET_BASE_RES_INFO = "?m=Api&c=Qdiy&a=get_base_res_info";
	public static String ACTION_GET_ACTION_RES_INFO = "?m=Api&c=Qdiy&a=get_action_res_info";
	public static String ACTION_GET_RES_LIST = "?m=Api&c=Qdiy&a=get_base_res_list";
	public static String ACTION_GET_PART_RES_INFO = "?m=Api&c=Qdiy&a=get_part_res_info";
	public static String ACTION_GET_PART_RES_LIST = "?m=Api&c=Qdiy&a=get_part_res_list";
	public static String ACTION_REMOVE_NEW_TAG = "?m=Api&c=Qdiy&a=remove_res_category_new_tag";
	public static String ACTION_HAS_NEW_RES = "?m=Api&c=Qdiy&a=has_new_res";
}
