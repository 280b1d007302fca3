/*
 * Renders one grade task as a card row and sends taps on its claim button back to a listener. The
 * constructor inflates the layout once and caches every child view. bindData then resets and fills
 * those views from a GradeTask, so one instance can be rebound to different tasks. The bound task
 * and listener are kept in fields that the click subscription reads when each tap arrives, so a
 * tap always reports the most recently bound task. The task's status decides which bottom area is
 * shown: the claim button, the already-claimed mark, or progress.
 */
package com.evneren.gugu.module.works.serials.grade;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.model.grade.GradeTask;
import com.evneren.gugu.data.model.grade.TaskProgress;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

class TaskItemView extends FrameLayout {
    private GradeTask data;
    private TextView tvTitle;
    private TextView tvDescription;
    private ImageView ivAwardStar;
    private TextView tvAwardValue;
    private TextView tvRanking;
    private ImageView ivAlready;
    private TextView tvGain;
    private ViewGroup layoutProgress;
    private TextView tvProgress;
    private ProgressBar prgProgress;
    private OnClickGainListener onClickGainListener;
    /**
     * Right margin of the progress text as set in the layout. It is kept so the no-progress branch
     * of bindData can restore it after the progress branch has set it to zero.
     */
    private int progressTextRightMargin;

    public TaskItemView(@NonNull Context context) {
        super(context);
        addView(LayoutInflater.from(context).inflate(R.layout.v_works_grade_task, this, false));
        // Bottom padding of 5dp spaces consecutive task rows apart.
        setPadding(0, 0, 0, DisplayUtils.dp2px(5));
        tvTitle = findViewById(R.id.tv_title);
        tvDescription = findViewById(R.id.tv_description);
        ivAwardStar = findViewById(R.id.iv_award_star);
        tvAwardValue = findViewById(R.id.tv_award_value);
        tvRanking = findViewById(R.id.tv_ranking);
        ivAlready = findViewById(R.id.iv_already);
        tvGain = findViewById(R.id.tv_gain);
        layoutProgress = findViewById(R.id.layout_progress);
        tvProgress = findViewById(R.id.tv_progress);
        prgProgress = findViewById(R.id.prg_progress);
        progressTextRightMargin = ((MarginLayoutParams) tvProgress.getLayoutParams()).rightMargin;
        // throttleFirst lets the first tap through and drops further taps for one second, so a
        // quick double tap raises only one claim event. The subscription lasts as long as the view
        // and reads onClickGainListener and data at tap time.
        RxView.clicks(tvGain)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // If no listener has been bound yet, the tap is ignored.
                        if (onClickGainListener != null) {
                            onClickGainListener.onClickGain(TaskItemView.this, data);
                        }
                    }
                });
    }

    /**
     * Each optional element is hidden before the branches below show the ones that apply, so state
     * from an earlier binding does not leak into this row.
     */
    public void bindData(GradeTask model, OnClickGainListener onClickGainListener) {
        this.data = model;
        this.onClickGainListener = onClickGainListener;

        tvTitle.setText(model.title);
        tvDescription.setText(model.description);
        tvAwardValue.setText(model.award);
        tvRanking.setVisibility(GONE);
        // The ranking tag is considered only for the task whose id is "7". Any other id, or a
        // level outside 1 to 3, leaves the tag hidden.
        if ("7".equals(model.id)) {
            // 获奖等级 1:金奖 2:银奖 3:铜奖
            switch (model.level) {
                case 1:
                    // 金奖
                    tvRanking.setVisibility(VISIBLE);
                    // SRC_IN tints the tag's background drawable with the level's color while
                    // keeping its shape.
                    tvRanking.getBackground().setColorFilter(ResourcesUtils.getColor(R.color.color_ffc440), PorterDuff.Mode.SRC_IN);
                    tvRanking.setText("金奖");
                    break;
                case 2:
                    // 银奖
                    tvRanking.setVisibility(VISIBLE);
                    tvRanking.getBackground().setColorFilter(ResourcesUtils.getColor(R.color.color_bdbdbd), PorterDuff.Mode.SRC_IN);
                    tvRanking.setText("银奖");
                    break;
                case 3:
                    // 铜奖
                    tvRanking.setVisibility(VISIBLE);
                    tvRanking.getBackground().setColorFilter(ResourcesUtils.getColor(R.color.color_ff9758), PorterDuff.Mode.SRC_IN);
                    tvRanking.setText("铜奖");
                    break;
                default:
                    break;
            }
        }

        ivAlready.setVisibility(GONE);
        tvGain.setVisibility(GONE);
        layoutProgress.setVisibility(GONE);

        // Status 1 shows the claim button and 2 shows the already-claimed mark. Any other value
        // shows progress.
        switch (model.status) {
            case 1:
                tvGain.setVisibility(VISIBLE);
                break;
            case 2:
                ivAlready.setVisibility(VISIBLE);
                break;
            default:
                layoutProgress.setVisibility(VISIBLE);
                TaskProgress progress = model.progress;
                // When total is greater than zero, the bar is shown with its max set to total, and
                // the text reads current and total joined by a slash. A null progress, or a total
                // of zero or less, falls through to the placeholder text instead.
                if (progress != null && progress.total > 0) {
                    // The text's right margin is cleared while the bar is shown and restored from
                    // progressTextRightMargin when the bar is hidden.
                    prgProgress.setVisibility(VISIBLE);
                    ((MarginLayoutParams) tvProgress.getLayoutParams()).rightMargin = 0;
                    tvProgress.setText(StringUtils.formatUnit(progress.current) + "/" + StringUtils.formatUnit(progress.total));
                    prgProgress.setMax(progress.total);
                    prgProgress.setProgress(progress.current);

                } else {
                    prgProgress.setVisibility(GONE);
                    ((MarginLayoutParams) tvProgress.getLayoutParams()).rightMargin = progressTextRightMargin;
                    tvProgress.setText("待完成");
                }
                break;
        }
    }

    /**
     * Returns the award star image so a caller can find its position on screen, for example as the
     * starting point of a star animation.
     */
    public ImageView getStarView() {
        return ivAwardStar;
    }

    public GradeTask getData() {
        return data;
    }

    /**
     * Callback for claim taps. It receives this row and the task the row was last bound to.
     */
    public interface OnClickGainListener {
        void onClickGain(TaskItemView view, GradeTask data);
    }
}
