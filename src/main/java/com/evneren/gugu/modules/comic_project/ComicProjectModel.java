/*
 * Wraps the server endpoints for a comic work project: loading work info, paging the chapter list,
 * editing or deleting chapters, and reading or saving the admins of a work block. Each public
 * method builds a Request for one endpoint constant, attaches URL or body parameters, and sends it
 * with a RequestCallback tied to the activity held by AbsApi. Results never come back as return
 * values. Instead each callback posts a ComicProjectEvent to the default EventBus, carrying the
 * endpoint constant as type, a success flag and, for reads, the parsed payload. Callers must
 * therefore subscribe to the bus and filter on event.type before acting on a reply.
 */
package com.evneren.gugu.modules.comic_project;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.comic_project.event.ComicProjectEvent;
import com.evneren.gugu.modules.comic_project.val.ComicProjectPlaysListVal;
import com.evneren.gugu.modules.comic_project.val.ComicProjectUserListVal;
import com.evneren.gugu.modules.comic_project.val.ComicProjectUserVal;
import com.evneren.gugu.modules.comic_project.val.ComicProjectWorkInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ComicProjectModel extends AbsApi {

    /**
     * These are the module and controller segments passed to Request.constructApi with an action
     * name. Most endpoints below use the "Work" controller, while the three admin endpoints use
     * "RightManagement" instead.
     */
    private static final String API_M = "Api";
    private static final String API_C = "Work";

    /**
     * Endpoint strings double as event tags. Each callback sets event.type to the constant of the
     * request it answers, so subscribers tell replies apart by comparing against these fields.
     */
    public final static String GET_CHAPTER_LIST = Request.constructApi(API_M, API_C, "get_chapter_list");
    public final static int PROJECT_PLAYS_EDIT_RESULT = 0;
    public final static int PROJECT_USER_MANAGE_RESULT = 1;
    public final static String PROJECT_PLAYS_ID = "project_plays_id";
    public final static String PROJECT_WORK_ID = "project_work_id";
    public final static String PROJECT_BLOCK_ID = "project_block_id";
    public final static String PROJECT_PLAYS_TITLE = "project_plays_title";
    public final static String PROJECT_PLAYS_DESC = "project_plays_desc";
    public final static String PROJECT_PLAYS_IMG = "project_plays_img";
    public final static String PROJECT_IS_ADMIN = "project_is_admin";
    public final static String PROJECT_CLUB_ID = "project_club_id";
    public final static String GET_CLUB_WORK_INFO = Request.constructApi(API_M, API_C, "get_club_work_info");
    public final static String GET_OUT_WORK_INFO = Request.constructApi(API_M, API_C, "get_out_work_info");
    public final static String EDIT_WORK_CHAPTER = Request.constructApi(API_M, API_C, "edit_work_chapter");
    public final static String DEL_WORK_CHAPTER = Request.constructApi(API_M, API_C, "del_work_chapter");
    public final static String SAVE_WORK_BLOCK_ADMIN = Request.constructApi(API_M, "RightManagement", "saveWorkBlockAdmin");
    public final static String GET_WORK_BLOCK_ADMINLIST_EDITING_PATTERN = Request.constructApi(API_M, "RightManagement", "getWorkBlockAdminListEditingPattern");
    public final static String GET_WORK_BLOCK_ADMIN_LIST = Request.constructApi(API_M, "RightManagement", "getWorkBlockAdminList");
    public final static String EDIT_WORK_DESC = Request.constructApi(API_M, API_C, "edit_work_desc");

    /**
     * The activity goes to AbsApi. getActivity() later hands it to every RequestCallback, and the
     * work info calls may finish it on a specific error code.
     */
    public ComicProjectModel(Activity activity) {
        super(activity);
    }

    /**
     * Sends work_id as a URL parameter. On success it posts the response parsed as
     * ComicProjectWorkInfo in event.data with actionResult true.
     */
    public void GetClubWorkInfo(int work_id) {
        Request.build(GET_CLUB_WORK_INFO).setMethod(0)
                .addUrlParams("work_id", String.valueOf(work_id))
        .sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                ComicProjectEvent event = new ComicProjectEvent();
                event.type = GET_CLUB_WORK_INFO;
                event.actionResult = true;
                event.data = result.getSuccess(ComicProjectWorkInfo.class);
                EventBus.getDefault().post(event);
            }

            @Override
            protected void onFail(Exception e, String code) {

                // An ApiException whose code is "error_1502" finishes the activity instead of
                // posting, but only while the activity is non-null. If the activity is null, or
                // the failure is anything else, the else branch posts a failed event with no data.
                if (e instanceof ApiException && "error_1502".equals(((ApiException) e).getErrorCode())
                        && getActivity() != null) {
                    getActivity().finish();
                }else {
                    ComicProjectEvent event = new ComicProjectEvent();
                    event.type = GET_CLUB_WORK_INFO;
                    event.actionResult = false;
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    /**
     * Same request shape and success event as GetClubWorkInfo, aimed at the out-work endpoint and
     * tagged GET_OUT_WORK_INFO.
     */
    public void GetOutWorkInfo(int work_id) {
        Request.build(GET_OUT_WORK_INFO).setMethod(0)
                .addUrlParams("work_id", String.valueOf(work_id))
        .sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                ComicProjectEvent event = new ComicProjectEvent();
                event.type = GET_OUT_WORK_INFO;
                event.actionResult = true;
                event.data = result.getSuccess(ComicProjectWorkInfo.class);
                EventBus.getDefault().post(event);
            }

            @Override
            protected void onFail(Exception e, String code) {
                // The null check is nested here, so "error_1502" with a null activity does nothing
                // at all. Every other failure also posts no event, so subscribers to this type
                // only receive successful replies.
                if (e instanceof ApiException && "error_1502".equals(((ApiException) e).getErrorCode())) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * work_id is final because the anonymous callback reads it. Example: GetChapterList(7, 2, 20)
     * sends work_id=7, page=2 and pagesize=20 as URL parameters.
     */
    public void GetChapterList(final int work_id, int page, int pagesize) {

        Request.build(GET_CHAPTER_LIST).setMethod(0)
                .addUrlParams("work_id", String.valueOf(work_id))
                .addUrlParams("page", String.valueOf(page))
                .addUrlParams("pagesize", String.valueOf(pagesize))
        .sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                ComicProjectPlaysListVal projectPlaysListVal = result.getSuccess(ComicProjectPlaysListVal.class);
                // Stamps the requested work_id onto every parsed chapter, so with the call above
                // each item in the posted list carries 7. This relies on the parsed list being
                // present.
                for (int i = 0; i < projectPlaysListVal.list.size(); i++) {
                    projectPlaysListVal.list.get(i).work_id = work_id;
                }
                ComicProjectEvent event = new ComicProjectEvent();
                event.type = GET_CHAPTER_LIST;
                event.actionResult = true;
                event.data = projectPlaysListVal;
                EventBus.getDefault().post(event);
            }

            @Override
            protected void onFail(Exception e, String code) {
                // A failed reply carries no data, so subscribers should read event.data only when
                // actionResult is true.
                ComicProjectEvent event = new ComicProjectEvent();
                event.type = GET_CHAPTER_LIST;
                event.actionResult = false;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * All fields go out as body parameters, and chapter_id is sent under the key "id". Both
     * outcomes post an event with only the success flag and no data, so a subscriber that needs
     * fresh content must request it again.
     */
    public void EditWorkChapter(int chapter_id, int work_id, String title, String title_image, String content) {
        Request.build(EDIT_WORK_CHAPTER).setMethod(1)
                .addBodyParams("id", String.valueOf(chapter_id))
                .addBodyParams("work_id", String.valueOf(work_id))
                .addBodyParams("title", title)
                .addBodyParams("title_image", title_image)
                .addBodyParams("content", content)
        .sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                ComicProjectEvent event = new ComicProjectEvent();
                event.type = EDIT_WORK_CHAPTER;
                event.actionResult = true;
                EventBus.getDefault().post(event);
            }

            @Override
            protected void onFail(Exception e, String code) {
                ComicProjectEvent event = new ComicProjectEvent();
                event.type = EDIT_WORK_CHAPTER;
                event.actionResult = false;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * The id argument is sent under the key "chapter_id", unlike EditWorkChapter, which sends its
     * chapter id as "id".
     */
    public void DelWorkChapter(int id) {
        Request.build(DEL_WORK_CHAPTER).setMethod(1)
                .addBodyParams("chapter_id", String.valueOf(id))
        .sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                ComicProjectEvent event = new ComicProjectEvent();
                event.type = DEL_WORK_CHAPTER;
                event.actionResult = true;
                EventBus.getDefault().post(event);
            }

            @Override
            protected void onFail(Exception e, String code) {
                ComicProjectEvent event = new ComicProjectEvent();
                event.type = DEL_WORK_CHAPTER;
                event.actionResult = false;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * user_id_data is sent verbatim as a single body parameter next to the two ids. As with the
     * chapter edits, the event reports only success or failure.
     */
    public void saveWorkBlockAdmin(int work_id, int block_id, String user_id_data) {
        Request.build(SAVE_WORK_BLOCK_ADMIN).setMethod(1)
                .addBodyParams("work_id", String.valueOf(work_id))
                .addBodyParams("block_id", String.valueOf(block_id))
                .addBodyParams("user_id_data", user_id_data)
        .sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                ComicProjectEvent event = new ComicProjectEvent();
                event.type = SAVE_WORK_BLOCK_ADMIN;
                event.actionResult = true;
                EventBus.getDefault().post(event);
            }

            @Override
            protected void onFail(Exception e, String code) {
                ComicProjectEvent event = new ComicProjectEvent();
                event.type = SAVE_WORK_BLOCK_ADMIN;
                event.actionResult = false;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Both ids are final so the callback can copy them into the parsed result.
     */
    public void getWorkBlockAdminListEditingPattern(final int work_id, final int block_id) {
        Request.build(GET_WORK_BLOCK_ADMINLIST_EDITING_PATTERN).setMethod(1)
                .addBodyParams("work_id", String.valueOf(work_id))
                .addBodyParams("block_id", String.valueOf(block_id))
        .sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                // The response data is read as a JSON object. Its "member_list" field is turned
                // back into a string and parsed by JSONHelper into a list of ComicProjectUserVal.
                List<ComicProjectUserVal> userValList = JSONHelper.getList(result.getData().getAsJsonObject().get("member_list").toString(), ComicProjectUserVal.class);
                // Each member gets the requested work_id and block_id. The wrapper below gets only
                // block_id, so the work id is reachable through the entries, not the list object.
                for (int i = 0; i < userValList.size(); i++) {
                    userValList.get(i).work_id = work_id;
                    userValList.get(i).block_id = block_id;
                }
                ComicProjectUserListVal userListVal = new ComicProjectUserListVal();
                userListVal.projectUserValList = userValList;
                userListVal.block_id = block_id;
                ComicProjectEvent event = new ComicProjectEvent();
                event.type = GET_WORK_BLOCK_ADMINLIST_EDITING_PATTERN;
                event.data = userListVal;
                event.actionResult = true;
                EventBus.getDefault().post(event);
            }

            @Override
            protected void onFail(Exception e, String code) {
            }
        });
    }

    public void getWorkBlockAdminList(String club_id, final int work_id, final int block_id) {
        Request.build(GET_WORK_BLOCK_ADMIN_LIST).setMethod(1)
                .addBodyParams("club_id", club_id)
                .addBodyParams("work_id", String.valueOf(work_id))
                .addBodyParams("block_id", String.valueOf(block_id))
        .sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                // Same parsing path as the editing-pattern call, but it reads the "admin_list"
                // field of the response data.
                List<ComicProjectUserVal> userValList = JSONHelper.getList(result.getData().getAsJsonObject().get("admin_list").toString(), ComicProjectUserVal.class);
                // Unlike the editing-pattern call, both ids go onto the wrapper only. The
                // individual entries keep whatever values the JSON parsing gave them.
                ComicProjectUserListVal userListVal = new ComicProjectUserListVal();
                userListVal.projectUserValList = userValList;
                userListVal.block_id = block_id;
                userListVal.work_id = work_id;
                ComicProjectEvent event = new ComicProjectEvent();
                event.type = GET_WORK_BLOCK_ADMIN_LIST;
                event.data = userListVal;
                event.actionResult = true;
                EventBus.getDefault().post(event);
            }

            @Override
            protected void onFail(Exception e, String code) {
            }
        });
    }
}
