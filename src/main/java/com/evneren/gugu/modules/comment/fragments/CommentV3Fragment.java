/*
 * Shows a paged, pull-to-refresh comment list for one piece of content and handles the actions on
 * it: like, follow, reply, report, delete and posting new comments. The integer type passed at
 * creation is read once in onCreateView. It then picks the API object used for the initial load,
 * refresh and load-more, the row layout, and whether the inline comment bar or a popup dialog is
 * used for input. In skip mode the list opens at the page that holds one given comment, loads
 * older pages on pull-down and newer ones on scroll-up, and opens a reply to that comment once it
 * arrives. EventBus events from this and other fragments keep the adapter rows in step with likes,
 * deletions, grades and bar visibility.
 */
package com.evneren.gugu.modules.comment.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.common.widget.dialog.CommentInputDialog;
import com.evneren.gugu.common.widget.dialog.ReplayInputDialog;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.comment.ProCommentInfo;
import com.evneren.gugu.data.model.reward.RewardQuestionInfo;
import com.evneren.gugu.data.model.vip.VipProductionData;
import com.evneren.gugu.data.model.vip.VipProductionListData;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.assessment.commenttask.comment.PublishCommentForTask;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.comment.api.CommentDreamApi;
import com.evneren.gugu.modules.comment.api.CommentMovieSingleApi;
import com.evneren.gugu.modules.comment.api.CommentPlaysGroupApi;
import com.evneren.gugu.modules.comment.api.CommentProductApi;
import com.evneren.gugu.modules.comment.api.CommentV2Api;
import com.evneren.gugu.modules.comment.controllers.ComicPlaysGroupCommentInputController;
import com.evneren.gugu.modules.comment.controllers.H5DreamCommentInputController;
import com.evneren.gugu.modules.comment.controllers.H5ProductCommentInputController;
import com.evneren.gugu.modules.comment.controllers.NewsCommentInputController;
import com.evneren.gugu.modules.comment.domain.CommentSumHeader;
import com.evneren.gugu.modules.comment.event.CloseCommentBarEvent;
import com.evneren.gugu.modules.comment.event.CommentEvent;
import com.evneren.gugu.modules.comment.event.CommentRefreshEvent;
import com.evneren.gugu.modules.comment.event.HideCommentBarEvent;
import com.evneren.gugu.modules.comment.event.ResultCommentEvent;
import com.evneren.gugu.modules.comment.event.SendCommentEvent;
import com.evneren.gugu.modules.comment.event.UpdateLikeEvent;
import com.evneren.gugu.modules.comment.event.UpdateStateByUserIDEvent;
import com.evneren.gugu.modules.comment.event.UpdateVipProductionLikeEvent;
import com.evneren.gugu.modules.comment.model.RecommendUserData;
import com.evneren.gugu.modules.comment.utils.ReplyNameFilter;
import com.evneren.gugu.modules.comment.widget.CommentHeaderRegister;
import com.evneren.gugu.modules.comment.widget.CommentItemRegister;
import com.evneren.gugu.modules.comment.widget.RecommendUserItemRegister;
import com.evneren.gugu.modules.comment.widget.RewardItemRegister;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.home.live.model.RecommendUserInfo;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 评论
 */
public class CommentV3Fragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys that the static factories write and onCreateView, initApi, refreshSkiApi and
     * onClick read back. Movie, script, group, dream and product fragments instead store their
     * content ID under the literal "extra_serial_id" key, which initApi reads into comicScriptID.
     */
    private static final String KEY_TYPE = "request_type";
    private static final String KEY_NEWS_ID = "news_id";
    private static final String KEY_COMIC_ID = "comic_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_FOR_TASK_COMMENT = "key_for_task_comment";
    private static final String KEY_SKIP = "key_skip";
    private static final String KEY_SKIP_COMMENT_ID = "key_skip_comment_id";

    /**
     * Request types come in NEWEST/HOT pairs, one pair per kind of content. Every switch in this
     * class branches on them, so a new pair must be added to initApi, refreshApi, loadMoreApi,
     * onLike, onReport and configProCommentBar, or it will load nothing and show no bar.
     */
    public static final int TYPE_COMIC_NEWEST = 10;
    public static final int TYPE_COMIC_HOT = 11;

    public static final int TYPE_NEWS_NEWEST = 20;
    public static final int TYPE_NEWS_HOT = 21;

    public static final int TYPE_COMIC_SCRIPT_NEWEST = 31;
    public static final int TYPE_COMIC_SCRIPT_HOT = 32;

    public static final int TYPE_MOVIE_SINGLE_NEWEST = 50;
    public static final int TYPE_MOVIE_SINGLE_HOT = 51;

    public static final int TYPE_COMIC_SCRIPT_GROUP_NEWEST = 41;
    public static final int TYPE_COMIC_SCRIPT_GROUP_HOT = 42;

    public static final int TYPE_DREAM_NEWEST = 43;
    public static final int TYPE_DREAM_HOT = 44;

    public static final int TYPE_PRODUCT_NEWEST = 45;
    public static final int TYPE_PRODUCT_HOT = 46;

    /**
     * Holds comment rows plus head rows: the CommentSumHeader and an optional reward row, with a
     * recommend-user row inserted among the comments.
     */
    private LoadMoreRecyclerAdapter adapter;
    private ChuManRefreshLayout refreshLayout;
    private RecyclerView rvCommentList;

    /**
     * Read from the arguments in onCreateView and never changed afterwards; every branch below
     * depends on it.
     */
    private int requestType;
    /**
     * The IDs default to "0" when their key is missing from the arguments. Only one of comicID,
     * newsID and comicScriptID is meaningful for a given request type.
     */
    private String comicID, newsID, comicScriptID, userID;
    /**
     * Set from the size of the last page returned (a non-empty page enables it). Checked by the
     * scroll listener before any load-more, so an empty page stops further paging.
     */
    private boolean ismLoadMoreEnabled;
    private CommentV2Api commentV2Api;
    private CommentPlaysGroupApi commentPlaysGroupApi;//情景剧
    private CommentDreamApi commentDreamApi;//梦想岛
    private CommentProductApi commentProductApi;//产品岛
    private CommentMovieSingleApi commentMovieSingleApi;
    private HtmlStringBuilder builder;
    private View btnSendComment;
    private EditText editText;
    private View commentBarView;//评论栏
    private View popupCommentBarView;
    private View proCommentView;
    /**
     * Created once by popupReplay and reused; onDestroyView dismisses it and drops the reference
     * so the next view gets a new dialog bound to the new child fragment manager.
     */
    private CommentInputDialog mCommentInputDialog;


    //skip功能使用参数start
    private boolean isSkip;
    /**
     * Skip-mode cursor for scrolling down: it starts at the page that holds the target comment and
     * grows by one on each load-more. For example, if the target sits on page 4, the next calls
     * fetch pages 5, 6 and so on.
     */
    private int nextPage;
    /**
     * Comment to jump to. It is read in refreshSkiApi and then matched by ID in the loaded pages
     * to open a reply on it.
     */
    private String skipCommentID;
    /**
     * Skip-mode cursor for pull-down: it starts at the target page and drops by one each time an
     * older page is prepended in refreshLastPageApi.
     */
    private int lastPage;
    /**
     * Page that holds the target comment. skipFirstList only searches a page for the target when
     * it equals this value.
     */
    private int skipPage;
    /**
     * Shared callback for the non-comic skip paths. It is created only in refreshSkiApi, so
     * refreshLastPageApi and skipFirstList pass it on only after a skip load has started.
     */
    private SkipCommentListListener skipCommentListListener;
    //skip功能使用参数end

    private boolean isActionSheet;
    /**
     * Hint restored on the inline edit text when the bar is closed. initApi sets it for each known
     * type.
     */
    private String defaultHint;

    /**
     * Non-skip comic list; KEY_SKIP false makes fetchData use refreshApi. The userID is passed to
     * the row register and compared with the signed-in user in showOperationDialog.
     */
    public static CommentV3Fragment newComicFragment(String comicID, int commentType, String userID, boolean isForTaskComment) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, commentType);
        bundle.putString(KEY_COMIC_ID, comicID);
        bundle.putBoolean(KEY_SKIP, false);
        bundle.putString(KEY_USER_ID, userID);
        bundle.putBoolean(KEY_FOR_TASK_COMMENT, isForTaskComment);
        CommentV3Fragment fragment = new CommentV3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Skip variant for comics. It sets no task flag, so onClick reads the default false for it.
     */
    public static CommentV3Fragment newComicSkipFragment(String comicID, int commentType, String skipCommentID, String userID) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, commentType);
        bundle.putString(KEY_COMIC_ID, comicID);
        bundle.putString(KEY_SKIP_COMMENT_ID, skipCommentID);
        bundle.putBoolean(KEY_SKIP, true);
        bundle.putString(KEY_USER_ID, userID);
        CommentV3Fragment fragment = new CommentV3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * News list. No user ID is stored, so onCreateView falls back to "0" for userID.
     */
    public static CommentV3Fragment newNewsFragment(String newsID, int commentType) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, commentType);
        bundle.putString(KEY_NEWS_ID, newsID);
        bundle.putBoolean(KEY_SKIP, false);
        CommentV3Fragment fragment = new CommentV3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 单人影视
     */
    public static CommentV3Fragment newMovieFragment(String serialID, String userID, int commentType, boolean isForTaskComment) {
        // Same arguments as the skip overload below, minus the skip comment ID; KEY_SKIP false
        // selects the normal refresh path.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, commentType);
        bundle.putString(KEY_USER_ID, userID);
        bundle.putString("extra_serial_id", serialID);
        bundle.putBoolean(KEY_SKIP, false);
        bundle.putBoolean(KEY_FOR_TASK_COMMENT, isForTaskComment);
        CommentV3Fragment fragment = new CommentV3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 单人影视跳转评论
     */
    public static CommentV3Fragment newMovieFragment(String serialID, String userID, int commentType, String skipCommentID, boolean isForTaskComment) {
        // KEY_SKIP true makes fetchData call refreshSkiApi, which opens the page holding
        // skipCommentID. This only works for the NEWEST type; other types fall back to a full
        // refresh.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, commentType);
        bundle.putString(KEY_USER_ID, userID);
        bundle.putString("extra_serial_id", serialID);
        bundle.putString(KEY_SKIP_COMMENT_ID, skipCommentID);
        bundle.putBoolean(KEY_SKIP, true);
        bundle.putBoolean(KEY_FOR_TASK_COMMENT, isForTaskComment);
        CommentV3Fragment fragment = new CommentV3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 漫剧
     */
    public static CommentV3Fragment newComicScriptFragment(String serialID, String userID, int commentType, boolean isForTaskComment) {
        // The script ID goes under the shared "extra_serial_id" key, so initApi reads it into
        // comicScriptID like the movie factories do.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, commentType);
        bundle.putString(KEY_USER_ID, userID);
        bundle.putString("extra_serial_id", serialID);
        bundle.putBoolean(KEY_SKIP, false);
        bundle.putBoolean(KEY_FOR_TASK_COMMENT, isForTaskComment);
        CommentV3Fragment fragment = new CommentV3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 跳转漫剧
     */
    public static CommentV3Fragment newComicScriptFragment(String serialID, String userID, int commentType, String skipCommentID, boolean isForTaskComment) {
        // Skip variant for scripts. Only TYPE_COMIC_SCRIPT_NEWEST has a skip branch in
        // refreshSkiApi.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, commentType);
        bundle.putString(KEY_USER_ID, userID);
        bundle.putString("extra_serial_id", serialID);
        bundle.putString(KEY_SKIP_COMMENT_ID, skipCommentID);
        bundle.putBoolean(KEY_SKIP, true);
        bundle.putBoolean(KEY_FOR_TASK_COMMENT, isForTaskComment);
        CommentV3Fragment fragment = new CommentV3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 情景系、梦想岛、产品岛
     */
    public static CommentV3Fragment newComicPlaysGroupFragment(String serialID, String userID, int commentType) {
        // Used for the group, dream and product types; commentType chooses which one. No task flag
        // is stored, so onClick reads false.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, commentType);
        bundle.putString(KEY_USER_ID, userID);
        bundle.putString("extra_serial_id", serialID);
        bundle.putBoolean(KEY_SKIP, false);
        CommentV3Fragment fragment = new CommentV3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 跳转 情景系、梦想岛、产品岛
     */
    public static CommentV3Fragment newComicPlaysGroupFragment(String serialID, String userID, int commentType, String skipCommentID) {
        // Skip variant for the group, dream and product types; each needs its NEWEST type to take
        // the skip path.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, commentType);
        bundle.putString(KEY_USER_ID, userID);
        bundle.putString("extra_serial_id", serialID);
        bundle.putString(KEY_SKIP_COMMENT_ID, skipCommentID);
        bundle.putBoolean(KEY_SKIP, true);
        CommentV3Fragment fragment = new CommentV3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 梦想岛
     */
    public static CommentV3Fragment newDreamFragment(String serialID, String userID, int commentType) {
        // Builds the same bundle as newComicPlaysGroupFragment. Only the commentType passed in
        // separates a dream list from the others.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, commentType);
        bundle.putString(KEY_USER_ID, userID);
        bundle.putString("extra_serial_id", serialID);
        bundle.putBoolean(KEY_SKIP, false);
        CommentV3Fragment fragment = new CommentV3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 跳转 梦想岛
     */
    public static CommentV3Fragment newDreamFragment(String serialID, String userID, int commentType, String skipCommentID) {
        // Skip variant for dream; the same rule applies, only TYPE_DREAM_NEWEST is handled in
        // refreshSkiApi.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, commentType);
        bundle.putString(KEY_USER_ID, userID);
        bundle.putString("extra_serial_id", serialID);
        bundle.putString(KEY_SKIP_COMMENT_ID, skipCommentID);
        bundle.putBoolean(KEY_SKIP, true);
        CommentV3Fragment fragment = new CommentV3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * True for the comic, comic script and single movie pairs. Those use the popup bar and dialogs
     * (CommentInputDialog, ReplayInputDialog); every other type uses the inline edit-text bar. For
     * example, TYPE_NEWS_HOT (21) returns false.
     */
    private boolean shouldUserNewInputControl() {
        return (requestType == TYPE_COMIC_NEWEST || requestType == TYPE_COMIC_HOT) || (requestType == TYPE_COMIC_SCRIPT_NEWEST || requestType == TYPE_COMIC_SCRIPT_HOT) || (requestType == TYPE_MOVIE_SINGLE_NEWEST || requestType == TYPE_MOVIE_SINGLE_HOT);
    }

    /**
     * Inflates the view and sets up the recycler, input bar and API objects. Order matters: userID
     * must be read before configRecycler, because the comment register receives it. requestType
     * must be read before shouldUserNewInputControl and getCommentItemType.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_v3, container, false);
        // The user ID defaults to "0" when the factory stored none, as in newNewsFragment.
        if (getArguments() != null)
            userID = getArguments().getString(KEY_USER_ID, "0");

        rvCommentList = view.findViewById(R.id.rv_comment_list);
        refreshLayout = view.findViewById(R.id.swipe_comment_refresh);
        commentBarView = view.findViewById(R.id.comment_bar);
        popupCommentBarView = view.findViewById(R.id.region_post_comment);
        btnSendComment = view.findViewById(R.id.btn_send);
        editText = view.findViewById(R.id.edit_comment);
        proCommentView = view.findViewById(R.id.pro_comment);
        btnSendComment.setOnClickListener(this);
        proCommentView.setOnClickListener(this);

        // A fragment without arguments keeps requestType 0, which matches no case. No list API is
        // started and the inline bar is shown.
        if (getArguments() != null) {
            requestType = getArguments().getInt(KEY_TYPE, 0);
            isSkip = getArguments().getBoolean(KEY_SKIP, false);
        }

        // The new-input types show only the tappable popup region, which opens CommentInputDialog
        // via onClick. All others show the inline bar with its edit text.
        if (shouldUserNewInputControl()) {
            commentBarView.setVisibility(View.GONE);
            popupCommentBarView.setVisibility(View.VISIBLE);
            popupCommentBarView.setOnClickListener(this);
        } else {
            commentBarView.setVisibility(View.VISIBLE);
            popupCommentBarView.setVisibility(View.GONE);
        }
        configRecycler();

        // The API objects must exist before initApi, which hands each one its list callback. The
        // movie and product APIs are instead created on demand inside initApi.
        commentV2Api = CommentV2Api.getCommentApi(getActivity());
        commentPlaysGroupApi = new CommentPlaysGroupApi();
        commentDreamApi = new CommentDreamApi();
        builder = new HtmlStringBuilder();
        // Installs the inline bar's filter. onReply swaps it for a ReplyNameFilter plus a new
        // MinLengthFilter once a reply prefix is inserted.
        editText.setFilters(new InputFilter[]{new MinLengthFilter(5)});
        // Only binds callbacks and sets the hint. The first request is sent later by fetchData.
        initApi(requestType);
        // Passing false shows the pro-comment entry and hides the send button for every known
        // type.
        configProCommentBar(false);
        return view;
    }

    /**
     * Registration lasts from onCreate to onDestroy, longer than the view. Events posted between
     * onDestroyView and onDestroy still reach the handlers below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Paired with the registration in onCreate, so the fragment stops receiving bus events once
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adds one like to the shared VIP production attached to any comment whose share object ID
     * matches the event's group ID. Every matching comment is updated, not only the first. Runs on
     * the main thread because it redraws the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipProductionLikeUpdateEvent(UpdateVipProductionLikeEvent event) {
        // An empty group ID would never match, so the whole pass is skipped.
        if (adapter != null && !TextUtils.isEmpty(event.getGroupID())) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                Object mData = adapter.getDataByPosition(i);
                if (mData instanceof CommentData) {
                    CommentData commentData = (CommentData) mData;
                    VipProductionListData listData = commentData.getShare_obj();
                    // Checks that the share object and its ID exist before equals, so comments
                    // without a share object are passed over.
                    if (listData != null && !TextUtils.isEmpty(listData.getObj_id()) && commentData.getShare_obj().getObj_id().equals(event.getGroupID())) {
                        listData.setObj_likes(listData.getObj_likes() + 1);
                        commentData.setShare_obj(listData);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies a like to this adapter: the first row with the same comment ID is marked liked and
     * its count goes up by one. onLike posts this event before its network call, so the count
     * changes at once, whatever the request then returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeUpdateEvent(UpdateLikeEvent event) {
        CommentData commentData = event.getCommentData();
        // A null comment or an adapter not yet built (event before onCreateView) is ignored.
        if (adapter == null || commentData == null)
            return;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object mData = adapter.getDataByPosition(i);
            // Only the first row with that comment ID is updated. If the same comment appears
            // twice, the later copy keeps its old count.
            if (mData instanceof CommentData && ((CommentData) mData).getComment_id().equals(commentData.getComment_id())) {
                ((CommentData) mData).setHas_like(1);
                ((CommentData) mData).setLike_num(((CommentData) mData).getLike_num() + 1);
                break;
            }
        }
        // Redraws even when no row matched, which costs a rebind but changes nothing.
        adapter.notifyDataSetChanged();
    }

    /**
     * Comic types only: clears the extend-info status to 0 on every comment by the event's user.
     * There is no threadMode, so EventBus delivers it on the posting thread, and
     * notifyDataSetChanged then runs there too.
     */
    @Subscribe
    public void onNotifyByUserIDEvent(UpdateStateByUserIDEvent event) {
        if (requestType == TYPE_COMIC_NEWEST || requestType == TYPE_COMIC_HOT) {
            CommentData data = event.getCommentData();
            if (data != null && adapter != null) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.getDataByPosition(i) instanceof CommentData) {
                        CommentData dataByPosition = (CommentData) adapter.getDataByPosition(i);
                        if (dataByPosition.getExtend_info() != null) {
                            if (dataByPosition.getUser_id().equals(data.getUser_id())) {
                                dataByPosition.getExtend_info().setStatus(0);
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Closes the inline bar: restores the pro-comment entry, clears text and focus, hides the
     * keyboard and restores the default hint. showOperationDialog calls it directly with null,
     * which is fine because the event is never read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseCommentBarEvent(CloseCommentBarEvent event) {
        // When the popup region is in use the inline bar is GONE and nothing needs resetting.
        if (commentBarView.getVisibility() == View.VISIBLE) {
            configProCommentBar(false);
            editText.setText("");
            editText.clearFocus();
            ((InputMethodManager) (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)))
                    .hideSoftInputFromWindow(editText.getWindowToken(), 0);
            editText.setHint(defaultHint);
        }
    }

    /**
     * Hides the inline bar only in the fragment whose request type matches the event, so sibling
     * tabs keep theirs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideCommentBarEvent(HideCommentBarEvent event) {
        if (event.getCommentType() == requestType)
            commentBarView.setVisibility(View.GONE);
    }

    /**
     * Lets other screens force a reload of one list type. In skip mode refreshApi loads the
     * previous page instead of the full list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(CommentRefreshEvent event) {
        if (requestType == event.getType()) {
            refreshApi(requestType);
        }
    }

    /**
     * Switches the inline bar between its two states. Sending (true) shows the send button and
     * hides the pro-comment entry; idle (false) shows the entry. An unknown request type leaves
     * the bar as it was when idle.
     */
    private void configProCommentBar(boolean isSending) {
        if (proCommentView != null) {
            if (isSending) {
                switchCommentBar(true);
            } else {
                // Both groups of cases give the same result today; they are kept apart so each can
                // change alone.
                switch (requestType) {
                    //增加一个评论类型的判断 如果复合条件进入下面的。
                    case TYPE_COMIC_HOT:
                    case TYPE_COMIC_NEWEST:

                    case TYPE_NEWS_NEWEST:
                    case TYPE_NEWS_HOT:

                    case TYPE_COMIC_SCRIPT_NEWEST:
                    case TYPE_COMIC_SCRIPT_HOT:

                    case TYPE_MOVIE_SINGLE_NEWEST:
                    case TYPE_MOVIE_SINGLE_HOT:
                        switchCommentBar(false);
                        break;

                    case TYPE_COMIC_SCRIPT_GROUP_NEWEST:
                    case TYPE_COMIC_SCRIPT_GROUP_HOT:
                    case TYPE_DREAM_NEWEST:
                    case TYPE_DREAM_HOT:
                    case TYPE_PRODUCT_NEWEST:
                    case TYPE_PRODUCT_HOT:
                        switchCommentBar(false);
                        break;
                }
            }
        }
    }

    /**
     * The two views are always in opposite states: exactly one of the pro-comment entry and the
     * send button is visible.
     */
    private void switchCommentBar(boolean isSending) {
        proCommentView.setVisibility(isSending ? View.GONE : View.VISIBLE);
        btnSendComment.setVisibility(isSending ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps the request type to the row type given to CommentItemRegister: comic gives 4, script
     * and script group give 14, single movie gives 22, and all others give 0.
     */
    private int getCommentItemType() {
        int itemType;
        switch (requestType) {
            case TYPE_COMIC_HOT:
            case TYPE_COMIC_NEWEST:
                itemType = 4;
                break;
            case TYPE_COMIC_SCRIPT_HOT:
            case TYPE_COMIC_SCRIPT_NEWEST:
            case TYPE_COMIC_SCRIPT_GROUP_HOT:
            case TYPE_COMIC_SCRIPT_GROUP_NEWEST:
                itemType = 14;
                break;
            case TYPE_MOVIE_SINGLE_NEWEST:
            case TYPE_MOVIE_SINGLE_HOT:
                itemType = 22;
                break;
            default:
                itemType = 0;
        }
        return itemType;
    }

    /**
     * Builds the adapter and its row registers, then connects scrolling to loadMoreApi, pull-down
     * to refreshApi, and the retry view to a refresh. It must run after requestType and userID are
     * set.
     */
    private void configRecycler() {
        rvCommentList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new LoadMoreRecyclerAdapter(rvCommentList);
        // Registers for the other row kinds follow, so one adapter can hold comments, reward rows,
        // the recommend-user row and the sum header.
        adapter.addRegister(new CommentItemRegister(userID, getCommentItemType()));
        adapter.addRegister(new RewardItemRegister());
        // item type of the recommend-user row, derived from the comment item type
        int itemType = getCommentItemType() == 22 ? 23 : getCommentItemType() == 4 ? 22 : 0;
        // The recommend row's listener edits the adapter data in place. Removing the whole row
        // (onClose) or one user from it (onItemRemoved) then redraws through
        // notifyAdapterDataSafely, since these callbacks may fire during a layout pass.
        adapter.addRegister(new RecommendUserItemRegister(new RecommendUserItemRegister.OnActionListener(){
            @Override
            public void onClose() {
                // Removes only the first RecommendUserData row; fetchRecommendInfo adds at most
                // one per successful fetch.
                List<Object> list = (List<Object>) adapter.getData();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) instanceof RecommendUserData) {
                        adapter.getData().remove(i);
                        notifyAdapterDataSafely();
                        break;
                    }
                }
            }

            @Override
            public void onItemRemoved(RecommendUserInfo userInfo) {
                // Looks for the recommend row, then removes the given user from its list only if
                // that user is present. If no row or no such user exists, nothing is redrawn.
                List<Object> list = (List<Object>) adapter.getData();
                RecommendUserData recommendUserData = null;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) instanceof RecommendUserData) {
                        recommendUserData = (RecommendUserData) list.get(i);
                        break;
                    }
                }
                if (recommendUserData != null && !CollectionUtils.isEmpty(recommendUserData.recommendUserInfos) && recommendUserData.recommendUserInfos.contains(userInfo)) {
                    recommendUserData.recommendUserInfos.remove(userInfo);
                    notifyAdapterDataSafely();
                }
            }
        }, itemType));

        adapter.addRegister(new CommentHeaderRegister());
        rvCommentList.setAdapter(adapter);
        // Load-more fires when scrolling stops with the last adapter position visible and paging
        // is still enabled.
        rvCommentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItem = 0;
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                }
                // findLastVisibleItemPosition is zero-based, so adding one makes it comparable to
                // the item count. For example, with 20 items, last visible position 19 becomes 20
                // and matches.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    lastVisibleItem++;
                    if (lastVisibleItem == adapter.getItemCount() && ismLoadMoreEnabled) {
                        loadMoreApi(requestType);
                    }
                }
            }
        });

        // The refresh is posted 500 ms later on a Handler made on the main thread, so the pull
        // animation shows before refreshApi runs.
        refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshApi(requestType);
                    }
                }, 500);

            }
        });

        // The retry view resets the empty state with zeros before reloading, the same call
        // fetchData makes before the first load.
        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                adapter.setEmpty(0, 0, 0);
                refreshApi(requestType);
            }
        });
    }

    /**
     * RecyclerView does not allow notifyDataSetChanged while it is computing a layout. If one is
     * in progress, the same check is retried every 100 ms on the main thread until it passes or
     * the lifecycle binding ends the timer.
     */
    private void notifyAdapterDataSafely() {
        if (!rvCommentList.isComputingLayout()) {
            adapter.notifyDataSetChanged();
        } else {
            Observable.timer(100L, TimeUnit.MILLISECONDS)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> notifyAdapterDataSafely());
        }
    }

    /**
     * Reads the content IDs and binds each list API to a CommentListListener tagged with its
     * request type; no request is sent here. The movie, group, dream and product APIs are created
     * here if missing.
     */
    private void initApi(int commentType) {
        if (getArguments() == null)
            return;
        // All three IDs are read whatever the type, defaulting to "0"; only the one matching the
        // type is used below.
        comicID = getArguments().getString(KEY_COMIC_ID, "0");
        newsID = getArguments().getString(KEY_NEWS_ID, "0");
        comicScriptID = getArguments().getString("extra_serial_id", "0");
        // Every case sets the same default hint. Types outside this switch leave defaultHint null.
        switch (commentType) {
            case TYPE_COMIC_HOT:
                defaultHint = getActivity().getResources().getString(R.string.comic_bottom_bar_view_comment);
                commentV2Api.initComicHotList(comicID, new CommentListListener(TYPE_COMIC_HOT));
                break;
            case TYPE_COMIC_NEWEST:
                defaultHint = getActivity().getResources().getString(R.string.comic_bottom_bar_view_comment);
                commentV2Api.initComicNewestList(comicID, new CommentListListener(TYPE_COMIC_NEWEST));
                break;
            case TYPE_NEWS_NEWEST:
                defaultHint = getActivity().getResources().getString(R.string.comic_bottom_bar_view_comment);
                commentV2Api.initNewsNewestList(newsID, new CommentListListener(TYPE_NEWS_NEWEST));
                break;
            case TYPE_NEWS_HOT:
                defaultHint = getActivity().getResources().getString(R.string.comic_bottom_bar_view_comment);
                commentV2Api.initNewsHotList(newsID, new CommentListListener(TYPE_NEWS_HOT));
                break;
            case TYPE_COMIC_SCRIPT_NEWEST:
                defaultHint = getActivity().getResources().getString(R.string.comic_bottom_bar_view_comment);
                commentV2Api.initCSNewestList(comicScriptID, new CommentListListener(TYPE_COMIC_SCRIPT_NEWEST));
                break;
            case TYPE_COMIC_SCRIPT_HOT:
                defaultHint = getActivity().getResources().getString(R.string.comic_bottom_bar_view_comment);
                commentV2Api.initCSHotList(comicScriptID, new CommentListListener(TYPE_COMIC_SCRIPT_HOT));
                break;
            case TYPE_MOVIE_SINGLE_NEWEST:
                defaultHint = getActivity().getResources().getString(R.string.comic_bottom_bar_view_comment);
                // The movie API is not built in onCreateView, so it is created the first time a
                // movie type needs it.
                if (commentMovieSingleApi == null)
                    commentMovieSingleApi = new CommentMovieSingleApi();
                commentMovieSingleApi.initNewestList(comicScriptID, new CommentListListener(TYPE_MOVIE_SINGLE_NEWEST));
                break;
            case TYPE_MOVIE_SINGLE_HOT:
                defaultHint = getActivity().getResources().getString(R.string.comic_bottom_bar_view_comment);
                if (commentMovieSingleApi == null)
                    commentMovieSingleApi = new CommentMovieSingleApi();
                commentMovieSingleApi.initHotList(comicScriptID, new CommentListListener(TYPE_MOVIE_SINGLE_HOT));
                break;
            case TYPE_COMIC_SCRIPT_GROUP_NEWEST:
                defaultHint = getActivity().getResources().getString(R.string.comic_bottom_bar_view_comment);
                if (commentPlaysGroupApi == null)
                    commentPlaysGroupApi = new CommentPlaysGroupApi();
                commentPlaysGroupApi.initNewestList(comicScriptID, new CommentListListener(TYPE_COMIC_SCRIPT_GROUP_NEWEST));
                break;
            case TYPE_COMIC_SCRIPT_GROUP_HOT:
                defaultHint = getActivity().getResources().getString(R.string.comic_bottom_bar_view_comment);
                if (commentPlaysGroupApi == null)
                    commentPlaysGroupApi = new CommentPlaysGroupApi();
                commentPlaysGroupApi.initHotList(comicScriptID, new CommentListListener(TYPE_COMIC_SCRIPT_GROUP_HOT));
                break;
            case TYPE_DREAM_NEWEST:
                defaultHint = getActivity().getResources().getString(R.string.comic_bottom_bar_view_comment);
                if (commentDreamApi == null)
                    commentDreamApi = new CommentDreamApi();
                commentDreamApi.initNewestList(comicScriptID, new CommentListListener(TYPE_DREAM_NEWEST));
                break;
            case TYPE_DREAM_HOT:
                defaultHint = getActivity().getResources().getString(R.string.comic_bottom_bar_view_comment);
                if (commentDreamApi == null)
                    commentDreamApi = new CommentDreamApi();
                commentDreamApi.initHotList(comicScriptID, new CommentListListener(TYPE_DREAM_HOT));
                break;
            case TYPE_PRODUCT_NEWEST:
                defaultHint = getActivity().getResources().getString(R.string.comic_bottom_bar_view_comment);
                if (commentProductApi == null)
                    commentProductApi = new CommentProductApi();
                commentProductApi.initNewestList(comicScriptID, new CommentListListener(TYPE_PRODUCT_NEWEST));
                break;
            case TYPE_PRODUCT_HOT:
                defaultHint = getActivity().getResources().getString(R.string.comic_bottom_bar_view_comment);
                if (commentProductApi == null)
                    commentProductApi = new CommentProductApi();
                commentProductApi.initHotList(comicScriptID, new CommentListListener(TYPE_PRODUCT_HOT));
                break;
        }
    }

    /**
     * Reloads the first page through the API object that initApi bound, whose callback then
     * replaces the adapter contents. In skip mode it prepends the page before lastPage instead.
     */
    private void refreshApi(int commentType) {
        // Each call checks its API object for null, so a type whose API was never created simply
        // does nothing.
        if (!isSkip) {
            switch (commentType) {
                case TYPE_COMIC_NEWEST:
                    if (commentV2Api != null)
                        commentV2Api.h5NewestRefresh();
                    break;
                case TYPE_COMIC_HOT:
                    if (commentV2Api != null)
                        commentV2Api.h5HotRefresh();
                    break;
                case TYPE_NEWS_NEWEST:
                    if (commentV2Api != null)
                        commentV2Api.newsNewestRefresh();
                    break;
                case TYPE_NEWS_HOT:
                    if (commentV2Api != null)
                        commentV2Api.newsHotRefresh();
                    break;
                case TYPE_COMIC_SCRIPT_NEWEST:
                    if (commentV2Api != null)
                        commentV2Api.comicScriptNewestRefresh();
                    break;
                case TYPE_COMIC_SCRIPT_HOT:
                    if (commentV2Api != null)
                        commentV2Api.comicScriptHotRefresh();
                    break;
                case TYPE_MOVIE_SINGLE_NEWEST:
                    if (commentMovieSingleApi != null)
                        commentMovieSingleApi.movieNewestRefresh();
                    break;
                case TYPE_MOVIE_SINGLE_HOT:
                    if (commentMovieSingleApi != null)
                        commentMovieSingleApi.movieHotRefresh();
                    break;
                case TYPE_COMIC_SCRIPT_GROUP_NEWEST:
                    if (commentPlaysGroupApi != null)
                        commentPlaysGroupApi.comicScriptNewestRefresh();
                    break;
                case TYPE_COMIC_SCRIPT_GROUP_HOT:
                    if (commentPlaysGroupApi != null)
                        commentPlaysGroupApi.comicScriptHotRefresh();
                    break;
                case TYPE_DREAM_NEWEST:
                    if (commentDreamApi != null)
                        commentDreamApi.dreamNewestRefresh();
                    break;
                case TYPE_DREAM_HOT:
                    if (commentDreamApi != null)
                        commentDreamApi.dreamHotRefresh();
                    break;
                case TYPE_PRODUCT_NEWEST:
                    if (commentProductApi != null)
                        commentProductApi.dreamNewestRefresh();
                    break;
                case TYPE_PRODUCT_HOT:
                    if (commentProductApi != null)
                        commentProductApi.dreamHotRefresh();
                    break;
            }
        } else {
            // lastPage is the oldest page loaded so far in skip mode, so pulling down walks toward
            // page 1.
            refreshLastPageApi(commentType, lastPage);
        }
    }

    /**
     * Skip-mode pull-down. Comics compute the previous page here; the other NEWEST types let their
     * API track the page and report through skipCommentListListener with isRefresh true.
     */
    private void refreshLastPageApi(int commentType, int lastPage) {
        switch (commentType) {
            //跳转刷新上一页
            case TYPE_COMIC_NEWEST:
                // Worked example: the target on page 3 gives lastPage 3, so this pull loads page 2
                // and the next loads page 1. The pull after that computes 0, leaves skip mode and
                // does a full refresh.
                int page = lastPage - 1;
                // At page 0 no older page exists. Skip mode is turned off so that refreshApi
                // reloads the normal first page.
                if (page == 0) {
                    //进行全量
                    isSkip = false;
                    refreshApi(commentType);
                } else {
                    // Prepends the previous page at index 0. lastPage only moves when a non-null
                    // list arrives, so a failed request can be retried with the same page.
                    commentV2Api.skipCommentList(comicID, page, new CommentV2Api.ISkipCommentListCallBack() {
                        @Override
                        public void onSuccess(List<CommentData> list) {
                            if (list != null) {
                                CommentV3Fragment.this.lastPage = page;
                                adapter.addDataList(0, list);
                                adapter.notifyDataSetChanged();
                            }
                            refreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onFail(Exception e, String errorMsg) {
                            refreshLayout.setRefreshing(false);
                        }
                    });
                }
                break;
            // The non-comic skip refreshes pass skipCommentListListener, which refreshSkiApi must
            // have created first.
            case TYPE_COMIC_SCRIPT_NEWEST:
                if (commentV2Api != null)
                    commentV2Api.comicScriptNewestSkipRefresh(comicScriptID, skipCommentListListener);
                break;
            case TYPE_COMIC_SCRIPT_GROUP_NEWEST:
                if (commentPlaysGroupApi != null)
                    commentPlaysGroupApi.comicScriptNewestSkipRefresh(comicScriptID, skipCommentListListener);
                break;
            case TYPE_DREAM_NEWEST:
                if (commentDreamApi != null)
                    commentDreamApi.comicScriptNewestSkipRefresh(comicScriptID, skipCommentListListener);
                break;
            case TYPE_PRODUCT_NEWEST:
                if (commentProductApi != null)
                    commentProductApi.comicScriptNewestSkipRefresh(comicScriptID, skipCommentListListener);
            case TYPE_MOVIE_SINGLE_NEWEST:
                if (commentMovieSingleApi != null)
                    commentMovieSingleApi.movieSingleNewestSkipRefresh(comicScriptID, skipCommentListListener);
                break;
        }
    }

    /**
     * Appends one page in skip mode. For comics the page is fetched by number; other types ask
     * their API for the next skip page and handle it in SkipCommentListListener. Comics on the
     * target page also get a reply opened on the target comment.
     */
    private void skipFirstList(int commentType, int page) {
        CommentV2Api.ISkipCommentListCallBack iSkipCommentListCallBack = new CommentV2Api.ISkipCommentListCallBack() {
            @Override
            public void onSuccess(List<CommentData> list) {
                if (list != null) {
                    adapter.addDataList(list);
                    adapter.cancelEmpty();
                    adapter.notifyDataSetChanged();
                    //从最新的一页去找想跳转的那条
                    if (page == skipPage) {
                        // Only the target page is searched, and the first match opens the reply
                        // input. Later load-more pages have page > skipPage and never search.
                        for (CommentData data : list) {
                            if (data.getComment_id().equals(skipCommentID)) {
                                onReply(data);
                                break;
                            }
                        }
                    }
                    // An empty page turns paging off for the rest of the session in this
                    // direction.
                    ismLoadMoreEnabled = list.size() > 0;
                } else {
                    adapter.setEmpty(1, 0, 0);
                }

            }

            @Override
            public void onFail(Exception e, String errorMsg) {
                adapter.setEmpty(1, 0, 0);
            }
        };
        // Only the comic case uses the page argument and the local callback; the others page on
        // the API side.
        switch (commentType) {
            case TYPE_COMIC_NEWEST:
                commentV2Api.skipCommentList(comicID, page, iSkipCommentListCallBack);
                break;
            case TYPE_COMIC_SCRIPT_NEWEST:
                commentV2Api.comicScriptNewestSkipLoadMore(comicScriptID, skipCommentListListener);
                break;
            case TYPE_COMIC_SCRIPT_GROUP_NEWEST:
                commentPlaysGroupApi.comicScriptNewestSkipLoadMore(comicScriptID, skipCommentListListener);
                break;
            case TYPE_DREAM_NEWEST:
                commentDreamApi.comicScriptNewestSkipLoadMore(comicScriptID, skipCommentListListener);
                break;
            case TYPE_PRODUCT_NEWEST:
                commentProductApi.comicScriptNewestSkipLoadMore(comicScriptID, skipCommentListListener);
                break;
            case TYPE_MOVIE_SINGLE_NEWEST:
                commentMovieSingleApi.movieSingleNewestSkipLoadMore(comicScriptID, skipCommentListListener);
                break;
        }
    }

    /**
     * Scroll-triggered paging. In normal mode it asks the bound API for its next page, which
     * arrives in CommentListListener.onLoadSuccess. In skip mode it moves nextPage forward and
     * appends through skipFirstList.
     */
    private void loadMoreApi(int commentType) {
        if (!isSkip) {
            if (!ismLoadMoreEnabled)
                return;
            switch (commentType) {
                case TYPE_COMIC_NEWEST:
                    if (commentV2Api != null)
                        commentV2Api.h5NewestLoadMore();
                    break;
                case TYPE_COMIC_HOT:
                    if (commentV2Api != null)
                        commentV2Api.h5HotLoadMore();
                    break;
                case TYPE_NEWS_NEWEST:
                    if (commentV2Api != null)
                        commentV2Api.newsNewestLoadMore();
                    break;
                case TYPE_NEWS_HOT:
                    if (commentV2Api != null)
                        commentV2Api.newsHotLoadMore();
                    break;
                case TYPE_COMIC_SCRIPT_NEWEST:
                    if (commentV2Api != null)
                        commentV2Api.comicScriptNewestLoadMore();
                    break;
                case TYPE_COMIC_SCRIPT_HOT:
                    if (commentV2Api != null)
                        commentV2Api.comicScriptHotLoadMore();
                    break;
                case TYPE_MOVIE_SINGLE_NEWEST:
                    if (commentMovieSingleApi != null)
                        commentMovieSingleApi.movieNewestLoadMore();
                    break;
                case TYPE_MOVIE_SINGLE_HOT:
                    if (commentMovieSingleApi != null)
                        commentMovieSingleApi.movieHotLoadMore();
                    break;
                case TYPE_COMIC_SCRIPT_GROUP_NEWEST:
                    if (commentPlaysGroupApi != null)
                        commentPlaysGroupApi.comicScriptNewestLoadMore();
                    break;
                case TYPE_COMIC_SCRIPT_GROUP_HOT:
                    if (commentPlaysGroupApi != null)
                        commentPlaysGroupApi.comicScriptHotLoadMore();
                    break;
                case TYPE_DREAM_NEWEST:
                    if (commentDreamApi != null)
                        commentDreamApi.dreamNewestLoadMore();
                    break;
                case TYPE_DREAM_HOT:
                    if (commentDreamApi != null)
                        commentDreamApi.dreamHotLoadMore();
                    break;
                case TYPE_PRODUCT_NEWEST:
                    if (commentProductApi != null)
                        commentProductApi.dreamNewestLoadMore();
                    break;
                case TYPE_PRODUCT_HOT:
                    if (commentProductApi != null)
                        commentProductApi.dreamHotLoadMore();
                    break;
            }
        } else {
            //调用去跳转skip事件
            nextPage = nextPage + 1;
            // nextPage starts at the target page, so the first load-more fetches the page right
            // after it. skipFirstList therefore never repeats its target search here.
            skipFirstList(commentType, nextPage);
        }
    }

    /**
     * First load once BaseFragment calls fetchData: skip fragments locate the target comment's
     * page, others load the normal first page. adapter must already exist, so this relies on
     * onCreateView having run.
     */
    @Override
    protected void fetchData() {
        super.fetchData();
        // Resets the empty state before any result arrives; the callbacks later cancel it or set
        // an error or empty state.
        adapter.setEmpty(0, 0, 0);
        if (isSkip) {
            refreshSkiApi(requestType);
        } else {
            refreshApi(requestType);
        }
    }

    /**
     * Starts skip mode. Comics first ask which page holds the comment and then load that page. The
     * other NEWEST types load the first skip page directly with a new SkipCommentListListener. Any
     * other type, including every HOT type, falls back to a normal refresh.
     */
    private void refreshSkiApi(int commentType) {
        // A missing ID defaults to "0", which the requests receive as is.
        skipCommentID = getArguments().getString(KEY_SKIP_COMMENT_ID, "0");
        switch (commentType) {
            // The comic skip path requires commentV2Api; if it is null nothing loads and the empty
            // state set by fetchData stays.
            case TYPE_COMIC_NEWEST:
                if (commentV2Api != null)
                    commentV2Api.skipComment(skipCommentID, new CommentV2Api.ISkipCommentCallBack() {
                        @Override
                        public void onSkipCommentSuccess(int page) {
                            // The three cursors start equal: skipPage marks the target page,
                            // lastPage moves back on pull-down, and nextPage moves forward on
                            // load-more.
                            skipPage = page;
                            lastPage = page;
                            nextPage = page;
                            skipFirstList(commentType, skipPage);
                        }

                        @Override
                        public void onSkipCommentFail(Exception e, String errorMsg) {
                            // If the target page cannot be found, the fragment drops skip mode for
                            // good and shows the normal list.
                            isSkip = false;
                            refreshApi(commentType);
                        }
                    });
                break;
            case TYPE_COMIC_SCRIPT_NEWEST:
                // A new listener each time, stored in the field so that later pull-down and
                // load-more calls for this type report to the same callbacks.
                skipCommentListListener = new SkipCommentListListener();
                if (commentV2Api != null)
                    commentV2Api.comicScriptNewestSkipFirst(comicScriptID, skipCommentID, skipCommentListListener);
                break;
            case TYPE_COMIC_SCRIPT_GROUP_NEWEST:
                skipCommentListListener = new SkipCommentListListener();
                if (commentPlaysGroupApi == null)
                    commentPlaysGroupApi = new CommentPlaysGroupApi();
                commentPlaysGroupApi.comicScriptNewestSkipFirst(comicScriptID, skipCommentID, skipCommentListListener);
                break;
            case TYPE_DREAM_NEWEST:
                skipCommentListListener = new SkipCommentListListener();
                if (commentDreamApi == null)
                    commentDreamApi = new CommentDreamApi();
                commentDreamApi.comicScriptNewestSkipFirst(comicScriptID, skipCommentID, skipCommentListListener);
                break;
            case TYPE_PRODUCT_NEWEST:
                skipCommentListListener = new SkipCommentListListener();
                if (commentProductApi == null)
                    commentProductApi = new CommentProductApi();
                commentProductApi.comicScriptNewestSkipFirst(comicScriptID, skipCommentID, skipCommentListListener);
                break;
            case TYPE_MOVIE_SINGLE_NEWEST:
                skipCommentListListener = new SkipCommentListListener();
                if (commentMovieSingleApi == null)
                    commentMovieSingleApi = new CommentMovieSingleApi();
                commentMovieSingleApi.movieSingleNewestSkipFirst(comicScriptID, skipCommentID, skipCommentListListener);
                break;
            // HOT and other types have no skip support, so skip mode is turned off and the normal
            // first page is loaded.
            default:
                isSkip = false;
                refreshApi(commentType);
                break;
        }
    }

    /**
     * Receives list results for one request type. Refresh replaces the adapter contents and head
     * rows; load-more appends. It also triggers the recommend-user and reward fetches after each
     * refresh.
     */
    public class CommentListListener implements CommentV2Api.ICommentListCallBack {
        private final int reqType;

        private List<CommentData> tempCommentList = new ArrayList<>();

        public CommentListListener(int reqType) {
            this.reqType = reqType;
        }

        public List<CommentData> getTempCommentList() {
            return tempCommentList;
        }

        @Override
        public void onStartRefresh() {

        }

        /**
         * comment_model is parsed as an int for the sum header, so the total and the list always
         * change together. A null list means failure and shows the error state instead.
         */
        @Override
        public void onRefreshSuccess(String comment_model, List<CommentData> list) {
            if (list != null) {
                // Data and heads are both cleared so that the sum header and any reward head from
                // the last refresh are not duplicated; fetchRewardInfo adds the reward head again
                // below.
                adapter.clearData();
                adapter.clearHead();
                adapter.addHead(new CommentSumHeader(TypeParseUtil.parseInt(comment_model)));
                adapter.addDataList(list);
                // Tests the fragment's requestType, not reqType. The two are equal because initApi
                // builds each listener with the current type.
                if (CommentV3Fragment.this.requestType == TYPE_COMIC_NEWEST || CommentV3Fragment.this.requestType == TYPE_NEWS_NEWEST || CommentV3Fragment.this.requestType == TYPE_COMIC_SCRIPT_NEWEST)
                    EventBus.getDefault().post(new ResultCommentEvent(list, comment_model));
                adapter.notifyDataSetChanged();
                // The recommend row is fetched anew on each refresh, since clearData removed the
                // old one.
                fetchRecommendInfo();
                // A first page with zero comments disables paging and shows the empty-list
                // drawable; otherwise any empty state is cancelled.
                ismLoadMoreEnabled = list.size() > 0;
                if (list.size() == 0) {
                    adapter.setEmpty(2, R.drawable.comment_new_null, 0);
                } else {
                    adapter.cancelEmpty();
                }
                // Applies the bar rule from onCreateView again, in case onReply or
                // onHideCommentBarEvent switched the bars while this list was shown.
                if (CommentV3Fragment.this.shouldUserNewInputControl()) {
                    popupCommentBarView.setVisibility(View.VISIBLE);
                    commentBarView.setVisibility(View.GONE);
                } else {
                    popupCommentBarView.setVisibility(View.GONE);
                    commentBarView.setVisibility(View.VISIBLE);
                }
            } else {
                adapter.setEmpty(1, 0, 0);
            }
            // Reward info is fetched only for the three NEWEST types of comic, script and movie,
            // and even when the list was null.
            int artType = 0;
            String comicId = null;
            if (reqType == TYPE_COMIC_NEWEST || reqType == TYPE_COMIC_SCRIPT_NEWEST || reqType == TYPE_MOVIE_SINGLE_NEWEST) {
                comicId = reqType == TYPE_COMIC_NEWEST ? comicID : comicScriptID;
                // Worked example: reqType TYPE_COMIC_SCRIPT_NEWEST gives comicId = comicScriptID
                // and artType 14; TYPE_MOVIE_SINGLE_NEWEST gives 22; TYPE_COMIC_NEWEST gives
                // comicID with 4.
                artType = reqType == TYPE_COMIC_NEWEST ? 4 : (reqType == TYPE_COMIC_SCRIPT_NEWEST ? 14 : 22);
                fetchRewardInfo(artType, comicId);
            }
            // The pull indicator stops whatever the result, so a failed or null refresh does not
            // leave it spinning.
            refreshLayout.setRefreshing(false);
        }

        /**
         * A null page changes nothing and leaves paging as it was; an empty page turns paging off.
         */
        @Override
        public void onLoadSuccess(List<CommentData> list) {
            if (list != null) {
                adapter.addDataList(list);
                adapter.notifyDataSetChanged();
                ismLoadMoreEnabled = list.size() > 0;
            }
        }

        /**
         * Failures in refresh and load-more alike show the error state with retry, which
         * onLoadingAgain turns into a refresh.
         */
        @Override
        public void onFail(Exception e, String errorMsg) {
            adapter.setEmpty(1, 0, 0);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Receives pages in the skip modes of the non-comic types. isRefresh says whether the page is
     * older (prepended by pull-down) or newer (appended by load-more). isNeedReply says whether to
     * look for the target comment in it.
     */
    public class SkipCommentListListener implements CommentV2Api.ISkipCommentListCallBack2 {
        private List<CommentData> tempCommentDataList = new ArrayList<>();

        public List<CommentData> getTempCommentDataList() {
            return tempCommentDataList;
        }

        @Override
        public void onSuccess(boolean isNeedReply, boolean isRefresh, List<CommentData> list) {
            if (isRefresh) {
                // No older page left: skip mode ends and the normal list is loaded in its place.
                if (list.size() <= 0) {
                    isSkip = false;
                    refreshApi(requestType);
                    return;
                }
                // After prepending, scrolling to list.size() keeps the first previously visible
                // row in view. For example, 10 new rows put the old first row at position 10.
                adapter.addDataList(0, list);
                adapter.cancelEmpty();
                adapter.notifyDataSetChanged();
                rvCommentList.scrollToPosition(list.size());
            } else {
                adapter.addDataList(list);
                adapter.cancelEmpty();
                adapter.notifyDataSetChanged();
            }
            // On the target page, the first comment with skipCommentID opens the reply input. Both
            // exits stop the pull indicator and set paging from the page size.
            if (isNeedReply) {
                for (CommentData data : list) {
                    if (data.getComment_id().equals(skipCommentID)) {
                        onReply(data);
                        break;
                    }
                }
                refreshLayout.setRefreshing(false);
                ismLoadMoreEnabled = list.size() > 0;
                return;
            }
            refreshLayout.setRefreshing(false);
            ismLoadMoreEnabled = list.size() > 0;
        }

        /**
         * A skip failure shows the retry state. Retrying calls refreshApi, which in skip mode goes
         * back to refreshLastPageApi.
         */
        @Override
        public void onFail(Exception e, String errorMsg) {
            adapter.setEmpty(1, 0, 0);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Handles row actions posted as CommentEvent. Only the visible fragment reacts to taps
     * (profile, like, follow, reply, report) and grades, so sibling tabs do not act twice.
     * Deletions apply in every fragment, so the comment disappears from all tabs.
     */
    @Subscribe
    public void onResult(CommentEvent event) {
        // isVisible is a BaseFragment field that this class only reads.
        if (isVisible) {
            // Unknown type strings keep code -1, which falls to default and does nothing.
            int code = -1;
            switch (event.type) {
                case "on_comment_another":
                    code = 0;
                    break;
                case "on_comment_like":
                    code = 1;
                    break;
                case "on_comment_follow":
                    code = 2;
                    break;
                case "on_comment_reply":
                    code = 3;
                    break;
                case "on_comment_report":
                    code = 4;
                    break;
                case "grade_event":
                    code = 5;
                    break;
            }
            switch (code) {
                // Grade event: the comment with the same ID takes the new score, and other
                // comments by the same user have their grade set to 0.
                case 5:
                    CommentData evaluateData = (CommentData) event.data;
                    if (adapter != null && adapter.getData() != null) {
                        for (int j = 0; j < adapter.getData().size(); j++) {
                            if (adapter.getData().get(j) instanceof CommentData) {
                                CommentData commentData = (CommentData) adapter.getData().get(j);
                                // The matching comment's extend info is used without a null check,
                                // while the other branch tests for it first.
                                if (commentData.getComment_id().equals(evaluateData.getComment_id())) {
                                    commentData.getExtend_info().setScore(evaluateData.getExtend_info().getScore());
                                } else if (commentData.getUser_id().equals(evaluateData.getUser_id()) && commentData.getExtend_info() != null) {
                                    commentData.getExtend_info().setGrade(0);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 0:
                    onAnother((CommentData) event.data);
                    break;
                case 1:
                    onLike((CommentData) event.data);
                    break;
                case 2:
                    onFollow((CommentData) event.data);
                    break;
                case 3:
                    onReply((CommentData) event.data);
                    break;
                case 4:
                    CommentData commentData = (CommentData) event.data;
                    showOperationDialog((BaseActivity) getActivity(), commentData);
                    break;
                default:
                    break;
            }
        }
        // Deletion is handled whether or not this fragment is visible.
        switch (event.type) {
            case "del_event":
                CommentData data = (CommentData) event.data;
                if (adapter != null && adapter.getData() != null) {
                    // Walks backwards so that removeDataAt does not shift indices not yet checked;
                    // every row with that ID is removed.
                    for (int k = adapter.getData().size() - 1; k >= 0; k--) {
                        if (adapter.getData().get(k) instanceof CommentData) {
                            if (((CommentData) adapter.getData().get(k)).getComment_id().equals(data.getComment_id()))
                                adapter.removeDataAt(k);
                        }
                    }
                    // Removing the last comment shows the same empty-list drawable as an empty
                    // first page.
                    if (adapter.getData().size() == 0) {
                        adapter.setEmpty(2, R.drawable.comment_new_null, 0);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Opens the commenter's profile and logs an analytics event chosen by content type. News,
     * dream and product lists log none.
     */
    private void onAnother(CommentData commentData) {
        AnotherNewActivity.open(getActivity(), commentData.getUser_id());
        if (requestType == TYPE_MOVIE_SINGLE_NEWEST || requestType == TYPE_MOVIE_SINGLE_HOT) {
            AnalyticsUtil.trackEvent("sy71");
        }
        if (requestType == TYPE_COMIC_SCRIPT_GROUP_NEWEST || requestType == TYPE_COMIC_SCRIPT_GROUP_HOT) {
            AnalyticsUtil.trackEvent("sy87");
        }
        if (requestType == TYPE_COMIC_SCRIPT_NEWEST || requestType == TYPE_COMIC_SCRIPT_HOT) {
            AnalyticsUtil.trackEvent("sy106");
        }
        if (requestType == TYPE_COMIC_NEWEST || requestType == TYPE_COMIC_HOT) {
            AnalyticsUtil.trackEvent("sy136");
        }
    }

    private void onReply(CommentData commentData) {
        // Each new-input type sends its reply through its own repository method; all three types
        // are covered by the checks inside.
        if (shouldUserNewInputControl()) {
            new ReplayInputDialog(getContext(), commentData.getNickname(), (dialog, content) -> {
                if (requestType == TYPE_COMIC_HOT || requestType == TYPE_COMIC_NEWEST) {
                    replyCommentForComic(dialog, commentData.getComment_id(), content);
                } else if (requestType == TYPE_COMIC_SCRIPT_NEWEST || requestType == TYPE_COMIC_SCRIPT_HOT) {
                    replyCommentForDrama(dialog, commentData.getComment_id(), content);
                } else if (requestType == TYPE_MOVIE_SINGLE_NEWEST || requestType == TYPE_MOVIE_SINGLE_HOT) {
                    replyCommentForMovie(dialog, commentData.getComment_id(), content);
                }
            }).show();
        } else {
            // The inline bar is shown even if onHideCommentBarEvent hid it earlier.
            popupCommentBarView.setVisibility(View.GONE);
            commentBarView.setVisibility(View.VISIBLE);
            // The hint shows the same 5-character minimum that the reply and comment methods
            // check.
            editText.setHint(getString(R.string.pro_comment_limit, 5));
            if (!TextUtils.isEmpty(commentData.getUser_id())) {
                // Filters are emptied first so that setText can insert the styled prefix without
                // any filter; they are installed again once the prefix length is known.
                editText.setFilters(new InputFilter[]{});
                builder.appendColorStr("#507daf", "@" + commentData.getNickname()).appendSpace();
                editText.setText(builder.build());
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                // Switches the bar into sending state so the send button replaces the pro-comment
                // entry.
                configProCommentBar(true);
                ((BaseActivity) getActivity()).toggleKeyboard(editText, true);
                ((InputMethodManager) (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)))
                        .showSoftInput(editText, 0);
                // The length includes the "@nickname " prefix. The cursor goes to the end and the
                // length is passed to ReplyNameFilter.
                int length = editText.getText().length();
                editText.setSelection(length);

                // Clearing here keeps the next reply from inheriting this nickname in the shared
                // builder.
                builder.clear();
                editText.setFilters(new InputFilter[]{new ReplyNameFilter(length, editText), new MinLengthFilter(5)});
                commentData.setReplyNameLength(length);
                // The tag links the text to the replied comment; sendComment and MinLengthFilter
                // read it back.
                editText.setTag(commentData);
            }
        }
    }

    /**
     * Posts a reply on a comic comment. On success it closes the dialog and reloads the list; on
     * failure it shows the error message and leaves the dialog open for another try.
     */
    private void replyCommentForComic(ReplayInputDialog dialog, @NonNull String commentId, @NonNull String content) {
        // Text shorter than 5 characters is rejected before any request: "abcd" (4) shows the
        // toast, "abcde" (5) is sent.
        if (content.length() < 5) {
            ToastUtils.show(getString(R.string.pro_comment_limit_v2, 5));
            return;
        }
        showLoadingDialog();
        // The two null arguments are passed as is; replies here carry no attachment.
        RepositoryProvider.getComicRepository().replayComicComment(comicID, commentId, content, null, null)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("sy135");
                    dialog.dismiss(true);
                    dismissLoadingDialog();
                    ToastUtils.show(R.string.commented_succeed);
                    // In skip mode this reloads the previous page instead of the full list, so the
                    // new reply may not appear until a normal refresh.
                    refreshApi(requestType);
                }, throwable -> {
                    dismissLoadingDialog();
                    ToastUtils.show(throwable.getMessage());
                });
    }

    /**
     * Same flow as replyCommentForComic, using the drama repository with comicScriptID and a
     * different analytics event.
     */
    private void replyCommentForDrama(ReplayInputDialog dialog, @NonNull String commentId, @NonNull String content) {
        if (content.length() < 5) {
            ToastUtils.show(getString(R.string.pro_comment_limit_v2, 5));
            return;
        }
        showLoadingDialog();
        RepositoryProvider.getDramaRepository().replaySingleDramaComment(comicScriptID, commentId, content, null, null)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("sy105");
                    dialog.dismiss(true);
                    dismissLoadingDialog();
                    ToastUtils.show(R.string.commented_succeed);
                    refreshApi(requestType);
                }, throwable -> {
                    dismissLoadingDialog();
                    ToastUtils.show(throwable.getMessage());
                });
    }

    /**
     * Same flow as replyCommentForComic, using the movie repository with comicScriptID.
     */
    private void replyCommentForMovie(ReplayInputDialog dialog, @NonNull String commentId, @NonNull String content) {
        if (content.length() < 5) {
            ToastUtils.show(getString(R.string.pro_comment_limit_v2, 5));
            return;
        }
        showLoadingDialog();
        RepositoryProvider.getMovieRepository().commentReplaySingleMovie(comicScriptID, commentId, content, null, null)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("sy70");
                    dialog.dismiss(true);
                    dismissLoadingDialog();
                    ToastUtils.show(R.string.commented_succeed);
                    refreshApi(requestType);
                }, throwable -> {
                    dismissLoadingDialog();
                    ToastUtils.show(throwable.getMessage());
                });
    }

    /**
     * Likes a comment once. The local count is raised through an UpdateLikeEvent before the
     * request, so the UI does not wait for the server, and failed requests are not undone.
     */
    private void onLike(CommentData commentData) {
        // An already-liked comment (has_like 1) only shows a hint; nothing is posted or sent.
        if (commentData.getHas_like() == 1) {
            CreateUtils.trace(this, "已经点赞过了", getString(R.string.has_like_hint));
            return;
        }
        // A non-zero fame value sends the like through likeTribeComment whatever the request type,
        // and skips the per-type switch.
        ProCommentInfo info = commentData.getExtend_info();
        if (info != null && info.getFame_value() != 0) {
            EventBus.getDefault().post(new UpdateLikeEvent(commentData));
            commentV2Api.likeTribeComment(commentData.getComment_id(), null);
            return;
        }
        // Each case posts the local update, then calls the like method for its content type. Only
        // comic, script, movie and group record an analytics event on success.
        switch (requestType) {
            //点赞
            case TYPE_COMIC_NEWEST:
            case TYPE_COMIC_HOT:
                EventBus.getDefault().post(new UpdateLikeEvent(commentData));
                if (commentV2Api != null)
                    commentV2Api.likeComment(comicID, commentData.getComment_id(), new RequestCallback() {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            AnalyticsUtil.trackEvent("sy134");
                        }

                        @Override
                        protected void onFail(Exception e, String errorMsg) {

                        }
                    });
                break;
            case TYPE_NEWS_HOT:
            case TYPE_NEWS_NEWEST:
                EventBus.getDefault().post(new UpdateLikeEvent(commentData));
                if (commentV2Api != null)
                    commentV2Api.newsLikeComment(newsID, commentData.getComment_id(), null);
                break;

            case TYPE_COMIC_SCRIPT_HOT:
            case TYPE_COMIC_SCRIPT_NEWEST:
                EventBus.getDefault().post(new UpdateLikeEvent(commentData));
                if (commentV2Api != null)
                    commentV2Api.comicScriptLikeComment(comicScriptID, commentData.getComment_id(), new RequestCallback() {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            AnalyticsUtil.trackEvent("sy104");
                        }

                        @Override
                        protected void onFail(Exception e, String errorMsg) {

                        }
                    });
                break;
            case TYPE_MOVIE_SINGLE_NEWEST:
            case TYPE_MOVIE_SINGLE_HOT:
                EventBus.getDefault().post(new UpdateLikeEvent(commentData));
                if (commentMovieSingleApi == null)
                    commentMovieSingleApi = new CommentMovieSingleApi();
                commentMovieSingleApi.movieSingleLikeComment(comicScriptID, commentData.getComment_id(), new RequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        AnalyticsUtil.trackEvent("sy69");
                    }

                    @Override
                    protected void onFail(Exception e, String errorMsg) {

                    }
                });
                break;
            case TYPE_COMIC_SCRIPT_GROUP_NEWEST:
            case TYPE_COMIC_SCRIPT_GROUP_HOT:
                EventBus.getDefault().post(new UpdateLikeEvent(commentData));
                if (commentPlaysGroupApi == null)
                    commentPlaysGroupApi = new CommentPlaysGroupApi();
                commentPlaysGroupApi.comicScriptLikeComment(comicScriptID, commentData.getComment_id(), new RequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        AnalyticsUtil.trackEvent("sy85");
                    }

                    @Override
                    protected void onFail(Exception e, String errorMsg) {

                    }
                });
                break;
            case TYPE_DREAM_NEWEST:
            case TYPE_DREAM_HOT:
                EventBus.getDefault().post(new UpdateLikeEvent(commentData));
                if (commentDreamApi == null)
                    commentDreamApi = new CommentDreamApi();
                commentDreamApi.comicScriptLikeComment(comicScriptID, commentData.getComment_id(), null);
                break;
            case TYPE_PRODUCT_HOT:
            case TYPE_PRODUCT_NEWEST:
                EventBus.getDefault().post(new UpdateLikeEvent(commentData));
                if (commentProductApi == null)
                    commentProductApi = new CommentProductApi();
                commentProductApi.comicScriptLikeComment(comicScriptID, commentData.getComment_id(), null);
                break;
        }
    }

    /**
     * 关注
     */
    private void onFollow(CommentData commentData) {
        // Follows the commenter. On success every row by that user is marked followed, since the
        // same user may have several comments in the list; a failure only shows the error text.
        RepositoryProvider.providerUser().follow(commentData.getUser_id())
                .compose(bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    ToastUtils.show(R.string.follow_success);
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        Object mData = adapter.getDataByPosition(i);
                        if (mData instanceof CommentData && ((CommentData) mData).getUser_id().equals(commentData.getUser_id())) {
                            ((CommentData) mData).setHas_follow(1);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }, throwable -> ToastUtils.show(ExceptionUtils.getDescription(throwable)));
    }

    /**
     * The send button publishes the inline text, the pro-comment entry opens an input screen for
     * its content type, and the popup region opens a task screen or the shared comment dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                sendComment();
                break;
            case R.id.pro_comment:

                //新闻增加评论判断
                if (requestType == TYPE_NEWS_NEWEST || requestType == TYPE_NEWS_HOT) {
                    // News opens its own input screen for result and returns before the type
                    // switch.
                    NewsCommentInputController.openNewsCommentForResult(getActivity(), newsID);
                    return;
                }

                // Comic, script and movie have no branch here; their input goes through the popup
                // region.
                switch (requestType) {
                    case TYPE_COMIC_SCRIPT_GROUP_NEWEST:
                    case TYPE_COMIC_SCRIPT_GROUP_HOT:
                        ComicPlaysGroupCommentInputController.openCommentForResult(getActivity(), comicScriptID);
                        break;
                    case TYPE_DREAM_NEWEST:
                    case TYPE_DREAM_HOT:
                        H5DreamCommentInputController.openCommentForResult(getActivity(), comicScriptID);
                        break;
                    case TYPE_PRODUCT_HOT:
                    case TYPE_PRODUCT_NEWEST:
                        H5ProductCommentInputController.openCommentForResult(getActivity(), comicScriptID);
                        break;
                }
                break;
            case R.id.region_post_comment:
                if (requestType == TYPE_COMIC_NEWEST || requestType == TYPE_COMIC_HOT) {
                    // The task flag comes from the arguments and defaults to false. It then routes
                    // to the task publish screen instead of the in-place dialog; the same check
                    // repeats for script and movie.
                    boolean isForTaskComment = getArguments() != null && getArguments().getBoolean(KEY_FOR_TASK_COMMENT, false);
                    if (isForTaskComment) {
                        PublishCommentForTask.openComicComment(getActivity(), comicID);
                    } else {
                        popupReplay(requestType);
                    }
                } else if (requestType == TYPE_COMIC_SCRIPT_NEWEST || requestType == TYPE_COMIC_SCRIPT_HOT) {
                    boolean isForTaskComment = getArguments() != null && getArguments().getBoolean(KEY_FOR_TASK_COMMENT, false);
                    if (isForTaskComment) {
                        PublishCommentForTask.openDramaComment(getActivity(), comicScriptID);
                    } else {
                        popupReplay(requestType);
                    }
                } else if (requestType == TYPE_MOVIE_SINGLE_NEWEST || requestType == TYPE_MOVIE_SINGLE_HOT) {
                    boolean isForTaskComment = getArguments() != null && getArguments().getBoolean(KEY_FOR_TASK_COMMENT, false);
                    if (isForTaskComment) {
                        PublishCommentForTask.openMovieComment(getActivity(), comicScriptID);
                    } else {
                        popupReplay(requestType);
                    }
                }

                break;
        }
    }


    /**
     * Opens the cached comment dialog. The submit callback picks the post method for the type
     * captured when the dialog was built, which stays right because requestType never changes.
     */
    private void popupReplay(int reqType) {
        // The dialog is built only the first time; later calls reuse it until onDestroyView clears
        // the field.
        if (mCommentInputDialog == null) {
            mCommentInputDialog = new CommentInputDialog.Builder(getContext())
                    .setSpec(0, 1)
                    .setSubmitCallback((dialog, data, images, content) -> {
                        if (reqType == TYPE_COMIC_NEWEST || reqType == TYPE_COMIC_HOT) {
                            commentForComic(dialog, data, content);
                        } else if (reqType == TYPE_COMIC_SCRIPT_NEWEST || reqType == TYPE_COMIC_SCRIPT_HOT) {
                            commentForDrama(dialog, data, content);
                        } else if (reqType == TYPE_MOVIE_SINGLE_NEWEST || reqType == TYPE_MOVIE_SINGLE_HOT) {
                            commentForMovie(dialog, data, content);
                        }
                    }).create(getChildFragmentManager());
        }
        mCommentInputDialog.show();
    }

    /**
     * Posts a new comic comment, optionally with a picked VIP production attached. The 5-character
     * minimum is checked locally; on success the dialog closes and the list reloads.
     */
    private void commentForComic(CommentInputDialog dialog, @Nullable VipProductionData data, @NonNull String content) {
        if (content.length() < 5) {
            ToastUtils.show(getString(R.string.pop_message_limit_comment, 5));
            return;
        }
        // Without an attachment both type and objId are null; with one, the numeric type is sent
        // as a string, such as 3 → "3".
        String type = data == null ? null : String.valueOf(data.getType());
        String objId = data == null ? null : data.getObj_id();
        showLoadingDialog();
        RepositoryProvider.getComicRepository()
                .commentComic(comicID, content, type, objId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("sy137");
                    dialog.dismiss(true);
                    dismissLoadingDialog();
                    ToastUtils.show(R.string.commented_succeed);
                    refreshApi(requestType);
                }, throwable -> {
                    dismissLoadingDialog();
                    ToastUtils.show(throwable.getMessage());
                });
    }

    /**
     * Same flow as commentForComic, using the drama repository with comicScriptID.
     */
    private void commentForDrama(CommentInputDialog dialog, @Nullable VipProductionData data, @NonNull String content) {
        if (content.length() < 5) {
            ToastUtils.show(getString(R.string.pop_message_limit_comment, 5));
            return;
        }
        String type = data == null ? null : String.valueOf(data.getType());
        String objId = data == null ? null : data.getObj_id();
        showLoadingDialog();
        RepositoryProvider.getDramaRepository()
                .commentSingleDrama(comicScriptID, content, type, objId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("sy107");
                    dialog.dismiss(true);
                    dismissLoadingDialog();
                    ToastUtils.show(R.string.commented_succeed);
                    refreshApi(requestType);
                }, throwable -> {
                    dismissLoadingDialog();
                    ToastUtils.show(throwable.getMessage());
                });
    }

    /**
     * Same flow as commentForComic, using the movie repository with comicScriptID.
     */
    private void commentForMovie(CommentInputDialog dialog, @Nullable VipProductionData data, @NonNull String content) {
        if (content.length() < 5) {
            ToastUtils.show(getString(R.string.pop_message_limit_comment, 5));
            return;
        }
        String type = data == null ? null : String.valueOf(data.getType());
        String objId = data == null ? null : data.getObj_id();
        showLoadingDialog();
        RepositoryProvider.getMovieRepository()
                .commentSingleMovie(comicScriptID, content, type, objId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("sy67");
                    dialog.dismiss(true);
                    dismissLoadingDialog();
                    ToastUtils.show(R.string.commented_succeed);
                    refreshApi(requestType);
                }, throwable -> {
                    dismissLoadingDialog();
                    ToastUtils.show(throwable.getMessage());
                });
    }

    /**
     * Releases the cached dialog with the view, so a later view does not reuse a dialog tied to
     * the old child fragment manager.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCommentInputDialog != null) {
            mCommentInputDialog.dismiss();
            mCommentInputDialog = null;
        }
    }

    /**
     * Input filter for the inline edit text; onCreateView and onReply install it with a minimum of
     * 5.
     */
    public class MinLengthFilter implements InputFilter {
        private final int mMin;

        public MinLengthFilter(int mMin) {
            this.mMin = mMin;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Reads the reply prefix length from the edit text's tag, which onReply sets to the
            // replied comment.
            int replayNameLength = 0;
            if (editText.getTag() != null && (editText.getTag() instanceof CommentData)) {
                replayNameLength = ((CommentData) editText.getTag()).getReplyNameLength();
            }
            // A null result tells Android to accept the edit unchanged.
            return null;
        }
    }

    /**
     * Types that open the report screen through the longer overload, which also passes the
     * action-sheet flag and whether the signed-in user owns the userID argument.
     */
    private boolean onUMTrack() {
        return requestType == TYPE_COMIC_NEWEST || requestType == TYPE_COMIC_HOT || requestType == TYPE_COMIC_SCRIPT_NEWEST || requestType == TYPE_COMIC_SCRIPT_HOT || requestType == TYPE_COMIC_SCRIPT_GROUP_NEWEST || requestType == TYPE_COMIC_SCRIPT_GROUP_HOT;
    }

    /**
     * Shows the per-comment action sheet. Index 0 replies. Index 1 sends unregistered users to the
     * welcome screen, otherwise it reports if the user is not the owner or asks to confirm
     * deletion if they are. Index 2 reports.
     */
    private void showOperationDialog(BaseActivity activity, CommentData data) {
        // Closes any inline reply in progress so that the sheet's reply starts from a clean bar.
        onCloseCommentBarEvent(null);
        // Compares the signed-in user's ID with the userID argument; "0" is the default when none
        // was given.
        boolean isMine = SettingsManagement.getUserId().equals(userID);
        isActionSheet = true;
        String[] string;
        // Delete is listed only for the owner, and only when the comment's is_answer is not 1.
        if (isMine && data.getIs_answer() != 1) {
            string = new String[]{"回复", "删除", "举报"};
        } else {
            string = new String[]{"回复", "举报"};
        }

        ActionSheet.Builder builder = new ActionSheet.Builder(activity);

        builder.setAction(string)
                .setCancelText("取消").setActionListener(new ActionSheet.ActionListener() {
            @Override
            public void onActionClick(final ActionSheet actionSheet, int selIndex) {
                // The sheet is hidden before acting, so a reply or report opens on a dismissed
                // sheet.
                actionSheet.hide();
                if (selIndex == 0) {
                    onReply(data);
                } else if (selIndex == 1) {
                    // Registration is checked only for the index-1 action; reply and index-2
                    // report run without it.
                    if (!Settings.isRegistered()) {
                        isActionSheet = false;
                        WelcomeActivity.openWelcome(activity, true);
                    } else if (!isMine) {
                        onReport(activity, data);
                    } else {
                        isActionSheet = false;
                        // Deletion happens only after confirmation; onDel then removes the row
                        // through the del_event bus event.
                        CommonDialog.setView(getContext(), "你确定要删除这条评论吗？", "确定", "取消", new CommonDialog.ICommonDialogCallback() {
                            @Override
                            public void onClickConfirm() {
                                onDel(data);
                            }
                        });
                    }
                } else if (selIndex == 2) {
                    onReport(activity, data);
                }
            }

            @Override
            public void onCancel(ActionSheet actionSheet) {
                // Cancelling resets the flag so that a later send or report is not marked as
                // coming from the sheet.
                isActionSheet = false;
            }
        }).show();
    }

    /**
     * Deletes a comment on the server, then posts a del_event that onResult handles in every
     * registered fragment to remove the row.
     */
    private void onDel(final CommentData commentData) {
        // Maps the request type to obj_type: comic 1, script 3, script group 4, movie 5. News,
        // dream and product keep 0 with an empty objId.
        int type = 0;
        String objId = "";
        if (requestType == TYPE_COMIC_HOT || requestType == TYPE_COMIC_NEWEST) {
            type = 1;
            objId = comicID;
        } else if (requestType == TYPE_COMIC_SCRIPT_HOT || requestType == TYPE_COMIC_SCRIPT_NEWEST) {
            type = 3;
            objId = comicScriptID;
        } else if (requestType == TYPE_COMIC_SCRIPT_GROUP_NEWEST || requestType == TYPE_COMIC_SCRIPT_GROUP_HOT) {
            type = 4;
            objId = comicScriptID;
        } else if (requestType == TYPE_MOVIE_SINGLE_NEWEST || requestType == TYPE_MOVIE_SINGLE_HOT) {
            type = 5;
            objId = comicScriptID;
        }

        // Built as a raw request, with the object type, object ID and comment ID as URL
        // parameters.
        Request.build("?m=Api&c=Creation&a=del_comment")
                .setMethod(0)
                .addUrlParams("obj_type", String.valueOf(type))
                .addUrlParams("obj_id", objId)
                .addUrlParams("comment_id", commentData.getComment_id())
                .rx()
                .compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult apiResult) {
                        // The row is removed through the bus, not directly, so every fragment
                        // showing that comment drops it.
                        CommentEvent event = new CommentEvent();
                        event.type = "del_event";
                        event.data = commentData;
                        EventBus.getDefault().post(event);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Opens the report screen with the content type matching the request type; both script and
     * script-group comments report as DRAMA_COMMENT. The action-sheet flag is reset afterwards in
     * all cases.
     */
    private void onReport(Activity activity, CommentData commentData) {
        ReportContentType type = null;
        if (requestType == TYPE_COMIC_NEWEST || requestType == TYPE_COMIC_HOT) {
            type = ReportContentType.COMIC_COMMENT;
        } else if (requestType == TYPE_NEWS_NEWEST || requestType == TYPE_NEWS_HOT) {
            type = ReportContentType.NEWS_COMMENT;
        } else if (requestType == TYPE_COMIC_SCRIPT_NEWEST || requestType == TYPE_COMIC_SCRIPT_HOT) {
            type = ReportContentType.DRAMA_COMMENT;
        } else if (requestType == TYPE_MOVIE_SINGLE_NEWEST || requestType == TYPE_MOVIE_SINGLE_HOT) {
            type = ReportContentType.MOVIE_SINGLE_COMMENT;
        } else if (requestType == TYPE_COMIC_SCRIPT_GROUP_NEWEST || requestType == TYPE_COMIC_SCRIPT_GROUP_HOT) {
            type = ReportContentType.DRAMA_COMMENT;
        } else if (requestType == TYPE_DREAM_NEWEST || requestType == TYPE_DREAM_HOT) {
            type = ReportContentType.ISLAND_COMMENT;
        } else if (requestType == TYPE_PRODUCT_NEWEST || requestType == TYPE_PRODUCT_HOT) {
            type = ReportContentType.PRODUCT_COMMENT;
        }

        // A type with no mapping, such as 0 from missing arguments, opens nothing.
        if (type != null) {
            // The types in onUMTrack use the overload that also passes the action-sheet flag and
            // the owner check.
            if (onUMTrack()) {
                ReportActivity.openReportContent(new ContextProxy(activity), commentData.getComment_id(), type, isActionSheet, SettingsManagement.getUserId().equals(userID));
            } else {
                ReportActivity.openReportContent(new ContextProxy(activity), commentData.getComment_id(), type);
            }
        }
        isActionSheet = false;
    }

    /**
     * Publishes the inline bar's text as a SendCommentEvent; the fragment makes no request here. A
     * reply carries the tagged comment, while a plain comment carries a new empty CommentData.
     */
    private void sendComment() {
        if (editText.getTag() instanceof CommentData) {
            EventBus.getDefault().post(new SendCommentEvent((CommentData) editText.getTag(), editText.getText().toString(), requestType, isActionSheet));
        } else {
            EventBus.getDefault().post(new SendCommentEvent(new CommentData(), editText.getText().toString(), requestType, isActionSheet));
        }
        // The flag goes with one event only, so the next send starts unflagged.
        isActionSheet = false;
    }

    /**
     * Fetches recommended users and inserts them as one row among the comments. It runs after
     * every successful refresh, so a row removed by the user comes back on the next refresh.
     */
    private void fetchRecommendInfo() {
        RepositoryProvider.providerUser().getRecommendUserList()
                .map(RecommendUserData::transform)
                .compose(RxUtil.bindToLifecycle(CommentV3Fragment.this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                            // Scans the data list counting comment rows until more than 10 have
                            // been seen. position ends at the 11th comment's index, or at the last
                            // comment's when there are fewer.
                            List<Object> list = (List<Object>) adapter.getData();
                            int position = -1;
                            int num = 0;
                            for (int i = 0; i < list.size(); i++) {
                                Object object = list.get(i);
                                // The check runs before counting, so the loop stops on the step
                                // after the 11th comment. For example, with 15 comments and no
                                // other rows, position ends at 10.
                                if (num > 10) {
                                    break;
                                }
                                if (object instanceof CommentData) {
                                    num++;
                                    position = i;
                                }
                            }
                            // With no comment rows position stays -1 and nothing is inserted.
                            // Otherwise the head count is added to the index, so with one head row
                            // the example above inserts at 11.
                            if (position != -1) {
                                adapter.addData(position + adapter.getHeadList().size(), data);
                                adapter.notifyDataSetChanged();
                            }
                        },
                        throwable -> {
                            throwable.printStackTrace();
                        });
    }

    /**
     * Fetches an optional reward question for the content and shows it as the first head row.
     * Errors are only printed.
     */
    private void fetchRewardInfo(int artType, String comicId) {
        RepositoryProvider.providerRewardRepository().getRewardQuestionByArtInfo(artType, comicId)
                .compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RewardQuestionInfo>() {
                    @Override
                    public void accept(RewardQuestionInfo info) {
                        // A status of 2 with an empty nickname marks the entry as not to be shown.
                        boolean invalidFlag = info.getStatus() == 2 &&
                                TextUtils.isEmpty(info.getNickname());

                        // Both a non-empty question ID and a valid entry are needed before the
                        // head row is added.
                        if (!TextUtils.isEmpty(info.getReward_question_id()) && !invalidFlag) {
                            // Index 0 puts the reward row above the CommentSumHeader that
                            // onRefreshSuccess added.
                            adapter.addHead(0, info);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();

                    }
                });
    }
}
