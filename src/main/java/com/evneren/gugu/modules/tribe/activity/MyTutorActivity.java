/*
 * Lists the user's tutors from a paged tribe endpoint and lets each row open a chat, add homework,
 * assess the tutor or unbind. A PagingRequest fetches pages, the callback's rule extracts the
 * "list" array into MyTutor objects, and the callback fills a LoadMoreRecyclerAdapter. Each
 * TutorHolder row owns a horizontal HomeworkAdapter of homework thumbnails with an optional
 * trailing "more" cell. The adapter, the request and both dialogs are activity fields shared by
 * every row, and the tutor count in Settings is rewritten after each refresh and each unbind.
 * EventBus events arrive only between onStart and onStop.
 */
package com.evneren.gugu.modules.tribe.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.dialog.app.MessageDialog;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.component.im.core.event.IMEvent;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.utils.TimeFormatUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.tribe.api.TribeApi;
import com.evneren.gugu.modules.tribe.dialog.PushComicSeekGuidanceDialog;
import com.evneren.gugu.modules.tribe.domain.Homework;
import com.evneren.gugu.modules.tribe.domain.MyTutor;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;
import com.evneren.gugu.modules.web_h5.H5Activity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Inner holders and adapters are non-static inner classes, so they reach this activity's list
 * adapter, paging request and dialogs directly.
 */
public class MyTutorActivity extends BaseActivity {

    private ChuManRefreshLayout srlContent;
    private RecyclerView rvContent;
    /**
     * Outer tutor list adapter; its source-data count decides both the empty view and the tutor
     * count saved in Settings.
     */
    private LoadMoreRecyclerAdapter adapter;
    /**
     * Assigned at the end of onCreate, after the listeners that use it are set, which is why each
     * of those listeners checks it for null.
     */
    private PagingRequest tutorPagingRequest;
    /**
     * Created on the first add-homework tap and then reused for every row; the tutor ID is set
     * again before each show.
     */
    private PushComicSeekGuidanceDialog pushComicSeekGuidanceDialog;
    /**
     * Built once and reused; its confirm listener is replaced on every unbind tap so it acts on
     * the row tapped last.
     */
    private MessageDialog messageDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pushComicSeekGuidanceDialog != null) {
            // Every result is forwarded to the homework dialog, if one exists, before this
            // screen's own check.
            pushComicSeekGuidanceDialog.onActivityResult(requestCode, resultCode, data);
        }
        // Request code 1005 with RESULT_OK reloads the list from page one; if no rows are present
        // yet, the empty view gets the same setEmpty(0, 0, 0) call used with the first load.
        if (requestCode == 1005 && resultCode == RESULT_OK) {
            tutorPagingRequest.refresh();
            if (adapter != null && adapter.getSrcDataCount() <= 0) {
                adapter.setEmpty(0, 0, 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tutor);
        srlContent = (ChuManRefreshLayout) findViewById(R.id.srl_content);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);

        srlContent.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // Defers the reload by 500 ms through a Handler on the calling thread's looper;
                // the refreshing indicator is cleared only in onRefreshDataSuccess.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tutorPagingRequest != null) {
                            tutorPagingRequest.refresh();
                        }
                    }
                }, 500);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvContent.setLayoutManager(linearLayoutManager);
        rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 10 dp is converted to pixels once, when the decoration is built; every row gets that
            // gap below it and none above or at the sides.
            int bottomPadding = ScreenUtil.dpToPx(10);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, bottomPadding);
            }
        });

        adapter = new LoadMoreRecyclerAdapter(rvContent);
        // Single registration: every item is treated as a MyTutor inflated from item_my_tutor and
        // bound by TutorHolder.
        adapter.addRegister(new AbsSingleRecyclerRegister<MyTutor>(R.layout.item_my_tutor) {
            @Override
            public Class<? extends MyTutor> getDataClass() {
                return MyTutor.class;
            }

            @Override
            public BaseRecyclerHolder<MyTutor> onCreateHolder(View root, int layout) {
                return new TutorHolder(root, layout);
            }
        });
        // Retry from the loading widget restarts at page one and resets the empty view the same
        // way as the first load.
        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View loadingView) {
                if (tutorPagingRequest != null) {
                    tutorPagingRequest.refresh();
                    adapter.setEmpty(0, 0, 0);
                }
            }
        });
        // Requests the next page; whether this can fire is controlled by setLoadMoreEnable in the
        // refresh and no-more-data callbacks.
        adapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (tutorPagingRequest != null) {
                    tutorPagingRequest.loadMore();
                }
            }
        });
        // Constructed with 2, matching the first setEmpty argument used for the no-tutor state;
        // tapping its message opens ApplyTutorActivity.
        adapter.setOnClickEmptyMsgListener(new ComicLoadingWidget.OnClickMsgListener(2) {
            @Override
            public void onClickMsg(int msgType, View msgView) {
                ApplyTutorActivity.open(MyTutorActivity.this, false, false);
            }
        });
        rvContent.setAdapter(adapter);

        SingleTypeRefreshAndLoadMoreCallback<List<MyTutor>> requestListener = new SingleTypeRefreshAndLoadMoreCallback<List<MyTutor>>() {
            @Override
            protected void onRefreshDataSuccess(List<MyTutor> data) {
                // A refresh replaces everything: old rows are cleared before the new page is
                // added.
                adapter.clearData();
                if (data != null && data.size() > 0) {
                    // The saved count is the size of this first page only. For example, 3 tutors
                    // returned saves 3, and later load-more pages do not change it.
                    Settings.setTutorCount(data.size());
                    adapter.addDataList(data);
                    adapter.setLoadMoreEnable(true);
                    adapter.cancelEmpty();
                } else {
                    // No tutors: load-more is turned off and the empty view shows the
                    // apply-for-tutor prompt with its button colour and background.
                    Settings.setTutorCount(0);
                    adapter.setLoadMoreEnable(false);
                    adapter.setEmpty(2,
                            R.drawable.empty_my_tutor,
                            getString(R.string.go_to_apply_tutor),
                            R.color.btn_select_fc6970_nor_999999,
                            R.drawable.btn_dash_nor_bdbdbd_pre_fc6970);
                }
                // Stops the pull-to-refresh indicator in both branches.
                srlContent.setRefreshing(false);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<MyTutor> data) {
                // Appends without clearing, then ends the load-more footer state and rebinds all
                // rows.
                adapter.addDataList(data);
                adapter.finishLoadMore();
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onNoMoreData() {
                // Stops further onLoadMore calls until a later non-empty refresh turns load-more
                // back on.
                adapter.setLoadMoreEnable(false);
            }
        };
        requestListener.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<MyTutor>>() {
            @Override
            public List<MyTutor> parseToTargetData(ApiResult apiResult) {
                // Reads the "list" field of a successful result as List<MyTutor>; the TypeToken
                // keeps the generic element type for Gson.
                return apiResult.getSuccessList(new TypeToken<List<MyTutor>>() {}.getType(), "list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<MyTutor> myTutors) {
                return true;
            }
        });
        // Asks the tutor-and-homework endpoint for 20 items per page and reports every response to
        // requestListener.
        tutorPagingRequest = new PagingRequest(this, "?m=Api&c=Tribe&a=get_tutor_and_homework")
                .setMethod(0)
                .setPageSize(20)
                .setListener(requestListener);
        // Initial load, issued only after the adapter, its listeners and the callback rule are all
        // wired up.
        tutorPagingRequest.refresh();
        adapter.setEmpty(0, 0, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here also delivers any sticky IMEvent that was posted while the screen was
        // stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onStart so that no events reach a stopped activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onIMEvent(IMEvent event) {
        // Consumes the sticky event so the next onStart does not deliver it again.
        EventBus.getDefault().removeStickyEvent(event);
        // Type 7 rebinds every row, and TutorHolder.setData reads each tutor's conversation again,
        // so the last message, time and unread badge are refreshed.
        if (event.type == 7) {
            if (adapter != null) {
                adapter.notifyDataSetChanged ();
            }
        }
    }

    /**
     * Row for one tutor. The menu-open flag lives in the holder, not in MyTutor, and setData
     * applies whatever value the holder holds.
     */
    private class TutorHolder extends BaseRecyclerHolder<MyTutor> implements View.OnClickListener {
        private boolean isShowMenu = false;
        private SimpleDraweeView sdvAvatar;
        private ImageView ivMenuMore;
        private TextView tvName;
        private View vMenu;
        private TextView tvUnbindRelationShip;
        private TextView tvAssessTutor;
        private View vMsg;
        private TextView tvTime;
        private TextView tvMsg;
        private TextView tvNoMsg;
        private TextView tvMsgCount;
        private TextView tvAddHomework;
        /**
         * Each row owns its own homework adapter, created with the holder and refilled on every
         * setData.
         */
        private HomeworkAdapter homeworkAdapter = new HomeworkAdapter();
        private RecyclerView rvContent;

        public TutorHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            sdvAvatar = getView(R.id.sdv_avatar);
            ivMenuMore = getView(R.id.iv_menu_more);
            tvName = getView(R.id.tv_name);
            vMenu = getView(R.id.ll_menu);
            tvUnbindRelationShip = getView(R.id.tv_unbind_relationship);
            tvAssessTutor = getView(R.id.tv_assess_tutor);
            vMsg = getView(R.id.rl_msg);
            tvNoMsg = getView(R.id.tv_no_msg);
            tvTime = getView(R.id.tv_time);
            tvMsg = getView(R.id.tv_msg);
            tvMsgCount = getView(R.id.tv_msg_count);
            tvAddHomework = getView(R.id.tv_add_homework);
            rvContent = getView(R.id.rv_content);
            // Homework thumbnails scroll horizontally inside the row, and each one is followed by
            // a 7 dp right gap.
            rvContent.setLayoutManager(new LinearLayoutManager(MyTutorActivity.this, LinearLayoutManager.HORIZONTAL, false));
            rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
                int rightPadding = ScreenUtil.dpToPx(7);
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(0, 0, rightPadding, 0);
                }
            });
            rvContent.setAdapter(homeworkAdapter);

            // The row and its five controls share one listener, so any tap first closes an open
            // menu.
            itemView.setOnClickListener(this);
            ivMenuMore.setOnClickListener(this);
            tvUnbindRelationShip.setOnClickListener(this);
            tvAssessTutor.setOnClickListener(this);
            vMsg.setOnClickListener(this);
            tvAddHomework.setOnClickListener(this);
        }

        @Override
        public void setData(final MyTutor data) {
            super.setData(data);
            if (data != null) {
                // The avatar URL is passed through the size-50 avatar helper before loading.
                sdvAvatar.setImageURI(TPUtil.parseAvatarForSize50(data.getAvatar()));
                tvName.setText(data.getNickname());
                vMenu.setVisibility(isShowMenu ? View.VISIBLE : View.GONE);
                // The message preview comes from the IM conversation for the tutor's user ID. A
                // missing conversation and a missing last message both fall back to the no-message
                // text.
                IMConversation conversation = IM.get().getConversationService()
                        .getLocalConversationByUserID(data.getUser_id());
                if (conversation != null) {
                    IMMessage message = conversation.getLastMessage();
                    if (message != null) {
                        tvTime.setText(TimeFormatUtil.formatIMConversationTime(message.getTime()));
                        // A message with no body shows an empty preview instead of throwing.
                        tvMsg.setText(message.getBody() != null ? message.getBody().getContent() : "");
                        tvTime.setVisibility(View.VISIBLE);
                        tvMsg.setVisibility(View.VISIBLE);
                        // Unread badge: above 99 shows the view_red_point_total string, 0 or below
                        // hides the badge, and anything else shows the number. For example, 5
                        // shows "5" and 150 shows the capped text.
                        int msgCount = conversation.getUnreadMsgCount();
                        if (msgCount > 99) {
                            tvMsgCount.setText(R.string.view_red_point_total);
                            tvMsgCount.setVisibility(View.VISIBLE);
                        } else if (msgCount <= 0) {
                            tvMsgCount.setVisibility(View.GONE);
                        } else {
                            tvMsgCount.setText(String.valueOf(msgCount));
                            tvMsgCount.setVisibility(View.VISIBLE);
                        }
                        tvNoMsg.setVisibility(View.GONE);
                    } else {
                        tvNoMsg.setVisibility(View.VISIBLE);
                        tvTime.setVisibility(View.GONE);
                        tvMsg.setVisibility(View.GONE);
                        tvMsgCount.setVisibility(View.GONE);
                    }
                } else {
                    tvNoMsg.setVisibility(View.VISIBLE);
                    tvTime.setVisibility(View.GONE);
                    tvMsg.setVisibility(View.GONE);
                    tvMsgCount.setVisibility(View.GONE);
                }
                // Refills the nested homework strip for this tutor.
                homeworkAdapter.setData(data);
            }
        }

        @Override
        public void onClick(View v) {
            // The snapshot is taken before the close below so the menu button can toggle. If the
            // menu is open, wasShowMenu is true and it ends up closed; if it is closed,
            // wasShowMenu is false and it opens.
            final boolean wasShowMenu = isShowMenu;
            if (isShowMenu) {
                isShowMenu = false;
                vMenu.setVisibility(View.GONE);
            }

            // Every action needs the bound tutor; a tap on a row with no data only closes the
            // menu.
            final MyTutor data = getData();
            if (data != null) {
                switch (v.getId()) {
                    case R.id.iv_menu_more :
                        isShowMenu = !wasShowMenu;
                        vMenu.setVisibility(isShowMenu ? View.VISIBLE : View.GONE);
                        break;

                    case R.id.tv_unbind_relationship :
                        // The tracking call is sent on each tap, before the user confirms.
                        UmengTrackUtils.relieveByTrainee();
                        if (messageDialog == null) {
                            messageDialog = new MessageDialog(MyTutorActivity.this);
                            messageDialog.setTitle(R.string.confirm_to_unbind_relationship);
                            messageDialog.setMessage(R.string.unbind_relationship_will_clean_talking_record);
                            messageDialog.setShowTitle(true);
                            messageDialog.setShowMessage(true);
                            messageDialog.setShowConfirm(true);
                            messageDialog.setShowCancel(true);
                        }
                        // The listener is reset on every tap because the dialog is shared; the
                        // final data captured here is the row tapped now.
                        messageDialog.setOnMessageListener(new MessageDialog.OnMessageListener() {
                            @Override
                            public void onConfirm(MessageDialog dialog) {
                                super.onConfirm(dialog);
                                // On success the tutor is removed from IM contacts and the row is
                                // dropped. The saved tutor count becomes the remaining row count,
                                // so 3 rows minus one saves 2.
                                TribeApi.unbindRelationship(1,
                                        data.getUser_id(),
                                        new StatusLoadingCallback(MyTutorActivity.this) {
                                            @Override
                                            public void onSuccess() {
                                                IM.get().getContactService().deleteFriend(data.getUser_id());
                                                UmengTrackUtils.relieveSuccess();
                                                adapter.removeData(data);
                                                Settings.setTutorCount(adapter.getSrcDataCount());
                                                // Removing the last tutor shows the same
                                                // apply-for-tutor empty state as an empty refresh.
                                                if (adapter.getSrcDataCount() <= 0) {
                                                    adapter.setEmpty(2,
                                                            R.drawable.empty_my_tutor,
                                                            getString(R.string.go_to_apply_tutor),
                                                            R.color.btn_select_fc6970_nor_999999,
                                                            R.drawable.btn_dash_nor_bdbdbd_pre_fc6970);
                                                } else {
                                                    adapter.notifyDataSetChanged();
                                                }
                                                // Posted sticky so a subscriber that registers later
                                                // still receives the update_main notice.
                                                TribeMainEvent tribeMainEvent = new TribeMainEvent();
                                                tribeMainEvent.type = "update_main";
                                                EventBus.getDefault().postSticky(tribeMainEvent);
                                            }
                                            @Override
                                            public void onFail(String msg) {
                                                // On failure the server message is only traced, and
                                                // the row stays.
                                                CreateUtils.trace(this, msg);
                                            }
                                        });
                            }
                        });
                        messageDialog.show();
                        break;

                    case R.id.rl_msg ://去聊天
                        // The chat opens directly, with no server check first.
                        ChatActivity.openSingleChat(MyTutorActivity.this, data.getUser_id());
                        break;
                    case R.id.tv_add_homework :
                        // The server check must succeed before the homework dialog appears; on
                        // failure only the message is traced.
                        TribeApi.checkSubmitHomeworkStatus(data.getUser_id(), new StatusLoadingCallback(MyTutorActivity.this) {
                            @Override
                            public void onSuccess() {
                                if (pushComicSeekGuidanceDialog == null) {
                                    // The dialog is created once together with its success
                                    // callback, which reloads the whole tutor list so the new
                                    // homework appears in the strip.
                                    pushComicSeekGuidanceDialog = PushComicSeekGuidanceDialog.newInstance(0, false);
                                    pushComicSeekGuidanceDialog.setAddStatusCallback(new IStatusCallback() {
                                        @Override
                                        public void onSuccess() {
                                            if (tutorPagingRequest != null) {
                                                UmengTrackUtils.homeworkSuccess();
                                                tutorPagingRequest.refresh();
                                            }
                                        }

                                        @Override
                                        public void onFail(String errMsg) {

                                        }
                                    });
                                }
                                // The tutor ID is set before every show because one dialog
                                // instance serves all rows.
                                pushComicSeekGuidanceDialog.setTutorID(data.getUser_id());
                                pushComicSeekGuidanceDialog.show(getSupportFragmentManager(), null);
                            }

                            @Override
                            public void onFail(String msg) {
                                CreateUtils.trace(this, msg);
                            }
                        });
                        break;
                    case R.id.tv_assess_tutor :
                        // The assess screen receives the tutor's nickname and user ID as extras.
                        Intent intent = new Intent(MyTutorActivity.this, AssessTutorActivity.class);
                        intent.putExtra("extra_user_name", data.getNickname());
                        intent.putExtra("extra_user_id", data.getUser_id());
                        IntentUtil.startActivityWithAnim(MyTutorActivity.this, intent);
                        break;
                }
            }
        }
    }

    /**
     * Nested adapter for one tutor's homework; layout resource IDs double as the view types.
     */
    private class HomeworkAdapter extends RecyclerView.Adapter<BaseRecyclerHolder> {
        private MyTutor myTutor;
        /**
         * True when the server total is larger than the items sent, which adds one extra "more"
         * cell.
         */
        private boolean hasMore = false;
        private List<Homework> dataList = new ArrayList<>();

        /**
         * The caller must pass a non-null tutor; TutorHolder calls this only inside its null
         * check.
         */
        public void setData(MyTutor data) {
            myTutor = data;
            dataList.clear();
            if (data.getHomework_list() != null) {
                dataList.addAll(data.getHomework_list());
            }
            // For example, 3 homework items with getHomework_total() of 5 give hasMore true. A
            // null homework list counts as 0 items.
            hasMore = dataList.size() < data.getHomework_total();
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the position just past the last homework uses the "more" layout; in the example
            // above, that is position 3 of 4.
            return hasMore && position == dataList.size() ? R.layout.item_more_homework_for_tutor_list : R.layout.item_homework_for_tutor_list;
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(viewType, parent, false);
            // viewType is a layout ID, so it is inflated directly and also decides which holder is
            // built.
            return viewType == R.layout.item_more_homework_for_tutor_list ? new HomeworkMoreHolder(root, viewType) :
                                          new HomeworkHolder(root, viewType);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            // The more cell binds the whole MyTutor so it can open that tutor's homework list;
            // every other cell binds its own Homework.
            if (holder.getLayoutRes() == R.layout.item_more_homework_for_tutor_list) {
                holder.setData(myTutor);
            } else {
                holder.setData(dataList.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // Adds one slot for the more cell when hasMore is set.
            return hasMore ? dataList.size() + 1 : dataList.size();
        }
    }

    /**
     * Thumbnail cell for one homework item, showing its cover and a status badge.
     */
    private class HomeworkHolder extends BaseRecyclerHolder<Homework> implements View.OnClickListener {

        private SimpleDraweeView sdvTitle;
        private ImageView ivStatus;

        public HomeworkHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            ivStatus = getView(R.id.iv_status);
            sdvTitle = getView(R.id.sdv_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(Homework data) {
            super.setData(data);
            if (data != null) {
                // The cover image goes through the thumbnail helper before loading.
                sdvTitle.setImageURI(TPUtil.parseThumbImg(data.getTitle_image()));

                // Status values 1, 2 and 3 each pick a different badge drawable; any other value
                // leaves the badge image as it was.
                switch (data.getStatus()) {
                    case 1:
                        ivStatus.setImageResource(R.drawable.jb_wpg);
                        break;
                    case 2:
                        ivStatus.setImageResource(R.drawable.jb_ypg);
                        break;
                    case 3:
                        ivStatus.setImageResource(R.drawable.jb_dpg);
                        break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (getData() != null) {
                // Opens the web page for the homework's comic ID; a cell with no data ignores the
                // tap.
                H5Activity.open(MyTutorActivity.this, getData().getComic_id());
            }
        }
    }

    /**
     * Trailing cell, shown only when hasMore is true; it carries the tutor rather than a homework
     * item.
     */
    private class HomeworkMoreHolder extends BaseRecyclerHolder<MyTutor> implements View.OnClickListener {

        public HomeworkMoreHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getData() != null) {
                // Opens the full homework list screen for this tutor, identified by the user ID
                // extra.
                Intent intent = new Intent(MyTutorActivity.this, MyHomeworkActivity.class);
                intent.putExtra("extra_user_id", getData().getUser_id());
                IntentUtil.startActivityWithAnim(MyTutorActivity.this, intent);
            }
        }
    }
}
