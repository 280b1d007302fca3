/*
 * Shows recommended comics and movies one per page in a dialog and shares the visible one to a
 * chosen platform. The constructor loads the list, keeps items with obj_type 3 or 21 as comic or
 * movie cards, and pages them with a snap helper, arrow buttons and a dot indicator.
 * setControllerState syncs arrows and dots with a page and copies that page's item into the work
 * fields, which the share buttons read through shareModel. When a platform reports success, the
 * share is reported to the comic or movie repository, then the finish view appears and the
 * SuccessCallback runs.
 */
package com.evneren.gugu.module.task.dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.data.model.task_new.TaskComicShare;
import com.evneren.gugu.data.model.task_new.TaskMovieShare;
import com.evneren.gugu.data.model.task_new.TaskRecommendItem;
import com.evneren.gugu.data.model.task_new.TaskRecommnedInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.task.register.TaskShareComicItemRegister;
import com.evneren.gugu.module.task.register.TaskShareMovieItemRegister;
import com.evneren.lib.share.SharePlatform;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TaskComicShareDialog extends BaseDialog implements SharePlatform.ShareActionCallback {

    public interface SuccessCallback{

        void success();
    }

    /**
     * create returns an unshown dialog for the caller to configure; build creates and shows one at
     * once. The callback may be left null, since every use of it is null-checked.
     */
    public static class Builder {

        private  Context context;
        private  SuccessCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCallback(SuccessCallback callback){
            this.callback = callback;
            return this;
        }

        public TaskComicShareDialog create() {
            return new TaskComicShareDialog(context, callback);
        }

        public void build() {
            new TaskComicShareDialog(context, callback).show();
        }

    }

    /**
     * Gates the share buttons: cleared while the list scrolls and after a failed load, set again
     * whenever scrolling goes idle.
     */
    private boolean clickable = true;
    private RecyclerView mRecyclerView;
    private EmptyRecyclerAdapter mAdapter;
    private SmallDotView sdvPointer;
    private LinearLayoutManager linearLayoutManager;

    private SimpleDraweeView sdvLeft;
    private SimpleDraweeView sdvRight;

    /**
     * The work fields describe the page last passed to setControllerState; they stay null or 0
     * until a page is first selected.
     */
    private String workId;
    private int workType;
    private String workName;
    private String workCover;
    /**
     * Only movie pages set the token; after a comic page it keeps whatever an earlier movie page
     * left.
     */
    private String workToken;
    private View viewFinish;

    private SuccessCallback mCallback;

    public TaskComicShareDialog(Context context,SuccessCallback callback) {
        super(context);
        setContentView(R.layout.dialog_task_comic_share);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mCallback = callback;

        sdvPointer = findViewById(R.id.sdv_pointer);

        mRecyclerView = findViewById(R.id.recycler_view);

        mAdapter = new EmptyRecyclerAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Both card registers get a callback that only dismisses the dialog.
        mAdapter.addRegister(new TaskShareComicItemRegister(new TaskShareComicItemRegister.TaskShareComicCallback() {
            @Override
            public void onClick() {
                dismiss();
            }
        }));

        mAdapter.addRegister(new TaskShareMovieItemRegister(new TaskShareMovieItemRegister.TaskShareMovieCallback(){
            @Override
            public void onClick() {
                dismiss();
            }
        }));

        sdvLeft = findViewById(R.id.sdv_left);
        sdvRight = findViewById(R.id.sdv_right);

        RxView.clicks(sdvLeft)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // linearLayoutManager is read only when a tap arrives, after the
                        // constructor has assigned it further down. scrollToPosition jumps without
                        // animation, so the arrows and work fields are updated here from the
                        // target index; on page 0 the left arrow is not clickable, and a target of
                        // -1 is ignored by setControllerState's bounds check.
                        if (sdvLeft.isClickable()) {
                            int position = linearLayoutManager.findFirstVisibleItemPosition();
                            mRecyclerView.scrollToPosition(position - 1);
                            if (position != -1) {
                                setControllerState(position -1);
                            }
                        }
                    }
                });

        RxView.clicks(sdvRight)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        if (sdvRight.isClickable()) {
                            int position = linearLayoutManager.findFirstVisibleItemPosition();
                            // Mirror of the left arrow; on the last page the right arrow is not
                            // clickable.
                            mRecyclerView.scrollToPosition(position + 1);
                            if (position != -1) {
                                setControllerState(position + 1);
                            }
                        }
                    }
                });

        viewFinish = findViewById(R.id.finish);
        // The finish marker stays hidden until the server confirms a reported share.
        viewFinish.setVisibility(View.GONE);

        RxView.clicks(findViewById(R.id.btn_close))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        dismiss();
                    }
                });

        // Smooth scrolls run at 100f / densityDpi ms per pixel, four times the 25f default of
        // LinearSmoothScroller: at 480 dpi that is about 0.21 ms per pixel, so a 1080-pixel page
        // takes about 225 ms. This affects smoothScrollToPosition calls only.
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(
                        recyclerView.getContext()) {

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return 100f / displayMetrics.densityDpi;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Any non-idle state disables sharing, so the work fields are not read mid-swipe;
                // on idle the first visible page becomes the current one.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setControllerState();
                    clickable = true;
                } else clickable = false;
            }
        });

        // PagerSnapHelper settles each fling on one page, so once idle the first visible item is
        // the page on screen.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) setControllerState();
            }
        });
        RepositoryProvider.providerTaskNew().getRecommendWorkList(0)
                .compose(this.<TaskRecommnedInfo>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TaskRecommnedInfo>() {
                    @Override
                    public void accept(TaskRecommnedInfo info) {
                        List list = new ArrayList();
                        // Items with any other obj_type are dropped, so dot count and positions
                        // follow the filtered list.
                        for (TaskRecommendItem item : info.list)
                            if(item.obj_type == 3){
                                TaskComicShare share = new TaskComicShare();
                                share.item = item;
                                list.add(share);
                            }else if(item.obj_type == 21){
                                TaskMovieShare share = new TaskMovieShare();
                                share.item = item;
                                list.add(share);
                            }
                        sdvPointer.setCount(list.size());
                        mAdapter.addDataList(list);
                        mAdapter.notifyDataSetChanged();
                        // Selecting page 0 sets the arrows and work fields before any share; with
                        // an empty list the bounds check skips it and the fields stay unset.
                        setControllerState(0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Load failures are printed, the dialog stays empty and share taps stay off.
                        clickable = false;
                        throwable.printStackTrace();
                    }
                });

        RxView.clicks(findViewById(R.id.share_qq)).
                throttleFirst(1, TimeUnit.SECONDS).
                compose(this.<Object>bindToLifecycle()).
                subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object aVoid) {
                        // Each platform button shares whichever page setControllerState last
                        // selected, only while clickable; throttleFirst drops repeat taps within
                        // one second.
                        if(clickable)
                            ShareUtil.shareQQ(TaskComicShareDialog.this.shareModel(), TaskComicShareDialog.this);
                    }
                });

        RxView.clicks(findViewById(R.id.share_qq_zone)).
                throttleFirst(1, TimeUnit.SECONDS).
                compose(this.<Object>bindToLifecycle()).
                subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object aVoid) {
                        if(clickable)
                            ShareUtil.shareQQZone(TaskComicShareDialog.this.shareModel(), TaskComicShareDialog.this);
                    }
                });

        RxView.clicks(findViewById(R.id.share_wechat)).
                throttleFirst(1, TimeUnit.SECONDS).
                compose(this.<Object>bindToLifecycle()).
                subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object aVoid) {
                        if(clickable)
                            ShareUtil.shareWeChat(TaskComicShareDialog.this.shareModel(), TaskComicShareDialog.this);
                    }
                });

        RxView.clicks(findViewById(R.id.share_moment)).
                throttleFirst(1, TimeUnit.SECONDS).
                compose(this.<Object>bindToLifecycle()).
                subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object aVoid) {
                        if(clickable)
                            ShareUtil.shareWeChatMoment(TaskComicShareDialog.this.shareModel(), TaskComicShareDialog.this);
                    }
                });

        RxView.clicks(findViewById(R.id.share_sina)).
                throttleFirst(1, TimeUnit.SECONDS).
                compose(this.<Object>bindToLifecycle()).
                subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object aVoid) {
                        if(clickable)
                            ShareUtil.shareWeibo(TaskComicShareDialog.this.shareModel(), TaskComicShareDialog.this);
                    }
                });
    }

    private ShareUtil.ShareModel shareModel(){
        // workType 3 builds a comic share from workId; any other value, including the unset 0,
        // builds a movie share from workToken.
        return workType == 3 ? ShareUtil.ShareModel.createSerializeShareModel(workId, workName, workCover, false) :
                ShareUtil.ShareModel.createMovieSerialShareModel(workToken, workName, workCover, false);
    }


    private void setControllerState() {
        int position = linearLayoutManager.findFirstVisibleItemPosition();
        if (position != -1) {
            setControllerState(position);
        }
    }

    private void setControllerState(int position) {
        // Out-of-range positions are ignored entirely. With four items, 0 grays the left arrow, 1
        // and 2 enable both, and 3 grays the right. With a single item, position 0 takes the first
        // branch, so the right arrow stays enabled and its tap targets 1, which this check then
        // ignores.
        if (0 <= position && position < mAdapter.getItemCount()) {
            sdvPointer.setIndex(position);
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

            // Copies the selected card's item into the fields that shareModel and
            // onShareActionSuccess read.
            if(mAdapter.getData().get(position) instanceof TaskComicShare){
                TaskRecommendItem item = ((TaskComicShare)mAdapter.getData().get(position)).item;
                workId = item.obj_id;
                workType = item.obj_type;
                workName = item.title;
                workCover = item.title_image;
            }else if(mAdapter.getData().get(position) instanceof TaskMovieShare){
                TaskRecommendItem item = ((TaskMovieShare)mAdapter.getData().get(position)).item;
                workId = item.obj_id;
                workType = item.obj_type;
                workName = item.title;
                workCover = item.title_image;
                workToken = item.token;
            }
        }
    }

    /**
     * Cancel and failure leave the dialog unchanged, with no report and no callback.
     */
    @Override
    public void onShareActionCancel(String platform) {

    }

    @Override
    public void onShareActionSuccess(String platform, HashMap<String, String> data) {
        // Type 3 reports to the comic repository, any other type to the movie repository, both
        // keyed by workId; only a successful report shows the finish view and calls back.
        if(workType == 3){
            RepositoryProvider.getComicRepository().
                    shareComicSerials(workId).
                    compose(this.<JsonElement>bindToLifecycle()).
                    observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement jsonElement) {
                            viewFinish.setVisibility(View.VISIBLE);
                            if(mCallback != null) mCallback.success();
                        }
                    });
        }else {
            RepositoryProvider.getMovieRepository().
                    shareMovieSerials(workId).
                    compose(this.<JsonElement>bindToLifecycle()).
                    observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement jsonElement) {
                            viewFinish.setVisibility(View.VISIBLE);
                            if(mCallback != null) mCallback.success();
                        }
                    });
        }
    }

    @Override
    public void onShareActionFail(String platform, int errCode, Throwable e) {

    }
}
