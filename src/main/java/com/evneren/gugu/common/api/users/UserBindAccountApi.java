/*
 * Links or unlinks a third-party account for the user on the server. Both calls build a request
 * with setMethod(1) and form body fields and pass the caller's callback straight through, so
 * parsing and error handling are left to the caller.
 */
package com.evneren.gugu.common.api.users;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.utils.Settings;

public class UserBindAccountApi extends AbsApi {

    public static String BIND_ACCOUNT = "?m=Api&c=User&a=bind_account";
    public static String UNBIND_ACCOUNT = "?m=Api&c=User&a=unbind_account";


    public UserBindAccountApi(Activity ctx) {
        super(ctx);
    }


    /**
     * Shorthand for the full overload with isAuthMove false, so no user_id is sent.
     */
    public void bindAccount(String name, String username, String session_token,
                                 String user_token, boolean isRegister, RequestCallback callBack) {
        bindAccount(name,username,session_token,user_token,isRegister,false,callBack);

    }

    public void bindAccount(String name, String username, String session_token,
                            String user_token, boolean isRegister,boolean isAuthMove, RequestCallback callBack) {
        // isRegister is sent as "1" or "0", and version is fixed at "2".
        Request request = Request
                .build(BIND_ACCOUNT)
                .setMethod(1)
                .addBodyParams("name", name)
                .addBodyParams("username", username)
                .addBodyParams("session_token", session_token)
                .addBodyParams("user_token", user_token)
                .addBodyParams("is_register", isRegister ? "1" : "0")
                .addBodyParams("version", "2");
        // Only when isAuthMove is set, the user id held in Settings at call time is added to the
        // body.
        if (isAuthMove){
            request.addBodyParams("user_id", Settings.getUserId());
        }
        request.sendRequest(callBack);
    }

    public void unBindAccount(String name,String username,RequestCallback callBack){
     Request.build(UNBIND_ACCOUNT)
                .setMethod(1)
                .addBodyParams("name",name)
                .addBodyParams("username", username)
                .sendRequest(callBack);
    }

}
