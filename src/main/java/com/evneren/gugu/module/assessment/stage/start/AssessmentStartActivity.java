/*
 * Intro screen for a stage: it requires a type and a question list in its Intent, shows an intro
 * fragment chosen by type, and hands the same list on to AssessmentStageActivity when that
 * fragment's start button calls startActivity(int). Type 1 gets ScreenStartFragment and any other
 * value CommentStartFragment; each receives the question count and the first question's prestige
 * value.
 */
package com.evneren.gugu.module.assessment.stage.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.model.assessment.Question;
import com.evneren.gugu.module.assessment.stage.AssessmentStageActivity;
import com.evneren.lib.app.widget.StatusBarUtil;

import java.util.ArrayList;

public class AssessmentStartActivity extends BaseActivity {

    private static final String EXTRA_TYPE = "extra_type";
    private static final String EXTRA_QUESTIONS = "extra_questions";

    public static void open(BaseActivity activity, int type, @NonNull ArrayList<Question> questions){
        Intent intent = new Intent(activity, AssessmentStartActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putParcelableArrayListExtra(EXTRA_QUESTIONS, questions);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Both extras are required; without either the activity finishes before any layout is set.
        if (!intent.hasExtra(EXTRA_TYPE) || !intent.hasExtra(EXTRA_QUESTIONS)){
            finish();
            return;
        }
        StatusBarUtil.appOverlayStatusBar(this, true, true);
        setContentView(R.layout.activity_assessment_start);
        BackTitleBar titleBar = (BackTitleBar) findViewById(R.id.title_bar);
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding another here would stack a duplicate.
        if (savedInstanceState == null){
            int stageType = getIntent().getIntExtra(EXTRA_TYPE, 1);
            ArrayList<Question> questions = getQuestions();
            int count = questions.size();
            // Only the first question's prestigeValue is shown; with five questions whose first
            // has prestigeValue 10, the fragment gets count 5 and value 10, and an empty list
            // gives 0 and 0.
            int value = count > 0 ? questions.get(0).prestigeValue : 0;
            Fragment fragment = null;
            if (stageType == 1) {
                fragment = ScreenStartFragment.newInstance(count, value);
            } else {
                fragment = CommentStartFragment.newInstance(count, value);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }

    /**
     * Read from the Intent on every call rather than cached in a field.
     */
    private ArrayList<Question> getQuestions(){
        return getIntent().getParcelableArrayListExtra(EXTRA_QUESTIONS);
    }

    /**
     * An int overload, separate from Activity.startActivity(Intent), called by the fragments in
     * this package with the type they stand for; finishing removes the intro screen once the stage
     * screen is launched.
     */
    protected void startActivity(int stageType){
        AssessmentStageActivity.open(this, stageType, getQuestions());
        finish();
    }
}
