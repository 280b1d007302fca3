/*
 * Binds one reward-question answer into a recycler row and turns the row's taps into navigation,
 * dialogs or EventBus events. setData fills the author header, the image grid, the edit, like,
 * adopt and report controls, and up to two comment previews plus a reply-count line. Click
 * handlers mostly read getData() when tapped, so they act on whatever answer the holder is bound
 * to at that time. Like, edit and adopt are only requested here: like and edit post a
 * NewOfferRewardEvent for a subscriber to handle, and adopt starts the accept request after a
 * confirm dialog. Because holders are recycled, every visibility is set on each bind.
 */
package com.evneren.gugu.modules.new_offer_reward.widget;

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
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardAnswerDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardActionApi;
import com.evneren.gugu.modules.new_offer_reward.dialog.NewOfferRewardImgDownLoadDialog;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardAnswers;
import com.evneren.gugu.modules.new_offer_reward.event.NewOfferRewardEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.weibo.ClickableMovementMethod;
import com.evneren.gugu.modules.weibo.item.WeiboInfoImgItem;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Row holder for NewOfferRewardAnswers, created by NewOfferRewardCommentRegister.
 */
public class NewOfferRewardCommentHolder extends BaseRecyclerHolder<NewOfferRewardAnswers> {

    private TextView mTvName, mTvDesc, mTvBtn, mTvTime, mTvLike, mTvAdopt;
    protected TextView mTvReport;
    private WeiboInfoImgItem mImgItem;
    protected View mItemView;
    /**
     * The three comment rows in layout order: indexes 0 and 1 show comment previews, and the next
     * index after the last preview shows the reply count.
     */
    private List<TextView> mListTv;
    private UserAvatar mUserAvatar;
    private UserLevelView mUserLevelView;
    private View mVComment;
    private View mVTriangle;

    /**
     * Type tags for NewOfferRewardEvent; the edit tag is the one the edit button in setData posts.
     */
    public static final String ON_COMMENT_REWARD_ANSWER = "on_comment_reward_answer";
    public static final String ON_EDIT_REWARD_ANSWER = "on_edit_reward_answer";

    /**
     * init runs right after super so that getView can find the child views; mItemView is stored
     * afterwards and is only used by setData.
     */
    public NewOfferRewardCommentHolder(View itemView, int type) {
        super(itemView, type);
        init();
        mItemView = itemView;
    }

    private void init() {
        mUserAvatar = (UserAvatar) getView(R.id.user_avatar);
        mUserLevelView = (UserLevelView) getView(R.id.user_level);
        mImgItem = (WeiboInfoImgItem) getView(R.id.img_layout);
        mTvName = (TextView) getView(R.id.tv_name);
        mTvDesc = (TextView) getView(R.id.desc);
        mTvBtn = (TextView) getView(R.id.btn_change);
        mTvTime = (TextView) getView(R.id.tv_time);
        mTvReport = (TextView) getView(R.id.tv_report);
        mTvLike = (TextView) getView(R.id.like);
        mTvAdopt = (TextView) getView(R.id.adopt);
        mVComment = getView(R.id.comment_layout);
        mVTriangle = getView(R.id.jiantou);
        if (mListTv == null)
            mListTv = new ArrayList<>();
        mListTv.clear();
        TextView tv_comment_1 = (TextView) getView(R.id.tv_comment_1);
        TextView tv_comment_2 = (TextView) getView(R.id.tv_comment_2);
        TextView tv_comment_3 = (TextView) getView(R.id.tv_comment_3);
        mListTv.add(tv_comment_1);
        mListTv.add(tv_comment_2);
        mListTv.add(tv_comment_3);
    }

    @Override
    public void setData(final NewOfferRewardAnswers data) {
        super.setData(data);
        if (data != null) {
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads is_detail when tapped, not when bound, so a row that shows the detail
                    // view does not reopen itself.
                    if (!getData().is_detail){
                        NewOfferRewardAnswerDetailActivity.open(v.getContext(), getData().answer_id);
                    }
                }
            });
            mUserAvatar.setUserAvatar(data.is_vip == 1, TPUtil.parseImg(data.avatar, 25, 25));
            mUserAvatar.setIdentity(data.identityLevel);
            mUserLevelView.setLevel(data.userLevel);
            mUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnotherNewActivity.open(v.getContext(), data.user_id);
                }
            });
            // The avatar is 30dp in the detail view and 25dp in list rows.
            if (data.is_detail) {
                mUserAvatar.setAvatarSize(ScreenUtil.dpToPx(30f));
            } else {
                mUserAvatar.setAvatarSize(ScreenUtil.dpToPx(25f));
            }
            if (data.img_obj_list != null) {
                // Collects the image URLs in the same order as img_obj_list, so index i of urls
                // matches entry i of the list.
                String[] urls = new String[data.img_obj_list.size()];
                for (int i = 0; i < data.img_obj_list.size(); i++) {
                    urls[i] = data.img_obj_list.get(i).url;
                }
                if (data.type != 4) {
                    // The third argument is false when the signed-in user wrote the answer and
                    // true otherwise; the nickname is passed along with it.
                    mImgItem.setData(urls, data.img_obj_list, SettingsManagement.getUserId().equals(getData().user_id) ? false : true, getData().nickname);
                    if (!SettingsManagement.getUserId().equals(getData().user_id)) {
                        // img_10 is looked up inside the image grid and may not exist, hence the
                        // null check.
                        View vImg10 = mImgItem.findViewById(R.id.img_10);
                        if (vImg10 != null) {
                            vImg10.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only the rewarder gets the download dialog for the tapped
                                    // image; anyone else only triggers a CreateUtils.trace call
                                    // with a fixed message.
                                    if (getData().is_rewarder == 1) {
                                        NewOfferRewardImgDownLoadDialog.setView(v.getContext(), getData());
                                    } else {
                                        CreateUtils.trace(this, "只有悬赏者可以看大图哦", "只有悬赏者可以看大图哦");
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // Type 4 answers use the two-argument setData and get no img_10 listener.
                    mImgItem.setData(urls, data.img_obj_list);
                }
                // An empty but non-null list also hides the grid, the same as a null list.
                if (data.img_obj_list.size() > 0) {
                    mImgItem.setVisibility(View.VISIBLE);
                } else {
                    mImgItem.setVisibility(View.GONE);
                }
            } else {
                mImgItem.setVisibility(View.GONE);
            }
            mTvName.setText(data.nickname);
            mTvDesc.setText(data.content);
            mTvTime.setText(data.create_time);

            // Editing is offered only while the answer is editable and not yet accepted; once
            // accepted the button is hidden even when allow_edit is 1.
            if (data.allow_edit == 1 && data.is_accept == 0) {
                mTvBtn.setVisibility(View.VISIBLE);
                mTvBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewOfferRewardEvent event = new NewOfferRewardEvent();
                        event.type = ON_EDIT_REWARD_ANSWER;
                        event.data = getData();
                        // The holder does not edit anything itself; a subscriber on the default
                        // EventBus receives the answer under the ON_EDIT_REWARD_ANSWER type.
                        EventBus.getDefault().post(event);
                    }
                });
            } else {
                mTvBtn.setVisibility(View.GONE);
            }

            Drawable likeDrawable;
            if (data.has_like == 1) {
                likeDrawable = ContextCompat.getDrawable(mTvLike.getContext(), R.drawable.icon_zan_pre32);
            } else {
                likeDrawable = ContextCompat.getDrawable(mTvLike.getContext(), R.drawable.icon_zan32);
            }
            // setCompoundDrawables draws a drawable inside its own bounds, so the bounds must be
            // set first or the icon is drawn with zero size.
            likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
            mTvLike.setCompoundDrawables(likeDrawable, null, null, null);
            mTvLike.setTextColor(data.has_like == 1 ? ContextCompat.getColor(mTvLike.getContext(), R.color.color_fc6970) : ContextCompat.getColor(mTvLike.getContext(), R.color.btn_select_fc6970_nor_666666));
            mTvLike.setText(data.like_num);
            mTvLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Settings.isRegistered()) {
                        // Only adds a like; tapping an answer already liked does nothing, and no
                        // unlike event is posted here.
                        if (data.has_like == 0) {
                            NewOfferRewardEvent event = new NewOfferRewardEvent();
                            event.type = NewOfferRewardActionApi.ADD_ANSWER_LIKE;
                            event.data = getData();
                            EventBus.getDefault().post(event);
                        }
                    } else {
                        // Users who are not registered are sent to the welcome screen instead of
                        // posting the like event.
                        WelcomeActivity.openWelcome(v.getContext(), true);
                    }
                }
            });
            Drawable adoptDrawable;
            if (data.is_accept == 1) {
                adoptDrawable = ContextCompat.getDrawable(mTvAdopt.getContext(), R.drawable.icon_caina_pre_26);
            } else {
                adoptDrawable = ContextCompat.getDrawable(mTvAdopt.getContext(), R.drawable.btn_caina);
            }
            adoptDrawable.setBounds(0, 0, adoptDrawable.getMinimumWidth(), adoptDrawable.getMinimumHeight());
            mTvAdopt.setCompoundDrawables(adoptDrawable, null, null, null);
            mTvAdopt.setTextColor(data.is_accept == 1 ? ContextCompat.getColor(mTvAdopt.getContext(), R.color.color_fc6970) : ContextCompat.getColor(mTvAdopt.getContext(), R.color.btn_select_fc6970_nor_666666));
            // An accepted answer gets the selected icon, color and label and a tinted row
            // background; all other answers get the normal white background.
            mTvAdopt.setText(data.is_accept == 1 ? R.string.offer_beicaina : R.string.offer_caina);
            mItemView.setBackgroundColor(data.is_accept == 1 ? ContextCompat.getColor(mItemView.getContext(), R.color.color_fef9f9) : ContextCompat.getColor(mItemView.getContext(), R.color.color_ffffff));

            // Only the rewarder sees an active adopt button; other viewers see it only as a label
            // on an accepted answer.
            if (data.is_rewarder == 1) {//是悬赏者
                mTvAdopt.setVisibility(View.VISIBLE);
                mTvAdopt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //采纳
                        if (data.is_accept == 0) {
                            CommonDialog.setView(v.getContext(), "确定要采纳这个回答吗？", "采纳", "取消", new CommonDialog.ICommonDialogCallback() {
                                @Override
                                public void onClickConfirm() {
                                    // Runs only after the dialog's confirm button, and only for an
                                    // answer that was not accepted when tapped.
                                    new NewOfferRewardActionApi().acceptRewardQuestionRequest(getData().reward_question_id, getData().answer_id, getData().nickname, getData().type);
                                }
                            });
                        }
                    }
                });
            } else {
                mTvAdopt.setVisibility(data.is_accept == 1 ? View.VISIBLE : View.GONE);
            }

            mTvReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reporting is gated on SettingsManagement.isLogin, a different check from the
                    // like button's Settings.isRegistered.
                    if (!SettingsManagement.isLogin()) {
                        WelcomeActivity.openWelcome(v.getContext(), true);
                        return;
                    }
                    ReportActivity.openReportContent(new ContextProxy(v.getContext()), data.answer_id, ReportContentType.REWARD_ANSWER);
                }
            });
            // Hides the comment block and all three rows first, so a recycled row keeps no
            // previews from the answer it showed before.
            mVTriangle.setVisibility(View.GONE);
            mVComment.setVisibility(View.GONE);
            for (int i = 0; i < mListTv.size(); i++) {
                mListTv.get(i).setVisibility(View.GONE);
            }
            if (data.comments != null && data.comments.size() > 0) {
                mVTriangle.setVisibility(View.VISIBLE);
                mVComment.setVisibility(View.VISIBLE);
                // Shows at most two previews, and the loop runs one step past them for the count
                // line; with 1 comment, index 0 shows it, index 1 gets the count or is hidden, and
                // index 2 stays hidden.
                int range = data.comments.size() > 2 ? 2 : data.comments.size();
                for (int i = 0; i < range + 1; i++) {
                    mListTv.get(i).setVisibility(View.VISIBLE);
                    if (i < range) {
                        final CommentData commentData = data.comments.get(i);
                        mListTv.get(i).setText(onSetComment(commentData));
                    } else {
                        // The count line is hidden when onSetCommentNum returns null, that is,
                        // when comment_num is below 3.
                        if (onSetCommentNum(data) != null) {
                            mListTv.get(i).setVisibility(View.VISIBLE);
                            mListTv.get(i).setText(onSetCommentNum(data));
                        } else {
                            mListTv.get(i).setVisibility(View.GONE);
                        }
                    }
                    // Each row is one line, cut off with an ellipsis at the end.
                    mListTv.get(i).setSingleLine();
                    mListTv.get(i).setEllipsize(TextUtils.TruncateAt.END);
                    mListTv.get(i).setMovementMethod(ClickableMovementMethod.getInstance());
                    // setMovementMethod makes a TextView focusable and clickable, so these calls
                    // switch those flags off again afterwards.
                    mListTv.get(i).setFocusable(false);
                    mListTv.get(i).setClickable(false);
                    mListTv.get(i).setLongClickable(false);
                }
            }
        }
    }

    /**
     * 回复总数
     */
    private SpannableStringBuilder onSetCommentNum(NewOfferRewardAnswers data) {
        // A comment_num below 3 yields no count line, so the line only appears when there are
        // three or more replies.
        if (TypeParseUtil.parseInt(data.comment_num) < 3) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder("共" + data.comment_num + "条回复");
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CreateUtils.trace(this, "more_comment");
                NewOfferRewardAnswerDetailActivity.open(widget.getContext(), getData().answer_id);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                // The span drops the default underline and paints the text in color_5b90b5.
                ds.setColor(ContextCompat.getColor(itemView.getContext(), R.color.color_5b90b5));
            }
        };
        // The span covers the whole text, so a tap anywhere on the count line opens the answer
        // detail.
        builder.setSpan(span, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 回复
     */
    private SpannableStringBuilder onSetComment(final CommentData commentData) {
        // An empty nickname is replaced by the gugu_noname string on the CommentData object
        // itself, so the replacement stays on that object after this bind.
        if (TextUtils.isEmpty(commentData.getNickname())) {
            commentData.setNickname(GuGuContextUtil.getApplication().getString(R.string.gugu_noname));
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(commentData.getNickname() + ": " + commentData.getMessage());
        ClickableSpan span = new ClickableSpan() {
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
        // The span covers the nickname plus the colon and leaves the message plain; for "Amy: hi"
        // it spans indexes 0 to 4, which is "Amy:".
        builder.setSpan(span, 0, commentData.getNickname().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
