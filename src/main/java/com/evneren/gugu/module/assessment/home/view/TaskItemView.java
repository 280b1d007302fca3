/*
 * Binds one assessment task row: its title, locked or unlocked state, progress, action button and
 * an optional latest-rating line. setUiData chooses what to show from status. Status 0 is locked,
 * and every other value is unlocked, with status 1 getting a different button label. Clicks go to
 * one OnActionListener, which the handlers read at click time, so it can be set before or after
 * binding.
 */
package com.evneren.gugu.module.assessment.home.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.assessment.AssessmentItem;
import com.evneren.gugu.data.model.assessment.RankCommentMessage;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.Locale;

public class TaskItemView extends LinearLayout {

    private ImageView icon;
    private TextView title;
    private AssessmentProgressView progressView;
    private TextView prestigeValue;
    private TextView buttonV;
    private View container;
    private TextView textView;
    private View unlockTipView;
    private View unloadDataView;

    private OnActionListener mOnActionListener;

    /**
     * The builder is shared across binds and cleared before each rating line.
     */
    private HtmlStringBuilder stringBuilder = new HtmlStringBuilder();

    public void setOnActionListener(OnActionListener onActionListener) {
        this.mOnActionListener = onActionListener;
    }

    public TaskItemView(Context context) {
        this(context, null);
    }

    public TaskItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.item_assessment_task, this);
        textView = (TextView) findViewById(R.id.text);
        container = findViewById(R.id.text_container);
        icon = (ImageView) findViewById(R.id.icon);
        title = (TextView) findViewById(R.id.title);
        progressView = (AssessmentProgressView) findViewById(R.id.progress_view);
        prestigeValue = (TextView) findViewById(R.id.value);
        buttonV = (TextView) findViewById(R.id.button_c);
        unlockTipView = findViewById(R.id.unlock_tip);
        unloadDataView = findViewById(R.id.unlock_data);
    }

    public void setUiData(@NonNull AssessmentItem assessmentItem, @Nullable RankCommentMessage rank) {
        // The icon is the same for every status.
        icon.setImageResource(R.drawable.renwu2);
        title.setText(assessmentItem.title);
        // The click listener is removed here so a row previously bound as unlocked does not keep
        // its old handler while locked.
        if (assessmentItem.status == 0) {
            unlockTipView.setVisibility(View.VISIBLE);
            unloadDataView.setVisibility(View.GONE);
            buttonV.setText("待解锁");
            buttonV.setBackgroundResource(R.drawable.shape_circle_rect_dbdbdb);
            buttonV.setOnClickListener(null);
        } else {
            unlockTipView.setVisibility(View.GONE);
            unloadDataView.setVisibility(View.VISIBLE);
            // The row shows the bar and a "current/max" label, for example 30 and 100 give
            // "30/100". The fixed locale keeps the digits independent of the device locale.
            progressView.setProgress(assessmentItem.currentPrestigeValue, assessmentItem.maxPrestigeValue);
            prestigeValue.setText(String.format(Locale.CHINA, "%d/%d", assessmentItem.currentPrestigeValue, assessmentItem.maxPrestigeValue));
            // A new listener is created on each bind. It checks for null, so clicks before a
            // listener is set are ignored.
            buttonV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnActionListener != null) {
                        mOnActionListener.onButtonClick(v);
                    }
                }
            });
            buttonV.setBackgroundResource(R.drawable.shape_circle_rect_fc6970);
            // Status 1 gets one label, and any other nonzero status gets the other.
            if (assessmentItem.status == 1) {
                buttonV.setText("去漫评");
            } else {
                buttonV.setText("继续漫评");
            }
        }

        // The rating line appears only for unlocked rows with a rank. It reads as fixed text, the
        // nickname, more fixed text, a drawable, and then the rank value colored #fcc641, with
        // spaces between segments.
        if (assessmentItem.status != 0 && rank != null) {
            stringBuilder.clear();
            stringBuilder.appendStr("收到").appendSpace().appendStr(rank.nickName)
                    .appendSpace().appendStr("打分").appendSpace().appendDrawable(R.drawable.sw_28).appendColorStr("#fcc641", String.valueOf(rank.prestigeValue));
            textView.setText(stringBuilder.build());

            container.setVisibility(View.VISIBLE);
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnActionListener != null) {
                        mOnActionListener.onRankClick(v);
                    }
                }
            });
        } else  {
            // The container's old click listener is left in place, but a GONE view cannot be
            // clicked.
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Both callbacks receive the view that was clicked: the button for onButtonClick and the
     * rating container for onRankClick.
     */
    public interface OnActionListener {
        void onButtonClick(View options);
        void onRankClick(View options);
    }
}
