/*
 * Builds and refreshes the top bar of a live room from a RoomInfo snapshot and routes its taps to
 * one optional InteractionListener. The constructor inflates the layout and caches every child
 * view; bindUiData then fills them all and attaches the click handlers. The update methods change
 * single parts afterwards, such as follow state, popularity, online count, contribution rank, host
 * volume, live time and connection state. Every tap is forwarded only if a listener is set at that
 * moment, so the listener can be attached before or after binding.
 */
package com.evneren.gugu.module.live.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.LiveRankInfo;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.module.live.host.model.RoomInfo;
import com.evneren.gugu.module.live.talk.models.ConnectState;
import com.evneren.lib.core.app.DisplayUtils;

import java.util.Collections;
import java.util.List;

public class LiveRoomHeaderView extends FrameLayout {

    private SimpleDraweeView hostAvatar;
    private TextView hostName;
    private TextView hostPopularity;
    private TextView hostLiveDuration;
    private TextView connectStateView;
    private View followBtn;
    private ImageView followBtnAnim;
    private View closeBtn;
    private View shareBtn;
    private HorizontalScrollTagView liveTags;
    private HorizontalScrollRangeUserView rangeUserList;
    private View rangeUserContainer;
    private GlobalRangFlipView globalRangFlipView;
    /**
     * May be null: every callback path checks it at click time rather than at bind time.
     */
    private InteractionListener mInteractionListener;
    private TextView onlineNum;
    private RoundProcessView hostVolume;
    private ImageView winnerBg;
    private ImageView normalBg;

    public LiveRoomHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public LiveRoomHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveRoomHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout into this FrameLayout itself, so every findViewById below searches
        // the children just added.
        inflate(context, R.layout.view_live_room_header, this);
        winnerBg = findViewById(R.id.kinset_bg);
        normalBg = findViewById(R.id.normal_bg);
        hostVolume = findViewById(R.id.volume_progress);
        hostAvatar = findViewById(R.id.host_avatar);
        hostName = findViewById(R.id.host_name);
        hostPopularity = findViewById(R.id.hot_text);
        hostLiveDuration = findViewById(R.id.live_duration);
        connectStateView = findViewById(R.id.connect_state);
        followBtnAnim = findViewById(R.id.follow_btn_animation);
        followBtn = findViewById(R.id.follow_btn);
        // Starts clickable; the click handler in bindUiData turns this off, and
        // updateFollowState(false) turns it back on.
        followBtn.setClickable(true);
        closeBtn = findViewById(R.id.close_btn);
        shareBtn = findViewById(R.id.share_btn);
        liveTags = findViewById(R.id.tags);
        rangeUserContainer = findViewById(R.id.range_user);
        rangeUserList = findViewById(R.id.range_users);
        rangeUserList.setOnUserClickListener(user -> {
            if (mInteractionListener != null) {
                mInteractionListener.onRangeUserClicked(user);
            }
        });
        globalRangFlipView = findViewById(R.id.global_rank);
        globalRangFlipView.setOnItemClickListener(info -> {
            if (mInteractionListener != null) {
                mInteractionListener.onFlipRankClick(info);
            }
        });
        onlineNum = findViewById(R.id.online_num);
    }

    /**
     * Expects a non-null info, and a non-null currentUser whenever hostInfo is set. Calling it
     * again replaces the click listeners rather than adding more.
     */
    public void bindUiData(RoomInfo info) {
        // The two backgrounds are always switched together, so exactly one of winnerBg and
        // normalBg is visible after binding.
        if (info.isWinnerOfWeek) {
            ViewCompat.setBackground(hostPopularity, ContextCompat.getDrawable(getContext(), R.drawable.bg_reliang_num));
            winnerBg.setVisibility(View.VISIBLE);
            normalBg.setVisibility(View.GONE);
        } else {
            // 切换回普通样式
            ViewCompat.setBackground(hostPopularity, ContextCompat.getDrawable(getContext(), R.drawable.live_hot_value));
            winnerBg.setVisibility(View.GONE);
            normalBg.setVisibility(View.VISIBLE);
        }

        if (info.hostInfo != null) {
            // Passes 35, 35 along with the avatar to QiniuUtil.fixQiniuServerUrl before loading
            // it.
            hostAvatar.setImageURI(QiniuUtil.fixQiniuServerUrl(info.hostInfo.avatar, 35, 35));
            hostAvatar.setOnClickListener(view -> {
                if (mInteractionListener != null) {
                    mInteractionListener.onAvatarClick(info.hostInfo);
                }
            });
            hostName.setText(info.hostInfo.nickname);
            // The follow button and its looping GIF appear only when permission is not 1 and the
            // host is not yet followed; otherwise the button is hidden.
            if (info.currentUser.permission != 1 && !info.hostInfo.isFollowed()) {
                GlideApp.with(this)
                        .asGif()
                        .load(Uri.parse("file:///android_asset/gifs/live_follow_particle.gif"))
                        .into(followBtnAnim);
                followBtn.setVisibility(View.VISIBLE);
                followBtn.setOnClickListener(view -> {
                    if (mInteractionListener != null) {
                        mInteractionListener.onFollowClicked(info.hostInfo.userId);
                    }
                    // Disabling the button after the first tap blocks repeated follow requests
                    // until updateFollowState reports the result.
                    followBtn.setClickable(false);
                });
            } else {
                followBtn.setVisibility(View.GONE);
            }
        }

        globalRangFlipView.setFlipData(info.flipDatas);

        hostPopularity.setText("总热量 " + info.popularity);
        hostLiveDuration.setText(info.duration);
        liveTags.setTagData(info.tags);
        // The container is shown even with no rank users; an empty or null list leaves the earlier
        // user data and width untouched.
        rangeUserContainer.setVisibility(View.VISIBLE);
        if (info.rangeUsers != null && !info.rangeUsers.isEmpty()) {
            rangeUserList.setUserData(info.rangeUsers);
            updateRankUserLayoutParam(info.rangeUsers.size());
        }
        closeBtn.setOnClickListener(view -> {
            if (mInteractionListener != null) {
                mInteractionListener.onClose();
            }
        });

        shareBtn.setOnClickListener(view -> {
            if (mInteractionListener != null) {
                mInteractionListener.onShare();
            }
        });

        onlineNum.setText(info.onLineAudienceNum);
        onlineNum.setOnClickListener(view -> {
            if (mInteractionListener != null) {
                mInteractionListener.onExpandRangeClicked();
            }
        });
    }

    /**
     * Unlike setFlipData in bindUiData, this passes a fresh rank list to updateFlipData.
     */
    public void updateFlipRank(List<LiveRankInfo> rankList) {
        globalRangFlipView.updateFlipData(rankList);
    }

    /**
     * Hiding needs no click change; showing again makes the button clickable so a failed follow
     * can be retried.
     */
    public void updateFollowState(boolean isFollowed) {
        if (isFollowed) {
            followBtn.setVisibility(View.GONE);

        } else {
            followBtn.setVisibility(View.VISIBLE);
            followBtn.setClickable(true);
        }
    }

    public void updateRoomPopularity(String popularity) {
        hostPopularity.setText("总热量 " + popularity);
    }

    public void updateRoomOnlineNumber(String onlineNumber) {
        onlineNum.setText(onlineNumber);
    }

    /**
     * Null and empty both clear the list and reset the width, because a count of 0 gives
     * WRAP_CONTENT.
     */
    public void updateRoomContributionRank(List<User> users) {
        rangeUserContainer.setVisibility(View.VISIBLE);
        if (users == null || users.isEmpty()) {
            rangeUserList.setUserData(Collections.EMPTY_LIST);
            updateRankUserLayoutParam(0);
        } else {
            rangeUserList.setUserData(users);
            updateRankUserLayoutParam(users.size());
        }
    }

    private void updateRankUserLayoutParam(int userCount) {
        // More than three users caps the width at two slots of dp2px(25)+dp2px(5) each. For
        // example, 4 users gives (dp2px(25)+dp2px(5))*2, while 3 users wraps content.
        int newWidth = userCount > 3 ? (DisplayUtils.dp2px(25) + DisplayUtils.dp2px(5)) * 2 : LayoutParams.WRAP_CONTENT;
        // The cast requires the list's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rangeUserList.getLayoutParams();
        // Layout params are reassigned only on a real change, which avoids a relayout on every
        // update with the same count.
        if (p.width != newWidth) {
            p.width = newWidth;
            rangeUserList.setLayoutParams(p);
        }
    }

    public void updateHostVolume(@IntRange(from = 0, to = 100) int volume) {
        if (volume < 0) volume = 0;
        if (volume > 100) volume = 100;
        hostVolume.setProgress(volume);
    }

    public void updateLiveTime(String duration) {
        hostLiveDuration.setText(duration);
    }

    /**
     * Remembers the last applied state so that repeated identical updates skip the view work.
     */
    private ConnectState lastConnectState = null;

    public void updateConnectState(ConnectState connectState) {
        if (connectState == null) {
            return;
        }
        // Identity comparison is enough for enum constants; null was already filtered out, so
        // lastConnectState only ever holds a real state.
        if (connectState == lastConnectState) {
            return;
        }
        lastConnectState = connectState;
        if (connectState == ConnectState.CONNECTED) {
            connectStateView.setVisibility(View.GONE);
        } else {
            connectStateView.setVisibility(View.VISIBLE);
            // Any state other than IDLE or CONNECTING shows the view but keeps whatever text it
            // last had.
            if (connectState == ConnectState.IDLE) {
                connectStateView.setText("等待连接…");
            } else if (connectState == ConnectState.CONNECTING) {
                connectStateView.setText("连接中…");
            }
        }
    }

    /**
     * Passing null detaches the listener; later taps are then silently ignored.
     */
    public void setInteractionListener(InteractionListener listener) {
        mInteractionListener = listener;
    }

    public boolean isContributionRankEmpty() {
        // Treats the rank as empty when the list has no children or when its first child, which
        // must be a ViewGroup, has none of its own.
        return rangeUserList.getChildCount() <= 0 || ((ViewGroup)rangeUserList.getChildAt(0)).getChildCount() == 0;
    }

    /**
     * Callbacks for the header's taps; each is fired on the main thread from a view click handler.
     */
    public interface InteractionListener {

        void onAvatarClick(User hostInfo);

        void onFollowClicked(String userId);

        void onRangeUserClicked(User user);

        void onExpandRangeClicked();

        void onFlipRankClick(LiveRankInfo info);

        void onShare();

        void onClose();
    }
}
