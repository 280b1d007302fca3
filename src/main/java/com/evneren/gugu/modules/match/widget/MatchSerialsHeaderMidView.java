/*
 * Header strip for a match page that shows either a countdown or a vote and rank summary,
 * depending on an integer state. Call setState first, because setDiff, setRankCount and
 * setVoteClick each check the stored state and do nothing in states they don't handle.
 * setRankCount stores the server total in ticketCount. setVoted then adds one to it, redraws the
 * total and switches the vote button to its voted look. Share and vote clicks both reach one
 * handler, which passes the current state to OnBtnClickListener.
 */
package com.evneren.gugu.modules.match.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.TimerTextView;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class MatchSerialsHeaderMidView extends RelativeLayout implements View.OnClickListener
{

    private TimerTextView timerTextView;
    private View timer_view;
    private View rank_view;
    private TextView totalTicket;
    private TextView tvRank;
    private TextView shareClick;
    private TextView voteClick;
    /**
     * Stays 0 until setState runs, and no branch in this class matches 0.
     */
    private int state;
    private OnBtnClickListener onBtnClickListener;
    public MatchSerialsHeaderMidView(Context context) {
        this(context, null);
    }

    public MatchSerialsHeaderMidView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchSerialsHeaderMidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
        View view = inflate(getContext(), R.layout.view_serials_header_match, this);

        timerTextView = (TimerTextView) view.findViewById(R.id.timerTextView);
        timer_view = view.findViewById(R.id.timer_view);
        rank_view = view.findViewById(R.id.rank_view);
        totalTicket = (TextView) view.findViewById(R.id.total_ticket);
        tvRank = (TextView) view.findViewById(R.id.match_detail);
        shareClick = (TextView) view.findViewById(R.id.share_btn);
        voteClick = (TextView) view.findViewById(R.id.vote_btn);
    }
    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
        // Only the share button is wired here. The vote button gets this listener in setVoteClick,
        // and only while not voted.
        shareClick.setOnClickListener(this);
    }

    public void setState(int state) {
        this.state = state;
        // States 11 and 111 show the countdown; 12, 112 and 122 show the rank area. 112 and 122
        // also pick which of the two buttons is visible, and 12 leaves them as the layout has
        // them. Any other value hides the whole header, and no later call here makes it visible
        // again.
        if (state == 11 || state == 111) {
            timer_view.setVisibility(View.VISIBLE);
            rank_view.setVisibility(View.INVISIBLE);
        } else if (state == 12) {
            timer_view.setVisibility(View.INVISIBLE);
            rank_view.setVisibility(View.VISIBLE);
        } else if (state == 112) {
            timer_view.setVisibility(View.INVISIBLE);
            rank_view.setVisibility(View.VISIBLE);
            shareClick.setVisibility(GONE);
            voteClick.setVisibility(VISIBLE);
        } else if (state == 122) {
            timer_view.setVisibility(View.INVISIBLE);
            rank_view.setVisibility(View.VISIBLE);
            shareClick.setVisibility(VISIBLE);
            voteClick.setVisibility(GONE);
        } else {
            setVisibility(GONE);
        }
    }

    public void setDiff(long diff) {
        if (state == 11 || state == 111) {
            timerTextView.startCountDownDiff(diff);
        }
    }

    public void stopTimer() {
        timerTextView.stopTimer();
    }

    /**
     * One builder makes both texts and is cleared between them. Example: (37, 4, 120) gives 37 in
     * #fc9076 then a grey suffix, and "4/120" followed by two spaces and a grey suffix.
     */
    public void setRankCount(int totalTickets, int rank, int joinCount) {
        if (state == 12 || state == 112 || state == 122) {
            HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder(getResources());

            // setVoted counts up from this value; if this branch never ran, it starts from 0.
            ticketCount =totalTickets;
            htmlStringBuilder
                    .appendColorStr("#fc9076", String.valueOf(totalTickets))
                    .appendSpace()
                    .appendColorStr("#666666", "票");
            totalTicket.setText(htmlStringBuilder.build());
            htmlStringBuilder.clear();
            String rankText = String.valueOf(rank);
            String joinText = String.valueOf(joinCount);
            htmlStringBuilder
                    .appendColorStr("#fc9076", rankText)
                    .appendColorStr("#666666", "/")
                    .appendColorStr("#666666", joinText)
                    .appendSpace()
                    .appendSpace()
                    .appendColorStr("#666666", "名");
            tvRank.setText(htmlStringBuilder.build());
            htmlStringBuilder.clear();
        }
    }
    /**
     * Only states 12 and 112 change the button. With 1 it loses its listener, icon and padding.
     * With any other value it gets this listener back, the icon on the left and 12dp left padding.
     */
    public void setVoteClick(int isVoted) {
        if (state == 112 || state == 12) {
            if (isVoted == 1) {
                voteClick.setOnClickListener(null);
                voteClick.setBackgroundResource(R.drawable.bg_serials_vote_ed);
                voteClick.setText("已投票");
                voteClick.setCompoundDrawables(null, null, null, null);
                voteClick.setPadding(0,0,0,0);
            } else {
                voteClick.setOnClickListener(this);
                voteClick.setBackgroundResource(R.drawable.bg_serials_toupiao_selector);
                voteClick.setText("投票");
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.match_vote_icon);
                // setCompoundDrawables draws nothing without bounds, so the drawable's minimum
                // size is used.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                voteClick.setCompoundDrawables(drawable, null, null, null);
                voteClick.setPadding(ScreenUtil.dpToPx(12.0F),0,0,0);
            }
        }
    }
    public void setTimerOverListener(TimerTextView.OnTimeOverListener listener) {
        timerTextView.setOnTimeOverListener(listener);
    }

    @Override
    public void onClick(View v) {
        if (onBtnClickListener != null) {
            onBtnClickListener.onClick(state);
        }
    }

    public interface OnBtnClickListener {
        void onClick(int state);
    }

    private int ticketCount;
    /**
     * Updates the view locally without a request: a stored 37 becomes 38. Only the ticket text is
     * redrawn, and setVoteClick(1) then restyles the button only in states 12 and 112.
     */
    public void setVoted() {
        ticketCount++;
        CreateUtils.trace(this, "setVoted() total = " + ticketCount);
        HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder(getResources())
                .appendColorStr("#fc9076", String.valueOf(ticketCount))
                .appendSpace()
                .appendColorStr("#666666", "票");
        totalTicket.setText(htmlStringBuilder.build());
        setVoteClick(1);
    }
}
