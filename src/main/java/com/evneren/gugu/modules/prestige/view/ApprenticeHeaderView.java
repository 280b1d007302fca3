/*
 * Shows one of two header layouts depending on whether the stored PrestigeValue reports isExpert.
 * For non-experts it shows a PrestigeRangeView with the avatar, bounds and current value, plus a
 * tip with an inline icon. For experts it shows a record entry with an unread-count badge and an
 * optional tip area. setPrestigeValue stores the data and rebuilds the visible state through
 * notifyViewChange, so it can be called again whenever the data changes.
 */
package com.evneren.gugu.modules.prestige.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.prestige.api.vo.PrestigeValue;

public class ApprenticeHeaderView extends FrameLayout{
    private PrestigeRangeView mRangeView;
    private TextView mRecordNotifyView;
    private View mApprenticeDisableHeader;
    private View mApprenticeEnableHeader;
    private View mTipEnableArea;
    private TextView mTipTextView;

    /**
     * Last non-null value passed to setPrestigeValue; while it is null, showRecordNotifyView and
     * notifyViewChange do nothing.
     */
    private PrestigeValue mData;
    private View.OnClickListener mApprenticeRecordEntryClickListener;

    public ApprenticeHeaderView(Context context) {
        this(context, null);
    }

    public ApprenticeHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApprenticeHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating before initView is required, since every lookup there searches the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.component_apprentice_header, this);
        initView();
     }

    private void initView() {
        mApprenticeDisableHeader = findViewById(R.id.apprentice_disable_header);
        mApprenticeEnableHeader = findViewById(R.id.apprentice_enable_header);
        // The badge is looked up only inside the expert header, so it must be a descendant of that
        // layout.
        mRecordNotifyView = (TextView) mApprenticeEnableHeader.findViewById(R.id.apprentice_new_record_notify);
        mRangeView = (PrestigeRangeView) findViewById(R.id.prestigeRangeView);
        mTipEnableArea = findViewById(R.id.enable_tip_text_area);
    }

    /**
     * Hides the badge for a null or empty count and otherwise shows the count text as is;
     * non-expert data leaves the badge untouched.
     */
    private void showRecordNotifyView(String count) {
        if (mData == null || !mData.isExpert()) return;
        if (TextUtils.isEmpty(count)) {
            mRecordNotifyView.setVisibility(GONE);
        } else {
            mRecordNotifyView.setVisibility(VISIBLE);
            mRecordNotifyView.setText(count);
        }
    }

    public void setPrestigeValue(PrestigeValue value) {
        // Null is ignored, so the previous data and views stay as they were.
        if (value == null) return;

        mData = value;
        notifyViewChange();
    }

    public void setOnApprenticeRecordEntryClickListener(View.OnClickListener listener) {
        mApprenticeRecordEntryClickListener = listener;
    }

    private void notifyViewChange() {
       if (mData != null) {
           if (!mData.isExpert()) { // 不是老师
               mApprenticeEnableHeader.setVisibility(GONE);
               mApprenticeDisableHeader.setVisibility(VISIBLE);
               if (mData != null) {
                   PrestigeValue data = mData;
                   mRangeView.setImageUri(TPUtil.parseAvatarForSize(data.getAvatar(), ScreenUtil.dpToPx(26)));
                   // setRange must run before setRangeValue: the bar checks the value against its
                   // current bounds and throws IllegalStateException outside them, e.g. bounds 100
                   // to 200 with a value of 250.
                   mRangeView.setRange(data.getStart().getValue(), data.getEnd().getValue());
                   mRangeView.setRangeValue(data.getMy_fame_value());
                   // Each update replaces the previous end icon, because addEndExtendView first
                   // removes every extra child of the right label.
                   mRangeView.addEndExtendView(createIcon());
               }
               mTipTextView = (TextView) mApprenticeDisableHeader.findViewById(R.id.disable_tip_text);
               mTipTextView.setText(getDisableTipText());
           } else { // 是老师
               mApprenticeEnableHeader.setVisibility(VISIBLE);
               mApprenticeDisableHeader.setVisibility(GONE);
               showRecordNotifyView(mData.getUnreadMessageCount());
               // The inner listener reads the field at click time, so a listener set later still
               // receives clicks; with none set, the click is dropped.
               mApprenticeEnableHeader.findViewById(R.id.apprentice_record_entry).setOnClickListener(new OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       if (mApprenticeRecordEntryClickListener != null) {
                           mApprenticeRecordEntryClickListener.onClick(v);
                       }
                   }
               });
               // The tip area is shown only when both isTutor and isShowTips hold, and is hidden
               // again on a later update that turns either off.
               if (mData.isTutor() && mData.isShowTips()) { // 展示提示区域
                   mTipEnableArea.setVisibility(VISIBLE);
                   mTipTextView = (TextView) mApprenticeEnableHeader.findViewById(R.id.enable_tip_text);
                   mTipTextView.setText(getEnableTipText());
               } else {
                   mTipEnableArea.setVisibility(GONE);
               }
           }
       }
    }

    private View createIcon() {
        ImageView view = new ImageView(getContext());
        // LinearLayout params because the icon goes into the range view's right label, a vertical
        // LinearLayout; the 8dp margin sets it below the value text.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = ScreenUtil.dpToPx(8);
        view.setLayoutParams(lp);
        view.setImageResource(R.drawable.mpj_gray);
        return view;
    }

    private Spannable getEnableTipText() {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append("批改学徒作品可获得声望值，超时将扣除?");
        ImageSpan imageSpan = new ImageSpan(getContext(), R.drawable.icon_22);
        // The image span covers the last character appended so far, so it must be set before the
        // trailing text is appended.
        spannable.setSpan(imageSpan, spannable.length() -1 ,spannable.length(), Spanned.SPAN_COMPOSING);
        spannable.append("哦！");
        return spannable;
    }
    private Spannable getDisableTipText() {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append("?");
        ImageSpan imageSpan = new ImageSpan(getContext(), R.drawable.icon_22);
        // Here the span covers the first character, so the icon leads the text.
        spannable.setSpan(imageSpan, 0 ,1, Spanned.SPAN_COMPOSING);
        spannable.append("不足！对新手关注、点赞和漫评都可以得到提升哦！");
        return spannable;
    }
}
