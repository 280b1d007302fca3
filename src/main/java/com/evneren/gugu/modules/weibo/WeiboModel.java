/*
 * Wraps the server endpoints for the weibo feature: lists, posting checks, reporting, sharing,
 * deleting, likes, topics and headlines. Each public method builds one Request, sends it with a
 * RequestCallback bound to the model's Activity, and returns at once. Results come back as a
 * WeiboEvent posted on the default EventBus rather than as a return value. The event's type is
 * usually the endpoint constant, and its tag is the tag this model was created with. Screens that
 * share the bus must check both type and tag to pick out their own results.
 */
package com.evneren.gugu.modules.weibo;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.weibo.val.WeiboCheckAddVal;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;
import com.evneren.gugu.modules.weibo.val.WeiboMatchBannerVal;
import com.evneren.gugu.modules.weibo.val.WeiboNoticeVal;
import com.evneren.gugu.modules.weibo.val.WeiboRuleVal;
import com.evneren.gugu.modules.weibo.val.WeiboTopicInfoVal;
import com.evneren.gugu.modules.weibo.val.WeiboTopicTopVal;
import com.evneren.gugu.modules.weibo.val.WeiboTopicTypeInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no per-request state; the only instance field is the tag, so one model can issue any
 * number of overlapping requests. Their events arrive in whatever order the callbacks complete.
 */
public class WeiboModel extends AbsApi {
    /**
     * API_M and API_C are joined with an action name by Request.constructApi to form each endpoint
     * string below. Each such string is used both as the address to call and as the WeiboEvent
     * type posted on success.
     */
    private static final String API_M = "Api";
    private static final String API_C = "Weibo";
    /**
     * Plain key with no action name passed to Request.constructApi, unlike the endpoint constants
     * below.
     */
    public static final String SCROLLER_TOP="scroller_top";//滑动置顶
    //事件
    public static final String GET_LIST_FAIL="get_list_fail";//获取列表失败
    public static final String GET_ALL_WEIBO_LIST = Request.constructApi(API_M, API_C, "get_all_weibo_list");
    public static final String GET_FOLLOW_WEIBO_LIST = Request.constructApi(API_M, API_C, "get_follow_weibo_list");
    public static final String GET_CLUB_WEIBO_LIST = Request.constructApi(API_M, API_C, "get_club_weibo_list");//获取部落微博列表
    public static final String GET_MY_WEIBO_LIST = Request.constructApi(API_M, API_C, "get_my_weibo_list");
    /**
     * Built with the "Match" name instead of API_C, so it addresses a different controller under
     * the same API_M. Its result is still delivered as a WeiboEvent.
     */
    public static final String GET_LASTEST_MATCH_INFO = Request.constructApi(API_M, "Match", "get_lastest_match_info");
    public static final String GET_WEIBO_NOTICE = Request.constructApi(API_M, API_C, "get_weibo_notice");
    public static final String REPORT_WEIBO = Request.constructApi(API_M, API_C, "report_weibo");//举报一条微博
    public static final String SHARE_WEIBO = Request.constructApi(API_M, API_C, "share_weibo");//分享一条微博
    public static final String DELETE_WEIBO = Request.constructApi(API_M, API_C, "delete_weibo");//删除一条微博
    public static final String CHECK_ADD_WEIBO = Request.constructApi(API_M, API_C, "check_add_weibo");//发布前验证,并获取微博类型
    public static final String GET_WEIBO_RULE = Request.constructApi(API_M, API_C, "get_weibo_rule");//获取发布微博规则
    public static final String LIKE_WEIBO = Request.constructApi(API_M, API_C, "like_weibo");//点赞或者取消赞
    public static final String GET_TOPIC_INFO = Request.constructApi(API_M, API_C, "get_topic_info");//获取话题详情
    public static final String GET_SQUARE_TOPIC_LIST = Request.constructApi(API_M, API_C, "get_square_topic_list");//获取广场话题列表
    public static final String GET_TOPIC_WEIBO_LIST = Request.constructApi(API_M, API_C, "get_topic_weibo_list");//获取话题相关微博列表
    public static final String GET_HOT_TOPIC_WEIBO_LIST = Request.constructApi(API_M, API_C, "get_hot_topic_weibo_list");//获取话题热度相关微博列表
    public static final String GET_HEADLINE_TYPE_LIST = Request.constructApi(API_M, API_C, "get_headline_type_list");//获取头条分类列表
    public static final String SET_WEIBO_HEADLINE = Request.constructApi(API_M, API_C, "set_weibo_headline");//设置头条
    public static final String GET_HOT_WEIBO_LIST = Request.constructApi(API_M, API_C, "get_hot_weibo_list");//获取热门微博列表
    /**
     * Copied into every event this model posts. It is null when the one-argument constructor was
     * used, so subscribers filtering on tag must allow for null.
     */
    private String mTag;

    /**
     * Delegates with a null tag, so events from this model carry tag == null.
     */
    public WeiboModel(Activity activity) {
        this(activity, null);
    }

    /**
     * The Activity goes to AbsApi and is fetched back through getActivity() for every
     * RequestCallback and for the headline failure dialog.
     */
    public WeiboModel(Activity activity, @Nullable String tag) {
        super(activity);
        mTag = tag;
    }

    //获取热门微博列表
    public void getHotWeiboListRequest() {
        // In this class setMethod(0) is always paired with addUrlParams and setMethod(1) with
        // addBodyParams. Changing one without the other would send parameters in the wrong place
        // for the chosen method.
        Request.build(GET_HOT_WEIBO_LIST)
                .setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // Expects the response data to be a JSON object with a "list" member. That
                        // member is turned back into a string and parsed by JSONHelper.getList
                        // into WeiboInfoItemVal items.
                        List<WeiboInfoItemVal> listWeiboInfoItemVal = JSONHelper.getList(result.getData().getAsJsonObject().get("list").toString(), WeiboInfoItemVal.class);
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_HOT_WEIBO_LIST;
                        event.listWeiboInfoItemVal = listWeiboInfoItemVal;
                        // Sets the tag last, just before posting, so every field the subscriber
                        // reads is filled before the event leaves this thread.
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_LIST_FAIL;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }
                });
    }

    //获取广场微博列表
    public void GetAllWeiboListRequest(String day,String last_id,String pagesize) {
        // Square list request; day, last_id and pagesize are passed through as given strings, with
        // no check or conversion here.
        Request.build(GET_ALL_WEIBO_LIST)
                .setMethod(0)
                .addUrlParams("version","1")
                .addUrlParams("day",day)
                .addUrlParams("last_id",last_id)
                .addUrlParams("pagesize",pagesize)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        List<WeiboInfoItemVal> listWeiboInfoItemVal = JSONHelper.getList(result.getData().getAsJsonObject().get("list").toString(), WeiboInfoItemVal.class);
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_ALL_WEIBO_LIST;
                        event.listWeiboInfoItemVal = listWeiboInfoItemVal;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_LIST_FAIL;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }
                });
    }
    //获取关注微博列表
    public void GetFollowWeiboListRequest(String last_id,String pagesize) {
        // Same flow as the square list without day or version. Success posts type
        // GET_FOLLOW_WEIBO_LIST, and failure posts GET_LIST_FAIL.
        Request.build(GET_FOLLOW_WEIBO_LIST)
                .setMethod(0)
                .addUrlParams("last_id",last_id)
                .addUrlParams("pagesize",pagesize)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        List<WeiboInfoItemVal> listWeiboInfoItemVal = JSONHelper.getList(result.getData().getAsJsonObject().get("list").toString(), WeiboInfoItemVal.class);
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_FOLLOW_WEIBO_LIST;
                        event.listWeiboInfoItemVal = listWeiboInfoItemVal;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_LIST_FAIL;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }
                });
    }
    //获取部落微博列表
    public void GetClubWeiboListRequest(String club_id, String last_id,String pagesize) {
        // Adds club_id ahead of the paging parameters. Success posts GET_CLUB_WEIBO_LIST with the
        // parsed items.
        Request.build(GET_CLUB_WEIBO_LIST)
                .setMethod(0)
                .addUrlParams("club_id",club_id)
                .addUrlParams("last_id",last_id)
                .addUrlParams("pagesize",pagesize)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        List<WeiboInfoItemVal> listWeiboInfoItemVal = JSONHelper.getList(result.getData().getAsJsonObject().get("list").toString(), WeiboInfoItemVal.class);
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_CLUB_WEIBO_LIST;
                        event.listWeiboInfoItemVal = listWeiboInfoItemVal;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_LIST_FAIL;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }
                });
    }
    //获取我的微博列表
    public void GetMyWeiboListRequest(String last_id, String pagesize) {
        // Same paging pair as the follow list. Success is told apart only by type
        // GET_MY_WEIBO_LIST.
        Request.build(GET_MY_WEIBO_LIST)
                .setMethod(0)
                .addUrlParams("last_id",last_id)
                .addUrlParams("pagesize",pagesize)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        List<WeiboInfoItemVal> listWeiboInfoItemVal = JSONHelper.getList(result.getData().getAsJsonObject().get("list").toString(), WeiboInfoItemVal.class);
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_MY_WEIBO_LIST;
                        event.listWeiboInfoItemVal = listWeiboInfoItemVal;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_LIST_FAIL;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }
                });
    }

    //举报微博
    public void ReportWeiboRequest(final String weibo_id) {
        // Sends weibo_id in the body. Success only calls UmengTrackUtils.reportWeibo(); no event
        // is posted on either outcome, so callers get no confirmation through the bus.
        Request.build(REPORT_WEIBO)
                .setMethod(1)
                .addBodyParams("weibo_id",weibo_id)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        UmengTrackUtils.reportWeibo();
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {
                    }
                });
    }

    //分享微博
    public void ShareWeiboRequest(String weibo_id) {
        // Both callbacks are empty, so neither success nor failure is reported to callers or
        // tracked.
        Request.build(SHARE_WEIBO)
                .setMethod(1)
                .addBodyParams("weibo_id",weibo_id)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {
                    }
                });
    }

    //删除微博
    public void DeleteWeiboRequest(String weibo_id,final int type,final String club_id,final int is_detail) {
        // Only weibo_id reaches the server. The type, club_id and is_detail arguments are used
        // just in the UmengTrackUtils.deleteWeibo call after success. No event is posted, so a
        // list must be updated by the caller itself.
        Request.build(DELETE_WEIBO)
                .setMethod(1)
                .addBodyParams("weibo_id",weibo_id)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        UmengTrackUtils.deleteWeibo(type, club_id, is_detail);
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {
                    }
                });
    }

    //发布前验证,并获取微博类型
    public void CheckAddWeiboRequest() {
        // Takes no parameters. Success posts the parsed WeiboCheckAddVal in data; failure posts a
        // separate type rather than GET_LIST_FAIL.
        Request.build(CHECK_ADD_WEIBO)
                .setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        WeiboEvent event = new WeiboEvent();
                        event.type = CHECK_ADD_WEIBO;
                        // result.getSuccess deserializes the whole response into the given class.
                        // Subscribers must cast data back to WeiboCheckAddVal.
                        event.data = result.getSuccess(WeiboCheckAddVal.class);
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {
                        WeiboEvent event = new WeiboEvent();
                        // Uses the dedicated failure type declared below, so a failed check is
                        // never mistaken for a failed list load.
                        event.type = CHECK_ADD_WEIBO_FAILED;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }
                });
    }
    /**
     * Declared after its use, which compiles because it is a static final String constant. Its
     * value is not built from an endpoint, unlike CHECK_ADD_WEIBO.
     */
    public static final String CHECK_ADD_WEIBO_FAILED = "CHECK_ADD_WEIBO_FAILED";

    //发布微博前规则
    public void GetWeiboRuleRequest() {
        Request.build(GET_WEIBO_RULE)
                .setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_WEIBO_RULE;
                        // On success data holds a WeiboRuleVal and msg is left unset.
                        event.data = result.getSuccess(WeiboRuleVal.class);
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {
                        WeiboEvent event = new WeiboEvent();
                        // Failure reuses the success type GET_WEIBO_RULE. Subscribers tell the two
                        // apart by content: on failure data is unset and msg holds msgCode. So a
                        // rule event with no data means the request failed.
                        event.type = GET_WEIBO_RULE;
                        event.msg = msgCode;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }
                });
    }
    //获取最新赛事信息
    public void GetLastestMatchInfoRequest() {
        // Success posts a WeiboMatchBannerVal. Failure is silent, so a subscriber waiting for this
        // type simply receives nothing.
        Request.build(GET_LASTEST_MATCH_INFO)
                .setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_LASTEST_MATCH_INFO;
                        event.data = result.getSuccess(WeiboMatchBannerVal.class);
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {
                    }
                });
    }
    //广场顶端滚动通知
    public void GetWeiboNoticeRequest() {
        // Posts a WeiboNoticeVal on success; nothing is posted on failure.
        Request.build(GET_WEIBO_NOTICE)
                .setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_WEIBO_NOTICE;
                        event.data = result.getSuccess(WeiboNoticeVal.class);
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {

                    }
                });
    }
    //点赞或者取消赞
    public void LikeWeiboRequest(final String  weibo_id) {
        // The success event's data is the weibo_id passed in, not anything read from the response.
        // A subscriber learns which item was liked or unliked, but not the resulting state.
        // Failure posts nothing.
        Request.build(LIKE_WEIBO)
                .setMethod(1)
                .addBodyParams("weibo_id",weibo_id)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        WeiboEvent event = new WeiboEvent();
                        event.type = LIKE_WEIBO;
                        event.data = weibo_id;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {

                    }
                });
    }

    //获取话题详情
    public void GetTopicInfoRequest(String topic_id) {
        // Sends topic_id as a URL parameter and posts the parsed WeiboTopicInfoVal in data.
        // Failure posts nothing.
        Request.build(GET_TOPIC_INFO)
                .setMethod(0)
                .addUrlParams("topic_id",topic_id)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        WeiboTopicInfoVal weiboTopicInfoVal = result.getSuccess(WeiboTopicInfoVal.class);
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_TOPIC_INFO;
                        event.data = weiboTopicInfoVal;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {

                    }
                });
    }
    //获取广场话题列表
    public void GetSquareTopicList() {
        Request.build(GET_SQUARE_TOPIC_LIST)
                .setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // Parses "list" as WeiboTopicTopVal and stores it in data, not in
                        // listWeiboInfoItemVal. That field is used only for WeiboInfoItemVal
                        // lists, so subscribers must cast data to a List of WeiboTopicTopVal.
                        List<WeiboTopicTopVal> listWeiboTopicTopVal = JSONHelper.getList(result.getData().getAsJsonObject().get("list").toString(), WeiboTopicTopVal.class);
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_SQUARE_TOPIC_LIST;
                        event.data = listWeiboTopicTopVal;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_LIST_FAIL;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }
                });
    }
    //获取话题微博列表
    public void GetTopciWeiboListRequest(String topic_id,String last_id,String pagesize) {
        // Topic feed paged by last_id and pagesize. Success type GET_TOPIC_WEIBO_LIST; failure
        // falls back to the shared GET_LIST_FAIL.
        Request.build(GET_TOPIC_WEIBO_LIST)
                .setMethod(0)
                .addUrlParams("topic_id",topic_id)
                .addUrlParams("last_id",last_id)
                .addUrlParams("pagesize",pagesize)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        List<WeiboInfoItemVal> listWeiboInfoItemVal = JSONHelper.getList(result.getData().getAsJsonObject().get("list").toString(), WeiboInfoItemVal.class);
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_TOPIC_WEIBO_LIST;
                        event.listWeiboInfoItemVal = listWeiboInfoItemVal;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_LIST_FAIL;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }
                });
    }
    //获取话题微博热度列表
    public void GetHotTopciWeiboListRequest(String topic_id,String last_id,String pagesize) {
        // Same parameters and parsing as the topic feed. It differs only in endpoint and event
        // type GET_HOT_TOPIC_WEIBO_LIST.
        Request.build(GET_HOT_TOPIC_WEIBO_LIST)
                .setMethod(0)
                .addUrlParams("topic_id",topic_id)
                .addUrlParams("last_id",last_id)
                .addUrlParams("pagesize",pagesize)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        List<WeiboInfoItemVal> listWeiboInfoItemVal = JSONHelper.getList(result.getData().getAsJsonObject().get("list").toString(), WeiboInfoItemVal.class);
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_HOT_TOPIC_WEIBO_LIST;
                        event.listWeiboInfoItemVal = listWeiboInfoItemVal;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_LIST_FAIL;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                    }
                });
    }
    //获取头条分类列表
    public void GetHeadlineTypeListRequest(final String weibo_id, final int position) {
        // weibo_id and position are final because the anonymous callback uses them after the
        // request returns. They come back in the event so the subscriber knows which item the type
        // list was fetched for.
        Request.build(GET_HEADLINE_TYPE_LIST)
                .setMethod(0)
                .addUrlParams("weibo_id",weibo_id)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        WeiboTopicTypeInfo infoVal = result.getSuccess(WeiboTopicTypeInfo.class);
                        WeiboEvent event = new WeiboEvent();
                        event.type = GET_HEADLINE_TYPE_LIST;
                        event.data=infoVal;
                        // Puts the caller's values into generic event fields: actionResult true,
                        // position as passed, and the weibo id in msg rather than data, since data
                        // holds the WeiboTopicTypeInfo.
                        event.actionResult=true;
                        event.position=position;
                        event.msg=weibo_id;
                        event.tag = mTag;
                        // Posted sticky, unlike every other event here. A subscriber registered
                        // after the response arrives still receives it. EventBus keeps one sticky
                        // event per class, so a later sticky WeiboEvent replaces this one until it
                        // is removed.
                        EventBus.getDefault().postSticky(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {

                    }
                });
    }
    //设置头条
    public void SetWeiboHeadlineRequest(final String weibo_id, String headline_type_id, final String msg,  final String UMTime) {
        // Only weibo_id and headline_type_id are sent. msg and UMTime are kept for use after
        // success: UMTime goes to tracking, and msg is passed to CreateUtils.trace.
        Request.build(SET_WEIBO_HEADLINE)
                .setMethod(1)
                .addBodyParams("weibo_id",weibo_id)
                .addBodyParams("headline_type_id",headline_type_id)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // Success steps run in this order: tracking, posting the result event,
                        // then CreateUtils.trace. Subscribers receive the event before the trace
                        // call is made.
                        UmengTrackUtils.supportHeadlines(UMTime);
                        WeiboEvent event = new WeiboEvent();
                        event.type = SET_WEIBO_HEADLINE;
                        // Success and failure both post type SET_WEIBO_HEADLINE with the weibo id
                        // in data. Only actionResult, true here and false on failure, tells them
                        // apart.
                        event.actionResult=true;
                        event.data=weibo_id;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                        // Passes the callback itself as the first argument and msg for both
                        // remaining arguments.
                        CreateUtils.trace(this,msg,msg);
                    }

                    @Override
                    protected void onFail(Exception e, String msgCode) {
                        // The failure event is posted before the dialog helper runs, so a
                        // subscriber can reset its item state before anything is shown.
                        WeiboEvent event = new WeiboEvent();
                        event.type = SET_WEIBO_HEADLINE;
                        event.actionResult=false;
                        event.data=weibo_id;
                        event.tag = mTag;
                        EventBus.getDefault().post(event);
                        // Hands the failing exception and the model's Activity to
                        // DiamondLackUtils.onShowDialog. This is the only callback here that
                        // passes the exception on.
                        DiamondLackUtils.onShowDialog(getActivity(),e);
                    }

                    @Override
                    protected boolean isGlobalHandleUnknownErrorCode() {
                        return false;
                    }
                });
    }

    /**
     * 刷新热门微博
     */
    public static final String WEIBO_HOT_REFRESH ="weibo_hot_refresh";//刷新热门微博
    /**
     * Like WEIBO_HOT_REFRESH above, these are plain keys rather than endpoints, so they cannot
     * collide with the endpoint-based event types.
     */
    public static final String WEIBO_TOPCI_NAME ="weibo_topci_name";
    public static final String WEIBO_NONE_CLUB ="weibo_none_club";
    /**
     *  选中广场selectTab
     */
    public static final String SELECT_SQUARE_TAB ="select_square_tab";
}
