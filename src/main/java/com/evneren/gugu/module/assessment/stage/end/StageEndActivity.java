/*
 * Shows the result screen after a stage, reading an AssessmentResult, an all-correct flag and the
 * question type from the launching Intent. It picks one of three layouts: the editor case
 * (result.user.beEditorInt == 1) is checked first and wins over the all-correct flag, then the
 * flag chooses between full-marks and partial-score text. Each branch sets the score image, a rich
 * result line built with the shared HtmlStringBuilder, a message and the button action. Only the
 * partial-score branch restarts the stage through QuestionStageDirector, and it closes this screen
 * whether that reload succeeds or fails.
 */
package com.evneren.gugu.module.assessment.stage.end;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.model.assessment.AssessmentResult;
import com.evneren.gugu.module.assessment.stage.QuestionStageDirector;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class StageEndActivity extends BaseActivity {

    /**
     * Key for the single parcelable AssessmentResult; its presence decides whether onCreate fills
     * the views.
     */
    private static final String EXTRA_DATA_LIST = "right_question_list";
    private static final String EXTRA_BOOLEAN = "is_all_correct";
    private static final String EXTRA_TYPE = "question_type";

    /**
     * result must be Parcelable, because onCreate reads it back with getParcelableExtra.
     */
    public static void open(BaseActivity activity, int questionType, @NonNull AssessmentResult result, boolean isAllCorrect) {
        Intent i = new Intent(activity, StageEndActivity.class);
        i.putExtra(EXTRA_DATA_LIST, result);
        i.putExtra(EXTRA_BOOLEAN, isAllCorrect);
        i.putExtra(EXTRA_TYPE, questionType);
        activity.startActivity(i);
    }

    /**
     * One builder is reused for every rich text, so each use starts with clear(); the all-correct
     * branch builds two texts from it in a row.
     */
    private HtmlStringBuilder stringBuilder = new HtmlStringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_stage_end);
        // Without the result extra the layout is shown but left unfilled, and the activity stays
        // open.
        if (!getIntent().hasExtra(EXTRA_DATA_LIST)){
            return;
        }
        AssessmentResult result = getIntent().getParcelableExtra(EXTRA_DATA_LIST);
        boolean isAllCorrect = getIntent().getBooleanExtra(EXTRA_BOOLEAN, false);
        // Defaults to type 1 when missing; the value is only used to restart the same stage type.
        final int questionType = getIntent().getIntExtra(EXTRA_TYPE, 1);
        TextView textResult = (TextView) findViewById(R.id.text_result);
        TextView textMessage = (TextView) findViewById(R.id.text_message);
        Button btnToContinue = (Button) findViewById(R.id.btn_to_continue);
        ImageView scoreBoard = (ImageView) findViewById(R.id.score_board);
        TextView textValue = (TextView) findViewById(R.id.score_value);
        // Every branch shows question.value on the score board, whatever text follows.
        textValue.setText(String.valueOf(result.question.value));
        // Checked before isAllCorrect, so a user who became editor sees this text even when every
        // answer was right.
        if (result.user.beEditorInt == 1){
            scoreBoard.setImageResource(R.drawable.dafen);
            stringBuilder.clear();
            // With num 3 and value 15 this reads "答对了 3 题，获得", then the icon, then 15 in orange.
            stringBuilder.appendStr("答对了")
                    .appendSpace()
                    .appendInt(result.question.num)
                    .appendSpace()
                    .appendStr("题，获得")
                    .appendSpace()
                    .appendDrawable(R.drawable.icon_swz_28)
                    .appendSpace()
                    .appendColorStr("#ec9a0a", String.valueOf(result.question.value));
            textResult.setText(stringBuilder.build());
            // The message uses the user's total value, not the value earned in this stage.
            textMessage.setText("你的声望值已达到 " + result.user.value + ", 成为主编！");
            btnToContinue.setText("太棒啦！");
            btnToContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            if (isAllCorrect){
                scoreBoard.setImageResource(R.drawable.manfen);
                stringBuilder.clear();
                // With num 5 this reads "5 题全部答对，", the icon, then "满分" in orange; no earned value
                // appears here.
                stringBuilder.appendInt(result.question.num).appendSpace()
                        .appendStr("题全部答对，").appendDrawable(R.drawable.icon_swz_28)
                        .appendSpace().appendColorStr("#ec9a0a", "满分");
                textResult.setText(stringBuilder.build());
                stringBuilder.clear();
                // The message ends with the icon and carries no number.
                stringBuilder.appendStr("继续挑战其他任务，累计").appendSpace().appendDrawable(R.drawable.icon_swz_28);
                textMessage.setText(stringBuilder.build());
                btnToContinue.setText("继续挑战");
                btnToContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                scoreBoard.setImageResource(R.drawable.dafen);
                stringBuilder.clear();
                // Same layout as the editor text but prefixed "只答对了"; with num 2 and value 10 the
                // orange part is 10.
                stringBuilder.appendStr("只答对了")
                        .appendSpace()
                        .appendInt(result.question.num)
                        .appendSpace()
                        .appendStr("题，获得")
                        .appendSpace()
                        .appendDrawable(R.drawable.icon_swz_28)
                        .appendSpace()
                        .appendColorStr("#ec9a0a", String.valueOf(result.question.value));
                textResult.setText(stringBuilder.build());
                textMessage.setText("这肯定不是你的实力，试试重新挑战！");
                btnToContinue.setText("重新挑战");
                btnToContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // newStage shows its loading dialog on this activity; finishing in both
                        // callbacks closes the result screen either after the new start screen
                        // opens or after the error toast.
                        QuestionStageDirector.newStage(StageEndActivity.this, questionType, new QuestionStageDirector.Callback() {
                            @Override
                            public void onSuccess() {
                                finish();
                            }

                            @Override
                            public void onError() {
                                finish();
                            }
                        });
                    }
                });
            }
        }
    }
}
