/*
 * Sends the channel-reading requests (channel info, column list, content page, follow, unfollow)
 * and reports each reply by posting a ChannelReadEvent on the default EventBus instead of
 * returning it. Every method builds a Request from one endpoint constant and attaches channel_id
 * and any paging values. Its callback fills an event whose type is that same constant, whose
 * action is true on success, and whose data is the parsed payload or the channel id. Subscribers
 * must therefore be registered before the reply lands, and they must filter on type. Follow and
 * unfollow post nothing when the request fails, and a successful follow also records in the user
 * settings that a channel is followed.
 */
package com.evneren.gugu.modules.channel_read.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.channel.domain.ChannelColumnShowBean;
import com.evneren.gugu.modules.channel_read.domain.ChannelNewContent;
import com.evneren.gugu.modules.channel_read.domain.ChannelOutInfo;
import com.evneren.gugu.modules.channel_read.event.ChannelReadEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChannelReadApi extends AbsApi {

    /**
     * Every endpoint below shares these two leading parts and differs only in its action name; the
     * resulting strings also serve as ChannelReadEvent.type values, which subscribers compare with
     * equals.
     */
    private static final String API_M = "Api";
    private static final String API_C = "Channel";
    /*********************************************
     *   频道相关
     **********************************************/
    public static final String GET_OUT_CHANNEL_INFO = Request.constructApi(API_M, API_C, "get_out_channel_info");
    public static final String GET_OUT_COLUMN_SHOW_LIST = Request.constructApi(API_M, API_C, "get_out_column_show_list");
    public static final String GET_NEW_CONTENT_LIST = Request.constructApi(API_M, API_C, "get_new_content_list");
    public static final String FOLLOW_CHANNEL = Request.constructApi(API_M, API_C, "follow_channel");
    public static final String UNFOLLOW_CHANNEL = Request.constructApi(API_M, API_C, "unfollow_channel");

    /**
     * The activity goes to AbsApi; both fragments in this module construct the API with null.
     */
    public ChannelReadApi(Activity activity) {
        super(activity);
    }

    /**
     * 外部频道信息
     * @param channel_id
     */
    public void getOutChannelInfoRequest(String channel_id) {
        // Nothing is returned; the outcome arrives only as a ChannelReadEvent with type
        // GET_OUT_CHANNEL_INFO.
        Request.build(GET_OUT_CHANNEL_INFO).setMethod(0)
                .addUrlParams("channel_id", channel_id)
                .sendRequest(new RequestCallback(null) {
                    @Override
                    protected void onSuccess(ApiResult data) {
                        ChannelReadEvent channelReadEvent = new ChannelReadEvent();
                        channelReadEvent.type = GET_OUT_CHANNEL_INFO;
                        // getSuccess converts the reply into a ChannelOutInfo, which subscribers
                        // must cast back from Object.
                        channelReadEvent.data = data.getSuccess(ChannelOutInfo.class);
                        channelReadEvent.action = true;
                        EventBus.getDefault().post(channelReadEvent);
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        // On failure data stays null and action is false, so a subscriber has to
                        // test action before using data.
                        ChannelReadEvent channelReadEvent = new ChannelReadEvent();
                        channelReadEvent.type = GET_OUT_CHANNEL_INFO;
                        channelReadEvent.action = false;
                        EventBus.getDefault().post(channelReadEvent);
                    }
                });
    }

    /**
     * 获得专栏列表
     * @param channel_id
     */
    public void getOutColumnShowListRequest(String channel_id) {
        // SingleTypeCallback is typed to ChannelColumnShowBean, so onSuccess receives the
        // converted model directly and its failure hook gets only a message, unlike the
        // RequestCallback used by the other methods.
        Request.build(GET_OUT_COLUMN_SHOW_LIST).setMethod(0)
                .addUrlParams("channel_id", channel_id)
                .sendRequest(new SingleTypeCallback<ChannelColumnShowBean>(null) {
                    @Override public void onSuccess(ChannelColumnShowBean model) {
                        ChannelReadEvent channelReadEvent = new ChannelReadEvent();
                        channelReadEvent.type = GET_OUT_COLUMN_SHOW_LIST;
                        channelReadEvent.data = model;
                        channelReadEvent.action = true;
                        EventBus.getDefault().post(channelReadEvent);
                    }

                    @Override public void onFail(String message) {
                        // Failure posts action false with no data; ChannelReadColumnFragment
                        // answers it by showing its adapter's empty state.
                        ChannelReadEvent channelReadEvent = new ChannelReadEvent();
                        channelReadEvent.type = GET_OUT_COLUMN_SHOW_LIST;
                        channelReadEvent.action = false;
                        EventBus.getDefault().post(channelReadEvent);
                    }
                });
    }

    /**
     * 获取频道内容列表
     * @param channel_id 频道id
     * @param last_id 末尾id
     * @param pageSize 分页
     */
    public void getNewContentListRequest(String channel_id, String last_id, int pageSize) {
        // Paging is driven by the caller's last_id and pageSize; the int is turned into text and
        // sent under the lowercase key pagesize.
        Request.build(GET_NEW_CONTENT_LIST).setMethod(0)
                .addUrlParams("channel_id", channel_id)
                .addUrlParams("last_id", last_id)
                .addUrlParams("pagesize", String.valueOf(pageSize))
                .sendRequest(new RequestCallback(null) {
                    @Override
                    protected void onSuccess(ApiResult data) {
                        ChannelReadEvent channelReadEvent = new ChannelReadEvent();
                        channelReadEvent.type = GET_NEW_CONTENT_LIST;
                        // The anonymous TypeToken subclass keeps the generic type
                        // List<ChannelNewContent>, which erasure would otherwise lose, and is
                        // passed with the key "list" to getSuccessList.
                        channelReadEvent.data = data.getSuccessList(new TypeToken<List<ChannelNewContent>>(){}.getType(),"list");
                        channelReadEvent.action = true;
                        EventBus.getDefault().post(channelReadEvent);
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        ChannelReadEvent channelReadEvent = new ChannelReadEvent();
                        channelReadEvent.type = GET_NEW_CONTENT_LIST;
                        channelReadEvent.action = false;
                        EventBus.getDefault().post(channelReadEvent);
                    }
                });
    }

    /**
     * 频道详情 加入团队
     * @param channel_id
     *
     */
    public void followChannelRequest(final String channel_id) {
        // Follow and unfollow send channel_id as a body parameter rather than in the URL.
        Request.build(FOLLOW_CHANNEL).setMethod(1)
                .addBodyParams("channel_id", channel_id)
                .sendRequest(new RequestCallback(null) {
                    @Override
                    protected void onSuccess(ApiResult data) {
                        // The settings flag is written before posting, so a subscriber that reads
                        // it while handling the event already sees true.
                        SettingsManagement.user().setHaveFollowChannel(true);
                        ChannelReadEvent channelReadEvent = new ChannelReadEvent();
                        channelReadEvent.type = FOLLOW_CHANNEL;
                        // channel_id is final so the anonymous callback can capture it; data
                        // carries that id, not the server reply, letting subscribers know which
                        // channel changed.
                        channelReadEvent.data = channel_id;
                        channelReadEvent.action = true;
                        EventBus.getDefault().post(channelReadEvent);
                    }

                    // A failed follow posts no event, so no subscriber is told about it.
                    @Override
                    protected void onFail(Exception e, String msg) {
                    }
                });
    }

    /**
     * 退出频道
     * @param channel_id
     */
    public void unFollowChannelRequest(final String channel_id) {
        Request.build(UNFOLLOW_CHANNEL).setMethod(1)
                .addBodyParams("channel_id", channel_id)
                .sendRequest(new RequestCallback(null) {
                    @Override
                    protected void onSuccess(ApiResult data) {
                        // Success posts the unfollowed channel id; the followed-channel setting is
                        // left as it is.
                        ChannelReadEvent channelReadEvent = new ChannelReadEvent();
                        channelReadEvent.type = UNFOLLOW_CHANNEL;
                        channelReadEvent.action = true;
                        channelReadEvent.data = channel_id;
                        EventBus.getDefault().post(channelReadEvent);
                    }

                    // As with follow, a failure posts nothing.
                    @Override
                    protected void onFail(Exception e, String msg) {
                    }
                });
    }

}
