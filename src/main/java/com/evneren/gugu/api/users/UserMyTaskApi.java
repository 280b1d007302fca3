/*
 * Fetches task data from the my_task endpoint under c=Task and delivers it as a UserNewTaskInfo to
 * a delegate stored on the object. getUserMyTask sends an empty GET parameter map through
 * _callApi. On success, parseData extracts a JSON element and Gson converts it, while an empty
 * result goes to onUserTaskServiceError. A transport failure goes to onUserTaskNetworkError and
 * then to _failed. The delegate is read when each callback fires, not when the request starts, so
 * setDelegate or destroy before the reply changes or silences who hears it.
 */
package com.evneren.gugu.api.users;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.userpackage.UserNewTaskInfo;

import java.util.HashMap;

public class UserMyTaskApi extends BaseApi {

  /**
   * Despite the name, this constant holds the my_task query of the Task controller.
   */
  public static String USER_PROFILE="?m=Api&c=Task&a=my_task";

  public static interface IUserMyTaskCallBack {
    public void onUserTaskSuccess(UserNewTaskInfo userTaskInfo);
    public void onUserTaskNetworkError(HttpException exception, String msg);
    public void onUserTaskServiceError();
  }

  /**
   * Set by the constructor or setDelegate and cleared by destroy. Every use checks it for null
   * first.
   */
  private IUserMyTaskCallBack iUserTaskCallBack;

  public UserMyTaskApi(Context ctx, IUserMyTaskCallBack iUserTaskCallBack) {
    super(ctx);
    this.iUserTaskCallBack = iUserTaskCallBack;
  }

  public IUserMyTaskCallBack getDelegate() {
    return iUserTaskCallBack;
  }

  public void setDelegate(IUserMyTaskCallBack d) {
    iUserTaskCallBack = d;
  }

  @Override
  public void destroy() {
    super.destroy();
    // Cleared after super.destroy(), so a reply arriving later finds no delegate and the
    // empty-result branch falls back to parseError.
    iUserTaskCallBack = null;
  }

  public HttpHandler getUserMyTask() {
    HashMap<String, String> mParam = new HashMap<>();
    HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(mParam, HttpRequest.HttpMethod.GET),
            constructApi(USER_PROFILE), getJsonData(mParam), new RequestCallBack<String>() {
      @Override
      public void onLoading(long total, long current, boolean isUploading) {
      }

      @Override
      public void onStart() {
      }

      @Override
      public void onSuccess(ResponseInfo<String> response) {
        CreateUtils.trace(UserMyTaskApi.this, "getUserProfile() request success " + response.result);
        try {
          // A null or JSON-null element from parseData is treated as nothing parsed.
          JsonElement dataElement = parseData(response, false);
          if (dataElement != null && !dataElement.isJsonNull()) {
            if (iUserTaskCallBack != null) {
              UserNewTaskInfo u = null;
              // Gson conversion and onUserTaskSuccess share one try. An exception from either is
              // printed; a failed conversion also reports a service error.
              try {
                u = new Gson().fromJson(dataElement, UserNewTaskInfo.class);
                iUserTaskCallBack.onUserTaskSuccess(u);
              } catch (Exception e) {
                e.printStackTrace();
                // u stays null only when fromJson threw. An exception from the delegate's own
                // onUserTaskSuccess is therefore printed without a second callback.
                if (u == null && iUserTaskCallBack != null) {
                  iUserTaskCallBack.onUserTaskServiceError();
                }
              }

            }
          } else {
            CreateUtils.trace(UserMyTaskApi.this, "getUserProfile() request error nothing parsed.");
            if (iUserTaskCallBack != null) {
              iUserTaskCallBack.onUserTaskServiceError();
            } else {
              // parseError runs only when no delegate exists to hear the service error.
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
        // Runs whether or not a delegate was told, and appends the exception code to the
        // api_failure text.
        _failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(), false);
      }
    });
    return httpHandler;
  }

}
