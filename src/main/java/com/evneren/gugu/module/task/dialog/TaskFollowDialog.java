/*
 * Shows a horizontal, page-snapping carousel of recommended users and lets the user follow the one
 * on the current page. The constructor wires every view, then fetches the recommendations: an
 * entry whose user has a non-empty characterId is shown as a character card (its UserInfo), and
 * any other entry is shown as a post-style row (the whole TaskRecommendActionInfo). After the data
 * arrives, after each arrow tap and whenever a scroll settles, setControllerState moves the dot
 * indicator, sets arrow images and clickability, and stores the page's user in userId. The follow
 * button sends a follow request for userId, but only while the list is not scrolling (clickable).
 * On success it invokes the optional callback and reveals the finish view.
 */
package com.evneren.gugu.module.task.dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.task_new.TaskRecommendActionInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.spdiy.card.CharacterCardView;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TaskFollowDialog extends BaseDialog {
    /**
     * Optional; invoked once per successful follow request.
     */
    private TaskComicShareDialog.SuccessCallback mCallback;
    private EmptyRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * User of the page last passed to setControllerState; null until data arrives or when that
     * page's entry has no user_info.
     */
    private String userId;
    private SimpleDraweeView sdvLeft;
    private SimpleDraweeView sdvRight;
    private LinearLayoutManager linearLayoutManager;
    private SmallDotView sdvPointer;
    private View viewFinish;
    /**
     * False while the carousel is scrolling, so the follow button cannot act on a page that is
     * still changing.
     */
    private boolean clickable = true;

    public TaskFollowDialog(Context context, TaskComicShareDialog.SuccessCallback callback) {
        super(context);

        setContentView(R.layout.dialog_task_comic_follow);
        if (getWindow() != null) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full-width dialog whose height follows
            // its content.
            getWindow().setLayout(-1, -2);
        }
        mCallback = callback;
        sdvPointer = findViewById(R.id.sdv_pointer);
        mRecyclerView = findViewById(R.id.recycler_view);
        mAdapter = new EmptyRecyclerAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Each register declares the data class it binds (see getDataClass): UserInfo items get
        // the character card layout, TaskRecommendActionInfo items the post layout.
        mAdapter.addRegister(new TaskFollowCardRegister());
        mAdapter.addRegister(new TaskFollowRegister());

        sdvLeft = findViewById(R.id.sdv_left);
        sdvRight = findViewById(R.id.sdv_right);
        viewFinish = findViewById(R.id.finish);
        // Stays hidden until a follow request succeeds.
        viewFinish.setVisibility(View.GONE);
        // The click handlers read linearLayoutManager, which is assigned further down in this
        // constructor; clicks can only arrive after construction ends, so it is set by then.
        RxView.clicks(sdvLeft).throttleFirst(1, TimeUnit.SECONDS).compose(TaskFollowDialog.this.<Object>bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Clickability is set by setControllerState, which disables the left arrow on the
                // first page.
                if (sdvLeft.isClickable()) {
                    // Jumps without animation one item back from the first visible one, e.g. pos 2
                    // scrolls to 1 and refreshes state for 1. When nothing is visible, pos is -1
                    // and the state refresh is skipped.
                    int pos = linearLayoutManager.findFirstVisibleItemPosition();
                    mRecyclerView.scrollToPosition(pos - 1);
                    if (pos != -1) {
                        setControllerState(pos - 1);
                    }
                }
            }
        });
        RxView.clicks(sdvRight).throttleFirst(1, TimeUnit.SECONDS).compose(TaskFollowDialog.this.<Object>bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (sdvRight.isClickable()) {
                    // Mirror of the left arrow: pos 1 scrolls to 2. setControllerState ignores a
                    // target past the last item.
                    int pos = linearLayoutManager.findFirstVisibleItemPosition();
                    mRecyclerView.scrollToPosition(pos + 1);
                    if (pos != -1) {
                        setControllerState(pos + 1);
                    }
                }
            }
        });
        // Close button only dismisses; throttled to one click per second like the other buttons.
        RxView.clicks(findViewById(R.id.btn_close)).throttleFirst(1, TimeUnit.SECONDS).compose(TaskFollowDialog.this.<Object>bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                dismiss();
            }
        });

        RxView.clicks(findViewById(R.id.sdv_btn)).throttleFirst(1, TimeUnit.SECONDS).compose(TaskFollowDialog.this.<Object>bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Follows the user stored by setControllerState for the current page; ignored
                // while a scroll is in progress.
                if (clickable) {
                    RepositoryProvider.providerUser().follow(userId)
                            .compose(TaskFollowDialog.this.<JsonElement>bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<JsonElement>() {
                                @Override
                                public void accept(JsonElement jsonElement) throws Exception {
                                    if (mCallback != null) {
                                        mCallback.success();
                                    }
                                    // Marks the follow as done; it is not hidden again by any
                                    // later step in this dialog.
                                    viewFinish.setVisibility(View.VISIBLE);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // Failures are only printed: no callback and the finish view
                                    // stays hidden.
                                    throwable.printStackTrace();

                                }
                            });
                }
            }
        });

        // Horizontal, non-reversed list whose smooth scrolls use a slower scroller.
        linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel: at 480 dpi this is about 0.21 ms, so 1000 px
                        // takes about 208 ms, four times the LinearSmoothScroller default of
                        // 25f/densityDpi.
                        return 100f / (float) displayMetrics.densityDpi;// 控制滑动速度
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Any state other than idle (dragging or settling) blocks the follow button; when the list
        // comes to rest the controls are refreshed from the first visible item and following is
        // allowed again.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setControllerState();
                    clickable = true;
                } else {
                    clickable = false;
                }
            }
        });
        //PagerSnapHelper可以将RecyclerView的item滑动到屏幕中间
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        // Each fling or drag settles on a single item, so the first visible item is the page being
        // shown.
        snapHelper.attachToRecyclerView(mRecyclerView);
        // Refreshes the controls again on idle; added after the snap helper is attached.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setControllerState();
                }
            }
        });
        // Loads the recommendation list once per dialog; errors are only printed, leaving an empty
        // carousel.
        RepositoryProvider.providerTaskNew().getTaskRecommentActionInfo()
                .compose(TaskFollowDialog.this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<TaskRecommendActionInfo>>() {
                    @Override
                    public void accept(List<TaskRecommendActionInfo> taskRecommendActionInfos) throws Exception {
                        // Raw list because it holds two item types, UserInfo and
                        // TaskRecommendActionInfo.
                        List list = new ArrayList();
                        for (TaskRecommendActionInfo taskRecommendActionInfo : taskRecommendActionInfos) {
                            // Example: an entry whose user_info.setting_info.characterId is
                            // non-empty adds its UserInfo (card layout); an entry with no
                            // user_info, no setting_info or an empty characterId adds itself (post
                            // layout).
                            if (taskRecommendActionInfo.user_info != null &&
                                    taskRecommendActionInfo.user_info.setting_info != null &&
                                    !TextUtils.isEmpty(taskRecommendActionInfo.user_info.setting_info.characterId)) {
                                list.add(taskRecommendActionInfo.user_info);
                            } else {
                                list.add(taskRecommendActionInfo);
                            }
                        }
                        // One dot per page.
                        sdvPointer.setCount(list.size());
                        mAdapter.addDataList(list);
                        mAdapter.notifyDataSetChanged();
                        // Sets the first page's arrows and userId. With an empty list this does
                        // nothing, since 0 is not below an item count of 0, so userId stays null.
                        setControllerState(0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();

                    }
                });
    }

    /**
     * Derives the page from the first visible item; -1 (nothing laid out) and out-of-range
     * positions leave the controls unchanged.
     */
    private void setControllerState() {
        int pos = linearLayoutManager.findFirstVisibleItemPosition();
        if (pos != -1 && pos >= 0 && pos < mAdapter.getItemCount()) {
            setControllerState(pos);
        }
    }

    /**
     * Positions outside 0..itemCount-1 are ignored. With 3 items: 0 gives a gray, disabled left
     * arrow; 1 enables both arrows; 2 gives a gray, disabled right arrow.
     */
    private void setControllerState(int position) {
        if (position >= 0 && position < mAdapter.getItemCount()) {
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
            // Picks the follow target by item type: a post item supplies its user_info's user_id
            // (null if user_info is null), a card item supplies its own user_id.
            if (mAdapter.getData().get(position) instanceof TaskRecommendActionInfo) {
                TaskRecommendActionInfo info = (TaskRecommendActionInfo) mAdapter.getData().get(position);
                userId = info.user_info != null ? info.user_info.user_id : null;
            } else if (mAdapter.getData().get(position) instanceof TaskRecommendActionInfo.UserInfo) {
                userId = ((TaskRecommendActionInfo.UserInfo) mAdapter.getData().get(position)).user_id;
            }
        }
    }

    /**
     * Collects the context and callback for the dialog.
     */
    public static class Builder {
        private Context context;
        private TaskComicShareDialog.SuccessCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCallback(TaskComicShareDialog.SuccessCallback callback) {
            this.callback = callback;
            return this;
        }

        public TaskFollowDialog create() {
            // Returns the dialog without showing it.
            return new TaskFollowDialog(context, callback);
        }

        public void build() {
            // Builds and shows in one step; the dialog is not returned.
            new TaskFollowDialog(context, callback).show();
        }
    }

    /**
     * Binds post-style entries (no character card) to the follow item layout.
     */
    private class TaskFollowRegister extends AbsSingleRecyclerRegister<TaskRecommendActionInfo> {

        TaskFollowRegister() {
            super(R.layout.view_task_follow_item);
        }

        @Override
        public Class<? extends TaskRecommendActionInfo> getDataClass() {
            return TaskRecommendActionInfo.class;
        }

        @Override
        public BaseRecyclerHolder<TaskRecommendActionInfo> onCreateHolder(View itemView, int viewType) {
            return new TaskFollowHolder(itemView, viewType);
        }

        private class TaskFollowHolder extends BaseRecyclerHolder<TaskRecommendActionInfo> {

            private UserAvatar userAvatar;
            private UserLevelView userLevelView;
            private TextView tvName;
            private TextView tvTitle;
            private TextView tvDesc;
            private View imgLayout;
            private SimpleDraweeView img1;
            private SimpleDraweeView img2;
            private SimpleDraweeView img3;
            private List<SimpleDraweeView> lstImage;
            private TextView tvImgNum;

            TaskFollowHolder(View itemView, int viewType) {
                super(itemView, viewType);
                userAvatar = (UserAvatar) itemView.findViewById(R.id.user_avatar);
                userLevelView = (UserLevelView) itemView.findViewById(R.id.user_level);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                tvTitle = itemView.findViewById(R.id.tv_title);
                tvDesc = itemView.findViewById(R.id.tv_desc);
                imgLayout = itemView.findViewById(R.id.layout1);
                img1 = itemView.findViewById(R.id.img_1);
                img2 = itemView.findViewById(R.id.img_2);
                img3 = itemView.findViewById(R.id.img_3);
                // Lets setData fill the image views by index.
                lstImage = new ArrayList<>();
                lstImage.add(img1);
                lstImage.add(img2);
                lstImage.add(img3);
                tvImgNum = itemView.findViewById(R.id.tv_img_num);
            }

            @Override
            public void setData(final TaskRecommendActionInfo data) {
                super.setData(data);
                // Nothing is bound for an entry without user_info.
                if (data.user_info != null) {
                    if (!TextUtils.isEmpty(data.user_info.avatar)) {
                        // Requests a 25x25 image. With an empty avatar URL the image is cleared.
                        userAvatar.setUserAvatar(false, QiniuUtil.fixQiniuServerUrl(data.user_info.avatar, 25, 25));
                    } else {
                        userAvatar.setUserAvatar(false, "");
                    }
                    userAvatar.setIdentity(data.user_info.identityLevel);
                    // Tapping the avatar closes this dialog, then opens that user's page.
                    userAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            AnotherNewActivity.open(v.getContext(), data.user_info.user_id);
                        }
                    });

                    // The level view is hidden when the entry has no level, so its space is
                    // released.
                    if (data.userLevel != null) {
                        userLevelView.setVisibility(View.VISIBLE);
                        userLevelView.setLevel(data.userLevel);
                    } else {
                        userLevelView.setVisibility(View.GONE);
                    }
                    if (data.user_info.nickname != null) {
                        tvName.setText(data.user_info.nickname);
                    } else {
                        tvName.setText("");
                    }
                    if (data.title != null) {
                        tvTitle.setText(data.title);
                    }
                    if (data.desc != null) {
                        tvDesc.setText(data.desc);
                    }
                    // Shows the total only when there are more images than the three slots, e.g.
                    // img_count 5 gives "共5张"; 3 or fewer hides the label.
                    if (data.img_count > 3) {
                        tvImgNum.setVisibility(View.VISIBLE);
                        String text = "共" + data.img_count + "张";
                        tvImgNum.setText(text);
                    } else {
                        tvImgNum.setVisibility(View.GONE);
                    }
                    // All three slots are first made INVISIBLE, keeping their space, then the
                    // first min(size, 3) are filled with 70x70 requests. Example: 2 images fill
                    // img1 and img2 while img3 stays invisible but laid out.
                    if (data.img_list != null && data.img_list.size() > 0) {
                        imgLayout.setVisibility(View.VISIBLE);
                        for (SimpleDraweeView simpleDraweeView : lstImage) {
                            simpleDraweeView.setVisibility(View.INVISIBLE);
                        }
                        int count = data.img_list.size() <= 3 ? data.img_list.size() : 3;
                        for (int i = 0; i < count; i++) {
                            lstImage.get(i).setVisibility(View.VISIBLE);
                            lstImage.get(i).setImageURI(QiniuUtil.fixQiniuServerUrl(data.img_list.get(i).url, 70, 70));
                        }
                    } else {
                        // No images: the whole image row is removed from the layout.
                        imgLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Binds entries that carry a character card, using the card item layout.
     */
    private class TaskFollowCardRegister extends AbsSingleRecyclerRegister<TaskRecommendActionInfo.UserInfo> {

        TaskFollowCardRegister() {
            super(R.layout.view_task_follow_card_item);
        }

        @Override
        public Class<? extends TaskRecommendActionInfo.UserInfo> getDataClass() {
            return TaskRecommendActionInfo.UserInfo.class;
        }

        @Override
        public BaseRecyclerHolder<TaskRecommendActionInfo.UserInfo> onCreateHolder(View itemView, int viewType) {
            return new TaskFollowCarHolder(itemView, viewType);
        }

        private class TaskFollowCarHolder extends BaseRecyclerHolder<TaskRecommendActionInfo.UserInfo> {
            private CharacterCardView cardView;

            TaskFollowCarHolder(View itemView, int viewType) {
                super(itemView, viewType);
                cardView = (CharacterCardView) itemView.findViewById(R.id.card_view);
            }

            @Override
            public void setData(final TaskRecommendActionInfo.UserInfo data) {
                super.setData(data);
                // The card is drawn from setting_info, which the list builder checked is non-null
                // with a non-empty characterId.
                cardView.setData(data.setting_info);
                // Tapping anywhere on the card closes this dialog, then opens that user's page.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        AnotherNewActivity.open(v.getContext(), data.user_id);
                    }
                });
            }
        }
    }
}
