/*
 * Walks the user through a list of questions with one ImageStageFragment per question, each added
 * to R.id.content under the tag "ImageStageFragment#index". next records whether the current
 * answer was right and moves forward by hiding the current fragment and then showing or adding the
 * next one. back moves backward the same way, or asks whether to quit when on the first question.
 * After the last question, the number of right answers is uploaded with the stage type, and the
 * result page opens with whether every question was answered right. The index and the right
 * answers survive recreation through onSaveInstanceState.
 */
package com.evneren.gugu.module.assessment.stage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.model.assessment.AssessmentResult;
import com.evneren.gugu.data.model.assessment.Question;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.assessment.stage.end.StageEndActivity;
import com.evneren.gugu.module.assessment.stage.view.QuitStageDialog;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class AssessmentStageActivity extends BaseActivity {
    private static final String EXTRA_TYPE = "extra_type";
    private static final String EXTRA_LIST_DATA = "extra_list_data";
    private static final int REQUEST_CODE = 234;
    private static final String STATE_INDEX = "state_index";
    private static final String STATE_RIGHT_INDEXES = "state_right_indexes";

    /**
     * The activity is started for result with REQUEST_CODE so the caller can pass its
     * onActivityResult arguments to handleOnResult.
     */
    public static void open(BaseActivity activity, int type, @NonNull ArrayList<Question> questions) {
        Intent intent = new Intent(activity, AssessmentStageActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putParcelableArrayListExtra(EXTRA_LIST_DATA, questions);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * It calls back with true and returns true only for REQUEST_CODE with RESULT_OK. A null
     * callback, or any other code or result, returns false without calling back.
     */
    public static boolean handleOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<Boolean> callback) {
        if (callback == null) {
            return false;
        }
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            callback.onResult(true);
            return true;
        }
        return false;
    }

    /**
     * This is a 0-based index into questionList, and it matches the tag number of the fragment
     * currently shown.
     */
    private int currentQuestionIndex = 0;
    private List<Question> questionList = new ArrayList<>();
    /**
     * Holds the questions answered right, as the same instances found in questionList, with each
     * one at most once.
     */
    private ArrayList<Question> rightQuestionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_stage);
        Intent intent = getIntent();
        // Both extras are required. If either is missing, the activity finishes before any
        // fragment is added.
        if (!intent.hasExtra(EXTRA_LIST_DATA) || !intent.hasExtra(EXTRA_TYPE)) {
            finish();
            return;
        }
        questionList = intent.getParcelableArrayListExtra(EXTRA_LIST_DATA);
        BackTitleBar backTitleBar = (BackTitleBar) findViewById(R.id.title_bar);
        backTitleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // On first creation only the fragment for question 0 is added. On recreation the fragment
        // manager restores the fragments, so only the index and the right answers are read back.
        if (savedInstanceState == null) {
            currentQuestionIndex = 0;
            newStateFragment();
        } else {
            currentQuestionIndex = savedInstanceState.getInt(STATE_INDEX, 0);
            ArrayList<Integer> rightIndexes = savedInstanceState.getIntegerArrayList(STATE_RIGHT_INDEXES);
            if (rightIndexes != null) {
                // Saved positions are mapped back onto the newly unparceled question list, so
                // later contains and remove calls match instances from questionList.
                for (int i : rightIndexes) {
                    rightQuestionList.add(questionList.get(i));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_INDEX, currentQuestionIndex);
        ArrayList<Integer> rightIndexes = new ArrayList<>();
        for (Question question : rightQuestionList) {
            // Right answers are saved as positions rather than as questions. For example, right
            // answers on the first and third questions save [0, 2].
            rightIndexes.add(questionList.indexOf(question));
        }
        outState.putIntegerArrayList(STATE_RIGHT_INDEXES, rightIndexes);
    }

    protected void next(boolean isRight) {
        // Answering a question again replaces its earlier outcome. A right answer adds the
        // question once, and a wrong answer removes it.
        if (isRight) {
            Question question = questionList.get(currentQuestionIndex);
            if (!rightQuestionList.contains(question)) {
                rightQuestionList.add(question);
            }
        } else {
            rightQuestionList.remove(questionList.get(currentQuestionIndex));
        }
        // On the last question no fragment changes and the upload ends the stage. For example,
        // with 5 questions, index 4 triggers the upload.
        if (currentQuestionIndex == questionList.size() - 1) {
            uploadResult();
            return;
        }
        // The current fragment is hidden, not removed, so going back shows it again with the state
        // it had.
        String current = ImageStageFragment.class.getSimpleName() + "#" + currentQuestionIndex;
        currentQuestionIndex = currentQuestionIndex + 1;
        String next = ImageStageFragment.class.getSimpleName() + "#" + currentQuestionIndex;
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(current);
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).commit();
        }
        Fragment nextFragment = getSupportFragmentManager().findFragmentByTag(next);
        if (nextFragment == null) {
            newStateFragment();
        } else {
            getSupportFragmentManager().beginTransaction().show(nextFragment).commit();
        }
    }

    private void back() {
        if (currentQuestionIndex == 0) {
            showQuitDialog();
        } else {
            // This mirrors next: the current fragment is hidden and the previous one is shown, or
            // created if no fragment has that tag.
            String current = ImageStageFragment.class.getSimpleName() + "#" + currentQuestionIndex;
            currentQuestionIndex = currentQuestionIndex - 1;
            String pre = ImageStageFragment.class.getSimpleName() + "#" + currentQuestionIndex;
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(current);
            if (currentFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(currentFragment).commit();
            }
            Fragment preFragment = getSupportFragmentManager().findFragmentByTag(pre);
            if (preFragment != null) {
                getSupportFragmentManager().beginTransaction().show(preFragment).commit();
            } else {
                newStateFragment();
            }
        }
    }

    private void newStateFragment() {
        // An index outside the list leaves the screen unchanged.
        if (currentQuestionIndex >= 0 && currentQuestionIndex < questionList.size()) {
            Question question = questionList.get(currentQuestionIndex);
            String tag = ImageStageFragment.class.getSimpleName() + "#" + currentQuestionIndex;
            getSupportFragmentManager().beginTransaction()
                    .add(
                            R.id.content,
                            ImageStageFragment.newInstance(getStateType(), currentQuestionIndex, questionList.size(), question),
                            tag
                    )
                    .commit();
        }
    }

    private int getStateType() {
        // Returns -1 if the extra is absent, but onCreate finishes early in that case.
        return getIntent().getIntExtra(EXTRA_TYPE, -1);
    }

    private void showQuitDialog() {
        QuitStageDialog dialog = new QuitStageDialog(this, getStateType(), new QuitStageDialog.OnActionListener() {
            @Override
            public void onQuit() {
                // Quitting closes the stage without uploading anything. Continuing leaves the
                // current question in place.
                finish();
            }

            @Override
            public void onContinue() {
            }
        });
        dialog.show();
    }

    private void uploadResult() {
        // Both outcomes dismiss the loading dialog. A failure shows the error message and keeps
        // the last question on screen, so pressing next uploads again.
        showLoadingDialog();
        RepositoryProvider.providerAssessmentRepository()
                .uploadAssessmentResult(rightQuestionList.size(), getStateType())
                .compose(bindToLifecycle())
                .subscribe(
                        new Consumer<AssessmentResult>() {
                            @Override
                            public void accept(AssessmentResult result) {
                                dismissLoadingDialog();
                                showResultPage(result);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                dismissLoadingDialog();
                                ToastUtils.show(e.getMessage());
                            }
                        }
                );
    }

    private void showResultPage(AssessmentResult result) {
        // Finishing right after opening the result page means going back from it does not return
        // to the questions.
        StageEndActivity.open(this, getStateType(), result, rightQuestionList.size() == questionList.size());
        finish();
    }
}
