/*
 * Builds one comment row of a post's comment list in a recycler view: the register supplies the
 * layout and data class, and each holder binds a RegionPostCommentVal to the author's avatar,
 * level, floor label, images or shared content, like, reply and report controls, and up to two
 * reply previews plus a reply-count line. Taps either open another screen or post an event on the
 * default EventBus, such as a like request or a reply request, and leave the handling to
 * subscribers. Holders are reused, so setData recomputes the visibility of each conditional view
 * on every bind rather than relying on earlier state.
 */
package com.evneren.gugu.modules.region.widget;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.comment.event.CommentEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardActionApi;
import com.evneren.gugu.modules.new_offer_reward.event.NewOfferRewardEvent;
import com.evneren.gugu.modules.region.RegionPostCommentDetailActivity;
import com.evneren.gugu.modules.region.domain.RegionPostCommentVal;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.weibo.ClickableMovementMethod;
import com.evneren.gugu.modules.weibo.item.WeiboInfoImgItem;
import com.evneren.gugu.modules.weibo.item.WeiboInfoSpecialItem;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RegionPostCommentItem extends AbsSingleRecyclerRegister<RegionPostCommentVal> {

    /**
     * Event type set on the CommentEvent posted when a reply is requested in detail mode;
     * subscribers match on this string.
     */
    public static final String ON_COMMENT_REWARD_ANSWER = "on_comment_reward_answer";

    /**
     * Public and read at bind time, so a change affects only rows bound afterwards; false hides
     * the floor label even when the data has a floor.
     */
    public boolean showFloor = true;

    /**
     * When false, the reply button is hidden and its click listener cleared on each bind.
     */
    private boolean showReplay;

    public RegionPostCommentItem(boolean showReplay) {
        super(R.layout.region_post_comment_item);
        this.showReplay = showReplay;
    }

    /**
     * Defaults to showing the reply button.
     */
    public RegionPostCommentItem() {
        this(true);
    }

    @Override
    public Class<? extends RegionPostCommentVal> getDataClass() {
        return RegionPostCommentVal.class;
    }

    @Override
    public BaseRecyclerHolder<RegionPostCommentVal> onCreateHolder(View itemView, int viewType) {
        return new RegionPostCommentHolder(itemView, viewType);
    }

    /**
     * Inner, non-static class so binding can read the register's showFloor and showReplay flags.
     */
    private class RegionPostCommentHolder extends BaseRecyclerHolder<RegionPostCommentVal> {

        private UserAvatar mUserAvatar;
        private UserLevelView mUserLevelView;

        private WeiboInfoImgItem mImgItem;
        private WeiboInfoSpecialItem mSpecialItem;

        private TextView mTvName;
        private TextView mTvDesc;
        private TextView mTvIndex;
        private TextView mTvTime;

        private TextView mTvLike;
        private TextView mTvReply;
        private TextView mTvReport;

        private TextView mTvAdopt;

        private View mVComment; // 整个评论
        private View mVTriangle; // 上边的 小三角
        // 评论
        private List<TextView> mListTv;

        RegionPostCommentHolder(View itemView, int viewType) {
            super(itemView, viewType);
            init();
        }

        private void init() {
            mUserAvatar = (UserAvatar) getView(R.id.user_avatar);
            mUserLevelView = (UserLevelView) getView(R.id.user_level);
            mImgItem = (WeiboInfoImgItem) getView(R.id.img_layout);
            mSpecialItem = (WeiboInfoSpecialItem) getView(R.id.special_layout);
            mTvName = (TextView) getView(R.id.tv_name);
            mTvDesc = (TextView) getView(R.id.desc);
            mTvIndex = (TextView) getView(R.id.tv_index);
            mTvTime = (TextView) getView(R.id.tv_time);
            mTvReport = (TextView) getView(R.id.tv_report);
            mTvLike = (TextView) getView(R.id.like);
            mTvReply = (TextView) getView(R.id.reply);
            mTvAdopt = (TextView) getView(R.id.adopt);
            mVComment = getView(R.id.comment_layout);
            mVTriangle = getView(R.id.jiantou);

            // Slot order matters: slots are filled from index 0 upward with reply previews, and
            // the slot right after the last preview gets the reply-count line.
            if (mListTv == null) mListTv = new ArrayList<>();
            mListTv.clear();
            mListTv.add((TextView) getView(R.id.tv_comment_1));
            mListTv.add((TextView) getView(R.id.tv_comment_2));
            mListTv.add((TextView) getView(R.id.tv_comment_3));
        }

        @Override
        public void setData(final RegionPostCommentVal data) {
            super.setData(data);
            if (data != null) {
                // The avatar URL goes through TPUtil.parseImg with a 25 by 25 size; only is_vip
                // equal to 1 marks the avatar as VIP.
                mUserAvatar.setUserAvatar(data.is_vip == 1, TPUtil.parseImg(data.avatar, 25,25));
                mUserLevelView.setLevel(data.userLevel);
                mUserAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty or "0" user ids leave the avatar tap doing nothing.
                        if(!TPUtil.isStrEmpty(data.user_id)&&!data.user_id.equals("0"))
                        AnotherNewActivity.open(v.getContext(), data.user_id);
                    }
                });
                // Detail rows get a 30dp avatar, list rows 25dp.
                if (data.is_detail) {
                    mUserAvatar.setAvatarSize(ScreenUtil.dpToPx(30));
                } else {
                    mUserAvatar.setAvatarSize(ScreenUtil.dpToPx(25));
                }
                // 楼层
                if (!TPUtil.isStrEmpty(data.floor)&&!data.floor.equals("0") && showFloor) {
                    mTvIndex.setVisibility(View.VISIBLE);
                    // For example floor "12" becomes "12楼"; an empty or "0" floor hides the label.
                    String floor=data.floor+"楼";
                    mTvIndex.setText(floor);
                } else {
                    mTvIndex.setVisibility(View.GONE);
                }

                // 图片
                if(data.img_obj_list != null) {
                    // Hidden here because the share block below decides the special view's final
                    // visibility.
                    mSpecialItem.setVisibility(View.GONE);
                    // URLs are collected in the same order as img_obj_list, and both are passed on
                    // together.
                    String[] arrStr = new String[data.img_obj_list.size()];
                    for(int i = 0; i < data.img_obj_list.size(); i++) {
                        arrStr[i] = data.img_obj_list.get(i).url;
                    }
                    mImgItem.setData(arrStr, data.img_obj_list);
                    if(data.img_obj_list.size() > 0) {
                        mImgItem.setVisibility(View.VISIBLE);
                    }
                    else {
                        mImgItem.setVisibility(View.GONE);
                    }
                }
                else {
                    mImgItem.setVisibility(View.GONE);
                }

                // 分享
                if(data.share_obj != null && data.share_obj.isValid()) {
                    // A valid share takes precedence: the image grid is hidden even if the image
                    // list is non-empty.
                    mImgItem.setVisibility(View.GONE);
                    mSpecialItem.setVisibility(View.VISIBLE);
                    WeiboInfoItemVal weiboInfoItemVal = new WeiboInfoItemVal();
                    weiboInfoItemVal.setShare_obj(data.share_obj);
                    mSpecialItem.setData(weiboInfoItemVal);
                }
                else {
                    mSpecialItem.setVisibility(View.GONE);
                }
                mTvName.setText(data.nickname);
                mTvTime.setText(data.create_time);
                mTvDesc.setText(data.message);
                mTvDesc.setVisibility(TPUtil.isStrEmpty(data.message) ? View.GONE : View.VISIBLE);
                Drawable mDrawable;
                // Only has_like equal to 1 selects the highlighted icon and color; any other value
                // shows the normal state.
                if (data.has_like==1){
                    mDrawable = ContextCompat.getDrawable(mTvLike.getContext(), R.drawable.icon_like_pre_26);
                } else {
                    mDrawable = ContextCompat.getDrawable(mTvLike.getContext(), R.drawable.btn_like_v2);
                }
                // Bounds must be set because setCompoundDrawables draws the drawable at whatever
                // bounds it already has.
                mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
                mTvLike.setCompoundDrawables(mDrawable, null, null, null);
                mTvLike.setTextColor(data.has_like == 1 ? ContextCompat.getColor(mTvLike.getContext(), R.color.color_fc6970) : ContextCompat.getColor(mTvLike.getContext(), R.color.btn_select_fc6970_nor_666666));
                mTvLike.setText(data.like_num);
                mTvLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Settings.isRegistered()) {
                            // Only an unliked comment posts the like event; tapping an
                            // already-liked one does nothing, so there is no unlike path here.
                            if (data.has_like == 0) {
                                NewOfferRewardEvent event = new NewOfferRewardEvent();
                                event.type = NewOfferRewardActionApi.ADD_ANSWER_LIKE;
                                event.data = getData();
                                EventBus.getDefault().post(event);
                            }
                        } else {
                            // Unregistered users are sent to the welcome screen instead of liking.
                            WelcomeActivity.openWelcome(v.getContext(), true);
                        }
                    }
                });

                // Accepted comments (is_accept 1) get a tinted background; all others get plain
                // white.
                itemView.setBackgroundColor(data.is_accept == 1 ? ContextCompat.getColor(itemView.getContext(), R.color.color_fef9f9) : ContextCompat.getColor(itemView.getContext(), R.color.color_ffffff));
                // The adopt button is hidden on every bind.
                mTvAdopt.setVisibility(View.GONE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In a list the row tap opens the comment's detail screen; in detail mode
                        // it posts the reply event instead, the same choice the reply button
                        // makes.
                        if (!getData().is_detail) {
                            RegionPostCommentDetailActivity.open(v.getContext(), data.comment_id);
                        } else {
                            //回复
                            CommentEvent event = new CommentEvent();
                            event.type = ON_COMMENT_REWARD_ANSWER;
                            event.data = data;
                            EventBus.getDefault().post(event);
                        }
                    }
                });

                if (showReplay) {
                    mTvReply.setVisibility(View.VISIBLE);
                    mTvReply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (data.is_detail) {
                                //回复
                                CommentEvent event = new CommentEvent();
                                event.type = ON_COMMENT_REWARD_ANSWER;
                                event.data = data;
                                EventBus.getDefault().post(event);
                            } else {
                                RegionPostCommentDetailActivity.open(v.getContext(), data.comment_id);
                            }
                        }
                    });
                } else {
                    mTvReply.setVisibility(View.GONE);
                    mTvReply.setOnClickListener(null);
                }
                mTvReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Settings.isRegistered()) {
                            // Reporting requires registration; otherwise the welcome screen opens.
                            ReportActivity.openReportContent(v.getContext(), data.comment_id, ReportContentType.POST_COMMENT);
                        } else {
                            WelcomeActivity.openWelcome(v.getContext(), true);
                        }
                    }
                });

                // 有回复数据才显示箭头和ballon
                mVTriangle.setVisibility(View.GONE);
                // Reset before deciding, since a reused holder may still show a previous row's
                // replies.
                mVComment.setVisibility(View.GONE);

                // 逐个隐藏评论区域
                for(int i = 0; i < mListTv.size(); i++) mListTv.get(i).setVisibility(View.GONE);

                if(data.comments != null && data.comments.size() > 0) {
                    mVTriangle.setVisibility(View.VISIBLE);
                    mVComment.setVisibility(View.VISIBLE);
                    // Number of preview lines, capped at 2: for example 5 replies gives 2, and 1
                    // reply gives 1.
                    int l;
                    // 获取有多少条评论 不超过2条
                    if(data.comments.size() > 2) l = 2;
                    else l = data.comments.size();

                    // 逐个将有评论数据的区域显示并加载数据
                    for(int i = 0; i < l + 1; i++) {
                        // The loop covers l preview slots plus one count slot: with 5 replies,
                        // slots 0 and 1 show previews and slot 2 the count; with 1 reply, slot 1
                        // holds the count and slot 2 stays hidden.
                        mListTv.get(i).setVisibility(View.VISIBLE);
                        if(i < l) {
                            final CommentData commentData = data.comments.get(i);
                            mListTv.get(i).setText(onSetComment(commentData));
                        }
                        else {
                            // A null result means fewer than 3 replies in total, so the count slot
                            // is hidden again.
                            if (onSetCommentNum(data) != null) {
                                mListTv.get(i).setVisibility(View.VISIBLE);
                                mListTv.get(i).setText(onSetCommentNum(data));
                            } else {
                                mListTv.get(i).setVisibility(View.GONE);
                            }
                        }
                        mListTv.get(i).setSingleLine();
                        mListTv.get(i).setEllipsize(TextUtils.TruncateAt.END);
                        mListTv.get(i).setMovementMethod(ClickableMovementMethod.getInstance());
                        // These three calls must come after setMovementMethod, which turns
                        // focusable, clickable and long-clickable on for the TextView.
                        mListTv.get(i).setFocusable(false);
                        mListTv.get(i).setClickable(false);
                        mListTv.get(i).setLongClickable(false);
                    }
                }
            }
        }

        // 设置一行总共多少评论
        private SpannableStringBuilder onSetCommentNum(final RegionPostCommentVal data) {
            // For example comment_num "2" gives null, while "7" gives "共7条回复".
            if (TypeParseUtil.parseInt(data.comment_num) < 3) {
                return null;
            }
            SpannableStringBuilder commentString = new SpannableStringBuilder(String.format("共%s条回复", data.comment_num));

            // 回复点击
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    CreateUtils.trace(this, "more_comment");
                    RegionPostCommentDetailActivity.open(widget.getContext(), data.comment_id);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    // Drawn in the link color without an underline.
                    ds.setColor(ContextCompat.getColor(itemView.getContext(), R.color.color_5b90b5));
                }
            };

            // The whole count line is one clickable span that opens the comment's detail screen.
            commentString.setSpan(clickableSpan, 0, commentString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return commentString;
        }

        // 设置一行评论
        private SpannableStringBuilder onSetComment(final CommentData commentData) {

            // An empty nickname is replaced with a placeholder string on the CommentData object
            // itself, so the change persists on the data.
            if (TextUtils.isEmpty(commentData.getNickname()))
                commentData.setNickname(ContextUtil.getApplication().getString(R.string.gugu_noname));

            // The text is "nickname: message".
            SpannableStringBuilder commentString = new SpannableStringBuilder(commentData.getNickname() + ": " + commentData.getMessage());

            // 点击昵称打开用户主页
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    CreateUtils.trace(this, "another");
                    AnotherNewActivity.open(widget.getContext(), commentData.getUser_id());
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(ContextCompat.getColor(itemView.getContext(), R.color.color_5b90b5));
                }
            };
            // The span covers the nickname plus the colon: for nickname "Ann" it covers indices 0
            // to 3, which is "Ann:"; tapping it opens that user's profile.
            commentString.setSpan(clickableSpan, 0, commentData.getNickname().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return commentString;
        }


    }

}
