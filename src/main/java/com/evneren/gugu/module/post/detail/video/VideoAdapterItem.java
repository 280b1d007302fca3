/*
 * Shows one video post per list row, with the post's text, author, like, comment and follow
 * controls, and an inline player. VideoHolder sends every user action to a Listener supplied by
 * the host, and reads player state itself. onBindData fills the text and cover and gives the
 * player its options, resetVideoPath sets the source, and start, pause and stop drive playback.
 * While playing, a one-second RxJava timer moves the seek bar and time labels. The timer and the
 * seek bar listener share mDuration and mDisposable, and each holder keeps its own pair.
 */
package com.evneren.gugu.module.post.detail.video;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.square.SquarePostInfo;
import com.evneren.gugu.data.model.square.SquarePostRegionInfo;
import com.evneren.gugu.data.model.square.SquarePostVideoInfo;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.BasicViewHolder;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

class VideoAdapterItem extends AdapterItem<SquarePostInfo> {

    /**
     * Shared by every holder this item creates; each click handler checks it for null before
     * calling it.
     */
    private Listener listener;

    VideoAdapterItem(@NonNull Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    protected VideoHolder onCreateViewHolder(@NonNull View itemView) {
        return new VideoHolder(itemView);
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int position) {
        // Only records the position as the view tag; the post's fields are filled in
        // VideoHolder.onBindData.
        helper.itemView.setTag(position);
    }

    /**
     * Builds the player options. The timeout, retry, fast-open, accurate-seek and log values are
     * fixed, and only prefer-format and mediacodec depend on videoPath. For example "a/b.mp4"
     * gives prefer-format 2 and mediacodec 0, while null gives mediacodec 0 and no prefer-format.
     */
    static private AVOptions createAVOptions(@Nullable String videoPath) {
        AVOptions options = new AVOptions();
        options.setInteger("timeout", 10 * 1000);
        int isLiveStreaming = 0;
        options.setInteger("live-streaming", isLiveStreaming);
        int retryTimes = 5;
        options.setInteger("open-retry-times", retryTimes);
        options.setInteger("fast-open", 1);
        if (videoPath != null) {
            // Only the part after the last dot is compared. "clip.m3u8" takes the m3u8 branch,
            // and a path with no dot gets mediacodec 0 and no prefer-format.
            String[] strings = videoPath.split("\\.");
            if (strings.length > 1) {
                if (TextUtils.equals(strings[strings.length - 1], "m3u8")) {
                    options.setInteger("prefer-format", 1);
                    options.setInteger("mediacodec", 2);
                } else {
                    options.setInteger("prefer-format", 2);
                    options.setInteger("mediacodec", 0);
                }
            } else {
                options.setInteger("mediacodec", 0);
            }
        } else {
            options.setInteger("mediacodec", 0);
        }
        options.setInteger("accurate-seek", 1);
        options.setInteger("log-level", 4);
        return options;
    }

    @Override
    protected int getLayoutResId(@NonNull SquarePostInfo data) {
        return R.layout.item_post_detail_video;
    }

    /**
     * Callbacks to the host screen. onCheckWifi fires on every timer tick while playing, and
     * onShowWifi fires when play is requested but the Wi-Fi condition in onChangePlayState fails.
     */
    interface Listener {
        void onClickBack();
        void onClickMore(@NonNull SquarePostInfo info);
        void onClickLike(String postId);
        void onClickShare(@NonNull SquarePostInfo info);
        void onClickComment(String postId, int commentCount);
        void onClickUser(String userId);
        void onClickSource(@NonNull SquarePostRegionInfo info);
        void onClickFollow(@NonNull UserInfo userInfo);
        void onShowWifi();
        void onCheckWifi();
    }

    /**
     * One per row view; owns that row's player and its progress timer.
     */
    class VideoHolder extends BasicViewHolder<SquarePostInfo> {

        private ImageView ivTitleBarBack;
        private ImageView ivTitleBarMore;
        private TextView tvPostTitle;
        private TextView tvPostDesc;

        private TextView tvPostSource;

        private UserAvatar mUserAvatar;
        private TextView mBtnLike;
        private TextView mBtnComment;
        private View btnShare;
        private ImageView ivFollow;

        private ViewGroup layoutVideo;

        private PLVideoTextureView videoView;

        private ImageButton ivPausePlay;
        private ImageButton ivPlay;
        private ViewGroup layoutBottomProgress;
        private SimpleDraweeView sdvCover;
        private SeekBar seekbarProgress;
        private TextView tvCurrentTime;
        private TextView tvEndTime;

        /**
         * The running progress timer, null until the first start(); it is replaced on each start
         * and disposed on pause, stop and seek-bar touch.
         */
        private Disposable mDisposable;
        /**
         * Last duration read by the timer in milliseconds, 0 before the first tick, so a drag made
         * before then maps to position 0.
         */
        private long mDuration;

        /**
         * Copy of the bound post's id; null until the first bind.
         */
        private String postId;

        @SuppressLint("ClickableViewAccessibility")
        VideoHolder(@NonNull View itemView) {
            super(itemView);
            ivTitleBarBack = (ImageView) itemView.findViewById(R.id.iv_title_bar_back);
            ivTitleBarMore = (ImageView) itemView.findViewById(R.id.iv_title_bar_more);
            tvPostTitle = (TextView) itemView.findViewById(R.id.tv_post_title);
            tvPostDesc = (TextView) itemView.findViewById(R.id.tv_post_desc);
            tvPostSource = (TextView) itemView.findViewById(R.id.tv_post_source);
            layoutVideo = (ViewGroup) itemView.findViewById(R.id.layout_video);
            videoView = (PLVideoTextureView) itemView.findViewById(R.id.video_texture_view);
            sdvCover = (SimpleDraweeView) itemView.findViewById(R.id.cover_image);
            ivPausePlay = (ImageButton) itemView.findViewById(R.id.image_pause_play);
            // Shown here but hidden again by hidePausePlayView at every bind.
            ivPausePlay.setVisibility(View.VISIBLE);
            ivPlay = (ImageButton) itemView.findViewById(R.id.bottom_play);
            mUserAvatar = (UserAvatar) itemView.findViewById(R.id.user_avatar);
            mBtnLike = (TextView) itemView.findViewById(R.id.btn_like);
            mBtnComment = (TextView) itemView.findViewById(R.id.btn_comment);
            btnShare = itemView.findViewById(R.id.btn_share);
            ivFollow = (ImageView) itemView.findViewById(R.id.is_follow);
            layoutBottomProgress = (ViewGroup) itemView.findViewById(R.id.layout_bottom_progress);
            seekbarProgress = (SeekBar) itemView.findViewById(R.id.controller_progress_bar);
            seekbarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is in thousandths of the duration, matching setMax(1000) below:
                    // duration 120000 and progress 250 give 30000, shown as "00:30".
                    long newPosition = (mDuration * progress) / 1000L;
                    String time = generateTime(newPosition);
                    if (tvCurrentTime != null) {
                        tvCurrentTime.setText(time);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stops the timer so its ticks do not move the thumb during the drag; the
                    // seek-complete listener set in start() starts a new one.
                    mDisposable.dispose();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Uses the same thousandths scale as onProgressChanged; progress 500 of a
                    // 90000 duration seeks to 45000.
                    videoView.seekTo((mDuration * seekBar.getProgress()) / 1000L);
                }
            });
            seekbarProgress.setThumbOffset(1);
            // 1000 steps match the 1000L scaling used in the seek listener and the timer.
            seekbarProgress.setMax(1000);
            tvEndTime = (TextView) itemView.findViewById(R.id.controller_end_time);
            tvCurrentTime = (TextView) itemView.findViewById(R.id.controller_current_time);

            ivTitleBarBack.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClickBack();
                }
            });
            ivTitleBarMore.setOnClickListener(v -> {
                if (listener != null) {
                    SquarePostInfo info = getData();
                    if (info == null) return;
                    listener.onClickMore(info);
                }
            });
            // Tapping the video area and tapping the bottom play button both toggle play state.
            layoutVideo.setOnClickListener(v -> onChangePlayState());
            ivPlay.setOnClickListener(v -> onChangePlayState());
            btnShare.setOnClickListener(v -> {
                if (listener != null) {
                    SquarePostInfo data = getData();
                    if (data == null) return;
                    listener.onClickShare(data);
                }
            });
            mBtnComment.setOnClickListener(v -> {
                if (listener != null) {
                    // Passes the count held in the bound post, which changeCommentNum keeps up to
                    // date.
                    listener.onClickComment(getData().id, getData().commentNum);
                }
            });
            mBtnLike.setOnClickListener(v -> {
                if (listener != null) {
                    // Only logged-in users can like; others are sent to the welcome screen and
                    // nothing is changed.
                    if (SettingsManagement.isLogin()) {
                        // Optimistic update: the post is marked as liked and the count is bumped
                        // locally before any server reply. It only acts while hasLike is 0, so
                        // repeated taps send one like and add one to the count (the listener
                        // counts it in the post's data).
                        if (getData().hasLike == 0) {
                            listener.onClickLike(getData().id);
                            getData().hasLike = 1;
                            Drawable drawable = ContextCompat.getDrawable(mBtnLike.getContext(), R.drawable.icon_like_80_pre);
                            if (drawable != null) {
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            }
                            mBtnLike.setCompoundDrawables(null, drawable, null, null);
                            mBtnLike.setText(StringUtils.formatUnit(getData().likeNum));
                        }
                    } else {
                        WelcomeActivity.openWelcome(v.getContext(), false);
                    }
                }
            });
            mUserAvatar.setOnClickListener(v -> {
                if (listener != null) {
                    // Sends the author's id, read from the bound post at click time.
                    listener.onClickUser(getData().userInfo.id);
                }
            });
            ivFollow.setOnClickListener(v -> {
                if (listener != null) {
                    SquarePostInfo info = getData();
                    if (info == null || info.userInfo == null) return;
                    listener.onClickFollow(info.userInfo);
                }
            });
            tvPostSource.setOnClickListener(v -> {
                SquarePostInfo info = getData();
                if (listener != null && info != null && info.regionInfo != null) {
                    listener.onClickSource(info.regionInfo);
                }
            });
        }

        /**
         * Resets the overlay, fills the text, counts and icons, and gives the player its options
         * and cover. It does not set the video path, which resetVideoPath does.
         */
        @Override
        public void onBindData(@NonNull SquarePostInfo info) {
            super.onBindData(info);
            hidePausePlayView();
            this.postId = info.id;
            tvPostTitle.setText(getPostTitle(info));
            tvPostDesc.setText(info.content);
            if (info.regionInfo != null) {
                tvPostSource.setVisibility(View.VISIBLE);
                // Shows the region title with a "# " prefix, for example "# Travel".
                tvPostSource.setText("# " + info.regionInfo.title);
            } else {
                // INVISIBLE rather than GONE, so the layout keeps its space when there is no
                // region.
                tvPostSource.setVisibility(View.INVISIBLE);
            }
            SquarePostVideoInfo videoInfo = info.videoInfo;
            videoView.setDisplayOrientation(0);
            // Options depend on the raw videoUrl extension; see createAVOptions.
            videoView.setAVOptions(VideoAdapterItem.createAVOptions(videoInfo.videoUrl));
            // The player shows sdvCover until start()'s info listener hides it.
            videoView.setCoverView(sdvCover);

            // The cover URI is built from the video URL at the screen width in dp, with height 0.
            Uri imageUri = QiniuUtil.getQiniuVideoCoverImageUri(videoInfo.videoUrl, DisplayUtils.getWidthDp(), 0);
            // Decodes the cover resized to the video's reported width and height.
            loadImage(sdvCover, imageUri, videoInfo.width, videoInfo.height);

            mUserAvatar.setUserAvatar(info.userInfo.isVip == 1, TPUtil.parseAvatarForSize81(info.userInfo.avatar));
            mUserAvatar.setIdentity(info.userInfo.identityLevel);
            // A hasLike value other than 0 or 1 leaves the button's existing drawable, which may
            // come from the post this row showed before.
            Drawable drawable = null;
            if (info.hasLike == 0) {
                drawable = ContextCompat.getDrawable(mBtnLike.getContext(), R.drawable.icon_like_80);
                if (drawable != null)
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            } else if (info.hasLike == 1) {
                drawable = ContextCompat.getDrawable(mBtnLike.getContext(), R.drawable.icon_like_80_pre);
                if (drawable != null)
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            if (drawable != null) {
                mBtnLike.setCompoundDrawables(null, drawable, null, null);
            }
            mBtnLike.setText(StringUtils.formatUnit(info.likeNum));
            mBtnComment.setText(StringUtils.formatUnit(info.commentNum));
            // In the same way, a hasFollow value other than 0 or 1 keeps the previous icon.
            if (info.userInfo.hasFollow == 0) {
                ivFollow.setImageResource(R.drawable.icon_unfollow_40);
            } else if (info.userInfo.hasFollow == 1) {
                ivFollow.setImageResource(R.drawable.icon_follow_40);
            }
        }

        @Override
        public SquarePostInfo getData() {
            return data;
        }

        @Nullable
        public String getPostId() {
            return postId;
        }

        /**
         * Prefixes badges in a fixed order: top, hot, selected, official, then the title. Hot is
         * skipped when selected is set, so those two never appear together; isTop 1 with
         * isSelected 1 gives top, selected, title.
         */
        private CharSequence getPostTitle(SquarePostInfo info) {
            HtmlStringBuilder builder = new HtmlStringBuilder();
            if (info.isTop == 1) {
                builder.appendDrawable(R.drawable.icon_ding).appendSpace();
            }
            if (info.isPopular == 1 && info.isSelected == 0) {
                builder.appendDrawable(R.drawable.icon_post_hot).appendSpace();
            }
            if (info.isSelected == 1) {
                builder.appendDrawable(R.drawable.icon_post_jing).appendSpace();
            }
            if (info.isOfficial == 1) {
                builder.appendDrawable(R.drawable.icon_post_official).appendSpace();
            }
            builder.appendStr(info.title);
            return builder.build();
        }

        /**
         * Writes the new count into the post so later clicks pass it on, then updates the label.
         * The label here uses String.valueOf, while binding uses StringUtils.formatUnit.
         */
        public void changeCommentNum(int commentNum) {
            {
                if (getData() != null) {
                    getData().commentNum = commentNum;
                }
            }
            if (mBtnComment != null) {
                mBtnComment.setText(String.valueOf(commentNum));
            }
        }

        /**
         * Mirrors the follow state into the post's userInfo, which must be non-null when data is
         * set, and swaps the icon to match.
         */
        public void setFollowUser(boolean hasFollow) {
            if (getData() != null) {
                getData().userInfo.hasFollow = hasFollow ? 1 : 0;
            }
            if (ivFollow != null) {
                ivFollow.setImageResource(hasFollow ? R.drawable.icon_follow_40 : R.drawable.icon_unfollow_40);
            }
        }

        /**
         * Reports false when there is no player view.
         */
        public boolean isPlaying() {
            if (videoView != null) {
                return videoView.isPlaying();
            }
            return false;
        }

        /**
         * Takes the source from the bound post's videoUrl through
         * QiniuUtil.fixQiniuNormalVideoUrl, passing null when there is no data or videoInfo.
         */
        public void resetVideoPath() {
            if (videoView != null) {
                String videoPath = getData() != null && getData().videoInfo != null ? getData().videoInfo.videoUrl : null;
                videoView.setVideoPath(QiniuUtil.fixQiniuNormalVideoUrl(videoPath));
            }
        }

        /**
         * Shows the centre pause overlay and the bottom progress bar together.
         */
        public void showPausePlayView() {
            if (ivPausePlay != null) {
                ivPausePlay.setVisibility(View.VISIBLE);
            }
            if (layoutBottomProgress != null) {
                layoutBottomProgress.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Hides the overlay with GONE and the progress bar with INVISIBLE, so the bar keeps its
         * layout space.
         */
        public void hidePausePlayView() {
            if (ivPausePlay != null) {
                ivPausePlay.setVisibility(View.GONE);
            }
            if (layoutBottomProgress != null) {
                layoutBottomProgress.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Shows the cover again, resets the play icon and seek bar, stops playback and ends the
         * timer, so the next start() begins from the cover.
         */
        public void stop() {
            if (sdvCover != null) {
                sdvCover.setVisibility(View.VISIBLE);
            }
            if (ivPlay != null) {
                ivPlay.setImageResource(R.drawable.btn_play_46);
            }
            if (videoView != null) {
                videoView.stopPlayback();
            }
            if (seekbarProgress != null) {
                seekbarProgress.setProgress(0);
            }
            if (mDisposable != null) {
                mDisposable.dispose();
            }
        }

        /**
         * Hides the controls, registers the info, error and seek listeners, starts looping
         * playback, then starts a fresh progress timer.
         */
        public void start() {
            if (ivPlay != null) {
                ivPlay.setImageResource(R.drawable.btn_stop_46);
            }
            if (ivPausePlay != null) {
                ivPausePlay.setVisibility(View.GONE);
            }
            if (layoutBottomProgress != null) {
                layoutBottomProgress.setVisibility(View.INVISIBLE);
            }
            if (videoView != null) {
                videoView.setDisplayAspectRatio(1);
                videoView.setOnInfoListener((what, extra) -> {
                    // Info codes 3 and 10002 both hide the cover, whichever arrives.
                    if (what == 3) {
                        sdvCover.setVisibility(View.GONE);
                    }
                    if (what == 10002) {
                        sdvCover.setVisibility(View.GONE);
                    }
                    // rotation info: extra carries the rotation in degrees
                    if (what == 10001) {
                        // Counter-rotates the display: an extra of 90 sets orientation 270.
                        videoView.setDisplayOrientation(360 - extra);
                    }
                });
                videoView.setOnErrorListener(what -> {
                    // Only error -2 shows a toast, and every error returns false.
                    if (what == -2) {
                        ToastUtils.show("播放失败");
                    }
                    return false;
                });
                // Calling start() again after a seek also restarts the timer that
                // onStartTrackingTouch disposed.
                videoView.setOnSeekCompleteListener(() -> start());

                videoView.setLooping(true);
                videoView.start();
            }

            // Each call disposes the earlier timer before replacing mDisposable. Timers are also
            // disposed in pause(), stop() and onStartTrackingTouch().
            if (mDisposable != null) {
                mDisposable.dispose();
            }
            // Ticks every second, first after one second, and handles each tick on the main thread
            // where the views are touched.
            mDisposable = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(v -> {
                        if (listener != null) {
                            listener.onCheckWifi();
                        }
                        long position = videoView.getCurrentPosition();
                        long duration = videoView.getDuration();
                        if (seekbarProgress != null) {
                            if (duration > 0) {
                                // Skipped while duration is 0 or less, which avoids dividing by
                                // zero; position 30000 of 120000 gives 250.
                                long pos = 1000L * position / duration;
                                seekbarProgress.setProgress((int) pos);
                            }
                            int percent = videoView.getBufferPercentage();
                            // Buffer percent is scaled to the 0 to 1000 range, so 45 becomes 450.
                            seekbarProgress.setSecondaryProgress(percent * 10);
                        }
                        // Kept for the seek-bar listener, which maps progress to time with it.
                        mDuration = duration;
                        if (tvEndTime != null) {
                            tvEndTime.setText(generateTime(duration));
                        }
                        if (tvCurrentTime != null) {
                            tvCurrentTime.setText(generateTime(position));
                        }
                    });
        }

        /**
         * Shows the progress bar, pauses the player and ends the timer, so the labels and seek bar
         * freeze at the last tick; the cover stays hidden.
         */
        public void pause() {
            if (ivPlay != null) {
                ivPlay.setImageResource(R.drawable.btn_play_46);
            }
            if (layoutBottomProgress != null) {
                layoutBottomProgress.setVisibility(View.VISIBLE);
            }
            if (videoView != null) {
                videoView.pause();
            }
            if (mDisposable != null) {
                mDisposable.dispose();
            }
        }

        /**
         * When playing, pauses and shows the overlay. Otherwise it starts only when showWifi is
         * false, withOutWifi is true, or isWifi() returns true; in every other case the listener's
         * onShowWifi is called and nothing plays.
         */
        private void onChangePlayState() {
            if (videoView.isPlaying()) {
                pause();
                ivPausePlay.setVisibility(View.VISIBLE);
            } else {
                if (!PostDetailVideoFragment.showWifi || PostDetailVideoFragment.withOutWifi || PostDetailVideoFragment.isWifi()) {
                    start();
                    ivPausePlay.setVisibility(View.GONE);
                }  else {
                    if (listener != null) {
                        listener.onShowWifi();
                    }
                }
            }
        }

        /**
         * Formats milliseconds, and hours are not wrapped: 3725000 gives "01:02:05" and 65000
         * gives "01:05".
         */
        private String generateTime(long time) {
            int totalSeconds = (int) (time / 1000);
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;
            if (hours > 0) {
                return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
            } else {
                return String.format(Locale.US, "%02d:%02d", minutes, seconds);
            }
        }

        /**
         * Reuses the view's old controller, and any exception while building the request is
         * logged, leaving the current image in place.
         */
        private void loadImage(SimpleDraweeView imageView, Uri uri, int width, int height) {
            try {
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(width, height))
                        .build();
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                        .setOldController(imageView.getController());
                controllerBuilder.setImageRequest(request);
                imageView.setController(controllerBuilder.build());
            } catch (Exception e) {
                LogUtils.e("图片加载失败");
            }
        }

    }
}
