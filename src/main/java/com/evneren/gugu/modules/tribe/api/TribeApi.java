/*
 * Static helpers each build a Request for one Tribe action and send it with the caller's callback,
 * keeping no fields or shared state. Most reads use method 0 with URL parameters, and writes use
 * method 1 with body parameters. Typed callbacks receive the response parsed as ComicUserList,
 * MsgStatus or TranslateRoleResult, while StatusLoadingCallback is used where only a status
 * matters.
 */
package com.evneren.gugu.modules.tribe.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;
import com.evneren.gugu.modules.tribe.domain.ComicUserList;
import com.evneren.gugu.modules.tribe.domain.MsgStatus;
import com.evneren.gugu.modules.tribe.domain.TranslateRoleResult;

/**
 * 部落相关API集合
 */
public class TribeApi extends AbsApi {
    /**
     * Each private action path is sent by exactly one static method below.
     */
    private static final String MY_TUTOR_LIST = "?m=Api&c=Tribe&a=get_tutor_list";
    private static final String MY_TRAINEE_LIST = "?m=Api&c=Tribe&a=get_trainee_list";
    private static final String APPLY_TUTOR = "?m=Api&c=Tribe&a=apply";
    private static final String ACCEPT_TUTOR_INVITE = "?m=Api&c=Tribe&a=accept_invite";
    private static final String ACTION_ACCEPT_APPLY = "?m=Api&c=Tribe&a=accept_apply";
    private static final String ACTION_REJECT_APPLY = "?m=Api&c=Tribe&a=reject_apply";
    private static final String REFUSE_TUTOR_INVITE = "?m=Api&c=Tribe&a=reject_invite";
    private static final String UNBIND_RELATIONSHIP = "?m=Api&c=Tribe&a=remove_relation";
    private static final String ASSESS_TUTOR = "?m=Api&c=Tribe&a=add_expert_comment";
    private static final String CHECK_SUBMIT_HOMEWORK_STATUS = "?m=Api&c=Tribe&a=check_homework_add";
    private static final String SUBMIT_HOMEWORK = "?m=Api&c=Tribe&a=add_homework";
    private static final String TRANSLATE_ROLE = "?m=Api&c=Tribe&a=translate_role";

    /**
     * No method in this class sends these public paths; they are exposed for code outside this
     * class.
     */
    public static final String APPLY_TUTOR_LIST = "?m=Api&c=Tribe&a=get_trainee_join_list";
    public static final String APPLY_TUTOR_RECOMMEND_LIST = "?m=Api&c=Tribe&a=get_all_expert_list";
    public static final String TRAINEE_HOMEWORK_LIST = "?m=Api&c=Tribe&a=get_trainee_homework_list";
    public static final String TUTOR_AND_HOMEWORK_LIST = "?m=Api&c=Tribe&a=get_tutor_and_homework";

    /**
     * The static methods do not use this instance; the constructor only passes the activity to
     * AbsApi.
     */
    public TribeApi(Activity activity) {
        super(activity);
    }

    /**
     * No parameters are sent; the callback's generic type decides that the response is read as a
     * ComicUserList.
     */
    public static void getMyTutorList(SingleTypeCallback<ComicUserList> callback) {
        Request.build(MY_TUTOR_LIST).setMethod(0).sendRequest(callback);
    }

    public static void getMyTraineeList(SingleTypeCallback<ComicUserList> callback) {
        Request.build(MY_TRAINEE_LIST).setMethod(0).sendRequest(callback);
    }

    /**
     * The tutor's id goes in the body under the key user_id, not tutor_id.
     */
    public static void applyTutor(String tutorID, SingleTypeCallback<MsgStatus> callback) {
        Request.build(APPLY_TUTOR).setMethod(1)
                .addBodyParams("user_id", tutorID).sendRequest(callback);
    }

    /**
     * Accepting and refusing an invite use different actions but the same join_id key, so the same
     * join id serves both.
     */
    public static void acceptTutorInvite(String joinID, SingleTypeCallback<MsgStatus> callback) {
        Request.build(ACCEPT_TUTOR_INVITE).setMethod(1)
                .addBodyParams("join_id", joinID).sendRequest(callback);
    }

    public static void refuseTutorInvite(String joinID, SingleTypeCallback<MsgStatus> callback) {
        Request.build(REFUSE_TUTOR_INVITE).setMethod(1)
                .addBodyParams("join_id", joinID).sendRequest(callback);
    }

    /**
     * Handles applications from trainees; apart from the action path it matches rejectTraineeApply
     * and sends the same join_id body parameter.
     */
    public static void acceptTraineeApply(String joinId, SingleTypeCallback<MsgStatus> callback) {
        Request.build(ACTION_ACCEPT_APPLY).setMethod(1).addBodyParams("join_id", joinId).sendRequest(callback);
    }

    public static void rejectTraineeApply(String joinId, SingleTypeCallback<MsgStatus> callback) {
        Request.build(ACTION_REJECT_APPLY).setMethod(1).addBodyParams("join_id", joinId).sendRequest(callback);
    }

    /**
     * The int type is sent as text, so passing 2 sends "2", alongside user_id for the other party.
     */
    public static void unbindRelationship(int type, String userID, StatusLoadingCallback callback) {
        Request.build(UNBIND_RELATIONSHIP).setMethod(1).addBodyParams("type", String.valueOf(type))
                .addBodyParams("user_id", userID).sendRequest(callback);
    }

    /**
     * The tutor's id is sent as expert_id and the text as message.
     */
    public static void assessTutor(String tutorID, String content, StatusLoadingCallback callback) {
        Request.build(ASSESS_TUTOR).setMethod(1).addBodyParams("message", content)
                .addBodyParams("expert_id", tutorID).sendRequest(callback);
    }

    /**
     * Unlike the other status calls, this one uses method 0 and puts tutor_id in the URL.
     */
    public static void checkSubmitHomeworkStatus(String tutorID, StatusLoadingCallback callback) {
        Request.build(CHECK_SUBMIT_HOMEWORK_STATUS).setMethod(0).addUrlParams("tutor_id", tutorID)
                .sendRequest(callback);
    }

    /**
     * Both ids travel in the request body, under the keys tutor_id and comic_id.
     */
    public static void submitHomework(String tutorID, String comicID, StatusLoadingCallback callback) {
        Request.build(SUBMIT_HOMEWORK).setMethod(1)
                .addBodyParams("tutor_id", tutorID)
                .addBodyParams("comic_id", comicID)
                .sendRequest(callback);
    }

    /**
     * The int type is sent as text; the response is read as a TranslateRoleResult through the
     * callback's generic type.
     */
    public static void translateRole(int type, SingleTypeCallback<TranslateRoleResult> callback) {
        Request.build(TRANSLATE_ROLE).setMethod(1)
                .addBodyParams("type", String.valueOf(type))
                .sendRequest(callback);
    }
}
