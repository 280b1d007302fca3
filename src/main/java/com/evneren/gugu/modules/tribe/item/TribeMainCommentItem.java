/*
 * Renders one comment as a clickable row. setData stores the item and, when it is non-null, init
 * casts it to ProCommentItem, loads the comic cover, builds a styled text whose prefix shows level
 * and score, toggles the time label, and wires a click that logs an analytics event and opens the
 * comment detail screen. The show-time flag is kept across calls, so the one-argument setData
 * reuses whatever the last two-argument call set.
 */
package com.evneren.gugu.modules.tribe.item;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.databinding.TribeMainCommentItemBinding;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.tribe.TribeCommentColorUtils;
import com.evneren.gugu.modules.tribe.activity.TribeCommentDetailActivity;
import com.evneren.gugu.modules.tribe.domain.ProCommentItem;

public class TribeMainCommentItem extends FrameLayout {
    private TribeMainCommentItemBinding mBinding;
    private Object mData;
    private Boolean mHaveTime;

    public TribeMainCommentItem(@NonNull Context context) {
        this(context, null);
    }

    public TribeMainCommentItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TribeMainCommentItem(@NonNull Context context, @Nullable AttributeSet attrs,
                                @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout and attaches it to this view. Every other member reads its views
        // through mBinding, so it must exist before setData runs.
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.tribe_main_comment_item, this, true);
    }

    private void init() {
        final ProCommentItem comment = (ProCommentItem) mData;

        if (comment.getComic().getTitle_image() != null) {
            mBinding.img.setImageURI(TPUtil.parseImg(comment.getComic().getTitle_image(), 94, 60));
        }

        builder = new SpannableStringBuilder();
        // For level 3 and score 8 the prefix is "3级 8分  ", and both spans below cover exactly its
        // length, so the message stays unstyled.
        String str = comment.getLevel() + "级 " + comment.getScore() + "分  ";

        // The prefix is appended first so its spans start at 0; the message is appended only after
        // the spans are set. The prefix is drawn 2dp larger than the comment view's current text
        // size, and its colour comes from the score.
        builder.append(str);
        //起始位置、结束位置
        builder.setSpan(new AbsoluteSizeSpan((int)mBinding.comment.getTextSize() +  ScreenUtil.dpToPx(2)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(TribeCommentColorUtils.setColor(comment.getScore())), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(comment.getMessage());

        mBinding.comment.setText(builder);
        // A null mHaveTime hides the time, which is the case when only setData(Object) has ever
        // been called.
        mBinding.time.setVisibility(mHaveTime != null && mHaveTime ? View.VISIBLE : View.GONE);
        mBinding.time.setText(comment.getCreate_time());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackUtils.track(UMActionId.UM_20171026_46);
                TribeCommentDetailActivity.open(getContext(), comment.getComic_comment_id());
            }
        });
    }

    public void setData(Object data) {
        this.mData = data;

        if (mData != null) {
            init();
        }
    }

    public void setData(Object data, boolean have_time) {
        this.mHaveTime = have_time;
        this.mData = data;

        if (mData != null) {
            init();
        }
    }

    SpannableStringBuilder builder;
}
