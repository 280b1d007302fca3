/*
 * Fills a comment-detail header from a ProCommentDetail. It shows the comic's image, title and
 * author, then the commenter's avatar, name and fame value. The comment text follows a coloured
 * level/score prefix, with the time and like count after it. Five taps open another screen: the
 * comment page, the commenter's other comments, the comic in H5Activity, the commenter's profile
 * and the report page. The like and reply taps instead post a TribeMainEvent that carries the
 * whole detail. Everything, listeners included, is rebound on each non-null setData.
 */
package com.evneren.gugu.modules.tribe.item;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.databinding.TribeCommentDetailTopItemBinding;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.comment.TribeCommentActivity;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.tribe.TribeCommentColorUtils;
import com.evneren.gugu.modules.tribe.activity.TribeAnotherCommentListActivity;
import com.evneren.gugu.modules.tribe.domain.ProCommentDetail;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;
import com.evneren.gugu.modules.web_h5.H5Activity;

import org.greenrobot.eventbus.EventBus;

public class TribeCommentDetailTopItem extends FrameLayout {

    private TribeCommentDetailTopItemBinding mBinding;
    /**
     * Set by setData and cast to ProCommentDetail in init, so any other non-null type throws
     * ClassCastException.
     */
    private Object mData;

    public TribeCommentDetailTopItem(@NonNull Context context) {
        super(context);
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.tribe_comment_detail_top_item, this, true);

    }

    private void init() {
        final ProCommentDetail detail = (ProCommentDetail) mData;
        user u = Settings.getUserProfile();
        // The expert-only button is visible only when a locally stored user profile exists and its
        // is_expert is 1; with no stored profile it is hidden. Its click listener is set
        // regardless.
        mBinding.btnComment.setVisibility(u != null && u.getIs_expert() == 1 ? VISIBLE : GONE);

        // getComic() and getComic_comment().getUser() are dereferenced without checks, so the
        // detail must carry both. Only the image and avatar URLs are null-checked.
        if (detail.getComic().getTitle_image() != null) {
            mBinding.imgInfo.setImageURI(TPUtil.parseImg(detail.getComic().getTitle_image(), 112, 71));
        }
        mBinding.titleInfo.setText(detail.getComic().getTitle());
        String str_by = "By " + detail.getComic().getAuthor_name();
        mBinding.nickNameBy.setText(str_by);

        if (detail.getComic_comment().getUser().getAvatar() != null) {
            mBinding.userAvatar.setUserAvatar(detail.getComic_comment().getUser().getIs_vip() == 1, TPUtil.parseAvatarForSize(detail.getComic_comment().getUser().getAvatar(), ScreenUtil.dpToPx(30f)));
        }
        mBinding.nickName.setText(detail.getComic_comment().getUser().getNickname());
        mBinding.iconNum.setText(String.valueOf(detail.getComic_comment().getUser().getFame_value()));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Example: level 3 and score 8 give "3级 8分  ", 7 chars. Both spans cover 0 to 7: one
        // enlarges the prefix to desc's pixel size (truncated to int) plus 2dp, and the other
        // colours it by score. SPAN_EXCLUSIVE_EXCLUSIVE keeps the message appended next outside
        // the spans, so it keeps the default style.
        String score_level = detail.getComic_comment().getLevel() + "级 " + detail.getComic_comment().getScore() + "分  ";
        builder.append(score_level);
        builder.setSpan(new AbsoluteSizeSpan((int) mBinding.desc.getTextSize() + ScreenUtil.dpToPx(2)), 0, score_level.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(TribeCommentColorUtils.setColor(detail.getComic_comment().getScore())), 0, score_level.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(detail.getComic_comment().getMessage());
        mBinding.desc.setText(builder);

        mBinding.time.setText(detail.getComic_comment().getCreate_time());

        Drawable drawable = null;
        // has_like 0 shows the unliked icon in grey and makes the label post
        // "show_detail_comment_like". A value of 1 shows the liked icon in #fc6970 and removes the
        // listener. Any other value keeps the previous icon, colour and listener.
        if (detail.getComic_comment().getHas_like() == 0) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_like_nor_26);
            mBinding.like.setTextColor(Color.parseColor("#666666"));
            mBinding.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TribeMainEvent event = new TribeMainEvent();
                    event.type = "show_detail_comment_like";
                    event.data = detail;
                    EventBus.getDefault().post(event);
                }
            });
        } else if (detail.getComic_comment().getHas_like() == 1) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_like_pre_26);
            mBinding.like.setTextColor(Color.parseColor("#fc6970"));
            mBinding.like.setOnClickListener(null);

        }
        if (drawable != null) {
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mBinding.like.setCompoundDrawables(drawable, null, null, null);
        }
        // The count is set in every case, whatever has_like is.
        mBinding.like.setText(String.valueOf(detail.getComic_comment().getLike_num()));

        mBinding.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TribeMainEvent event = new TribeMainEvent();
                event.type = "show_detail_comment_reply";
                event.data = detail;
                EventBus.getDefault().post(event);
            }
        });

        mBinding.btnComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comic id is converted to a String for this call, while the comment id is
                // passed as it stands.
                TribeCommentActivity.open(getContext(), String.valueOf(detail.getComic().getComic_id()), detail.getComic_comment().getComic_comment_id());
            }
        });
        mBinding.btnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TribeAnotherCommentListActivity.open(getContext(), detail.getComic_comment().getUser().getUser_id());
            }
        });
        mBinding.comic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                H5Activity.open(getContext(), detail.getComic().getComic_id());
            }
        });
        mBinding.userAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnotherNewActivity.open(getContext(), detail.getComic_comment().getUser().getUser_id());
            }
        });


        mBinding.tvReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportActivity.openReportContent(getContext(), detail.getComic_comment().getComic_comment_id(), ReportContentType.PRO_COMMENT);
            }
        });


    }

    public void setData(Object data) {
        this.mData = data;

        // A null argument skips init, leaving the earlier content and listeners in place.
        if (mData != null) {
            init();
        }
    }


}
