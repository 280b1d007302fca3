/*
 * Combines a MovieManageHeaderView in read-only mode with an author row (avatar, name, level,
 * follow button) and a ViewerRewardView, all filled by setData from one ArtSerialInfo. The
 * constructor wires the inner header's play callback and the reward view's callbacks to relays.
 * These relays look up this view's own listeners at click time, so setOnPlayVideo and
 * setOnRewordListener may be called before or after setData. The follow button keeps its followed
 * state in its view tag: setFollowState writes it, and followAuthor reads it to choose between
 * following and unfollowing.
 */
package com.evneren.gugu.module.movie.serial.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.UserFollowUserApi;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.module.comic.serials.view.ViewerRewardView;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;

public class MovieOuterHeaderView extends LinearLayout {

    private MovieManageHeaderView headerView;

    private LinearLayout llMyInfo;
    private UserAvatar imgAuthor;
    private TextView tvUsername;
    private UserLevelView ulvLevel;
    private Button btnFollow;
    protected ViewerRewardView rewardView;

    private UserFollowUserApi userFollowUserApi;
    private OnPlayVideo mOnPlayVideo;
    private OnRewordListener mOnRewordListener;

    public MovieOuterHeaderView(Context context) {
        this(context, null);
    }

    public MovieOuterHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieOuterHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_movie_out_header, this);

        headerView = findViewById(R.id.header_common);
        // Registered in the constructor so the inner header has a play listener before any setData
        // call, which it needs in order to attach its play click handler; the relay reads
        // mOnPlayVideo only when the icon is tapped.
        headerView.setOnPlayVideo(new MovieManageHeaderView.OnPlayVideo() {
            @Override
            public void playVideo(String url) {
                if (mOnPlayVideo != null) {
                    mOnPlayVideo.playVideo(url);
                }
            }
        });

        llMyInfo = findViewById(R.id.ll_my_info);
        imgAuthor = findViewById(R.id.imgAuthor);
        tvUsername = findViewById(R.id.tv_user);
        ulvLevel = findViewById(R.id.ulv_level);
        btnFollow = findViewById(R.id.btn_follow);
        rewardView = findViewById(R.id.reward);
        // Both reward actions, the list tap and the reward tap, go to the same single onClick of
        // OnRewordListener, so the listener receives no sign of which one fired.
        rewardView.setOnActionListener(new ViewerRewardView.OnActionListener() {
            @Override
            public void onRewardListCLick(@NonNull ArtSerialInfo artSerialInfo) {
                if (mOnRewordListener != null) {
                    mOnRewordListener.onClick(artSerialInfo);
                }
            }

            @Override
            public void onDoRewardClick(@NonNull ArtSerialInfo info) {
                if (mOnRewordListener != null) {
                    mOnRewordListener.onClick(info);
                }
            }
        });

        // One API instance per view, reused by every follow or unfollow tap.
        userFollowUserApi = new UserFollowUserApi(context);
    }

    public void setOnRewordListener(OnRewordListener listener) {
        this.mOnRewordListener = listener;
    }

    public void setData(@NonNull final ArtSerialInfo artSerialInfo) {
        // The true argument sets read-only mode, so the inner header shows the level badge without
        // attaching a click handler to it.
        headerView.setData(artSerialInfo, true);

        // Without author info the whole author row is made INVISIBLE, keeping its height in the
        // layout.
        if (artSerialInfo.authorInfo != null) {
            final User user = artSerialInfo.authorInfo;
            llMyInfo.setVisibility(VISIBLE);

            imgAuthor.setUserAvatar(user.isVip(), TPUtil.parseAvatarForSize50(user.avatar));
            imgAuthor.setIdentity(user.identityLevel);
            imgAuthor.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsUtil.trackEvent("sy51");
                    AnotherNewActivity.open(new ContextProxy(getContext()), user.userId, 3);
                }
            });

            tvUsername.setText(user.nickname);
            ulvLevel.setLevel(user.userLevel);

            // The initial look and tag come from the author's followed flag and are set before the
            // visibility check, so the tag exists whenever followAuthor runs for this data.
            setFollowState(user.isFollowed());
            // The follow button is hidden when the author's id matches the signed-in user's id;
            // TextUtils.equals also counts two null ids as equal.
            if (TextUtils.equals(artSerialInfo.authorInfo.userId, SettingsManagement.getUserId())) {
                btnFollow.setVisibility(GONE);
            } else {
                btnFollow.setVisibility(VISIBLE);
                btnFollow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A user who is not logged in is sent to the welcome screen instead of
                        // reaching the API.
                        if (!SettingsManagement.isLogin()) {
                            WelcomeActivity.openWelcome(getContext(), true);
                            return;
                        }
                        followAuthor(user.userId);
                    }
                });
            }
        } else {
            llMyInfo.setVisibility(INVISIBLE);
        }

        rewardView.setData(artSerialInfo);
        rewardView.showTips(true);
    }

    /**
     * Stores the state as a Boolean tag so followAuthor can read it back; the background and text
     * are chosen to match.
     */
    private void setFollowState(boolean isFollowed) {
        if (isFollowed) {
            btnFollow.setBackgroundResource(R.drawable.gugu_button_corner_gray);
            btnFollow.setText(R.string.has_follow);
        } else {
            btnFollow.setBackgroundResource(R.drawable.gugu_button_corner);
            btnFollow.setText(R.string.aa_addfollow);
        }
        btnFollow.setTag(isFollowed);
    }

    private void followAuthor(@NonNull final String authorId) {
        // A missing tag counts as not followed.
        Object tag = btnFollow.getTag();
        boolean isFollowed = tag != null ? (boolean) btnFollow.getTag() : false;
        // When already followed, the call passes "1" with no callback; otherwise it passes "0"
        // with a callback whose only action is the analytics event in onFollow.
        if (isFollowed) {
            // 取消关注
            userFollowUserApi.followOne(authorId, "1", null);
        } else {
            // 关注
            userFollowUserApi.followOne(authorId, "0", new UserFollowUserApi.iUserFollowUserCallback() {
                @Override
                public void onFollowUserAlerts(Alerts alerts) {

                }

                @Override
                public void onFollow() {
                    AnalyticsUtil.trackEvent("sy50");
                }

                @Override
                public void onUnFollow() {

                }
            });
        }
        // The button flips right away, without waiting for any API callback. For example, a tag of
        // false switches to the followed style and stores true, so the next tap takes the unfollow
        // branch.
        setFollowState(!isFollowed);
    }

    public void setOnPlayVideo(OnPlayVideo onPlayVideo) {
        this.mOnPlayVideo = onPlayVideo;
    }

    /**
     * A separate interface from the inner header's OnPlayVideo; the relay set up in the
     * constructor bridges the two.
     */
    public interface OnPlayVideo {
        void playVideo(String url);
    }

    /**
     * Receives the serial info for both reward actions.
     */
    public interface OnRewordListener {
        void onClick(@NonNull ArtSerialInfo artSerialInfo);
    }
}
