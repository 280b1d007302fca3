/*
 * Base card for a post in a feed. It draws a shared frame with author, source, date, close, like
 * and comment controls, and each subclass supplies the body placed inside it. The constructor
 * inflates the frame, asks the subclass for its content view, adds that view to the content
 * container and then calls onViewCreated to look up child views. setUiData fills the frame from a
 * PostItem, and every tap is forwarded to an OnItemActionListener if one is set at the time of the
 * tap. Subclasses override both hooks and must call super in each before using their own fields.
 */
package com.evneren.gugu.modules.home.square.hot.view.post;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.modules.home.square.hot.data.PostItem;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

public abstract class AbsPostItemView extends LinearLayout {

    private FrameLayout container;

    public AbsPostItemView(Context context) {
        this(context, null);
    }

    public AbsPostItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both hooks run inside this constructor, before a subclass's own field initializers. Subclass
     * fields set in onViewCreated must therefore have no initializers, or those would overwrite
     * the found views right after this constructor returns.
     */
    public AbsPostItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        inflate(context, R.layout.component_square_post_item, this);
        container = findViewById(R.id.content_container);
        // The subclasses shown inflate with this view as parent but without attaching, so the
        // returned view is added only to the content container.
        container.addView(onCreateContentView(LayoutInflater.from(context), this));
        // Runs after the content is added, so findViewById in the hook can reach views from both
        // the frame layout and the subclass layout.
        onViewCreated();
    }

    /**
     * 获取内容View
     * @param inflater LayoutInflater
     * @param parent ViewGroup
     * @return view
     */
    @NonNull
    public abstract View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);

    /**
     * 当view创建完成
     */
    @CallSuper
    public void onViewCreated() {
        // All frame lookups happen here, so setUiData must not run before this hook has completed.
        avatarAreaView = findViewById(R.id.user_avatar);
        userAvatarView = findViewById(R.id.avatar);

        officialAvatarArea = findViewById(R.id.official_avatar);
        officialAvatar = findViewById(R.id.official_avatar_view);

        usernameView = findViewById(R.id.user_name);
        userLevelView = findViewById(R.id.user_level);
        publishDate = findViewById(R.id.publish_date);
        closeBtn = findViewById(R.id.close_btn);
        fromAreaView = findViewById(R.id.from_area);
        postFromIcon = findViewById(R.id.icon);
        postFromView = findViewById(R.id.post_from);
        postValidTimeView = findViewById(R.id.valid_time);
        postLikeView = findViewById(R.id.post_like);
        postCommentView = findViewById(R.id.post_comment);
    }

    /**
     * 填充UI
     *
     * @param item PostItem
     */
    @CallSuper
    public void setUiData(@NonNull final PostItem item) {
        if (item.userInfo != null) {
            // Uses the ordinary avatar only for non-official posts whose author has no level data
            // or a nonzero total level. An official post, or a level object with total_level 0,
            // switches to the official avatar and hides the level badge.
            if (!item.isOfficial() && (item.userInfo.userLevel == null || item.userInfo.userLevel.total_level != 0)) {
                officialAvatarArea.setVisibility(GONE);
                userAvatarView.setVisibility(VISIBLE);
                //头像
                userAvatarView.setUserAvatar(item.userInfo.isVip == 1, TPUtil.parseImg(item.userInfo.avatar, 30, 30));

                //小Lv
                if (item.userInfo.userLevel != null) {
                    userLevelView.setVisibility(VISIBLE);
                    userLevelView.setLevel(item.userInfo.userLevel);
                } else {
                    userLevelView.setVisibility(GONE);
                }

            } else {
                userAvatarView.setVisibility(GONE);
                officialAvatarArea.setVisibility(VISIBLE);
                officialAvatar.setImageURI(TPUtil.parseImg(item.userInfo.avatar, 30, 30));
                userLevelView.setVisibility(GONE);
            }
            //用户名
            usernameView.setText(item.userInfo.nickname);

            // Each handler captures the item from this call and reads mOnItemActionListener only
            // when clicked, so the listener may be set before or after binding.
            avatarAreaView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemActionListener != null) {
                        mOnItemActionListener.onAvatarClick(item.userInfo);
                    }
                }
            });
        }

        if (item.sourceInfo != null) {
            fromAreaView.setVisibility(VISIBLE);
            //来源icon
            postFromIcon.setImageURI(TPUtil.parseImg(item.sourceInfo.icon, 20, 20));
            //来源文本
            postFromView.setText(item.sourceInfo.message);

            fromAreaView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemActionListener != null) {
                        mOnItemActionListener.onSourceClick(item);
                    }
                }
            });
        } else {
            fromAreaView.setVisibility(GONE);
        }
        //发帖日期
        publishDate.setText(item.publishTimeString);
        //关闭按钮
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemActionListener != null) {
                    mOnItemActionListener.onCloseClick(item);
                }
            }
        });
        //悬赏帖，点赞数替换为截止日期
        if (item.type == 1 || item.type == 6) {
            postValidTimeView.setVisibility(VISIBLE);
            // An empty or null reward time shows the fixed ended label instead.
            postValidTimeView.setText(TextUtils.isEmpty(item.rewardTimeString) ? "已结束" : item.rewardTimeString);
            postLikeView.setVisibility(GONE);
        } else {
            // INVISIBLE rather than GONE keeps the time view's space in the row for ordinary
            // posts.
            postValidTimeView.setVisibility(View.INVISIBLE);

            postLikeView.setVisibility(VISIBLE);
            // Both branches set the like icon explicitly, so a reused card does not keep the
            // highlighted icon from an earlier post.
            if (item.isLiked()) {
                postLikeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_like_highlight, 0, 0, 0);
            } else {
                postLikeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_like, 0, 0, 0);
            }
            //点赞数
            postLikeView.setText(String.valueOf(item.likeNum));
            postLikeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemActionListener != null) {
                        mOnItemActionListener.onLikeClick(item);
                    }
                }
            });
        }

        //评论数
        postCommentView.setText(String.valueOf(item.commentNum));
        postCommentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemActionListener != null) {
                    mOnItemActionListener.onCommentClick(item);
                }
            }
        });
        // A tap on the card outside child views that handle their own clicks reports a body click.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemActionListener != null) {
                    mOnItemActionListener.onBodyClick(item);
                }
            }
        });
    }

    /**
     * View references filled in onViewCreated and reused on every setUiData call.
     */
    private View avatarAreaView;
    private UserAvatar userAvatarView;

    private View officialAvatarArea;
    private SimpleDraweeView officialAvatar;

    private TextView usernameView;
    private UserLevelView userLevelView;

    private TextView publishDate;

    private ImageView closeBtn;
    private View fromAreaView;
    private SimpleDraweeView postFromIcon;
    private TextView postFromView;

    private TextView postValidTimeView;

    private TextView postLikeView;
    private TextView postCommentView;

    /**
     * Nullable; while it is null, every tap handler here does nothing.
     */
    private OnItemActionListener mOnItemActionListener;

    /**
     * 设置事件回调
     * @param listener listener
     */
    public void setOnItemActionListener(@Nullable OnItemActionListener listener) {
        this.mOnItemActionListener = listener;
    }

    /**
     * Callbacks for taps on the card; each one receives the item or author captured when the
     * matching handler was set.
     */
    public interface OnItemActionListener {

        /**
         * 点击头像
         * @param user 用户信息
         */
        void onAvatarClick(@NonNull User user);

        /**
         * 点击来源
         * @param item 帖子
         */
        void onSourceClick(@NonNull PostItem item);

        /**
         * 点击关闭
         * @param item PostItem
         */
        void onCloseClick(@NonNull PostItem item);

        /**
         * 点击点赞
         * @param item PostItem
         */
        void onLikeClick(@NonNull PostItem item);

        /**
         * 点击评论
         * @param item PostItem
         */
        void onCommentClick(@NonNull PostItem item);

        /**
         * 点击帖子体
         * @param item PostItem
         */
        void onBodyClick(@NonNull PostItem item);
    }

    /**
     * Converts dp to whole pixels for subclasses by truncating: 3 dp at density 1.5 is 4.5 px and
     * becomes 4.
     */
    protected int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
