/*
 * Wraps three subject endpoints and turns each reply into a ComicSchoolEvent on the default
 * EventBus instead of returning it. Each success handler reads the list member of the reply's data
 * object and parses it into typed items. It posts them with actionResult true and with type set to
 * the endpoint constant, which subscribers compare with equals. The constants also supply the
 * intent extra keys the comic-school activities share.
 */
package com.evneren.gugu.modules.comic_school;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.comic_school.event.ComicSchoolEvent;
import com.evneren.gugu.modules.comic_school.val.ComicSchoolBannerList;
import com.evneren.gugu.modules.comic_school.val.ComicSchoolBlockList;
import com.evneren.gugu.modules.comic_school.val.ComicSchoolColumnContentList;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

class ComicSchoolModel extends AbsApi {

    /**
     * Module and controller parts passed to Request.constructApi to build each endpoint name.
     */
    private static final String API_M = "Api";
    private static final String API_C = "Subject";

    /**
     * Each endpoint string doubles as the event type, so a subscriber tells replies apart by
     * comparing against these.
     */
    static final String GET_BANNER_LIST = Request.constructApi(API_M, API_C, "get_banner_list");
    static final String GET_BLOCK_LIST = Request.constructApi(API_M, API_C, "get_block_list");
    static final String GET_COLUMN_CONTENT_LIST = Request.constructApi(API_M, API_C, "get_column_content_list");
    /**
     * Extra keys written by the open methods and read back in onCreate; both sides must use the
     * same constant.
     */
    static final String COMIC_SCHOOL_SUBJECT_ID = "comic_school_subject_id";
    static final String COMIC_SCHOOL_TITLE = "comic_school_title";
    static final String COMIC_SCHOOL_COLUMN_ID = "comic_school_column_id";
    static final String COMIC_SCHOOL_COLUMN = "comic_school_column";

    /**
     * Passes the activity to AbsApi; getActivity later hands it to each RequestCallback.
     */
    ComicSchoolModel(Activity activity) {
        super(activity);
    }

    void GetBannerListRequest(int subject_id) {
        Request.build(GET_BANNER_LIST)
                .setMethod(0)
                .addUrlParams("subject_id", String.valueOf(subject_id))
                .sendRequest(new RequestCallback(getActivity()){

                    @Override
                    protected void onSuccess(ApiResult result) {
                        // Expects data to be a JSON object whose list member is an array; the
                        // array is turned back into text and parsed into banner items.
                        List<ComicSchoolBannerList> lisr = JSONHelper.getList(result.getData().getAsJsonObject().get("list").toString(),ComicSchoolBannerList.class);
                        ComicSchoolEvent event = new ComicSchoolEvent();
                        event.type = GET_BANNER_LIST;
                        event.actionResult = true;
                        event.data = lisr;
                        EventBus.getDefault().post(event);
                    }

                    // A failed banner request posts no event, so subscribers get nothing for it.
                    @Override
                    protected void onFail(Exception e, String msg) {

                    }
                });
    }

    /**
     * Same shape as the banner request, but the parsed items are block entries and the event type
     * is GET_BLOCK_LIST.
     */
    void GetBlockListRequest(int subject_id) {
        Request.build(GET_BLOCK_LIST)
                .setMethod(0)
                .addUrlParams("subject_id", String.valueOf(subject_id))
                .sendRequest(new RequestCallback(getActivity()){

                    @Override
                    protected void onSuccess(ApiResult result) {
                        List<ComicSchoolBlockList> lisr = JSONHelper.getList(result.getData().getAsJsonObject().get("list").toString(),ComicSchoolBlockList.class);
                        ComicSchoolEvent event = new ComicSchoolEvent();
                        event.type = GET_BLOCK_LIST;
                        event.actionResult = true;
                        event.data = lisr;
                        EventBus.getDefault().post(event);
                    }

                    // As with the banner list, a failure posts nothing.
                    @Override
                    protected void onFail(Exception e, String msg) {

                    }
                });
    }

    /**
     * Page and page size go to the server as URL parameters unchanged; paging state lives in the
     * caller.
     */
    void GetColumnContentListRequest(int column_id,int page,int pagesize) {
        Request.build(GET_COLUMN_CONTENT_LIST)
                .setMethod(0)
                .addUrlParams("column_id", String.valueOf(column_id))
                .addUrlParams("page", String.valueOf(page))
                .addUrlParams("pagesize", String.valueOf(pagesize))
                .sendRequest(new RequestCallback(getActivity()){

                    @Override
                    protected void onSuccess(ApiResult result) {
                        List<ComicSchoolColumnContentList> lisr = JSONHelper.getList(result.getData().getAsJsonObject().get("list").toString(),ComicSchoolColumnContentList.class);
                        ComicSchoolEvent event = new ComicSchoolEvent();
                        event.type = GET_COLUMN_CONTENT_LIST;
                        event.actionResult = true;
                        event.data = lisr;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        // Only this request reports failure, posting an event with actionResult
                        // false and no data so the caller can roll back its page.
                        ComicSchoolEvent event = new ComicSchoolEvent();
                        event.type = GET_COLUMN_CONTENT_LIST;
                        event.actionResult = false;
                        EventBus.getDefault().post(event);
                    }
                });
    }

}
