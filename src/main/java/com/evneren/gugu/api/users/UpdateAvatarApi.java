/*
 * Uploads a local image through QiniuManager and, for an avatar, records the resulting key with
 * the user_edit_avatar endpoint. uploadAvatar chains the upload into updateAvatar, while
 * uploadGroupTitleImg only hands the key to its listener. updateAvatar posts the key both as body
 * parameters and as a JSON object, and reports results to two optional receivers: the
 * IUpdateAvatarCallback given at construction and the per-call RequestCallBack. destroy clears the
 * delegate, so later responses reach only the per-call callback. _ctx must be an Activity, because
 * both upload methods cast it for QiniuManager.
 */
package com.evneren.gugu.api.users;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.qiniu.QiniuManager;

import java.io.File;

/**
 * User/user_edit_avatar
 *
 */
public class UpdateAvatarApi extends BaseApi
{
    /**
     * Optional; each use is null-checked, and destroy sets it to null.
     */
    private IUpdateAvatarCallback _delegate;

    public final static String QINIU_USERS_AVATARS_PATH = "app/users/avatars";
    /**
     * Both upload methods store under this prefix plus the file name; a realFileName of x.jpg
     * gives the key app/users/groupTitleImage/x.jpg on Android's "/" separator.
     */
    public final static String QINIU_USERS_GROUPTITLEIMAGE_PATH = "app/users/groupTitleImage";
    public static String USER_EDIT_AVATAR = "?m=Api&c=User&a=user_edit_avatar";

    /**
     * Avatar接口的异步回调处理接口
     *
     * @param ctx      上下文
     * @param delegate IUpdateAvatarCallback接口
     */
    public UpdateAvatarApi(Context ctx, IUpdateAvatarCallback delegate)
    {
        super(ctx);
        this._delegate = delegate;
    }

    @Override
    public void destroy()
    {
        super.destroy();
        this._delegate = null;
    }

    /**
     * 上传图片到七牛，成功后再更新头像
     */
    public void uploadAvatar(String tempPath, RequestCallBack<String> callBack)
    {
        // The stored key is the prefix plus this name, so the same name always gives the same key.
        final String realFileName = TPUtil.stripFilename(tempPath);
        final RequestCallBack<String> mCallBack = callBack;
        QiniuManager.getInstance((Activity)_ctx).upload(tempPath, QINIU_USERS_GROUPTITLEIMAGE_PATH + File.separator + realFileName, new QiniuManager.IQiniuDelegate()
        {
            @Override
            public void onUploadSuccess(String key)
            {
                // The avatar is updated only after the upload succeeds. An upload failure is
                // reported to callBack through onFailure.
                updateAvatar(key, mCallBack);
            }

            @Override
            public void onUploadFailure(String key)
            {
                // With no callBack an upload failure reaches no one.
                if (mCallBack != null)
                {
                    // The failed key is passed in the message argument of onFailure.
                    mCallBack.onFailure(new HttpException("upload failed"), key);
                }
            }
        });
    }

    public void uploadGroupTitleImg(String tempPath, final OnGetImgUrlListener mCallBack)
    {
        final String realFileName = TPUtil.stripFilename(tempPath);
        QiniuManager.getInstance((Activity)_ctx).upload(tempPath, QINIU_USERS_GROUPTITLEIMAGE_PATH + File.separator + realFileName, new QiniuManager.IQiniuDelegate()
        {
            @Override
            public void onUploadSuccess(String key)
            {
            	CreateUtils.trace(UpdateAvatarApi.this, "key ==" +key);
            	// On success only the listener receives the key; on failure below it is only
            	// traced and the listener is not called.
            	if (mCallBack!=null) {
            		mCallBack.onGetImgUrl(key);
				}
            }

            @Override
            public void onUploadFailure(String key)
            {
            	CreateUtils.trace(UpdateAvatarApi.this, "上传图片失败", "上传图片失败");
            }
        });
    }
    public interface OnGetImgUrlListener{
    	public void onGetImgUrl( String key);
    }

    /**
     * avatar is the storage key returned by the upload; the returned handler lets the caller
     * cancel the request.
     */
    public HttpHandler updateAvatar(String avatar, final RequestCallBack<String> callBack)
    {
        RequestParams params = new RequestParams();
        params.addBodyParameter("avatar", avatar);
        params.addBodyParameter("version", "1");
        
        JsonObject queryData = new JsonObject();
        queryData.addProperty("avatar", avatar);
        queryData.addProperty("version", "1");

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, params, API.constructApi(USER_EDIT_AVATAR), queryData, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException exception, String msg)
            {
                // The delegate hears every failure; callBack then gets it too, and _failed reports
                // the api_failure text plus the exception code only when there is no callBack.
                if (_delegate != null)
                {
                    _delegate.onUpdateAvatarNetworkError(exception, msg);
                }
                if (callBack != null)
                {
                    callBack.onFailure(exception, msg);
                }
                else
                {
                    _failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(), false);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading)
            {
                // Upload progress is forwarded so the caller can show it.
                if (callBack != null)
                {
                    callBack.onLoading(total, current, isUploading);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> response)
            {
                CreateUtils.trace(UpdateAvatarApi.this, "updateAvatar()"+" request success " + response.result);

                JsonElement dataElement = parseData(response, false);
                if (dataElement != null)
                {
                    // The delegate is told first, and its exceptions are printed so that
                    // callBack.onSuccess still runs.
                    if (_delegate != null) {
						try {
							_delegate.onUpdateAvatarSuccess(dataElement);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
                    if (callBack != null) {
						// callBack receives the raw response, not the parsed data element.
						callBack.onSuccess(response);
					}
                }
                else
                {
                	CreateUtils.trace(UpdateAvatarApi.this, "updateAvatar() request error nothing parsed.");

                    // On a parse failure callBack is not told; only the delegate is, or parseError
                    // runs when there is no delegate.
                    if (_delegate != null)
                    {
                        _delegate.onUpdateAvatarServiceError();
                    }
                    else
                    {
                        parseError(response, false);
                    }
                }
            }
        });
        return httpHandler;
    }

    /**
     * updateAvatar接口callback
     */
    public interface IUpdateAvatarCallback
    {
        public void onUpdateAvatarSuccess(JsonElement dataElement);

        public void onUpdateAvatarServiceError();

        public void onUpdateAvatarNetworkError(HttpException exception, String response);
    }
}
