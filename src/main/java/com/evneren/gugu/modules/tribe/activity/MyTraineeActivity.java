/*
 * Shows the signed-in user's trainee list, loaded from TribeApi into an EmptyRecyclerAdapter whose
 * only register binds each ComicUser to a TraineeHolder row. Each row shows the avatar and
 * nickname, plus the last message and unread count read from the local IM conversation at bind
 * time. Dragging a row's content left reveals an unbind action, and a quick tap on a closed row
 * opens a chat. A confirmed unbind calls the API, drops the IM friend and the row, sets RESULT_OK
 * for the caller and posts a sticky TribeMainEvent. EventBus registration lasts from onStart to
 * onStop, and a sticky IMEvent of type 7 makes the visible rows rebind.
 */
package com.evneren.gugu.modules.tribe.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.dialog.app.MessageDialog;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.component.im.core.event.IMEvent;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.utils.TimeFormatUtil;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.tribe.api.TribeApi;
import com.evneren.gugu.modules.tribe.dialog.HowGetTraineeDialog;
import com.evneren.gugu.modules.tribe.domain.ComicUser;
import com.evneren.gugu.modules.tribe.domain.ComicUserList;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyTraineeActivity extends BaseActivity {

    private ChuManRefreshLayout srlContent;
    private RecyclerView rvContent;

    private ItemTouchHelper itemTouchHelper;
    private MessageDialog messageDialog;
    private HowGetTraineeDialog howGetTraineeDialog;

    private EmptyRecyclerAdapter adapter;
    /**
     * Width in pixels of the swipe menu. A drag offset is clamped between -itemMenuWidth and 0,
     * and release snaps open past 60% of it. For example, at 270 px the snap threshold is -162 px.
     */
    private int itemMenuWidth = ScreenUtil.dpToPx(90);
    /**
     * Built once in onCreate and reused by both empty-state calls: the one after loading and the
     * one after the last unbind.
     */
    private CharSequence emptyMsg;

    /**
     * Started for a result with request code 1005, so the caller can see the RESULT_OK set after a
     * successful unbind.
     */
    public static void open(Activity activity) {
        Intent intent = new Intent(activity, MyTraineeActivity.class);
        IntentUtil.startActivityFroResultWithAnim(activity, intent, 1005);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trainee);

        srlContent = (ChuManRefreshLayout) findView(R.id.srl_content);
        rvContent = (RecyclerView) findView(R.id.rv_content);

        // The empty-state text is the how-to string, scaled up and carried as a styled link.
        HtmlStringBuilder.StyleTextBuilder styleTextBuilder = new HtmlStringBuilder.StyleTextBuilder();
        styleTextBuilder.setContent(getString(R.string.how_to_get_trainee))
                .scaleBig()
                .setHref("link:how");
        emptyMsg = new HtmlStringBuilder().appendStyleStr(styleTextBuilder).build();

        srlContent.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is posted 500 ms later on the main thread. The pull indicator stays
                // until refreshData's onSuccess or onFail calls setRefreshing(false).
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                }, 500);
            }
        });

        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter = new EmptyRecyclerAdapter();
        adapter.addRegister(new AbsSingleRecyclerRegister<ComicUser>(R.layout.item_my_trainee) {
            @Override
            public Class<ComicUser> getDataClass() {
                return ComicUser.class;
            }

            @Override
            public BaseRecyclerHolder<ComicUser> onCreateHolder(View parentView, int viewType) {
                return new TraineeHolder(parentView, viewType);
            }
        });
        rvContent.setAdapter(adapter);

        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                refreshData();
            }
        });

        // This listener is built with 3, the same type refreshData passes to setEmpty when a load
        // returns no rows. The help dialog is created on first click and reused afterwards.
        adapter.setOnClickEmptyMsgListener(new ComicLoadingWidget.OnClickMsgListener(3) {
            @Override
            public void onClickMsg(int type, View view) {
                if (howGetTraineeDialog == null) {
                    howGetTraineeDialog = new HowGetTraineeDialog(MyTraineeActivity.this);
                }
                howGetTraineeDialog.show();
            }
        });

        // First load. It goes through the same path as pull-to-refresh and retry.
        refreshData();
    }

    /**
     * Loads the trainee list and picks the adapter's state from the result. The loading state
     * appears only when there are no rows, so a pull refresh over existing rows leaves them on
     * screen. On success the whole list is replaced. On failure existing rows stay, and the error
     * state shows only when the list is empty.
     */
    private void refreshData() {
        TribeApi.getMyTraineeList(new SingleTypeCallback<ComicUserList>(this) {
            @Override
            protected void onStart() {
                if (adapter.getSrcDataCount() <= 0) {
                    adapter.setEmpty(0, 0, 0);
                }
            }

            @Override
            public void onSuccess(ComicUserList data) {
                // Clearing before adding keeps repeated refreshes from stacking duplicate rows. A
                // null response or null list leaves the adapter empty, which then shows the empty
                // state.
                adapter.clearData();
                if (data != null && data.getList() != null) {
                    adapter.addDataList(data.getList());
                }
                if (adapter.getSrcDataCount() <= 0) {
                    adapter.setEmpty(3, R.drawable.empty_no_trainee, emptyMsg);
                } else {
                    adapter.cancelEmpty();
                }
                // Ends the pull indicator here and in onFail, so a refresh never leaves it
                // spinning.
                srlContent.setRefreshing(false);
            }

            @Override
            public void onFail(String msg) {
                CreateUtils.trace(this, msg);
                if (adapter.getSrcDataCount() <= 0) {
                    adapter.setEmpty(1, 0, 0);
                }
                srlContent.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop. Because the subscriber is sticky, an
        // IMEvent posted while the screen was stopped is delivered on the next onStart.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. The event is removed first so it is not delivered again on the next
     * registration. Type 7 rebinds every row, so setData re-reads each conversation's last message
     * and unread count.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onIMEvent(IMEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (event.type == 7 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initRecyclerViewTouchItemHelper() {
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(0, ItemTouchHelper.LEFT);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                if (viewHolder instanceof TraineeHolder) {
                    CreateUtils.trace(this, "onSwiped:" + direction);

                }
            }

            @Override
            public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
                return 0.7F;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                CreateUtils.trace(this, "onChildDraw:dX:" + dX + " - dY:" + dY + " - action:" + actionState + " - isCurrent:" + isCurrentlyActive);
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder instanceof TraineeHolder) {
                    TraineeHolder viewh = (TraineeHolder) viewHolder;
                    float tempDX = itemMenuWidth * dX / (viewh.itemView.getWidth()); //转换为自己设置的长度
                    getDefaultUIUtil().onDraw(c, recyclerView, viewh.rlContent, tempDX, dY, actionState, isCurrentlyActive);
                } else {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof TraineeHolder) {
                    getDefaultUIUtil().clearView(((TraineeHolder) viewHolder).rlContent);
                } else {
                    super.clearView(recyclerView, viewHolder);
                }
            }
        };
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rvContent);
    }

    /**
     * Binds one trainee row. rlContent is the part moved sideways by touch, while the avatar and
     * unbind views use the holder's own click handler.
     */
    private class TraineeHolder extends BaseRecyclerHolder<ComicUser> implements View.OnClickListener {
        public TextView tvUnbindRelationship;
        public RelativeLayout rlContent;
        public SimpleDraweeView sdvAvatar;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvMsg;
        public TextView tvMsgCount;

        public TraineeHolder(View itemView, int viewType) {
            super(itemView, viewType);
            tvUnbindRelationship = (TextView) getView(R.id.tv_unbind_relationship);
            rlContent = (RelativeLayout) getView(R.id.rl_content);
            sdvAvatar = (SimpleDraweeView) getView(R.id.sdv_avatar);
            tvName = (TextView) getView(R.id.tv_name);
            tvTime = (TextView) getView(R.id.tv_time);
            tvMsg = (TextView) getView(R.id.tv_msg);
            tvMsgCount = (TextView) getView(R.id.tv_msg_count);

            // Per-row drag state: the raw X and translation at ACTION_DOWN, the latest clamped
            // translation, and the press time. onTouch returns true for every event, so it
            // consumes the gesture, and a tap has to be detected by hand in ACTION_UP.
            rlContent.setOnTouchListener(new View.OnTouchListener() {

                int touchSlop = ViewConfiguration.get(ContextUtil.getApplication()).getScaledTouchSlop();
                float downX = 0;
                float downTranslationX = 0;
                float translationX = 0;
                long downTime = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downTime = System.currentTimeMillis();
                            downX = event.getRawX();
                            // The view's tag holds the last snap animator. Cancelling it stops it
                            // from moving the view against the finger.
                            if (v.getTag() != null && v.getTag() instanceof ObjectAnimator) {
                                ObjectAnimator anim = (ObjectAnimator) v.getTag();
                                if (anim.isRunning()) {
                                    anim.cancel();
                                }
                            }
                            // Read after cancelling, so a drag continues from wherever the
                            // animation stopped.
                            downTranslationX = v.getTranslationX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            translationX(v, event.getRawX());
                            break;
                        case MotionEvent.ACTION_UP:
                            // A short tap on a closed item opens the chat
                            if (downTranslationX == 0 && Math.abs(event.getRawX() - downX) < touchSlop && System.currentTimeMillis() - downTime < 200) {
                                if (getData() != null) {
                                    ChatActivity.openSingleChat(MyTraineeActivity.this, getData().getUser_id());
                                }
                            }
                        // ACTION_UP has no break, so a release also runs this snap, just like a
                        // cancelled gesture.
                        case MotionEvent.ACTION_CANCEL:
                            // Snap open to the menu width or back to closed
                            translationX(v, event.getRawX());
                            translationX = v.getX();
                            ObjectAnimator anim;
                            // For example, with a 270 px menu, a release at -200 animates to -270
                            // (open), and a release at -100 animates back to 0.
                            if (translationX < -itemMenuWidth * 0.6F) {
                                anim = ObjectAnimator.ofFloat(v, "translationX", translationX, -itemMenuWidth);
                            } else {
                                anim = ObjectAnimator.ofFloat(v, "translationX", translationX, 0);
                            }
                            anim.setDuration(200);
                            anim.start();
                            // Stored so the next ACTION_DOWN on this view can cancel it.
                            v.setTag(anim);
                            break;
                    }
                    return true;
                }

                // Offset equals the start translation plus the finger's travel, clamped to
                // [-itemMenuWidth, 0]. With downX 500 and a start of 0, rawX 350 gives -150. rawX
                // 100 gives -400, clamped to -270. rawX 600 gives +100, clamped to 0.
                private void translationX(View v, float rawX) {
                    translationX = downTranslationX + rawX - downX;
                    if (translationX > 0) {
                        translationX = 0;
                    } else if (translationX < -itemMenuWidth) {
                        translationX = -itemMenuWidth;
                    }
                    v.setTranslationX(translationX);
                }
            });

            sdvAvatar.setOnClickListener(this);
            tvUnbindRelationship.setOnClickListener(this);
        }

        @Override
        public void setData(final ComicUser data) {
            super.setData(data);
            if (data == null) {
                return;
            }
            sdvAvatar.setImageURI(TPUtil.parseAvatarForSize30(data.getAvatar()));
            tvName.setText(data.getNickname());

            IMConversation conversation = IM.get().getConversationService().getLocalConversationByUserID(data.getUser_id());
            if (conversation != null) {
                IMMessage lastMessage = conversation.getLastMessage();
                if (lastMessage != null) {
                    tvTime.setText(TimeFormatUtil.formatIMConversationTime(lastMessage.getTime()));
                    // A message with no body shows an empty line instead of failing.
                    tvMsg.setText(lastMessage.getBody() != null ? lastMessage.getBody().getContent() : "");
                    tvTime.setVisibility(View.VISIBLE);
                    tvMsg.setVisibility(View.VISIBLE);

                    int msgCount = conversation.getUnreadMsgCount();
                    // For example, 150 unread shows the fixed view_red_point_total text, 5 shows
                    // "5", and 0 hides the badge.
                    if (msgCount > 99) {
                        tvMsgCount.setText(R.string.view_red_point_total);
                        tvMsgCount.setVisibility(View.VISIBLE);
                    } else if (msgCount > 0) {
                        tvMsgCount.setText(String.valueOf(msgCount));
                        tvMsgCount.setVisibility(View.VISIBLE);
                    } else {
                        tvMsgCount.setVisibility(View.GONE);
                    }
                } else {
                    // Both no-message branches hide time and badge and show the placeholder text.
                    // tvMsg is never set to GONE, so it stays visible.
                    tvTime.setVisibility(View.GONE);
                    tvMsgCount.setVisibility(View.GONE);
                    tvMsg.setText(R.string.no_msg_now);
                }
            } else {
                tvTime.setVisibility(View.GONE);
                tvMsgCount.setVisibility(View.GONE);
                tvMsg.setText(R.string.no_msg_now);
            }
            // Rows are recycled, so an offset left from a previous item is reset here. Without it,
            // a new item could appear slid open.
            rlContent.setTranslationX(0);
        }

        @Override
        public void onClick(View v) {
            // The row's item is captured as final so the confirm callback below acts on this user
            // even after the dialog is reused.
            final ComicUser user = getData();
            if (user == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.sdv_avatar:
                    AnotherNewActivity.open(MyTraineeActivity.this, user.getUser_id());
                    break;
                case R.id.tv_unbind_relationship:
                    // The dialog and its texts are set up once. The listener is replaced on every
                    // click, so confirm always targets the row that was last clicked.
                    if (messageDialog == null) {
                        messageDialog = new MessageDialog(MyTraineeActivity.this);
                        messageDialog.setTitle(R.string.confirm_to_unbind_relationship);
                        messageDialog.setMessage(R.string.unbind_relationship_will_clean_talking_record);
                        messageDialog.setShowTitle(true);
                        messageDialog.setShowMessage(true);
                        messageDialog.setShowConfirm(true);
                        messageDialog.setShowCancel(true);
                    }
                    messageDialog.setOnMessageListener(new MessageDialog.OnMessageListener() {
                        @Override
                        public void onConfirm(MessageDialog dialog) {
                            super.onConfirm(dialog);
                            // On success the IM friend is removed and the row is dropped. The list
                            // then switches to the empty state or redraws, and the caller's result
                            // is set. The update is posted as a sticky TribeMainEvent of type
                            // "update_main", so a subscriber that registers later still receives
                            // it.
                            TribeApi.unbindRelationship(2, user.getUser_id(), new StatusLoadingCallback(MyTraineeActivity.this) {
                                @Override
                                public void onSuccess() {
                                    IM.get().getContactService().deleteFriend(user.getUser_id());
                                    UmengTrackUtils.relieveSuccess();
                                    adapter.removeData(user);
                                    if (adapter.getSrcDataCount() <= 0) {
                                        adapter.setEmpty(3, R.drawable.empty_no_trainee, emptyMsg);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    setResult(RESULT_OK);
                                    TribeMainEvent tribeMainEvent = new TribeMainEvent();
                                    tribeMainEvent.type = "update_main";
                                    EventBus.getDefault().postSticky(tribeMainEvent);
                                }

                                @Override
                                public void onFail(String msg) {
                                    // On failure only a trace is written, and the row and dialog
                                    // state stay unchanged.
                                    CreateUtils.trace(this, msg);
                                }
                            });
                        }
                    });
                    messageDialog.show();
                    break;
            }
        }
    }
}
