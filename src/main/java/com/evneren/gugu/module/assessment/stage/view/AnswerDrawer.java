/*
 * Bottom panel for one multiple-choice question. It lists the answers in a RecyclerView and lets
 * the user pick one. When the confirm button is pressed it checks the pick with Answer.isCorrect()
 * and then offers a next/finish button that reports the result to an outside listener. Two int
 * states drive the display. The drawer state (closed or open) is set from outside and redrawn by
 * notifyDataChange. The answer state moves from prepared to selected on an item tap, and to
 * published-correct or published-error on confirm. The inner adapter reads the outer answer state
 * and selection directly when binding rows, so each state change must be followed by a notify call
 * before it shows.
 */
package com.evneren.gugu.module.assessment.stage.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.assessment.Answer;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.modules.user.view.UserAvatar;

import java.util.ArrayList;
import java.util.List;

public final class AnswerDrawer extends LinearLayout {

    /**
     * Starts at -1, which matches neither DRAWER_STATE constant, so the constructor's
     * setDrawerState(DRAWER_STATE_CLOSE) always passes the change check and draws the closed
     * layout once.
     */
    private int mCurrentDrawerState = -1;
    /**
     * Compared as an ordered number: the item click handler treats any value above ANSWER_SELECTED
     * as locked.
     */
    private int mCurrentAnswerState = ANSWER_PREPARED;
    private boolean mIsAlwaysOpen = false;
    /**
     * Read only when the answer is checked, to pick the button label; changing it does not redraw
     * anything.
     */
    private boolean mIsCurrentLast;

    /**
     * A value of 1 selects the first set of NPC images in every branch below; any other value
     * selects the second set.
     */
    private int mDrawerNpcType;
    private String mNpcMessage;

    /**
     * Receives the next/finish click; the clicked view's tag then holds a Boolean telling whether
     * the answer was correct.
     */
    private OnClickListener mButtonClickListener;

    public interface OnDrawerStateChangeListener{
        void onDrawerStateChange(int currentStatus);
    }

    private OnDrawerStateChangeListener mOnDrawerStateChangeListener;

    private ImageView npcHeaderView;
    private TextView npcMessageView;
    private TextView nextButton;
    private TextView drawerHandlerText;
    private UserAvatar myAvatar;
    private TextView closedMessageView;
    private View openedContainerView;
    /**
     * Shown when the drawer can be both opened and closed; canOnlyOpenBg replaces it in
     * always-open mode.
     */
    private View canOpenCloseBg;
    private View canOnlyOpenBg;

    private AnswerAdapter mAdapter;


    public AnswerDrawer(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_answer_drawer, this);

        npcHeaderView = findViewById(R.id.npc_header_big);
        npcMessageView = findViewById(R.id.npc_message_big);

        drawerHandlerText = findViewById(R.id.drawer_handler);

        myAvatar = findViewById(R.id.my_avatar);
        closedMessageView = findViewById(R.id.closed_message);
        openedContainerView = findViewById(R.id.opened_container);
        nextButton = findViewById(R.id.button);

        canOpenCloseBg = findViewById(R.id.has_header_bg);
        canOnlyOpenBg = findViewById(R.id.no_header_bg);

        mAdapter = new AnswerAdapter();
        RecyclerView answerListView =  findViewById(R.id.answer_list);
        answerListView.setLayoutManager(new LinearLayoutManager(context));
        answerListView.setHasFixedSize(true);
        answerListView.setAdapter(mAdapter);

        // Runs before any state listener can be set, so no callback fires here; the confirm button
        // stays disabled until an answer row is tapped.
        setDrawerState(DRAWER_STATE_CLOSE);
        setNextButtonEnable(false);

    }


    /**
     * Only swaps the rows; the answer state and the selected answer are left as they are.
     */
    public void setAnswerList(@NonNull List<Answer> answerList){
        mAdapter.setAnswers(answerList);
    }

    public boolean isAlwaysOpen() {
        return mIsAlwaysOpen;
    }

    public int getDrawerState() {
        return mCurrentDrawerState;
    }


    /**
     * Example at density 3: a drawer measured at 887 px gives 887 - 300 = 587 px, which AnswerView
     * uses to decide where a tap counts as above the content.
     */
    public int getFixedContentHeight(){
        // 去掉底部固定的 100dp
        return getMeasuredHeight() - dp2px(100);
    }

    public void setButtonClickListener(OnClickListener clickListener) {
        mButtonClickListener = clickListener;
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener onDrawerStateChangeListener) {
        mOnDrawerStateChangeListener = onDrawerStateChangeListener;
    }


    /**
     * The listener is told and the panel redrawn only when the value really changes; setting the
     * current state again does nothing.
     */
    public void setDrawerState(int drawerState) {
        if (mCurrentDrawerState != drawerState) {
            mCurrentDrawerState = drawerState;
            if (mOnDrawerStateChangeListener != null) {
                mOnDrawerStateChangeListener.onDrawerStateChange(mCurrentDrawerState);
            }
            notifyDataChange();
        }

    }

    public void setDrawerType(int drawerType) {
        mDrawerNpcType = drawerType;
        notifyDataChange();
    }

    /**
     * The same text is shown in the closed strip and, when open, as the NPC line while no answer
     * has been checked.
     */
    public void setDrawerNpcMessage(String npcMessage) {
        mNpcMessage = npcMessage;
        notifyDataChange();
    }

    /**
     * Does not redraw; it must be set before the user confirms, because showNextButton reads it at
     * that moment.
     */
    public void setDrawerAsLast(boolean isLast) {
        mIsCurrentLast = isLast;
    }
    /**
     * Rebuilds the visible parts from the drawer state, the always-open flag, the NPC type and
     * message, and the answer state; views a branch does not touch keep what they last showed.
     */
    private void notifyDataChange() {

        if (mCurrentDrawerState == DRAWER_STATE_CLOSE) {
            // 关闭状态下 如果是常开样式就 不显示
            if (mIsAlwaysOpen) {
                // An always-open drawer whose state is closed keeps whatever layout it last
                // showed.
                return;
            }
            //正常状态展示
            drawerHandlerText.setText("答题");
            drawerHandlerText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
            drawerHandlerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shouqi, 0, 0, 0);

            closedMessageView.setVisibility(VISIBLE);
            closedMessageView.setText(mNpcMessage);
            closedMessageView.setCompoundDrawablesWithIntrinsicBounds(mDrawerNpcType == 1 ? R.drawable.daimao : R.drawable.dt_xiaohei, 0, 0, 0);

            myAvatar.setVisibility(GONE);
            npcHeaderView.setVisibility(View.INVISIBLE);
            npcMessageView.setVisibility(View.INVISIBLE);
            openedContainerView.setVisibility(GONE);
        } else {
            npcMessageView.setVisibility(View.VISIBLE);
            npcHeaderView.setVisibility(View.VISIBLE);
            if (mIsAlwaysOpen) {
                drawerHandlerText.setVisibility(GONE);
                canOnlyOpenBg.setVisibility(View.VISIBLE);
                canOpenCloseBg.setVisibility(GONE);

                npcMessageView.setBackgroundResource(R.drawable.npc_chat_bg_red);
                npcMessageView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
            } else {
                drawerHandlerText.setVisibility(VISIBLE);
                canOnlyOpenBg.setVisibility(GONE);
                canOpenCloseBg.setVisibility(View.VISIBLE);

                drawerHandlerText.setText("收起");
                drawerHandlerText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
                drawerHandlerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shouqi1, 0, 0, 0);

                npcMessageView.setBackgroundResource(R.drawable.npc_chat_bg);
                npcMessageView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }

            closedMessageView.setVisibility(GONE);

            // ANSWER_PUBLISHING matches none of these branches, so the NPC image and text stay as
            // they were.
            if (mCurrentAnswerState == ANSWER_PREPARED || mCurrentAnswerState == ANSWER_SELECTED) {
                showNpcSaidTheInitMessage();
            } else if (mCurrentAnswerState == ANSWER_PUBLISHED_CORRECT){
                showNpcSaidCorrectMessage();
            } else if (mCurrentAnswerState == ANSWER_PUBLISHED_ERROR){
                showNpcSaidTheCorrectedMessage();
            }

            // 我的头像
            myAvatar.setVisibility(VISIBLE);
            // With no stored profile the avatar keeps its previous image and identity.
            UserProfile userProfile = Settings.getUserProfile();
            if (userProfile != null) {
                myAvatar.setUserAvatar(userProfile.isVip == 1 ,TPUtil.parseImg(userProfile.avatar,30,30));
                myAvatar.setIdentity(userProfile.identityLevel);
            }

            openedContainerView.setVisibility(VISIBLE);
        }
    }


    public View getDrawerHandler() {
        return drawerHandlerText;
    }

    public int getClosedMinSize() {
        // At density 3 this is 495 px. It is the strip left visible when closed, and AnswerView
        // also slides by the drawer height minus this value.
        return dp2px(165);
    }


    private int dp2px(int dpValue) {
        // Scales by the current screen density and truncates the float. For example, 100 dp at
        // density 2.625 gives 262.5, stored as 262 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    /**
     * Redraws at once, but while the state is closed notifyDataChange returns early, so the
     * always-open look appears only when the state becomes open.
     */
    public void setIsAlwaysOpen(boolean isAlwaysOpen) {
        mIsAlwaysOpen = isAlwaysOpen;
        notifyDataChange();
    }

    private void showNpcSaidErrorMessage(){
        npcHeaderView.setImageResource(mDrawerNpcType == 1 ? R.drawable.daimao3 : R.drawable.dt_xiaohei3);
        npcMessageView.setText("答错啦！");
    }

    private void showNpcSaidCorrectMessage() {
        npcHeaderView.setImageResource(mDrawerNpcType == 1 ? R.drawable.daimao1 : R.drawable.dt_xiaohei1);
        npcMessageView.setText("答对啦！");

    }

    private void showNpcSaidTheCorrectedMessage(){
        npcHeaderView.setImageResource(mDrawerNpcType == 1 ? R.drawable.daimao2 : R.drawable.dt_xiaohei2);
        npcMessageView.setText("这才是正确答案，要加油咯！");
    }

    private void showNpcSaidTheInitMessage(){
        npcHeaderView.setImageResource(mDrawerNpcType == 1 ? R.drawable.daimao2 : R.drawable.dt_xiaohei2);
        npcMessageView.setText(mNpcMessage);
    }

    /**
     * Resets the label to the confirm text each time. Enabling wires the button to
     * checkAnswerIsCorrect; disabling removes any listener so taps do nothing.
     */
    private void setNextButtonEnable(boolean enable) {
        nextButton.setText("确定");
        if (enable) {
            nextButton.setBackgroundResource(R.drawable.shape_circle_rect_fc6970);
            nextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAnswerIsCorrect();
                }
            });
        } else {
            nextButton.setBackgroundResource(R.drawable.shape_circle_rect_dbdbdb);
            nextButton.setOnClickListener(null);
        }
    }
    /**
     * Set only by the delayed reveal after a wrong answer, and cleared by the first bound row that
     * holds a correct answer, so it marks the correct row for one bind.
     */
    private  boolean adapterShouldShowCorrectOne = false;
    /**
     * Does nothing without a selected answer. A correct pick changes the state, the NPC reply and
     * the button at once. A wrong pick shows the error reply first; after 1000 ms the corrected
     * reply, the next button and the correct row appear.
     */
    private void checkAnswerIsCorrect() {
        Answer selectedAnswer = mAdapter.getSelectedAnswer();
        if (selectedAnswer !=null){
            adapterShouldShowCorrectOne  = false;
            if (selectedAnswer.isCorrect()){
                mCurrentAnswerState = ANSWER_PUBLISHED_CORRECT;
                showNpcSaidCorrectMessage();
                showNextButton(true);
            }else {
                mCurrentAnswerState = ANSWER_PUBLISHED_ERROR;
                showNpcSaidErrorMessage();
                // Waits one second so the error reply stays visible before the correct answer is
                // revealed; the answer state is already ANSWER_PUBLISHED_ERROR, so rows cannot be
                // retapped meanwhile.
                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //CorrectedMessage
                        showNpcSaidTheCorrectedMessage();
                        // 按钮
                        showNextButton(false);
                        adapterShouldShowCorrectOne = true;
                        mAdapter.showCorrectOneItem();
                    }
                },1000);
            }
            // Rebinds only the selected row so its mark and background follow the new state at
            // once; on a wrong answer the correct row is redrawn later by showCorrectOneItem.
            mAdapter.notifyCurrentSelectAnswerState();
        }
    }

    /**
     * isCorrect is captured for the click and handed to mButtonClickListener as the view's tag.
     */
    private void showNextButton(final boolean isCorrect){
        // Called for its enabled background; the confirm listener it installs is replaced a few
        // lines below, so this button no longer rechecks the answer.
        setNextButtonEnable(true);
        if (mIsCurrentLast) {
            nextButton.setText("答题完成");
        } else {
            nextButton.setText("下一题");
        }
        // If no outside listener is set, the tap is ignored.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mButtonClickListener != null) {
                    v.setTag(isCorrect);
                    mButtonClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Holds the answer rows and the one selected answer; how a row looks depends on the outer
     * answer state, which is read at bind time.
     */
    private class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.ViewHolder>{
        Answer getSelectedAnswer(){
            return answerSelected;
        }

        private Answer answerSelected = null;
        private List<Answer> answers = new ArrayList<>();

        class ViewHolder extends RecyclerView.ViewHolder {
            View container;
            TextView noText;
            TextView titleText;
            ImageView markImage;

            public ViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.answer_content);
                noText = itemView.findViewById(R.id.no);
                titleText = itemView.findViewById(R.id.title);
                markImage = itemView.findViewById(R.id.mark);
            }

            void setData(final Answer answer) {
                // A null entry returns before any view or click listener is set, so the recycled
                // row keeps what it last showed.
                if (answer == null) {
                    return;
                }
                // Row prefix is the answer number followed by the list mark; an answer numbered 2
                // shows "2、".
                noText.setText(String.format("%s、", answer.no));
                titleText.setText(answer.content);


                if (mCurrentAnswerState == ANSWER_PREPARED) {
                    markImage.setVisibility(GONE);
                    ViewCompat.setBackground(container,null);

                } else if (mCurrentAnswerState == ANSWER_SELECTED || mCurrentAnswerState == ANSWER_PUBLISHING) {
                    markImage.setVisibility(GONE);
                    // Compared with equals, so the highlight follows whatever equality Answer
                    // defines.
                    if (answerSelected != null && answer.equals(answerSelected)) {
                        container.setBackgroundResource(R.drawable.shape_round_rect_fff0f0_10dp);
                    }else {
                        ViewCompat.setBackground(container,null);
                    }

                } else if (mCurrentAnswerState == ANSWER_PUBLISHED_CORRECT) {
                    if (answerSelected !=null && answer.equals(answerSelected)){
                        markImage.setVisibility(VISIBLE);
                        markImage.setImageResource(answer.isCorrect() ? R.drawable.dadui : R.drawable.dacuo);
                        container.setBackgroundResource(R.drawable.shape_round_rect_fff0f0_10dp);
                    }else {
                        markImage.setVisibility(GONE);
                        ViewCompat.setBackground(container,null);
                    }
                } else if (mCurrentAnswerState == ANSWER_PUBLISHED_ERROR){
                    // Only the delayed reveal sets the flag, and the first correct row bound
                    // clears it. With answers [wrong, correct, correct], showCorrectOneItem
                    // rebinds index 1, so only that row gets the check mark.
                    if (adapterShouldShowCorrectOne && answer.isCorrect()){
                        markImage.setVisibility(VISIBLE);
                        markImage.setImageResource(R.drawable.dadui);
                        container.setBackgroundResource(R.drawable.shape_round_rect_fff0f0_10dp);
                        adapterShouldShowCorrectOne = false;
                    }else {
                        if (answerSelected !=null && answer.equals(answerSelected)){
                            container.setBackgroundResource(R.drawable.shape_round_rect_fff0f0_10dp);
                            markImage.setVisibility(VISIBLE);
                            markImage.setImageResource(answer.isCorrect() ? R.drawable.dadui : R.drawable.dacuo);
                        }else {
                            markImage.setVisibility(GONE);
                            ViewCompat.setBackground(container,null);
                        }
                    }
                }

                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Once the state is publishing or published (values 2 to 4) taps are
                        // ignored and the choice is locked; before that the selection can change
                        // any number of times.
                        if (mCurrentAnswerState > ANSWER_SELECTED){
                            return;
                        }

                        mCurrentAnswerState = ANSWER_SELECTED;
                        answerSelected = answer;
                        setNextButtonEnable(true);
                        // A full refresh is needed so the previously selected row loses its
                        // highlight too.
                        AnswerAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }

        private void notifyCurrentSelectAnswerState(){
            if (answerSelected == null){
                return;
            }
            // Found by indexOf, which compares with equals; an answer no longer in the list gives
            // -1 and no row is refreshed.
            int i = answers.indexOf(answerSelected);
            if (i != -1){
                // 通知这一行
                AnswerDrawer.AnswerAdapter.this.notifyItemChanged(i);
            }
        }


        private void showCorrectOneItem() {
            int index = findCorrectOne(answers);
            if (index !=-1){
                AnswerDrawer.AnswerAdapter.this.notifyItemChanged(index);
            }
        }

        /**
         *
         * @return 返回正确的角标 没找到返回 -1
         */
        private int findCorrectOne(List<Answer> answers) {
            // The first match wins: [wrong, correct, correct] gives 1, and a list with no correct
            // answer gives -1.
            int index = -1;
            for (int i = 0; i < answers.size(); i++) {
                Answer answer = answers.get(i);
                if (answer.isCorrect()){
                    index = i;
                    break;
                }
            }
            return index;
        }

        @Override
        public AnswerDrawer.AnswerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_answer_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final AnswerDrawer.AnswerAdapter.ViewHolder holder, int position) {
            holder.setData(answers.get(position));
        }

        @Override
        public int getItemCount() {
            return answers.size();
        }

        public void setAnswers(@NonNull List<Answer> answers) {
            // The adapter keeps the given list object itself, so later changes to that list show
            // on the next bind.
            this.answers = answers;
            notifyDataSetChanged();
        }
    }


    // 答案状态
    public static final int ANSWER_PREPARED = 0;  // 准备状态
    /**
     * These values are compared by size in the item click handler, so their order matters.
     */
    public static final int ANSWER_SELECTED =1; // 已选择
    public static final int ANSWER_PUBLISHING = 2; // 正在上传(不会展示)
    public static final int ANSWER_PUBLISHED_CORRECT = 3; // 已上传并正确
    public static final int ANSWER_PUBLISHED_ERROR = 4; // 已上传并错误




    // 抽屉状态
    public static final int DRAWER_STATE_CLOSE = 0;
    public static final int DRAWER_STATE_OPEN =1;
}
