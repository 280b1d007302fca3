/*
 * Shows a list of short videos, each with its own player, cover image, like, comment, share and
 * follow buttons, seek bar and a nested list of the description plus timed comments. The adapter
 * keeps one current holder, taken from the first attached video holder or from setCurViewHolder,
 * and its public methods play, pause, stop or update only that holder. While a holder plays, a
 * one-second RxJava interval moves the seek bar and time labels and pushes the current second into
 * a subject. combineLatest joins that second with the video's comment list so only comments whose
 * showSecond has passed appear in the nested DiffListAdapter. DiffListAdapter computes its diffs
 * on an AsyncTask and drops stale results through a version counter, and user actions go out
 * through SchoolShortVideoCallback.
 */
package com.evneren.gugu.module.school.shortvideo.detail;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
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
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.school.SchoolShortVideoInfo;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Only SchoolShortVideoRegister is added here, so this adapter builds holders for
 * SchoolShortVideoInfo items alone. The description and comment registers are added to each
 * holder's nested DiffListAdapter.
 */
public class SchoolShortVideoListAdapter extends EmptyRecyclerAdapter {

    /**
     * Receives every user action; each use in this class checks it for null first, so a null
     * callback makes the buttons do nothing.
     */
    private SchoolShortVideoCallback mCallback;
    /**
     * Holder that the public play, follow and comment-count methods act on. Comment rows in any
     * nested list also read its videoId and second when clicked.
     */
    private SchoolShortVideoHolder mCurViewHolder;

    SchoolShortVideoListAdapter(SchoolShortVideoCallback callback) {
        mCallback = callback;

        addRegister(new SchoolShortVideoRegister());
    }

    /**
     * A video holder becomes current only when no holder is current yet. It then shows its cover
     * and hides the pause icon until playback starts. Later attachments leave the current holder
     * unchanged, so moving to another item needs setCurViewHolder.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof SchoolShortVideoHolder) {
            if (mCurViewHolder == null) {
                mCurViewHolder = (SchoolShortVideoHolder) holder;
                mCurViewHolder.pausePlayImage.setVisibility(View.GONE);
                mCurViewHolder.coverImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Any video holder leaving the window is stopped, including the current one. That stops its
     * player, clears its nested list and disposes its tickers, while mCurViewHolder still points
     * at it.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull BaseRecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof SchoolShortVideoHolder) {
            ((SchoolShortVideoHolder) holder).stop();
        }
    }

    /**
     * Player options are built from the raw data.url, not from the fixed videoPath. Only the URL's
     * extension changes the output; the other keys are set the same way for every item.
     */
    private AVOptions createAVOptions(String url) {
        AVOptions options = new AVOptions();
        // the unit of timeout is millisecond
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("live-streaming", 0);
        options.setInteger("open-retry-times", 5);
        options.setInteger("fast-open", 1);
        if (url != null) {
            // Only the text after the last dot is compared. For example, "clip.m3u8"
            // splits into "clip" and "m3u8". A null URL or one without a dot sets mediacodec 0 and
            // leaves prefer-format unset.
            String urls[] = url.split("\\.");
            if (urls.length > 1) {
                if (urls[urls.length - 1].equals("m3u8")) {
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

    /**
     * Replaces the current holder without stopping the previous one, so the caller must stop or
     * pause it first.
     */
    public void setCurViewHolder(SchoolShortVideoHolder curViewHolder) {
        mCurViewHolder = curViewHolder;
    }

    /**
     * Returns an empty string rather than null when no holder is current.
     */
    public String getCurVideoId() {
        return mCurViewHolder != null ? mCurViewHolder.videoId : "";
    }

    /**
     * Sets the source and shows the pause icon but does not call start(), so the video stays idle
     * until startCurVideoView or a tap.
     */
    public void resumeVideoView() {
        if (mCurViewHolder != null && !mCurViewHolder.videoView.isPlaying()) {
            mCurViewHolder.pausePlayImage.setVisibility(View.VISIBLE);
            mCurViewHolder.videoView.setVideoPath(mCurViewHolder.videoPath);
        }
    }

    /**
     * The isPlaying guard stops a playing video from being reloaded. Setting the path again before
     * start() reopens the stream from the fixed videoPath.
     */
    public void startCurVideoView() {
        if (mCurViewHolder != null && !mCurViewHolder.videoView.isPlaying()) {
            mCurViewHolder.videoView.setLooping(true);
            mCurViewHolder.videoView.setVideoPath(mCurViewHolder.videoPath);
            mCurViewHolder.start();
            mCurViewHolder.pausePlayImage.setVisibility(View.GONE);
            mCurViewHolder.coverImage.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike startCurVideoView this does not set the path again, so it depends on a source set
     * earlier by resumeVideoView or startCurVideoView.
     */
    public void rePlayCurVideoView() {
        if (mCurViewHolder != null && !mCurViewHolder.videoView.isPlaying()) {
            mCurViewHolder.start();
            mCurViewHolder.pausePlayImage.setVisibility(View.GONE);
            mCurViewHolder.coverImage.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses without checking isPlaying. pause() also disposes the progress ticker and the comment
     * subscription.
     */
    public void pauseCurVideoView() {
        if (mCurViewHolder != null) {
            mCurViewHolder.pause();
            mCurViewHolder.pausePlayImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Showing the cover again hides the blank texture after stopPlayback.
     */
    public void stopCurVideoView() {
        if (mCurViewHolder != null) {
            mCurViewHolder.stop();
            mCurViewHolder.pausePlayImage.setVisibility(View.VISIBLE);
            mCurViewHolder.coverImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes hasFollow into the bound model as well as the icon, so a later rebind of this item
     * draws the same state.
     */
    public void setCurVideoViewFollow() {
        if (mCurViewHolder != null) {
            mCurViewHolder.getData().userInfo.hasFollow = 1;
            mCurViewHolder.mFollow.setImageResource(R.drawable.icon_follow_40);
        }
    }

    public void setCurVideoViewUnFollow() {
        if (mCurViewHolder != null) {
            mCurViewHolder.getData().userInfo.hasFollow = 0;
            mCurViewHolder.mFollow.setImageResource(R.drawable.icon_unfollow_40);
        }
    }

    /**
     * commentNum is kept as a String, matching the text comparison in isDataItemContentsTheSame.
     */
    public void setCurVideoCommentNum(int num) {
        if (mCurViewHolder != null) {
            String curNum = String.valueOf(num);
            mCurViewHolder.getData().commentNum = curNum;
            mCurViewHolder.mBtnComment.setText(curNum);
        }
    }

    /**
     * The diff is calculated on the calling thread first, while the adapter still holds the old
     * items. Then the list is replaced and the result dispatched, so RecyclerView animates from
     * the old positions to the new ones.
     */
    public void notifyDataSetChange(List<Object> newDataList) {
        List<Object> oldDataList = getData();
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                new DataDiffCallback(oldDataList, newDataList));
        clearData();
        addDataList(newDataList);
        result.dispatchUpdatesTo(SchoolShortVideoListAdapter.this);
    }

    /**
     * -1 means there is no stable id, so DiffListAdapter.getItemId falls back to the base
     * adapter's id.
     */
    protected long getItemDataUniqueId(Object data) {
        return -1;
    }

    /**
     * Items match by identity: videos by id, comments by id, createTime and message together, and
     * description strings by text. Mixed types or a null on either side fail every instanceof test
     * and return false, so DiffUtil treats them as a removal plus an insertion.
     */
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof SchoolShortVideoInfo && newItem instanceof SchoolShortVideoInfo) {
            return TextUtils.equals(((SchoolShortVideoInfo) oldItem).id, ((SchoolShortVideoInfo) newItem).id);
        } else if (oldItem instanceof SchoolShortVideoInfo.CommentInfo && newItem instanceof SchoolShortVideoInfo.CommentInfo) {
            boolean sameId = TextUtils.equals(((SchoolShortVideoInfo.CommentInfo) oldItem).id, ((SchoolShortVideoInfo.CommentInfo) newItem).id);
            boolean sameTime = TextUtils.equals(((SchoolShortVideoInfo.CommentInfo) oldItem).createTime, ((SchoolShortVideoInfo.CommentInfo) newItem).createTime);
            boolean sameMsg = TextUtils.equals(((SchoolShortVideoInfo.CommentInfo) oldItem).message, ((SchoolShortVideoInfo.CommentInfo) newItem).message);
            return sameId && sameTime && sameMsg;
        } else if (oldItem instanceof String && newItem instanceof String) {
            return TextUtils.equals((String) oldItem, (String) newItem);
        }
        return false;
    }

    /**
     * Video content counts as unchanged when avatar, follow state, like state and comment count
     * match. A change only in other fields, such as likeNum or desc, is not dispatched as a
     * change. Comments and strings reuse the identity rules.
     */
    protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof SchoolShortVideoInfo && newItem instanceof SchoolShortVideoInfo) {
            boolean sameAvatar = TextUtils.equals(((SchoolShortVideoInfo) oldItem).userInfo.avatar, ((SchoolShortVideoInfo) newItem).userInfo.avatar);
            boolean sameFollow = ((SchoolShortVideoInfo) oldItem).userInfo.hasFollow == ((SchoolShortVideoInfo) newItem).userInfo.hasFollow;
            boolean sameLike = ((SchoolShortVideoInfo) oldItem).hasLike == ((SchoolShortVideoInfo) newItem).hasLike;
            boolean sameCommentNum = TextUtils.equals(((SchoolShortVideoInfo) oldItem).commentNum, ((SchoolShortVideoInfo) newItem).commentNum);
            return sameAvatar && sameLike && sameCommentNum && sameFollow;
        } else if (oldItem instanceof SchoolShortVideoInfo.CommentInfo && newItem instanceof SchoolShortVideoInfo.CommentInfo) {
            boolean sameId = TextUtils.equals(((SchoolShortVideoInfo.CommentInfo) oldItem).id, ((SchoolShortVideoInfo.CommentInfo) newItem).id);
            boolean sameTime = TextUtils.equals(((SchoolShortVideoInfo.CommentInfo) oldItem).createTime, ((SchoolShortVideoInfo.CommentInfo) newItem).createTime);
            boolean sameMsg = TextUtils.equals(((SchoolShortVideoInfo.CommentInfo) oldItem).message, ((SchoolShortVideoInfo.CommentInfo) newItem).message);
            return sameId && sameTime && sameMsg;
        } else if (oldItem instanceof String && newItem instanceof String) {
            return TextUtils.equals((String) oldItem, (String) newItem);
        }
        return false;
    }

    /**
     * Compares two full snapshots for notifyDataSetChange through the outer isDataItemTheSame and
     * isDataItemContentsTheSame.
     */
    private class DataDiffCallback extends DiffUtil.Callback {
        private final List<Object> oldList;
        private final List<Object> newList;

        DataDiffCallback(List<Object> oldList, List<Object> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // An index past the end yields null, which the comparison methods treat as a mismatch.
            Object oldData = oldList.size() > oldItemPosition ? oldList.get(oldItemPosition) : null;
            Object newData = newList.size() > newItemPosition ? newList.get(newItemPosition) : null;
            return isDataItemTheSame(oldData, newData);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Object oldData = oldList.size() > oldItemPosition ? oldList.get(oldItemPosition) : null;
            Object newData = newList.size() > newItemPosition ? newList.get(newItemPosition) : null;
            return isDataItemContentsTheSame(oldData, newData);
        }
    }

    /**
     * Binds the view_school_short_video layout to SchoolShortVideoInfo items.
     */
    class SchoolShortVideoRegister extends AbsSingleRecyclerRegister<SchoolShortVideoInfo> {


        SchoolShortVideoRegister() {
            super(R.layout.view_school_short_video);
        }

        @Override
        public Class<? extends SchoolShortVideoInfo> getDataClass() {
            return SchoolShortVideoInfo.class;
        }

        @Override
        public BaseRecyclerHolder<SchoolShortVideoInfo> onCreateHolder(View view, int type) {
            return new SchoolShortVideoHolder(view, type);
        }
    }

    /**
     * Used inside each video holder's nested list to show one timed comment row.
     */
    class SchoolShortVideoCommentRegister extends AbsSingleRecyclerRegister<SchoolShortVideoInfo.CommentInfo> {


        SchoolShortVideoCommentRegister() {
            super(R.layout.item_school_short_video_comment);
        }

        @Override
        public Class<? extends SchoolShortVideoInfo.CommentInfo> getDataClass() {
            return SchoolShortVideoInfo.CommentInfo.class;
        }

        @Override
        public BaseRecyclerHolder<SchoolShortVideoInfo.CommentInfo> onCreateHolder(View view, int type) {
            return new SchoolShortVideoCommentHolder(view, type);
        }

        class SchoolShortVideoCommentHolder extends BaseRecyclerHolder<SchoolShortVideoInfo.CommentInfo> {
            UserAvatar mUserAvatar;
            TextView mTvMessage;

            SchoolShortVideoCommentHolder(View view, int type) {
                super(view, type);
                mUserAvatar = view.findViewById(R.id.user_avatar);
                mTvMessage = view.findViewById(R.id.tv_message);
                // The click reports the adapter's current holder's videoId and playback second,
                // not values from the holder that owns this nested list.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallback != null) {
                            mCallback.onClickCommentDetail(mCurViewHolder.videoId, getData().id, mCurViewHolder.second);
                        }
                    }
                });
            }

            /**
             * Width and height are forced to WRAP_CONTENT on every bind so each comment row sizes
             * to its text, while description rows use MATCH_PARENT width.
             */
            @Override
            public void setData(SchoolShortVideoInfo.CommentInfo comment) {
                super.setData(comment);
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // isVip equal to 1 selects the VIP avatar style.
                mUserAvatar.setUserAvatar(comment.isVip == 1, TPUtil.parseAvatarForSize50(comment.avatar));
                mUserAvatar.setIdentity(comment.identityLevel);
                mTvMessage.setText(comment.message);
            }
        }
    }

    /**
     * Keyed on String.class, so any String in a nested list is bound as the description row.
     */
    class SchoolShortVideoDescRegister extends AbsSingleRecyclerRegister<String> {

        SchoolShortVideoDescRegister() {
            super(R.layout.item_school_short_video_desc);
        }

        @Override
        public Class<? extends String> getDataClass() {
            return String.class;
        }

        @Override
        public BaseRecyclerHolder<String> onCreateHolder(View view, int type) {
            return new SchoolShortVideoDescHolder(view, type);
        }

        class SchoolShortVideoDescHolder extends BaseRecyclerHolder<String> {

            private TextView tvDesc;

            SchoolShortVideoDescHolder(View view, int type) {
                super(view, type);
                tvDesc = view.findViewById(R.id.tv_desc);
            }

            @Override
            public void setData(String desc) {
                super.setData(desc);
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tvDesc.setText(desc);
            }
        }
    }

    /**
     * Holds one video page: the player, cover, controls and a nested list that fills with comments
     * as playback reaches each comment's second.
     */
    class SchoolShortVideoHolder extends BaseRecyclerHolder<SchoolShortVideoInfo> {

        PLVideoTextureView videoView;
        ImageButton pausePlayImage;
        SimpleDraweeView coverImage;
        View holderRootView;
        RecyclerView mComment;
        UserAvatar mUserAvatar;
        TextView mBtnLike;
        TextView mBtnComment;
        View mBtnShare;
        ImageView mFollow;
        TextView mCurrentTime;
        TextView mEndTime;
        SeekBar mProgress;
        /**
         * Allows auto-scrolling to the newest comment. A touch-down clears it; lifting while the
         * last row is fully visible sets it again, and so does reaching the video's final second.
         */
        boolean showCommentScroll = true;

        /**
         * Duration in milliseconds copied from the last tick. The seek bar uses it to turn its
         * 0–1000 progress into a time, and it stays 0 until the first tick.
         */
        long mDuration;
        /**
         * One-second ticker created in start() and disposed by pause(), stop() and a seek-bar
         * drag.
         */
        Disposable mDisposable;
        ImageButton bottomPlay;
        /**
         * Subscription that joins the comment list with the playback second, rebuilt on every
         * start().
         */
        Disposable dCommentShow;

        String videoId;
        String videoPath;
        String coverPath;
        String mDesc;
        /**
         * Whole seconds of playback from the last tick, passed on when a comment row is clicked.
         */
        int second;

        DiffListAdapter mAdapter;
        /**
         * Reused buffer holding the description first, then the visible comments. It is safe to
         * clear and refill because DiffListAdapter.setData copies its argument before keeping or
         * diffing it.
         */
        private List<Object> listData = new ArrayList<>();
        /**
         * combineLatest emits only after both subjects have emitted. PublishSubject does not
         * replay, so values sent before onShowComment subscribes are lost.
         */
        PublishSubject<List<SchoolShortVideoInfo.CommentInfo>> sCommentList = PublishSubject.create();
        PublishSubject<Integer> sSecond = PublishSubject.create();

        SchoolShortVideoHolder(View view, int type) {
            super(view, type);

            this.holderRootView = view;
            videoView = view.findViewById(R.id.video_texture_view);
            coverImage = view.findViewById(R.id.cover_image);
            pausePlayImage = view.findViewById(R.id.image_pause_play);
            pausePlayImage.setVisibility(View.VISIBLE);
            bottomPlay = view.findViewById(R.id.bottom_play);
            videoView.setDisplayAspectRatio(1);
            // hide the cover once frames render; 10001 reports a rotation change
            videoView.setOnInfoListener((what, extra) -> {
                if (what == 3) {
                    coverImage.setVisibility(View.GONE);
                }
                if (what == 10002) {
                    coverImage.setVisibility(View.GONE);
                }
                // The view is turned the opposite way: an extra of 90 sets the display orientation
                // to 270.
                if (what == 10001) {
                    videoView.setDisplayOrientation(360 - extra);
                }
            });
            // A finished seek restarts playback through start(), which also recreates the ticker
            // that onStartTrackingTouch disposed.
            videoView.setOnSeekCompleteListener(
                    () -> {
                        start();
                    });

            mUserAvatar = view.findViewById(R.id.user_avatar);
            mBtnLike = view.findViewById(R.id.btn_like);
            mBtnComment = view.findViewById(R.id.btn_comment);
            mBtnShare = view.findViewById(R.id.btn_share);
            mFollow = view.findViewById(R.id.is_follow);

            mComment = view.findViewById(R.id.recycler_view);
            LinearLayoutManager manager = new LinearLayoutManager(view.getContext());
            // Stacking from the end fills the nested list from the bottom, so new comments appear
            // next to the controls.
            manager.setStackFromEnd(true);
            mComment.setLayoutManager(manager);
            // Returning false lets RecyclerView still handle the touch and scroll normally.
            mComment.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showCommentScroll = false;
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    // The last index of the nested data is the newest visible comment. Releasing
                    // there turns auto-scroll back on.
                    if (manager.findLastCompletelyVisibleItemPosition() == mAdapter.getData().size() - 1) {
                        showCommentScroll = true;
                    }
                }
                return false;
            });
            mAdapter = new DiffListAdapter();
            mAdapter.addRegister(new SchoolShortVideoDescRegister());
            mAdapter.addRegister(new SchoolShortVideoCommentRegister());
            mComment.setAdapter(mAdapter);

            mProgress = view.findViewById(R.id.controller_progress_bar);
            mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is per mille of mDuration. With mDuration 90000 ms and progress
                    // 500, time is 45000 ms, shown as "00:45".
                    long time = mDuration * progress / 1000L;
                    String timeText = generateTime(time);
                    if (mCurrentTime != null)
                        mCurrentTime.setText(timeText);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // The ticker is stopped during a drag so its per-second update does not move
                    // the thumb or overwrite the time label.
                    if (mDisposable != null) {
                        mDisposable.dispose();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The seek happens only on release. The seek-complete listener then calls
                    // start() again.
                    videoView.seekTo(mDuration * seekBar.getProgress() / 1000L);
                }
            });
            mProgress.setThumbOffset(1);
            // A maximum of 1000 matches the 1000L factor used in the tick and seek calculations.
            mProgress.setMax(1000);
            mEndTime = view.findViewById(R.id.controller_end_time);
            mCurrentTime = view.findViewById(R.id.controller_current_time);

            // A tap anywhere on the page and the bottom button both toggle playback the same way.
            view.setOnClickListener(v -> {
                onChangePlayState();
            });

            bottomPlay.setOnClickListener(v -> {
                onChangePlayState();

            });

            // pauseCurVideoView acts on the adapter's current holder before the share callback
            // runs.
            mBtnShare.setOnClickListener(v -> {
                if (mCallback != null) {
                    pauseCurVideoView();
                    mCallback.onClickShare(getData().token, getData().titleImage.url, getData().desc);
                }
            });

            mBtnComment.setOnClickListener(v -> {
                if (mCallback != null) {
                    // Playback position in milliseconds is cut to whole seconds; 12345 ms becomes
                    // 12.
                    int second = (int) videoView.getCurrentPosition() / 1000;
                    mCallback.onClickComment(getData().id, second);
                }
            });

            // Only a not-yet-liked video reacts. The callback is told, then hasLike, the filled
            // icon and likeNum + 1 are applied locally without waiting for a reply. A tap on a
            // liked video does nothing, and a logged-out user is sent to WelcomeActivity instead.
            mBtnLike.setOnClickListener(v -> {
                if (mCallback != null) {
                    if (SettingsManagement.isLogin()) {
                        if (getData().hasLike == 0) {
                            mCallback.onClickLike(getData().id);
                            getData().hasLike = 1;
                            // setCompoundDrawables draws a drawable at its own bounds, so the
                            // bounds are set to its intrinsic size first.
                            Drawable drawable = ContextCompat.getDrawable(mBtnLike.getContext(), R.drawable.icon_like_80_pre);
                            if (drawable != null) {
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            }
                            mBtnLike.setCompoundDrawables(null, drawable, null, null);
                            getData().likeNum = getData().likeNum + 1;
                            mBtnLike.setText(StringUtils.formatUnit(getData().likeNum));
                        }
                    } else {
                        WelcomeActivity.openWelcome(v.getContext(), false);
                    }
                }
            });

            mUserAvatar.setOnClickListener(v -> {
                if (mCallback != null)
                    mCallback.onClickUser(getData().userInfo.id);
            });

            // The current hasFollow value is passed so the callback can choose the action. The
            // icon changes only when setCurVideoViewFollow or setCurVideoViewUnFollow is called.
            mFollow.setOnClickListener(v -> {
                if (mCallback != null)
                    mCallback.onClickFollow(getData().userInfo.id, getData().userInfo.hasFollow);
            });
        }

        @Override
        public void setData(SchoolShortVideoInfo data) {
            super.setData(data);

            // super.setData still runs for null, but nothing in the view is rebound.
            if (data == null)
                return;

            // A recycled holder may keep a rotation from an earlier 10001 event, so the
            // orientation is reset on every bind.
            videoView.setDisplayOrientation(0);
            videoId = data.id;
            // The player path uses the fixed URL, while createAVOptions inspects the raw one.
            videoPath = QiniuUtil.fixQiniuNormalVideoUrl(data.url);
            videoView.setAVOptions(createAVOptions(data.url));
            coverPath = data.titleImage.url;
            // The cover is sized before the image request so the request's resize size matches the
            // space it fills.
            onSetSize(coverImage, data.titleImage.width, data.titleImage.height);
            // The server URL gets the size in dp, while loadImage resizes the decode to the pixel
            // size.
            Uri coverUri = QiniuUtil.fixQiniuServerUrl(data.titleImage.url, ScreenUtil.pxToDp(data.titleImage.width), ScreenUtil.pxToDp(data.titleImage.height));
            loadImage(coverImage, coverUri, data.titleImage.width, data.titleImage.height);
            // The tag stores the adapter position at bind time on the root view.
            holderRootView.setTag(getAdapterPosition());
            mUserAvatar.setUserAvatar(data.userInfo.isVip == 1, TPUtil.parseAvatarForSize81(data.userInfo.avatar));
            // A hasLike of 0 draws the outline icon and 1 the filled one; any other value leaves
            // the drawable unchanged.
            if (data.hasLike == 0) {
                Drawable drawable = ContextCompat.getDrawable(mBtnLike.getContext(), R.drawable.icon_like_80);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    mBtnLike.setCompoundDrawables(null, drawable, null, null);
                }
            } else if (data.hasLike == 1) {
                Drawable drawable = ContextCompat.getDrawable(mBtnLike.getContext(), R.drawable.icon_like_80_pre);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    mBtnLike.setCompoundDrawables(null, drawable, null, null);
                }
            }
            mBtnLike.setText(StringUtils.formatUnit(getData().likeNum));
            mBtnComment.setText(data.commentNum);
            if (data.userInfo.hasFollow == 0) {
                mFollow.setImageResource(R.drawable.icon_unfollow_40);
            } else if (data.userInfo.hasFollow == 1) {
                mFollow.setImageResource(R.drawable.icon_follow_40);
            }

            // Each bind resets the nested list to the description alone. Comments appear only
            // after start() begins sending seconds.
            mDesc = data.desc;
            listData.clear();
            listData.add(data.desc);
            mAdapter.setData(listData);
        }

        /**
         * Starts looping playback, rebuilds the comment subscription, then starts the ticker.
         * onShowComment runs first so the first tick's second reaches a subscribed combineLatest.
         */
        public void start() {
            if (bottomPlay != null) {
                bottomPlay.setImageResource(R.drawable.btn_stop_46);
            }
            if (pausePlayImage != null) {
                pausePlayImage.setVisibility(View.GONE);
            }
            if (videoView != null) {
                videoView.setLooping(true);
                videoView.start();
            }
            onShowComment();
            // Each tick runs on the main thread. It asks for a Wi‑Fi check, updates the seek bar
            // and labels, stores the second and refreshes the visible comments.
            mDisposable = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(l -> {
                        if (mCallback != null) {
                            mCallback.onCheckWifi();
                        }
                        long position = videoView.getCurrentPosition();
                        long duration = videoView.getDuration();

                        if (mProgress != null) {
                            if (duration > 0) {
                                // Example: position 30000 of duration 120000 gives 250 of 1000.
                                // The duration > 0 check skips this before the duration is known.
                                long pos = 1000L * position / duration;
                                mProgress.setProgress((int) pos);
                            }
                            // Buffer percentage 0–100 is multiplied by 10 to fit the 0–1000 scale,
                            // so 40 becomes 400.
                            int percent = videoView.getBufferPercentage();
                            mProgress.setSecondaryProgress(percent * 10);
                        }

                        mDuration = duration;

                        if (mEndTime != null) {
                            mEndTime.setText(generateTime(duration));
                        }
                        if (mCurrentTime != null) {
                            mCurrentTime.setText(generateTime(position));
                        }

                        // With a duration of 15800 ms the last second is 15, so the guide shows
                        // once position reaches 15000. Playback loops, so this can happen again on
                        // every pass.
                        second = (int) position / 1000;
                        if (second == duration / 1000 && mCallback != null) {
                            showCommentScroll = true;
                            mCallback.onShowGuide();
                        }
                        setCommentData(second);
                    });
        }

        /**
         * Leaves the player's position in place. Both subscriptions are disposed, and start()
         * creates them again.
         */
        public void pause() {
            if (bottomPlay != null) {
                bottomPlay.setImageResource(R.drawable.btn_play_46);
            }
            if (videoView != null) {
                videoView.pause();
            }
            if (mDisposable != null) {
                mDisposable.dispose();
            }
            if(dCommentShow != null) {
                dCommentShow.dispose();
            }
        }

        /**
         * Unlike pause(), this also empties the nested list and ends playback, so the next start
         * needs a path set again.
         */
        public void stop() {
            if (bottomPlay != null) {
                bottomPlay.setImageResource(R.drawable.btn_play_46);
            }
            if (videoView != null) {
                videoView.stopPlayback();
            }
            if (mAdapter != null) {
                mAdapter.clearData();
            }
            if (mDisposable != null) {
                mDisposable.dispose();
            }
            if(dCommentShow != null) {
                dCommentShow.dispose();
            }
        }

        /**
         * A tap on a playing video pauses it. When it is not playing, the Wi‑Fi prompt replaces
         * playback if SchoolShortVideoListActivity.showWifi is set, withOutWifi is not, and
         * isWifi() returns false.
         */
        private void onChangePlayState() {
            if (videoView.isPlaying()) {
                pause();
                pausePlayImage.setVisibility(View.VISIBLE);
            } else {
                if (SchoolShortVideoListActivity.showWifi && !SchoolShortVideoListActivity.withOutWifi && !SchoolShortVideoListActivity.isWifi()) {
                    if (mCallback != null) {
                        mCallback.onShowWifi();
                    }
                } else {
                    start();
                    pausePlayImage.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up. 65000 gives "01:05" and
         * 3725000 gives "01:02:05". Locale.US keeps the digits ASCII.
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
         * When the video has comments, the second goes to combineLatest. Otherwise the list is
         * reset to just the description on every tick.
         */
        private void setCommentData(int second) {
            if (getData() != null) {
                if (getData().commentList != null && getData().commentList.size() > 0) {
                    sSecond.onNext(second);
                } else {
                    listData.clear();
                    listData.add(mDesc);
                    mAdapter.setData(listData);
                }
            }
        }

        /**
         * The decode is resized to width × height, and the old controller is passed in so Fresco
         * can reuse it. Any exception while building the request is logged and the cover is left
         * as it was.
         */
        private void loadImage(SimpleDraweeView image, Uri uri, int width, int height) {
            try {
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(width, height))
                        .build();
                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
                controller.setOldController(image.getController());
                controller.setImageRequest(request);
                image.setController(controller.build());
            } catch (Exception e) {
                LogUtils.e("图片加载失败");
            }
        }

        /**
         * A landscape or square video fills the screen width. Screen width 1080 with a 1920×1080
         * video gives height 1080 × 1080 / 1920 = 607. A portrait video fills the height: screen
         * height 1920 with 720×1280 gives width 1920 × 720 / 1280 = 1080.
         */
        private void onSetSize(SimpleDraweeView image, int videoWidth, int videoHeight) {
            ViewGroup.LayoutParams params = image.getLayoutParams();
            if (videoWidth >= videoHeight)//当视频是横屏时
            {
                params.width = ScreenUtil.getWidthPixels();
                params.height = (int) ((float) (ScreenUtil.getWidthPixels() * videoHeight) / videoWidth);
                image.setLayoutParams(params);
            } else {
                params.height = ScreenUtil.getHeightPixels();
                params.width = (int) ((float) (ScreenUtil.getHeightPixels() * videoWidth) / videoHeight);
                image.setLayoutParams(params);
            }
        }

        private void onShowComment() {
            // A new subscription is made on every start(), in place of the earlier one. pause() and
            // stop() dispose it too.
            if (dCommentShow != null) {
                dCommentShow.dispose();
            }
            // Keeps comments whose showSecond is at or before the latest second. Comments at 2, 5
            // and 9 with second 6 leave those at 2 and 5.
            dCommentShow = Observable.combineLatest(sCommentList, sSecond, (m, v) -> {
                List<SchoolShortVideoInfo.CommentInfo> newList = new ArrayList<>();
                for (SchoolShortVideoInfo.CommentInfo info : m) {
                    if (info.showSecond <= v) {
                        newList.add(info);
                    }
                }
                // Sorts by showSecond in ascending order. Collections.sort is stable, so comments
                // with the same second keep their list order.
                Collections.sort(newList, (info, t1) -> {
                    if (info.showSecond < t1.showSecond) {
                        return -1;
                    } else if (info.showSecond > t1.showSecond) {
                        return 1;
                    }
                    return 0;
                });
                return newList;
            }).observeOn(AndroidSchedulers.mainThread())
            .subscribe(list -> {
                // Each emission rebuilds the nested list as the description followed by the
                // visible comments, and hides the cover.
                coverImage.setVisibility(View.GONE);
                listData.clear();
                listData.add(mDesc);
                listData.addAll(list);
                mAdapter.setData(listData);
                // Index list.size() is the last row because index 0 is the description. The scroll
                // is posted 300 ms later and happens only while auto-scroll is allowed.
                mComment.postDelayed(() -> {
                    if(showCommentScroll) {
                        mComment.smoothScrollToPosition(list.size());
                    }
                }, 300L);
            }, LogUtils::e);
            // The comment list is sent after subscribing because the subject would not replay it
            // to a later subscriber. From then on each new second re-filters this same list.
            if (getData() != null && getData().commentList != null) {
                sCommentList.onNext(getData().commentList);
            }
        }
    }

    /**
     * Implemented by the screen hosting the list. Every method is a notification or a request for
     * navigation and returns nothing.
     */
    interface SchoolShortVideoCallback {
        void onCheckWifi();

        void onShowWifi();

        void onShowGuide();

        void onClickLike(String id);

        void onClickComment(String videoId, int second);

        void onClickShare(String token, String coverUrl, String desc);

        void onClickUser(String userId);

        void onClickFollow(String userId, int hasFollow);

        void onClickCommentDetail(String videoId, String commentId, int second);
    }

    /**
     * Nested adapter for the description and comment rows. It diffs through the outer adapter's
     * comparison methods on a background AsyncTask.
     */
    protected class DiffListAdapter extends BaseRecyclerAdapter {
        /**
         * Counts setData calls so a diff that finishes after a newer call can be told apart and
         * dropped.
         */
        private int dataVersion = 0;

        /**
         * Uses the outer getItemDataUniqueId when it gives something other than -1; otherwise it
         * falls back to the base id.
         */
        @Override
        public long getItemId(int position) {
            Object data = mDataList.get(position);
            long itemDataUniqueId = SchoolShortVideoListAdapter.this.getItemDataUniqueId(data);
            if (itemDataUniqueId != -1) {
                return itemDataUniqueId;
            }
            return super.getItemId(position);
        }

        @SuppressLint("StaticFieldLeak")
        @MainThread
        public void setData(@Nullable final List<Object> newItems) {
            // Incremented before every branch, including early returns, so any diff still running
            // from an earlier call becomes stale.
            dataVersion++;
            // With no old items there is nothing to diff: a copy is installed and the whole list
            // refreshed, or nothing happens when both lists are empty.
            if (CollectionUtils.isEmpty(mDataList)) {
                if (CollectionUtils.isEmpty(newItems)) {
                    return;
                }
                mDataList = new ArrayList<>(newItems);
                notifyDataSetChanged();
            } else if (CollectionUtils.isEmpty(newItems)) {
                int oldSize = mDataList.size();
                mDataList = new ArrayList<>();
                notifyItemRangeRemoved(0, oldSize);
            } else {
                // The diff runs on copies taken now: the old list reference and a snapshot of the
                // new items. Changes to the caller's list afterward do not affect it.
                final int startVersion = dataVersion;
                final List<Object> oldItems = mDataList;
                final List<Object> newSnapshot = new ArrayList<>(newItems);
                new AsyncTask<Void, Void, DiffUtil.DiffResult>() {
                    @Override
                    protected DiffUtil.DiffResult doInBackground(Void... voids) {
                        return DiffUtil.calculateDiff(new DiffUtil.Callback() {
                            @Override
                            public int getOldListSize() {
                                return oldItems.size();
                            }

                            @Override
                            public int getNewListSize() {
                                return newSnapshot.size();
                            }

                            @Override
                            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                                Object oldData = oldItems.size() > oldItemPosition ? oldItems.get(oldItemPosition) : null;
                                Object newData = newSnapshot.size() > newItemPosition ? newSnapshot.get(newItemPosition) : null;
                                boolean result = SchoolShortVideoListAdapter.this.isDataItemTheSame(oldData, newData);
                                return result;
                            }

                            @Override
                            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                                Object oldData = oldItems.size() > oldItemPosition ? oldItems.get(oldItemPosition) : null;
                                Object newData = newSnapshot.size() > newItemPosition ? newSnapshot.get(newItemPosition) : null;
                                boolean result = SchoolShortVideoListAdapter.this.isDataItemContentsTheSame(oldData, newData);
                                return result;
                            }
                        });
                    }

                    @Override
                    protected void onPostExecute(DiffUtil.DiffResult diffResult) {
                        // If setData ran again meanwhile, the result is dropped. A call at version
                        // 5 followed by one at version 6 means the first result sees 6 ≠ 5 and
                        // does nothing.
                        if (startVersion != dataVersion) {
                            // ignore update
                            return;
                        }
                        // The list is swapped on the main thread just before dispatch, so
                        // RecyclerView sees the old items up to the moment the diff's updates
                        // arrive.
                        mDataList = new ArrayList<>(newSnapshot);
                        diffResult.dispatchUpdatesTo(DiffListAdapter.this);
                    }
                }.execute();
            }
        }
    }
}
