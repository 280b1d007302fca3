/*
 * Issues the list requests for the more-items screen and turns each reply into a HomeMoreEvent
 * posted on the default EventBus, which HomeMoreActivity receives. Each of the four request
 * methods sends its query parameters, reads one named array out of the reply's data object and
 * parses it into a list of value objects. The event type is the same string used as the endpoint,
 * so the subscriber can tell which request a reply belongs to. Every failure instead posts the
 * shared GET_LIST_FAIL type with no data. Calls return at once, and results arrive only through
 * the bus.
 */
package com.evneren.gugu.modules.home_more;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.home_more.event.HomeMoreEvent;
import com.evneren.gugu.modules.home_more.val.HomeMoreNormalVal;
import com.evneren.gugu.modules.home_more.val.HomeMoreSpecialVal;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

class HomeMoreModel extends AbsApi {

    private static final String API_M="Api";
    private static final String API_C="Comic";

    /**
     * Intent extra keys shared with HomeMoreActivity.open and onCreate.
     */
    static final String CATEGORY_ID="category_id";
    static final String POS_ID="pos_id";
    static final String MORE_NAME="more_name";

    /**
     * Event type for any failed request; such an event carries no list, so the subscriber must not
     * read its data.
     */
    static final String GET_LIST_FAIL="get_list_fail";

    /**
     * Each endpoint string is built from the two module prefixes and an action name, and it
     * doubles as the event type of a successful reply.
     */
    static final String WEB_COMIC_LIST= Request.constructApi(API_M,API_C,"web_comic_list");
    static final String POS_COMIC_MORE=Request.constructApi(API_M,API_C,"pos_comic_more");
    static final String POS_GROUP_MORE=Request.constructApi(API_M,API_C,"pos_group_more");
    static final String POS_WORK_MORE=Request.constructApi(API_M,API_C,"pos_work_more");

    HomeMoreModel(Activity activity) {

        super(activity);
    }

    /**
     * Pages by number. The reply's web_list array is parsed into HomeMoreSpecialVal items, the
     * only request here that yields that type, so HomeMoreAdapter shows these rows with the
     * special layout.
     */
    void GetWebComicListRequest(int page,int pageSize){

        Request.build(WEB_COMIC_LIST)
                .setMethod(0)
                .addUrlParams("page",String.valueOf(page))
                .addUrlParams("pagesize",String.valueOf(pageSize))
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {

                        ArrayList<HomeMoreSpecialVal> list= JSONHelper.getList(result.getData().getAsJsonObject().get("web_list").toString(),HomeMoreSpecialVal.class);
                        HomeMoreEvent event=new HomeMoreEvent();
                        event.type=WEB_COMIC_LIST;
                        event.data=list;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {

                        HomeMoreEvent event=new HomeMoreEvent();
                        event.type=GET_LIST_FAIL;
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Same parameters as the web list request plus pos_id; items are read from group_list as
     * HomeMoreNormalVal.
     */
    void GetPosGroupMoreRequest(int posId,int page,int pageSize){

        Request.build(POS_GROUP_MORE)
                .setMethod(0)
                .addUrlParams("pos_id",String.valueOf(posId))
                .addUrlParams("page",String.valueOf(page))
                .addUrlParams("pagesize",String.valueOf(pageSize))
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {

                        ArrayList<HomeMoreNormalVal> list= JSONHelper.getList(result.getData().getAsJsonObject().get("group_list").toString(),HomeMoreNormalVal.class);
                        HomeMoreEvent event=new HomeMoreEvent();
                        event.type=POS_GROUP_MORE;
                        event.data=list;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {

                        HomeMoreEvent event=new HomeMoreEvent();
                        event.type=GET_LIST_FAIL;
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Parameters match the group request; items are read from comic_list as HomeMoreNormalVal.
     */
    void GetPosComicMoreRequest(int posId,int page,int pageSize){

        Request.build(POS_COMIC_MORE)
                .setMethod(0)
                .addUrlParams("pos_id",String.valueOf(posId))
                .addUrlParams("page",String.valueOf(page))
                .addUrlParams("pagesize",String.valueOf(pageSize))
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {

                        ArrayList<HomeMoreNormalVal> list= JSONHelper.getList(result.getData().getAsJsonObject().get("comic_list").toString(),HomeMoreNormalVal.class);
                        HomeMoreEvent event=new HomeMoreEvent();
                        event.type=POS_COMIC_MORE;
                        event.data=list;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {

                        HomeMoreEvent event=new HomeMoreEvent();
                        event.type=GET_LIST_FAIL;
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Cursor paging: sends last_id instead of a page number, where 0 asks for the first batch and
     * later calls pass the work_id of the last item already shown.
     */
    void GetPosWorkMoreRequest(int posId,int lastId,int pageSize){

        Request.build(POS_WORK_MORE)
                .setMethod(0)
                .addUrlParams("pos_id",String.valueOf(posId))
                .addUrlParams("last_id",String.valueOf(lastId))
                .addUrlParams("pagesize",String.valueOf(pageSize))
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {

                        // Parsed as HomeMoreNormalVal, whose work_id the activity reads back as
                        // the next cursor.
                        ArrayList<HomeMoreNormalVal> list= JSONHelper.getList(result.getData().getAsJsonObject().get("work_list").toString(),HomeMoreNormalVal.class);
                        HomeMoreEvent event=new HomeMoreEvent();
                        event.type=POS_WORK_MORE;
                        event.data=list;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {

                        // A failure posts only the type, leaving the activity to finish its
                        // refresh and clear its loading flag.
                        HomeMoreEvent event=new HomeMoreEvent();
                        event.type=GET_LIST_FAIL;
                        EventBus.getDefault().post(event);
                    }
                });
    }

}
