/*
 * Sends the club blog and list requests through one shared instance: posting a blog, fetching a
 * club's trumpet list, and paging serials and comics for the whole club or for one member.
 * One-shot calls build a Request, send it with a RequestCallback bound to the cached Activity, and
 * pass parsed fields on to the caller's callback. Paged lists need their set...Listener call
 * first, which builds a PagingRequest with pageSize and a listener; the matching refresh and
 * loadMore methods do nothing until then. Every request is bound to whatever cacheAct holds at
 * build time, so the Activity last given to getApi is the one used.
 */
package com.evneren.gugu.modules.conference.api;

import android.app.Activity;
import android.text.TextUtils;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.club.model.Trumpet;
import com.evneren.gugu.modules.conference.interfaces.IClubAddBlogCallback;
import com.evneren.gugu.modules.conference.interfaces.IClubAllSerialsCallback;
import com.evneren.gugu.modules.conference.interfaces.IClubComicCallback;
import com.evneren.gugu.modules.conference.interfaces.IClubTrumpetListCallback;
import com.evneren.gugu.modules.conference.model.ClubBlog;
import com.evneren.gugu.modules.conference.model.ClubComic;
import com.evneren.gugu.modules.conference.model.ClubMemberName;
import com.evneren.gugu.modules.conference.model.ClubSerials;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClubAddBlogApi {

    /**
     * Sent as the page size on all four paged requests; there is no setter, so it stays 20 and
     * callers can only read it through getPageSize.
     */
    private int pageSize = 20;
    /**
     * Held weakly so the singleton does not keep an Activity alive; getApi replaces it on every
     * call.
     */
    private WeakReference<Activity> cacheAct;
    /**
     * Each holds the paging state for one list. Each stays null until its set...Listener runs and
     * is replaced by a new PagingRequest on every later call.
     */
    private PagingRequest allSerialsRequest,memberSerialsRequest,allComicRequest,memberComicRequest;
    /**
     * postBlogRequset is rebuilt for each post, while trumpetListRequest is built once and then
     * reused, so each trumpet call adds club_id to the same Request object.
     */
    private Request trumpetListRequest,postBlogRequset;

    private static final String CLUB_ADD_BLOG_ACTION = "?m=Api&c=Weibo&a=add_weibo";
    private static final String TRUMPET_LIST_ACTION = "?m=Api&c=ClubShop&a=getClubOwnTrumpetList";
    private static final String CLUB_ALL_GROUP_ACTION = "?m=Api&c=Club&a=get_club_group_info";
    private static final String CLUB_MEMBER_GROUP_ACTION = "?m=Api&c=Club&a=get_member_group_info";
    private static final String CLUB_ALL_COMIC_ACTION = "?m=Api&c=Club&a=get_club_comic_info";
    private static final String CLUB_MEMBER_COMIC_ACTION = "?m=Api&c=Club&a=get_member_comic_info";

    /**
     * Created lazily in getApi and never reset, so it lives as long as the class stays loaded.
     */
    private static ClubAddBlogApi clubAddBlogApi;

    /**
     * Private so that getApi is the only way to obtain an instance.
     */
    private ClubAddBlogApi(Activity act){
        cacheAct = new WeakReference<>(act);
    }

    /**
     * Only the latest caller's Activity is kept, weakly. Later calls return the same instance and
     * keep act in its place, so cacheAct.get() may be null once that Activity is collected.
     */
    public static ClubAddBlogApi getApi(Activity act){
        // The outer check skips locking once the instance exists; the inner check stops a thread
        // that waited on the lock from creating a second instance.
        if(clubAddBlogApi == null){
            synchronized (ClubAddBlogApi.class){
                if(clubAddBlogApi == null){
                    clubAddBlogApi = new ClubAddBlogApi(act);
                }
            }
        }
        clubAddBlogApi.cacheAct = new WeakReference<>(act);
        return clubAddBlogApi;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * A fresh Request per call means params from an earlier post never carry over. type and
     * content are always sent; share_obj and img_list are sent only when TextUtils.isEmpty is
     * false, so a null or empty value is simply left out.
     */
    public void post(ClubBlog blog, IClubAddBlogCallback callback) {
        postBlogRequset = Request.build(CLUB_ADD_BLOG_ACTION);
        postBlogRequset.addBodyParams("type",String.valueOf(blog.getType()));
        postBlogRequset.addBodyParams("content",blog.getContent());
        if(!TextUtils.isEmpty(blog.getShare_obj())) postBlogRequset.addBodyParams("share_obj",blog.getShare_obj());
        if(!TextUtils.isEmpty(blog.getImg_list())) postBlogRequset.addBodyParams("img_list",blog.getImg_list());
        postBlogRequset.sendRequest(new RequestCallback(cacheAct.get()) {
            @Override
            protected void onSuccess(ApiResult result) {
                // When the result arrives but isSuccess is false, neither onAddBlogSuccess nor
                // onAddBlogFail is called from this method.
                if(result.isSuccess() && callback!= null){
                    // Expects data to be a JSON object holding weibo_id; getAsString returns a
                    // numeric id as text, e.g. 123 becomes "123".
                    String weibo_id = result.getData().getAsJsonObject().get("weibo_id").getAsString();
                    callback.onAddBlogSuccess(weibo_id);
                }
            }

            @Override
            protected void onFail(Exception e, String message) {
                if(callback!=null){
                    callback.onAddBlogFail(e,message);
                }
            }

            // Returning false turns off the base callback's global handling of unknown error codes
            // for this request only; getTrumpetList keeps the base behavior.
            @Override
            protected boolean isGlobalHandleUnknownErrorCode() {
                return false;
            }
        });
    }

    /**
     * Unlike post, this reuses one Request for every call and adds the given club_id to it before
     * each send.
     */
    public void getTrumpetList(String club_id, IClubTrumpetListCallback callback){
        if(trumpetListRequest == null) trumpetListRequest = Request.build(TRUMPET_LIST_ACTION);
        trumpetListRequest.addBodyParams("club_id",club_id);
        trumpetListRequest.sendRequest(new RequestCallback(cacheAct.get()) {
            @Override
            protected void onSuccess(ApiResult result) {
                if(result.isSuccess() && callback!= null){
                    // The trumpet_list element is turned back into JSON text so that
                    // JSONHelper.getList can parse it into Trumpet objects.
                    String trumpetListStr = result.getData().getAsJsonObject().get("trumpet_list").toString();
                    ArrayList<Trumpet> trumpetList = JSONHelper.getList(trumpetListStr,Trumpet.class);
                    callback.onTrumpetListSuccess(trumpetList);
                }
            }

            @Override
            protected void onFail(Exception e, String message) {
                if(callback!=null){
                    callback.onTrumpetListFail(e,message);
                }
            }

        });
    }

    /**
     * Must run before refreshAllSerials or loadMoreAllSerials, which do nothing while
     * allSerialsRequest is null. Calling it again builds a new request, so paging starts over and
     * the earlier callback is no longer used.
     */
    public void setAllSerialsListener(final IClubAllSerialsCallback callback){
        allSerialsRequest = new PagingRequest(cacheAct.get(), CLUB_ALL_GROUP_ACTION);
        allSerialsRequest.setPageSize(pageSize);
        allSerialsRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            // The start and finally hooks are part of the listener interface and are left empty
            // here, so only success and failure reach the callback.
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onFinally() {

            }

            @Override
            public void onRefreshSuccess(ApiResult result) {
                if(result.isSuccess() && callback!= null){
                    String memberListStr = result.getData().getAsJsonObject().get("member_list").toString();
                    ArrayList<ClubMemberName> list = JSONHelper.getList(memberListStr, ClubMemberName.class);
                    // The count passed is the number of member groups in the page, not the size of
                    // the flattened list: two members with 6 and 2 serials give a 10-item list and
                    // a count of 2.
                    callback.onSerialsRefresh(sortSerialsList(list),list.size());
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                if(result.isSuccess() && callback!= null){
                    String memberListStr = result.getData().getAsJsonObject().get("member_list").toString();
                    ArrayList<ClubMemberName> list = JSONHelper.getList(memberListStr, ClubMemberName.class);
                    callback.onSerialsLoadMore(sortSerialsList(list), list.size());
                }
            }

            @Override
            public void onFail(Exception e, String message) {
                if(callback!=null){
                    callback.onSerialsFail(e,message);
                }
            }
        });
    }

    public void refreshAllSerials(){
        if(allSerialsRequest != null) allSerialsRequest.refresh();
    }

    public void loadMoreAllSerials(){
        if(allSerialsRequest != null) allSerialsRequest.loadMore();
    }

    // Flattens each member header followed by its serials; headers with 6 or more serials show "more"
    private List sortSerialsList(ArrayList<ClubMemberName> list){
        ArrayList<Object> groupList = new ArrayList<>();
        for(ClubMemberName name:list){
            // The flag is set in both branches, so every header carries an explicit value: 6
            // serials give true, 5 give false.
            if(name.getList().size()>=6){
                name.setShowMore(true);
            }else {
                name.setShowMore(false);
            }
            groupList.add(name);
            groupList.addAll(name.getList());
        }
        return groupList;
    }

    /**
     * Same lifecycle as setAllSerialsListener, but scoped to one user through the user_id body
     * param, and it reads a single member object under list instead of a member_list array.
     */
    public void setMemberSerialsListener(String user_id, final IClubAllSerialsCallback callback){
        memberSerialsRequest = new PagingRequest(cacheAct.get(), CLUB_MEMBER_GROUP_ACTION);
        memberSerialsRequest.setPageSize(pageSize);
        memberSerialsRequest.addBodyParams("user_id", user_id);
        memberSerialsRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onFinally() {

            }

            @Override
            public void onRefreshSuccess(ApiResult result) {
                if(result.isSuccess() && callback!= null) {
                    String listStr = result.getData().getAsJsonObject().get("list").toString();
                    ClubMemberName memberTitle = JSONHelper.fromJson(listStr, ClubMemberName.class);
                    if(memberTitle != null){
                        ArrayList list = new ArrayList<>();
                        // The header is added only when the member has serials, so an empty member
                        // refreshes to an empty list with count 0. Here the count is the number of
                        // serials: 4 serials give a 5-item list and a count of 4.
                        if(memberTitle.getList().size()!=0)list.add(memberTitle);
                        list.addAll(memberTitle.getList());
                        callback.onSerialsRefresh(list, memberTitle.getList().size());
                    }
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                if(result.isSuccess() && callback!= null) {
                    String listStr = result.getData().getAsJsonObject().get("list").toString();
                    ClubMemberName memberTitle = JSONHelper.fromJson(listStr, ClubMemberName.class);
                    if(memberTitle == null) return;
                    // Later pages pass on the member's serials alone, with no header item and
                    // without setting showMore.
                    callback.onSerialsLoadMore(memberTitle.getList(), memberTitle.getList().size());
                }
            }

            @Override
            public void onFail(Exception e, String message) {
                if(callback!=null){
                    callback.onSerialsFail(e,message);
                }
            }
        });
    }

    public void refreshMemberSerials(){
        if(memberSerialsRequest != null) memberSerialsRequest.refresh();
    }

    public void loadMoreMemberSerials(){
        if(memberSerialsRequest != null) memberSerialsRequest.loadMore();
    }

    /**
     * Mirrors setAllSerialsListener for comics, with its own request and endpoint; results go
     * through sortComicList, so entries reach the callback as ClubComic objects.
     */
    public void setAllComicListener(final IClubComicCallback callback){
        allComicRequest = new PagingRequest(cacheAct.get(), CLUB_ALL_COMIC_ACTION);
        allComicRequest.setPageSize(pageSize);
        allComicRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onFinally() {

            }

            @Override
            public void onRefreshSuccess(ApiResult result) {
                if(result.isSuccess() && callback!= null){
                    String memberListStr = result.getData().getAsJsonObject().get("member_list").toString();
                    ArrayList<ClubMemberName> list = JSONHelper.getList(memberListStr, ClubMemberName.class);
                    // As with serials, the count is the number of member groups in the page, while
                    // the list holds the headers plus their converted entries.
                    callback.onComicRefresh(sortComicList(list),list.size());
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                if(result.isSuccess() && callback!= null){
                    String memberListStr = result.getData().getAsJsonObject().get("member_list").toString();
                    ArrayList<ClubMemberName> list = JSONHelper.getList(memberListStr, ClubMemberName.class);
                    callback.onComicLoadMore(sortComicList(list), list.size());
                }
            }

            @Override
            public void onFail(Exception e, String message) {
                if(callback!=null){
                    callback.onComicFail(e,message);
                }
            }
        });
    }

    // Flattens each member header followed by its entries converted to ClubComic; headers with 3 or more show "more"
    private List sortComicList(ArrayList<ClubMemberName> list){
        ArrayList<Object> groupList = new ArrayList<>();
        for(ClubMemberName name:list){
            // The threshold is lower than for serials: 3 entries give true, 2 give false.
            if(name.getList().size()>=3){
                name.setShowMore(true);
            }else {
                name.setShowMore(false);
            }
            groupList.add(name);
            for(ClubSerials c:name.getList()){
                // Each entry is converted by serializing the ClubSerials to JSON and parsing that
                // text as a ClubComic, so the new object holds only what survives that round trip.
                ClubComic comic = JSONHelper.fromJson(JSONHelper.toJson(c), ClubComic.class);
                groupList.add(comic);
            }
        }
        return groupList;
    }

    public void refreshAllComic(){
        if(allComicRequest != null) allComicRequest.refresh();
    }

    public void loadMoreAllComic(){
        if(allComicRequest != null) allComicRequest.loadMore();
    }

    /**
     * Like setMemberSerialsListener, but refresh and load-more results both go through
     * sortComicList, so every page arrives as ClubComic items.
     */
    public void setMemberComicListener(String user_id, final IClubComicCallback callback){
        memberComicRequest = new PagingRequest(cacheAct.get(), CLUB_MEMBER_COMIC_ACTION);
        memberComicRequest.setPageSize(pageSize);
        memberComicRequest.addBodyParams("user_id", user_id);
        memberComicRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onFinally() {

            }

            @Override
            public void onRefreshSuccess(ApiResult result) {
                if(result.isSuccess() && callback!= null) {
                    String listStr = result.getData().getAsJsonObject().get("list").toString();
                    ClubMemberName memberTitle = JSONHelper.fromJson(listStr, ClubMemberName.class);
                    if(memberTitle != null){
                        ArrayList<ClubMemberName> list = new ArrayList<>();
                        // With no entries, sortComicList receives an empty list, so the callback
                        // gets an empty list and a count of 0. Otherwise it gets the header
                        // followed by the converted entries, with a count equal to the number of
                        // entries.
                        if(memberTitle.getList().size()!=0) list.add(memberTitle);
                        callback.onComicRefresh(sortComicList(list), memberTitle.getList().size());
                    }
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                if(result.isSuccess() && callback!= null) {
                    String listStr = result.getData().getAsJsonObject().get("list").toString();
                    ClubMemberName memberTitle = JSONHelper.fromJson(listStr, ClubMemberName.class);
                    if(memberTitle == null) return;
                    ArrayList<ClubMemberName> list = new ArrayList<>();
                    // Unlike the member serials load-more, the header is added on every later
                    // page, even one with no entries, and its showMore is computed again from that
                    // page's entries.
                    list.add(memberTitle);
                    callback.onComicLoadMore(sortComicList(list), memberTitle.getList().size());
                }
            }

            @Override
            public void onFail(Exception e, String message) {
                if(callback!=null){
                    callback.onComicFail(e,message);
                }
            }
        });
    }

    /**
     * Both member comic paging methods do nothing until setMemberComicListener has built
     * memberComicRequest.
     */
    public void refreshMemberComic(){
        if(memberComicRequest != null) memberComicRequest.refresh();
    }

    public void loadMoreMemberComic(){
        if(memberComicRequest != null) memberComicRequest.loadMore();
    }

}
