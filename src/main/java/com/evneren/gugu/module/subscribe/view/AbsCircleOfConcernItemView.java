/*
 * Builds one feed item for a followed-circle entry. The constructor inflates a shared frame, asks
 * the subclass for its body through onCreateContentView, then binds the child views in
 * onViewCreated. setUiData takes a CircleOfConcern, reshapes the frame by item type through
 * configViewByType, then fills the author row, the follow and close buttons, the like and comment
 * counts, an inline comment list and the source line. Each tap goes to the optional
 * OnItemActionListener with the bound item; the listener is read at click time, so it may be set
 * before or after binding. The comment list uses one adapter with two registers: comment rows and
 * a trailing total-count row.
 */
package com.evneren.gugu.module.subscribe.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.CircleOfConcernComment;
import com.evneren.gugu.data.model.subscribed.CircleOfConcernSource;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.model.works.ShareObj;
import com.evneren.gugu.modules.user.textstyle.CenteredImageSpan;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.weibo.ClickableMovementMethod;
import com.evneren.lib.core.common.StringUtils;

public abstract class AbsCircleOfConcernItemView extends LinearLayout {
    /**
     * Outer framed area whose margins and background configViewByType switches between the card
     * look (type 1) and the flat look (all other types).
     */
    private View stokeBoardView;
    private View stokeBoardSplitView;
    private TextView publishDate;
    private View rlAuthor;
    private View nickNameAera;
    private UserAvatar userAvatarView;
    private UserLevelView userLevelView;
    private TextView usernameView;
    private View sourceArea;
    private TextView tvWorksBelongName;
    protected TextView likeView;
    protected TextView commentView;
    private Button btnFollow;
    private View btnClose;
    private View sourceViewContainerView;
    private View headerContainer;
    private View headerContainerSplit;
    private SimpleDraweeView headerIcon;
    private TextView headerTitle;
    private ImageButton headerCloseBtn;
    private View commentListWrapperView;
    /**
     * Holds a mixed list: CircleOfConcernComment entries drawn by CommentItemRegister and at most
     * one Integer total drawn by CommentMoreRegister.
     */
    private BaseRecyclerAdapter mCommentAdapter;

    /**
     * Item from the latest setUiData call; the comment registers read it at click time rather than
     * capturing it at bind time.
     */
    private CircleOfConcern mData;
    protected OnItemActionListener itemActionListener;

    public AbsCircleOfConcernItemView(Context context) {
        this(context, null);
    }

    public AbsCircleOfConcernItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the inflation and view lookup below run once for
     * every construction path.
     */
    public AbsCircleOfConcernItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        // Attaches the shared frame directly to this view; the frame must contain a FrameLayout
        // with id content_container for the cast on the next line to succeed.
        inflate(context, R.layout.view_abs_circle_of_concern, this);
        ((FrameLayout) findViewById(R.id.content_container)).addView(onCreateContentView(LayoutInflater.from(context), this));
        // Runs after the content view is attached, so lookups made in onViewCreated can also find
        // views inside the subclass body.
        onViewCreated();
    }

    /**
     * Binds every frame view into a field, so subclass overrides must call super before setUiData
     * uses these fields.
     */
    @CallSuper
    public void onViewCreated() {
        stokeBoardView = findViewById(R.id.stoke_board_view);
        stokeBoardSplitView = findViewById(R.id.stoke_split_view);

        sourceViewContainerView = findViewById(R.id.source_container);

        headerContainer = findViewById(R.id.content_header);
        headerContainerSplit = findViewById(R.id.content_header_split);
        headerIcon = findViewById(R.id.content_header_icon);
        headerTitle = findViewById(R.id.content_header_title);
        headerCloseBtn = findViewById(R.id.content_header_close);

        rlAuthor = findViewById(R.id.rl_author);
        nickNameAera = findViewById(R.id.nick_name_area);
        userAvatarView = findViewById(R.id.avatar);
        usernameView = findViewById(R.id.user_name);
        userLevelView = findViewById(R.id.user_level);
        publishDate = findViewById(R.id.publish_date);
        sourceArea = findViewById(R.id.source_area);
        tvWorksBelongName = findViewById(R.id.tv_works_belong_name);
        likeView = findViewById(R.id.post_like);
        commentView = findViewById(R.id.post_comment);
        btnFollow = findViewById(R.id.btn_follow);
        btnClose = findViewById(R.id.btn_close);
        commentListWrapperView = findViewById(R.id.comment_view);
        // The order of the two registers does not decide which one draws a row; each row's
        // register is picked by the data class it reports, comment model or Integer.
        mCommentAdapter = new BaseRecyclerAdapter();
        mCommentAdapter.addRegister(new CommentItemRegister());
        mCommentAdapter.addRegister(new CommentMoreRegister());

        RecyclerView commentList = findViewById(R.id.comment_list);
        // The nested list is made non-focusable so it does not take focus from the surrounding
        // item.
        commentList.setFocusable(false);
        commentList.setFocusableInTouchMode(false);
        commentList.setLayoutManager(new LinearLayoutManager(getContext()));
        commentList.setAdapter(mCommentAdapter);
    }

    // 1: follow-recommend card; 2 and 3: closable new-recommend items; anything else: normal item with header
    private void configViewByType(int type) {
        // Type 1 gets a card: 12 dp side and 15 dp vertical margins, a bordered background, the
        // split line shown, and the source, comments, header and close button hidden.
        if (type == 1) {
            LinearLayout.LayoutParams layoutParams = (LayoutParams) stokeBoardView.getLayoutParams();
            layoutParams.setMargins(dp2px(12), dp2px(15), dp2px(12), dp2px(15));
            stokeBoardView.setLayoutParams(layoutParams);
            stokeBoardView.setBackgroundResource(R.drawable.shape_rect_radius_3dp_bg_ffffff_border_1px_e2e2e2);

            stokeBoardSplitView.setVisibility(VISIBLE);

            sourceViewContainerView.setVisibility(GONE);
            commentListWrapperView.setVisibility(GONE);

            headerContainer.setVisibility(GONE);
            headerContainerSplit.setVisibility(GONE);
            btnClose.setVisibility(GONE);
            ((ViewGroup.MarginLayoutParams) btnFollow.getLayoutParams()).rightMargin = 0;
        } else if (type == 2 || type == 3) {
            LinearLayout.LayoutParams layoutParams = (LayoutParams) stokeBoardView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            stokeBoardView.setLayoutParams(layoutParams);
            stokeBoardView.setBackgroundColor(Color.WHITE);

            stokeBoardSplitView.setVisibility(GONE);

            sourceViewContainerView.setVisibility(VISIBLE);
            commentListWrapperView.setVisibility(VISIBLE);

            headerContainer.setVisibility(GONE);
            headerContainerSplit.setVisibility(GONE);
            btnClose.setVisibility(VISIBLE);
            ((ViewGroup.MarginLayoutParams) btnFollow.getLayoutParams()).rightMargin = dp2px(30);
        } else {
            LinearLayout.LayoutParams layoutParams = (LayoutParams) stokeBoardView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            stokeBoardView.setLayoutParams(layoutParams);
            stokeBoardView.setBackgroundColor(Color.WHITE);

            stokeBoardSplitView.setVisibility(GONE);

            sourceViewContainerView.setVisibility(VISIBLE);
            commentListWrapperView.setVisibility(VISIBLE);

            headerContainer.setVisibility(VISIBLE);
            headerContainerSplit.setVisibility(VISIBLE);
            btnClose.setVisibility(GONE);
            ((ViewGroup.MarginLayoutParams) btnFollow.getLayoutParams()).rightMargin = 0;
        }
    }

    @CallSuper
    public void setUiData(@NonNull final CircleOfConcern data) {
        this.mData = data;
        final int type = mData.getItemType();
        configViewByType(type);
        // Only the value 1 counts as recommended; any other value of is_recommend is treated as
        // not recommended.
        final boolean hasRecommend = mData.getIs_recommend() == 1;
        // Without author info the whole author row is hidden, and the follow button and its
        // listener are left untouched.
        if (mData.getUser_info() != null) {
            rlAuthor.setVisibility(VISIBLE);
            // One listener is shared by the avatar and the nickname area, so a tap on either
            // reports the same user.
            final OnClickListener clickAvatar = v -> {
                if (itemActionListener != null) {
                    itemActionListener.onAvatarClick(data.getUser_info());
                }
            };
            // The avatar image URL is built by TPUtil.parseImg with a 40 by 40 size.
            userAvatarView.setUserAvatar(data.getUser_info().isVip == 1, TPUtil.parseImg(data.getUser_info().avatar, 40, 40));
            userAvatarView.setIdentity(data.getUser_info().identityLevel);
            userAvatarView.setOnClickListener(clickAvatar);
            nickNameAera.setOnClickListener(clickAvatar);
            if (data.getUser_info().userLevel != null) {
                userLevelView.setVisibility(VISIBLE);
                userLevelView.setLevel(data.getUser_info().userLevel);
            } else {
                userLevelView.setVisibility(GONE);
            }

            usernameView.setText(data.getUser_info().nickname);
            // The second line under the name changes with the type: for type 1 it shows the intro,
            // or a fixed prompt when the intro is empty; for new-recommend items it shows the
            // reason (type 2), joined live tags (type 3) or the intro; for everything else it
            // shows the publish time.
            if (type == 1) {
                if (TextUtils.isEmpty(data.getUser_info().intro)) {
                    publishDate.setText("点我头像有惊喜哦");
                } else {
                    publishDate.setText(data.getUser_info().intro);
                }
            } else if (data.isNewRecommendItem()) {
                if (type == 2) {
                    publishDate.setText(data.getRecommend_reason());
                } else if (type == 3) {
                    StringBuilder builder = new StringBuilder();
                    if (data.getUser_info().liveTags != null && !data.getUser_info().liveTags.isEmpty()) {
                        // The counter puts a comma after every tag except the last, so ["a", "b",
                        // "c"] becomes "a,b,c". A null or empty tag list leaves the text empty.
                        int i = 0;
                        for (String liveTag : data.getUser_info().liveTags) {
                            if (i < data.getUser_info().liveTags.size() - 1) {
                                builder.append(liveTag).append(",");
                            } else {
                                builder.append(liveTag);
                            }
                            i++;
                        }
                    }
                    publishDate.setText(builder.toString());
                } else {
                    publishDate.setText(data.getUser_info().intro);
                }
            } else {
                publishDate.setText(data.getPublish_time());
            }
            // The follow button is hidden only for a type 0 item that is not recommended; every
            // other case shows it with the followed or unfollowed style.
            if (type == 0 && !hasRecommend) {
                btnFollow.setVisibility(GONE);
            } else {
                btnFollow.setVisibility(VISIBLE);
                if (data.getUser_info().isFollowed()) {
                    btnFollow.setText(getResources().getString(R.string.has_follow));
                    btnFollow.setBackgroundResource(R.drawable.shape_rect_radius_2dp_bg_f2f2f2);
                    btnFollow.setTextColor(getResources().getColor(R.color.color_999999));
                    if (data.isNewRecommendItem()) {
                        btnFollow.setVisibility(GONE);
                    }
                } else {
                    btnFollow.setText(getResources().getString(R.string.follow));
                    btnFollow.setBackgroundResource(R.drawable.gugu_button_corner);
                    btnFollow.setTextColor(getResources().getColor(R.color.color_ffffff));
                    if (data.isNewRecommendItem()) {
                        btnFollow.setVisibility(VISIBLE);
                    }
                }
                // The listener forwards the whole item rather than the user, and it is attached in
                // both the followed and unfollowed states.
                btnFollow.setOnClickListener(v -> {
                    if (itemActionListener != null) {
                        itemActionListener.onFollow(data);
                    }
                });
            }
        } else {
            rlAuthor.setVisibility(GONE);
        }

        // The like, comment and source views are only rebound for type 0 and new-recommend items;
        // for other types they keep whatever an earlier bind or configViewByType left.
        if (type == 0 || data.isNewRecommendItem()) {
            // The header appears only for a recommended type 0 item that is not a new-recommend
            // item; its close button reports through the same callback as btnClose.
            if (!hasRecommend || data.isNewRecommendItem()){
                if (data.isNewRecommendItem()) {
                    btnClose.setOnClickListener(v -> {
                        if (itemActionListener != null) {
                            itemActionListener.onCloseRecommendItemClick(data);
                        }
                    });
                }
                headerContainer.setVisibility(GONE);
                headerContainerSplit.setVisibility(GONE);
            } else {
                headerContainer.setVisibility(VISIBLE);
                headerContainerSplit.setVisibility(VISIBLE);
                headerIcon.setImageURI(TPUtil.parseImg(data.getRecommend_icon(), 15, 15));
                headerTitle.setText(data.getRecommend_desc());
                headerCloseBtn.setOnClickListener(v -> {
                    if (itemActionListener != null) {
                        itemActionListener.onCloseRecommendItemClick(data);
                    }
                });
            }

            likeView.setVisibility(VISIBLE);
            // An already liked item disables the like view so it cannot be tapped again, and it
            // shows the pressed icon; otherwise it is enabled with the normal icon.
            if (data.getHas_like() == 1) {
                likeView.setEnabled(false);
                likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_post_like_pre, 0, 0, 0);
            } else {
                likeView.setEnabled(true);
                likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_post_like_nor, 0, 0, 0);
            }
            likeView.setText(StringUtils.formatUnit(data.getLike_num()));
            likeView.setOnClickListener(v -> {
                if (itemActionListener != null) {
                    itemActionListener.onLikeClick(data);
                }
            });

            // Items of type code 107 show a fixed label instead of the comment count.
            if (data.getType() == 107) {
                commentView.setText("回复");
            } else {
                commentView.setText(StringUtils.formatUnit(data.getComment_num()));
            }
            commentView.setOnClickListener(v -> {
                if (itemActionListener != null) {
                    itemActionListener.onCommentClick(data);
                }
            });

            // The list is cleared before refilling, so rows from an earlier bind never stay
            // behind.
            if (data.getComments() != null && !data.getComments().isEmpty()) {
                commentListWrapperView.setVisibility(VISIBLE);
                mCommentAdapter.clearData();
                mCommentAdapter.addDataList(data.getComments());
                // A trailing count row is added only when the server total is larger than the
                // inlined comments. For example, a total of 5 with 2 inlined comments gives two
                // comment rows plus one row for 5.
                if (data.getComment_num() > data.getComments().size()) {
                    mCommentAdapter.addData(data.getComment_num());
                }
                mCommentAdapter.notifyDataSetChanged();
            } else {
                commentListWrapperView.setVisibility(GONE);
            }

            final CircleOfConcernSource source = data.getSource();
            // The source line needs a non-null, non-empty source; otherwise it is hidden and keeps
            // no click listener from this bind.
            if (source != null && !source.isEmpty()){
                sourceArea.setVisibility(VISIBLE);
                sourceArea.setOnClickListener(v -> {
                    if (itemActionListener != null) {
                        itemActionListener.onSourceClick(data);
                    }
                });
                String worksName;
                // For the listed type codes the source title is prefixed with "# "; for every
                // other code the title is shown as is.
                if (data.getType() == 203 || data.getType() == 5 || data.getType() == 6 || data.getType() == 206 || data.getType() == 205 || data.getType() == 208) {
                    worksName = "# ";
                } else {
                    worksName = "";
                }
                worksName += source.getTitle();
                tvWorksBelongName.setText(worksName);
            } else {
                sourceArea.setVisibility(GONE);
            }
        }

        // The whole item reports body clicks for every type, including those that skip the like,
        // comment and source block above.
        setOnClickListener(v -> {
            if (itemActionListener != null) {
                itemActionListener.onBodyClick(data);
            }
        });
    }

    /**
     * Passing null is allowed; every click handler checks the field, so taps then do nothing.
     */
    public void setOnItemActionListener(@Nullable OnItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    /**
     * Called once from the constructor; the returned view is added into content_container, and the
     * parent is passed only for inflation.
     */
    @NonNull
    public abstract View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);

    /**
     * Receives the taps this item forwards; each handler in this view checks for a null listener
     * before calling it.
     */
    public interface OnItemActionListener {

        void onFollow(@NonNull CircleOfConcern data);

        void onLikeClick(@NonNull CircleOfConcern data);

        void onCommentClick(@NonNull CircleOfConcern data);

        void onImgClick(@NonNull CircleOfConcern data, String[] imgUrls, int index);

        void onClickWork(@NonNull CircleOfConcern data, @Nullable ShareObj shareObj);

        void onCommentUserClick(@NonNull String userId);

        void onCommentItemClick(@Nullable CircleOfConcern data, @NonNull CircleOfConcernComment commentModel);

        void onSourceClick(@NonNull CircleOfConcern data);

        void onCommentMoreClick(@Nullable CircleOfConcern data);

        void onAvatarClick(@NonNull User user);

        void onBodyClick(@NonNull CircleOfConcern data);

        void onCloseRecommendItemClick(@NonNull CircleOfConcern data);
    }

    /**
     * Draws the trailing Integer entry as a "more comments" row that shows the total count.
     */
    private class CommentMoreRegister extends AbsSingleRecyclerRegister<Integer> {

        CommentMoreRegister() {
            super(R.layout.recycler_item_concern_more);
        }

        @Override
        public Class<? extends Integer> getDataClass() {
            return Integer.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<Integer> holder, Integer integer) {
            super.bindData(holder, integer);
            // The row is filled only when the inflated root is a TextView; any other root is left
            // unbound.
            if (holder.itemView instanceof TextView) {
                final TextView tvMore = (TextView) holder.itemView;
                tvMore.setText("共" + integer + "条评论 >");
                // Reports mData, the currently bound item, which is why the callback's item
                // argument is nullable.
                tvMore.setOnClickListener(v -> {
                    if (itemActionListener != null) {
                        itemActionListener.onCommentMoreClick(mData);
                    }
                });
            }
        }
    }

    /**
     * Draws each inlined comment as a single TextView whose nicknames are tappable spans.
     */
    private class CommentItemRegister extends AbsSingleRecyclerRegister<CircleOfConcernComment> {

        CommentItemRegister() {
            super(R.layout.recycler_item_concern_comment);
        }

        @Override
        public Class<? extends CircleOfConcernComment> getDataClass() {
            return CircleOfConcernComment.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<CircleOfConcernComment> holder, final CircleOfConcernComment commentData) {
            super.bindData(holder, commentData);
            if (holder.itemView instanceof TextView) {
                final TextView tvComment = (TextView) holder.itemView;
                // The movement method is set before the text, so the spans built below can receive
                // taps.
                tvComment.setMovementMethod(ClickableMovementMethod.getInstance());
                tvComment.setText(buildCommentString(commentData));
                // A tap outside the nickname spans reports the whole comment together with the
                // currently bound item.
                tvComment.setOnClickListener(v -> {
                    if (itemActionListener != null) {
                        itemActionListener.onCommentItemClick(mData, commentData);
                    }
                });
            }
        }

        private void onClickUser(String userId) {
            if (itemActionListener != null) {
                itemActionListener.onCommentUserClick(userId);
            }
        }

        /**
         * Builds "nick: message" or "nick + reply word + replyNick: message". Nicknames are
         * link-coloured clickable spans and the rest is grey; nickname, message and, in the reply
         * form, the reply nickname must be non-null, because their lengths set the span bounds.
         */
        private SpannableStringBuilder buildCommentString(final CircleOfConcernComment data) {
            final String nickname = data.getNickname();
            final String replyNickname = data.getReply_to_user();
            final String message = data.getMessage();

            SpannableStringBuilder sbb = new SpannableStringBuilder();
            if (TextUtils.isEmpty(replyNickname)) {
                sbb.append(nickname).append(": ").append(message);
                // The clickable span covers the nickname and the ": " after it (end at length +
                // 2), so tapping the colon also opens the author.
                sbb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        onClickUser(data.getUser_id());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#5b90b5"));
                    }
                }, 0, nickname.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sbb.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")), nickname.length() + 2, nickname.length() + 2 + message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // The reply word is two characters, which is why each offset adds 2. For "Ann",
                // "Bo" and "hi" the spans are 0-3 clickable, 3-5 grey, 5-9 clickable ("Bo: ") and
                // 9-11 grey.
                sbb.append(nickname).append("回复").append(replyNickname).append(": ").append(message);
                sbb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        onClickUser(data.getUser_id());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#5b90b5"));
                    }
                }, 0, nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sbb.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")), nickname.length(), nickname.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sbb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        onClickUser(data.getReply_to_user_id());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#5b90b5"));
                    }
                }, nickname.length() + 2, nickname.length() + 2 + replyNickname.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sbb.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")), nickname.length() + 2 + replyNickname.length() + 2, nickname.length() + 2 + replyNickname.length() + 2 + message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The length is captured before the suffix is added, so the suffix offsets below count
            // from its start.
            int totalLen = sbb.length();
            // Each tag appends a seven-character suffix: an image span covers offsets 1 to 2, the
            // "?", and the link colour covers offsets 3 to 7, the four-character label. Flag 33 is
            // SPAN_EXCLUSIVE_EXCLUSIVE. Any other tag value adds nothing.
            if (data.getTag() == 1) {
                sbb.append(" ? 查看图片");
                sbb.setSpan(new CenteredImageSpan(getContext(), R.drawable.icon_chakantupian, 0), totalLen + 1, totalLen + 2, 33);
                ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(Color.parseColor("#5b90b5"));
                sbb.setSpan(foregroundColorSpan3, totalLen + 3, totalLen + 7, 33);
            } else if (data.getTag() == 2) {
                sbb.append(" ? 查看作品");
                sbb.setSpan(new CenteredImageSpan(getContext(), R.drawable.icon_chakanzuopin, 0), totalLen + 1, totalLen + 2, 33);
                ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(Color.parseColor("#5b90b5"));
                sbb.setSpan(foregroundColorSpan3, totalLen + 3, totalLen + 7, 33);
            } else if (data.getTag() == 3) {
                sbb.append(" ? 查看视频");
                sbb.setSpan(new CenteredImageSpan(getContext(), R.drawable.icon_video_22, 0), totalLen + 1, totalLen + 2, 33);
                ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(Color.parseColor("#5b90b5"));
                sbb.setSpan(foregroundColorSpan3, totalLen + 3, totalLen + 7, 33);
            }
            return sbb;
        }
    }

    /**
     * Converts with the display density and truncates, so 15 dp at density 1.5 gives 22.5, which
     * becomes 22 px.
     */
    protected int dp2px(int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                getResources().getDisplayMetrics());
    }
}
