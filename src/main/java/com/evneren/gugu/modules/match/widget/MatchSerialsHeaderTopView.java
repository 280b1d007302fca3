/*
 * Smaller header variant showing the match title and either a countdown (state 21) or the ticket
 * total and rank (state 22). setState picks the visible area, and the timer and number setters act
 * only in their matching state, so setState must come first. Taps on either area reach a single
 * OnTopClickListener callback with no arguments.
 */
package com.evneren.gugu.modules.match.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.TimerTextView;

public class MatchSerialsHeaderTopView extends RelativeLayout implements View.OnClickListener
{

    private TextView match;
    private TimerTextView timerTextView;
    private View timer_view;
    private View rank_view;
    private TextView totalTicket;
    private TextView rank;
    /**
     * Holds 0 until setState runs, so setTimerView, setTotalTicket and setRankText do nothing
     * before then.
     */
    private int state;
    private OnTopClickListener onTopClickListener;
    public MatchSerialsHeaderTopView(Context context) {
        this(context, null);
    }

    public MatchSerialsHeaderTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchSerialsHeaderTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.view_serials_header_top, this);

        timerTextView = (TimerTextView) view.findViewById(R.id.timerTextView);
        match = (TextView) view.findViewById(R.id.match_name);
        timer_view = view.findViewById(R.id.timer_view);
        rank_view = view.findViewById(R.id.rank_view);
        totalTicket = (TextView) view.findViewById(R.id.total_ticket);
        rank = (TextView) view.findViewById(R.id.rank);
    }
    public void setOnTopClickListener(OnTopClickListener onTopClickListener) {
        this.onTopClickListener = onTopClickListener;
        // Both areas share one handler, so the listener cannot tell which one was tapped.
        rank_view.setOnClickListener(this);
        timer_view.setOnClickListener(this);
    }

    public void setState(int state) {
        this.state = state;
        // Any state other than 21 or 22 hides the whole header, and nothing in this class shows it
        // again.
        if (state == 21) {
            timer_view.setVisibility(View.VISIBLE);
            rank_view.setVisibility(View.INVISIBLE);
        } else if (state == 22) {
            timer_view.setVisibility(View.INVISIBLE);
            rank_view.setVisibility(View.VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public void setMatchTitle(String title) {
        // The fixed prefix and run of spaces go before the title exactly as given.
        String matchTitle = "正在参加        " + title;
        match.setText(matchTitle);
    }

    public void setTimerView(long diff) {
        if (state == 21) {
            timerTextView.startCountDownDiff(diff);
        }
    }

    public void stopTimer() {
        timerTextView.stopTimer();
    }

    public void setTotalTicket(int totalTicket) {
        // The number is written as plain text, without the colouring the mid header uses.
        if (state == 22) {
            this.totalTicket.setText(String.valueOf(totalTicket));
        }
    }
    public void setRankText(int rankText) {
        if (state == 22) {
            this.rank.setText(String.valueOf(rankText));
        }
    }


    public void setTimerOverListener(TimerTextView.OnTimeOverListener listener) {
        timerTextView.setOnTimeOverListener(listener);
    }

    @Override
    public void onClick(View v) {
        if (onTopClickListener != null) {
            onTopClickListener.onTopClick();
        }
    }

    public interface OnTopClickListener {
        void onTopClick();
    }
}
