/*
 * Builds the bottom panel of a movie reading page. It shows the author in two places (a top strip
 * and the lower author block), a link to the next chapter or series, the comment, reward, like and
 * subscribe buttons with their counts, and a comment preview. The constructor inflates the layout,
 * finds the child views and wires each button to a throttled click stream that reports to one
 * OnActionListener. Callers push data in through setUiData, setCommentData and the count and state
 * setters. setIsExpand switches between the collapsed top strip and the expanded extra-info area,
 * and the marquee flips only while that area is visible.
 */
package com.evneren.gugu.module.movie.read.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gongwen.marqueen.MarqueeFactory;
import com.gongwen.marqueen.MarqueeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.movie.Movie;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.core.common.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A FrameLayout whose content all comes from one inflated layout. All state lives in the child
 * views' visibility and selection, plus the isShowAuthor flag.
 */
public class ReadMovieBottomView extends FrameLayout {

    /**
     * 作者信息相关
     */
    private UserAvatar authorAvatar;
    private TextView authorName;
    private UserLevelView authorLevel;
    /**
     * One of two follow buttons, one in the lower author block and one in the top strip.
     * setHasFollowAuthor keeps both in the same followed or unfollowed look.
     */
    private TextView followBtn;
    private TextView authorSayView;
    /**
     * 下一页相关
     */
    private View noNextArtView;
    /**
     * Exactly one of noNextArtView and hasNextArtView is made visible by setUiData.
     */
    private View hasNextArtView;
    private TextView nextArtTitleView;

    /**
     * 功能按键
     */
    private TextView tvCommentCount;
    private TextView tvRewardCount;
    private TextView tvLike;
    private TextView tvLikeCount;
    private TextView tvSubscribe;
    /**
     * Its visibility is the expanded state itself: isExpandAll reads it, and setIsExpand writes
     * it.
     */
    private View extraInfoView;

    /**
     * Used when there are more than two comments; each marquee item carries up to two comments.
     */
    private MarqueeView<LinearLayout, MarqueeItem> marqueeView;
    private View commentArea;
    /**
     * Used when there are one or two comments, shown through itemCommentView1 and
     * itemCommentView2.
     */
    private View staticCommentArea;
    private MarqueeItemCommentView itemCommentView1;
    private MarqueeItemCommentView itemCommentView2;

    /**
     * top view
     */
    private View bottomTop;
    /**
     * These views belong to the top strip (bottomTop), which is shown while collapsed. They repeat
     * the author data from the lower block.
     */
    private UserAvatar avatarTop;
    private TextView nickNameTop;
    private UserLevelView levelViewTop;
    private TextView btnFollow;

    /**
     * Remembered from setUiData so that setIsExpand(false) and setBottomTopShow can respect it
     * later. It is true until setUiData is first called.
     */
    private boolean isShowAuthor = true;

    /**
     * May be null; every click handler checks it before calling.
     */
    private OnActionListener mOnActionListener;

    public ReadMovieBottomView(@NonNull Context context) {
        this(context, null);
    }

    public ReadMovieBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with this as root attaches the layout's views as children, so the findViewById
     * lookups below search the inflated tree.
     */
    public ReadMovieBottomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_read_movie_bottom, this);
        authorAvatar = (UserAvatar) findViewById(R.id.user_avatar);
        authorName = (TextView) findViewById(R.id.nick_name);
        authorLevel = (UserLevelView) findViewById(R.id.user_level);
        followBtn = (TextView) findViewById(R.id.follow_btn);
        authorSayView = (TextView) findViewById(R.id.author_say);
        noNextArtView = findViewById(R.id.no_next_page);
        hasNextArtView = findViewById(R.id.next_page_btn);
        nextArtTitleView = (TextView) findViewById(R.id.next_page_title);

        tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        tvRewardCount = (TextView) findViewById(R.id.tv_reward_num);
        tvLike = (TextView) findViewById(R.id.tv_like);
        tvLikeCount = (TextView) findViewById(R.id.tv_like_num);
        tvSubscribe = (TextView) findViewById(R.id.tv_subscribe);
        extraInfoView = findViewById(R.id.extra_info_container);

        marqueeView = (MarqueeView<LinearLayout, MarqueeItem>) findViewById(R.id.comment_vertical_marquee);
        commentArea = findViewById(R.id.comment_area);
        staticCommentArea = findViewById(R.id.static_comment);
        itemCommentView1 = (MarqueeItemCommentView) findViewById(R.id.static_comment_1);
        itemCommentView2 = (MarqueeItemCommentView) findViewById(R.id.static_comment_2);

        bottomTop = findViewById(R.id.bottom_top);
        avatarTop = (UserAvatar)findViewById(R.id.user_avatar_top);
        nickNameTop = (TextView)findViewById(R.id.nick_name_top);
        levelViewTop = (UserLevelView) findViewById(R.id.user_level_top);
        btnFollow = (TextView)findViewById(R.id.follow_btn_top);

        // throttleFirst passes the first tap and drops further taps within one second. observeOn
        // delivers the callback on the main thread, and the stream is composed with
        // RxUtil.bindToLifecycle(this). The same pattern repeats for every button below.
        RxView.clicks(authorAvatar).throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.bindToLifecycle(this)).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (mOnActionListener != null) {
                    mOnActionListener.onUserAvatarClick(authorAvatar);
                }
            }
        });

        // Unlike the lower avatar, the top-strip avatar records an analytics event before
        // notifying the listener. The event is recorded even when no listener is set.
        RxView.clicks(avatarTop).throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.bindToLifecycle(this)).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                AnalyticsUtil.trackEvent("sy221");
                if (mOnActionListener != null) {
                    mOnActionListener.onUserAvatarClick(avatarTop);
                }
            }
        });

        RxView.clicks(followBtn).throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.bindToLifecycle(this)).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (mOnActionListener != null) {
                    mOnActionListener.onFollowClick(followBtn);
                }
            }
        });

        // The top-strip follow button also records its own analytics event, then reports through
        // the same onFollowClick as the lower button.
        RxView.clicks(btnFollow).throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.bindToLifecycle(this)).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                AnalyticsUtil.trackEvent("sy220");
                if (mOnActionListener != null) {
                    mOnActionListener.onFollowClick(btnFollow);
                }
            }
        });

        RxView.clicks(hasNextArtView).throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.bindToLifecycle(this)).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (mOnActionListener != null) {
                    mOnActionListener.onNextPageClick(hasNextArtView);
                }
            }
        });
        // Looked up locally and declared final so the anonymous consumer can capture it and pass
        // it to onCommentClick.
        final View tvComment = findViewById(R.id.tv_comment);
        RxView.clicks(tvComment).throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.bindToLifecycle(this)).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (mOnActionListener != null) {
                    mOnActionListener.onCommentClick(tvComment);
                }
            }
        });
        final View tvAward = findViewById(R.id.tv_award);
        RxView.clicks(tvAward).throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.bindToLifecycle(this)).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (mOnActionListener != null) {
                    mOnActionListener.onRewardClick(tvAward);
                }
            }
        });
        RxView.clicks(tvLike).throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.bindToLifecycle(this)).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (mOnActionListener != null) {
                    mOnActionListener.onLikeClick(tvLike);
                }
            }
        });

        RxView.clicks(tvSubscribe).throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.bindToLifecycle(this)).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The selection state is read before the listener runs, so the listener gets the
                // state from before the tap. That state is set by setSubscribeState.
                boolean isSelected = tvSubscribe.isSelected();
               if (mOnActionListener != null) {
                   mOnActionListener.onSubscribeClick(tvSubscribe, isSelected);
               }
            }
        });

        // A tap on the comment input area carries no view; it only signals that comment input
        // should start.
        View commentInputAreaView = findViewById(R.id.comment_input_area);
        RxView.clicks(commentInputAreaView).throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.bindToLifecycle(this)).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (mOnActionListener != null) {
                    mOnActionListener.onStartInputComment();
                }
            }
        });
    }

    /**
     * Assigns isShowAuthor before calling setBottomTopShow, so the visibility check uses the new
     * value. The top strip is then visible exactly when isShowAuthor is true, whatever the
     * expanded state.
     */
    public void setUiData(@NonNull Movie movie, boolean hasNextArt, boolean isShowAuthor) {
        this.isShowAuthor = isShowAuthor;
        setBottomTopShow(isShowAuthor);
        // With no owner, the author views and follow buttons keep whatever they showed before.
        if (movie.getOwner() != null) {
            final User author = movie.getOwner();
            authorAvatar.setUserAvatar(author.isVip(), TPUtil.parseAvatarForSize30(author.avatar));
            authorAvatar.setIdentity(author.identityLevel);
            authorName.setText(author.nickname);
            authorLevel.setLevel(author.userLevel);

            avatarTop.setUserAvatar(author.isVip(), TPUtil.parseAvatarForSize30(author.avatar));
            avatarTop.setIdentity(author.identityLevel);
            nickNameTop.setText(author.nickname);
            levelViewTop.setLevel(author.userLevel);

            // Hides both follow buttons when the signed-in user id equals the author id.
            // TextUtils.equals also returns true when both ids are null.
            if (TextUtils.equals(SettingsManagement.getUserId(), author.userId)) {
                followBtn.setVisibility(View.GONE);
                btnFollow.setVisibility(View.GONE);
            } else {
                followBtn.setVisibility(View.VISIBLE);
                btnFollow.setVisibility(View.VISIBLE);
                // Only followInt == 1 counts as followed; any other value shows the unfollowed
                // look.
                final boolean isHasFollow = author.followInt == 1;
                setHasFollowAuthor(isHasFollow);
            }
        }
        if (TextUtils.isEmpty(movie.getAuthorSay())) {
            authorSayView.setVisibility(GONE);
        } else {
            authorSayView.setVisibility(VISIBLE);
            authorSayView.setText(movie.getAuthorSay());
        }

        // A following series entry takes priority over a single next chapter, and its title is
        // shown with the group title.
        if (hasNextArt) {
            noNextArtView.setVisibility(GONE);
            hasNextArtView.setVisibility(VISIBLE);
            nextArtTitleView.setText("进入连载：" + movie.getGroupTitle());
        } else {
            // A single next chapter is offered only when its id is non-empty and not "0" and its
            // title is non-empty. For example, id "0" with any title shows the no-next view.
            if (TextUtils.isEmpty(movie.getNextSingleId())
                    || TextUtils.equals("0", movie.getNextSingleId())
                    || TextUtils.isEmpty(movie.getNextSingleTitle())) {
                noNextArtView.setVisibility(VISIBLE);
                hasNextArtView.setVisibility(GONE);
            } else {
                noNextArtView.setVisibility(GONE);
                hasNextArtView.setVisibility(VISIBLE);
                nextArtTitleView.setText("下一章：" + movie.getNextSingleTitle());
            }
        }
    }

    public void setCommentData(@Nullable List<CommentData> comments) {
        // With a null or empty list, the whole comment area is hidden and the marquee and static
        // views are left untouched.
        if (comments == null || comments.isEmpty()) {
            commentArea.setVisibility(GONE);
        } else {
            commentArea.setVisibility(VISIBLE);
            // For example, 5 comments become 3 marquee items. Each call builds a new factory and
            // resets the item click listener. A marquee item tap reports its item layout to
            // onCommentClick.
            if (comments.size() > 2) {
                staticCommentArea.setVisibility(GONE);
                marqueeView.setVisibility(VISIBLE);
                List<MarqueeItem> marqueeItems = buildMarqueeData(comments);
                MarqueeFactory<LinearLayout, MarqueeItem> marqueeFactory = new CommentViewMF(getContext());
                marqueeFactory.setData(marqueeItems);
                marqueeView.setOnItemClickListener((layout, item, position) -> {
                    if (mOnActionListener != null) {
                        mOnActionListener.onCommentClick(layout);
                    }
                });
                marqueeView.setMarqueeFactory(marqueeFactory);
            } else {
                marqueeView.setVisibility(GONE);
                staticCommentArea.setVisibility(VISIBLE);

                // Only one or two comments reach this branch. With one comment, the second static
                // view is hidden rather than left showing old data.
                CommentData comment1 = comments.get(0);
                CommentData comment2 = null;
                if (comments.size() == 2) {
                    comment2 = comments.get(1);
                }
                itemCommentView1.setUiData(comment1);
                if (comment2 != null) {
                    itemCommentView2.setVisibility(VISIBLE);
                    itemCommentView2.setUiData(comment2);
                } else {
                    itemCommentView2.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Pairs comments in order. An even index starts a new item, and an odd index fills item2 of
     * the item just added; index 0 is even, so the list is never empty when that lookup happens.
     * Example: comments c0..c4 give [(c0,c1), (c2,c3), (c4, item2 not set)].
     */
    private List<MarqueeItem> buildMarqueeData(List<CommentData> comments) {
        List<MarqueeItem> uiData = new ArrayList<>();
        for (int i = 0; i < comments.size(); i++) {
            CommentData comment = comments.get(i);
            if (i % 2 == 0) {
                MarqueeItem item = new MarqueeItem();
                item.item1 = comment;
                uiData.add(item);
            } else {
                MarqueeItem item = uiData.get(uiData.size() - 1);
                item.item2 = comment;
            }
        }
        return uiData;
    }

    public void appendCommentData(CommentData commentData) {

    }

    /**
     * Flipping starts only when the panel is expanded and the marquee, not the static list, is
     * showing.
     */
    public void startMarquee() {
        if (isExpandAll() && marqueeView.getVisibility() == VISIBLE) {
            marqueeView.startFlipping();
        }
    }

    /**
     * Uses the same guard, so it does nothing while collapsed. To stop flipping around a collapse,
     * call it before setIsExpand(false).
     */
    public void stopMarquee() {
        if (isExpandAll()&& marqueeView.getVisibility() == VISIBLE) {
            marqueeView.stopFlipping();
        }
    }

    /**
     * The two buttons share the text and text colors but use different background drawables. The
     * null checks cover calls made before the views are found.
     */
    public void setHasFollowAuthor(boolean isHasFollow) {
        if (followBtn != null) {
            if (isHasFollow) {
                followBtn.setTextColor(Color.parseColor("#666B78"));
                followBtn.setText(R.string.has_follow);
                followBtn.setBackgroundResource(R.drawable.read_movie_followed);
            } else {
                followBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                followBtn.setText(R.string.hmbgva_follow);
                followBtn.setBackgroundResource(R.drawable.read_movie_unfollow);
            }
        }

        if (btnFollow != null) {
            if (isHasFollow) {
                btnFollow.setTextColor(Color.parseColor("#666B78"));
                btnFollow.setText(R.string.has_follow);
                btnFollow.setBackgroundResource(R.drawable.read_movie_followed2);
            } else {
                btnFollow.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                btnFollow.setText(R.string.hmbgva_follow);
                btnFollow.setBackgroundResource(R.drawable.btn_style_1_1);
            }
        }
    }

    public void setOnActionListener(OnActionListener mOnActionListener) {
        this.mOnActionListener = mOnActionListener;
    }

    /**
     * There is no separate flag; the expanded state is read from the extra-info view's visibility.
     */
    public boolean isExpandAll() {
        return extraInfoView.getVisibility() == VISIBLE;
    }

    /**
     * Expanding hides the top strip and starts the marquee if comments are in marquee mode.
     * Collapsing brings the top strip back only when isShowAuthor is true and does not stop the
     * marquee.
     */
    public void setIsExpand(boolean isExpand) {
        if (isExpand) {
            extraInfoView.setVisibility(VISIBLE);
            bottomTop.setVisibility(GONE);
            if (marqueeView.getVisibility() == VISIBLE) {
                marqueeView.startFlipping();
            }
        } else {
            extraInfoView.setVisibility(GONE);
            bottomTop.setVisibility(isShowAuthor ? VISIBLE : GONE);
        }
    }

    /**
     * Counts of zero or below hide the badge instead of showing a number. The same rule applies to
     * the reward and like counts.
     */
    public void setCommentCount(int count) {
        if (count > 0) {
            tvCommentCount.setText(StringUtils.formatUnit(count));
            tvCommentCount.setVisibility(VISIBLE);
        } else {
            tvCommentCount.setVisibility(GONE);
        }
    }

    public void setRewardCount(int count) {
        if (count > 0) {
            tvRewardCount.setText(StringUtils.formatUnit(count));
            tvRewardCount.setVisibility(VISIBLE);
        } else {
            tvRewardCount.setVisibility(GONE);
        }
    }

    public void setLikeNumber(int likeNum) {
        if (likeNum > 0) {
            tvLikeCount.setText(StringUtils.formatUnit(likeNum));
            tvLikeCount.setVisibility(VISIBLE);
        } else {
            tvLikeCount.setVisibility(GONE);
        }
    }

    /**
     * The selected state is what the like button's drawable or text states can react to. The like
     * count is set separately through setLikeNumber.
     */
    public void setLikeState(boolean isLike) {
        tvLike.setSelected(isLike);
    }

    /**
     * Selection drives the text, and a subscribed button is hidden unless isForceShow is true. For
     * example, (true, true) shows the button with the subscribed text, and (true, false) hides it.
     */
    public void setSubscribeState(boolean isSubscribed, boolean isForceShow) {
        tvSubscribe.setSelected(isSubscribed);
        tvSubscribe.setText(isSubscribed ? R.string.serials_has_subscribed : R.string.serials_subscribe);
        tvSubscribe.setVisibility(isSubscribed ? GONE : VISIBLE);

        if (isForceShow) {
            tvSubscribe.setVisibility(VISIBLE);
        }
    }

    /**
     * Re-applies the hide rule from the current selection only, so a button shown by isForceShow
     * is hidden again if it is selected.
     */
    public void checkSubscribeState() {
        boolean selected = tvSubscribe.isSelected();
        tvSubscribe.setVisibility(selected ? GONE : VISIBLE);
    }

    /**
     * Both the argument and isShowAuthor must be true for the top strip to appear.
     */
    public void setBottomTopShow(boolean isShow) {
        if (bottomTop != null) {
            bottomTop.setVisibility(isShow && isShowAuthor ? VISIBLE : GONE);
        }
    }

    /**
     * Receives every user action from the panel. Callbacks arrive on the main thread at most once
     * per second per button, and the view argument is the tapped view.
     */
    public interface OnActionListener {

        void onFollowClick(View view);

        void onUserAvatarClick(View view);

        void onNextPageClick(View view);

        /**
         * Fired by both the comment button and a marquee comment item; in the second case the view
         * is the item layout.
         */
        void onCommentClick(View view);

        void onRewardClick(View view);

        void onLikeClick(View view);

        /**
         * isAlreadyFavorite is the subscribe button's selected state from before the tap.
         */
        void onSubscribeClick(View view, boolean isAlreadyFavorite);

        void onStartInputComment();
    }
}
