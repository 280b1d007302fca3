/*
 * Shows a live room's chat feed as a bottom-anchored RecyclerView whose adapter hands each message
 * class to its own row binder: announcements, notifications, follow prompts, fan-club prompts and
 * text messages. Callers push messages through appendData, which keeps at most 200 rows, and
 * remove follow or fan prompts with updateFollowData and updateFansData. The scroll listener and
 * appendData share the autoScrollEnable flag. Dragging, or coming to rest above the bottom, turns
 * auto-scroll off, and a message that arrives while it is off slides in a "new message" notice.
 * The notice slides out again once the list rests at the bottom, and row clicks are forwarded to
 * whatever OnActionListener the host has set.
 */
package com.evneren.gugu.module.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.module.live.host.view.contribution.widget.LiveFansLevelView;
import com.evneren.gugu.module.live.view.vo.HostRequestFollowData;
import com.evneren.gugu.module.live.view.vo.MessageData;
import com.evneren.gugu.module.live.view.vo.NotificationData;
import com.evneren.gugu.module.live.view.vo.RequestJoinFansData;
import com.evneren.gugu.module.live.view.vo.RoomAnnouncementData;
import com.evneren.gugu.module.live.view.vo.TextData;
import com.evneren.gugu.modules.im.chat.utils.SmileUtils;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.AdapterData;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

/**
 * 直播间消息列表View
 */

public class LiveRoomMessageView extends FrameLayout {

    /**
     * Upper bound on rows; appendData drops the oldest row when the list holds exactly this many,
     * so a full list of 200 stays at 200 after each new message.
     */
    private static final int MAX_MESSAGE_COUNT = 200;

    private RecyclerView messageListView;
    private MultipleTypeRecyclerAdapter messageAdapter;

    /**
     * True while new messages should scroll the list to the bottom; a drag or coming to rest above
     * the bottom sets it false, and only coming to rest at the bottom sets it back to true.
     */
    private boolean autoScrollEnable = true;
    private LinearLayoutManager layoutManager;
    private View newMessageNotifyView;
    /**
     * Width of the notice, captured once after the first layout; both slide animations move the
     * notice by this amount to the left of its resting place.
     */
    private int notifyViewWidth;

    /**
     * Built on first use and reused afterwards, so the notice width read at that moment stays
     * fixed in each animator.
     */
    private ValueAnimator showMessageNotifyAnimation;
    private ValueAnimator hideMessageNotifyAnimation;

    private OnActionListener mOnActionListener;

    public LiveRoomMessageView(@NonNull Context context) {
        this(context, null);
    }

    public LiveRoomMessageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveRoomMessageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_live_room_message, this);
        messageListView = (RecyclerView) findViewById(R.id.message_list);
        // Each registered item binds one message class; the follow and fan binders get click
        // handlers that read mOnActionListener at click time, so a listener set after construction
        // is still reached.
        messageAdapter = MultipleTypeRecyclerAdapter.create(context).register(new RoomAnnouncementMessageItem())
                .register(new NotificationMessageItem())
                .register(new RequestFollowMessageItem(v -> {
                    // Read the field once, so the null check and the call use the same listener.
                    OnActionListener listener = mOnActionListener;
                    if (listener != null) {
                        listener.onFollowClick();
                    }
                }))
                .register(new RequestFansMessageItem(v -> {
                    // The analytics event is recorded on every join click, even when no listener
                    // is set.
                    AnalyticsUtil.trackEvent("ryy558");
                    OnActionListener listener = mOnActionListener;
                    if (listener != null) {
                        listener.onJoinFansClick();
                    }
                }))
                .register(new TextMessageItem().itemClick((data, position) -> {
                    // Forwards only when both the sender and its user info exist, which keeps the
                    // @NonNull contract of onTextMessageClick.
                    if (mOnActionListener != null && data.sender != null && data.sender.userInfo != null) {
                        mOnActionListener.onTextMessageClick(data.sender.userInfo);
                    }
                }));
        layoutManager = new LinearLayoutManager(context);
        // Stacking from the end keeps a short list pinned to the bottom of the view, as the newest
        // message comes last.
        layoutManager.setStackFromEnd(true);
        messageListView.setLayoutManager(layoutManager);
        messageListView.setHasFixedSize(true);
        messageListView.setAdapter(messageAdapter);
        messageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 不自动滚动
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Any finger drag stops auto-scroll at once, so incoming messages don't pull
                    // the list away while the user reads.
                    autoScrollEnable = false;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动到最底部 设置可以自动滚动
                    if (!recyclerView.canScrollVertically(1)) {
                        // canScrollVertically(1) being false means the list can't move further
                        // down and rests at its last row; only then is auto-scroll restored and
                        // the notice hidden.
                        autoScrollEnable = true;
                        hideNotifyView();
                    } else {
                        autoScrollEnable = false;
                    }
                }
            }
        });

        // Adds item spacing built from 4 dp, skipped when the view is drawn in the layout editor.
        if (!isInEditMode()) {
            messageListView.addItemDecoration(new SpaceItemDecoration(false,
                    DisplayUtils.dp2px(4), 0));
        }

        // 点击Notify跳转到底部
        newMessageNotifyView = findViewById(R.id.new_message_notify);
        // Tapping the notice smooth-scrolls to the end; when the scroll settles there, the scroll
        // listener restores auto-scroll and hides the notice.
        newMessageNotifyView.setOnClickListener(v -> {
            int listSize = messageAdapter.getContents().size();
            messageListView.smoothScrollToPosition(listSize);
        });
        // 测量Notify View的宽度
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only the first layout pass is measured, because the listener removes itself;
                // later size changes of the notice are not picked up.
                notifyViewWidth = newMessageNotifyView.getWidth();
                removeOnLayoutChangeListener(this);
            }
        });
    }

    public void setOnActionListener(OnActionListener l) {
        mOnActionListener = l;
    }

    /**
     * The cap is applied before adding: at exactly 200 rows the row at index 0 is removed and
     * reported first, so the new message lands at index 199 and the size stays 200.
     */
    public void appendData(MessageData data) {
        int currentListSize = messageAdapter.getContents().size();
        if (currentListSize == MAX_MESSAGE_COUNT) {
            messageAdapter.getContents().remove(0);
            messageAdapter.notifyItemRemoved(0);
        }
        messageAdapter.getContents().add(data);
        currentListSize = messageAdapter.getContents().size();
        // The new row is always last, so its index is the size minus one.
        messageAdapter.notifyItemInserted(currentListSize - 1);
        if (autoScrollEnable) {
            // Scrolls only while auto-scroll is on; otherwise the view stays where the user left
            // it and the checks below decide on the notice.
            messageListView.smoothScrollToPosition(currentListSize);
        }

        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        // 当前显示的是第一条 且不自动滚动时 提示有新消息
        if (firstVisiblePosition == 0 && !autoScrollEnable) {
            // Case one: the top row is on screen while auto-scroll is off, for instance when the
            // user has scrolled all the way up.
            showNotifyView();
        }
        // 未显示到最后一条 且不自动滚动时 提示有新消息
        if (firstVisiblePosition > 0 && lastVisiblePosition < (currentListSize - 1) && !autoScrollEnable) {
            // Case two: neither the first nor the last row is visible; with 50 rows and rows 10 to
            // 20 on screen, 10 > 0 and 20 < 49, so the notice is shown.
            showNotifyView();
        }
    }

    /**
     * Removes every HostRequestFollowData row from the list; an empty list returns at once.
     */
    public void updateFollowData() {
        AdapterData.DataList data = messageAdapter.getContents();
        if (data.isEmpty()) {
            return;
        }
        // Walks from the end so removing index i doesn't shift the indexes still to be visited;
        // each removal is reported on its own so the adapter's positions stay in step.
        for (int i = data.size() - 1; i >= 0; i--) {
            Object obj = data.get(i);
            if (obj instanceof HostRequestFollowData) {
                data.remove(i);
                messageAdapter.notifyItemRemoved(i);
            }
        }
    }

    /**
     * Same backward sweep as updateFollowData, but it removes RequestJoinFansData rows.
     */
    public void updateFansData() {
        AdapterData.DataList data = messageAdapter.getContents();
        if (data.isEmpty()) {
            return;
        }
        for (int i = data.size() - 1; i >= 0; i--) {
            Object obj = data.get(i);
            if (obj instanceof RequestJoinFansData) {
                data.remove(i);
                messageAdapter.notifyItemRemoved(i);
            }
        }
    }

    /**
     * Callbacks to the host view; every call site checks for a null listener, so leaving it unset
     * only drops the clicks.
     */
    public interface OnActionListener {
        /**
         * 点击关注消息details的关注按钮
         */
        void onFollowClick();
        /**
         * 点击送粉消息details的加入按钮
         */
        void onJoinFansClick();
        /**
         * 点击消息列表项中的头像
         */
        void onAvatarClick(@NonNull User userInfo);

        /**
         * Fired when a text row is clicked and its sender has user info.
         */
        void onTextMessageClick(@NonNull User userInfo);
    }

    /**
     * 显示“有新消息”提示View
     */
    private void showNotifyView() {
        // Returns early while the notice is visible, so a burst of messages doesn't restart the
        // slide-in each time.
        if (newMessageNotifyView.getVisibility() == View.VISIBLE) {
            return;
        }
        // Slides in from one notice width to the left of its resting place; a width of 0 at first
        // build gives a slide with no visible motion.
        float viewWidth = notifyViewWidth;
        // 构建 or 获取动画
        if (showMessageNotifyAnimation == null) {
            showMessageNotifyAnimation = ObjectAnimator.ofFloat(newMessageNotifyView, "translationX",
                    -viewWidth, 0f);
            showMessageNotifyAnimation.setDuration(250);
            showMessageNotifyAnimation.setInterpolator(new AccelerateInterpolator());
            showMessageNotifyAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The notice becomes visible only when the slide starts, so it first appears
                    // at the off-screen end of the motion.
                    newMessageNotifyView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // A cancelled slide-in hides the notice again.
                    newMessageNotifyView.setVisibility(View.GONE);
                }
            });
        }
        // Restarting a running slide-in cancels it first; the cancel listener sets GONE and the
        // start listener then sets VISIBLE again.
        if (showMessageNotifyAnimation.isRunning()) {
            showMessageNotifyAnimation.cancel();
        }
        showMessageNotifyAnimation.start();
    }

    /**
     * 隐藏“有新消息”提示View
     */
    private void hideNotifyView() {
        // Nothing to do unless the notice is visible; a slide-in under way already counts as
        // visible.
        if (newMessageNotifyView.getVisibility() != View.VISIBLE) {
            return;
        }
        float viewWidth = notifyViewWidth;
        // 构建 or 获取动画
        if (hideMessageNotifyAnimation == null) {
            // Slides from the resting place to one width to the left; GONE is applied only when
            // the slide ends, so during the slide the notice stays VISIBLE and showNotifyView
            // returns early.
            hideMessageNotifyAnimation = ObjectAnimator.ofFloat(newMessageNotifyView, "translationX",
                    0f, -viewWidth);
            hideMessageNotifyAnimation.setDuration(250);
            hideMessageNotifyAnimation.setInterpolator(new DecelerateInterpolator());
            hideMessageNotifyAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    newMessageNotifyView.setVisibility(View.GONE);
                }
            });
        }
        if (hideMessageNotifyAnimation.isRunning()) {
            hideMessageNotifyAnimation.cancel();
        }
        hideMessageNotifyAnimation.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both animators are cancelled on detach so they stop driving the notice; through their
        // listeners, cancelling a running slide-in or slide-out also sets the notice GONE.
        if (showMessageNotifyAnimation != null) {
            showMessageNotifyAnimation.cancel();
        }
        if (hideMessageNotifyAnimation != null) {
            hideMessageNotifyAnimation.cancel();
        }
        super.onDetachedFromWindow();
    }

    // 房间公告消息
    private class RoomAnnouncementMessageItem extends AdapterItem<RoomAnnouncementData> {

        /**
         * Binds only the announcement text; the row has no click handling.
         */
        public void convert(@NonNull ViewHolderHelper helper, @NonNull RoomAnnouncementData data, int position) {
            TextView textView = helper.getView(R.id.text_content);
            textView.setText(data.message);
        }

        @Override
        protected int getLayoutResId(@NonNull RoomAnnouncementData data) {
            return R.layout.live_message_join;
        }
    }

    // 普通文本消息
    private class TextMessageItem extends AdapterItem<TextData> {
        /**
         * Every branch below resets each view it touches, because recycled rows keep the previous
         * message's badge, avatar, name, click listener, tag, bubble and background.
         */
        public void convert(@NonNull ViewHolderHelper helper, @NonNull TextData data, int position) {
            UserAvatar userAvatar = helper.getView(R.id.user_avatar);
            TextView nickName = helper.getView(R.id.nick_name);
            LiveFansLevelView fansLevelView = helper.getView(R.id.fans_level);
            View hostTag = helper.getView(R.id.tag_is_host);
            TextView textContent = helper.getView(R.id.text_content);
            ImageView bubbleDecor = helper.getView(R.id.bubble_decor);
            View chatTextArea = helper.getView(R.id.chat_text_area);

            if (data.sender != null) {
                // 送粉等级
                if (data.sender.fansInfo != null && data.sender.fansInfo.level > 0 && !TextUtils.isEmpty(data.sender.fansInfo.name)) {
                    fansLevelView.setData(data.sender.fansInfo.level, data.sender.fansInfo.name);
                    fansLevelView.setVisibility(View.VISIBLE);
                } else {
                    fansLevelView.setVisibility(View.GONE);
                }

                if (data.sender.userInfo != null) {
                    User userInfo = data.sender.userInfo;
                    // 显示 Avatar
                    userAvatar.setVip(userInfo.isVip());
                    // The avatar URL is passed through the URL helper with a size of 32 by 32.
                    userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(userInfo.avatar, 32, 32));
                    userAvatar.setIdentity(userInfo.identityLevel);
                    nickName.setText(userInfo.nickname);

                    // 点击头像 弹出用户面板
                    userAvatar.setOnClickListener(v -> {
                        if (mOnActionListener != null) {
                            mOnActionListener.onAvatarClick(userInfo);
                        }
                    });
                } else {
                    userAvatar.setVip(false);
                    // Without user info: empty avatar, no VIP mark, identity -1, a placeholder
                    // nickname and no avatar click.
                    userAvatar.setAvatar(Uri.EMPTY);
                    userAvatar.setIdentity(-1);
                    nickName.setText("无名氏");
                    userAvatar.setOnClickListener(null);
                }
            } else {
                fansLevelView.setVisibility(View.GONE);

                userAvatar.setVip(false);
                userAvatar.setAvatar(Uri.EMPTY);
                userAvatar.setIdentity(-1);
                nickName.setText("无名氏");

                userAvatar.setOnClickListener(null);
            }

            if (data.isHost) {
                hostTag.setVisibility(View.VISIBLE);
            } else {
                hostTag.setVisibility(View.GONE);
            }

            // Margins, bubble decoration and background all follow the same fan-effect check, so
            // they switch together.
            updateChatAreaLayout(chatTextArea, data.hasFansEffectPermission());

            if (data.hasFansEffectPermission()) {
                bubbleDecor.setVisibility(View.VISIBLE);
                ViewCompat.setBackground(textContent, ContextCompat.getDrawable(helper.getContext(), R.drawable.bar_ice));
            } else {
                // INVISIBLE rather than GONE, so the decoration still takes up its space in the
                // row.
                bubbleDecor.setVisibility(View.INVISIBLE);
                ViewCompat.setBackground(textContent, ContextCompat.getDrawable(helper.getContext(), R.drawable.bar_normal));
            }

            // The text goes through the emoji helper and is set as spannable so its spans are
            // kept.
            textContent.setText(SmileUtils.getSmiledText(LiveRoomMessageView.this.getContext(), data.message), TextView.BufferType.SPANNABLE);

            // A long press anywhere on the row copies the raw message text, not the emoji-rendered
            // one, and shows a toast.
            helper.getContentView().setOnLongClickListener(v -> {
                ShareUtil.copyTextToClipboard(data.message);
                ToastUtils.show("已复制到剪切板");
                return true;
            });
        }

        /**
         * With the fan effect the text area moves to 44 dp start and 22 dp top, else to 41 dp and
         * 17 dp; leftMargin tells which layout is in place, so a recycled 41 dp row bound to a
         * fan-effect message gets 44 and 22, while a repeat bind changes nothing.
         */
        private void updateChatAreaLayout(View view, boolean hasFansEffectPermission) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            int currentMarginStart = lp.leftMargin;
            if (hasFansEffectPermission) {
                int newMarginStart = DisplayUtils.dp2px(44);
                if (currentMarginStart != newMarginStart) {
                    lp.leftMargin = newMarginStart;
                    lp.topMargin = DisplayUtils.dp2px(22);
                    // setMarginStart exists from API 17; the left margin set above covers older
                    // versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        lp.setMarginStart(newMarginStart);
                    }
                    view.setLayoutParams(lp);
                }
            } else {
                int newMarginStart = DisplayUtils.dp2px(41);
                if (currentMarginStart != newMarginStart) {
                    lp.leftMargin = newMarginStart;
                    lp.topMargin = DisplayUtils.dp2px(17);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        lp.setMarginStart(newMarginStart);
                    }
                    view.setLayoutParams(lp);
                }
            }
        }

        @Override
        protected int getLayoutResId(@NonNull TextData data) {
            return R.layout.live_message_text;
        }
    }

    // 关注消息
    private class RequestFollowMessageItem extends AdapterItem<HostRequestFollowData> {

        /**
         * Follow-button handler passed in by the outer view; one instance serves every row of this
         * type.
         */
        private final View.OnClickListener listener;

        RequestFollowMessageItem(OnClickListener l) {
            listener = l;
        }

        public void convert(@NonNull ViewHolderHelper helper, @NonNull HostRequestFollowData data, int position) {
            UserAvatar userAvatar = helper.getView(R.id.user_avatar);
            TextView nickName = helper.getView(R.id.nick_name);
            View hostTag = helper.getView(R.id.tag_is_host);
            TextView followText = helper.getView(R.id.follow_text);
            View followBtn = helper.getView(R.id.follow_btn);

            if (data.user != null) {
                // The host tag shows whenever a user is present; without one the row falls back to
                // placeholders and the tag is hidden.
                hostTag.setVisibility(View.VISIBLE);

                userAvatar.setVip(data.user.isVip());
                userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(data.user.avatar, 32, 32));
                userAvatar.setIdentity(data.user.identityLevel);
                nickName.setText(data.user.nickname);

                // 点击头像 弹出用户面板
                userAvatar.setOnClickListener(v -> {
                    if (mOnActionListener != null) {
                        mOnActionListener.onAvatarClick(data.user);
                    }
                });
            } else {
                hostTag.setVisibility(View.GONE);
                userAvatar.setVip(false);
                userAvatar.setAvatar(Uri.EMPTY);
                userAvatar.setIdentity(-1);
                nickName.setText("无名氏");
                userAvatar.setOnClickListener(null);
            }
            followText.setText(data.message);
            // The follow button always gets the shared handler, with or without a user.
            followBtn.setOnClickListener(listener);
        }

        @Override
        protected int getLayoutResId(@NonNull HostRequestFollowData data) {
            return R.layout.live_message_follow;
        }
    }

    // 送粉请求
    private class RequestFansMessageItem extends AdapterItem<RequestJoinFansData> {

        private final View.OnClickListener listener;

        RequestFansMessageItem(OnClickListener l) {
            listener = l;
        }

        public void convert(@NonNull ViewHolderHelper helper, @NonNull RequestJoinFansData data, int position) {
            UserAvatar userAvatar = helper.getView(R.id.user_avatar);
            TextView nickName = helper.getView(R.id.nick_name);
            View hostTag = helper.getView(R.id.tag_is_host);
            TextView followText = helper.getView(R.id.follow_text);

            View followBtn = helper.getView(R.id.follow_btn);
            // With a user, host tag, avatar, name and avatar click are filled in; without one,
            // only the avatar click listener is removed.
            if (data.user != null) {
                hostTag.setVisibility(View.VISIBLE);

                userAvatar.setVip(data.user.isVip());
                userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(data.user.avatar, 32, 32));
                userAvatar.setIdentity(data.user.identityLevel);
                nickName.setText(data.user.nickname);

                // 点击头像 弹出用户面板
                userAvatar.setOnClickListener(v -> {
                    if (mOnActionListener != null) {
                        mOnActionListener.onAvatarClick(data.user);
                    }
                });
            } else {
                userAvatar.setOnClickListener(null);
            }
            followText.setText(data.message);
            // The join button gets the shared handler passed in at construction.
            followBtn.setOnClickListener(listener);
        }

        @Override
        protected int getLayoutResId(@NonNull RequestJoinFansData requestJoinFansData) {
            return R.layout.live_message_request_fans;
        }
    }

    // 通知消息项
    private class NotificationMessageItem extends AdapterItem<NotificationData> {

        /**
         * Binds only the notification's content text.
         */
        public void convert(@NonNull ViewHolderHelper helper, @NonNull NotificationData data, int position) {
            TextView textView = helper.getView(R.id.text_content);
            textView.setText(data.content);
        }

        @Override
        protected int getLayoutResId(@NonNull NotificationData data) {
            return R.layout.live_message_notificatin;
        }
    }
}
