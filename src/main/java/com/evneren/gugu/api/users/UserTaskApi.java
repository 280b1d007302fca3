/*
 * Posts a user_id to the my_task endpoint under c=User and delivers the result as a UserTaskInfo
 * to a delegate held on the object. getUserTask puts user_id in the POST body and in a JSON copy
 * for _callApi. The success handler runs parseData, converts the element with Gson and calls
 * onUserTaskSuccess, and sends an empty result to onUserTaskServiceError. A transport failure goes
 * to onUserTaskNetworkError and then to _failed. Replacing or clearing the delegate before the
 * reply changes which object, if any, is told.
 */
package com.evneren.gugu.api.users;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.userpackage.UserTaskInfo;

public class UserTaskApi extends BaseApi {

  /**
   * Despite the name, this constant holds the my_task query under c=User, not a profile path.
   */
  public static String USER_PROFILE="?m=Api&c=User&a=my_task";

  public static interface IUserTaskCallBack {
    public void onUserTaskSuccess(UserTaskInfo userTaskInfo);
    public void onUserTaskNetworkError(HttpException exception, String msg);
    public void onUserTaskServiceError();
  }

  /**
   * Set by the constructor or setDelegate and nulled by destroy. The callback reads it at reply
   * time.
   */
  private IUserTaskCallBack iUserTaskCallBack;

  public UserTaskApi(Context ctx, IUserTaskCallBack iUserTaskCallBack) {
    super(ctx);
    this.iUserTaskCallBack = iUserTaskCallBack;
  }

  public IUserTaskCallBack getDelegate() {
    return iUserTaskCallBack;
  }

  public void setDelegate(IUserTaskCallBack d) {
    iUserTaskCallBack = d;
  }

  @Override
  public void destroy() {
    super.destroy();
    iUserTaskCallBack = null;
  }

  /**
   * user_id travels in the POST body rather than the query string, and also in the JSON copy given
   * to _callApi. Its value is passed on as given.
   */
  public HttpHandler getUserTask(String user_id) {
    RequestParams params = new RequestParams();
    params.addBodyParameter("user_id", user_id);
    JsonObject queryData=new JsonObject();
    queryData.addProperty("user_id", user_id);
    HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, params, constructApi(USER_PROFILE),
            queryData, new RequestCallBack<String>() {
      @Override
      public void onLoading(long total, long current, boolean isUploading) {
      }

      @Override
      public void onStart() {
      }

      @Override
      public void onSuccess(ResponseInfo<String> response) {
        CreateUtils.trace(UserTaskApi.this, "getUserProfile() request success " + response.result);
        try {
          // A null or JSON-null element counts as nothing parsed and takes the service-error
          // branch.
          JsonElement dataElement = parseData(response, false);
          if (dataElement != null && !dataElement.isJsonNull()) {
            if (iUserTaskCallBack != null) {
              UserTaskInfo u = null;
              // Conversion and onUserTaskSuccess share one try. Any exception from either is
              // printed; a failed conversion also reports a service error.
              try {
                u = new Gson().fromJson(dataElement, UserTaskInfo.class);
                iUserTaskCallBack.onUserTaskSuccess(u);
              } catch (Exception e) {
                e.printStackTrace();
                // The delegate was checked non-null before this try. u stays null only when
                // fromJson threw, so an exception inside onUserTaskSuccess is printed without a
                // service error.
                if (u == null) {
                  iUserTaskCallBack.onUserTaskServiceError();
                }
              }

            }
          } else {
            CreateUtils.trace(UserTaskApi.this, "getUserProfile() request error nothing parsed.");
            if (iUserTaskCallBack != null) {
              iUserTaskCallBack.onUserTaskServiceError();
            } else {
              // parseError runs only when no delegate is set to hear the service error.
              parseError(response, false);
            }
          }
        } catch (Exception e) {
        }
      }

      @Override
      public void onFailure(HttpException exception, String msg) {
        if (iUserTaskCallBack != null) {
          iUserTaskCallBack.onUserTaskNetworkError(exception, msg);
        }
        // Runs after the delegate, or without one, and appends the exception code to the
        // api_failure text.
        _failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(), false);
      }
    });
    return httpHandler;
  }

}
