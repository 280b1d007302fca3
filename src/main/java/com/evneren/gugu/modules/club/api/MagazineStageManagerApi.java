/*
 * Wraps the server calls that create and edit a magazine stage and that add, remove, reorder and
 * list its comic groups. Each public method builds a Request on one of the action strings below,
 * attaches its parameters, sends it, and forwards the outcome to an IManageMagazineStage or
 * IMagazineStageComicGroupList listener. On success that listener gets the server's message or the
 * parsed group list, and on failure it gets the failure text. The Activity given to the
 * constructor is held weakly and handed to every RequestCallback through getActivity. Group lists
 * travel as comma-joined group ids, in list order.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.club.model.MagazineStageComicGroup;
import com.evneren.gugu.modules.club.model.MagazineStageComicGroupList;

import java.lang.ref.WeakReference;
import java.util.List;

public class MagazineStageManagerApi {

    /**
     * createStage and editStage both send to this one action and differ only in the instalments_id
     * and group_list they send.
     */
    private static String ACTION_STAGE_EDIT = "?m=Api&c=Magazine&a=instalments_edit";

    private static String ACTION_ADD_COMIC_GROUP = "?m=Api&c=Magazine&a=group_add";
    private static String ACTION_DEL_COMIC_GROUP = "?m=Api&c=Magazine&a=group_del";
    private static String ACTION_SORT_COMIC_GROUP = "?m=Api&c=Magazine&a=group_sort";
    private static String ACTION_COMIC_GROUP_LIST = "?m=Api&c=Magazine&a=group_list";

    /**
     * Weak, so a request still in flight does not keep the Activity from being garbage collected.
     */
    private WeakReference<Activity> cacheAct;
    public MagazineStageManagerApi(Activity act) {
        cacheAct = new WeakReference<>(act);
    }

    /**
     * Creates a stage and sets its initial comic groups in the same request. desc is always sent
     * empty.
     */
    public void createStage(String magazineID,
                            String title,
                            String tags,
                            String coverUrl,
                            List<MagazineStageComicGroup> groupList,
                            final IManageMagazineStage callback) {
        Request request = Request.build(ACTION_STAGE_EDIT)
                .setMethod(1)
                .addBodyParams("magazine_id", magazineID)
                .addBodyParams("instalments_id", "0")
                .addBodyParams("title_image", coverUrl)
                .addBodyParams("title", title)
                .addBodyParams("desc", "")
                .addBodyParams("tag", tags);

        // The comma is added only once the builder already holds something. Ids 3, 7, 9 give
        // "3,7,9", and an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < groupList.size(); i++) {
            if(sb.length() > 0) {
                sb.append(",");
            }
            sb.append(groupList.get(i).getGroup_id());
        }
        request.addBodyParams("group_list", sb.toString());
        request.sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                // Success reports only the server's message text, not any parsed payload.
                callback.onManageSuccess(result.getMessage().getMessage());
            }

            @Override
            protected void onFail(Exception e, String msg) {
                callback.onManageFail(msg);
            }
        });
    }

    /**
     * Updates title, cover, tags and description of an existing stage without touching its groups.
     * group_list goes out empty, and membership and order are changed through addComicGroup,
     * delComicGroup and sortComicGroup.
     */
    public void editStage(int stageID,
                            String magazineID,
                            String title,
                            String tags,
                            String coverUrl,
                            final IManageMagazineStage callback) {
        Request request = Request.build(ACTION_STAGE_EDIT)
                .setMethod(1)
                .addBodyParams("instalments_id", String.valueOf(stageID))
                .addBodyParams("magazine_id", magazineID)
                .addBodyParams("title_image", coverUrl)
                .addBodyParams("title", title)
                .addBodyParams("desc", "")
                .addBodyParams("tag", tags)
                .addBodyParams("group_list", "");
        request.sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                callback.onManageSuccess(result.getMessage().getMessage());
            }

            @Override
            protected void onFail(Exception e, String msg) {
                callback.onManageFail(msg);
            }
        });
    }

    /**
     * Adds one comic group to a stage. Unlike the stage edit calls, both ids go as URL parameters
     * rather than body parameters.
     */
    public void addComicGroup(int stageID,
                                String comicGroupID,
                                final IManageMagazineStage callback) {
        Request.build(ACTION_ADD_COMIC_GROUP)
                .setMethod(0)
                .addUrlParams("instalments_id", String.valueOf(stageID))
                .addUrlParams("group_id", String.valueOf(comicGroupID))
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        callback.onManageSuccess(result.getMessage().getMessage());
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        callback.onManageFail(msg);
                    }
                });
    }

    /**
     * Removes one comic group from a stage, with the same URL parameters as addComicGroup.
     */
    public void delComicGroup(int stageID,
                              String comicGroupID,
                              final IManageMagazineStage callback) {
        Request.build(ACTION_DEL_COMIC_GROUP)
                .setMethod(0)
                .addUrlParams("instalments_id", String.valueOf(stageID))
                .addUrlParams("group_id", comicGroupID)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        callback.onManageSuccess(result.getMessage().getMessage());
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        callback.onManageFail(msg);
                    }
                });
    }

    /**
     * Sends the stage's group ids in the order of groups, comma-joined as in createStage. Groups
     * with ids 9 then 3 give "9,3".
     */
    public void sortComicGroup(int stageID,
                               List<MagazineStageComicGroup> groups,
                               final IManageMagazineStage callback) {
        StringBuilder sb = new StringBuilder();
        for (MagazineStageComicGroup group: groups) {
            if(sb.length() > 0) {
                sb.append(",");
            }
            sb.append(group.getGroup_id());
        }

        Request.build(ACTION_SORT_COMIC_GROUP)
                .setMethod(0)
                .addUrlParams("instalments_id", String.valueOf(stageID))
                .addUrlParams("group_list", sb.toString())
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        callback.onManageSuccess(result.getMessage().getMessage());
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        callback.onManageFail(msg);
                    }
                });
    }

    /**
     * Fetches a stage's comic groups and hands the parsed list to the listener.
     */
    public void getComicGroups(int stageID, final IMagazineStageComicGroupList callback) {
        Request.build(ACTION_COMIC_GROUP_LIST)
                .setMethod(0)
                .addUrlParams("instalments_id", String.valueOf(stageID))
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        MagazineStageComicGroupList groups = result.getSuccess(MagazineStageComicGroupList.class);
                        // A payload that does not parse into MagazineStageComicGroupList is
                        // reported through the fail callback with the fixed text "Parse fail", so
                        // callers handle transport and parse failures on one path.
                        if(groups != null) {
                            callback.onGetComicGroupListSuccess(groups.getGroup_list());
                        }else {
                            callback.onGetComicGroupListFail("Parse fail");
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        callback.onGetComicGroupListFail(msg);
                    }
                });
    }

    /**
     * Returns null once the Activity has been collected, and that null is passed straight into the
     * RequestCallback.
     */
    private Activity getActivity(){
        return cacheAct != null ? cacheAct.get() : null;
    }

    /**
     * Listener for getComicGroups. Success carries the group list taken from the parsed response.
     */
    public interface IMagazineStageComicGroupList {
        void onGetComicGroupListSuccess(List<MagazineStageComicGroup> groups);
        void onGetComicGroupListFail(String msg);
    }

    /**
     * Listener shared by the create, edit, add, delete and sort calls. Success gets the server's
     * message, and failure gets the msg from RequestCallback.
     */
    public interface IManageMagazineStage{
        void onManageSuccess(String message);
        void onManageFail(String msg);

    }
}
