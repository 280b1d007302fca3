/*
 * Sends a task_receive request for a task type and, on a non-empty reply, hands the caller's own
 * task id and coin value back through the delegate. getReceiveTask puts type_id in a GET map for
 * _callApi. The reply is only checked for a parsed data element, whose contents are not read. The
 * id and coin reported on success are therefore the ones passed in, not values from the server.
 * Network failures go to onUserTaskReceiveNetworkError and then _failed, and an empty result goes
 * to onUserTaskReceiveServiceError.
 */
package com.evneren.gugu.api.users;

import android.content.Context;

import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;

import java.util.HashMap;

public class UserTask_ReceiveApi extends BaseApi {

  public static String USER_PROFILE="?m=Api&c=Task&a=task_receive";

  public static interface IUserTask_ReceiveCallBack {
    public void onUserTaskReceiveSuccess(int task_id, String coin);
    public void onUserTaskReceiveNetworkError(HttpException exception, String msg);
    public void onUserTaskReceiveServiceError();
  }


  /**
   * Set by the constructor or setDelegate and nulled by destroy. It is read when the reply
   * arrives, so a later setDelegate redirects a pending result.
   */
  private IUserTask_ReceiveCallBack iUserTaskCallBack;

  public UserTask_ReceiveApi(Context ctx, IUserTask_ReceiveCallBack iUserTaskCallBack) {
    super(ctx);
    this.iUserTaskCallBack = iUserTaskCallBack;
  }

  public IUserTask_ReceiveCallBack getDelegate() {
    return iUserTaskCallBack;
  }

  public void setDelegate(IUserTask_ReceiveCallBack d) {
    iUserTaskCallBack = d;
  }

  @Override
  public void destroy() {
    super.destroy();
    iUserTaskCallBack = null;
  }

  /**
   * id and coin are captured by the callback but not sent. For example, getReceiveTask("a", 7,
   * "20") sends only type_id=a and, on success, calls onUserTaskReceiveSuccess(7, "20").
   */
  public HttpHandler getReceiveTask(String type_id, final int id, final  String coin) {
    HashMap<String, String> mParam = new HashMap<>();
    mParam.put("type_id",type_id);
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
        CreateUtils.trace(UserTask_ReceiveApi.this, "getUserProfile() request success " + response.result);
        try {
          JsonElement dataElement = parseData(response, false);
          // Any non-null, non-JSON-null element counts as success, and its contents are ignored.
          if (dataElement != null && !dataElement.isJsonNull()) {
            if (iUserTaskCallBack != null) {

              try {
                iUserTaskCallBack.onUserTaskReceiveSuccess(id, coin);
              } catch (Exception e) {
                // An exception thrown by the delegate is printed and not turned into a service
                // error.
                e.printStackTrace();
              }

            }
          } else {
            CreateUtils.trace(UserTask_ReceiveApi.this, "getUserProfile() request error nothing parsed.");
            if (iUserTaskCallBack != null) {
              iUserTaskCallBack.onUserTaskReceiveServiceError();
            } else {
              // parseError runs only when no delegate is set.
              parseError(response, false);
            }
          }
        } catch (Exception e) {
        }
      }

      @Override
      public void onFailure(HttpException exception, String msg) {
        if (iUserTaskCallBack != null) {
          iUserTaskCallBack.onUserTaskReceiveNetworkError(exception, msg);
        }
        // Runs whether or not a delegate was told, and appends the exception code to the
        // api_failure text.
        _failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(), false);
      }
    });
    return httpHandler;
  }

}
