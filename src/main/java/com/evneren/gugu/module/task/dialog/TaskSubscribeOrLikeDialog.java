/*
 * Shows a horizontally paging list of recommended works loaded for the given type. Around it sit
 * arrow buttons, a dot indicator, a progress label and an action button that opens the current
 * work. Loaded items with obj_type 3 are wrapped as comic entries and those with 21 as movie
 * entries; all others are dropped. setControllerState is the single place that moves currP and
 * copies workId, workSingleId and workType from the page in view. It is driven by the arrow
 * clicks, by the scroll listeners whenever scrolling stops, and once after loading, and the action
 * button reads those fields only while the list is still.
 */
package com.evneren.gugu.module.task.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.data.model.task_new.TaskComicShare;
import com.evneren.gugu.data.model.task_new.TaskMovieShare;
import com.evneren.gugu.data.model.task_new.TaskRecommendItem;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.gugu.module.task.register.TaskShareComicItemRegister;
import com.evneren.gugu.module.task.register.TaskShareMovieItemRegister;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TaskSubscribeOrLikeDialog extends BaseDialog {
    private TaskComicShareDialog.SuccessCallback mCallback;
    private TaskLikeCallback mLikeCallback;
    /**
     * Chosen through the Builder: the values 1 and 2 pick a title image and margins, and the value
     * is also passed to the recommendation request.
     */
    private int type;
    /**
     * Index of the page in view. It is written only by setControllerState and read by
     * setLikeFinish to mark that item.
     */
    private int currP;
    /**
     * Progress counters copied from the response's task_info; both stay 0 when task_info is
     * absent.
     */
    private int finishNum, needNum;

    private SmallDotView sdvPointer;
    private RecyclerView mRecyclerView;
    private EmptyRecyclerAdapter mAdapter;
    private SimpleDraweeView sdvLeft;
    private SimpleDraweeView sdvRight;
    private View viewFinish;
    private View sdvBtn;
    private TextView tvLike;
    private String workId;
    private String workSingleId;
    /**
     * The obj_type of the current page. It stays 0 until a page has been selected, and while it is
     * 0 the action button does nothing.
     */
    private int workType;
    private LinearLayoutManager linearLayoutManager;
    /**
     * False while the list is dragging or settling and true once it is idle, so the action button
     * acts only on a settled page.
     */
    private boolean clickable = true;

    private TaskSubscribeOrLikeDialog(@NonNull Context context, int type, TaskComicShareDialog.SuccessCallback callback) {
        super(context);

        setContentView(R.layout.dialog_task_comic_subscribe);

        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        this.type = type;
        mCallback = callback;

        sdvPointer = (SmallDotView) findViewById(R.id.sdv_pointer);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new EmptyRecyclerAdapter();
        mRecyclerView.setAdapter(mAdapter);

        //注册component
        mAdapter.addRegister(new TaskShareComicItemRegister(this::dismiss));
        mAdapter.addRegister(new TaskShareMovieItemRegister(this::dismiss));

        sdvLeft = (SimpleDraweeView) findViewById(R.id.sdv_left);
        sdvRight = (SimpleDraweeView) findViewById(R.id.sdv_right);

        RxView.clicks(sdvLeft)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> {
                    // setControllerState marks this arrow unclickable on the first page, and this
                    // check honours that flag. Example: with the first visible item at 2, the list
                    // jumps to 1, and the arrows and dot are set for page 1 directly.
                    if (sdvLeft.isClickable()) {
                        final int i = linearLayoutManager.findFirstVisibleItemPosition();
                        mRecyclerView.scrollToPosition(i - 1);
                        if (i != -1) {
                            setControllerState(i - 1);
                        }
                    }
                });
        RxView.clicks(sdvRight)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> {
                    if (sdvRight.isClickable()) {
                        final int i = linearLayoutManager.findFirstVisibleItemPosition();
                        mRecyclerView.scrollToPosition(i + 1);
                        // -1 means nothing is visible. When i + 1 runs past the last item,
                        // setControllerState ignores it.
                        if (i != -1) {
                            setControllerState(i + 1);
                        }
                    }
                });

        viewFinish = findViewById(R.id.finish);

        viewFinish.setVisibility(View.GONE);

        sdvBtn = findViewById(R.id.sdv_btn);

        tvLike = (TextView) findViewById(R.id.tv_like);


        RxView.clicks(findViewById(R.id.btn_close))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> dismiss());

        SimpleDraweeView sdvTitle = (SimpleDraweeView) findViewById(R.id.sdv_title);

        // Only types 1 and 2 adjust the title; any other value keeps the layout's own margins,
        // aspect ratio and image.
        if (type == 1) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) sdvTitle.getLayoutParams();
            layoutParams.leftMargin = DisplayUtils.dp2px(75);
            layoutParams.rightMargin = DisplayUtils.dp2px(75);
            sdvTitle.setLayoutParams(layoutParams);
            sdvTitle.setAspectRatio(8.1f);
            sdvTitle.setImageURI(UriUtil.getUriForResourceId(R.drawable.wenzi_4_2));
        } else if (type == 2) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) sdvTitle.getLayoutParams();
            layoutParams.leftMargin = DisplayUtils.dp2px(60);
            layoutParams.rightMargin = DisplayUtils.dp2px(60);
            sdvTitle.setLayoutParams(layoutParams);
            sdvTitle.setAspectRatio(9.8f);
            sdvTitle.setImageURI(UriUtil.getUriForResourceId(R.drawable.wenzi_4_3));
        }

        RxView.clicks(sdvBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> {
                    if(clickable) {
                        // A workType of 3 opens the comic reader and 21 opens the movie reader,
                        // each with the current workId. Any other workType, including the initial
                        // 0, is ignored.
                        if(workType == 3) {
                            ComicSerialsActivity.read(getContext(), workId);
                        } else if(workType == 21) {
                            MovieSerialActivity.read(new ContextProxy(getContext()), workId,false);
                        }
                    }
                });

        //自定义LinearLayoutManager，重写smoothScrollToPosition方法
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false){
            // Only smoothScrollToPosition is replaced, so the custom per-pixel speed below applies
            // to smooth scrolls requested through this layout manager. The arrow buttons use
            // scrollToPosition, which jumps instead.
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Example: at a densityDpi of 480 this is about 0.21 ms per pixel, so a
                        // 1080 px scroll takes about 225 ms.
                        return 100f / displayMetrics.densityDpi;//每像素滚动耗时（毫秒），即每英寸100毫秒
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //RecyclerView处于静止状态时，根据第一个可见的itemPosition改变箭头状态
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setControllerState();
                }
            }
        });

        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);

        // This is a second idle listener. Besides refreshing the arrows again, it toggles
        // clickable, which closes the action button for the whole drag and settle.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setControllerState();
                    clickable = true;
                } else {
                    clickable = false;
                }
            }
        });

        // The request is tied to the dialog's lifecycle and delivered on the main thread, because
        // the callback touches views. Load errors are only logged, which leaves the list empty.
        RepositoryProvider.providerTaskNew().getRecommendWorkList(type)
                .compose(TaskSubscribeOrLikeDialog.this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Example: a response of four items where one has obj_type 5 yields three
                    // pages and a three-dot indicator, since the count is taken from the filtered
                    // list.
                    List<Object> list = new ArrayList<>();
                    for(TaskRecommendItem item : data.list) {
                        if(item.obj_type == 3) {
                            TaskComicShare taskComicShare = new TaskComicShare();
                            taskComicShare.item = item;
                            list.add(taskComicShare);
                        } else if(item.obj_type == 21) {
                            TaskMovieShare taskMovieShare = new TaskMovieShare();
                            taskMovieShare.item = item;
                            list.add(taskMovieShare);
                        }
                    }
                    sdvPointer.setCount(list.size());
                    mAdapter.addDataList(list);
                    mAdapter.notifyDataSetChanged();
                    // This runs after the adapter has the data, so the range check in
                    // setControllerState passes. With an empty list it returns early, and the
                    // arrows and work fields stay as they were.
                    setControllerState(0);
                    // Without task_info, the counters stay 0 and the label keeps its layout text.
                    if(data.task_info != null) {
                        finishNum = data.task_info.finish_num;
                        needNum = data.task_info.need_num;
                        String like = data.task_info.finish_num + "/" + data.task_info.need_num;
                        tvLike.setText(like);
                    }
                }, LogUtils::e);
    }


    /**
     * Counts one more like toward the task and clamps the count at needNum. Example: with need 3,
     * finished 2 becomes 3, so the finish view appears and mCallback.success() fires; finished 0
     * becomes 1, and mLikeCallback.onClickLike(1) fires instead. The item at currP is then marked
     * with work_status 1 and redrawn, so the list must hold an item at currP.
     */
    private void setLikeFinish() {
        finishNum++;
        if (finishNum >= needNum) {
            finishNum = needNum;
            viewFinish.setVisibility(View.VISIBLE);
            if (mCallback != null) {
                mCallback.success();
            }
        } else {
            if (mLikeCallback != null) {
                mLikeCallback.onClickLike(finishNum);
            }
        }
        String like = finishNum + "/" + needNum;
        tvLike.setText(like);

        if (mAdapter.getData().get(currP) instanceof TaskComicShare) {
            ((TaskComicShare) mAdapter.getData().get(currP)).item.work_status = 1;
        } else if (mAdapter.getData().get(currP) instanceof TaskMovieShare) {
            ((TaskMovieShare) mAdapter.getData().get(currP)).item.work_status = 1;
        }
        mAdapter.notifyItemChanged(currP);
    }

    /**
     * Completes the task in one step: it shows the finish view and notifies mCallback without
     * touching the counters.
     */
    private void setSubFinish() {
        viewFinish.setVisibility(View.VISIBLE);
        if (mCallback != null) {
            mCallback.success();
        }
    }

    /**
     * Uses the first visible position as the current page. -1 means no item is laid out, in which
     * case nothing changes.
     */
    private void setControllerState() {
        final int i = linearLayoutManager.findFirstVisibleItemPosition();
        if (i != -1) {
            setControllerState(i);
        }
    }

    /**
     * Ignores positions outside the adapter, then sets the dot, currP, the arrows and the work
     * fields for the page. Example with 5 items: position 0 greys and disables the left arrow,
     * positions 1 to 3 enable both arrows, and position 4 greys and disables the right arrow.
     */
    private void setControllerState(int position) {
        if (position < 0 || position >= mAdapter.getItemCount()) {
            return;
        }
        sdvPointer.setIndex(position);
        currP = position;
        if (position == 0) {
            sdvLeft.setImageURI(UriUtil.getUriForResourceId(R.drawable.jt_left_gray));
            sdvLeft.setClickable(false);

            sdvRight.setImageURI(UriUtil.getUriForResourceId(R.drawable.jt_right));
            sdvRight.setClickable(true);
        } else if (position < mAdapter.getItemCount() - 1) {
            sdvLeft.setImageURI(UriUtil.getUriForResourceId(R.drawable.jt_left));
            sdvLeft.setClickable(true);

            sdvRight.setImageURI(UriUtil.getUriForResourceId(R.drawable.jt_right));
            sdvRight.setClickable(true);
        } else if (position == mAdapter.getItemCount() - 1) {
            sdvLeft.setImageURI(UriUtil.getUriForResourceId(R.drawable.jt_left));
            sdvLeft.setClickable(true);

            sdvRight.setImageURI(UriUtil.getUriForResourceId(R.drawable.jt_right_gray));
            sdvRight.setClickable(false);
        }
        // Both wrappers carry a TaskRecommendItem, so the current work's ids and type are copied
        // from whichever kind sits at this position.
        if(mAdapter.getData().get(position) instanceof TaskComicShare) {
            TaskRecommendItem taskRecommendItem = ((TaskComicShare) mAdapter.getData().get(position)).item;
            workId = taskRecommendItem.obj_id;
            workSingleId = taskRecommendItem.single_id;
            workType = taskRecommendItem.obj_type;
        } else if(mAdapter.getData().get(position) instanceof TaskMovieShare) {
            TaskRecommendItem taskRecommendItem = ((TaskMovieShare) mAdapter.getData().get(position)).item;
            workId = taskRecommendItem.obj_id;
            workSingleId = taskRecommendItem.single_id;
            workType = taskRecommendItem.obj_type;
        }
    }

    /**
     * The Builder is the only way to build the dialog, since its constructor is private. Without
     * setType, type stays 0 and the title is left unchanged.
     */
    public static class Builder {
        private int type;
        private Context context;
        private TaskComicShareDialog.SuccessCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setCallback(TaskComicShareDialog.SuccessCallback callback) {
            this.callback = callback;
            return this;
        }

        public TaskSubscribeOrLikeDialog create() {
            return new TaskSubscribeOrLikeDialog(context, type, callback);
        }

        public void build() {
            new TaskSubscribeOrLikeDialog(context, type, callback).show();
        }
    }

    /**
     * Called from setLikeFinish with the new count while it is still below needNum. Once the count
     * reaches needNum, mCallback.success() is called instead.
     */
    public interface TaskLikeCallback {
        void onClickLike(int finish_num);
    }

    /**
     * This callback is not part of the Builder, so set it on the instance returned by create()
     * before any likes are counted.
     */
    public void setLikeCallback(TaskLikeCallback callback) {
        mLikeCallback = callback;
    }
}
