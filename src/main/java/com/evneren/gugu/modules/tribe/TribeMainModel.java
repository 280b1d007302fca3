/*
 * Request layer for the tribe screens: the landing page, guidance lists, recommended experts, work
 * lists, and single comment or expert details. Each method sends one request and answers only
 * through the default EventBus, posting a TribeMainEvent. On success the event's type is the
 * endpoint constant, its data is the parsed result and actionResult is true. On failure it posts
 * the same type with actionResult false and data left unset. Subscribers therefore tell replies
 * apart by type and must check actionResult before reading data.
 */
package com.evneren.gugu.modules.tribe;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.tribe.domain.ComicUser;
import com.evneren.gugu.modules.tribe.domain.ProCommentDetail;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;
import com.evneren.gugu.modules.tribe.val.TribeCommentListVal;
import com.evneren.gugu.modules.tribe.val.TribeMainGotoVal;
import com.evneren.gugu.modules.tribe.val.TribeMainGuidanceItemVal;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TribeMainModel extends AbsApi {
    private static final String API_M = "Api";
    private static final String API_C = "Tribe";


    /**
     * Built with Request.constructApi from the module, controller and action names, so each of
     * these is both the request path and the event type posted for its reply.
     */
    public static final String GO_TO_TRIBE = Request.constructApi(API_M, API_C, "go_to_tribe");
    public static final String GET_ALL_GUIDANCE_LIST = Request.constructApi(API_M, API_C, "get_all_guidance_list");
    public static final String GET_NEWBIE_GUIDANCE_LIST = Request.constructApi(API_M, API_C, "get_newbie_guidance_list");
    public static final String GET_RECOMMEND_EXPERT_LIST = Request.constructApi(API_M, API_C, "get_recommend_expert_list");
    public static final String GET_ALL_NEW_COMMENT_LIST = Request.constructApi(API_M, API_C, "get_all_new_comment_list");
    public static final String GET_ALL_HOT_COMMENT_LIST = Request.constructApi(API_M, API_C, "get_all_hot_comment_list");
    public static final String GET_USER_COMMENT_LIST = Request.constructApi(API_M, API_C, "get_user_comment_list");
    /**
     * Plain tags rather than built endpoint paths. No request in this class uses them, so they
     * carry no API path.
     */
    public static final String UPDATE_LIKE = "update_like";
    public static final String UPDATE_MAIN = "update_main";
    public static final String CLICK_TOP_USER_MORE = "click_top_user_more";
    public static final String GET_COMMENT_INFO = Request.constructApi(API_M, API_C, "get_comment_info");
    public static final String SHOW_DETAIL_COMMENT_REPLY = "show_detail_comment_reply";
    public static final String SHOW_DETAIL_COMMENT_LIKE = "show_detail_comment_like";

    /**
     * Also a plain tag, like SUCCESS_APPLY below. Nothing in this class posts either of them.
     */
    public static final String DETAIL_APPLY_TUTOR = "detail_apply_tutor";
    public static final String GET_EXPERT_INFO = Request.constructApi(API_M, API_C, "get_expert_info");
    public static final String SUCCESS_APPLY = "success_apply";

    public TribeMainModel(Activity activity) {
        super(activity);
    }

    /**
     * 获取教育首页信息
     */
    public void goToTribeRequest(final String type){
        // When the caller's type is non-null, it replaces GO_TO_TRIBE as the event type on both
        // success and failure. This lets callers issuing the same request each recognise their own
        // reply.
        Request.build(GO_TO_TRIBE).setMethod(0).sendRequest(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult result) {
                TribeMainGotoVal val=result.getSuccess(TribeMainGotoVal.class);
                TribeMainEvent event=new TribeMainEvent();
                // For example, goToTribeRequest(null) posts type GO_TO_TRIBE, while
                // goToTribeRequest("refresh") posts type "refresh".
                event.type=type!=null?type:GO_TO_TRIBE;
                event.data=val;
                event.actionResult=true;
                EventBus.getDefault().post(event);
            }

            @Override
            protected void onFail(Exception e, String msg) {
                // The failure event uses the same type choice, so a listener waiting on its own
                // tag also hears about errors. Its data stays unset.
                TribeMainEvent event=new TribeMainEvent();
                event.type=type!=null?type:GO_TO_TRIBE;
                event.actionResult=false;
                EventBus.getDefault().post(event);
            }
        });
    }


    /**
     * 获取所有引导列表
     */
    public void getAllGuidanceListRequest(String day, String last_id, int pagesize) {
        // Paging goes through URL parameters: day, last_id and pagesize. The page size is
        // converted to text, so 20 becomes "20".
        Request.build(GET_ALL_GUIDANCE_LIST).setMethod(0)
                .addUrlParams("day", day)
                .addUrlParams("last_id", last_id)
                .addUrlParams("pagesize", String.valueOf(pagesize)).sendRequest(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult result) {
                // Reads the "list" member of the data object, turns it back into JSON text and
                // lets JSONHelper build the item list from it, instead of parsing the whole result
                // as one value.
                List<TribeMainGuidanceItemVal> list = JSONHelper.getList(result.getData().getAsJsonObject().get("list").toString(), TribeMainGuidanceItemVal.class);
                TribeMainEvent event=new TribeMainEvent();
                event.data=list;
                event.type=GET_ALL_GUIDANCE_LIST;
                event.actionResult=true;
                EventBus.getDefault().post(event);
            }

            @Override
            protected void onFail(Exception e, String msg) {
                TribeMainEvent event=new TribeMainEvent();
                event.type=GET_ALL_GUIDANCE_LIST;
                event.actionResult=false;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * 获取新手教程
     */
    public void getNewbieGuidanceListRequest(int page_size) {
        // Uses the same parsing path as the full guidance list, but sends only a page size, and
        // the reply is posted under its own event type.
        Request.build(GET_NEWBIE_GUIDANCE_LIST).setMethod(0)
                .addUrlParams("pagesize",String.valueOf(page_size))
                .sendRequest(new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        List<TribeMainGuidanceItemVal> list = JSONHelper.getList(result.getData().getAsJsonObject().get("list").toString(), TribeMainGuidanceItemVal.class);
                        TribeMainEvent event=new TribeMainEvent();
                        event.data=list;
                        event.type=GET_NEWBIE_GUIDANCE_LIST;
                        event.actionResult=true;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        TribeMainEvent event=new TribeMainEvent();
                        event.type=GET_NEWBIE_GUIDANCE_LIST;
                        event.actionResult=false;
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     *  获取推荐专家列表
     */
    public void getRecommendExpertListRequest(){
        Request.build(GET_RECOMMEND_EXPERT_LIST).setMethod(0).sendRequest(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult result) {
                // The anonymous TypeToken subclass keeps the List<ComicUser> element type that
                // erasure would otherwise drop. This lets Gson build ComicUser objects from the
                // data's "list" member.
                List<ComicUser> list = result.getSuccessList(new TypeToken<List<ComicUser>>() { }.getType(), "list");
                TribeMainEvent event= new TribeMainEvent();
                event.type=GET_RECOMMEND_EXPERT_LIST;
                event.data=list;
                event.actionResult=true;
                EventBus.getDefault().post(event);
            }

            @Override
            protected void onFail(Exception e, String msg) {
                TribeMainEvent event=new TribeMainEvent();
                event.type=GET_RECOMMEND_EXPERT_LIST;
                event.actionResult=false;
                EventBus.getDefault().post(event);
            }
        });
    }


    /**
     * 获取最新作品列表
     */
    public void getAllNewCommentList(int pagesize,String last_id,String day){
        // Parameters go in the request body, in the order pagesize, last_id, day, the reverse of
        // getAllGuidanceListRequest. String.valueOf turns a null last_id into the text "null".
        Request.build(GET_ALL_NEW_COMMENT_LIST).setMethod(1)
                .addBodyParams("pagesize",String.valueOf(pagesize))
                .addBodyParams("last_id",String.valueOf(last_id))
                .addBodyParams("day",day)
                .sendRequest(new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // getSuccess maps the whole data payload onto TribeCommentListVal. The
                        // event's data is therefore that wrapper object, not a bare list as in the
                        // guidance requests, and subscribers must cast it accordingly.
                        TribeCommentListVal val=result.getSuccess(TribeCommentListVal.class);
                        TribeMainEvent event=new TribeMainEvent();
                        event.data=val;
                        event.type=GET_ALL_NEW_COMMENT_LIST;
                        event.actionResult=true;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        TribeMainEvent event=new TribeMainEvent();
                        event.type=GET_ALL_NEW_COMMENT_LIST;
                        event.actionResult=false;
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * 获取人气作品
     */
    public void getAllHotCommentList(int pagesize){
        // Sends only a page size. The reply is parsed into the same TribeCommentListVal as the
        // newest-works list, but posted under its own type.
        Request.build(GET_ALL_HOT_COMMENT_LIST).setMethod(1)
                .addBodyParams("pagesize",String.valueOf(pagesize))
                .sendRequest(new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        TribeCommentListVal val=result.getSuccess(TribeCommentListVal.class);
                        TribeMainEvent event=new TribeMainEvent();
                        event.data=val;
                        event.type=GET_ALL_HOT_COMMENT_LIST;
                        event.actionResult=true;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        TribeMainEvent event=new TribeMainEvent();
                        event.type=GET_ALL_HOT_COMMENT_LIST;
                        event.actionResult=false;
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * 获取指定玩家的作品列表
     */
    public void getUserCommentList(String user_id,int pagesize,String last_id){
        // Lists one user's works. As with the other body requests, String.valueOf sends a null
        // user_id or last_id as the text "null".
        Request.build(GET_USER_COMMENT_LIST).setMethod(1)
                .addBodyParams("user_id",String.valueOf(user_id))
                .addBodyParams("pagesize",String.valueOf(pagesize))
                .addBodyParams("last_id",String.valueOf(last_id))
                .sendRequest(new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        TribeCommentListVal val=result.getSuccess(TribeCommentListVal.class);
                        TribeMainEvent event=new TribeMainEvent();
                        event.data=val;
                        event.type=GET_USER_COMMENT_LIST;
                        event.actionResult=true;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        TribeMainEvent event=new TribeMainEvent();
                        event.type=GET_USER_COMMENT_LIST;
                        event.actionResult=false;
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * 获取指定点评内容详情
     */
    public void getCommentInfo(String comic_comment_id){
        // The whole reply becomes one ProCommentDetail for the given comment id, sent in the
        // request body.
        Request.build(GET_COMMENT_INFO).setMethod(1)
                .addBodyParams("comic_comment_id",String.valueOf(comic_comment_id))
                .sendRequest(new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        ProCommentDetail val=result.getSuccess(ProCommentDetail.class);
                        TribeMainEvent event=new TribeMainEvent();
                        event.data=val;
                        event.type=GET_COMMENT_INFO;
                        event.actionResult=true;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        TribeMainEvent event=new TribeMainEvent();
                        event.type=GET_COMMENT_INFO;
                        event.actionResult=false;
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * 获取专家详情
     */
    public void getExpertInfo(String user_id){
        // Unlike getCommentInfo, the id goes in the URL and is not converted. The reply is parsed
        // into a ComicUser, the same type the recommended-expert list holds.
        Request.build(GET_EXPERT_INFO).setMethod(0)
                .addUrlParams("user_id",user_id)
                .sendRequest(new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        ComicUser val=result.getSuccess(ComicUser.class);
                        TribeMainEvent event=new TribeMainEvent();
                        event.data=val;
                        event.type=GET_EXPERT_INFO;
                        event.actionResult=true;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        TribeMainEvent event=new TribeMainEvent();
                        event.type=GET_EXPERT_INFO;
                        event.actionResult=false;
                        EventBus.getDefault().post(event);
                    }
                });
    }




}
