/*
 * Header view that inflates its layout into itself and shows either a timer block or a rank block,
 * chosen by an integer state. setState must be called first. The timer setter acts only when the
 * stored state is 21, and the ticket and rank setters only when it is 22. The state field starts
 * at 0, so any earlier calls are ignored. Clicks on either block go through onClick to a single
 * OnTopClickListener.
 */
package com.evneren.gugu.modules.match.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.TimerTextView;

public class MatchSerialsHeaderForEditView extends RelativeLayout
        implements View.OnClickListener{

    private TextView tvRank;
    private View llRank;
    private View llTimer;
    private TimerTextView tvTimer;
    private TextView tvTotalTicket;
    private OnTopClickListener onTopClickListener;

    public MatchSerialsHeaderForEditView(Context context) {
        this(context, null);
    }

    public MatchSerialsHeaderForEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchSerialsHeaderForEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_serials_header_for_edit, this);
        llTimer = findViewById(R.id.timer_view);
        tvTimer = (TimerTextView)findViewById(R.id.timerTextView);
        llRank = findViewById(R.id.rank_view);
        tvTotalTicket = (TextView) findViewById(R.id.total_ticket);
        tvRank = (TextView) findViewById(R.id.rank);
        setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
    }

    @Override
    public void onClick(View v) {
        if (onTopClickListener != null)
            onTopClickListener.onTopClick();
    }

    public void setOnTopClickListener(OnTopClickListener onTopClickListener) {
        this.onTopClickListener = onTopClickListener;
        // The two blocks get this view as their click listener only here, so before this call
        // clicks on them do nothing. Passing null is still handled by the check in onClick.
        llRank.setOnClickListener(this);
        llTimer.setOnClickListener(this);
    }

    public interface OnTopClickListener {
        void onTopClick();
    }

    // 状态
    private int state;

    /**
     * 21 shows the timer and hides the rank block, and 22 does the reverse. INVISIBLE keeps the
     * space of the hidden block in the layout. Any other value, including 0, sets the whole header
     * to GONE.
     */
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case 21:
                llTimer.setVisibility(VISIBLE);
                llRank.setVisibility(INVISIBLE);
                break;
            case 22:
                llTimer.setVisibility(INVISIBLE);
                llRank.setVisibility(VISIBLE);
                break;
            default:
                setVisibility(GONE);
        }
    }

    /**
     * Starts the countdown from diff only while the state is 21, so setState(21) has to come
     * before this call.
     */
    public void setTimerView(long diff) {
        if (state == 21) {
            tvTimer.startCountDownDiff(diff);
        }
    }

    public void stopTimer() {
        tvTimer.stopTimer();
    }

    public void setTvTotalTicket(int total) {
        if (state == 22) {
            tvTotalTicket.setText(String.valueOf(total));
        }
    }

    public void setRankText(int rank) {
        if (state == 22) {
            tvRank.setText(String.valueOf(rank));
        }
    }

    public void setTimerOverListener(TimerTextView.OnTimeOverListener timerOverListener) {
        tvTimer.setOnTimeOverListener(timerOverListener);
    }
}
