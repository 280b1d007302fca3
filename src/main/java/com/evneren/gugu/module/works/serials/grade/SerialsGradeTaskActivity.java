/*
 * Shows one serial's grade screen: a header, the current level badge with its stars, an upgrade
 * box, grouped tasks whose stars can be claimed, and update history. The presenter loads the data
 * and pushes it through the View callbacks. changeSerialsInfo must come before changeLevel,
 * because changeLevel writes into serialsInfo. User taps go back to the presenter as
 * gainTaskAward, gainUpgradeAward or reload. Claiming a task star plays a flight animation,
 * rebuilds the task list and, if the level changed, plays an upgrade animation before the new
 * level and box are applied. Once any award is claimed, finish() returns the serial id as
 * RESULT_OK and posts an event, and callers read that result with handleOnResult.
 */
package com.evneren.gugu.module.works.serials.grade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.helper.GradeHelper;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.AdvancedTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.grade.BoxInfo;
import com.evneren.gugu.data.model.grade.GainAwardResult;
import com.evneren.gugu.data.model.grade.GradeTask;
import com.evneren.gugu.data.model.grade.GradeTaskGroup;
import com.evneren.gugu.data.model.grade.UpdateRecord;
import com.evneren.gugu.data.model.works.SerialLevel;
import com.evneren.gugu.data.model.works.SerialsInfo;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.module.works.serials.track.SerialsTrackActivity;
import com.evneren.gugu.modules.achievement.widget.ObserverScrollView;
import com.evneren.gugu.modules.web_h5.H5LevelHelpActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.app.widget.titlebar.TextAction;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class SerialsGradeTaskActivity extends MvpActivity<SerialsGradeTaskPresenter> implements
        SerialsGradeTaskPresenter.View, TaskItemView.OnClickGainListener {

    /**
     * Request code shared by openForResult and handleOnResult; results that arrive under any other
     * code are ignored by handleOnResult.
     */
    private static final int REQUEST_CODE_COMPLETE = 100;

    /**
     * Intent extra keys for optional analytics event ids; when the extra is absent or empty, the
     * rule and track buttons skip tracking.
     */
    private static final String RULE_ANA_ID = "rule_ana_id";
    private static final String TRACK_ANA_ID = "track_ana_id";

    private ComicLoadingWidget loadingWidget;
    private ObserverScrollView svContent;

    private AdvancedTitleBar titleBarView;

    /**
     * Container outside the scroll view; layoutGrade is moved into it while the content is
     * scrolled past the trigger distance, so the grade block stays pinned under the title bar.
     */
    private ViewGroup layoutSticky;
    private SerialsGradeHeaderView serialsGradeHeaderView;
    private MovieSerialsGradeHeaderView movieSerialsGradeHeaderView;
    private SimpleDraweeView sdvGrade;
    private ViewGroup layoutGrade;
    private ViewGroup layoutGradeStar;
    private ViewGroup layoutGradeStarNumber;
    private TextView tvGradeStarNumberValue;
    private ImageView ivBox;
    private TextView tvBoxMessage;
    private ViewGroup layoutAllTask;
    private ViewGroup layoutAllUpdateRecordTitle;
    private ViewGroup layoutAllUpdateRecord;

    /**
     * Null until changeSerialsInfo runs. setLoading treats null as "first load not finished", the
     * track button ignores taps while it is null, and finish() reads its id whenever hasGainAward
     * is set.
     */
    private SerialsInfo serialsInfo;
    private String ruleAnaId;
    private String trackAnaId;
    /**
     * Set by both claim paths, task stars and the box; finish() only sets a result and posts the
     * event when this is true.
     */
    private boolean hasGainAward;
    /**
     * Auto-hide countdown for the box tooltip; replaced on every show, so repeated taps restart
     * the 3 second wait.
     */
    private Disposable boxMessageTimer;
    /**
     * Delayed reload after the box-award animation; disposed in onDestroy so the reload cannot run
     * after the screen is gone.
     */
    private Disposable reloadTimer;

    /**
     * Opens without analytics ids, so both title buttons skip tracking.
     */
    public static void open(@NonNull ContextProxy contextProxy, @NonNull WorksClassify classify,
                            @NonNull String serialsId) {
        open(contextProxy, classify, serialsId, null, null);
    }

    public static void open(@NonNull Context context, @NonNull WorksClassify classify,
                            @NonNull String serialsId) {
        open(new ContextProxy(context), classify, serialsId);
    }

    /**
     * Puts the classify code and serial id under literal keys; "EXTRA_SERIALS_ID" is also the key
     * finish() writes and handleOnResult reads, so the spellings must stay identical.
     */
    public static void open(@NonNull ContextProxy contextProxy, @NonNull WorksClassify classify,
                            @NonNull String serialsId, @Nullable String ruleAnaId, @Nullable String trackAnaId) {
        Intent intent = new Intent(contextProxy.getContext(), SerialsGradeTaskActivity.class);
        intent.putExtra("EXTRA_CLASSIFY", classify.code);
        intent.putExtra("EXTRA_SERIALS_ID", serialsId);
        intent.putExtra(RULE_ANA_ID, ruleAnaId);
        intent.putExtra(TRACK_ANA_ID, trackAnaId);
        contextProxy.startActivity(intent);
    }

    public static void openForResult(@NonNull ContextProxy contextProxy, @NonNull WorksClassify classify,
                                     @NonNull String serialsId) {
        openForResult(contextProxy, classify, serialsId, null, null);
    }

    /**
     * Fragment variant, so the result is delivered to the fragment rather than its activity.
     */
    public static void openForResult(@NonNull Fragment fragment, @NonNull WorksClassify classify,
                                     @NonNull String serialsId) {
        openForResult(new ContextProxy(fragment), classify, serialsId);
    }

    /**
     * Same extras as open, but started with REQUEST_CODE_COMPLETE so the caller can receive the
     * claimed serial id.
     */
    public static void openForResult(@NonNull ContextProxy contextProxy, @NonNull WorksClassify classify,
                                     @NonNull String serialsId, @Nullable String ruleAnaId, @Nullable String trackAnaId) {
        Intent intent = new Intent(contextProxy.getContext(), SerialsGradeTaskActivity.class);
        intent.putExtra("EXTRA_CLASSIFY", classify.code);
        intent.putExtra("EXTRA_SERIALS_ID", serialsId);
        intent.putExtra(RULE_ANA_ID, ruleAnaId);
        intent.putExtra(TRACK_ANA_ID, trackAnaId);
        contextProxy.startActivityForResult(intent, REQUEST_CODE_COMPLETE);
    }

    /**
     * Returns true only if the callback is non-null, the request code matches, the result is
     * RESULT_OK and the data carries a serial id. If the user leaves without claiming anything,
     * finish() sets no result, Android reports RESULT_CANCELED, and this returns false without
     * calling back.
     */
    public static boolean handleOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<String> callback) {
        if (callback == null) return false;
        if (requestCode == REQUEST_CODE_COMPLETE && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("EXTRA_SERIALS_ID")) {
                callback.onResult(data.getStringExtra("EXTRA_SERIALS_ID"));
                return true;
            }
        }
        return false;
    }

    /**
     * Told that an award was gained, so the caller's serial info needs a reload.
     */
    public static abstract class OnResultListener implements OnResultCallback<String> {
        public abstract void onRefresh(boolean needRefresh);

        @Override
        public void onResult(String serialsId) {
            // The serial id is dropped; any delivered result is treated as needing a refresh, so
            // true is always passed.
            onRefresh(true);
        }
    }

    /**
     * Gets the id of the serial that gained an award.
     */
    public static abstract class ResultListener implements OnResultCallback<String> {
        public abstract void onCreateResult(String id);

        @Override
        public void onResult(String serialsId) {
            // Passes the returned serial id through unchanged.
            onCreateResult(serialsId);
        }
    }

    @NonNull
    @Override
    protected SerialsGradeTaskPresenter createPresenter() {
        // The presenter receives this activity as its View and calls the change and show methods
        // below.
        return new SerialsGradeTaskPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_my_serials_grade);
        // Lets the content draw under the status bar; the title bar starts transparent and fades
        // in as the user scrolls.
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        loadingWidget = findViewById(R.id.loading_widget);
        svContent = findViewById(R.id.sv_content);
        layoutSticky = findViewById(R.id.layout_sticky);
        serialsGradeHeaderView = findViewById(R.id.serials_grade_header_view);
        movieSerialsGradeHeaderView = findViewById(R.id.movie_serials_grade_header_view);
        sdvGrade = findViewById(R.id.sdv_grade);
        layoutGrade = findViewById(R.id.layout_grade);
        layoutGradeStar = findViewById(R.id.layout_grade_star);
        layoutGradeStarNumber = findViewById(R.id.layout_grade_star_number);
        tvGradeStarNumberValue = findViewById(R.id.tv_grade_star_number_value);
        ivBox = findViewById(R.id.iv_box);
        tvBoxMessage = findViewById(R.id.tv_box_message);
        layoutAllTask = findViewById(R.id.layout_all_task);
        layoutAllUpdateRecordTitle = findViewById(R.id.layout_all_update_record_title);
        layoutAllUpdateRecord = findViewById(R.id.layout_all_update_record);
        titleBarView = findViewById(R.id.title_bar);
        // Must run after the findViewById calls, since it configures titleBarView.
        initTitleBar();
    }

    private void initTitleBar() {
        // Analytics ids are read once here and used by the two click listeners below.
        ruleAnaId = getIntent().getStringExtra(RULE_ANA_ID);
        trackAnaId = getIntent().getStringExtra(TRACK_ANA_ID);
        // Rule button: records the optional event, then opens the help web page; it works before
        // any data has loaded.
        TextAction textActionRule = new TextAction.Builder("规则", this)
                .setText("规则")
                .setTextColor(ResourcesUtils.getColor(R.color.white))
                .setTextPadding(DisplayUtils.dp2px(6), DisplayUtils.dp2px(4),
                        DisplayUtils.dp2px(6), DisplayUtils.dp2px(5))
                .setTextSize(DisplayUtils.sp2px(15))
                .setActionMargin(DisplayUtils.dp2px(12), 0,
                        DisplayUtils.dp2px(12), 0)
                .setOnActionListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(ruleAnaId)) {
                            AnalyticsUtil.trackEvent(ruleAnaId);
                        }
                        H5LevelHelpActivity.open(SerialsGradeTaskActivity.this);
                    }
                })
                .build();
        titleBarView.addRightAction(textActionRule);

        // Track button: records the optional event, then opens the trail screen for the loaded
        // serial.
        TextAction textActionTrack = new TextAction.Builder("轨迹", this)
                .setText("轨迹")
                .setTextColor(ResourcesUtils.getColor(R.color.white))
                .setTextPadding(DisplayUtils.dp2px(6), DisplayUtils.dp2px(4),
                        DisplayUtils.dp2px(6), DisplayUtils.dp2px(5))
                .setTextSize(DisplayUtils.sp2px(15))
                .setOnActionListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(trackAnaId)) {
                            AnalyticsUtil.trackEvent(trackAnaId);
                        }
                        // The trail screen needs serialsInfo, so taps before the first load only
                        // record the event.
                        if (serialsInfo == null) return;
                        SerialsTrackActivity.open(SerialsGradeTaskActivity.this, getPresenter().getClassify(), serialsInfo);
                    }
                })
                .build();
        titleBarView.addRightAction(textActionTrack);

        // Initial look for scroll position 0: title text and bar background fully transparent,
        // action circles fully opaque; changeTitleBar interpolates from here.
        titleBarView.setTitleColor(ResourcesUtils.getColor(R.color.color_222222));
        titleBarView.setAllActionBackground(R.drawable.bg_000000_circle);
        titleBarView.setAllActionForeground(Color.WHITE);

        titleBarView.getTitleTextView().setAlpha(0);
        titleBarView.setBackgroundAlpha(0);
        titleBarView.setAllActionBackgroundAlpha(255);
    }

    /**
     * Waits for a layout pass so getTop and getBottom hold real positions before the trigger
     * distance is computed.
     */
    private void initScrollListener() {
        titleBarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // titleBar对layout的改变事件会有多次回调, 这里只取第一次回调
                titleBarView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                final View viewStickyParent = (View) layoutGrade.getParent();
                // Scroll offset at which the grade block's parent reaches the bottom of the title
                // bar. For example, parent top 600px and title bar bottom 150px give 450px.
                final int triggerDistance = viewStickyParent.getTop() - titleBarView.getBottom();
                svContent.setOnViewScrollListener(new ObserverScrollView.OnViewScrollListener() {
                    // On API 23 and above the status bar fades toward white, on older versions
                    // toward the other color.
                    @SuppressLint("NewApi")
                    private final int statusBarColorRes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? R.color.color_ffffff : R.color.color_fc6970;

                    // Last sticky state, so layoutGrade is only moved when the state flips, not on
                    // every scroll event.
                    private boolean isStickyLast = false;
                    // Captured when the listener is created; this is the parent layoutGrade is put
                    // back into when scrolling back up.
                    private ViewGroup layoutScroll = (ViewGroup) layoutGrade.getParent();

                    @Override
                    public void onChange(ObserverScrollView scrollView, float scrollX, float scrollY) {
                        changeStickyView();
                        changeTitleBar();
                    }

                    private void changeStickyView() {
                        // Sticky once the scroll offset reaches the trigger distance, matching the
                        // point where the block meets the title bar.
                        boolean isSticky = svContent.getScrollY() >= triggerDistance;
                        if (isSticky != isStickyLast) {
                            ((ViewGroup) layoutGrade.getParent()).removeView(layoutGrade);
                            if (isSticky) {
                                layoutSticky.addView(layoutGrade);
                            } else {
                                // addView without an index appends layoutGrade as the last child
                                // of layoutScroll.
                                layoutScroll.addView(layoutGrade);
                            }
                        }
                        isStickyLast = isSticky;
                    }

                    private void changeTitleBar() {
                        final Activity activity = SerialsGradeTaskActivity.this;
                        // Scroll progress toward the trigger distance, clamped to 0..1. With
                        // scrollY 225 and distance 450 it is 0.5: bar background alpha 127, action
                        // backgrounds 127, title alpha 0.5.
                        float percent = ((float) (svContent.getScrollY() * 1. / triggerDistance));
                        if (percent < 0) {
                            percent = 0;
                        } else if (percent > 1) {
                            percent = 1;
                        }
                        titleBarView.setBackgroundAlpha((int) (255 * percent));
                        titleBarView.setAllActionBackgroundAlpha((int) (255 * (1 - percent)));
                        titleBarView.getTitleTextView().setAlpha(percent);

                        // Right actions disappear once scrolling passes 10% of the trigger
                        // distance.
                        if (percent > 0.1) {
                            titleBarView.hideRightActions();
                        } else {
                            titleBarView.showRightActions();
                        }

                        UITools.setStatusBarColor(activity, (int) (255 * percent), ResourcesUtils.getColor(statusBarColorRes));
                        // Between 0.4 and 0.6 neither branch runs, so the status-bar theme and
                        // action color keep whatever the last branch set.
                        if (percent < 0.4) {
                            StatusBarUtil.setLightThemeStatusBar(activity, false);
                            titleBarView.setAllActionForegroundResource(R.color.white);
                        } else if (percent > 0.6) {
                            StatusBarUtil.setLightThemeStatusBar(activity, true);
                            titleBarView.setAllActionForegroundResource(R.color.color_222222);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void changeSerialsInfo(SerialsInfo serialsInfo) {
        this.serialsInfo = serialsInfo;
        titleBarView.getTitleTextView().setText(serialsInfo.title);

        if (getPresenter().getClassify() == WorksClassify.Movie) {
            serialsGradeHeaderView.setVisibility(View.GONE);
            movieSerialsGradeHeaderView.setVisibility(View.VISIBLE);
            movieSerialsGradeHeaderView.bindData(serialsInfo);
        } else {
            serialsGradeHeaderView.setVisibility(View.VISIBLE);
            movieSerialsGradeHeaderView.setVisibility(View.GONE);
            serialsGradeHeaderView.bindData(getPresenter().getClassify(), serialsInfo);
        }

        changeLevel(serialsInfo.level);
        initScrollListener();
    }

    @Override
    public void changeLevel(SerialLevel level) {
        if (level == null) return;
        serialsInfo.level = level;

        // mutate() gives this view its own drawable state, so the phase color filter does not tint
        // other views that share the same background resource.
        layoutGrade.getChildAt(0).getBackground().mutate()
                .setColorFilter(GradeHelper.getBackgroundColor(serialsInfo.level.phase), PorterDuff.Mode.SRC_IN);
        layoutAllTask.getBackground().mutate()
                .setColorFilter(GradeHelper.getBackgroundColor(serialsInfo.level.phase), PorterDuff.Mode.SRC_IN);

        sdvGrade.setImageURI(GradeHelper.getIcon(serialsInfo.level.phase, serialsInfo.level.level));

        int activeStarNum = serialsInfo.level.activeStarNum;
        int needStarNum = serialsInfo.level.levelNeedStarNum;
        // Up to five active stars are shown as icons; more than five switch to a numeric count.
        if (activeStarNum <= 5) {
            layoutGradeStar.setVisibility(View.VISIBLE);
            layoutGradeStarNumber.setVisibility(View.GONE);
            // Each star slot lights if its index is below activeStarNum and shows only if below
            // levelNeedStarNum. With five children, active 2 and need 4: slots 0 and 1 light,
            // slots 2 and 3 dark, slot 4 hidden.
            for (int i = 0; i < layoutGradeStar.getChildCount(); i++) {
                ImageView view = (ImageView) layoutGradeStar.getChildAt(i);
                view.setImageResource(i < activeStarNum ? R.drawable.ic_star_light_44 : R.drawable.ic_star_dark_44);
                view.setVisibility(i < needStarNum ? View.VISIBLE : View.GONE);
            }
        } else {
            layoutGradeStar.setVisibility(View.GONE);
            layoutGradeStarNumber.setVisibility(View.VISIBLE);
            tvGradeStarNumberValue.setText(String.valueOf(activeStarNum));
        }
    }

    @Override
    public void changeBoxInfo(BoxInfo boxInfo) {
        if (boxInfo == null || boxInfo.award == null) {
            ivBox.setVisibility(View.GONE);
            tvBoxMessage.setVisibility(View.GONE);
        } else {
            // Stops any running shake first, so a box re-bound in the other state does not keep
            // vibrating.
            GainBoxAwardAnimation.hideVibrateAnimation(ivBox);
            ivBox.setVisibility(View.VISIBLE);
            tvBoxMessage.setBackgroundResource(R.drawable.bg_box_dhk1);
            // When received is 1, the tooltip lists the award and a tap claims it; otherwise the
            // tooltip explains how to earn it.
            if (boxInfo.received == 1) {
                ivBox.setImageResource(R.drawable.bx_dkq_70_62);
                HtmlStringBuilder builder = new HtmlStringBuilder();
                // Only positive amounts are listed. With gems 10 and coins 0 the text is a diamond
                // icon followed by " x10".
                if (boxInfo.award.gems > 0) {
                    builder.appendStr("  ").appendDrawable(R.drawable.icon_diamond_24)
                            .appendStr(" x" + boxInfo.award.gems);
                }
                if (boxInfo.award.coins > 0) {
                    builder.appendStr("  ").appendDrawable(R.drawable.icon_coin_24)
                            .appendStr(" x" + boxInfo.award.coins);
                }
                tvBoxMessage.setText(builder.build());
                GainBoxAwardAnimation.showVibrateAnimation(ivBox);
                tvBoxMessage.setVisibility(View.VISIBLE);
                // throttleFirst drops further taps within 3 seconds of an accepted one, so the
                // claim is not sent again during the opening animation.
                RxView
                    .clicks(ivBox)
                    .throttleFirst(3000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            SerialsGradeTaskActivity.this.showGainUpgradeAwardInfo();
                            getPresenter().gainUpgradeAward();
                        }
                    });
            } else {
                ivBox.setImageResource(R.drawable.bx_70_62);
                String levelName = GradeHelper.getLevelName(boxInfo.nextLevel.phase, boxInfo.nextLevel.level);
                HtmlStringBuilder builder = new HtmlStringBuilder();
                // Below phase 5 the text names the next level in that phase's color; from phase 5
                // on it shows the number of stars needed instead.
                if (boxInfo.nextLevel.phase < 5) {
                    builder.appendStr("升至 ").appendColorStr(GradeHelper.getLevelTitleColor(boxInfo.nextLevel.phase), "【" + levelName + "】");
                } else {
                    builder
                            .appendStr("集满 ")
                            .appendDrawable(R.drawable.ic_star_26)
                            .appendStr(" x" + boxInfo.nextLevel.levelNeedStarNum);
                }
                // The HTML line break puts the award list on a second line under the requirement.
                builder.appendStr("<br/>获得");
                if (boxInfo.award.gems > 0) {
                    builder.appendStr("  ").appendDrawable(R.drawable.icon_diamond_24)
                            .appendStr(" x" + boxInfo.award.gems);
                }
                if (boxInfo.award.coins > 0) {
                    builder.appendStr("  ").appendDrawable(R.drawable.icon_coin_24)
                            .appendStr(" x" + boxInfo.award.coins);
                }
                tvBoxMessage.setText(builder.build());

                // Tapping the unclaimable box toggles the tooltip; showing it also starts a 3
                // second auto-hide.
                RxView
                        .clicks(ivBox)
                        .throttleFirst(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) {
                                if (tvBoxMessage.getVisibility() != View.VISIBLE) {
                                    tvBoxMessage.setVisibility(View.VISIBLE);
                                    // The previous countdown is disposed so an older timer cannot
                                    // hide a freshly shown message early.
                                    if (boxMessageTimer != null) boxMessageTimer.dispose();
                                    boxMessageTimer = Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) {
                                            tvBoxMessage.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    tvBoxMessage.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void changeTasks(List<GradeTaskGroup> taskGroups) {
        layoutAllTask.removeAllViews();
        if (CollectionUtils.isEmpty(taskGroups)) return;
        for (GradeTaskGroup taskGroup : taskGroups) {
            if (CollectionUtils.isEmpty(taskGroup.tasks)) continue;

            TextView textView = new TextView(this);
            textView.setPadding(DisplayUtils.dp2px(10), DisplayUtils.dp2px(15), 0, DisplayUtils.dp2px(10));
            textView.setTextColor(ResourcesUtils.getColor(R.color.color_666666));
            textView.setTextSize(13);
            textView.setText(taskGroup.name);
            layoutAllTask.addView(textView);
            for (GradeTask task : taskGroup.tasks) {
                TaskItemView taskItemView = new TaskItemView(this);
                taskItemView.bindData(task, this);
                layoutAllTask.addView(taskItemView);
            }
        }

    }

    @Override
    public void changeUpdateRecord(List<UpdateRecord> updateRecords) {
        layoutAllUpdateRecord.removeAllViews();
        layoutAllUpdateRecordTitle.setVisibility(View.VISIBLE);
        layoutAllUpdateRecord.setVisibility(View.VISIBLE);
        if (CollectionUtils.isEmpty(updateRecords)) {
            layoutAllUpdateRecordTitle.setVisibility(View.INVISIBLE);
            layoutAllUpdateRecord.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < updateRecords.size(); i++) {
            UpdateRecord item = updateRecords.get(i);
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this)
                    .inflate(R.layout.v_works_grade_update_record, layoutAllUpdateRecord, false);
            layoutAllUpdateRecord.addView(viewGroup);

            // The row layout's first child receives the record content and its second child the
            // record title.
            TextView tvTitle = (TextView) viewGroup.getChildAt(0);

            TextView tvDate = (TextView) viewGroup.getChildAt(1);
            tvDate.setText(item.title);
            tvTitle.setText(item.content);
            // Every row after the first is indented by 50dp.
            if (i != 0) {
                ((ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams()).leftMargin = DisplayUtils.dp2px(50);
            }
        }
    }

    @Override
    public void onClickGain(TaskItemView v, GradeTask data) {
        getPresenter().gainTaskAward(data.id, data.level, data.date);
    }

    @Override
    public void showGainTaskAwardInfo(String taskId, GainAwardResult result) {
        hasGainAward = true;
        final int currentStarNumber = serialsInfo.level.activeStarNum;
        TaskItemView taskItemView = findTaskItemView(taskId);
        // If no row with this id is in the list, nothing animates and the result is not applied,
        // though hasGainAward is already set.
        if (taskItemView == null) return;
        final ImageView targetView;
        // Five stars are icons; the sixth star gained switches to the count, so it flies there.
        if (currentStarNumber < 5) {
            targetView = (ImageView) layoutGradeStar.getChildAt(currentStarNumber);
        } else {
            targetView = findView(R.id.iv_grade_star_number);
        }

        // 播放星星飞到积分的动画
        UpgradeAnimation.enableScroll(svContent, false);
        UpgradeAnimation.translation(taskItemView.getStarView(), targetView, new UpgradeAnimation.OnAnimationCallback() {
            @Override
            public void onAnimationEnd() {
                // 星星飞到积分动画执行完毕，点亮目标星星并刷新任务列表
                targetView.setImageResource(R.drawable.ic_star_light_44);
                // The task list is rebuilt from the claim result only after the star has landed,
                // so the source star view stays in place while it flies.
                changeTasks(result.taskGroups);

                final SerialLevel newLevel = result.level;
                final BoxInfo boxInfo = result.boxInfo;
                if (newLevel == null) return;
                // An upgrade is detected when either the phase or the level differs from the
                // values stored before the claim.
                if (serialsInfo.level.phase != newLevel.phase
                        || serialsInfo.level.level != newLevel.level) {
                    List<ImageView> lightStars = new ArrayList<>();
                    // 升级了，播放升级动画
                    if (currentStarNumber <= 5) {
                        for (int i = 0; i < 5; i++) {
                            ImageView imageView = (ImageView) layoutGradeStar.getChildAt(i);
                            if (imageView.getVisibility() == View.VISIBLE) {
                                lightStars.add(imageView);
                            }
                        }
                    } else {
                        ImageView viewStarNumber = findView(R.id.iv_grade_star_number);
                        lightStars.add(viewStarNumber);
                    }
                    // The badge changes to the new level's icon during the animation; level and
                    // box data are applied only once it ends.
                    UpgradeAnimation.upgrade(lightStars, sdvGrade, GradeHelper.getIcon(newLevel.phase, newLevel.level), new UpgradeAnimation.OnAnimationCallback() {
                        @Override
                        public void onAnimationEnd() {
                            UpgradeAnimation.enableScroll(svContent, true);
                            // 更新等级数据
                            changeLevel(newLevel);
                            changeBoxInfo(boxInfo);
                        }
                    });
                } else {
                    // 没有升级，直接更新数据
                    UpgradeAnimation.enableScroll(svContent, true);
                    changeLevel(newLevel);
                    changeBoxInfo(boxInfo);
                }
            }
        });
    }

    /**
     * Runs on a box tap, before the presenter's claim request. It shows the open box and plays the
     * award animation, then hides the tooltip and reloads the page 3 seconds after the animation
     * ends.
     */
    public void showGainUpgradeAwardInfo() {
        hasGainAward = true;
        ivBox.setImageResource(R.drawable.bx_open_70_62);
        tvBoxMessage.setBackgroundResource(R.color.transparent);
        tvBoxMessage.setVisibility(View.VISIBLE);
        GainBoxAwardAnimation.showGainAwardAnimation(ivBox, tvBoxMessage, new UpgradeAnimation.OnAnimationCallback() {
            @Override
            public void onAnimationEnd() {
                reloadTimer = Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                tvBoxMessage.setVisibility(View.GONE);
                                getPresenter().reload();
                            }
                        });
            }
        });
    }

    /**
     * Linear scan of the task container that skips group labels and returns the first row whose
     * task id matches, or null. taskId must not be null, since equals is called on it.
     */
    private TaskItemView findTaskItemView(String taskId) {
        int childCount = layoutAllTask.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = layoutAllTask.getChildAt(i);
            if (view instanceof TaskItemView) {
                TaskItemView taskItemView = (TaskItemView) view;
                if (taskItemView.getData() != null && taskId.equals(taskItemView.getData().id)) {
                    return taskItemView;
                }
            }
        }
        return null;
    }

    @Override
    public void finish() {
        if (hasGainAward) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_SERIALS_ID", serialsInfo.id);
            setResult(RESULT_OK, intent);
            EventBus.getDefault().post(GainAwardEvent.GAIN_WORKS_TASK_AWARD);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (reloadTimer != null) reloadTimer.dispose();
        super.onDestroy();
    }

    @Override
    public void showLoadFailed() {
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                getPresenter().reload();
            }
        });
        loadingWidget.setBgViewColor(R.color.color_f2f2f2);
        loadingWidget.setComicLoading(1, 0, null, 0, 0);
    }

    @Override
    public void hideLoadFailed() {
        loadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (serialsInfo != null) return;
        if (isLoading) {
            loadingWidget.setBgViewColor(R.color.color_f2f2f2);
            loadingWidget.setComicLoading(0, 0, null, 0, 0);
        } else {
            loadingWidget.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoadingDialog(boolean isLoading) {
        if (isLoading) {
            showLoadingDialog(null, false, false);
        } else {
            dismissLoadingDialog();
        }
    }
}
