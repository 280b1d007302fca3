/*
 * Requests the tag list from the server and reports the outcome only by posting a NewSelectEvent
 * to the default EventBus, so callers must be registered subscribers to see it. A success event
 * carries the parsed list of ChannelTag objects, and a failure event carries no data. The class
 * also defines the type string that tag cells use for click events.
 */
package com.evneren.gugu.modules.new_select_tag.api;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.model.channel.ChannelTag;
import com.evneren.gugu.modules.new_select_tag.event.NewSelectEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择标签接口
 */
public class NewSelectTagApi extends AbsApi {
    private static final String API_M = "Api";
    private static final String API_C = "Share";

    /**
     * Serves both as the request endpoint and as the event type that subscribers compare against.
     */
    public final static String GET_TAG_LIST = Request.constructApi(API_M, API_C, "get_tag_list");

    public NewSelectTagApi(Activity activity) {
        super(activity);
    }

    /**
     * Returns at once; the result arrives later through the callback below.
     */
    public void getTagListRequest() {
        Request.build(GET_TAG_LIST).
                setMethod(0).sendRequest(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult result) {
                JsonObject data = result.getData().getAsJsonObject();
                // Reads the "tag_list" array from the response data and parses it into ChannelTag
                // objects.
                ArrayList<ChannelTag> list = JSONHelper.getList(data.get("tag_list").toString(), ChannelTag.class);
                NewSelectEvent event = new NewSelectEvent();
                event.type = GET_TAG_LIST;
                event.data = list;
                event.action = true;
                EventBus.getDefault().post(event);
            }

            @Override
            protected void onFail(Exception e, String errorMessage) {
                NewSelectEvent event = new NewSelectEvent();
                event.type = GET_TAG_LIST;
                // Carries no data, so subscribers must check action before reading data.
                event.action = false;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * A plain string, distinct from GET_TAG_LIST, used as the event type for clicks on tag cells.
     */
    public static final String CLICK_TAG = "click_tag";
}
