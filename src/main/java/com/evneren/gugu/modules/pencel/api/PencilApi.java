/*
 * Sends the request for the pencil homepage data to the fixed query path with request method 0,
 * passes the parsed PencilData to the callback and returns the Request.
 */
package com.evneren.gugu.modules.pencel.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.data.model.pencil.PencilData;

public class PencilApi {
    private static final String API_PENCIL = "?m=Api&c=ComicCreate&a=create_comic_homepage";

    public static Request getPencilPageData(SingleTypeCallback<PencilData> callback) {
        return Request.build(API_PENCIL).setMethod(0).sendRequest(callback);
    }
}
