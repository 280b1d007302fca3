/*
 * A card for a comic's reward question. It shows a reward line built from icon and text spans, the
 * question text, a status or time label, and then either an action button or a line naming the
 * accepted answerer. setUiData does nothing when the comic has no question info. When it does have
 * info, one HtmlStringBuilder is reused for both text lines, so the reward line has to be set
 * before the answerer line is built. Taps on the card and on the button are throttled and reported
 * through the listener, with the author check repeated at tap time.
 */
package com.evneren.gugu.module.comic.view;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.reward.RewardQuestionInfo;
import com.evneren.lib.core.common.HtmlStringBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class RewardQuestionView extends LinearLayout {

    /**
     * Kept so the tap handlers can report it. Both handlers skip the callback while it is empty.
     */
    private String questionId;
    private TextView tvReward;
    private TextView tvQuestion;
    private TextView tvTime;
    private TextView tvBtn;
    private TextView tvAnswerer;

    /**
     * Reused by both setUiData and setAnswer. Each one clears it before it appends anything.
     */
    private HtmlStringBuilder htmlStringBuilder;

    private OnItemActionListener listener;

    public RewardQuestionView(Context context) {
        this(context, null);
    }

    public RewardQuestionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RewardQuestionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        inflate(context, R.layout.view_reward_question, this);
        onViewCreated();
    }

    @CallSuper
    private void onViewCreated() {
        tvReward = (TextView) findViewById(R.id.tv_reward);
        tvQuestion = (TextView) findViewById(R.id.tv_question);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvBtn = (TextView) findViewById(R.id.tv_btn);
        tvAnswerer = (TextView) findViewById(R.id.tv_answerer);
        htmlStringBuilder = new HtmlStringBuilder();
    }

    @CallSuper
    public void setUiData(@NonNull final Comics comics) {
        htmlStringBuilder.clear();
        if (comics.getReward_question_info() != null){
            RewardQuestionInfo questionInfo = comics.getReward_question_info();
            questionId = questionInfo.getReward_question_id();
            htmlStringBuilder.appendStr("回答有奖：");
            int rewardType = questionInfo.getReward_type();
            // Any reward type outside 1 to 5 falls back to the coin icon.
            int resId = R.drawable.icon_coin_24;
            switch (rewardType){
                case 1:
                    resId = R.drawable.icon_diamond_24;
                    break;
                case 2:
                    resId = R.drawable.icon_coin_24;
                    break;
                case 3:
                    resId = R.drawable.icon_fzq_24;
                    break;
                case 4:
                    resId = R.drawable.icon_jz_24;
                    break;
                case 5:
                    resId = R.drawable.icon_active_24;
                    break;
                default:
                    break;
            }
            // Example: type 1, accept value 50 and exp value 10 build a diamond icon, then " x50",
            // two spaces, a colored experience label, and " +10".
            htmlStringBuilder.appendDrawable(resId)
                    .appendSpace()
                    .appendStr("x")
                    .appendStr(String.valueOf(questionInfo.getAccept_value()))
                    .appendSpace()
                    .appendSpace()
                    .appendColorStr("#36d09b","经验")
                    .appendSpace()
                    .appendStr("+"+questionInfo.getExp_value());
            // This text must be set here, because setAnswer clears the same builder and rebuilds
            // it for the answerer line.
            tvReward.setText(htmlStringBuilder.build());
            tvQuestion.setText(questionInfo.getQuestion_desc());
            // Only status 1 shows the remaining time. Every other status shows the ended label.
            if (questionInfo.getStatus() == 1){
                tvTime.setText("剩余" + questionInfo.getRemaining_time());
            }else {
                tvTime.setText("已结束");
            }
            // An existing answer always shows the answerer line. With no answer, the button is
            // shown first, but status 2 still swaps it for the answerer line, which reads "no one
            // answered" when there is no nickname.
            if (questionInfo.getHas_answer() == 1){
                setAnswer(questionInfo);
            }else {
                tvBtn.setVisibility(VISIBLE);
                tvAnswerer.setVisibility(GONE);
                if (questionInfo.getStatus() == 2){
                    setAnswer(questionInfo);
                }else {
                    // The button label depends on the viewer: it offers "accept" to the comic's
                    // author and "answer" to everyone else.
                    if (SettingsManagement.getUserId().equals(comics.getAuthor_id())){
                        tvBtn.setText("去采纳");
                    }else {
                        tvBtn.setText("回答问题");
                    }
                }
            }

            // A tap anywhere on the card opens the question. The subscriptions are made on every
            // setUiData call that has question info.
            RxView.clicks(this).throttleFirst(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            if (listener != null && !TextUtils.isEmpty(questionId)){
                                listener.onClickQuestionItem(questionId);
                            }
                        }
                    });
            RxView.clicks(tvBtn).throttleFirst(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            if (listener != null && !TextUtils.isEmpty(questionId)){
                                // The author check is done again at tap time, so the same button
                                // calls onClickAccept for the author and onClickAnswer for anyone
                                // else.
                                if (SettingsManagement.getUserId().equals(comics.getAuthor_id())){
                                    listener.onClickAccept(questionId);
                                }else {
                                    // The third argument passed is the comic's author id.
                                    listener.onClickAnswer(questionId,
                                            String.valueOf(comics.getComic_id()),
                                            String.valueOf(comics.getAuthor_id()));
                                }
                            }
                        }
                    });
        }
    }

    private void setAnswer(RewardQuestionInfo question){
        tvBtn.setVisibility(GONE);
        tvAnswerer.setVisibility(VISIBLE);
        htmlStringBuilder.clear();
        if (!TextUtils.isEmpty(question.getNickname())){
            // Example: a 12-character nickname shows its first 10 characters followed by "...",
            // while a 10-character one is shown whole.
            String nickname = question.getNickname().length() > 10 ? question.getNickname().substring(0,10) + "..." : question.getNickname();
            htmlStringBuilder.appendColorStr("#fc6970",nickname)
                    .appendStr("的回答被采纳");
        }else {
            htmlStringBuilder.appendStr("无人回答");
        }
        tvAnswerer.setText(htmlStringBuilder.build());
    }

    public void setListener(OnItemActionListener listener){
        this.listener = listener;
    }

    /**
     * Only question ids and comic and author ids cross this interface. Accepting an answer or
     * submitting one is left to the host.
     */
    public interface OnItemActionListener{
        void onClickQuestionItem(String questionId);
        void onClickAnswer(String questionId,String comic_id,String userId);
        void onClickAccept(String questionId);
    }
}
