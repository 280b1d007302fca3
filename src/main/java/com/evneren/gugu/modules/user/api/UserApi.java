/*
 * Sends the set-user-version request with method 0 as soon as setUserAppVersion is called and
 * returns the sent Request.
 */
package com.evneren.gugu.modules.user.api;

import com.evneren.gugu.common.api.core.Request;

public class UserApi {
    private static final String API_SET_USER_APP_VERSION = "?m=Api&c=User&a=set_user_version";

    public static Request setUserAppVersion() {
        return Request.build(API_SET_USER_APP_VERSION).setMethod(0).sendRequest();
    }
}
