/*
 * Shows one region post with its comment list. onCreate wires the views and calls onRequestInfo.
 * That request fills the adapter's head list with the post and a sort header, then
 * onRequestComment loads the first comment page, and later pages continue from mLastId.
 * mCommentUrl and postCommentItem.showFloor together hold the sort mode, which a RegionEvent of
 * type 1 toggles. Post and comment likes are shown at once and rolled back if the request fails;
 * the EventBus registration made in onCreate is undone in onDestroy.
 */
package com.evneren.gugu.modules.region;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IOnekeySharePlatform;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.dialog.CommentInputDialog;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBarView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.vip.VipProductionData;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardActionApi;
import com.evneren.gugu.modules.new_offer_reward.event.NewOfferRewardEvent;
import com.evneren.gugu.modules.region.domain.RegionPostCommentVal;
import com.evneren.gugu.modules.region.domain.RegionPostInfoVal;
import com.evneren.gugu.modules.region.domain.RegionPostLineTextVal;
import com.evneren.gugu.modules.region.domain.RegionPostVal;
import com.evneren.gugu.modules.region.event.RegionEvent;
import com.evneren.gugu.modules.region.widget.RegionDetailPostHeadItem;
import com.evneren.gugu.modules.region.widget.RegionPostCommentItem;
import com.evneren.gugu.modules.region.widget.RegionPostLineTextItem;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RegionPostDetailActivity extends BaseActivity{

    protected RecyclerView mRecyclerView;
    protected LoadMoreRecyclerAdapter mAdapter;
    private ChuManRefreshLayout mSwipeRefreshLayout;
    private ComicLoadingWidget mLoadingWidget;
    /**
     * comment_id of the last comment bound, sent as last_id; an empty value makes the next
     * onRequestComment a first-page load that replaces the list.
     */
    private String mLastId;
    private String mPostId;
    /**
     * Comment list endpoint, switched between the hot list and the new list by
     * onResult(RegionEvent); onRequestComment compares it against the URL captured at send time.
     */
    private String mCommentUrl;
    private CommentInputDialog mCommentInputDialog;
    private RegionDetailPostHeadItem postHeadItem;
    /**
     * Kept as a field because its showFloor flag doubles as sort state: false goes with the hot
     * list (sort 1), true with the new list (sort 2).
     */
    private RegionPostCommentItem postCommentItem;
    private View likeBtn;
    /**
     * Its tag holds the Boolean liked state written by updateLikeHeartState, and the like button
     * reads it before acting.
     */
    private ImageView likeIcon;
    private TextView likeCount;
    private ImageActionTitleBarView mTitleBar;

    /**
     * Passes the post id under the "post_id" extra, which onCreate reads into mPostId.
     */
    public static void open(Context context, String post_id){
        Intent intent = new Intent(context, RegionPostDetailActivity.class);
        intent.putExtra("post_id",post_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postHeadItem = new RegionDetailPostHeadItem();
        postCommentItem = new RegionPostCommentItem();
        // Registered before any request so events arriving during the first load are handled;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        mPostId = getIntent().getStringExtra("post_id");
        // Starts in hot mode, matching the hot comment URL set on the next line.
        postCommentItem.showFloor = false;
        mCommentUrl = "?m=Api&c=Post&a=get_hot_comment_list";
        setContentView(R.layout.activity_region_post_detail);

        mTitleBar = (ImageActionTitleBarView) findViewById(R.id.title_bar);
        // Acts only once onRequestInfo has put a RegionPostVal at head index 0; before the first
        // successful load, a tap does nothing.
        mTitleBar.addImageButton(R.drawable.icon_share, new ImageActionTitleBarView.OnActionClickListener() {
            @Override
            public void onClick(View view) {
               if(mAdapter != null && mAdapter.getHeadList() != null && mAdapter.getHeadList().size() > 0){
                   if(mAdapter.getHeadList().get(0) instanceof RegionPostVal){
                       final RegionPostVal val = (RegionPostVal) mAdapter.getHeadList().get(0);
                       ShareUtil.ShareModel model = ShareUtil.ShareModel.createPostShareModel(val);
                       ShareDialog shareDialog = new ShareDialog(RegionPostDetailActivity.this);
                       shareDialog.onShowShare(model);
                       shareDialog.show();
                       // After a completed share, it reports the platform and posts share_post
                       // with the shared post's id; the response is ignored.
                       shareDialog.setiOnekeySharePlatform(new IOnekeySharePlatform() {
                           @Override
                           public void onShareComplete(Platform platform) {
                               UmengTrackUtils.clickPostShare(platform);
                               Request.build("?m=Api&c=Post&a=share_post")
                                       .setMethod(1)
                                       .addBodyParams("post_id", val.post_id)
                                       .rx()
                                       .observeOn(AndroidSchedulers.mainThread())
                                       .subscribe(new Consumer<ApiResult>() {
                                           @Override
                                           public void accept(ApiResult apiResult) throws Exception {

                                           }
                                       });
                           }
                       });
                   }
               }
            }
        });
        mSwipeRefreshLayout = (ChuManRefreshLayout) findViewById(R.id.pull_to_refresh);
        mSwipeRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads post info after a 500 ms delay; the spinner is stopped by the completion
                // Action of onRequestInfo.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       onRequestInfo();
                    }
                }, 500);

            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Head items (post, sort header) sit in the head list and comments in the data list, so
        // adapter positions count the heads first.
        mAdapter =  new LoadMoreRecyclerAdapter(mRecyclerView);
        mAdapter.addRegister(postHeadItem);
        mAdapter.addRegister(new RegionPostLineTextItem());
        mAdapter.addRegister(postCommentItem);
        // Fires with a non-empty mLastId after a successful page, so the result is appended.
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                onRequestComment();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);

        // Stays visible until bindComment hides it after comments are bound.
        mLoadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_layout);
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(0, 0, 0);
        // Retry shows the widget again and restarts from the post info request.
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(0, 0, 0);
                onRequestInfo();
            }
        });

        likeBtn = findViewById(R.id.like_btn);
        likeIcon = (ImageView) findViewById(R.id.like_icon);
        likeCount = (TextView) findViewById(R.id.like_count);
        View commentBtn = findViewById(R.id.trigger_area);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires login, otherwise opens the welcome screen; the input dialog is built
                // once, reused on later taps and dismissed in onDestroy.
                if(SettingsManagement.isLogin()){
                    if (mCommentInputDialog == null) {
                        mCommentInputDialog = new CommentInputDialog.Builder(v.getContext())
                                .setSpec(0, 0)
                                .setMaxImageSize(9)
                                .setSubmitCallback(new CommentInputDialog.OnSubmitClickListener() {
                                    @Override
                                    public void onSubmit(CommentInputDialog dialog, @Nullable VipProductionData artInfo, @Nullable List<File> files, @NonNull String message) {
                                        postNewComment(dialog, files, message);
                                    }
                                })
                                .create(getSupportFragmentManager());
                    }
                    mCommentInputDialog.show();
                }else{
                    WelcomeActivity.openWelcome(v.getContext(), true);
                }
            }
        });
        onRequestInfo();
    }

    /**
     * Shows a loading dialog and posts the comment through the repository, bound to this
     * activity's lifecycle. On success it closes the input dialog and clears mLastId, so
     * onRequestComment reloads the first page of the current sort. On failure the input dialog
     * stays open and the error message is toasted.
     */
    private void postNewComment(final CommentInputDialog dialog, @Nullable List<File> files, @NonNull String message) {
        showLoadingDialog();
        RepositoryProvider.providerCommentRepository().postComment(mPostId, message, files)
                .compose(this.<JsonElement>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        dismissLoadingDialog();
                        dialog.dismiss(true);
                        mLastId = "";
                        onRequestComment();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissLoadingDialog();
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code with RESULT_OK reloads the comments from the first page.
        if ((requestCode == 10086 || requestCode == 1812)
                && resultCode == Activity.RESULT_OK) {
            mLastId = "";
            onRequestComment();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before teardown stops events from touching views that are being destroyed.
        EventBus.getDefault().unregister(this);
        if(mCommentInputDialog != null){
            mCommentInputDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Type 1 toggles the sort, type 2 only fills the heart (the count is left as is), type 3
     * closes this screen and type 7 reloads post info; types 3 and 7 act only when the event's
     * post_id equals mPostId.
     */
    @Subscribe
    public void onResult(RegionEvent event){
        if(event.type == 1){
            RegionPostLineTextVal val = (RegionPostLineTextVal) event.data;
            // Head index 1 is the RegionPostLineTextVal that onRequestInfo adds after the post.
            RegionPostLineTextVal textVal = (RegionPostLineTextVal) mAdapter.getHeadList().get(1);
            mLastId = "";
            // For example, an incoming sort of 1 sets the header to 2, turns floor display on and
            // switches to the new list; an incoming 2 reverses all three.
            if(val.sort == 1){
                textVal.sort = 2;
                postCommentItem.showFloor = true;
                mCommentUrl = "?m=Api&c=Post&a=get_new_comment_list";
            }else if(val.sort == 2){
                textVal.sort = 1;
                postCommentItem.showFloor = false;
                mCommentUrl = "?m=Api&c=Post&a=get_hot_comment_list";
            }
            // Redraws the header and the rows below it, then mLastId being empty makes
            // onRequestComment replace the list from the new URL.
            mAdapter.notifyItemRangeChanged(1,mAdapter.getItemCount());
            onRequestComment();
        }else if(event.type == 2){
            updateLikeHeartState(true);
        }else if(event.type == 3){
            RegionPostVal val = (RegionPostVal) event.data;
            if(TextUtils.equals(val.post_id, mPostId)){
                finish();
            }
        }else if(event.type == 7){
            RegionPostVal val = (RegionPostVal) event.data;
            if(TextUtils.equals(val.post_id, mPostId)){
                onRequestInfo();
            }
        }
    }


    @Subscribe
    public void onResult(NewOfferRewardEvent event){
       if(event.type.equals(NewOfferRewardActionApi.ADD_ANSWER_LIKE)){
            RegionPostCommentVal val =(RegionPostCommentVal) event.data;
           if((ArrayList) mAdapter.getData() != null){
               RegionPostCommentVal liked = null;
               for (int i = 0; i < mAdapter.getData().size(); i++) {
                   if(mAdapter.getData().get(i) instanceof RegionPostCommentVal){
                       RegionPostCommentVal answers = (RegionPostCommentVal) mAdapter.getData().get(i);
                       if(val.comment_id.equals(answers.comment_id)){
                           answers.has_like = 1;
                           int like = TypeParseUtil.parseInt(answers.like_num);
                           answers.like_num = String.valueOf(like + 1);
                           // Offsets by the head list size because adapter positions include the
                           // head items.
                           mAdapter.notifyItemChanged(mAdapter.getHeadList().size() + i);
                           liked = answers;
                           break;
                       }
                   }
               }
               final RegionPostCommentVal likedVal = liked;
               // The like request is sent only when getCurrentLifeState() is not 6.
               if (getCurrentLifeState() != 6){
                   Request.build("?m=Api&c=Post&a=add_post_comment_like")
                           .setMethod(1)
                           .addBodyParams("comment_id", val.comment_id)
                           .rx()
                           .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                           .observeOn(AndroidSchedulers.mainThread())
                           .subscribe(new Consumer<ApiResult>() {
                               @Override
                               public void accept(ApiResult apiResult) throws Exception {
                                   UmengTrackUtils.track(UMActionId.UM_20170922_09);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   throwable.printStackTrace();
                                   if (likedVal != null) {
                                       likedVal.has_like = 0;
                                       likedVal.like_num = String.valueOf(TypeParseUtil.parseInt(likedVal.like_num) - 1);
                                       mAdapter.notifyDataSetChanged();
                                   }
                               }
                           });
               }
           }
        }
    }

    /**
     * old is the count before the optimistic bump made by the like button; on failure the count
     * returns to old and the heart to unliked, while success changes nothing.
     */
    private void onRequestLike(final int old) {
        Request.build("?m=Api&c=Post&a=add_post_like")
                .setMethod(1)
                .addBodyParams("post_id", mPostId)
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult apiResult) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        setLikeCount(old);
                        updateLikeHeartState(false);
                    }
                });
    }
    /**
     * Fetches the post with a GET, unwraps it into RegionPostInfoVal, then moves its permiss onto
     * the inner post value. On success it rebuilds the head list as [post, sort header], sets the
     * title, heart and count, rebinds the like button and reloads comments from the first page. On
     * error the loading widget is switched by setComicLoading(1, 0, 0), and its retry click calls
     * this again.
     */
    private void onRequestInfo() {
        Request.build("?m=Api&c=Post&a=get_post_info")
                .setMethod(0)
                .addUrlParams("post_id", mPostId)
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .map(new Function<ApiResult, RegionPostInfoVal>() {
                    @Override
                    public RegionPostInfoVal apply(@NonNull ApiResult apiResult) throws Exception {
                        return apiResult.getSuccess(RegionPostInfoVal.class);
                    }
                })
                .map(new Function<RegionPostInfoVal, RegionPostVal>() {
                    @Override
                    public RegionPostVal apply(@NonNull RegionPostInfoVal regionPostInfoVal) throws Exception {
                        RegionPostVal regionPostVal = regionPostInfoVal.info;
                        regionPostVal.permiss = regionPostInfoVal.permiss;
                        return regionPostVal;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RegionPostVal>() {
                    @Override
                    public void accept(final RegionPostVal regionPostInfoVal) throws Exception {
                        // Clearing first keeps exactly two head items across refreshes, which the
                        // share button and onResult(RegionEvent) rely on.
                        mAdapter.clearHead();
                        mAdapter.cancelEmpty();
                        regionPostInfoVal.is_detail = true;
                        mAdapter.addHead(regionPostInfoVal);
                        RegionPostLineTextVal val = new RegionPostLineTextVal();
                        val.comment_num = String.valueOf(regionPostInfoVal.comment_num);
                        // Keeps the sort mode in use, matching the comment URL and the floor
                        // display.
                        val.sort = postCommentItem.showFloor ? 2 : 1;
                        mAdapter.addHead(val);
                        mTitleBar.setTitle(regionPostInfoVal.region_info.title);
                        updateLikeHeartState(regionPostInfoVal.has_like == 1);
                        setLikeCount(regionPostInfoVal.like_num);
                        // Rebound on every load so the listener captures the newest post value.
                        // With like_num 12 and an unliked heart, a tap shows 13, fills the heart
                        // and sends the request with old 12. A failure restores 12, and a filled
                        // heart ignores taps.
                        likeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(SettingsManagement.isLogin()){
                                    Object tag = likeIcon.getTag();
                                    if (tag instanceof Boolean && !(Boolean) tag) {
                                        int old = regionPostInfoVal.like_num;
                                        setLikeCount(old + 1);
                                        updateLikeHeartState(true);
                                        onRequestLike(old);
                                    }
                                }else{
                                    WelcomeActivity.openWelcome(v.getContext(), true);
                                }
                            }
                        });
                        // Clearing the paging id turns the next request into a first-page load.
                        mLastId = "";
                        onRequestComment();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        mLoadingWidget.setVisibility(View.VISIBLE);
                        mLoadingWidget.setComicLoading(1, 0, 0);

                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs only on successful completion, ending the pull-to-refresh
                        // animation.
                        mSwipeRefreshLayout.finishRefreshing();
                    }
                });
    }

    /**
     * Besides swapping the drawable, stores the state as the icon's tag, which the like button
     * checks.
     */
    private void updateLikeHeartState(boolean isLike) {
        if(isLike){
            likeIcon.setImageResource(R.drawable.icon_zan_pre_44);
        }else{
            likeIcon.setImageResource(R.drawable.icon_zan_44);
        }
        likeIcon.setTag(isLike);
    }
    /**
     * Counts of 0 or below hide the label; positive counts are shown through
     * StringUtils.formatUnit.
     */
    private void setLikeCount(int count) {
        if (count > 0) {
            likeCount.setVisibility(View.VISIBLE);
            likeCount.setText(StringUtils.formatUnit(count));
        } else {
            likeCount.setVisibility(View.GONE);
        }
    }

    /**
     * Captures the URL and the refresh flag at send time so the response can be checked against
     * the state at arrival. Each page asks for up to 30 comments after last_id, parsed from the
     * response's "list" field.
     */
    private void onRequestComment() {
        final String url = mCommentUrl;
        final boolean isRefresh = TPUtil.isStrEmpty(mLastId);
        Request.build(mCommentUrl)
                .addUrlParams("post_id", mPostId)
                .addUrlParams("last_id", mLastId)
                .addUrlParams("pagesize", "30")
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .map(new Function<ApiResult, List<RegionPostCommentVal>>() {
                    @Override
                    public List<RegionPostCommentVal> apply(@NonNull ApiResult apiResult) throws Exception {
                        return apiResult.getSuccessList(new TypeToken<List<RegionPostCommentVal>>() {
                        }.getType(), "list");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RegionPostCommentVal>>() {
                    @Override
                    public void accept(List<RegionPostCommentVal> list) throws Exception {
                        // An empty mLastId when the request is sent marks a first-page request, so
                        // the page replaces the comment list; otherwise it is appended. Callers
                        // reset mLastId to "" before calling to force a reload from the top.
                        if (!TextUtils.equals(url, mCommentUrl)) {
                            if (!isRefresh) {
                                mAdapter.finishLoadMore();
                            }
                            return;
                        }
                        bindComment(list, isRefresh);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // A failed first page shows the adapter's empty state and the loading
                        // widget; a failed later page only ends the load-more.
                        if (isRefresh) {
                            mAdapter.setEmpty(2, 0, 0);
                            mLoadingWidget.setVisibility(View.VISIBLE);
                            mLoadingWidget.setComicLoading(1, 0, 0);
                        } else {
                            mAdapter.finishLoadMore();
                        }
                    }
                });
    }
    /**
     * A refresh clears the data and then adds the page, or shows the empty state and disables
     * load-more if the page is empty. An append adds the page and disables load-more when it comes
     * back empty. After any non-empty page, mLastId becomes its last comment_id, so a page ending
     * in comment_id 950 makes the next request send last_id=950.
     */
    private void bindComment(List<RegionPostCommentVal> list, boolean isRefresh) {
        if(isRefresh){
            mAdapter.clearData();
            mAdapter.cancelEmpty();
            if(list != null && list.size() > 0){
                mAdapter.addDataList(list);
                mAdapter.setLoadMoreEnable(true);
                mLastId = list.get(list.size() - 1).comment_id;
            }else{
                mAdapter.setEmpty(2, 0, 0);
                mAdapter.setLoadMoreEnable(false);
            }
        }else{
            mAdapter.cancelEmpty();
            mAdapter.finishLoadMore();
            if(list != null && list.size() != 0){
                // Load-more stays on after any non-empty page, even one shorter than 30; it turns
                // off only when a following page comes back empty.
                mAdapter.setLoadMoreEnable(true);
                mAdapter.addDataList(list);
                mLastId = list.get(list.size() - 1).comment_id;
            }else{
                mAdapter.setLoadMoreEnable(false);
            }
        }
        // Hides the loading widget on every bound result, then redraws the whole list.
        mLoadingWidget.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

}
