/*
 * Shows a pageable list of tutors the user can apply to and, for users who are not tutors, a strip
 * of their current tutors' avatars with a count of remaining slots. refresh() drives both parts.
 * It builds a single PagingRequest whose callback fills the LoadMoreRecyclerAdapter. Then it
 * either fetches the user's own tutor list or decides whether a tutor sees the first-time tip.
 * Each row is bound by TutorCommentHolder, whose status button confirms and sends an application
 * and, on an error_1601 reply, offers a role change through the same shared MessageDialog. Every
 * successful change sets RESULT_OK and posts a sticky TribeMainEvent of type update_main.
 */
package com.evneren.gugu.modules.tribe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.dialog.app.MessageDialog;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.tribe.api.TribeApi;
import com.evneren.gugu.modules.tribe.domain.ComicUserList;
import com.evneren.gugu.modules.tribe.domain.MsgStatus;
import com.evneren.gugu.modules.tribe.domain.ProCommentItem;
import com.evneren.gugu.modules.tribe.domain.TranslateRoleResult;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;
import com.evneren.gugu.modules.tribe.util.ProCommentUtil;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 申请导师
 */
public class ApplyTutorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Its red point marks unread messages; onActivityResult reads it back to decide whether the
     * caller must be told to update.
     */
    private BackTitleBar backTitleBar;
    private LinearLayout llMyTutor;
    private TextView tvMyLastTutorCount;
    /**
     * Four avatar slots for the user's tutors. The last slot never shows a tutor; it shows a
     * "more" image with a null tag, so tapping it does nothing.
     */
    private SimpleDraweeView[] sdvAvatars;
    private LinearLayout llNoBeStudent;
    private ImageView ivCloseTips;
    private ChuManRefreshLayout srlContent;
    private RecyclerView rvContent;
    private LoadMoreRecyclerAdapter adapter;
    /**
     * Built once, on the first refresh(), and reused afterwards, so the load-more listener and
     * every later refresh share one callback and paging state.
     */
    private PagingRequest commentRequest;
    /**
     * Created once by getMyTutorListCallback() and reused for each tutor-list fetch.
     */
    private SingleTypeCallback<ComicUserList> myTutorListCallback;
    /**
     * One dialog instance shared by the apply confirmation and the role-change prompt. Each use
     * replaces its message and listener before show().
     */
    private MessageDialog messageDialog;
    /**
     * Read from the extra_is_coach intent flag in onCreate. It hides the row status buttons and
     * switches refresh() from fetching tutors to handling the first-time tip.
     */
    private boolean isTutor = false;
    /**
     * Padding for the filled "apply" button style in setData, converted once per activity
     * instance.
     */
    private int dp10 = ScreenUtil.dpToPx(10);
    private int dp5 = ScreenUtil.dpToPx(5);

    /**
     * The context is cast to Activity, so callers must pass an Activity, not an application
     * context. Request code 1005 lets the caller recognise this screen's result.
     */
    public static void open(Context context, boolean isTutor, boolean showMsgPoint) {
        Intent intent = new Intent(context, ApplyTutorActivity.class);
        intent.putExtra("extra_is_coach", isTutor);
        intent.putExtra("extra_show_msg_point", showMsgPoint);
        IntentUtil.startActivityFroResultWithAnim((Activity) context, intent, 1005);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1005 is also the code used when this screen opens ApplyTutorRecordActivity from the
        // title bar action, so this branch handles returns from the record screen.
        if (requestCode == 1005) {
            // An update is propagated either when the red point was still shown (the record screen
            // counts as read) or when the record screen reported a change. In both cases the point
            // is cleared and the caller gets RESULT_OK plus a sticky event.
            if (backTitleBar.isShowRedPoint() || resultCode == RESULT_OK) {
                backTitleBar.showRedPoint(false);
                setResult(RESULT_OK);
                TribeMainEvent event = new TribeMainEvent();
                event.type = "update_main";
                EventBus.getDefault().postSticky(event);
                // Only a real change reported by the record screen reloads the list; merely
                // clearing the red point does not.
                if (resultCode == RESULT_OK) {
                    refresh();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_tutor);

        backTitleBar = (BackTitleBar) findViewById(R.id.titleBar);
        llMyTutor = (LinearLayout) findViewById(R.id.ll_my_tutor);
        tvMyLastTutorCount = (TextView) findViewById(R.id.tv_last_tutor_count);
        // Slot order matches the list order used in the tutor-list callback and the id order
        // handled in onClick.
        sdvAvatars = new SimpleDraweeView[4];
        sdvAvatars[0] = (SimpleDraweeView) findViewById(R.id.sdv_avatar_1);
        sdvAvatars[1] = (SimpleDraweeView) findViewById(R.id.sdv_avatar_2);
        sdvAvatars[2] = (SimpleDraweeView) findViewById(R.id.sdv_avatar_3);
        sdvAvatars[3] = (SimpleDraweeView) findViewById(R.id.sdv_avatar_4);
        llNoBeStudent = (LinearLayout) findViewById(R.id.ll_can_not_be_student);
        ivCloseTips = (ImageView) findViewById(R.id.iv_close_tips);
        srlContent = (ChuManRefreshLayout) findViewById(R.id.srl_refresh);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);

        // Must be read before refresh() runs at the end of onCreate, because refresh() and every
        // row bind branch on it.
        isTutor = getIntent().getBooleanExtra("extra_is_coach", false);
        boolean showMsgPoint = getIntent().getBooleanExtra("extra_show_msg_point", false);
        backTitleBar.showRedPoint(showMsgPoint);

        backTitleBar.setOnBackTitleListener(new BackTitleBar.OnBackTitleListener() {
            @Override
            public void onClickActionText(BackTitleBar titleBar, TextView tvAction) {
                // Opened for a result with code 1005 so onActivityResult can clear the red point
                // and reload.
                Intent intent = new Intent(ApplyTutorActivity.this, ApplyTutorRecordActivity.class);
                IntentUtil.startActivityFroResultWithAnim(ApplyTutorActivity.this, intent, 1005);
            }
        });

        ivCloseTips.setOnClickListener(this);
        for (SimpleDraweeView sdvAvatar : sdvAvatars) {
            sdvAvatar.setOnClickListener(this);
        }

        srlContent.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler is created on the UI thread, so refresh() runs there after a
                // half-second delay rather than inside the pull gesture callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                }, 500);
            }
        });

        rvContent.setLayoutManager(new LinearLayoutManager(this));
        // 1 is the library's vertical orientation constant, giving a divider between rows of this
        // vertical list.
        rvContent.addItemDecoration(new DividerItemDecoration(this, 1));
        adapter = new LoadMoreRecyclerAdapter(rvContent);
        adapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Guards against a load-more trigger before refresh() has built the request; in
                // practice refresh() runs at the end of onCreate.
                if (commentRequest != null) {
                    commentRequest.loadMore();
                }
            }
        });
        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // Resets the empty or error view to the same state set at start-up before
                // reloading.
                adapter.setEmpty(0, 0, 0);
                refresh();
            }
        });
        // Every ProCommentItem in the adapter is shown with item_find_tutor and bound by
        // TutorCommentHolder.
        adapter.addRegister(new AbsSingleRecyclerRegister<ProCommentItem>(R.layout.item_find_tutor) {
            @Override
            public Class<? extends ProCommentItem> getDataClass() {
                return ProCommentItem.class;
            }

            @Override
            public BaseRecyclerHolder<ProCommentItem> onCreateHolder(View view, int itemViewType) {
                return new TutorCommentHolder(view, itemViewType);
            }
        });
        rvContent.setAdapter(adapter);
        // Puts the adapter into its initial state before the first refresh() returns data.
        adapter.setEmpty(0, 0, 0);

        refresh();
    }

    /**
     * Builds the paging request on first use, asks it to refresh, then updates the header area by
     * role. Called from onCreate, pull-to-refresh, retry and a successful return from the record
     * screen.
     */
    private void refresh() {
        if (commentRequest == null) {
            SingleTypeRefreshAndLoadMoreCallback<List<ProCommentItem>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<ProCommentItem>>() {
                @Override
                protected void onRefreshDataSuccess(List<ProCommentItem> data) {
                    // A refresh replaces the whole list. An empty or null first page turns off
                    // load-more and shows the no-tutor empty image. The pull indicator is stopped
                    // in both branches.
                    adapter.clearData();
                    if (data != null && data.size() > 0) {
                        adapter.addDataList(data);
                        adapter.setLoadMoreEnable(true);
                        adapter.cancelEmpty();
                    } else {
                        adapter.setLoadMoreEnable(false);
                        adapter.setEmpty(3, R.drawable.empty_no_tutor_can_apply, 0);
                    }
                    srlContent.setRefreshing(false);
                }

                @Override
                protected void onNoMoreData() {
                    // Fired when the rule below reports no more data, turning off further
                    // load-more requests.
                    adapter.setLoadMoreEnable(false);
                }

                @Override
                protected void onLoadMoreDataSuccess(List<ProCommentItem> data) {
                    // Appends the next page to what is already shown, then ends the loading footer
                    // so another page can be requested.
                    adapter.addDataList(data);
                    adapter.notifyDataSetChanged();
                    adapter.finishLoadMore();
                }
            };

            callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ProCommentItem>>() {
                @Override
                public List<ProCommentItem> parseToTargetData(ApiResult apiResult) {
                    // Reads the "list" field of a successful response as a List of ProCommentItem
                    // using Gson's TypeToken for the generic type.
                    return apiResult.getSuccessList(new TypeToken<List<ProCommentItem>>() {
                    }.getType(), "list");
                }

                @Override
                public boolean isNoMoreData(@Nullable List<ProCommentItem> data) {
                    // Any null or empty page ends paging. For example, with page size 20, pages of
                    // 20 and 20 followed by 0 items stop after the third request, while a short
                    // page of 7 items does not stop paging by itself.
                    return data == null || data.size() == 0;
                }
            });

            commentRequest = new PagingRequest(this, "?m=Api&c=Tribe&a=get_all_expert_list")
                    .setMethod(0)
                    .setPageSize(20)
                    .setListener(callback);
        }

        // Runs on every call, including the first, so the request is both built and started here.
        commentRequest.refresh();

        if (isTutor) {
            // Tutors never see the my-tutor strip. The tip panel shows only until the user closes
            // it via iv_close_tips, which stores the flag through Settings.
            boolean isFirstTime = Settings.isFirstTimeBeTutor();
            if (isFirstTime) {
                llMyTutor.setVisibility(View.GONE);
                llNoBeStudent.setVisibility(View.VISIBLE);
            } else {
                llMyTutor.setVisibility(View.GONE);
                llNoBeStudent.setVisibility(View.GONE);
            }
        } else {
            // 重新获取学生数据
            TribeApi.getMyTutorList(getMyTutorListCallback());
        }
    }

    /**
     * Lazily creates and caches the tutor-list callback so repeated refreshes reuse one instance.
     */
    private SingleTypeCallback<ComicUserList> getMyTutorListCallback() {
        if (myTutorListCallback == null) {
            myTutorListCallback = new SingleTypeCallback<ComicUserList>(this) {
                @Override
                public void onSuccess(ComicUserList data) {
                    // The strip becomes visible only after a successful fetch. On failure it keeps
                    // its previous visibility and only a message is traced.
                    llMyTutor.setVisibility(View.VISIBLE);
                    llNoBeStudent.setVisibility(View.GONE);
                    // Remaining slots are allow_num minus total_num, for example 5 allowed and 3
                    // taken shows 2.
                    tvMyLastTutorCount.setText(getString(R.string.my_last_coach_count,
                            data.getAllow_num() - data.getTotal_num()));

                    // Fills slots by list position. With 2 tutors, slots 0 and 1 show avatars and
                    // slots 2 and 3 are hidden. With 4 or more, slots 0 to 2 show the first three
                    // tutors and slot 3 shows the "more" image. Tags hold user ids only for real
                    // avatars, so clickMyTutorAvatar opens a profile only for those.
                    for (int i = 0; i < sdvAvatars.length; i++) {
                        if (data.getList() != null && i < data.getList().size()) {
                            if (i == sdvAvatars.length - 1) {
                                sdvAvatars[i].setImageURI(UriUtil.getUriForResourceId(R.drawable.project_user_manage_more));
                                sdvAvatars[i].setTag(null);
                            } else {
                                sdvAvatars[i].setImageURI(TPUtil.parseAvatarForSize30(data.getList().get(i).getAvatar()));
                                sdvAvatars[i].setTag(data.getList().get(i).getUser_id());
                            }
                            sdvAvatars[i].setVisibility(View.VISIBLE);
                        } else {
                            // Clearing the tag on hidden slots stops a stale user id from an
                            // earlier fetch from being opened.
                            sdvAvatars[i].setTag(null);
                            sdvAvatars[i].setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFail(String message) {
                    CreateUtils.trace(this, message);
                }
            };
        }
        return myTutorListCallback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sdv_avatar_1:
                clickMyTutorAvatar(sdvAvatars[0]);
                break;
            case R.id.sdv_avatar_2:
                clickMyTutorAvatar(sdvAvatars[1]);
                break;
            case R.id.sdv_avatar_3:
                clickMyTutorAvatar(sdvAvatars[2]);
                break;
            case R.id.sdv_avatar_4:
                clickMyTutorAvatar(sdvAvatars[3]);
                break;
            // Closing the tip hides it now and stores that the tip has been seen, so later
            // refresh() calls keep it hidden for tutors.
            case R.id.iv_close_tips:
                llNoBeStudent.setVisibility(View.GONE);
                Settings.setFirstTimeBeTutor(false);
                break;
        }
    }

    private void clickMyTutorAvatar(SimpleDraweeView sdvAvatar) {
        // Only a String tag (a tutor's user id) opens a profile; the "more" slot and hidden slots
        // carry null and are ignored.
        if (sdvAvatar.getTag() != null && sdvAvatar.getTag() instanceof String) {
            AnotherNewActivity.open(this, (String) sdvAvatar.getTag());
        }
    }

    /**
     * Creates the shared dialog on first use; later callers get the same instance and must reset
     * its message and listener.
     */
    private MessageDialog getMessageDialog() {
        if (messageDialog == null) {
            messageDialog = new MessageDialog(this);
        }
        return messageDialog;
    }

    /**
     * Binds one tutor row. It also handles taps on the avatar (profile), the recent comment
     * (comment detail) and the status button (apply flow). getData() returns the item bound last
     * by setData, so clicks always act on the row's current item.
     */
    private class TutorCommentHolder extends BaseRecyclerHolder<ProCommentItem> implements View.OnClickListener {
        /**
         * Reused across binds of this holder; setData clears it before building each comment text.
         */
        private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();
        private HtmlStringBuilder.StyleTextBuilder styleTextBuilder = new HtmlStringBuilder.StyleTextBuilder();
        private UserAvatar sdvAvatar;
        private TextView tvName;
        private TextView tvPrestigeValue;
        private TextView tvStatus;
        private TextView tvTraineeDesc;
        private TextView tvCommendTitle;
        private TextView tvCommendTime;
        private LinearLayout llCommend;
        private TextView tvCommend;
        private SimpleDraweeView sdvComicImage;

        public TutorCommentHolder(View itemView, int layoutId) {
            super(itemView, layoutId);

            sdvAvatar = (UserAvatar) getView(R.id.user_avatar);
            tvName = (TextView) getView(R.id.tv_name);
            tvPrestigeValue = (TextView) getView(R.id.tv_prestige_value);
            tvStatus = (TextView) getView(R.id.tv_status);
            tvTraineeDesc = (TextView) getView(R.id.tv_trainee_desc);
            tvCommendTitle = (TextView) getView(R.id.tv_recent_commend);
            tvCommendTime = (TextView) getView(R.id.tv_recent_commend_time);
            llCommend = (LinearLayout) getView(R.id.ll_commend);
            tvCommend = (TextView) getView(R.id.tv_commend);
            sdvComicImage = (SimpleDraweeView) getView(R.id.sdv_title);

            sdvAvatar.setOnClickListener(this);
            tvStatus.setOnClickListener(this);
            llCommend.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == sdvAvatar) {
                // Profile opening needs both the item and its user; a row without a user ignores
                // avatar taps.
                if (getData() != null && getData().getUser() != null) {
                    AnotherNewActivity.open(ApplyTutorActivity.this, getData().getUser().getUser_id());
                }
            } else if (v == llCommend) {
                if (getData() != null) {
                    TribeCommentDetailActivity.open(ApplyTutorActivity.this, getData().getComic_comment_id());
                }
            } else if (v == tvStatus) {
                // Applying is possible only for users who are not tutors and only from status 0.
                // Rows in status 3, 4 or 5 show the same apply button, but tapping it does nothing
                // here.
                if (!isTutor) {
                    if (getData() != null) {
                        if (getData().getApply_status() == 0) {
                            // Unregistered users are sent to the welcome flow instead of seeing
                            // the confirmation dialog.
                            if (!Settings.isRegistered()) {
                                WelcomeActivity.openWelcome(ApplyTutorActivity.this, true);
                            } else {
                                // Captured as final so the dialog and network callbacks below
                                // update this exact item even if the holder is rebound before they
                                // return.
                                final ProCommentItem data = getData();
                                messageDialog = getMessageDialog();
                                messageDialog.setMessage(getString(R.string.msg_will_send_tutor_apply, data.getUser().getNickname()));
                                messageDialog.setShowTitle(false);
                                messageDialog.setShowMessage(true);

                                messageDialog.setOnMessageListener(new MessageDialog.OnMessageListener() {
                                    @Override
                                    public void onConfirm(MessageDialog dialog) {
                                        super.onConfirm(dialog);

                                        // Tracks the confirmed application with the analytics
                                        // event before the request is sent.
                                        UmengTrackUtils.getTutorInTribeMain();

                                        TribeApi.applyTutor(data.getUser().getUser_id(), new SingleTypeCallback<MsgStatus>(ApplyTutorActivity.this) {
                                            @Override
                                            protected void onStart() {
                                                // onStart and onFinally bracket the request with the
                                                // loading dialog.
                                                showLoadingDialog();
                                            }

                                            @Override
                                            protected void onFinally() {
                                                dismissLoadingDialog();
                                            }

                                            // Returning false keeps unknown error codes away from
                                            // the global handler, so the onFail override below can
                                            // react to error_1601 itself.
                                            @Override
                                            protected boolean isGlobalHandleUnknownErrorCode() {
                                                return false;
                                            }

                                            @Override
                                            public void onSuccess(MsgStatus status) {
                                                // Writing the returned status into the item and
                                                // notifying the adapter rebinds the row. For
                                                // example, status 1 turns the filled "apply" button
                                                // into plain grey "waiting" text.
                                                data.setApply_status(status.getStatus());
                                                adapter.notifyDataSetChanged();
                                                // A server message takes priority. Without one, only
                                                // status 1 shows the local success string.
                                                if (!TextUtils.isEmpty(status.getMessage())) {
                                                    CreateUtils.trace(this, status.getMessage(), status.getMessage());
                                                } else if (status.getStatus() == 1) {
                                                    CreateUtils.trace(this, "send apply tutor success", ContextUtil.getApplication().getString(R.string.send_tutor_apply_success));
                                                }
                                                // Marks the caller's result and posts the sticky
                                                // update event so screens listening for update_main
                                                // reload even if they subscribe later.
                                                setResult(RESULT_OK);
                                                TribeMainEvent tribeMainEvent = new TribeMainEvent();
                                                tribeMainEvent.type = "update_main";
                                                EventBus.getDefault().postSticky(tribeMainEvent);
                                            }

                                            @Override
                                            protected void onFail(Exception e, String message) {
                                                super.onFail(e, message);

                                                // Only API errors are handled here. error_1601 shows
                                                // the server's message with cancel and confirm
                                                // buttons; any other API error is just traced with
                                                // its message.
                                                if (e instanceof ApiException) {
                                                    // error_1601：提示并可确认转换角色
                                                    if ("error_1601".equals(((ApiException) e).getErrorCode())) {
                                                        // Reuses the shared dialog and replaces the listener
                                                        // of the confirmation that is being handled, so
                                                        // confirming now runs the role change.
                                                        messageDialog = getMessageDialog();
                                                        messageDialog.setMessage(e.getMessage());
                                                        messageDialog.setShowTitle(false);
                                                        messageDialog.setShowMessage(true);
                                                        messageDialog.setShowCancel(true);
                                                        messageDialog.setShowConfirm(true);

                                                        messageDialog.setOnMessageListener(new MessageDialog.OnMessageListener() {
                                                            @Override
                                                            public void onConfirm(MessageDialog dialog) {
                                                                super.onConfirm(dialog);

                                                                // Requests the role change with the fixed argument 2
                                                                // and brackets the request with the loading dialog,
                                                                // as for the application.
                                                                TribeApi.translateRole(2, new SingleTypeCallback<TranslateRoleResult>(ApplyTutorActivity.this) {
                                                                    @Override
                                                                    protected void onStart() {
                                                                        showLoadingDialog();
                                                                    }

                                                                    @Override
                                                                    protected void onFinally() {
                                                                        dismissLoadingDialog();
                                                                    }

                                                                    @Override
                                                                    public void onSuccess(TranslateRoleResult data) {
                                                                        // On success the returned count is shown through
                                                                        // translate_role_success and the same RESULT_OK and
                                                                        // update_main event are emitted. A false result
                                                                        // shows only the failure string.
                                                                        if (data.isResult()) {
                                                                            CreateUtils.trace(this, getString(R.string.translate_role_success, data.getDel_num()), getString(R.string.translate_role_success, data.getDel_num()));
                                                                            setResult(RESULT_OK);
                                                                            TribeMainEvent event = new TribeMainEvent();
                                                                            event.type = "update_main";
                                                                            EventBus.getDefault().postSticky(event);
                                                                        } else {
                                                                            CreateUtils.trace(this, getString(R.string.translate_role_fail), getString(R.string.translate_role_fail));
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onFail(String message) {
                                                                        CreateUtils.trace(this, message);
                                                                    }
                                                                });
                                                            }
                                                        });
                                                        messageDialog.show();
                                                    } else {
                                                        CreateUtils.trace(this, e.getMessage(), e.getMessage());
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFail(String message) {
                                            }
                                        });
                                    }
                                });
                                messageDialog.show();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void setData(ProCommentItem data) {
            super.setData(data);

            if (data != null) {
                if (data.getUser() != null) {
                    if (data.getUser().getAvatar() != null) {
                        // The VIP badge is shown only when is_vip equals 1; the avatar URL is
                        // sized for 30dp.
                        sdvAvatar.setUserAvatar(data.getUser().getIs_vip() == 1, TPUtil.parseAvatarForSize(data.getUser().getAvatar(), ScreenUtil.dpToPx(30)));
                    }

                    tvName.setText(data.getUser().getNickname());
                    tvPrestigeValue.setText(String.valueOf(data.getUser().getFame_value()));
                    tvTraineeDesc.setText(data.getUser().getTrainee_desc());
                }
                // The status button follows apply_status: 0, 3, 4 and 5 use the filled "apply"
                // style with padding, 1 shows "waiting to confirm" and 2 shows "confirmed", both
                // as plain grey text with no background or padding. Tutors never see the button.
                if (!isTutor) {
                    switch (data.getApply_status()) {
                        case 0:
                        case 3:
                        case 4:
                        case 5:
                            tvStatus.setBackgroundResource(R.drawable.btn_bg_round_rect_nor_fc6970_other_e84d55);
                            tvStatus.setPadding(dp10, dp5, dp10, dp5);
                            tvStatus.setTextColor(getResources().getColor(R.color.white));

                            tvStatus.setText(R.string.apply_tutor);
                            break;
                        case 1:
                            tvStatus.setBackgroundResource(0);
                            tvStatus.setPadding(0, 0, 0, 0);
                            tvStatus.setTextColor(getResources().getColor(R.color.color_666666));

                            tvStatus.setText(R.string.wait_to_confirm);
                            break;
                        case 2:
                            tvStatus.setBackgroundResource(0);
                            tvStatus.setPadding(0, 0, 0, 0);
                            tvStatus.setTextColor(getResources().getColor(R.color.color_666666));

                            tvStatus.setText(R.string.have_confirm);
                            break;
                    }
                    tvStatus.setVisibility(View.VISIBLE);
                } else {
                    tvStatus.setVisibility(View.GONE);
                }

                // A row without a comic hides the whole recent-comment block, including its title
                // and time.
                if (data.getComic() == null) {
                    tvCommendTitle.setVisibility(View.GONE);
                    tvCommendTime.setVisibility(View.GONE);
                    llCommend.setVisibility(View.GONE);
                } else {
                    tvCommendTitle.setVisibility(View.VISIBLE);
                    tvCommendTime.setVisibility(View.VISIBLE);
                    llCommend.setVisibility(View.VISIBLE);

                    tvCommendTime.setText(data.getCreate_time());
                    // Builds the comment text as a styled level and score prefix, a space, then
                    // the message. clear() first keeps text from a previously bound item from
                    // piling up.
                    htmlStringBuilder.clear().appendStyleStr(ProCommentUtil.parseProCommentLevelStyleText(styleTextBuilder, data.getLevel(), data.getScore()))
                            .appendSpace()
                            .appendStr(data.getMessage());
                    tvCommend.setText(htmlStringBuilder.build());
                    // The comic title image is requested at 98 by 62 dp, with img5 passed as the
                    // fallback drawable.
                    sdvComicImage.setImageURI(TPUtil.parseImgUrl(data.getComic().getTitle_image(), ScreenUtil.dpToPx(98), ScreenUtil.dpToPx(62), R.drawable.img5));
                }
            }
        }
    }
}
