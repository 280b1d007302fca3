/*
 * Sends the channel creation and management requests and reports their results on the default
 * EventBus. Endpoint paths are built once through Request.constructApi, from the shared module and
 * controller names plus an action name. Each request method posts a ChannelCreateEvent whose type
 * is the endpoint string, so a subscriber can tell which call finished. Where they are set, data
 * carries the result and action flags the outcome. The two info lookups also post an event with
 * action false on failure, while add, name check, edit and transfer post only on success.
 * getOfficialChannel instead hands its result to a callback given by the caller.
 */
package com.evneren.gugu.modules.channel.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.modules.channel.domain.ChannelAddVal;
import com.evneren.gugu.modules.channel.domain.ChannelEditVal;
import com.evneren.gugu.modules.channel.domain.ChannelInnerInfoVal;
import com.evneren.gugu.modules.channel.domain.ChannelSettingVal;
import com.evneren.gugu.modules.channel.domain.OfficialChannel;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;

import org.greenrobot.eventbus.EventBus;

public class ChannelCreateApi extends AbsApi {

    /**
     * These module and controller parts are shared by every endpoint built through constructApi
     * below.
     */
    private static final String API_M = "Api";
    private static final String API_C = "Channel";

    /**
     * 频道创建相关事件
     */
    public final static String ADD_CHANNEL = Request.constructApi(API_M, API_C, "add_channel");
    public final static String CHECK_CHANNEL_UNIQUE = Request.constructApi(API_M, API_C, "check_channel_unique");
    public final static String GET_CHANNEL_INFO = Request.constructApi(API_M, API_C, "get_channel_info");
    public final static String GET_INNER_CHANNEL_INFO = Request.constructApi(API_M, API_C, "get_inner_channel_info");
    public final static String EDIT_CHANNEL = Request.constructApi(API_M, API_C, "edit_channel");
    public final static String GET_SEARCH_CHANNEL_LIST = Request.constructApi(API_M, API_C, "get_search_channel_list");
    public final static String TRANSFER_CHANNEL = Request.constructApi(API_M, API_C, "transfer_channel");

    public final static String CLICK_CREATE_CHANNEL = "click_create_channel";
    /**
     * This path is written out as a raw query string naming a different controller, and is not
     * built through constructApi.
     */
    public static final String ACTION_OFFICIAL_CHANNEL = "?m=Api&c=Manuscript&a=official_channel";

    public final static String CLICK_CREATE_ON_OFF = "click_create_on_off";

    public final static String CLICK_CREATE_COLUMN = "click_create_column";
    public final static String CLICK_CREATE_NEXT = "click_create_next";
    public final static String CLICK_COLUMN_TYPE = "click_column_type";
    public final static String CLICK_MAIN_BACK = "click_main_back";

    /**
     * 首页刷新
     */
    public final static String UPDATE_MAIN = "update_main";

    public final static String CLICK_CREATE_PHOTO = "click_create_photo";

    public ChannelCreateApi(Activity context) {
        super(context);
    }

    public void addChannelRequest(ChannelAddVal data) {
        // The whole ChannelAddVal is sent as body params. On success the reply is parsed into a
        // Channel and posted with action true.
        Request.build(ADD_CHANNEL).setMethod(1)
                .addBodyParams(data)
                .sendRequest(new RequestCallback(null) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        ChannelCreateEvent event = new ChannelCreateEvent();
                        event.type = ADD_CHANNEL;
                        event.data = result.getSuccess(Channel.class);
                        event.action = true;
                        EventBus.getDefault().post(event);
                    }

                    // A failure posts nothing, so subscribers only hear about a channel that was
                    // added.
                    @Override
                    protected void onFail(Exception ex, String error) {
                    }
                });
    }

    public void checkChannelUniqueRequest(String channelName) {
        // The name is sent as the title URL param. Success posts an event with only its type set,
        // so the event carries no data and its arrival is the only result.
        Request.build(CHECK_CHANNEL_UNIQUE).setMethod(0)
                .addUrlParams("title", channelName)
                .sendRequest(new RequestCallback(null) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        ChannelCreateEvent event = new ChannelCreateEvent();
                        event.type = CHECK_CHANNEL_UNIQUE;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception ex, String error) {
                    }
                });
    }

    public void getChannelInfoRequest(String channelId) {
        // The channel id is sent as a URL param. On success the reply is parsed into a
        // ChannelSettingVal and posted with action true.
        Request.build(GET_CHANNEL_INFO).setMethod(0)
                .addUrlParams("channel_id", channelId)
                .sendRequest(new RequestCallback(null) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        ChannelCreateEvent event = new ChannelCreateEvent();
                        event.type = GET_CHANNEL_INFO;
                        event.action = true;
                        event.data = result.getSuccess(ChannelSettingVal.class);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception ex, String error) {
                        // A failure posts the same type with action false and no data, so
                        // subscribers must check action before reading data.
                        ChannelCreateEvent event = new ChannelCreateEvent();
                        event.type = GET_CHANNEL_INFO;
                        event.action = false;
                        EventBus.getDefault().post(event);
                    }
                });
    }

    public void getInnerChannelInfoRequest(String channelId) {
        Request.build(GET_INNER_CHANNEL_INFO).setMethod(0)
                .addUrlParams("channel_id", channelId)
                .sendRequest(new RequestCallback(null) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        ChannelCreateEvent event = new ChannelCreateEvent();
                        event.type = GET_INNER_CHANNEL_INFO;
                        // The reply is parsed into a ChannelInnerInfoVal. As with the plain info
                        // request, a failure posts action false with no data.
                        event.data = result.getSuccess(ChannelInnerInfoVal.class);
                        event.action = true;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception ex, String error) {
                        ChannelCreateEvent event = new ChannelCreateEvent();
                        event.type = GET_INNER_CHANNEL_INFO;
                        event.action = false;
                        EventBus.getDefault().post(event);
                    }
                });
    }

    public void editChannelRequest(ChannelEditVal data) {
        Request.build(EDIT_CHANNEL).setMethod(1)
                .addBodyParams(data)
                .sendRequest(new RequestCallback(null) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // This analytics event is tracked only on success, before the bus event is
                        // posted. The event carries no data about the edited channel.
                        AnalyticsUtil.trackEvent("w93");
                        ChannelCreateEvent event = new ChannelCreateEvent();
                        event.type = EDIT_CHANNEL;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception ex, String error) {
                    }
                });
    }

    /**
     * 转让频道
     */
    public void transferChannelRequest(String channelId, final String toUserId) {
        // Both ids are sent as body params. toUserId is final because the callback puts it in
        // event.data, so subscribers receive the new owner's id rather than a parsed server reply.
        Request.build(TRANSFER_CHANNEL).setMethod(1)
                .addBodyParams("channel_id", channelId)
                .addBodyParams("user_id", toUserId)
                .sendRequest(new RequestCallback(null) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        AnalyticsUtil.trackEvent("w111");
                        ChannelCreateEvent event = new ChannelCreateEvent();
                        event.type = TRANSFER_CHANNEL;
                        event.data = toUserId;
                        event.action = true;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception ex, String error) {
                    }
                });
    }


    public void getOfficialChannel(String objId, int objType, SingleTypeCallback<OfficialChannel> requestCallback) {
        // objType is turned into a string for the URL params. The caller's callback, typed for
        // OfficialChannel, receives the result, and nothing is posted to the bus.
        Request.build(ACTION_OFFICIAL_CHANNEL)
                .setMethod(0)
                .addUrlParams("obj_type", String.valueOf(objType))
                .addUrlParams("obj_id", objId)
                .sendRequest(requestCallback);
    }
}
