/*
 * A pop-up panel for casting one vote for a group in a match. Its close image and its vote text
 * both send clicks to onClick. Voting needs a registered user and a group id set through
 * setGroupId, and the request goes through MatchVoteApi, which reports back to this view. A
 * successful vote hides the panel, while each failure callback only logs a message.
 */
package com.evneren.gugu.modules.match.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.match.MatchVoteApi;
import com.evneren.gugu.common.model.Message;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

/**
 * 大赛投票的弹出面板
 *
 */
public class ComicVoteView extends FrameLayout implements View.OnClickListener, MatchVoteApi.IMatchAwardApiCallBack {
    private TextView mTextViewTitle;
    private TextView mTextViewVote;
    private ImageView mImageViewClose;
    /**
     * Stays 0 until setGroupId is called, and onClick sends no vote while it is 0.
     */
    private int mGroupId;
    private MatchVoteApi mMatchVoteApi;

    public ComicVoteView(Context context) {
        super(context);
        initView();
    }

    public ComicVoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public ComicVoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    public void setGroupId(int groupId) {
        this.mGroupId = groupId;
    }

    private void initView() {
        LinearLayout.inflate(getContext(), R.layout.view_comic_vote, this);
        mImageViewClose = (ImageView) findViewById(R.id.imageViewColse);
        mTextViewTitle = (TextView) findViewById(R.id.textViewTitle);
        mTextViewVote = (TextView) findViewById(R.id.textViewVote) ;
        setView();
        // Created once per view and shared by every vote click.
        mMatchVoteApi = new MatchVoteApi(getContext()) ;
    }

    private void setView() {
        mImageViewClose.setOnClickListener(this);
        mTextViewVote.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewColse:
                // Closing only hides the panel; the group id and the API instance stay in place
                // for reuse.
                setVisibility(GONE);
                break;
            case R.id.textViewVote:
                // A user who is not registered is sent to the welcome screen, and no vote request
                // is made.
                if (!Settings.isRegistered()) {
                    WelcomeActivity.openWelcome(getContext(), true);
                    break;
                }
                if (mGroupId != 0) {
                    mMatchVoteApi.matchVote(mGroupId,this);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onMatchVoteApiSucceed(Message message) {
        CreateUtils.trace(this, "onMatchVoteApiSucceed", getContext().getString(R.string.match_button_voted));
        // Only success hides the panel; in the failure callbacks below it stays visible and can be
        // tapped again.
        setVisibility(GONE);

    }

    @Override
    public void onMatchVoteApiError(Message message) {
        // The error message from the server is not shown or logged here; only the callback name is
        // traced.
        CreateUtils.trace(this, "onMatchVoteApiError");
    }

    @Override
    public void onMatchVoteApiNetWorkError() {
        CreateUtils.trace(this, "onMatchVoteApiNetWorkError", getContext().getString(R.string.net_work_error));
    }

    @Override
    public void onMatchVoteApiServiceError() {
        CreateUtils.trace(this, "onMatchVoteApiServiceError", getContext().getString(R.string.common_api_failure));
    }
}
