/*
 * Shows the reader-facing header of a serial: cover, title, view and like counts, level, an author
 * row with a follow button, the first joined channel, and an embedded ViewerRewardView. setData
 * binds all of these from one ArtSerialInfo. Both reward callbacks from the embedded view are
 * passed to a single OnRewordListener. The follow state is stored as the follow button's tag:
 * setFollowState writes it and followAuthor reads it. followAuthor sends the request through
 * UserFollowUserApi and flips the button straight away. Tapping the avatar or the channel row
 * opens another screen through ContextProxy.
 */
package com.evneren.gugu.module.comic.serials.view;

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

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.UserFollowUserApi;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.module.drama.SerialLevelView;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.channel.controllers.ComicBelongChannelListActivityController;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.StringUtils;

import java.util.List;

public class ViewerHeaderView extends LinearLayout {
    private SimpleDraweeView blurImg;
    private TextView tvName;
    private SerialLevelView serialLevelView;
    private TextView viewNum;
    private TextView likeNum;


    // 用户信息部分
    private LinearLayout llMyInfo;
    private UserAvatar imgAuthor;
    private TextView tvUsername;
    private UserLevelView ulvLevel;
    private Button btnFollow;

    // 频道
    private View llChannel;
    private SimpleDraweeView sdvChannel;
    private TextView tvChannelName;

    // 奖励
    protected ViewerRewardView rewardView;
    /**
     * Gets both the reward-list tap and the do-reward tap from rewardView; when it is null, both
     * are ignored.
     */
    private OnRewordListener mOnRewordListener;

    /**
     * Created once for each view, using the view's context, and reused for every follow tap.
     */
    private UserFollowUserApi userFollowUserApi;

    public ViewerHeaderView(Context context) {
        this(context, null);
    }

    public ViewerHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewerHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.component_comic_serial_viewer_header, this);
        // Stacks the inflated sections vertically.
        setOrientation(LinearLayout.VERTICAL);

        blurImg = findViewById(R.id.serials_vague_bg);
        tvName = findViewById(R.id.serials_title);
        viewNum = findViewById(R.id.view_num);
        likeNum = findViewById(R.id.like_num);
        serialLevelView = findViewById(R.id.level_icon);
        // 用户信息部分
        llMyInfo = findViewById(R.id.ll_my_info);
        imgAuthor = findViewById(R.id.imgAuthor);
        tvUsername = findViewById(R.id.tv_user);
        ulvLevel = findViewById(R.id.ulv_level);
        btnFollow = findViewById(R.id.btn_follow);

        // 频道部分
        llChannel = findViewById(R.id.ll_channel);
        sdvChannel = findViewById(R.id.sdv_channel);
        tvChannelName = findViewById(R.id.tv_channel_name);

        // 奖励部分
        rewardView = findViewById(R.id.reward);
        // Installed once here and reads mOnRewordListener only when a tap happens, so
        // setOnRewordListener can be called at any point.
        rewardView.setOnActionListener(new ViewerRewardView.OnActionListener() {
            @Override
            public void onRewardListCLick(@NonNull ArtSerialInfo groupInfo) {
                if (mOnRewordListener != null) {
                    mOnRewordListener.onClick(groupInfo);
                }
            }

            @Override
            public void onDoRewardClick(@NonNull ArtSerialInfo groupInfo) {
                if (mOnRewordListener != null) {
                    mOnRewordListener.onClick(groupInfo);
                }
            }
        });
        userFollowUserApi = new UserFollowUserApi(context);
    }

    /**
     * Expects to be called after construction and may be called again to rebind; each call
     * replaces the click listeners, which capture this data.
     */
    public void setData(@NonNull final ArtSerialInfo data) {
        setSerialsTitleImg(data.groupCoverUrl);
        tvName.setText(data.groupTitle);
        viewNum.setText(StringUtils.formatUnit(data.viewNum));
        likeNum.setText(StringUtils.formatUnit(data.likeNum));

        // 用户信息
        if (data.authorInfo != null) {
            final User user = data.authorInfo;
            llMyInfo.setVisibility(View.VISIBLE);
            // The avatar image goes through TPUtil.parseAvatarForSize50, and setUserAvatar is also
            // passed the author's VIP flag.
            imgAuthor.setUserAvatar(user.isVip(), TPUtil.parseAvatarForSize50(user.avatar));
            imgAuthor.setIdentity(user.identityLevel);
            imgAuthor.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics event is recorded before navigation starts.
                    trackAvatarClick();
                    AnotherNewActivity.open(new ContextProxy(getContext()), user.userId, 3);
                }
            });
            tvUsername.setText(user.nickname);
            ulvLevel.setLevel(user.userLevel);
            // Runs before the own-author check, so the tag is set even when the button ends up
            // hidden.
            setFollowState(user.isFollowed());
            // TextUtils.equals treats two nulls as equal, so the button is also hidden when both
            // the author id and the stored user id are null.
            if (TextUtils.equals(data.authorInfo.userId, SettingsManagement.getUserId())) {
                btnFollow.setVisibility(View.GONE);
            } else {
                btnFollow.setVisibility(View.VISIBLE);
                btnFollow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A signed-out user is sent to the welcome screen, and no request is sent
                        // and no state is changed.
                        if (!SettingsManagement.isLogin()) {
                            WelcomeActivity.openWelcome(getContext(), true);
                            return;
                        }
                        followAuthor(user.userId);
                    }
                });
            }
        } else {
            // INVISIBLE keeps the row's space in the layout, unlike GONE.
            llMyInfo.setVisibility(View.INVISIBLE);
        }

        List<Channel> joinedChannels = data.joinedChannels;
        if (joinedChannels != null && !joinedChannels.isEmpty()) {
            llChannel.setVisibility(View.VISIBLE);
            // Only the first joined channel is shown, however many the list holds.
            final Channel channel = joinedChannels.get(0);
            sdvChannel.setImageURI(TPUtil.parseAvatarForSize30(channel.title_image));
            tvChannelName.setText(channel.title);
            llChannel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the serial's groupId rather than a channel id, so the opened screen
                    // depends on the serial.
                    openBelongChannel(data.groupId);
                }
            });
        } else {
            llChannel.setVisibility(View.INVISIBLE);
        }
        serialLevelView.setData(data.level, false, true);
        serialLevelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rewardView.setData(data);
        // This header always shows the reward tip view.
        rewardView.showTips(true);
    }

    /**
     * Protected, so a subclass can change where a channel tap leads.
     */
    protected void openBelongChannel(@NonNull String groupId) {
        ComicBelongChannelListActivityController.read(new ContextProxy(getContext()), groupId, 1);
    }

    /**
     * Writes both the button style and a Boolean tag; followAuthor relies on that tag, so any
     * state change must go through this method.
     */
    private void setFollowState(boolean isAddFollow) {
        if (isAddFollow) {
            btnFollow.setBackgroundResource(R.drawable.gugu_button_corner_gray);
            btnFollow.setText(R.string.has_follow);
        } else {
            btnFollow.setBackgroundResource(R.drawable.gugu_button_corner);
            btnFollow.setText(R.string.aa_addfollow);
        }
        btnFollow.setTag(isAddFollow);
    }

    private void setSerialsTitleImg(@NonNull String groupCoverUrl) {
        blurImg.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(groupCoverUrl, 360, 225));
    }

    private void followAuthor(@NonNull String targetId) {
        // A button with no tag is treated as not followed.
        boolean isAddFollow = false;
        if (btnFollow.getTag() != null) {
            isAddFollow = (boolean) btnFollow.getTag();
        }
        // Receives the new state, and tractFollow records an event only when that state is
        // followed.
        tractFollow(!isAddFollow);
        // Example: with the tag true, "1" is sent and the button switches to the not-followed
        // style. With false, "0" is sent. Because the callback is null, the result of the request
        // is never seen here.
        if (isAddFollow) {
            userFollowUserApi.followOne(targetId, "1", null);
        } else {
            userFollowUserApi.followOne(targetId, "0", null);
        }
        // The button flips right after the request is sent, without waiting for any response.
        setFollowState(!isAddFollow);
    }

    /**
     * Protected, so a subclass can replace or suppress the event; the event is recorded only when
     * isFollow is true.
     */
    protected void tractFollow(boolean isFollow) {
        if (isFollow)
            AnalyticsUtil.trackEvent("sy117");
    }

    protected void trackAvatarClick() {
        AnalyticsUtil.trackEvent("sy116");
    }

    public void setOnRewordListener(OnRewordListener onRewordListener) {
        mOnRewordListener = onRewordListener;
    }

    public interface OnRewordListener {
        void onClick(@NonNull ArtSerialInfo groupInfo);
    }
}
