/*
 * Shows a one-line summary of a comic match in a horizontal row inflated from
 * component_comic_match_info. Depending on the match, the row shows a countdown for an upcoming
 * match, a vote and rank line for a live one, or hides itself. setMatchState makes that choice
 * from the match status plus two flags. Because it only toggles visibility and listeners on
 * children that already exist, each call must reset whatever an earlier call changed. Vote button
 * taps go to the OnActionListener set through setOnActionListener, while a tap on the whole live
 * row records an analytics event and opens the match detail screen.
 */
package com.evneren.gugu.module.comic.serials.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.data.model.match.MatchState;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.match.ComicMatchDetailActivity;
import com.evneren.gugu.modules.prestige.view.CountDownTextView;

public class ComicMatchInfoView extends LinearLayout {
    private TextView matchTitle;
    private TextView matchInfo;
    private CountDownTextView countDownTextView;
    private View voteBtn;

    /**
     * Read at click time, so a listener set after setMatchState still receives vote taps; while it
     * is null, vote taps do nothing.
     */
    private OnActionListener mOnActionListener;

    public ComicMatchInfoView(Context context) {
        this(context, null);
    }

    public ComicMatchInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComicMatchInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Children are looked up only after inflating into this row, and the lookups below rely on
        // the layout holding these ids.
        LayoutInflater.from(context).inflate(R.layout.component_comic_match_info, this);

        matchTitle = (TextView) findViewById(R.id.title);
        matchInfo = (TextView) findViewById(R.id.info);
        countDownTextView = (CountDownTextView) findViewById(R.id.match_count_down);
        voteBtn = findViewById(R.id.button);
    }

    /**
     * forRead selects the reading-page variant, which hides an upcoming match entirely and may
     * show a vote button for a live one; isMyJoinedMatch suppresses that button. Status 1 is
     * upcoming, 2 is live, and any other value hides the row.
     */
    public void setMatchState(@NonNull final MatchState data, boolean forRead, boolean isMyJoinedMatch) {
        final int status = data.getMatch_status();
        switch (status) {
            case 1:// 将开赛
                if (forRead) {
                    setVisibility(GONE);
                    return;
                }
                setVisibility(VISIBLE);
                // Clears a row click listener left by an earlier live-state call on this reused
                // view, so an upcoming match is not clickable.
                setOnClickListener(null);

                HtmlStringBuilder hsb = new HtmlStringBuilder();
                hsb.appendColorStr("#666666", "即将开赛：")
                        .appendColorStr("#222222", data.getMatch_name());
                matchTitle.setText(hsb.build());

                countDownTextView.setVisibility(VISIBLE);
                // Remaining time is time_diff minus the whole seconds elapsed since
                // http_time_interval, which is read as a millisecond timestamp. For example,
                // time_diff 120 with that timestamp 30,000 ms ago gives 120 - 30 = 90. The long is
                // cast to int for setCountdown.
                long resultStartTimeInterval = data.getTime_diff() - (System.currentTimeMillis() - data.getHttp_time_interval())/1000;
                countDownTextView.setCountdown((int) resultStartTimeInterval);
                countDownTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
                matchInfo.setVisibility(GONE);
                voteBtn.setVisibility(GONE);
                break;
            case 2:// 比赛中
                setVisibility(VISIBLE);
                if (forRead) {
                    countDownTextView.setVisibility(GONE);
                    matchInfo.setVisibility(VISIBLE);
                    // The button is hidden when the user has already voted (has_vote 1) or joined
                    // this match. Its listener is also cleared, so a hidden, reused button keeps
                    // no old handler.
                    if (data.getHas_vote() == 1 || isMyJoinedMatch) {
                        voteBtn.setVisibility(GONE);
                        voteBtn.setOnClickListener(null);
                    } else {
                        voteBtn.setVisibility(VISIBLE);
                        voteBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnActionListener != null) {
                                    mOnActionListener.onVote();
                                }
                            }
                        });
                    }
                    HtmlStringBuilder hsb0 = new HtmlStringBuilder();
                    hsb0.appendColorStr("#222222", data.getMatch_name());
                    matchTitle.setText(hsb0.build());

                    // The same builder is cleared and reused for the info line: vote count, two
                    // spaces, then rank over group size. With 12 votes, rank 3 and 20 in the
                    // group, it reads 12, 3 and 20 in that order.
                    hsb0.clear();
                    hsb0.appendColorStr("#fc6970", String.valueOf(data.getVote_num())).appendColorStr("#666666", " 票")
                            .appendSpace().appendSpace()
                            .appendColorStr("#fc6970", String.valueOf(data.getRank())).appendColorStr("#666666", " / " + data.getGroup_num() + " 名");
                    matchInfo.setText(hsb0.build());
                    // Drawables are cleared because the non-reading branch adds an arrow, and a
                    // reused view would otherwise keep it.
                    matchInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    countDownTextView.setVisibility(GONE);
                    matchInfo.setVisibility(VISIBLE);
                    voteBtn.setVisibility(GONE);
                    HtmlStringBuilder hsb1 = new HtmlStringBuilder();
                    hsb1.appendColorStr("#666666", "参赛中：")
                            .appendColorStr("#222222", data.getMatch_name());
                    matchTitle.setText(hsb1.build());

                    hsb1.clear();
                    hsb1.appendColorStr("#fc6970", String.valueOf(data.getVote_num())).appendColorStr("#666666", " 票")
                            .appendSpace().appendSpace()
                            .appendColorStr("#fc6970", String.valueOf(data.getRank())).appendColorStr("#666666", " / " + data.getGroup_num() + " 名");
                    matchInfo.setText(hsb1.build());
                    matchInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
                }

                // Set for both live variants; data is final, so a later click opens the detail for
                // the match this call was given.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengTrackUtils.track(UMActionId.UM_20171116_104);
                        ComicMatchDetailActivity.open(getContext(), data.getMatch_name(), data.getMatch_id());
                    }
                });
                break;
            case 3:
                setVisibility(GONE);
                break;
            default:
                setVisibility(GONE);
                break;
        }
    }

    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    public interface OnActionListener {
        void onVote();
    }
}
