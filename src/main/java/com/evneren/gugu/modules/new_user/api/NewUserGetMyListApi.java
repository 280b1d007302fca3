/*
 * Holds the path for the user "get_my_list" endpoint, built once at class load by
 * Request.constructApi.
 */
package com.evneren.gugu.modules.new_user.api;

import com.evneren.gugu.common.api.core.Request;

public class NewUserGetMyListApi {

    private static final String API_M = "Api";
    private static final String API_C = "User";
    public static final String GET_MY_LIST = Request.constructApi(API_M, API_C, "get_my_list");
}
