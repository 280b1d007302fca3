/*
 * Binds one movie-series header row: it reads data.serialInfo, fills the play button, background
 * and title images, like and read counts and the author's avatar and follow button, and wires each
 * clickable view to a Listener call preceded by an analytics event. The Listener passed at
 * construction receives every user action, so the hosting screen decides what play, open-homepage
 * and follow do. Each bind resets views that an earlier binding may have changed, including
 * clearing click listeners where data is missing.
 */
package com.evneren.gugu.module.star.followed;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.movie.MovieSerial;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

/**
 * 影集
 */
class MovieSection extends AdapterItem<FollowedUpdateForMenTeamFragment.MovieData> {

    /**
     * Single receiver for all three user actions raised from this row; it is assigned only in the
     * constructor.
     */
    private @NonNull
    Listener listener;

    interface Listener {
        void followOrUnfollowUser(@NonNull UserInfo userInfo);

        void openUserHomepage(@NonNull UserInfo userInfo);

        void playMovieCoverVideo(@NonNull MovieSerial serialInfo);
    }

    MovieSection(@NonNull Listener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, final @NonNull FollowedUpdateForMenTeamFragment.MovieData data, int position) {
        ImageView playMovieBtn = helper.getView(R.id.play_movie_btn);
        SimpleDraweeView backgroundImg = helper.getView(R.id.background_image);
        SimpleDraweeView titleImg = helper.getView(R.id.title_image);
        TextView likeNums = helper.getView(R.id.like_nums);
        TextView viewNums = helper.getView(R.id.view_nums);
        UserAvatar userAvatarView = helper.getView(R.id.user_avatar);
        TextView followBtn = helper.getView(R.id.follow_btn);

        // With no series info nothing below runs, so the views keep whatever an earlier binding
        // left in them.
        if (data.serialInfo == null) {
            return;
        }
        // A null or empty video URL hides the play button and drops its listener, so a handler
        // from an earlier binding cannot fire.
        if (TextUtils.isEmpty(data.serialInfo.getVideoUrl())) {
            playMovieBtn.setVisibility(View.GONE);
            playMovieBtn.setOnClickListener(null);
        } else {
            playMovieBtn.setVisibility(View.VISIBLE);
            playMovieBtn.setOnClickListener(v -> {
                AnalyticsUtil.trackEvent("oxqh6");
                listener.playMovieCoverVideo(data.serialInfo);
            });
        }

        // Maps an empty string to null; in both cases the check below falls back to the bundled
        // drawable.
        String bgUrl = TextUtils.isEmpty(data.serialInfo.getRoleVoteImage()) ? null : data.serialInfo.getRoleVoteImage();
        if (! TextUtils.isEmpty(bgUrl)) {
            // The URL goes to fixQiniuServerUrl with a requested size of 375 by 542; the title
            // image uses 120 by 28 and the avatar 50 by 50.
            backgroundImg.setImageURI(QiniuUtil.fixQiniuServerUrl(bgUrl, 375, 542));
        } else {
            backgroundImg.setImageURI(UriUtil.getUriForResourceId(R.drawable.img5));
        }

        if (! TextUtils.isEmpty(data.serialInfo.getUpdateUrl())) {
            titleImg.setImageURI(QiniuUtil.fixQiniuServerUrl(data.serialInfo.getUpdateUrl(), 120, 28));
        } else {
            titleImg.setImageURI(UriUtil.getUriForResourceId(R.drawable.title2));
        }

        likeNums.setText(StringUtils.formatUnit(data.serialInfo.getLikeNum()));
        viewNums.setText(StringUtils.formatUnit(data.serialInfo.getReadNum()));
        UserInfo user = data.serialInfo.getUserInfo();
        // Without a user, the avatar, identity, label and both listeners are reset, so nothing
        // from an earlier row shows or reacts to taps.
        if (user != null) {
            userAvatarView.setUserAvatar(user.isVip == 1, QiniuUtil.fixQiniuServerUrl(user.avatar, 50, 50));
            userAvatarView.setIdentity(user.identityLevel);
            // hasFollow equal to 1 picks the followed label, and any other value shows the follow
            // prompt. Only the label is set here; the follow request itself is left to the
            // Listener.
            followBtn.setText(user.hasFollow == 1 ? "已关注" : "+关注");
            userAvatarView.setOnClickListener(v -> {
                AnalyticsUtil.trackEvent("oxqh7");
                listener.openUserHomepage(user);
            });
            followBtn.setOnClickListener(v -> {
                AnalyticsUtil.trackEvent("oxqh8");
                listener.followOrUnfollowUser(user);
            });
        } else {
            userAvatarView.setUserAvatar(false, Uri.EMPTY);
            userAvatarView.setIdentity(-1);
            followBtn.setText("+关注");
            userAvatarView.setOnClickListener(null);
            followBtn.setOnClickListener(null);
        }
    }

    @Override
    protected int getLayoutResId(@NonNull FollowedUpdateForMenTeamFragment.MovieData data) {
        return R.layout.item_men_team_follow_update_header;
    }
}
