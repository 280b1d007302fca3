/*
 * Wraps the comment endpoints for comics, news items and drama scripts behind one object: it loads
 * newest and hot comment lists, posts comments and replies, sends likes, and resolves which page
 * holds a given comment. Each list kind keeps its own request object, created lazily by an init
 * method. The matching refresh or load-more method can only fire that request after the init
 * method has stored it. Comic and news lists use PagingRequest with page numbers. Script lists use
 * FlowPageRequest, or plain requests for manual jumps, and page by the last comment ID taken from
 * a list owned by the caller's fragment. Posting methods reuse one request each and use a boolean
 * flag to drop repeat taps while a post is pending.
 */
package com.evneren.gugu.modules.comment.api;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.repository.GZQRouter;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.comment.domain.CommentListData;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.comment.fragments.CommentV3Fragment;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 评论基本数据
 */

public class CommentV2Api {

    /**
     * Returned by getCommentApi when it is non-null; it is checked both before and inside the
     * class lock.
     */
    private static CommentV2Api api;

    // 评论
    private Request skipToCommentRequest;
    /** 动漫最新（手动加载跳页） */
    private Request h5NewestSkipRequest;
    /** 资讯评论发布 */
    private Request newsCommentAddRequest;
    /** 动漫评论发布 */
    private Request comicCommentRequest;
    /** 动漫最新 */
    private PagingRequest h5NewestRequest;
    /** 动漫最热 */
    private PagingRequest h5HotRequest;
    /** 资讯最新 */
    private PagingRequest newsNewestRequest;
    /** 资讯最热 */
    private PagingRequest newsHotRequest;
    /** 剧本最新 */
    private FlowPageRequest CSNewestRequest;
    /** 剧本最热 */
    private FlowPageRequest CSHotRequest;
    /** 剧本最新（手动加载跳页） */
    private Request CSNewestSkipRequest;
    /** 资讯评论顶 */
    private Request newsLikeRequest;
    /** 剧本评论发布 */
    private Request CSCommentAddRequest;
    /** 动漫评论顶 */
    private Request likeRequest;
    /** 剧本评论顶 */
    private Request CSLikeRequest;

    /**
     * Set when a script comment post starts and cleared in both result callbacks, so a second
     * comicScriptAddComment call returns at once while the first is pending.
     */
    private boolean comicScriptCommentClickFlag;
    /**
     * Same guard for sendComment: while it is true, further comic comment posts are ignored.
     */
    private boolean comicCommentClickFlag;
    /**
     * Shared by both newsAddComment overloads, so a pending post from either one blocks the other
     * as well.
     */
    private boolean newsCommentClickFlag;

    /**
     * Page size sent by the paged comic and news lists and by the manual skip requests; the script
     * flow-page lists set 30 instead.
     */
    private int pageSize = 10;

    /**
     * Held weakly so this object does not keep the activity alive; get() may return null once the
     * activity is collected, and that value is passed straight to request and callback
     * constructors.
     */
    private WeakReference<Activity> mAct;

    // 跳转到评论
    private final static String SKIP_TO_COMMENT_ACTION       = "?m=Api&c=Comic&a=skip_to_comment";
    /**
     * Used both by the paged comic newest list and by skipCommentList, which asks for one explicit
     * page of the same list.
     */
    private final static String NEWEST_ACTION                = "?m=Api&c=Comic&a=brand_new_comment_list";
    private final static String HOT_ACTION                   = "?m=Api&c=Comic&a=get_hot_comment";
    private final static String NEWS_NEWEST_ACTION           = "?m=Api&c=App&a=brand_new_comment_news_list";
    private final static String NEWS_HOT_ACTION              = "?m=Api&c=App&a=get_hot_news_comment";
    /**
     * Shared by the flow-page script newest list and the manual skip requests; the skip variants
     * add is_up, show_cur and last_id to steer direction.
     */
    private final static String ACTION_COMIC_SCRIPT_NEWEST   = "?m=Api&c=Comment&a=get_drama_new_comment_list";
    private final static String ACTION_COMIC_SCRIPT_HOT      = "?m=Api&c=Comment&a=get_drama_hot_comment_list";
    private final static String ACTION_COMIC_SCRIPT_ADD      = "?m=Api&c=Comment&a=add_drama_comment";
    private final static String ACTION_COMIC_SCRIPT_LIKE     = "?m=Api&c=Comment&a=like_drama_comment";
    /** 漫画详情评论顶的接口 */
    private static final String COMMENT_LIKE_ACTION          = "?m=Api&c=Comic&a=comment_add_like";
    /** 漫画详情评论新接口发布 */
    private static final String COMMENT_ADD_ACTION           = "?m=Api&c=Comic&a=brand_new_comment_add";
    /** 资讯评论新接口发布 */
    private static final String NEWS_COMMENT_ADD_ACTION      = "?m=Api&c=App&a=brand_new_comment_news_add";
    /** 资讯评论顶的接口 */
    private static final String NEWS_COMMENT_LIKE_ACTION     = "?m=Api&c=App&a=comment_news_add_like";
    /** 部落--漫画评论点赞 */
    private static final String TRIBE_COMMENT_LIKE           = "?m=Api&c=Tribe&a=like_comic_comment";

    /**
     * Receives the page number the server reports for a comment, so the caller can then load that
     * page.
     */
    public interface ISkipCommentCallBack {
        void onSkipCommentSuccess(int page);

        void onSkipCommentFail(Exception e, String errorMsg);
    }

    /**
     * Receives one page of comic comments fetched by skipCommentList.
     */
    public interface ISkipCommentListCallBack {
        void onSuccess(List<CommentData> skipCommentDataList);

        void onFail(Exception e, String errorMsg);
    }

    public interface ISkipCommentListCallBack2 {
        /**
         * isShowCur is true only for the first jump load; isUp is true only for a pull-down
         * refresh, which delivers older-position items to prepend. Load-more reports (false,
         * false) and refresh reports (false, true).
         */
        void onSuccess(boolean isShowCur, boolean isUp, List<CommentData> commentDataList);

        void onFail(Exception e, String errorMsg);
    }

    /**
     * Callback for the paged lists; refresh delivers the total count as a string along with the
     * first page, and load-more delivers only the extra comments.
     */
    public interface ICommentListCallBack {
        void onStartRefresh();

        /**
         * count is passed on exactly as the server's "count" field, read as a string.
         */
        void onRefreshSuccess(String count, List<CommentData> datas);

        void onLoadSuccess(List<CommentData> datas);

        void onFail(Exception e, String errorMsg);
    }

    //获取本类的实例对象
    public static CommentV2Api getCommentApi(Activity act) {
        // Returns the cached instance when api is set; otherwise builds an instance bound to act
        // inside the class lock.
        if (api == null) {
            synchronized (CommentV2Api.class) {
                if (api == null) {
                    return new CommentV2Api(act);
                }
            }
        }
        return api;
    }

    private CommentV2Api(Activity act) {
        // Wraps the activity so later calls can fetch it without owning it.
        mAct = new WeakReference<>(act);
    }

    /**
     * Sends comic_comment_id to the tribe like action using setMethod(1); the result goes only to
     * the given callback, and no click guard applies.
     */
    public void likeTribeComment(String commentId, AbsRequestCallback callback) {
        Request.build(TRIBE_COMMENT_LIKE)
                .setMethod(1)
                .addBodyParams("comic_comment_id", commentId)
                .sendRequest(callback);
    }

    /**
     * 初始化动漫最新请求
     */
    public void initComicNewestList(String comic_id, final ICommentListCallBack callBack) {
        // The request is created once and then reused, so later init calls keep the same object
        // and only rebind the listener and comic_id.
        if (h5NewestRequest == null) {
            h5NewestRequest = new PagingRequest(mAct.get(), NEWEST_ACTION);
        }
        // Nothing is sent here; the listener and comic_id are only stored, and h5NewestRefresh or
        // h5NewestLoadMore performs the fetch.
        getList(h5NewestRequest, callBack);
        h5NewestRequest.addBodyParams("comic_id", comic_id);
    }

    /**
     * 初始化动漫最热请求
     */
    public void initComicHotList(String comic_id, final ICommentListCallBack callBack) {
        if (h5HotRequest == null) {
            h5HotRequest = new PagingRequest(mAct.get(), HOT_ACTION);
        }
        // Rebinding the listener on each call sends results to the newest callBack; an earlier
        // callback stops receiving them.
        getList(h5HotRequest, callBack);
        h5HotRequest.addBodyParams("comic_id", comic_id);
    }

    /**
     * 初始化资讯最新请求
     */
    public void initNewsNewestList(String news_id, final ICommentListCallBack callBack) {
        if (newsNewestRequest == null) {
            newsNewestRequest = new PagingRequest(mAct.get(), NEWS_NEWEST_ACTION);
        }
        // Binds the listener before setting news_id; no request goes out until newsNewestRefresh
        // or newsNewestLoadMore.
        getList(newsNewestRequest, callBack);
        newsNewestRequest.addBodyParams("news_id", news_id);
    }

    /**
     * 初始化资讯最热请求
     */
    public void initNewsHotList(String news_id, final ICommentListCallBack callBack) {
        if (newsHotRequest == null) {
            newsHotRequest = new PagingRequest(mAct.get(), NEWS_HOT_ACTION);
        }
        // Same pattern as the newest list, but against the hot-news action.
        getList(newsHotRequest, callBack);
        newsHotRequest.addBodyParams("news_id", news_id);
    }

    /**
     * 初始化剧本最新请求
     */
    public void initCSNewestList(String dramaId, final ICommentListCallBack callBack) {
        if (CSNewestRequest == null) {
            // Script lists page by the last seen comment ID instead of a page number, so
            // FlowPageRequest is used here.
            CSNewestRequest = new FlowPageRequest(mAct.get(), ACTION_COMIC_SCRIPT_NEWEST, null);
        }
        getListByLastID(CSNewestRequest, callBack);
        // drama_id goes in the URL, not the body, and setMethod(0) is applied on every init call.
        CSNewestRequest.setMethod(0).addUrlParams("drama_id", dramaId);
    }

    /**
     * 初始化剧本最热请求
     */
    public void initCSHotList(String dramaId, final ICommentListCallBack callBack) {
        if (CSHotRequest == null) {
            CSHotRequest = new FlowPageRequest(mAct.get(), ACTION_COMIC_SCRIPT_HOT, null);
        }
        // Must run before the first refresh: it wires the last-ID rule and the parse rule that
        // comicScriptHotRefresh relies on.
        getListByLastID(CSHotRequest, callBack);
        CSHotRequest.setMethod(0).addUrlParams("drama_id", dramaId);
    }

    /**
     * Wires a PagingRequest to an ICommentListCallBack: it sets the page size to 10 and turns raw
     * results into CommentData lists, passing the total count only on refresh.
     */
    private void getList(PagingRequest request, final ICommentListCallBack callBack) {
        // Applied on every init call, so a value changed through pageSize takes effect the next
        // time the list is initialised.
        request.setPageSize(pageSize);
        request.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {
                if (callBack != null) {
                    callBack.onStartRefresh();
                }
            }

            @Override
            public void onRefreshSuccess(ApiResult result) {
                // A result that is not a success is dropped silently, so callBack receives neither
                // success nor failure in that case.
                if (result.isSuccess()) {
                    // The "comments" array is turned back into a string so JSONHelper can parse it
                    // into CommentData objects.
                    List<CommentData> data = JSONHelper.getList(result.getData().getAsJsonObject().get("comments").toString(), CommentData.class);
                    String count = result.getData().getAsJsonObject().get("count").getAsString();
                    if (callBack != null) {
                        callBack.onRefreshSuccess(count, data);
                    }
                }
            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                // Load-more delivers only the new page; the caller must append it to what it
                // already shows.
                if (result.isSuccess()) {
                    List<CommentData> data = JSONHelper.getList(result.getData().getAsJsonObject().get("comments").toString(), CommentData.class);
                    if (callBack != null) {
                        callBack.onLoadSuccess(data);
                    }
                }
            }

            @Override
            public void onFail(Exception e, String msg) {
                if (callBack != null) {
                    callBack.onFail(e, msg);
                }
            }

            @Override
            public void onFinally() {

            }
        });
    }

    /**
     * Wires a FlowPageRequest to a callback that also owns the loaded list. That list drives the
     * last-ID paging and is kept in step with every refresh and load-more.
     */
    private void getListByLastID(FlowPageRequest request, final ICommentListCallBack callBack) {
        // callBack must be a CommentV3Fragment.CommentListListener, or the cast throws
        // ClassCastException; the fragment's temp list is shared and changed here.
        final List<CommentData> resultList = ((CommentV3Fragment.CommentListListener) callBack).getTempCommentList();

        request.setLastIDRul(new IFlowPageLastID() {
            @Override
            public String getLastID() {
                // The cursor is the ID of the last loaded comment: with loaded IDs [101, 102, 103]
                // the next request asks after "103"; an empty or null list gives null.
                if (resultList != null && resultList.size() > 0) {
                    return resultList.get(resultList.size() - 1).getComment_id();
                } else {
                    return null;
                }
            }
        });

        SingleTypeRefreshAndLoadMoreCallback<CommentListData> callback = new SingleTypeRefreshAndLoadMoreCallback<CommentListData>() {
            @Override
            protected void onRefreshDataSuccess(CommentListData data) {
                // Refresh replaces the shared list, so the next load-more cursor comes from the
                // fresh first page, not from stale entries.
                resultList.clear();
                resultList.addAll(data.getComments());
                callBack.onRefreshSuccess(data.getCount(), data.getComments());
            }

            @Override
            protected void onNoMoreData() {
            }

            @Override
            protected void onLoadMoreDataSuccess(CommentListData data) {
                // Appended before notifying, so the last-ID rule already sees these comments when
                // the next load-more is built.
                resultList.addAll(data.getComments());
                callBack.onLoadSuccess(data.getComments());
            }

            @Override
            public void onFail(Exception e, String errorMessage) {
                // The base handler runs first; unlike getList, callBack is not null-checked here,
                // and the cast above would have failed already for a null callback.
                super.onFail(e, errorMessage);
                callBack.onFail(e, errorMessage);
            }
        };
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<CommentListData>() {
            @Override
            public CommentListData parseToTargetData(ApiResult result) {
                // Parses the success payload as CommentListData; a null result is handled by
                // isNoMoreData.
                CommentListData success = result.getSuccess(CommentListData.class);
                return success;
            }

            @Override
            public boolean isNoMoreData(@Nullable CommentListData target) {
                // A null payload, a null comments list or an empty comments list all mean the end
                // of the list, and onNoMoreData is called instead of a data callback.
                if (target == null || target.getComments() == null || target.getComments().size() == 0)
                    return true;
                return false;
            }
        });
        // Script lists ask for 30 per page, not the shared pageSize of 10.
        request.setPageSize(30).setListener(callback);
    }

    /**
     * 动漫最新 刷新
     */
    public void h5NewestRefresh() {
        // Each refresh or load-more does nothing until its init method has created the request, so
        // callers must init first.
        if (h5NewestRequest != null) {
            h5NewestRequest.refresh();
        }
    }

    /**
     * 动漫最新 加载
     */
    public void h5NewestLoadMore() {
        if (h5NewestRequest != null) {
            h5NewestRequest.loadMore();
        }
    }

    /**
     * 动漫最热 刷新
     */
    public void h5HotRefresh() {
        if (h5HotRequest != null) {
            h5HotRequest.refresh();
        }
    }

    /**
     * 动漫最热 加载
     */
    public void h5HotLoadMore() {
        if (h5HotRequest != null) {
            h5HotRequest.loadMore();
        }
    }

    /**
     * 资讯最新 刷新
     */
    public void newsNewestRefresh() {
        if (newsNewestRequest != null) {
            newsNewestRequest.refresh();
        }
    }

    /**
     * 资讯最新 加载
     */
    public void newsNewestLoadMore() {
        if (newsNewestRequest != null) {
            newsNewestRequest.loadMore();
        }
    }

    /**
     * 资讯最热 刷新
     */
    public void newsHotRefresh() {
        if (newsHotRequest != null) {
            newsHotRequest.refresh();
        }
    }

    /**
     * 资讯最热 加载
     */
    public void newsHotLoadMore() {
        if (newsHotRequest != null) {
            newsHotRequest.loadMore();
        }
    }

    /**
     * 手动加载跳页
     */
    public void comicScriptNewestSkipFirst(String dramaId, String lastId, ISkipCommentListCallBack2 callBack) {
        // Starts a jump to a known comment: it loads downward from lastId with show_cur 1, so the
        // target comment itself is included.
        comicScriptNewestSkipLoadMore(dramaId, lastId, callBack, true);
    }

    /**
     * 手动加载跳页 下拉
     */
    public void comicScriptNewestSkipRefresh(String dramaId, ISkipCommentListCallBack2 callBack2) {
        // A new request is built on every pull-down, replacing any stored skip request; the later
        // load-more path reuses whatever is stored here.
        CSNewestSkipRequest = Request.build(ACTION_COMIC_SCRIPT_NEWEST);
        CSNewestSkipRequest.setMethod(0)
                .addUrlParams("is_up", "1")
                .addUrlParams("drama_id", dramaId)
                .addUrlParams("show_cur", "0")
                .addUrlParams("pagesize", String.valueOf(pageSize));

        // callBack2 must be a CommentV3Fragment.SkipCommentListListener; its temp list is the
        // shared store for items fetched in both directions.
        final List<CommentData> tempList = ((CommentV3Fragment.SkipCommentListListener) callBack2).getTempCommentDataList();
        // The cursor is the first, topmost comment; with an empty list no last_id is sent and the
        // server chooses the starting point.
        if (tempList != null && tempList.size() > 0) {
            CSNewestSkipRequest.addUrlParams("last_id", tempList.get(0).getComment_id());
        }
        CSNewestSkipRequest.sendRequest(new AbsRequestCallback() {

            @Override
            protected void onSuccess(ApiResult data) {
                CommentListData success = data.getSuccess(CommentListData.class);
                // Inserted at index 0 so the list stays in display order: with [50, 51] and a
                // result of [48, 49], the list becomes [48, 49, 50, 51].
                tempList.addAll(0, success.getComments());
                callBack2.onSuccess(false, true, success.getComments());

            }

            @Override
            protected void onFail(Exception e, String errorMsg) {
                callBack2.onFail(e, errorMsg);

            }
        });
    }

    /**
     * 手动加载跳页 上拉
     */
    public void comicScriptNewestSkipLoadMore(String dramaId, ISkipCommentListCallBack2 callBack2) {
        final List<CommentData> tempList = ((CommentV3Fragment.SkipCommentListListener) callBack2).getTempCommentDataList();
        // The temp list must be non-empty, since get(size - 1) throws on an empty list; the last
        // item's ID is the downward cursor.
        comicScriptNewestSkipLoadMore(dramaId, tempList.get(tempList.size() - 1).getComment_id(), callBack2, false);

    }

    /**
     * 手动加载跳页 上拉
     */
    private void comicScriptNewestSkipLoadMore(String dramaId, String lastId, ISkipCommentListCallBack2 callBack2, boolean isShowCur) {
        // Reuses the stored skip request, including one built by a pull-down refresh, and
        // overwrites is_up, drama_id, show_cur, last_id and pagesize on it.
        if (CSNewestSkipRequest == null) {
            CSNewestSkipRequest = Request.build(ACTION_COMIC_SCRIPT_NEWEST);
        }
        final List<CommentData> tempList = ((CommentV3Fragment.SkipCommentListListener) callBack2).getTempCommentDataList();
        // is_up 0 with last_id gives the page below the cursor; show_cur is "1" only on the first
        // jump load, so later pages exclude the cursor comment.
        CSNewestSkipRequest.setMethod(0)
                .addUrlParams("is_up", "0")
                .addUrlParams("drama_id", dramaId)
                .addUrlParams("show_cur", isShowCur ? "1" : "0")
                .addUrlParams("last_id", lastId)
                .addUrlParams("pagesize", String.valueOf(pageSize))
                .sendRequest(new AbsRequestCallback() {

                    @Override
                    protected void onSuccess(ApiResult data) {
                        CommentListData success = data.getSuccess(CommentListData.class);
                        // Appended at the end, so the last item stays the cursor for the next
                        // load-more.
                        tempList.addAll(success.getComments());
                        callBack2.onSuccess(isShowCur, false, success.getComments());

                    }

                    @Override
                    protected void onFail(Exception e, String errorMsg) {
                        callBack2.onFail(e, errorMsg);

                    }
                });
    }

    /**
     * 剧本最新 刷新
     */
    public void comicScriptNewestRefresh() {
        if (CSNewestRequest != null) {
            CSNewestRequest.refresh();
        }
    }

    /**
     * 剧本最新 加载
     */
    public void comicScriptNewestLoadMore() {
        if (CSNewestRequest != null) {
            CSNewestRequest.loadMore();
        }
    }

    /**
     * 剧本最热 刷新
     */
    public void comicScriptHotRefresh() {
        if (CSHotRequest != null) {
            CSHotRequest.refresh();
        }
    }

    /**
     * 剧本最热 加载
     */
    public void comicScriptHotLoadMore() {
        if (CSHotRequest != null) {
            CSHotRequest.loadMore();
        }
    }

    /**
     * Callers can use this to size pages; it reports 10, while the script flow lists use 30.
     */
    public int getPageSize() {
        return pageSize;
    }

    /* ---------------------------------动漫评论发布----------------------------------- */
    /**
     * 动漫评论发布
     *
     * @param comicId
     * @param msg        评论内容
     * @param replyToCID 所回复评论ID
     * @param postAdded
     * @param callback
     */
    public void sendComment(String comicId, String msg, String replyToCID, AddBlogProduction postAdded, boolean needCongratulate, final IBlogCommentCallback callback) {
        // Drops the call while an earlier comic post is still pending; the callback is not told
        // about the dropped call.
        if (comicCommentClickFlag) {
            return;
        }
        comicCommentClickFlag = true;
        if (comicCommentRequest == null) {
            comicCommentRequest = Request.build(COMMENT_ADD_ACTION);
        }
        // The callback is replaced on every call; because of the guard above, it only changes
        // after the previous post has returned.
        comicCommentRequest.setRequestCallback(new RequestCallback(mAct.get()) {
            @Override
            protected void onSuccess(ApiResult data) {
                comicCommentClickFlag = false;
                if (data.isSuccess()) {
                    // After a successful post, if the router holds a valid target, an attention
                    // increase is requested for it; subscribe() is called without handlers, so its
                    // result is ignored.
                    if (GZQRouter.getInstance().isValid()) {
                        RepositoryProvider.providerSubscribed().addAttentionValueByLike(GZQRouter.getInstance().getTarget()).subscribe();
                    }
                }
                if (callback != null && data.isSuccess()) {
                    // A non-empty reply ID sends the result to onReplySuccess; otherwise it goes
                    // to onCommentSuccess.
                    if (!TextUtils.isEmpty(replyToCID)) {
                        callback.onReplySuccess(data);
                    } else {
                        callback.onCommentSuccess(data);
                    }
                }
            }

            @Override
            protected void onFail(Exception e, String errorMsg) {
                comicCommentClickFlag = false;
                if (callback != null) {
                    callback.onFail(e, errorMsg);
                }
            }
        });
        // The request object is reused, so each parameter is set again on each call.
        comicCommentRequest.addBodyParams("version", "1");
        comicCommentRequest.addBodyParams("comic_id", comicId);
        comicCommentRequest.addBodyParams("message", msg);
        // Removed when there is no reply target, so a reply_to left from an earlier reply on this
        // reused request is not sent with a top-level comment.
        if (TPUtil.isStrEmpty(replyToCID)) {
            comicCommentRequest.removeBodyParams("reply_to");
        } else {
            comicCommentRequest.addBodyParams("reply_to", replyToCID);
        }
        // need_congratulate is always sent, as "1" or "0", so the value from the previous call
        // never lingers.
        if (needCongratulate) {
            comicCommentRequest.addBodyParams("need_congratulate", "1");
        } else {
            comicCommentRequest.addBodyParams("need_congratulate", "0");
        }
        // Only sy_type 3, 13 or 21 attaches obj_type and obj_id: for example, sy_type 13 sends
        // obj_type "13" with the object's ID. Any other type, or a null postAdded, removes both
        // keys.
        if (postAdded != null && (postAdded.getSy_type() == 3 || postAdded.getSy_type() == 13 || postAdded.getSy_type() == 21)) {
            comicCommentRequest.addBodyParams("obj_type", String.valueOf(postAdded.getSy_type()));
            comicCommentRequest.addBodyParams("obj_id", postAdded.getObj_id());
        } else {
            comicCommentRequest.removeBodyParams("obj_type");
            comicCommentRequest.removeBodyParams("obj_id");
        }
        comicCommentRequest.sendRequest();
    }

    /**
     * 动漫评论发布
     *
     * @param comic_id
     * @param msg        评论内容
     * @param reply_to   所回复评论ID
     * @param callback
     */
    public void sendComment(String comic_id, String msg, String reply_to, final IBlogCommentCallback callback) {
        // Convenience overload with no attached object and need_congratulate "0".
        sendComment(comic_id, msg, reply_to, null, false, callback);
    }

    public void sendComment(String comicId, String msg, String replyToCID, AddBlogProduction postAdded, final IBlogCommentCallback callback) {
        sendComment(comicId, msg, replyToCID, postAdded, false, callback);
    }

    /* ---------------------------------资讯评论发布----------------------------------- */
    /**
     * 动漫 评论顶
     */
    public void likeComment(String comic_id, String add_like_comment_id, RequestCallback callback) {
        // Builds a new request on each like, so several likes can be in flight at once; there is
        // no click guard.
        likeRequest = Request.build(COMMENT_LIKE_ACTION).setRequestCallback(callback);
        likeRequest.addBodyParams("comic_id", comic_id);
        likeRequest.addBodyParams("comment_id", add_like_comment_id);
        likeRequest.sendRequest();
    }

    /**
     * 资讯评论发布
     *
     * @param newsId     资讯ID
     * @param msg        评论内容
     * @param replyToCID 所回复评论ID
     * @param callback
     */
    public void newsAddComment(String newsId, String msg, String replyToCID, final IBlogCommentCallback callback) {
        // The flag is shared with the PostCommentData overload, so either method blocks the other
        // while a post is pending.
        if (newsCommentClickFlag) {
            return;
        }
        newsCommentClickFlag = true;
        if (newsCommentAddRequest == null) {
            newsCommentAddRequest = Request.build(NEWS_COMMENT_ADD_ACTION);
        }
        newsCommentAddRequest.setRequestCallback(new RequestCallback(mAct.get()) {
            @Override
            protected void onSuccess(ApiResult data) {
                newsCommentClickFlag = false;
                // Unlike onFail, this path calls callback without a null check, so callers pass a
                // non-null callback.
                if (data.isSuccess()) {
                    if (!TextUtils.isEmpty(replyToCID)) {
                        callback.onReplySuccess(data);
                    } else {
                        callback.onCommentSuccess(data);
                    }
                }
            }

            @Override
            protected void onFail(Exception e, String errorMsg) {
                newsCommentClickFlag = false;
                if (callback != null) {
                    callback.onFail(e, errorMsg);
                }
            }
        });
        newsCommentAddRequest.addBodyParams("news_id", newsId);
        newsCommentAddRequest.addBodyParams("message", msg);
        if (TPUtil.isStrEmpty(replyToCID)) {
            newsCommentAddRequest.removeBodyParams("reply_to");
        } else {
            newsCommentAddRequest.addBodyParams("reply_to", replyToCID);
        }
        newsCommentAddRequest.sendRequest();
    }

    /**
     * 资讯评论发布
     *
     * @param data
     * @param callback
     */
    public void newsAddComment(PostCommentData data, final IBlogCommentCallback callback) {
        // Fields are copied into finals before the guard so the anonymous callback can read
        // replyToCID.
        final String newsId = data.getID();
        final String msg = data.getMessage();
        final String replyToCID = data.getReplyID();
        final int vipObjType = data.getVipObjType();
        final String vipObjID = data.getVipObjID();
        if (newsCommentClickFlag) {
            return;
        }
        newsCommentClickFlag = true;
        if (newsCommentAddRequest == null) {
            newsCommentAddRequest = Request.build(NEWS_COMMENT_ADD_ACTION);
        }
        newsCommentAddRequest.setRequestCallback(new RequestCallback(mAct.get()) {
            @Override
            protected void onSuccess(ApiResult data) {
                newsCommentClickFlag = false;
                if (data.isSuccess()) {
                    if (!TextUtils.isEmpty(replyToCID)) {
                        callback.onReplySuccess(data);
                    } else {
                        callback.onCommentSuccess(data);
                    }
                }
            }

            @Override
            protected void onFail(Exception e, String errorMsg) {
                newsCommentClickFlag = false;
                if (callback != null) {
                    callback.onFail(e, errorMsg);
                }
            }
        });
        newsCommentAddRequest.addBodyParams("news_id", newsId);
        newsCommentAddRequest.addBodyParams("message", msg);
        if (TPUtil.isStrEmpty(replyToCID)) {
            newsCommentAddRequest.removeBodyParams("reply_to");
        } else {
            newsCommentAddRequest.addBodyParams("reply_to", replyToCID);
        }
        // A positive type attaches obj_type and obj_id; zero or negative removes both, for example
        // vipObjType 0 sends neither key.
        if (vipObjType > 0) {
            newsCommentAddRequest.addBodyParams("obj_type", String.valueOf(vipObjType));
            newsCommentAddRequest.addBodyParams("obj_id", vipObjID);
        } else {
            newsCommentAddRequest.removeBodyParams("obj_type");
            newsCommentAddRequest.removeBodyParams("obj_id");
        }
        newsCommentAddRequest.sendRequest();
    }

    /**
     * 资讯评论顶
     */
    public void newsLikeComment(String newsId, String comment_id, RequestCallback callback) {
        // New request per like, with the caller's callback; news_id and comment_id both go in the
        // body.
        newsLikeRequest = Request.build(NEWS_COMMENT_LIKE_ACTION).setRequestCallback(callback);
        newsLikeRequest.addBodyParams("news_id", newsId);
        newsLikeRequest.addBodyParams("comment_id", comment_id);
        newsLikeRequest.sendRequest();
    }

    /**
     * Asks the server which list page holds commentId and passes that page number to the callback;
     * a non-success result calls neither callback method.
     */
    public void skipComment(String commentId, ISkipCommentCallBack callBack) {
        if (skipToCommentRequest == null) {
            skipToCommentRequest = Request.build(SKIP_TO_COMMENT_ACTION);
        }
        skipToCommentRequest
                    .setRequestCallback(new RequestCallback(mAct.get()) {
                        @Override
                        protected void onSuccess(ApiResult data) {
                            if (data.isSuccess()) {
                                // Reads "page" as an int from the data object; the caller then
                                // passes it to skipCommentList as nowPage.
                                int page = data.getData().getAsJsonObject().get("page").getAsInt();
                                if (callBack != null) {
                                    callBack.onSkipCommentSuccess(page);
                                }
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String errorMsg) {
                            if (callBack != null) {
                                callBack.onSkipCommentFail(e, errorMsg);
                            }
                        }
                    });
        skipToCommentRequest.addBodyParams("comment_id", commentId);
        skipToCommentRequest.sendRequest();
    }

    /**
     * Fetches one explicit page of the comic newest list, building a new request each call,
     * separate from the paged h5NewestRequest and its listener.
     */
    public void skipCommentList(String comicId, int nowPage, ISkipCommentListCallBack callBack) {
        h5NewestSkipRequest = Request.build(NEWEST_ACTION)
                .setRequestCallback(new RequestCallback(mAct.get()) {

                    @Override
                    protected void onSuccess(ApiResult data) {
                        if (data.isSuccess()) {
                            List<CommentData> list = JSONHelper.getList(data.getData().getAsJsonObject().get("comments").toString(), CommentData.class);
                            if (callBack != null) {
                                callBack.onSuccess(list);
                            }
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String errorMsg) {
                        if (callBack != null) {
                            callBack.onFail(e, errorMsg);
                        }
                    }
                });
        h5NewestSkipRequest.addBodyParams("comic_id", comicId);
        // nowPage is sent as given; with pageSize 10, page 3 asks for the third block of ten.
        h5NewestSkipRequest.addBodyParams("page", String.valueOf(nowPage));
        h5NewestSkipRequest.addBodyParams("pagesize", String.valueOf(pageSize));
        h5NewestSkipRequest.sendRequest();
    }

    /* ---------------------------------漫画剧本评论发布----------------------------------- */

    public void comicScriptAddComment(PostCommentData commentData, final IBlogCommentCallback callback) {
        // Posts without the congratulate option, so need_congratulate is sent as "0".
        comicScriptAddComment(commentData, false, callback);
    }

    /**
     * 剧本评论发布
     *
     * @param commentData
     * @param callback
     */
    public void comicScriptAddComment(PostCommentData commentData, boolean needCongratulate, final IBlogCommentCallback callback) {
        final String dramaID = commentData.getID();
        final String msg = commentData.getMessage();
        final String replyToCID = commentData.getReplyID();
        final int vipObjType = commentData.getVipObjType();
        final String vipObjID = commentData.getVipObjID();
        // Drops the call while an earlier script post is pending; as in the news overload, fields
        // are read before this check.
        if (comicScriptCommentClickFlag) {
            return;
        }
        comicScriptCommentClickFlag = true;
        if (CSCommentAddRequest == null) {
            CSCommentAddRequest = Request.build(ACTION_COMIC_SCRIPT_ADD);
        }
        CSCommentAddRequest.setRequestCallback(new RequestCallback(mAct.get()) {
            @Override
            protected void onSuccess(ApiResult data) {
                comicScriptCommentClickFlag = false;
                if (data.isSuccess()) {
                    // Same attention increase as a comic post; it is requested only when the post
                    // succeeds.
                    if (GZQRouter.getInstance().isValid()) {
                        RepositoryProvider.providerSubscribed().addAttentionValueByLike(GZQRouter.getInstance().getTarget()).subscribe();
                    }
                    if (!TextUtils.isEmpty(replyToCID)) {
                        callback.onReplySuccess(data);
                    } else {
                        callback.onCommentSuccess(data);
                    }
                }
            }

            @Override
            protected void onFail(Exception e, String errorMsg) {
                comicScriptCommentClickFlag = false;
                if (callback != null) {
                    callback.onFail(e, errorMsg);
                }
            }
        });
        // The request is reused across posts, so each key below is either set or removed on every
        // call.
        CSCommentAddRequest.addBodyParams("drama_id", dramaID);
        CSCommentAddRequest.addBodyParams("message", msg);
        if (TPUtil.isStrEmpty(replyToCID)) {
            CSCommentAddRequest.removeBodyParams("reply_to");
        } else {
            CSCommentAddRequest.addBodyParams("reply_to", replyToCID);
        }
        // vipObjType 0 or below removes obj_type and obj_id, so an earlier post's attached object
        // is not sent again.
        if (vipObjType > 0) {
            CSCommentAddRequest.addBodyParams("obj_type", String.valueOf(vipObjType));
            CSCommentAddRequest.addBodyParams("obj_id", vipObjID);
        } else {
            CSCommentAddRequest.removeBodyParams("obj_type");
            CSCommentAddRequest.removeBodyParams("obj_id");
        }
        if (needCongratulate) {
            CSCommentAddRequest.addBodyParams("need_congratulate", "1");
        } else {
            CSCommentAddRequest.addBodyParams("need_congratulate", "0");
        }
        CSCommentAddRequest.sendRequest();
    }

    /**
     * 剧本评论顶
     */
    public void comicScriptLikeComment(String peroidID, String comment_id, RequestCallback callback) {
        // Only comment_id is sent; peroidID is not added to the request.
        CSLikeRequest = Request.build(ACTION_COMIC_SCRIPT_LIKE).setRequestCallback(callback);
        CSLikeRequest.addBodyParams("comment_id", comment_id);
        CSLikeRequest.sendRequest();
    }
}
