/*
 * Shows a vote prompt with a close icon and a vote button, inflated from view_vote_for_comic. A
 * vote tap sends users who are not logged in to the welcome screen. Otherwise it calls
 * MatchVoteApi with the group id from setGroupId, and the result comes back through the four
 * MatchVoteApi callbacks implemented here. A successful vote or a close tap hides the view, and
 * only the close tap notifies the ComicVoteCallback.
 */
package com.evneren.gugu.module.comic.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.match.MatchVoteApi;
import com.evneren.gugu.common.model.Message;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.TypeParseUtil;

public class ComicVoteView extends FrameLayout implements View.OnClickListener, MatchVoteApi.IMatchAwardApiCallBack {
    private ComicVoteCallback callback;
    private MatchVoteApi mMatchVoteApi;
    /**
     * Kept as text and sent only when non-empty and all digits, so null or a value like "12a"
     * turns the vote tap into a no-op.
     */
    private String mGroupId;

    public ComicVoteView(@NonNull Context context) {
        this(context, null);
    }

    public ComicVoteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComicVoteView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_vote_for_comic, this);
        initView();
    }
    public void setGroupId(String groupId){
         this.mGroupId=groupId;
    }

    public void onSetCallBack(ComicVoteCallback callback){
        this.callback=callback;
    }

    private void initView() {
        ImageView mImageViewClose = (ImageView) findViewById(R.id.tip_close);
        TextView mTextViewVote = (TextView) findViewById(R.id.vote_btn);
        mImageViewClose.setOnClickListener(this);
        mTextViewVote.setOnClickListener(this);
        // One api instance is created per view and reused for every vote tap.
        mMatchVoteApi = new MatchVoteApi(getContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vote_btn:
                // Not logged in: the break leaves the switch, so no vote request is sent.
                if(!SettingsManagement.isLogin()){
                    WelcomeActivity.openWelcome(getContext(),true);
                    break;
                }
                if(!TextUtils.isEmpty(mGroupId)&&TextUtils.isDigitsOnly(mGroupId) ){
                    mMatchVoteApi.matchVote(TypeParseUtil.parseInt(mGroupId),this);
                }
                break;
            case R.id.tip_close:
                setVisibility(GONE);
                if(callback!=null){
                    callback.onClickClose();
                }
                break;
        }
    }

    @Override
    public void onMatchVoteApiSucceed(Message message) {
        // Traces the voted message and hides the prompt. The error callbacks below only trace and
        // leave the prompt visible, so the user can tap again.
        CreateUtils.trace(this,"onMatchVoteApiSucceed",getContext().getString(R.string.match_button_voted));
        setVisibility(GONE);
    }

    @Override
    public void onMatchVoteApiError(Message message) {
        CreateUtils.trace(this,"onMatchVoteApiError");
    }

    @Override
    public void onMatchVoteApiNetWorkError() {
        CreateUtils.trace(this,"onMatchVoteApiNetWorkError",getContext().getString(R.string.net_work_error));
    }

    @Override
    public void onMatchVoteApiServiceError() {
        CreateUtils.trace(this,"onMatchVoteApiServiceError",getContext().getString(R.string.common_api_failure));
    }

    /**
     * Fired only from the close icon, after the view has already been hidden.
     */
    public interface ComicVoteCallback{
           void onClickClose();
    }
}
