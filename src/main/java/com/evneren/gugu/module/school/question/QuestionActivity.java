/*
 * Runs a quiz for one training. open() sends logged-out users to the welcome screen; otherwise it
 * launches this activity with the training id, star flag and star count as extras. onCreate binds
 * the views, reads the extras and asks the presenter for questions. The presenter's
 * showQuestionData builds one QuestionView per question into a pager that cannot be swiped. Each
 * page records its answer in questionResult. Answering the last page shows the result dialog and,
 * when every answer is right and no star was gained before, posts the result; the reply is
 * broadcast as a QuestionFinishEvent.
 */
package com.evneren.gugu.module.school.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.testdropmy.ViewPagerAdapter;
import com.evneren.gugu.common.widget.CanScrollViewPager;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.question.QuestionEntity;
import com.evneren.gugu.data.model.question.QuestionList;
import com.evneren.gugu.module.school.question.event.QuestionFinishEvent;
import com.evneren.gugu.module.school.question.view.FinishQuestionDialog;
import com.evneren.gugu.module.school.question.view.LeaveQuestionDialog;
import com.evneren.gugu.module.school.question.view.QuestionView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QuestionActivity extends MvpActivity<QuestionPresenter> implements QuestionMvpView,
        ViewPager.OnPageChangeListener {
    /**
     * Checks login before building the intent, so a logged-out caller gets the welcome screen and
     * the quiz never starts.
     */
    public static void open(Context context, String trainingId, boolean hasGainStar, int getStarNum) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(context, false);
            return;
        }
        Intent intent = new Intent(context, QuestionActivity.class);
        intent.putExtra(EXTRA_TRAINING_ID, trainingId);
        intent.putExtra(EXTRA_GAIN_STAR_FLAG, hasGainStar);
        intent.putExtra(EXTRA_STAR_NUM, getStarNum);
        context.startActivity(intent);
    }

    private static final String EXTRA_TRAINING_ID = "extra_training_id";
    private static final String EXTRA_GAIN_STAR_FLAG = "extra_gain_star_flag";
    private static final String EXTRA_STAR_NUM = "extra_star_num";

    private ComicLoadingWidget loading_view;
    private TextView tv_title;

    private CanScrollViewPager pager_question;
    private List<QuestionEntity> questionDatalist;

    private ArrayList<View> views;

    private String trainingId;
    private boolean hasGainStar = false;
    private int getStarNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        initView();
        initData();
    }

    /**
     * Reads the extras put by open(); missing ones fall back to false and 0, and trainingId is
     * null if the activity was started without it. The first load starts here.
     */
    private void initData() {
        trainingId = getIntent().getStringExtra(EXTRA_TRAINING_ID);
        hasGainStar = getIntent().getBooleanExtra(EXTRA_GAIN_STAR_FLAG, false);
        getStarNum = getIntent().getIntExtra(EXTRA_STAR_NUM, 0);
        getPresenter().getQuestionData(trainingId);
    }

    private void initView() {
        tv_title = ((TextView) findViewById(R.id.tv_title));
        pager_question = findViewById(R.id.pager_question);
        // Swiping is off, so pages change only through the next button, back() and a restart.
        pager_question.setCanScroll(false);
        loading_view = ((ComicLoadingWidget) findViewById(R.id.loading_view));
        // Retry reloads with the trainingId stored by initData, which runs right after initView in
        // onCreate, before any click can arrive.
        loading_view.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                getPresenter().getQuestionData(trainingId);
            }
        });
    }

    /**
     * Called on the first load and on restart; building fresh views also replaces questionResult,
     * so earlier answers do not count toward a new attempt. The title starts at question one.
     */
    private void initQuestionPager() {
        views = createQuestionViews();
        pager_question.setAdapter(new ViewPagerAdapter(views, new String[0]));
        pager_question.addOnPageChangeListener(this);
        setTitleContent(0);
    }

    /**
     * Steps back one page; only on the first page does it fall through to the leave dialog.
     */
    public void back(View view) {
        if(pager_question != null && pager_question.getCurrentItem() > 0) {
            pager_question.setCurrentItem(pager_question.getCurrentItem() - 1);
        } else {
            onBackPressed();
        }
    }

    /**
     * The system back key always asks through LeaveQuestionDialog; choosing continue does nothing
     * and keeps the quiz open.
     */
    @Override
    public void onBackPressed() {
        showLeaveDialog();
    }

    private void showLeaveDialog() {
        LeaveQuestionDialog dialog = new LeaveQuestionDialog(this);
        dialog.setOnLeaveDialogClickListener(new LeaveQuestionDialog.OnLeaveDialogClickListener() {
            @Override
            public void onClickLeave() {
                finish();
            }

            @Override
            public void onClickContinue() {

            }
        });
        dialog.show();
    }

    @NonNull
    @Override
    protected QuestionPresenter createPresenter() {
        return new QuestionPresenter(this);
    }

    @Override
    public void showQuestionData(QuestionList questionList) {
        // questionDatalist must be set before initQuestionPager, because createQuestionViews and
        // setTitleContent both read it.
        questionDatalist = questionList.getQuestionList();
        initQuestionPager();
    }

    /**
     * starNum is not forwarded; listeners get only the training id, the success flag and the
     * server's total.
     */
    @Override
    public void afterPostResult(int totalStarNum, int starNum, boolean success) {
        EventBus.getDefault().post(new QuestionFinishEvent(trainingId, success, totalStarNum));
    }

    /**
     * The three loading methods differ only in visibility and the state code passed to
     * setComicLoading.
     */
    @Override
    public void showLoading() {
        loading_view.setVisibility(View.VISIBLE);
        loading_view.setComicLoading(0, 0, 0);
    }

    @Override
    public void showLoadFail() {
        loading_view.setVisibility(View.VISIBLE);
        loading_view.setComicLoading(1, 0, 0);
    }

    @Override
    public void hideLoading() {
        loading_view.setVisibility(View.GONE);
        loading_view.setComicLoading(99, 0, 0);
    }

    /**
     * One slot per question, indexed like questionDatalist; a slot stays false until its question
     * is confirmed right.
     */
    private boolean[] questionResult;

    private ArrayList<View> createQuestionViews() {
        questionResult = new boolean[questionDatalist.size()];
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < questionDatalist.size(); i++) {
            final QuestionEntity questionEntity = questionDatalist.get(i);
            final QuestionView view = new QuestionView(this);
            view.setQuestionData(questionEntity);
            // Caps the option ScrollView to the space the rest of the QuestionView leaves. For
            // example, a view 800 px tall with 500 px of other content allows 300, so a 420 px
            // scroll view is cut to 300 while a 250 px one is left alone. The listener is never
            // removed, so this runs on every layout pass.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ScrollView scrollView = view.getOptionContainerScrollView();
                    int height = view.getHeight() - view.getTotalHeightWithoutOptionContainer();
                    if (scrollView.getHeight() > height) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (scrollView.getLayoutParams());
                        layoutParams.height = height;
                        scrollView.setLayoutParams(layoutParams);
                    }
                }
            });
            // A final copy of the loop index, so each listener writes its own slot.
            final int questionIndex = i;
            view.setOnQuestionBtnClickListener(new QuestionView.OnNextQuestionClickListener() {
                @Override
                public void onClickSure(boolean isRight) {
                    // Confirming again overwrites this question's slot.
                    questionResult[questionIndex] = isRight;
                    // Only the last page ends the quiz. For example, with 3 questions answered
                    // true, false, true, isAllRight is false, the dialog gets false and nothing is
                    // posted.
                    if (questionIndex == questionDatalist.size() - 1) {
                        view.setHasMoreQuestion(false);
                        boolean allRight = isAllRight();
                        showResultDialog(allRight);
                        // A training that already gave its star, or a run with any wrong answer,
                        // never reaches the server.
                        if (!hasGainStar && allRight) {
                            AnalyticsUtil.trackEvent("sy157");
                            getPresenter().commitAnswerResult(trainingId, questionDatalist.size(), allRight);
                        }
                    }
                }

                @Override
                public void onClickNextQuestion() {
                    pager_question.setCurrentItem(pager_question.getCurrentItem() + 1, true);
                }
            });
            views.add(view);
        }
        return views;
    }

    /**
     * Button 1 restarts from fresh views and button 0 closes the activity; other values are
     * ignored.
     */
    private void showResultDialog(boolean allRight) {
        FinishQuestionDialog dialog = new FinishQuestionDialog(this, allRight, hasGainStar, getStarNum);
        dialog.setOnDialogBtnClickListener(new FinishQuestionDialog.OnDialogBtnClick() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 1:
                        restartQuestion();
                        break;
                    case 0:
                        finishQuestion();
                        break;
                }

            }
        });
    }

    /**
     * Counts the true slots and compares the count with the array length; an empty array gives 0
     * == 0 and so counts as all right.
     */
    private boolean isAllRight() {
        boolean isRight;
        int rightNum = 0;
        for (boolean aQuestionResult : questionResult) {
            if (aQuestionResult) {
                rightNum++;
            }
        }
        isRight = rightNum == questionResult.length;
        return isRight;
    }

    private void restartQuestion() {
        initQuestionPager();
    }

    private void finishQuestion() {
        finish();
    }


    @Override
    public void onPageSelected(int position) {
        setTitleContent(position);
    }

    /**
     * Builds text such as "2/5  title" for position 1 of 5, with the title cut to its first 30
     * characters, and colors only the first character.
     */
    private void setTitleContent(int pos) {
        String titleName = questionDatalist.get(pos).getTitle();
        if (titleName.length() > 30) {
            titleName = titleName.substring(0, 30);
        }
        int questionTotal = questionDatalist.size();
        int highlightColor = getResources().getColor(R.color.color_fc6970);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(highlightColor);
        String str = pos + 1 + "/" + questionTotal + "  " + titleName;
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(colorSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv_title.setText(spannableString);
    }

    /**
     * The interface requires this method; page scrolling needs no handling here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
