/*
 * Builds network requests for channel membership, columns, recommendations and manuscript
 * invite/review endpoints; each static method pairs a query-string path constant with its
 * parameters and a caller-supplied callback. One-shot calls go through Request.build and are
 * dispatched before the Request is returned, either by setRequestCallback(...).sendRequest() or by
 * sendRequest(callback). The list calls build a PagingRequest or FlowPageRequest and install an
 * ISingleTypeRefreshAndLoadMoreDataRefRule on the callback, which parses each page and decides
 * whether another page exists. Those list requests are returned without any send call here, so the
 * caller starts and pages them. Apart from the current user id that recWork reads from
 * SettingsManagement, the class holds no state beyond its string constants.
 */
package com.evneren.gugu.modules.channel.api;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.channel.domain.ChannelColumnContentList;
import com.evneren.gugu.modules.channel.domain.ChannelColumnList;
import com.evneren.gugu.modules.channel.domain.ChannelColumnShow;
import com.evneren.gugu.modules.channel.domain.ChannelColumnShowBean;
import com.evneren.gugu.modules.channel.domain.ChannelInviteMenu;
import com.evneren.gugu.modules.channel.domain.ChannelInviteReviewWorksParams;
import com.evneren.gugu.modules.channel.domain.ChannelMember;
import com.evneren.gugu.modules.channel.domain.ChannelMemberApply;
import com.evneren.gugu.modules.channel.domain.ChannelPostResult;
import com.evneren.gugu.modules.channel.domain.ChannelRecommendList;
import com.evneren.gugu.modules.channel.domain.ChannelReport;
import com.evneren.gugu.modules.channel.domain.ChannelWaitingReviewWorksList;
import com.evneren.gugu.modules.channel.domain.ChannelWorks;
import com.evneren.gugu.modules.channel.domain.ChannelWorksEditorPanel;
import com.evneren.gugu.modules.channel.domain.ChannelWorksInviteStatus;
import com.evneren.gugu.modules.channel.domain.ChannelWorksReviewStatus;
import com.evneren.gugu.modules.channel.domain.ComicBelongChannelBean;
import com.evneren.gugu.modules.channel.domain.Status;
import com.evneren.gugu.modules.channel.domain.UserApplyList;

import java.util.List;

/**
 * Stateless holder of static request factories; every parameter value is sent as a string, and
 * ints are converted with "" + value or String.valueOf, which give the same text.
 */
public class ChannelApi {

    /**
     * The path constants are query strings only, with no host, so Request or its paging subclasses
     * must join each one to a base address. The Manuscript group sits in this block and again from
     * the invite/review block further down.
     */
    private static final String API_CHANNEL_BELONG_CHANNEL_LIST = "?m=Api&c=Manuscript&a=belong_channel_list";
    private static final String API_SERIALS_CHANNEL_REVIEW_SKIP = "?m=Api&c=Manuscript&a=review_skip";
    private static final String API_SERIALS_CHANNEL_INVITE_SKIP = "?m=Api&c=Manuscript&a=invite_skip";
    /**
     * Read by getRecommendList, which fetches one channel's current recommendation list as a
     * ChannelRecommendList.
     */
    private static final String API_CHANNEL_GET_RECOMMEND_LIST = "?m=Api&c=Channel&a=get_today_recommend_list";
    /**
     * Public, so code outside this class can build its own request to this history path.
     */
    public static final String API_CHANNEL_REC_HISTORY = "?m=Api&c=Channel&a=get_history_recommend_list";
    /**
     * addRecommender and removeRecommender post to this constant and API_CHANNEL_ADD_RECOMMENDER
     * with the same channel_id and user_ids fields, so the two calls differ only in path.
     */
    private static final String API_CHANNEL_REMOVE_RECOMMENDER = "?m=Api&c=Channel&a=remove_recommender";
    private static final String API_CHANNEL_ADD_RECOMMENDER = "?m=Api&c=Channel&a=add_recommender";
    /**
     * recWork and removeRecWork post identical field sets to this constant and
     * API_CHANNEL_UNREC_WORKS; only the source of user_id differs between them.
     */
    private static final String API_CHANNEL_REC_WORKS = "?m=Api&c=Channel&a=recommend_content";
    private static final String API_CHANNEL_UNREC_WORKS = "?m=Api&c=Channel&a=unrecommend_content";
    /**
     * Target of submitRecWorks, which sends an entire list of works as one JSON string rather than
     * one call per item.
     */
    private static final String API_CHANNEL_SUBMIT_REC_WORKS = "?m=Api&c=Channel&a=submit_recommend_contents";

    /**
     * Public so that callers elsewhere can submit a channel list without a factory method here.
     */
    public static final String API_CHANNEL_SUBMIT_CHANNEL_LIST = "?m=Api&c=Manuscript&a=submit_channel";

    /**
     * Manuscript-side quit used by comicQuitChannel, which sends a work id and type with a
     * quit_desc text. The Channel-side constant below is used by quitChannel and sends only
     * channel_id.
     */
    private static final String API_QUIT_CHANNEL = "?m=Api&c=Manuscript&a=quit_channel";
    private static final String API_POST_CHANNEL = "?m=Api&c=Manuscript&a=post_channel";
    private static final String API_CHANNEL_QUIT_CHANNEL = "?m=Api&c=Channel&a=quit_channel";

    /**
     * Public paths for the channel expense list and the channel income list, exposed for requests
     * built outside this class.
     */
    public static final String API_CHANNEL_PAYMENT_LIST = "?m=Api&c=Channel&a=get_channel_expend_list";
    public static final String API_CHANNEL_REWARD_LIST = "?m=Api&c=Channel&a=get_channel_income_list";
    
    /**
     * Public path for a channel's content list, distinct from the column content paths used by
     * getColumnContentList and getOutColumnContentList.
     */
    public static final String API_CHANNEL_WORKS = "?m=Api&c=Channel&a=get_channel_content_list";

    /**
     * Returns an unsent PagingRequest for one channel's members, filtered by type, and wires the
     * callback's parse and end-of-list rule. callback may be null, in which case the request is
     * still built with a null listener and no rule is set.
     */
    public static PagingRequest getMemberList(Activity activity, String channelId, int type,
                                              final SingleTypeRefreshAndLoadMoreCallback<List<ChannelMember>> callback) {
        // Declared final because the anonymous rule below captures it and reads its page size on
        // every page. The server page size is fixed at 30 through the "pagesize" URL parameter.
        final PagingRequest request = new PagingRequest(activity, API_CHANNEL_GET_MEMBER_LIST)
                .setMethod(0)
                .addUrlParams("pagesize", "30")
                .addUrlParams("channel_id", channelId)
                .addUrlParams("type", "" + type)
                .setListener(callback);
        // The guard only skips rule setup; setListener above has already received the same
        // callback, null or not.
        if (callback != null) {
            // The rule runs once per page. parseToTargetData turns the ApiResult into a list, and
            // isNoMoreData inspects that list to stop further load-more calls.
            callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ChannelMember>>() {
                @Override
                public List<ChannelMember> parseToTargetData(ApiResult result) {
                    // Reads the "list" array from the response data as ChannelMember objects; the
                    // result may be null, and the null check below covers that.
                    List<ChannelMember> successList =
                            result.getSuccessList(new TypeToken<List<ChannelMember>>(){}.getType(), "list");
                    // An empty or null page skips the count lookup. A non-empty page requires data
                    // to be a JSON object with a numeric "counts" field, because Gson's
                    // getAsJsonObject, get and getAsInt throw or return null instead of defaulting
                    // when the shape differs.
                    if (successList != null && successList.size() > 0) {
                        // The total member count is carried on the first entry
                        int counts = result.getData().getAsJsonObject().get("counts").getAsInt();
                        successList.get(0).setCounts(counts);
                    }
                    // The list is returned even when empty; isNoMoreData then treats it as the
                    // last page.
                    return successList;
                }

                @Override
                public boolean isNoMoreData(@Nullable List<ChannelMember> channelMemberList) {
                    // A page shorter than the request's page size is taken as the last one. If
                    // getPageSize gives 30, a page of 30 lets loading continue, while a page of
                    // 29, of 0, or null ends it.
                    return channelMemberList == null || channelMemberList.size() < request.getPageSize();
                }
            });
        }
        return request;
    }

    /**
     * Pages the current user's apply records for one obj_type; the request has no Activity
     * attached and uses the "page_size" parameter name, also with 30.
     */
    public static PagingRequest getUserApplyList(int objType, final SingleTypeRefreshAndLoadMoreCallback<List<UserApplyList>> callback) {
        // Final for the same reason as in getMemberList: the rule's isNoMoreData reads
        // request.getPageSize() at call time.
        final PagingRequest request = new PagingRequest(null, API_CHANNEL_USER_APPLY_LIST)
                .setMethod(0)
                .addUrlParams("page_size", "30")
                .addUrlParams("obj_type", "" + objType)
                .setListener(callback);
        // Unlike getMemberList, no count is copied onto the entries; the rule only parses "list"
        // and applies the short-page test.
        if (callback != null) {
            callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<UserApplyList>>() {
                @Override
                public List<UserApplyList> parseToTargetData(ApiResult result) {
                    return result.getSuccessList(new TypeToken<List<UserApplyList>>(){}.getType(), "list");
                }

                @Override
                public boolean isNoMoreData(@Nullable List<UserApplyList> list) {
                    // A null list or fewer items than the page size ends paging. For example, 7
                    // items against a size of 30 stops, and exactly 30 asks for another page.
                    return list == null || list.size() < request.getPageSize();
                }
            });
        }
        return request;
    }

    /**
     * Mirror of getUserApplyList against the user invite list path, with the same page size,
     * parameters, parsed type and end-of-list rule.
     */
    public static PagingRequest getUserInviteList(int objType, final SingleTypeRefreshAndLoadMoreCallback<List<UserApplyList>> callback) {
        final PagingRequest request = new PagingRequest(null, API_CHANNEL_USER_INVITE_LIST)
                .setMethod(0)
                .addUrlParams("page_size", "30")
                .addUrlParams("obj_type", "" + objType)
                .setListener(callback);
        if (callback != null) {
            callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<UserApplyList>>() {
                @Override
                public List<UserApplyList> parseToTargetData(ApiResult result) {
                    return result.getSuccessList(new TypeToken<List<UserApplyList>>(){}.getType(), "list");
                }

                @Override
                public boolean isNoMoreData(@Nullable List<UserApplyList> list) {
                    return list == null || list.size() < request.getPageSize();
                }
            });
        }
        return request;
    }

    /**
     * Sends the user's response to one invite; procType is posted as the "proc_type" body field
     * and the result is delivered as a status through StatusCallback.
     */
    public static Request getUserInviteFeedback(String inviteId, int procType, StatusCallback callback) {
        return Request.build(API_CHANNEL_USER_INVITE_FEEDBACK)
                .setMethod(1)
                .addBodyParams("invite_id", inviteId)
                .addBodyParams("proc_type", "" + procType)
                .setRequestCallback(callback)
                .sendRequest();
    }

    /**
     * Sends the user's reply text for one apply record; content goes through unchanged as the
     * "content" body field.
     */
    public static Request getUserApplyFeedback(String applyId, String content, StatusCallback callback) {
        return Request.build(API_CHANNEL_USER_APPLY_FEEDBACK)
                .setMethod(1)
                .addBodyParams("apply_id", applyId)
                .addBodyParams("content", content)
                .setRequestCallback(callback)
                .sendRequest();
    }

    /**
     * Parameterless fetch whose response goes to a generic AbsRequestCallback, so parsing is left
     * to the caller's callback.
     */
    public static Request getManuscriptTips(AbsRequestCallback callback) {
        return Request.build(API_CHANNEL_MANUSCRIPT_TIPS)
                .setMethod(0)
                .setRequestCallback(callback)
                .sendRequest();
    }

    /**
     * Builds an unsent FlowPageRequest for a channel's pending member applications. The
     * IFlowPageLastID supplies the last-seen id that FlowPageRequest uses to position the next
     * page, so paging goes by id rather than page number. callback must not be null here, since
     * setRule is called on it directly.
     */
    public static FlowPageRequest getMemberApplyList(Activity activity, String channelId, IFlowPageLastID iLastId, final SingleTypeRefreshAndLoadMoreCallback<List<ChannelMemberApply>> callback) {
        // The request is created before the rule so the rule can capture it; its method, page
        // size, channel id and listener are set only in the return chain below.
        final FlowPageRequest request = new FlowPageRequest(activity, API_CHANNEL_GET_MEMBER_APPLY_LIST, iLastId);
        // The rule is installed before setPageSize(30) runs, but isNoMoreData reads
        // request.getPageSize() lazily on each page, so it sees 30 once the chain below has
        // executed.
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ChannelMemberApply>>() {
            @Override
            public List<ChannelMemberApply> parseToTargetData(ApiResult result) {
                return result.getSuccessList(new TypeToken<List<ChannelMemberApply>>(){}.getType(), "list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<ChannelMemberApply> channelMemberApplyList) {
                // With the page size set to 30, a 30-item page keeps flow paging going, and
                // anything shorter or null marks the end.
                return channelMemberApplyList == null || channelMemberApplyList.size() < request.getPageSize();
            }
        });
        // Configuration and setListener happen after setRule. The request is returned unsent.
        return request.setMethod(0).setPageSize(30).addUrlParams("channel_id", channelId)
                .setListener(callback);
    }

    /**
     * Posts one application id to accept it. The callback is a raw SingleTypeCallback, so the
     * response type is left to the caller's instance, while rejectMemberApply fixes it to Status.
     */
    public static Request acceptMemberApply(String applyId, SingleTypeCallback callback) {
        return Request.build(API_CHANNEL_ACCEPT_MEMBER_APPLY).setMethod(1)
                .addBodyParams("apply_id", applyId).setRequestCallback(callback).sendRequest();
    }

    /**
     * Posts the application id to reject it; the result is parsed as the Status domain type.
     */
    public static Request rejectMemberApply(String applyId, SingleTypeCallback<Status> callback) {
        return Request.build(API_CHANNEL_REJECT_MEMBER_APPLY).setMethod(1)
                .addBodyParams("apply_id", applyId).setRequestCallback(callback).sendRequest();
    }

    /**
     * isAnim is sent as its decimal text; the group id and channel id identify which work goes
     * into which channel, and the response is parsed as ChannelPostResult.
     */
    public static Request postWorksToChannel(int isAnim, String groupId, String channelId, SingleTypeCallback<ChannelPostResult> callback) {
        return Request.build(API_POST_CHANNEL).setMethod(1)
                .addBodyParams("is_anim", String.valueOf(isAnim)).addBodyParams("group_id", groupId)
                .addBodyParams("channel_id", channelId).setRequestCallback(callback).sendRequest();
    }

    /**
     * Looks up one user's membership details in a channel, passing both ids as URL parameters.
     */
    public static Request getMemberInfo(String channelId, String userId, SingleTypeCallback<ChannelMember> callback) {
        return Request.build(API_CHANNEL_GET_MEMBER_INFO).setMethod(0)
                .addUrlParams("channel_id", channelId).addUrlParams("user_id", userId)
                .setRequestCallback(callback).sendRequest();
    }

    /**
     * Channel-side quit, sending only the channel id.
     */
    public static Request quitChannel(String channelId, StatusCallback callback) {
        return Request.build(API_CHANNEL_QUIT_CHANNEL).setMethod(1)
                .addBodyParams("channel_id", channelId).setRequestCallback(callback).sendRequest();
    }

    /**
     * Removes one user from a channel; the outcome is reported as a status.
     */
    public static Request removeMember(String channelId, String userId, StatusCallback callback) {
        return Request.build(API_CHANNEL_REMOVE_MEMBER).setMethod(1)
                .addBodyParams("channel_id", channelId)
                .addBodyParams("user_id", userId)
                .setRequestCallback(callback)
                .sendRequest();
    }

    /**
     * Fetches the columns shown for a channel as a single ChannelColumnShowBean.
     */
    public static Request getColumnShowList(String channelId, SingleTypeCallback<ChannelColumnShowBean> callback) {
        return Request.build(API_CHANNEL_GET_COLUMN_SHOW_LIST)
                .setMethod(0)
                .addUrlParams("channel_id", channelId)
                .setRequestCallback(callback)
                .sendRequest();
    }

    /**
     * Flow-paged content of one column. The rule parses the whole response data as a
     * ChannelColumnContentList and ends paging when that object, its inner list, or the list's
     * length falls short of the page size. setPageSize is not called here; the server gets 30
     * through the "pagesize" URL parameter. callback must be non-null.
     */
    public static FlowPageRequest getColumnContentList(Activity activity, String columnId, IFlowPageLastID iLastId, final SingleTypeRefreshAndLoadMoreCallback<ChannelColumnContentList> callback) {
        final FlowPageRequest request = new FlowPageRequest(activity, API_CHANNEL_GET_COLUMN_CONTENT_LIST, iLastId);
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<ChannelColumnContentList>() {
            @Override
            public ChannelColumnContentList parseToTargetData(ApiResult result) {
                // getSuccess deserializes the response into the given Gson type, and the cast
                // narrows its result to ChannelColumnContentList.
                return (ChannelColumnContentList) result.getSuccess(new TypeToken<ChannelColumnContentList>(){}.getType());
            }

            @Override
            public boolean isNoMoreData(@Nullable ChannelColumnContentList channelColumnContentList) {
                // Three conditions each stop paging. With a page size of 30, a wrapper holding 12
                // items stops, a null inner list stops, and 30 items continue.
                return channelColumnContentList == null || channelColumnContentList.getList() == null || channelColumnContentList.getList().size() < request.getPageSize();
            }
        });
        // The request is returned without a send; the caller starts it and later load-more calls
        // reuse the rule installed above.
        return request.setMethod(0).addUrlParams("column_id", columnId)
                        .addUrlParams("pagesize", "30").setListener(callback);
    }

    /**
     * Same parsing and end-of-list rule as getColumnContentList, against the out-of-column content
     * path; the given channelId is sent under the "column_id" URL parameter.
     */
    public static FlowPageRequest getOutColumnContentList(Activity activity, String channelId, IFlowPageLastID iLastId, final SingleTypeRefreshAndLoadMoreCallback<ChannelColumnContentList> callback) {
        final FlowPageRequest request = new FlowPageRequest(activity, API_CHANNEL_GET_OUT_COLUMN_CONTENT_LIST, iLastId);
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<ChannelColumnContentList>() {
            @Override
            public ChannelColumnContentList parseToTargetData(ApiResult result) {
                return (ChannelColumnContentList) result.getSuccess(new TypeToken<ChannelColumnContentList>(){}.getType());
            }

            @Override
            public boolean isNoMoreData(@Nullable ChannelColumnContentList channelColumnContentList) {
                return channelColumnContentList == null || channelColumnContentList.getList() == null || channelColumnContentList.getList().size() < request.getPageSize();
            }
        });
        return request.setMethod(0).addUrlParams("column_id", channelId)
                        .addUrlParams("pagesize", "30").setListener(callback);
    }

    /**
     * contentIds is a single string passed through unchanged, so the caller must already have
     * joined multiple ids in the form the server expects.
     */
    public static Request removeChannelContent(String columnId, String contentIds, StatusCallback callback) {
        return Request.build(API_CHANNEL_REMOVE_CHANNEL_CONTENT)
                .setMethod(1)
                .addBodyParams("column_id", columnId)
                .addBodyParams("content_ids", contentIds)
                .setRequestCallback(callback)
                .sendRequest();
    }

    /**
     * Moves content between two columns by posting the source and destination column ids with the
     * same pre-joined contentIds string used by removeChannelContent.
     */
    public static Request removeToColumn(String srcColumnId, String destColumnId, String contentIds, StatusCallback callback) {
        return Request.build(API_CHANNEL_REMOVE_TO_COLUMN)
                .setMethod(1)
                .addBodyParams("src_column_id", srcColumnId)
                .addBodyParams("dest_column_id", destColumnId)
                .addBodyParams("content_ids", contentIds)
                .setRequestCallback(callback)
                .sendRequest();
    }

    /**
     * Creates a column in a channel; type and isPublic are sent as decimal text, and the reply is
     * parsed as the new ChannelColumnShow.
     */
    public static Request addColumn(String channelId, String name, int type, int isPublic, SingleTypeCallback<ChannelColumnShow> callback) {
        return Request.build(API_CHANNEL_ADD_COLUMN)
                .setMethod(1)
                .addBodyParams("channel_id", channelId)
                .addBodyParams("name", name)
                .addBodyParams("type", "" + type)
                .addBodyParams("is_public", "" + isPublic)
                .setRequestCallback(callback)
                .sendRequest();
    }

    /**
     * Updates a column's name and public flag; the column type cannot be changed through this
     * call.
     */
    public static Request editColumn(String columnId, String name, int isPublic, StatusCallback callback) {
        return Request.build(API_CHANNEL_EDIT_COLUMN)
                .setMethod(1)
                .addBodyParams("column_id", columnId)
                .addBodyParams("name", name)
                .addBodyParams("is_public", "" + isPublic)
                .setRequestCallback(callback)
                .sendRequest();
    }

    /**
     * columnIds carries the new order as one caller-built string; this method does not validate or
     * reorder it.
     */
    public static Request sortColumn(String channelId, String columnIds, StatusCallback callback) {
        return Request.build(API_CHANNEL_SORT_COLUMN)
                .setMethod(1)
                .addBodyParams("channel_id", channelId)
                .addBodyParams("column_ids", columnIds)
                .setRequestCallback(callback)
                .sendRequest();
    }

    /**
     * Adds pre-joined content ids to a column's shown set.
     */
    public static Request addColumnShow(String columnId, String contentIds, StatusCallback callback) {
        return Request.build(API_CHANNEL_ADD_COLUMN_SHOW)
                .setMethod(1)
                .addBodyParams("column_id", columnId)
                .addBodyParams("content_ids", contentIds)
                .setRequestCallback(callback)
                .sendRequest();
    }

    /**
     * Lists a channel's columns filtered by type as one ChannelColumnList response.
     */
    public static Request getColumnList(String channelId, int type, SingleTypeCallback<ChannelColumnList> callback) {
        return Request.build(API_CHANNEL_GET_COLUMN_LIST)
                .setMethod(0)
                .addUrlParams("channel_id", channelId)
                .addUrlParams("type", "" + type)
                .setRequestCallback(callback)
                .sendRequest();
    }

    /**
     * Fetches the channel's current recommendation list, using no user or paging parameters.
     */
    public static Request getRecommendList(String channelId, SingleTypeCallback<ChannelRecommendList> callback) {
        return Request.build(API_CHANNEL_GET_RECOMMEND_LIST)
                .setMethod(0)
                .addUrlParams("channel_id", channelId)
                .setRequestCallback(callback)
                .sendRequest();
    }

    /**
     * userIds is one caller-joined string. This call and removeRecommender hand the callback to
     * sendRequest instead of setRequestCallback.
     */
    public static Request addRecommender(String channelId, String userIds, AbsRequestCallback callback) {
        return Request.build(API_CHANNEL_ADD_RECOMMENDER)
                .setMethod(1)
                .addBodyParams("channel_id", channelId)
                .addBodyParams("user_ids", userIds)
                .sendRequest(callback);
    }

    public static Request removeRecommender(String channelId, String userIds, AbsRequestCallback callback) {
        return Request.build(API_CHANNEL_REMOVE_RECOMMENDER)
                .setMethod(1)
                .addBodyParams("channel_id", channelId)
                .addBodyParams("user_ids", userIds)
                .sendRequest(callback);
    }

    /**
     * Recommends one work on behalf of the signed-in user. The user id comes from
     * SettingsManagement at call time, not from works, so the stored recommender on works is
     * ignored here.
     */
    public static Request recWork(String channelId, ChannelWorks works, AbsRequestCallback callback) {
        // Read on each call, so a different signed-in user between calls sends a different id.
        String userId = SettingsManagement.getUserId();
        int obj_type = works.getObj_type();
        String obj_id = works.getObj_id();
        String obj_desc = works.getObj_desc();
        // The work's obj_type, obj_id and obj_desc are renamed to the server fields type,
        // content_id and desc.
        return Request.build(API_CHANNEL_REC_WORKS)
                .setMethod(1)
                .addBodyParams("channel_id", channelId)
                .addBodyParams("user_id", userId)
                .addBodyParams("type", String.valueOf(obj_type))
                .addBodyParams("content_id", obj_id)
                .addBodyParams("desc", obj_desc)
                .sendRequest(callback);
    }

    /**
     * Withdraws a recommendation. user_id is the recommender stored on the work itself, not the
     * signed-in user, so one user can target another user's recommendation entry.
     */
    public static Request removeRecWork(String channelId, ChannelWorks works, AbsRequestCallback callback) {
        // Taken from works; if the work carries no recommender, that value is what gets posted as
        // user_id.
        String obj_recommender = works.getObj_recommender();
        int obj_type = works.getObj_type();
        String obj_id = works.getObj_id();
        String obj_desc = works.getObj_desc();
        return Request.build(API_CHANNEL_UNREC_WORKS)
                .setMethod(1)
                .addBodyParams("channel_id", channelId)
                .addBodyParams("user_id", obj_recommender)
                .addBodyParams("type", String.valueOf(obj_type))
                .addBodyParams("content_id", obj_id)
                .addBodyParams("desc", obj_desc)
                .sendRequest(callback);
    }

    /**
     * Submits the whole recommendation set in one call. isConfirm is sent as decimal text, and its
     * meaning is decided by the server.
     */
    public static Request submitRecWorks(String channelId, List<ChannelWorks> works, int isConfirm, AbsRequestCallback callback) {
        // JSONHelper serializes the list, including each work's fields, into one JSON string that
        // becomes the "contents" body field.
        String contentsJson = JSONHelper.toJson(works);
        return Request.build(API_CHANNEL_SUBMIT_REC_WORKS)
                .setMethod(1)
                .addBodyParams("channel_id", channelId)
                .addBodyParams("contents", contentsJson)
                .addBodyParams("is_confirm", String.valueOf(isConfirm))
                .sendRequest(callback);
    }

    /**
     * Asks the server for a work's review-skip status in a channel and parses the reply as
     * ChannelWorksReviewStatus.
     */
    public static Request getSerialsChannelReviewSkipStatus(String channelId, String objId, int objType, SingleTypeCallback<ChannelWorksReviewStatus> callback) {
        return Request.build(API_SERIALS_CHANNEL_REVIEW_SKIP)
                .setMethod(0)
                .addUrlParams("channel_id", channelId)
                .addUrlParams("obj_id", objId)
                .addUrlParams("obj_type", String.valueOf(objType))
                .sendRequest(callback);
    }

    /**
     * Same lookup for the invite-skip status; the boolean isReset is sent as "1" when true and "0"
     * when false.
     */
    public static Request getSerialsChannelInviteSkipStatus(String channelId, String objId, int objType, boolean isReset, SingleTypeCallback<ChannelWorksInviteStatus> callback) {
        return Request.build(API_SERIALS_CHANNEL_INVITE_SKIP)
                .setMethod(0)
                .addUrlParams("channel_id", channelId)
                .addUrlParams("obj_id", objId)
                .addUrlParams("obj_type", String.valueOf(objType))
                .addUrlParams("is_reset", isReset ? "1" : "0")
                .sendRequest(callback);
    }

    /**
     * Builds a lookup of the channels a work belongs to, keyed by obj_id and obj_type, and returns
     * the configured Request.
     */
    public static Request getBelongChannelList(String objId, int type, SingleTypeCallback<ComicBelongChannelBean> callback) {
        return Request.build(API_CHANNEL_BELONG_CHANNEL_LIST)
                .setMethod(0)
                .addUrlParams("obj_id", objId)
                .addUrlParams("obj_type", "" + type)
                .setRequestCallback(callback);
    }

    /**
     * Manuscript-side quit for one work. Every field, including the free-text quit_desc, goes into
     * the URL, while every other mutating call in this class posts body fields.
     */
    public static Request comicQuitChannel(String objId, int objType, String channelId, String quitDesc, StatusCallback callback) {
        return Request.build(API_QUIT_CHANNEL)
                .setMethod(0)
                .addUrlParams("obj_id", objId)
                .addUrlParams("obj_type", "" + objType)
                .addUrlParams("channel_id", channelId)
                .addUrlParams("quit_desc", quitDesc)
                .setRequestCallback(callback)
                .sendRequest();
    }

    /**
     * Report path kept next to its only caller, getChannelReport.
     */
    private static final String API_CHANNEL_REPORT = "?m=Api&c=Channel&a=get_report_info";

    /**
     * Fetches a channel's report info, parsed through the supplied SingleTypeCallback as
     * ChannelReport.
     */
    public static Request getChannelReport(String channelId, SingleTypeCallback<ChannelReport> callback) {
        return Request.build(API_CHANNEL_REPORT)
                .setMethod(0)
                .addUrlParams("channel_id", channelId)
                .sendRequest(callback);
    }


    /**
     * These constants are declared after the methods that use them, which Java allows for static
     * final fields referenced from method bodies. Only GET_MEMBER_LIST in this block is public.
     */
    public static final String API_CHANNEL_GET_MEMBER_LIST = "?m=Api&c=Channel&a=get_member_list";
    private static final String API_CHANNEL_ACCEPT_MEMBER_APPLY = "?m=Api&c=Channel&a=accept_member_apply";
    private static final String API_CHANNEL_REJECT_MEMBER_APPLY = "?m=Api&c=Channel&a=reject_member_apply";
    private static final String API_CHANNEL_GET_MEMBER_INFO = "?m=Api&c=Channel&a=get_member_info";
    private static final String API_CHANNEL_GET_MEMBER_APPLY_LIST = "?m=Api&c=Channel&a=get_member_apply_list";
    private static final String API_CHANNEL_REMOVE_MEMBER = "?m=Api&c=Channel&a=remove_member";
    private static final String API_CHANNEL_GET_COLUMN_SHOW_LIST = "?m=Api&c=Channel&a=get_column_show_list";
    private static final String API_CHANNEL_GET_OUT_COLUMN_CONTENT_LIST = "?m=Api&c=Channel&a=get_out_column_content_list";
    private static final String API_CHANNEL_GET_COLUMN_CONTENT_LIST = "?m=Api&c=Channel&a=get_column_content_list";
    private static final String API_CHANNEL_REMOVE_CHANNEL_CONTENT = "?m=Api&c=Channel&a=remove_channel_content";
    private static final String API_CHANNEL_REMOVE_TO_COLUMN = "?m=Api&c=Channel&a=remove_to_column";
    private static final String API_CHANNEL_ADD_COLUMN = "?m=Api&c=Channel&a=add_column";
    private static final String API_CHANNEL_EDIT_COLUMN = "?m=Api&c=Channel&a=edit_column";
    private static final String API_CHANNEL_SORT_COLUMN = "?m=Api&c=Channel&a=sort_column";
    private static final String API_CHANNEL_ADD_COLUMN_SHOW = "?m=Api&c=Channel&a=add_column_show";
    private static final String API_CHANNEL_GET_COLUMN_LIST = "?m=Api&c=Channel&a=get_column_list";

    /**
     * Manuscript endpoints for the invite and review workflow, used by the panel, process, menu
     * and waiting-list methods below.
     */
    private static final String API_CHANNEL_INVITE_MENU = "?m=Api&c=Manuscript&a=invite_manu";
    private static final String API_CHANNEL_INVITE_WORKS_PANEL = "?m=Api&c=Manuscript&a=invite_panel";
    private static final String API_CHANNEL_REVIEW_WORKS_PANEL = "?m=Api&c=Manuscript&a=review_panel";
    private static final String API_CHANNEL_INVITE_WORKS = "?m=Api&c=Manuscript&a=invite_proc";
    private static final String API_CHANNEL_REVIEW_WORKS = "?m=Api&c=Manuscript&a=review_proc";
    private static final String API_CHANNEL_WAITING_REVIEW_LIST = "?m=Api&c=Manuscript&a=review_list";
    private static final String API_CHANNEL_USER_INVITE_FEEDBACK = "?m=Api&c=Manuscript&a=user_invite_feedback";
    private static final String API_CHANNEL_USER_APPLY_FEEDBACK = "?m=Api&c=Manuscript&a=user_apply_feedback";
    private static final String API_CHANNEL_MANUSCRIPT_TIPS = "?m=Api&c=Manuscript&a=manuscript_tips";
    private static final String API_CHANNEL_USER_INVITE_LIST = "?m=Api&c=Manuscript&a=user_invite_list";
    private static final String API_CHANNEL_USER_APPLY_LIST = "?m=Api&c=Manuscript&a=user_apply_list";
    /**
     * Public record and list paths exposed for requests built outside this class.
     */
    public static final String API_CHANNEL_INVITE_RECORD_LIST = "?m=Api&c=Manuscript&a=invite_record";
    public static final String API_CHANNEL_REVIEW_RECORD_LIST = "?m=Api&c=Manuscript&a=review_record";
    public static final String API_CHANNEL_INVITE_LIST = "?m=Api&c=Manuscript&a=invite_list";

    /**
     * Loads the review editor panel for one channel and object type.
     */
    public static Request getReviewWorksPanel(String channelId, int objType, SingleTypeCallback<ChannelWorksEditorPanel> callback) {
        return Request.build(API_CHANNEL_REVIEW_WORKS_PANEL).setMethod(0)
                .addUrlParams("channel_id", channelId).addUrlParams("obj_type", String.valueOf(objType))
                .sendRequest(callback);
    }

    public static Request getInviteWorksPanel(String channelId, int objType, SingleTypeCallback<ChannelWorksEditorPanel> callback) {
        return Request.build(API_CHANNEL_INVITE_WORKS_PANEL).setMethod(0)
                .addUrlParams("channel_id", channelId).addUrlParams("obj_type", String.valueOf(objType))
                .sendRequest(callback);
    }

    /**
     * The whole ChannelInviteReviewWorksParams object goes through addBodyParams at once, so the
     * body fields come from how Request turns that object into parameters. StatusLoadingCallback
     * receives the result.
     */
    public static Request reviewWorks(ChannelInviteReviewWorksParams params, StatusLoadingCallback callback) {
        return Request.build(API_CHANNEL_REVIEW_WORKS).setMethod(1)
                .addBodyParams(params).sendRequest(callback);
    }

    public static Request inviteWorks(ChannelInviteReviewWorksParams params, StatusLoadingCallback callback) {
        return Request.build(API_CHANNEL_INVITE_WORKS).setMethod(1)
                .addBodyParams(params).sendRequest(callback);
    }

    /**
     * Fetches the invite menu with no parameters.
     */
    public static Request getChannelInviteMenu(SingleTypeCallback<ChannelInviteMenu> callback) {
        return Request.build(API_CHANNEL_INVITE_MENU).setMethod(0)
                .sendRequest(callback);
    }

    /**
     * Lists works waiting for review in one channel as a single, non-paged
     * ChannelWaitingReviewWorksList.
     */
    public static Request getChannelWaitingReviewWorkList(String channelId, SingleTypeCallback<ChannelWaitingReviewWorksList> callback) {
        return Request.build(API_CHANNEL_WAITING_REVIEW_LIST).setMethod(0)
                .addUrlParams("channel_id", channelId)
                .sendRequest(callback);
    }
}
