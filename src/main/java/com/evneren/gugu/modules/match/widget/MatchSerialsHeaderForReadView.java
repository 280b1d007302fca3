/*
 * Vertical header that shows a match name, then either a countdown block or a ticket-and-rank
 * block with share and vote buttons, chosen by an integer state. setState stores the state and
 * sets visibility. setDiff, setRankCount and setVote then act only in the states that show their
 * views, so setState must come first. Clicks on the name, share and vote views all reach onClick,
 * which reports the current state rather than the clicked view to one OnBtnClickListener.
 * ticketCount keeps the last total from setRankCount so setVoted can show it plus one.
 */
package com.evneren.gugu.modules.match.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.TimerTextView;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class MatchSerialsHeaderForReadView extends LinearLayout implements View.OnClickListener{

    private TextView tvMatchName;
    private TextView tvShare;
    private TextView tvVote;

    private View llTimerView;
    private TimerTextView tvTimer;

    private View llRankView;
    private TextView tvTotalTicket;
    private TextView tvRank;

    private OnBtnClickListener onBtnClickListener;
    private int state;
    /**
     * Holds the last total passed to setRankCount; setVoted adds one to it and redraws it.
     */
    private int ticketCount;

    public MatchSerialsHeaderForReadView(Context context) {
        this(context, null);
    }

    public MatchSerialsHeaderForReadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchSerialsHeaderForReadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_serials_header_match, this);
        tvMatchName = (TextView) findViewById(R.id.tv_match_name);
        llTimerView = findViewById(R.id.timer_view);
        tvTimer = (TimerTextView)findViewById(R.id.timerTextView);
        llRankView = findViewById(R.id.rank_view);
        tvTotalTicket = (TextView) findViewById(R.id.total_ticket);
        tvRank = (TextView) findViewById(R.id.match_detail);
        tvShare = (TextView) findViewById(R.id.share_btn);
        tvVote = (TextView) findViewById(R.id.vote_btn);
        // The name is wired here, share only in setOnBtnClickListener and vote only in setVote, so
        // each view starts reaching onClick at a different time.
        tvMatchName.setOnClickListener(this);
        setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
        setOrientation(VERTICAL);
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
        tvShare.setOnClickListener(this);
    }

    public void setState(int state) {
        this.state = state;
        // State 111 also hides the match name, and then the switch shows the same blocks as for
        // state 11.
        if (state == 111) {
            tvMatchName.setVisibility(GONE);
        }
        switch (state) {
            case 11:
            case 111:
                llTimerView.setVisibility(VISIBLE);
                llRankView.setVisibility(GONE);
                break;
            case 12:
                llTimerView.setVisibility(GONE);
                llRankView.setVisibility(VISIBLE);
                break;
            // 112 shows vote and hides share, and 122 does the reverse. In state 12 neither
            // button's visibility is changed here, so each keeps what the layout or earlier calls
            // set.
            case 112:
                llTimerView.setVisibility(GONE);
                llRankView.setVisibility(VISIBLE);
                tvShare.setVisibility(GONE);
                tvVote.setVisibility(VISIBLE);
                break;
            case 122:
                llTimerView.setVisibility(GONE);
                llRankView.setVisibility(VISIBLE);
                tvShare.setVisibility(VISIBLE);
                tvVote.setVisibility(GONE);
                break;
            default:
                setVisibility(GONE);
        }
    }

    public void setDiff(long diff) {
        // Only the timer states 11 and 111 start the countdown; in any other state diff is
        // dropped.
        if (state == 11 || state == 111) {
            tvTimer.startCountDownDiff(diff);
        }
    }

    public void stopTimer() {
        tvTimer.stopTimer();
    }

    /**
     * Example: total 5, rank 2 and count 10 store ticketCount 5. The ticket text is built from 5
     * and 票, and the rank text from 2, /, 10 and 名, with the leading number colored differently
     * from the rest. clear is called after each build, so the builder can be reused for the next
     * text.
     */
    public void setRankCount(int total, int rank, int count) {
        if (state == 12
                || state == 112
                || state == 122) {
            HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder(getResources());
            this.ticketCount = total;
            htmlStringBuilder.appendColorStr("#fc9076", String.valueOf(total))
                    .appendSpace().appendColorStr("#666666","票");
            tvTotalTicket.setText(htmlStringBuilder.build());
            htmlStringBuilder.clear();

            String rankStr = String.valueOf(rank);
            String countStr =  String.valueOf(count);
            htmlStringBuilder.appendColorStr("#fc9076",rankStr)
                    .appendColorStr("#666666","/")
                    .appendColorStr("#666666",countStr).appendSpace().appendSpace()
                    .appendColorStr("#666666","名");
            tvRank.setText(htmlStringBuilder.build());
            htmlStringBuilder.clear();
        }
    }

    /**
     * Applies only in states 112 and 12. isVote 1 shows the voted look and removes the click
     * listener, so the button stops reporting clicks. Any other value restores the clickable
     * button with an icon. The icon's bounds are set to its minimum size because
     * setCompoundDrawables needs bounds, and the button gets a 12dp left padding.
     */
    public void setVote(int isVote) {
        if (state == 112
                || state == 12) {
            if (isVote == 1) {
                tvVote.setOnClickListener(null);
                tvVote.setBackgroundResource(R.drawable.bg_serials_vote_ed);
                tvVote.setText("已投票");
                tvVote.setCompoundDrawables(null,null,null,null);
                tvVote.setPadding(0,0,0,0);
            } else {
                tvVote.setOnClickListener(this);
                tvVote.setBackgroundResource(R.drawable.bg_serials_toupiao_selector);
                tvVote.setText("投票");
                Drawable drawable= getContext().getResources()
                        .getDrawable(R.drawable.match_vote_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                tvVote.setCompoundDrawables(drawable,null,null,null);
                tvVote.setPadding(ScreenUtil.dpToPx(12), 0,0,0);
            }
        }
    }

    public void setTimerOverListener(TimerTextView.OnTimeOverListener timerOverListener) {
        tvTimer.setOnTimeOverListener(timerOverListener);
    }

    @Override
    public void onClick(View v) {
        if (onBtnClickListener != null)
            onBtnClickListener.onClick(state);
    }

    public void setMatchName(String matchName) {
        tvMatchName.setText(matchName);
    }

    /**
     * Adds one to the total from setRankCount and redraws it without checking the state, so a
     * total of 5 becomes 6. setVote(1) then switches the button to voted, but only in states 112
     * and 12.
     */
    public void setVoted() {
        ticketCount++;
        CreateUtils.trace(this,"setVoted() total = " + ticketCount);
        HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder(getResources());
        htmlStringBuilder.appendColorStr("#fc9076", String.valueOf(ticketCount))
                .appendSpace().appendColorStr("#666666","票");
        tvTotalTicket.setText(htmlStringBuilder.build());
        setVote(1);
    }

    public interface OnBtnClickListener {
        void onClick(int state);
    }
}
