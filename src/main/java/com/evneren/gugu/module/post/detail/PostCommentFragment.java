/*
 * Shows one post comment and its replies in a full-height bottom-sheet dialog, and posts new
 * replies to that comment or to any reply in it. onViewCreated wires the click streams, the paged
 * list, the input watcher and the keyboard-height watcher, then calls fetchData, which zips the
 * comment with the first reply page. The adapter's contents keep a fixed layout: the head comment
 * at index 0, the reply count at index 1, then replies, plus the load-more marker at the end while
 * more pages may exist. Scrolling to that marker calls loadNextPageData, which uses the mLastId
 * cursor. The input holds a fixed "reply to nickname" prefix kept in mReplyEntity, and the text
 * after it is sent by onReplyPost, optionally with one work a VIP user picked through
 * ChooseSerialsActivity.
 */
package com.evneren.gugu.module.post.detail;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.base.adapter.LoadMoreAdapterItem;
import com.evneren.gugu.common.base.adapter.LoadMoreHolderData;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.SelectionEditText;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.comment.PostComment;
import com.evneren.gugu.data.model.comment.PostReplyInfo;
import com.evneren.gugu.data.model.common.SelectArt;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.post.adapter.ReplyCommentCountLabelItem;
import com.evneren.gugu.module.post.adapter.ReplyCommentItemGroup;
import com.evneren.gugu.module.post.publish.choose.serials.ChooseSerialsActivity;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the ReplyCommentItemGroup callback target, so follow, like and reply taps on list
 * rows come back into this fragment.
 */
public class PostCommentFragment extends BaseDialogFragment implements ReplyCommentItemGroup.OnReplyActionListener {
    View mBottomView;
    SelectionEditText mEtInput;
    private MultipleTypeRecyclerAdapter mAdapter;
    private RecyclerView mRvComment;
    private ComicLoadingWidget mLoadingLayout;
    private StatefulWidget mStatefulWidget;
    private LinearLayoutManager mLayoutManager;
    private TextView mBtnSend;
    private TextView mReplyTitle;
    private TextView mAddWorkLimit;
    private View mAddWorkPanel;
    private View mAddWorkBtn;
    private View mVipLabel;
    private View mWorkContainer;
    private View mNoVipTip;
    private TextView mWorkTitle;
    private SimpleDraweeView mWorkCover;

    //数据
    private String commentId;
    /**
     * Paging cursor for getPostReplyList: "0" requests the first page, and after each load it
     * holds the id of the last reply received.
     */
    private String mLastId = "0";
    private UserProfile mUser;
    /**
     * One shared marker instance, appended only after a full page and removed by reference before
     * the next page is appended, so at most one copy sits at the end of the contents.
     */
    private LoadMoreHolderData mLoadMoreData = new LoadMoreHolderData();
    /**
     * Set while a page request is in flight, so the scroll listener does not fire a second request
     * for the same page.
     */
    private boolean isLoading = false;
    /**
     * Stays false until onPreReply has set the first prefix; the first setText inside onPreReply
     * therefore bypasses the watcher, and later prefix changes go through it.
     */
    private boolean isPreReply = false;
    /**
     * Remaining work attachments, computed as allowTimes minus commentTimes once the permission
     * request succeeds; until then it stays 0, so onClickAddWork shows the "empty" toast.
     */
    private int canSendWordTimes;
    private ReplyEntity mReplyEntity = new ReplyEntity();

    /**
     * The id stored under "extra_id" is read back in onCreate and used for both the comment info
     * request and the reply list requests.
     */
    public static PostCommentFragment newInstance(String id){
        PostCommentFragment fragment = new PostCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            commentId = getArguments().getString("extra_id");
        }
        // Snapshot of the logged-in profile; it is null when nobody is logged in and is re-read
        // after a successful login check on the add-work switch.
        mUser = SettingsManagement.user().getUserProfile();
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog_ReplyComment);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // The container from the BottomSheetDialog created in onCreateDialog is stretched to
            // full height so the sheet can cover the screen.
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        final View view = getView();
        // Posted so it runs after layout, when getMeasuredHeight is known; using the full measured
        // height as peek height makes the collapsed sheet show the whole view.
        view.post(() -> {
            View parent = (View) view.getParent();
            // The casts rely on the parent being the bottom-sheet child of a CoordinatorLayout
            // whose behavior is a BottomSheetBehavior, which is how BottomSheetDialog hosts its
            // content.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            final CoordinatorLayout.Behavior behavior = params.getBehavior();
            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
            bottomSheetBehavior.setPeekHeight(view.getMeasuredHeight());
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_comment_reply, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus throws when the same subscriber registers twice, so registration is guarded;
        // onDestroyView unregisters it to match.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        mLoadingLayout = (ComicLoadingWidget) view.findViewById(R.id.loading_layout);
        // Retrying after a failure reloads from scratch, clearing whatever contents were already
        // shown.
        mLoadingLayout.setOnLoadingAgainClickListener(v -> fetchData(true));

        mAddWorkPanel = view.findViewById(R.id.ll_add_work_panel);
        mAddWorkBtn = view.findViewById(R.id.btn_add_work);
        mReplyTitle = (TextView) view.findViewById(R.id.tv_reply_title);

        mBtnSend = (TextView) view.findViewById(R.id.btn_send);
        mBottomView = view.findViewById(R.id.v_bottom);

        mAddWorkLimit = (TextView) view.findViewById(R.id.tv_publish_limit);
        mVipLabel = view.findViewById(R.id.iv_vip_label);
        mNoVipTip = view.findViewById(R.id.fl_no_vip_tip);
        mWorkContainer = view.findViewById(R.id.rl_reply_work);
        mWorkTitle = (TextView) view.findViewById(R.id.tv_work_title);
        mWorkCover = (SimpleDraweeView) view.findViewById(R.id.sdv_work_cover);
        // throttleFirst keeps only the first tap in each window, and bindToLifecycle disposes the
        // subscription when the view's lifecycle ends, so taps after teardown are dropped.
        RxView.clicks(mAddWorkBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> onClickAddWork());

        RxView.clicks(view.findViewById(R.id.btn_close))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> dismiss());

        // Needs a login; the profile is re-read because the user may have logged in through
        // WelcomeActivity after onCreate left mUser null.
        RxView.clicks(view.findViewById(R.id.btn_add_work_switch))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (checkLogin()){
                        if (mUser == null) mUser = SettingsManagement.user().getUserProfile();
                        showOrHideWorkPanel();
                    }
                });

        RxView.clicks(mBtnSend)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onReplyPost());

        RxView.clicks(view.findViewById(R.id.btn_vip))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("gc330");
                    BuyVipDialogFragment.show(getFragmentManager());
                });

        RxView.clicks(view.findViewById(R.id.btn_delete_work))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> deleteWork());

        // Non-VIP users and users with no profile see the VIP label and the no-VIP tip; onBuyVip
        // later hides only the label.
        if (mUser != null && mUser.isVip == 1){
            mVipLabel.setVisibility(View.GONE);
            mNoVipTip.setVisibility(View.GONE);
        }else{
            mVipLabel.setVisibility(View.VISIBLE);
            mNoVipTip.setVisibility(View.VISIBLE);
        }

        mRvComment = (RecyclerView) view.findViewById(R.id.rv_content);
        mAdapter = MultipleTypeRecyclerAdapter.create(getContext());
        // The contents mix PostComment objects, an Integer reply count and the LoadMoreHolderData
        // marker, so each kind needs a registered item.
        mAdapter.register(new ReplyCommentItemGroup(this))
                .register(new LoadMoreAdapterItem())
                .register(new ReplyCommentCountLabelItem());
        mRvComment.setAdapter(mAdapter);
        mRvComment.addItemDecoration(new ColorDividerItemDecoration(LinearLayout.VERTICAL));

        mLayoutManager = new LinearLayoutManager(getContext());
        mRvComment.setLayoutManager(mLayoutManager);
        mRvComment.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //加载更多
                if (!isLoading) {
                    int totalHeight = mLayoutManager.getItemCount();
                    int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();

                    if (totalHeight > 0 && lastVisibleItemPosition >= 0) {

                        // The tail of the contents is checked rather than the item count alone,
                        // because the marker is only present after a full page.
                        Object last = mAdapter.getContents().get(mAdapter.getContents().size() - 1);
                        // Example: head, count, 30 replies and the marker give 33 items; once
                        // position 32 is visible and the tail is the marker, the next page loads.
                        if (lastVisibleItemPosition >= totalHeight - 1 && last instanceof LoadMoreHolderData) {
                            loadNextPageData();
                        }
                    }
                }
            }

        });

        mEtInput = (SelectionEditText) view.findViewById(R.id.et_input);
        mEtInput.setOnClickListener(listenerView ->
                AnalyticsUtil.trackEvent("gc327"));
        // Keeps the reply prefix fixed at the start of the input and extracts the user's message
        // that follows it.
        mEtInput.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isPreReply) {
                    return;
                }

                // The prefix length is the boundary between the fixed prefix and the editable
                // message.
                int lastIndex = mReplyEntity.fixedNickName.length();
                // A last prefix character that no longer matches means the prefix itself was
                // edited; the input is rebuilt as prefix plus the last saved message, and that
                // setText re-enters this watcher, which then takes the else branch.
                if (mReplyEntity.fixedNickName!=null &&
                        mReplyEntity.fixedNickName.length()>0 &&
                        s.length() > lastIndex &&
                        s.charAt(lastIndex-1) != mReplyEntity.fixedNickName.charAt(lastIndex-1)) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    if (!StringUtil.isEmpty(mReplyEntity.message)) {
                        mEtInput.setText(spannableStringBuilder.append(mReplyEntity.fixedNickName)
                                .append(mReplyEntity.message));
                    }else {
                        mEtInput.setText(mReplyEntity.fixedNickName);
                    }
                }else {
                    // Example: with a prefix of length 7 and input text of length 9, message
                    // becomes the last 2 characters; text exactly as long as the prefix gives an
                    // empty message.
                    if (s.length() > lastIndex) {
                        mReplyEntity.message = s.subSequence(lastIndex, s.length()).toString();
                    }else {
                        mReplyEntity.message = "";
                    }
                    // The send button is enabled, and recolored, only while there is message text
                    // after the prefix.
                    if (mReplyEntity.message.length() > 0) {
                        mBtnSend.setEnabled(true);
                        mBtnSend.setTextColor(ResourcesUtils.getColor(R.color.color_fc6970));
                    } else {
                        mBtnSend.setEnabled(false);
                        mBtnSend.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
                    }
                    // When text shorter than the prefix is left, the prefix is put back; the
                    // setText re-enters the watcher, which finds an empty message and keeps send
                    // disabled.
                    if (s.length() < lastIndex){
                        mEtInput.setText(mReplyEntity.fixedNickName);
                    }
                }
            }
        });

        // Emits the soft keyboard height; it is used to size a spacer below the input.
        Observable<Integer> pipe = RxUtil.keyboardHeightWatcher(getActivity());
        pipe.compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    boolean flag = false;
                    // A keyboard appearing while the work panel is open closes the panel first,
                    // and the 50 ms timer below then lets that layout change settle before the
                    // input's position is measured.
                    if (mAddWorkPanel.getVisibility() == View.VISIBLE && integer > 0) {
                        flag = true;
                        showOrHideWorkPanel();
                    }
                    Observable.timer(flag ? 50 : 0, TimeUnit.MILLISECONDS)
                            .compose(bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(@NonNull Long aLong) throws Exception {
                                    int location[] = new int[2];
                                    mEtInput.getLocationInWindow(location);
                                    // Example: on a 2000 px screen the threshold is 400; an input
                                    // at y 1800 with an 800 px keyboard gives 1000, so the spacer
                                    // becomes 800 px, while an input at y 1100 gives 300 and a
                                    // zero spacer. A keyboard height of 0 leaves the spacer at 0
                                    // either way.
                                    if (location[1] - integer < DisplayUtils.getHeightPixels() * 0.2) {
                                        mBottomView.getLayoutParams().height = 0;
                                        mBottomView.requestLayout();
                                    } else {
                                        mBottomView.getLayoutParams().height = integer;
                                        mBottomView.requestLayout();
                                    }
                                }
                            });
                });

        fetchData(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Any VipPrice event marks the cached profile as VIP, so later add-work taps take the VIP path
     * without reloading the profile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyVip(VipPrice vipPrice){
        mUser.isVip = 1;
        mVipLabel.setVisibility(View.GONE);
    }

    /**
     * A VIP user with remaining quota opens the work chooser, whose result returns through
     * onActivityResult; a VIP user without quota gets a toast, and everyone else gets the buy-VIP
     * dialog.
     */
    private void onClickAddWork(){
        AnalyticsUtil.trackEvent("gc328");
        if (mUser.isVip == 1){
            if (canSendWordTimes > 0) {
                ChooseSerialsActivity.open(new ContextProxy(this));
            }else{
                ToastUtils.show(ResourcesUtils.getString(R.string.vip_add_group_empty_toast));
            }
        }else{
            BuyVipDialogFragment.show(getFragmentManager());
        }
    }

    /**
     * Toggles the work panel; opening it hides the keyboard and, for VIP users, requests the
     * permission again each time, so the remaining count is fresh.
     */
    private void showOrHideWorkPanel(){
        if (mAddWorkPanel.getVisibility() == View.VISIBLE){
            mAddWorkPanel.setVisibility(View.GONE);
        }else {
            mAddWorkPanel.setVisibility(View.VISIBLE);
            toggleKeyboard(mEtInput, false);
            if (mUser.isVip == 1) {
                RepositoryProvider.providerPost()
                        .getReplyWorkPermission()
                        .compose(bindToLifecycle())
                        .doOnSubscribe(disposable -> {
                            // The stateful overlay is created on subscribe and covers the panel
                            // while loading; success removes it, and on error its callback removes
                            // it and closes the panel again.
                            mStatefulWidget = StatefulWidget.from(mAddWorkPanel);
                            mStatefulWidget.showLoading();
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(postWorkPermission -> {
                            mStatefulWidget.showContent();
                            mStatefulWidget.remove();
                            // Example: allowTimes 5 and commentTimes 2 leave 3 attachments, and
                            // both numbers are shown in the limit text.
                            canSendWordTimes = postWorkPermission.allowTimes - postWorkPermission.commentTimes;
                            mAddWorkLimit.setText(Html.fromHtml(ResourcesUtils.getString(R.string.reply_post_work_limit,
                                    canSendWordTimes, postWorkPermission.allowTimes)));
                        }, throwable -> {
                            mStatefulWidget.showError(throwable, () ->{
                                mStatefulWidget.remove();
                                mAddWorkPanel.setVisibility(View.GONE);
                            });
                        });
            }
        }
    }

    /**
     * zip waits for both requests and fails if either fails; the combined list starts with the
     * head comment, and when there are no replies it is a fresh PostReplyInfo holding only the
     * head comment with a count of 0.
     */
    private Observable<PostReplyInfo> getFirstPageData(){
        return Observable.zip(
                RepositoryProvider.providerPost().getCommentInfo(commentId),
                RepositoryProvider.providerPost().getPostReplyList(commentId, "0", false),
                (postComment, postReplyInfo) -> {
                    if (postReplyInfo.commentList != null && postReplyInfo.commentList.size() > 0 ){
                        postReplyInfo.commentList.add(0, postComment);
                    }else {
                        postReplyInfo = new PostReplyInfo();
                        postReplyInfo.commentList = new ArrayList<>();
                        postReplyInfo.commentList.add(postComment);
                        postReplyInfo.count = 0;
                    }
                    return postReplyInfo;
                }
        );
    }

    /**
     * isRefresh clears the contents immediately, but the adapter is only notified after a
     * successful load, so the old rows stay on screen until then.
     */
    private void fetchData(boolean isRefresh){
        if (isRefresh){
            mAdapter.getContents().clear();
        }
        isLoading = true;
        getFirstPageData()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .doOnSubscribe(disposable -> {
                    if (isRefresh) {
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        // The empty and failure cases below pass different first arguments to the
                        // same loading widget call.
                        mLoadingLayout.setComicLoading(0, 0, 0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postReplyInfo -> {
                    isLoading = false;
                    if (postReplyInfo.commentList != null && postReplyInfo.commentList.size()>0) {
                        mLoadingLayout.setVisibility(View.GONE);
                        // The head comment is taken off the front of the list so that only replies
                        // remain for the cursor and the page-size check.
                        PostComment first = postReplyInfo.commentList.get(0);

                        //楼主评论
                        first.setReply(false);
                        // Replies posted from here always attach to this head comment; onPreReply
                        // with false makes it the default target without opening the keyboard.
                        mReplyEntity.commentId = first.getCommentId();
                        mReplyTitle.setText(ResourcesUtils.getString(R.string.reply_post_comment_floor, first.getFloor()));
                        onPreReply(first, false);
                        mAdapter.getContents().add(first);
                        postReplyInfo.commentList.remove(0);

                        //回复列表
                        mLastId = postReplyInfo.commentList.size() > 0 ? postReplyInfo.commentList.get(postReplyInfo.commentList.size() - 1).getCommentId() : "0";

                        // The count must stay at index 1: loadNextPageData replaces it there and
                        // onReplyPost inserts right after it.
                        mAdapter.getContents().add(postReplyInfo.count);
                        mAdapter.getContents().addAll(postReplyInfo.commentList);
                        // A page of 30 or more replies is treated as full, so the marker is added;
                        // a shorter page ends paging.
                        if (postReplyInfo.commentList.size() >= 30) {
                            mAdapter.getContents().add(mLoadMoreData);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        mLoadingLayout.setComicLoading(2, 0, 0);
                    }
                }, throwable -> {
                    isLoading = false;
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoadingLayout.setComicLoading(4, 0, 0);
                    LogUtils.e(throwable);
                });
    }

    /**
     * Appends the page after mLastId; the marker is removed first, so an empty page ends paging,
     * while a failure leaves the marker in place and a later scroll retries.
     */
    private void loadNextPageData(){
        isLoading = true;
        RepositoryProvider.providerPost()
                .getPostReplyList(commentId, mLastId, false)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postReplyInfo -> {
                    mAdapter.getContents().remove(mLoadMoreData);
                    isLoading = false;
                    if (postReplyInfo.commentList != null && postReplyInfo.commentList.size() > 0){
                        mLastId = postReplyInfo.commentList.get(postReplyInfo.commentList.size() - 1).getCommentId();

                        // The count at index 1 is replaced by the count from the newest response.
                        mAdapter.getContents().remove(1);
                        mAdapter.getContents().add(1, postReplyInfo.count);
                        mAdapter.getContents().addAll(postReplyInfo.commentList);
                        if (postReplyInfo.commentList.size() >= 30){
                            mAdapter.getContents().add(mLoadMoreData);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }, throwable -> {
                    isLoading = false;
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable);
                });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the theme set by setStyle in onCreate; onStart looks up the sheet container this
        // dialog provides.
        return new BottomSheetDialog(getContext(), getTheme());
    }

    /**
     * Every comment in the list by the followed or unfollowed user is updated, since one user can
     * have several replies shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(WeiboEvent event){
        if (event.data instanceof String && !TextUtils.isEmpty((String) event.data)){
            if ("USER_FOLLOW".equals(event.type) || "USER_UNFOLLOW".equals(event.type)){
                String id = (String) event.data;
                boolean hasFollow = "USER_FOLLOW".equals(event.type);
                for (int i = 0; i < mAdapter.getContents().size(); i++){
                    if (mAdapter.getContents().get(i) instanceof PostComment){
                        PostComment data = (PostComment) mAdapter.getContents().get(i);
                        if (TextUtils.equals(data.getUserId(), id)){
                            data.hasFollow = hasFollow ? 1 : 0;
                            // The contents index is shifted by the adapter's header count to get
                            // the adapter position.
                            mAdapter.notifyItemChanged(i+mAdapter.getHeaders().size());
                        }
                    }
                }
            }
        }
    }

    /**
     * The posted event reaches other subscribers and also this fragment's onFollowEvent; the flag
     * is then set directly and the whole list is redrawn.
     */
    @Override
    public void onClickFollow(PostComment data) {
        if (checkLogin()){
            RepositoryProvider.providerUser().follow(data.getUserId())
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> {
                        WeiboEvent event = new WeiboEvent();
                        event.type = "USER_FOLLOW";
                        event.data = data.getUserId();
                        EventBus.getDefault().post(event);

                        data.hasFollow = 1;
                        mAdapter.notifyDataSetChanged();
                        ToastUtils.show("关注成功");
                    }, throwable -> {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
                    });
        }
    }

    /**
     * The like count is only incremented when the server answers true; a false answer changes
     * nothing.
     */
    @Override
    public void onClickFavor(PostComment data) {
        AnalyticsUtil.trackEvent("gc332");
        if (checkLogin()){
            RepositoryProvider.providerPost()
                    .likePostReply(data.getCommentId())
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> {
                        if (aBoolean){
                            data.setHasLike(1);
                            data.setLikeNum(data.getLikeNum() + 1);
                            mAdapter.notifyDataSetChanged();
                        }
                    }, throwable -> {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
                    });
        }
    }

    /**
     * Likes the head comment through the comment endpoint rather than the reply endpoint, and
     * updates the count on any successful response.
     */
    @Override
    public void onClickHeaderFavor(PostComment data) {
        if (checkLogin()){
            RepositoryProvider.providerPost()
                    .likePostComment(data.getCommentId())
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> {
                        data.setHasLike(1);
                        data.setLikeNum(data.getLikeNum() + 1);
                        mAdapter.notifyDataSetChanged();
                    }, throwable -> {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
                    });
        }
    }

    /**
     * Sets the reply target and input prefix; choosing the current target again leaves the typed
     * text untouched and only focuses the input, shows the keyboard and scrolls when asked.
     */
    private void onPreReply(PostComment comment, boolean isNeedKeyBoard){
        if (StringUtil.isEqual(mReplyEntity.replyId, comment.getCommentId())){
            if (isNeedKeyBoard) {
                mEtInput.requestFocus();
                toggleKeyboard(mEtInput, true);
                scrollToComment(comment.getCommentId());
            }
            return;
        }

        mReplyEntity.replyId = comment.getCommentId();
        mReplyEntity.rNickName = comment.getNickName();
        mReplyEntity.fixedNickName = getReplyNickname(comment.getNickName());

        // Once isPreReply is set, this setText also runs the watcher, which clears the saved
        // message and disables send because only the prefix remains.
        mEtInput.setText(mReplyEntity.fixedNickName);
        mEtInput.setSelection(mReplyEntity.fixedNickName.length());
        // The cursor is placed after the prefix, and the minimum index passed to the input matches
        // the prefix length.
        mEtInput.setMinIndex(mReplyEntity.fixedNickName.length());
        if(isNeedKeyBoard) {
            mEtInput.requestFocus();
            toggleKeyboard(mEtInput, true);
            scrollToComment(comment.getCommentId());
        }
        isPreReply = true;
    }

    @Override
    public void onPreReply(PostComment data) {
        AnalyticsUtil.trackEvent("gc333");
        onPreReply(data, true);
    }

    /**
     * objType -1 means no work is attached and is sent as null; commentId is always the head
     * comment, and replyId is the chosen target.
     */
    private void onReplyPost(){
        if (checkLogin()) {
            RepositoryProvider.providerPost()
                    .addPostReply(mReplyEntity.commentId, mReplyEntity.message, mReplyEntity.replyId, mReplyEntity.objType == -1 ? null : String.valueOf(mReplyEntity.objType) , mReplyEntity.objId)
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(postComment -> {
                        // Equal ids mean the reply was aimed at the head comment itself rather
                        // than at one of its replies, which picks the analytics event.
                        if (TextUtils.equals(mReplyEntity.commentId, mReplyEntity.replyId)){
                            AnalyticsUtil.trackEvent("gc331");
                        }else{
                            AnalyticsUtil.trackEvent("gc334");
                        }

                        // Index 2 is just after the head comment and the count, so the new reply
                        // shows first among the replies.
                        mAdapter.getContents().add(2, postComment);
                        mAdapter.notifyDataSetChanged();
                        mRvComment.smoothScrollToPosition(2);

                        // Resetting to the prefix keeps the same reply target; the watcher then
                        // empties the message, and deleteWork clears any attached work before the
                        // next reply.
                        mEtInput.setText(mReplyEntity.fixedNickName);
                        mAddWorkPanel.setVisibility(View.GONE);
                        mEtInput.clearFocus();
                        deleteWork();
                        closeKeyboard(mEtInput);
            }, throwable -> {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
            });
        }
    }

    /**
     * When not logged in, opens the welcome screen and returns false, and the calling action is
     * simply skipped.
     */
    private boolean checkLogin(){
        if (!SettingsManagement.isLogin()){
            WelcomeActivity.openWelcome(new ContextProxy(this), false);
            return false;
        }
        return true;
    }

    /**
     * Builds the prefix as the word 回复, a space, the nickname in a fixed color and a space; the
     * returned text's length is the boundary the input watcher enforces.
     */
    private CharSequence getReplyNickname(final  String nickname){
        HtmlStringBuilder builder = new HtmlStringBuilder();
        builder.appendStr("回复")
                .appendSpace()
                .appendColorStr("#5b90b5", nickname)
                .appendSpace();
        return builder.build();
    }

    /**
     * Finds the first row with that comment id; it only scrolls when that row's view is currently
     * laid out, since findViewByPosition returns null otherwise.
     */
    private void scrollToComment(String cid){
        for (int i = 0; i < mAdapter.getContents().size(); i++){
            Object o = mAdapter.getContents().get(i);
            if (o instanceof PostComment && StringUtil.isEqual(((PostComment) o).getCommentId(), cid)) {
                final View view = mLayoutManager.findViewByPosition(i);
                if (view != null) {
                    final int position = i;
                    view.postDelayed(() -> {
                        // After 500 ms, the offset places the row's bottom at the list's bottom: a
                        // list 1000 px high and a row 200 px high put the row's top at 800 px.
                        mLayoutManager.scrollToPositionWithOffset(position, mRvComment.getHeight() - view.getHeight());
                    }, 500);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser result is parsed by ChooseSerialsActivity; a null selection leaves any
        // current attachment unchanged.
        ChooseSerialsActivity.handleOnResult(requestCode, resultCode, data, obj -> {
            if (obj != null){
                addWork(obj);
            }
        });
    }

    /**
     * Shows the chosen work card in place of the add button and stores its type and id for
     * onReplyPost.
     */
    private void addWork(SelectArt obj){
        AnalyticsUtil.trackEvent("gc329");
        mAddWorkBtn.setVisibility(View.GONE);
        mWorkContainer.setVisibility(View.VISIBLE);
        mWorkTitle.setText(obj.obj_title);
        SimpleDraweeView sdv_width = mWorkCover;
        TextView tv_type = (TextView) getView().findViewById(R.id.tv_work_type);
        // Types 3 and 13 use 71 and type 21 uses 162, both as the cover's height in dp and as the
        // last argument to the image URL helper; any other type keeps the previous cover size,
        // type text and background.
        if (obj.obj_type == 3){
            sdv_width.getLayoutParams().height = DisplayUtils.dp2px(71);
            sdv_width.setImageURI(QiniuUtil.fixQiniuServerUrl(obj.obj_img, 112, 71));
            tv_type.setText("漫画");
            tv_type.setBackgroundResource(R.drawable.bg_fc6970_corner_11);
        }else if (obj.obj_type == 13){
            sdv_width.getLayoutParams().height = DisplayUtils.dp2px(71);
            sdv_width.setImageURI(QiniuUtil.fixQiniuServerUrl(obj.obj_img, 112, 71));
            tv_type.setText("对话剧");
            tv_type.setBackgroundResource(R.drawable.bg_35b880_corner_11);
        }else if (obj.obj_type == 21){
            sdv_width.getLayoutParams().height = DisplayUtils.dp2px(162);
            sdv_width.setImageURI(QiniuUtil.fixQiniuServerUrl(obj.obj_img, 112, 162));
            tv_type.setText("漫剧");
            tv_type.setBackgroundResource(R.drawable.bg_ffc440_corner_11);
        }
        mReplyEntity.objType = obj.obj_type;
        mReplyEntity.objId = obj.obj_id;
    }

    /**
     * Returns to the no-attachment state that onReplyPost sends as a null type.
     */
    private void deleteWork(){
        mAddWorkBtn.setVisibility(View.VISIBLE);
        mWorkContainer.setVisibility(View.GONE);
        mReplyEntity.objType = -1;
        mReplyEntity.objId = null;
    }

    /**
     * Pending reply state shared by the input watcher, onPreReply, the work picker and
     * onReplyPost; objType -1 together with a null objId means no work is attached.
     */
    private static class ReplyEntity{
        int objType = -1;
        String objId;
        String commentId;
        String replyId;
        String rNickName;
        CharSequence fixedNickName;
        String message;
    }
}
