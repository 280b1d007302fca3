/*
 * Shows one course's ordered list of video lessons and exercises, loaded by course id from the
 * school repository, in a RecyclerView with a zooming layout manager and a "current/total" page
 * indicator. The activity registers with EventBus in onCreate and unregisters in onDestroy, and it
 * listens for CourseLearnEvent and QuestionFinishEvent. Those events change entries in the
 * adapter's data list and then scroll to the entry that follows. Entries with type 1 are videos
 * and all other types are shown as exercises. When a finished exercise has no following entry, a
 * LocationModuleEvent carrying this course's id is posted instead of scrolling.
 */
package com.evneren.gugu.module.school.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.layoutmanager.ScrollZoomLayoutManager;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.school.CourseAndExerciseEnvelop;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.school.home.event.CourseBonusEvent;
import com.evneren.gugu.module.school.home.event.LocationModuleEvent;
import com.evneren.gugu.module.school.question.QuestionActivity;
import com.evneren.gugu.module.school.question.event.QuestionFinishEvent;
import com.evneren.gugu.module.school.video.SchoolVideoActivity;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rouchuan.customlayoutmanager.CenterScrollListener;
import rouchuan.customlayoutmanager.ViewPagerLayoutManager;

/**
 * 学习模块的课程详情页面
 */
public class CourseInfoActivity extends BaseActivity {

    /**
     * Extra keys written by open() and read in onCreate; the course id is read again from the
     * launch intent when posting LocationModuleEvent.
     */
    private static final String EXTRA_COURSE_ID = "extra_course_id";
    private static final String EXTRA_COURSE_NAME = "extra_course_name";

    /**
     * Set to the one-based selected page by the page listener and reset to "1" whenever new data
     * is bound.
     */
    private TextView indicatorCur;
    private TextView indicatorTotal;
    private RecyclerView recyclerView;
    /**
     * Its data list is the shared state that every event handler scans, so positions found there
     * are adapter positions.
     */
    private BaseRecyclerAdapter mCourseAdapter;
    private ComicLoadingWidget loadingWidget;

    /**
     * Callers must pass a non-empty courseId, or the activity shows a toast and closes at once.
     */
    public static void open(Context context,
                            String courseId,
                            String courseName) {
        Intent intent = new Intent(context, CourseInfoActivity.class);
        intent.putExtra(EXTRA_COURSE_ID, courseId);
        intent.putExtra(EXTRA_COURSE_NAME, courseName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_info);
        // Registering before the early-return check keeps registration paired with the unregister
        // in onDestroy, which still runs after finish().
        EventBus.getDefault().register(this);
        StatusBarUtil.appOverlayStatusBar(this, true, true);
        final String courseId = getIntent().getStringExtra(EXTRA_COURSE_ID);
        String courseName = getIntent().getStringExtra(EXTRA_COURSE_NAME);
        // A null or empty id stops setup here, so no views are bound and no request is made.
        if (TextUtils.isEmpty(courseId)) {
            ToastUtils.show(R.string.gugu_data_exception);
            finish();
            return;
        }
        BackTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.setTitle(courseName);
        loadingWidget = findViewById(R.id.loading_view);
        // The retry listener reloads with the same final courseId captured from the intent.
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                fetchPageData(courseId);
            }
        });

        indicatorCur = findViewById(R.id.indicator_cur);
        indicatorTotal = findViewById(R.id.indicator_total);
        recyclerView = findViewById(R.id.recycler_view);
        // override list height relative to the screen height.
        ViewGroup.LayoutParams recyclerLp = recyclerView.getLayoutParams();
        // Scales a design height of 800 out of 1334 to the real screen, e.g. a 2668 px screen
        // gives 1600 px; item holders use the same formula, so one item fills the list's height.
        recyclerLp.height = (int) (800f * ScreenUtil.getHeightPixels() / 1334);
        recyclerView.setLayoutParams(recyclerLp);

        mCourseAdapter = new BaseRecyclerAdapter();
        mCourseAdapter.addRegister(new ItemRegister());
        // The override re-centres items vertically whenever the available height changes, e.g.
        // 1600 px of space and a 1200 px child give startTop = 200.
        ScrollZoomLayoutManager layoutManager =new ScrollZoomLayoutManager(ScreenUtil.dpToPx(20),1){
            // Starts at 0, so the first layout with a non-zero height sets startTop before super
            // lays out children.
            int lastHeight;
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                if (lastHeight != getVerticalSpace()) {
                    lastHeight = getVerticalSpace();
                    startTop = (lastHeight - mDecoratedChildHeight) / 2;
                }
                super.onLayoutChildren(recycler, state);
            }
        };
        layoutManager.setOnPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The position is zero-based and the indicator is one-based.
                indicatorCur.setText(String.valueOf(position + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mCourseAdapter);
        recyclerView.addOnScrollListener(new CenterScrollListener());

        // First load; later loads come only from the retry listener.
        fetchPageData(courseId);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseLearnedEvent(CourseLearnEvent event) {
        final String courseId = event.courseId;
        if (event.done) {
            locationToNextItem(courseId);
        }
    }

    // 定位到下一个Item
    private void locationToNextItem(String courseId) {
        // Scans for the type 1 entry with this id and takes the entry right after it. If the
        // course is last or not found, next stays null and nothing scrolls. The jump uses
        // scrollToPosition, not the smooth scroll used after an exercise.
        List<Object> dl = mCourseAdapter.getData();
        int locationItemIndex = -1;
        CourseAndExerciseEnvelop next = null;
        for (int i = 0; i < dl.size(); i++) {
            Object item = dl.get(i);
            if (item instanceof CourseAndExerciseEnvelop) {
                CourseAndExerciseEnvelop envelop = ((CourseAndExerciseEnvelop) item);
                if (envelop.type == 1 /* courses */
                        && TextUtils.equals(courseId, envelop.id)) {
                    if ((i + 1) < dl.size()) {
                        Object obj = dl.get(i + 1);
                        if (obj instanceof CourseAndExerciseEnvelop) {
                            next = ((CourseAndExerciseEnvelop) obj);
                            break;
                        }
                    }
                }
            }
        }
        if (next != null) {
            locationItemIndex = dl.indexOf(next);
            recyclerView.scrollToPosition(locationItemIndex);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuestionFinishEvent(QuestionFinishEvent event) {
        // Failed answers leave the list untouched.
        if (event.success) {
            changeExerciseStateAndLocationToNext(event.id, event.totalStarNum);
        }
    }

    // 修改题目act标记并且滚动到下一个内容
    private void changeExerciseStateAndLocationToNext(String exerciseId, int totalStarNum) {

        // Finds the type 2 entry with this id and the entry after it. If the bonus was not yet
        // taken, it marks bonus and completion locally, redraws that entry and posts the star
        // total as a CourseBonusEvent. An exercise whose bonus was already taken gets no redraw
        // and no bonus event, but the scroll below still happens. If no entry matches, next stays
        // null, so the module event is posted.
        List<Object> dl = mCourseAdapter.getData();
        CourseAndExerciseEnvelop target = null;
        CourseAndExerciseEnvelop next = null;
        for (int i = 0; i < dl.size(); i++) {
            Object item = dl.get(i);
            if (item instanceof CourseAndExerciseEnvelop) {
                CourseAndExerciseEnvelop envelop = ((CourseAndExerciseEnvelop) item);
                if (envelop.type == 2 /* exercise */
                        && TextUtils.equals(exerciseId, envelop.id)) {
                    target = envelop;
                    if ((i + 1) < dl.size()) {
                        Object obj = dl.get(i + 1);
                        if (obj instanceof CourseAndExerciseEnvelop) {
                            next = ((CourseAndExerciseEnvelop) obj);
                        }
                    }
                    break;
                }
            }
        }

        if (target != null) {
            // Setting the flag here stops a second success event for the same exercise from
            // posting the bonus again.
            if (target.exerciseIsGetBonus == 0) {
                target.exerciseIsGetBonus = 1;
                // 作答完成
                target.exerciseIsDone = 1;

                // 奖励领取和答题完成参见{@link #ItemRegister.ViewHolder#setData()}中的说明
                mCourseAdapter.notifyItemChanged(
                        dl.indexOf(target)
                );
                // 奖励
                EventBus.getDefault().post(new CourseBonusEvent(totalStarNum));
            }

        }

        // 滚动到下一个位置
        if (next == null) {
            // 没有下一项时，通知定位到下一个模块
            String currentCourseId = getIntent().getStringExtra(EXTRA_COURSE_ID);
            // Reads the id from the launch intent because this method has no course id of its own.
            EventBus.getDefault().post(new LocationModuleEvent(currentCourseId)/*滚动定位到下一个*/);
        } else {
            int next_position = dl.indexOf(next);
            // Uses the same list position that was found during the scan, so the entry after the
            // exercise comes into view.
            recyclerView.smoothScrollToPosition(next_position);
        }
    }

    /**
     * Marks the first matching video as done through the shared exerciseIsDone field and redraws
     * it, so its button switches to the relearn label. It runs on click, before the video opens.
     */
    private void notifyCourseHasLearned(String courseId) {
        List<Object> dl = mCourseAdapter.getData();
        for (int i = 0; i < dl.size(); i++) {
            Object obj = dl.get(i);
            if (obj instanceof CourseAndExerciseEnvelop) {
                CourseAndExerciseEnvelop envelop = ((CourseAndExerciseEnvelop) obj);
                if (envelop.type == 1 /* 视频 */
                        && TextUtils.equals(courseId, envelop.id)) {
                    envelop.exerciseIsDone = 1;
                    mCourseAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    //////////////// 业务数据加载

    private void fetchPageData(String courseId) {
        // Shows the loading widget; the error handler calls setComicLoading with 1 as its first
        // argument instead of 0.
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setComicLoading(0, 0, 0);
        // Callbacks touch views, so results are delivered on the main thread, and the stream is
        // composed with the activity's lifecycle binding.
        createRequest(courseId)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CourseAndExerciseEnvelop>>() {
                    @Override
                    public void accept(List<CourseAndExerciseEnvelop> courseAndExerciseEnvelops) throws Exception {
                        loadingWidget.setVisibility(View.GONE);
                        // bind data
                        bindUiData(courseAndExerciseEnvelops);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the widget stays visible, and its retry listener calls
                        // fetchPageData again.
                        loadingWidget.setVisibility(View.VISIBLE);
                        loadingWidget.setComicLoading(1, 0, 0);
                    }
                });
    }

    // 创建请求
    private Observable<List<CourseAndExerciseEnvelop>> createRequest(String courseId) {
        return RepositoryProvider.providerSchoolRepository().getCourseTrainingList(courseId);
    }

    // 绑定数据到UI
    private void bindUiData(List<CourseAndExerciseEnvelop> courseAndExerciseEnvelops) {
        // Clears the adapter before adding the new list, so a retry replaces entries instead of
        // appending. An empty list still shows "1" with "/0".
        indicatorCur.setText("1");
        // A char plus a String concatenates as text, so 5 entries show "/5".
        indicatorTotal.setText('/' + String.valueOf(courseAndExerciseEnvelops.size()));
        mCourseAdapter.clearData();
        mCourseAdapter.addDataList(courseAndExerciseEnvelops);
        mCourseAdapter.notifyDataSetChanged();
    }

    @Override
    public String getPageName() {
        // Returned unchanged as this page's name.
        return "xyjcxx";
    }

    /**
     * Binds every CourseAndExerciseEnvelop to the single item layout, with one holder class for
     * both videos and exercises.
     */
    private class ItemRegister extends AbsSingleRecyclerRegister<CourseAndExerciseEnvelop> {

        public ItemRegister() {
            super(R.layout.recycle_item_course_or_execrise);
        }

        @Override
        public Class<? extends CourseAndExerciseEnvelop> getDataClass() {
            return CourseAndExerciseEnvelop.class;
        }

        @Override
        public BaseRecyclerHolder<CourseAndExerciseEnvelop> onCreateHolder(View itemView, int viewType) {
            return new ViewHolder(itemView, viewType);
        }

        private class ViewHolder extends BaseRecyclerHolder<CourseAndExerciseEnvelop> {

            SimpleDraweeView videoCover;
            ImageView videoPlayMark;
            ImageView exerciseBonusBg;
            ImageView exerciseBonusGetBg;
            TextView exerciseBonusText;
            TextView exerciseBonusGetText;
            TextView titleView;
            TextView summaryView;
            TextView button;

            ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                // Width is 550/750 of the screen width, e.g. 1080 px gives 792 px; height matches
                // the list height set in onCreate.
                lp.width = (int) (550f * ScreenUtil.getWidthPixels() / 750);
                lp.height = (int) (800f * ScreenUtil.getHeightPixels() / 1334);
                itemView.setLayoutParams(lp);

                videoCover = itemView.findViewById(R.id.video_image);
                videoPlayMark = itemView.findViewById(R.id.play_mark);
                exerciseBonusBg = itemView.findViewById(R.id.pic_ribbon);
                exerciseBonusGetBg = itemView.findViewById(R.id.pic_finish);
                exerciseBonusText = itemView.findViewById(R.id.exercise_bonus);
                exerciseBonusGetText = itemView.findViewById(R.id.exercise_bonus_finished);
                titleView = itemView.findViewById(R.id.title);
                summaryView = itemView.findViewById(R.id.summary_text_view);
                button = itemView.findViewById(R.id.button);
            }

            @Override
            public void setData(final CourseAndExerciseEnvelop envelop) {
                super.setData(envelop);
                // Only type 1 takes the video branch; every other type falls through to the
                // exercise branch.
                if (envelop.type == 1 /* 课程视频 */) {
                    videoPlayMark.setVisibility(View.VISIBLE);
                    videoCover.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    videoCover.setImageURI(TPUtil.parseImg(envelop.videoCover, 275, 155));
                    summaryView.setText(getString(R.string.label_school_video_length, envelop.videoDuration));

                    // button maybe: 学习，复习
                    if (envelop.exerciseIsDone == 1) {
                        button.setText(R.string.school_btn_re_learn);
                    } else {
                        button.setText(R.string.school_btn_start_learn);
                    }

                    // Holders are recycled, so bonus views left visible by an earlier exercise
                    // must be hidden for a video.
                    exerciseBonusBg.setVisibility(View.GONE);
                    exerciseBonusGetBg.setVisibility(View.GONE);
                    exerciseBonusText.setVisibility(View.GONE);
                    exerciseBonusGetText.setVisibility(View.GONE);
                } else {/* 练习题 */

                    videoPlayMark.setVisibility(View.GONE);
                    videoCover.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                    Uri question_bg = Uri.parse("res://" +
                            itemView.getContext().getPackageName() +
                            "/" + R.drawable.bg_question_answer);
                    videoCover.setImageURI(question_bg);
                    /**
                     *
                     * 对于答题的角标标记， 情况有2种
                     * 1：未领取答题奖励
                     * 2：领取答题奖励
                     *
                     */
                    // 允许本地刷新奖励，而服务器认为还没有领取奖励
                    if (envelop.exerciseIsGetBonus == 1) { // 领取完成
                        exerciseBonusGetBg.setVisibility(View.VISIBLE);
                        exerciseBonusGetText.setVisibility(View.VISIBLE);
                        exerciseBonusBg.setVisibility(View.GONE);
                        exerciseBonusText.setVisibility(View.GONE);
                    } else { // 未领取
                        // 奖励角标
                        exerciseBonusGetBg.setVisibility(View.GONE);
                        exerciseBonusGetText.setVisibility(View.GONE);
                        exerciseBonusBg.setVisibility(View.VISIBLE);
                        exerciseBonusText.setVisibility(View.VISIBLE);
                    }

                    // bonus
                    exerciseBonusText.setText(getString(R.string.label_school_question_reward,
                            envelop.exerciseBonus));
                    // Finished badge shows the bonus as a count, e.g. a bonus of 5 gives "x5".
                    exerciseBonusGetText.setText("x" + envelop.exerciseBonus);
                    summaryView.setText(getString(R.string.label_school_question_length,
                            envelop.exerciseQuestionCount));
                    // button maybe: 挑战，再次挑战
                    // 右上角会有角标：领取完成
                    if (envelop.exerciseIsDone == 1) {
                        button.setText(R.string.label_restart_challenge);
                    } else {
                        button.setText(R.string.label_start_challenge);
                    }
                }

                titleView.setText(envelop.title);
                // Rebinding replaces the listener, so each click uses the envelop currently bound
                // to this holder.
                itemView.setOnClickListener(view -> {
                    if (envelop.type == 1 /* 课程视频 */) {
                        // Captured before notifyCourseHasLearned sets the flag, so the analytics
                        // below can tell a first viewing from a repeat.
                        boolean learnedBefore = envelop.exerciseIsDone == 1;
                        notifyCourseHasLearned(envelop.id);
                        SchoolVideoActivity.open(view.getContext(), envelop.id);
                        if(learnedBefore){
                            AnalyticsUtil.trackEvent("sy155");
                        }else {
                            AnalyticsUtil.trackEvent("sy302");
                            AnalyticsUtil.trackEvent("sy154");
                        }
                    } else {/* 练习题 */
                        // Passes whether the bonus was already taken and the bonus amount along
                        // with the exercise id.
                        QuestionActivity.open(view.getContext(), envelop.id,
                                (envelop.exerciseIsGetBonus == 1),
                        envelop.exerciseBonus);
                        if(envelop.exerciseIsDone == 1){
                            AnalyticsUtil.trackEvent("sy158");
                        }else {
                            AnalyticsUtil.trackEvent("sy156");
                        }
                    }
                });
            }
        }
    }
}
