/*
 * Shows the comic club's daily task page: a vertical list whose optional header holds a horizontal
 * row of reward boxes over an activity progress bar, followed by one row per task. The presenter
 * fetches data and calls back into resetData, resetBoxData and the notify methods; taps on tasks
 * and openable boxes go back to the presenter with the adapter position. The header holder is
 * created once and owns boxAdapter, so box-related calls do nothing until the header has been
 * bound. Scrolling the list fades the title bar and status bar in.
 */
package com.evneren.gugu.module.club;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.model.club.ComicClubTask;
import com.evneren.gugu.module.club.contract.ComicClubTaskActivityContract;
import com.evneren.gugu.module.club.presenter.ComicClubTaskActivityPresenter;
import com.evneren.gugu.module.club.widget.RewardDialog;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.AnimatorUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity acting as the contract's View; the presenter is built in createPresenter and reached
 * through getPresenter.
 */
public class ComicClubTaskActivity extends MvpActivity<ComicClubTaskActivityPresenter> implements ComicClubTaskActivityContract.View {
    private OldBackTitleBar backTitleBar;
    private RecyclerView rvTask;
    private HeadFootRecyclerAdapter taskAdapter;
    private HeadFootRecyclerAdapter boxAdapter;
    /**
     * Single header holder kept so resetBoxData can rebind it without going through the task
     * adapter.
     */
    private ComicClubBoxItemHolder comicClubBoxItemHolder;
    /**
     * One builder shared by all pop labels; it is cleared before each label is built.
     */
    private HtmlStringBuilder stringBuilder;
    /**
     * Pop label views added into the header item view, one per box, in the same order as the box
     * adapter positions so onClick can index them.
     */
    private List<TextView> tvPopList = new ArrayList<>();

    /**
     * Static launcher for this screen from any Context.
     */
    public static void open(Context context) {
        IntentUtil.startActivity(context,ComicClubTaskActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_club_task);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        // Views must be bound before the title bar listener and the list are set up below.
        bindView();
        stringBuilder = new HtmlStringBuilder();
        backTitleBar.setOnBackTitleListener(new OldBackTitleBar.OnBackTitleListener() {
            @Override
            public void onBack(OldBackTitleBar titleBar, ImageView backView) {
                super.onBack(titleBar, backView);
                finish();
            }

            @Override
            public void onClickActionText(OldBackTitleBar titleBar, TextView backView) {
                super.onClickActionText(titleBar, backView);
                // The title bar's action text is forwarded to the presenter.
                getPresenter().onClickActive();
            }
        });
        initRVTask();
        // Starts with a fully transparent title bar because the list is at the top.
        updateTitleBar(0);
        // Data is requested last, once the adapter exists to receive the result.
        getPresenter().requestData();
    }

    //更新header的alpha渐变效果
    private void updateHeaderBars(final RecyclerView recyclerView) {
        // Maps header scroll to a 0..1 title bar alpha, all in dp: fading starts after 10% of the
        // header height and reaches 1 when 40% of the height is left. Example: header 300dp gives
        // start 30, gradient 120, max 270; a top of -90dp gives current 60, and since 60+120 <
        // 270, alpha = 60/(270-120) = 0.4.
        final float density = getResources().getDisplayMetrics().density;
        View itemHeader = recyclerView.getLayoutManager().findViewByPosition(0);
        // Position 0 not laid out means the header has scrolled off, so the bar is fully opaque.
        if (itemHeader == null) {
            updateTitleBar(1f);
        } else {
            double headerHeight = itemHeader.getHeight() / density;
            double startDistance = headerHeight * 0.1;
            double gradientDistance = headerHeight * 0.4;
            double currentHeaderScrollValue = (Math.abs(itemHeader.getTop()) / density) - startDistance;
            double maxHeaderScrollValue = itemHeader.getHeight() / density - startDistance;
            if (currentHeaderScrollValue > 0) {
                if (currentHeaderScrollValue + gradientDistance < maxHeaderScrollValue) {
                    float alphaValue = (float) (currentHeaderScrollValue / (maxHeaderScrollValue - gradientDistance));
                    updateTitleBar(alphaValue);
                } else {
                    updateTitleBar(1f);
                }
            } else {
                updateTitleBar(0);
            }
        }
    }

    /**
     * Converts alpha to 0..255 and applies it to both the status bar tint and the title bar
     * background so they fade together.
     */
    private void updateTitleBar(float alpha) {
        int currentAlphaValue = (int) (alpha * 255);
        UITools.setStatusBarColor(this, currentAlphaValue,
                ContextCompat.getColor(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.color_ffffff : R.color.color_fc6970));
        backTitleBar.setBackgroundAlpha(currentAlphaValue);
        // Dark status bar icons only once the bar is almost opaque (alpha above 0.95).
        StatusBarUtil.setLightThemeStatusBar(this, alpha > 0.95f);
    }

    private void initRVTask() {
        taskAdapter = new HeadFootRecyclerAdapter();

        // Header row type: binds the whole ComicClubTask that resetData adds as a head.
        taskAdapter.addRegister(new AbsSingleRecyclerRegister<ComicClubTask>(R.layout.item_comic_club_task_header) {

            @Override
            public Class<? extends ComicClubTask> getDataClass() {
                return ComicClubTask.class;
            }

            @Override
            public BaseRecyclerHolder<ComicClubTask> onCreateHolder(View view, int viewType) {
                // Reuses the first holder ever created, so every header binding goes through the
                // same instance and the same boxAdapter.
                if (null == comicClubBoxItemHolder) {
                    comicClubBoxItemHolder = new ComicClubBoxItemHolder(view, viewType);
                }
                return comicClubBoxItemHolder;
            }
        });

        // Body row type: one ComicClubTaskItem per task.
        taskAdapter.addRegister(new AbsSingleRecyclerRegister<ComicClubTask.ComicClubTaskItem>(R.layout.item_comic_club_task) {
            @Override
            public Class getDataClass() {
                return ComicClubTask.ComicClubTaskItem.class;
            }

            @Override
            public BaseRecyclerHolder<ComicClubTask.ComicClubTaskItem> onCreateHolder(View view, int viewType) {
                return new ComicClubTaskItemViewHolder(view, viewType);
            }
        });

        taskAdapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // Retry from the failure state shows loading again and repeats the request.
                showLoading();
                getPresenter().requestData();
            }
        });

        LinearLayoutManager containLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvTask.setLayoutManager(containLinearLayoutManager);
        // Adds a 0.5dp bottom gap under every row except position 0, the header.
        rvTask.addItemDecoration(new RecyclerView.ItemDecoration() {
            int size = ScreenUtil.dpToPx(0.5f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.set(0, 0, 0, size);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        });
        rvTask.setAdapter(taskAdapter);
        rvTask.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Each scroll step recomputes the title bar alpha from the header position.
                updateHeaderBars(recyclerView);
            }
        });

        rvTask.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    private void bindView() {
        backTitleBar = (OldBackTitleBar) findViewById(R.id.titleBar);
        rvTask = (RecyclerView) findViewById(R.id.rv_task);
    }

    /**
     * Rebuilds the list: the header is added only when there are award boxes and task rows only
     * when there are tasks, then the loading state is cleared.
     */
    @Override
    public void resetData(ComicClubTask t) {
        taskAdapter.clearData();
        if (t != null) {
            if (null != t.getAward_today() && t.getAward_today().size() > 0) {
                taskAdapter.addHead(t);
            }
            if (null != t.getTask_today() && t.getTask_today().size() > 0) {
                taskAdapter.addDataList(t.getTask_today());
            }
        }
        taskAdapter.notifyDataSetChanged();
        closeLoading();
    }

    @Override
    public void resetBoxData(ComicClubTask t) {
        // Does nothing until the header holder exists.
        if (null != comicClubBoxItemHolder) {
            comicClubBoxItemHolder.setData(t);
        }
    }

    @Override
    public void notifyBoxData(int p) {
        // boxAdapter is created in the header holder's constructor, so it is null until the header
        // has been bound.
        if (null != boxAdapter) {
            boxAdapter.notifyItemChanged(p);
        }
    }

    @Override
    public void notifyTaskData(int p) {
        if (null != taskAdapter) {
            taskAdapter.notifyItemChanged(p);
        }
    }

    @Override
    public void showLoading() {
        // Shows the adapter's empty view in its first state; showLoadingFail uses a different
        // first argument.
        taskAdapter.setEmpty(0, 0, 0);
    }

    @Override
    public void closeLoading() {
        taskAdapter.cancelEmpty();
    }

    @Override
    public void showLoadingFail() {
        taskAdapter.setEmpty(1, 0, 0);
    }

    @Override
    public HeadFootRecyclerAdapter getTaskAdapter() {
        return taskAdapter;
    }

    @Override
    public HeadFootRecyclerAdapter getBoxAdapter() {
        return boxAdapter;
    }

    /**
     * Both dialogs are shown by RewardDialog with the values the presenter passes through.
     */
    @Override
    public void showTaskRewardDialog(int rewardType, int award_value, int upper_award_value, int active_value) {
        RewardDialog.showRewardDialog(this, rewardType, award_value, upper_award_value, active_value);
    }

    @Override
    public void showBoxRewardDialog(int rewardType, int active_value) {
        RewardDialog.showRewardDialog(this, rewardType, active_value);
    }

    @NonNull
    @Override
    protected ComicClubTaskActivityPresenter createPresenter() {
        return new ComicClubTaskActivityPresenter(this);
    }

    /**
     * Header holder: fills the box row and progress bar, and creates the pop labels shown when a
     * closed box is tapped.
     */
    private class ComicClubBoxItemHolder extends BaseRecyclerHolder<ComicClubTask> {
        private HorizontalScrollView horizontalScrollView;
        private TextView tvActiveValue;
        private ProgressBar progressBar;
        private RecyclerView rvBox;
        private int itemWidth;
        private LinearLayoutManager layoutManager;

        public ComicClubBoxItemHolder(View itemView, int viewType) {
            super(itemView, viewType);
            horizontalScrollView = getView(R.id.scroll_view);
            tvActiveValue = getView(R.id.tv_active_value);
            progressBar = getView(R.id.progress_bar);
            rvBox = getView(R.id.rv_box);
            // Each box takes a third of the screen width minus 40dp; at 1080px and 3x density that
            // is (1080 - 120) / 3 = 320px.
            itemWidth = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(40)) / 3;

            boxAdapter = new HeadFootRecyclerAdapter();
            boxAdapter.addRegister(new AbsSingleRecyclerRegister<ComicClubTask.ComicClubTaskHeader>(R.layout.item_comic_club_task_box) {

                @Override
                public Class<? extends ComicClubTask.ComicClubTaskHeader> getDataClass() {
                    return ComicClubTask.ComicClubTaskHeader.class;
                }

                @Override
                public BaseRecyclerHolder<ComicClubTask.ComicClubTaskHeader> onCreateHolder(View view, int viewType) {
                    return new BoxViewHolder(view, viewType);
                }
            });
            layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            rvBox.setLayoutManager(layoutManager);
            rvBox.setAdapter(boxAdapter);
            // Mirrors the box row's horizontal scroll offset onto the HorizontalScrollView so the
            // two move in step.
            rvBox.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    horizontalScrollView.smoothScrollTo(recyclerView.computeHorizontalScrollOffset(), 0);
                }
            });
            rvBox.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        /**
         * Rebinds boxes and pop labels from scratch; old pop labels are removed from the item view
         * first so repeated binds do not stack them.
         */
        @Override
        public void setData(ComicClubTask data) {
            super.setData(data);
            if (boxAdapter != null) {
                boxAdapter.clearData();
                for (TextView oldPop : tvPopList) {
                    ((ViewGroup) itemView).removeView(oldPop);
                }
                tvPopList.clear();
                if (null != data && null != data.getAward_today() && data.getAward_today().size() > 0) {
                    tvActiveValue.setText(String.valueOf(data.getActive_today_value()));
                    boxAdapter.addDataList(data.getAward_today());
                    boxAdapter.notifyDataSetChanged();
                    // Creates one hidden label per box; onClick positions and shows them later.
                    for (int i = 0; i < getData().getAward_today().size(); i++) {
                        TextView tvPop = new TextView(itemView.getContext());
                        tvPop.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
                        stringBuilder.clear();
                        stringBuilder.appendDrawable(R.drawable.icon_active_24).appendSpace()
                                .appendColorStr("#fc6970", String.valueOf(getData().getAward_today().get(i).getActive_value())).appendSpace()
                                .appendColorStr("#222222", getString(R.string.dialog_comic_club_task_pop_text));
                        tvPop.setGravity(Gravity.CENTER);
                        tvPop.setText(stringBuilder.build());
                        // The first box's label gets a different background because it is placed
                        // on the box's right side, the others on its left.
                        if (i == 0) {
                            tvPop.setBackgroundResource(R.drawable.comic_club_task_pop_right);
                        } else {
                            tvPop.setBackgroundResource(R.drawable.comic_club_task_pop_left);
                        }
                        ((ViewGroup) itemView).addView(tvPop);
                        tvPop.setVisibility(View.GONE);
                        tvPopList.add(tvPop);
                    }
                }
            }
            // Runs even when the award list is empty or missing.
            setProgress();
        }

        /**
         * Sizes the bar to the box row and fills it up to the first box whose status is 0; each
         * box owns 100/count percent, with its threshold at the middle of its slot.
         */
        private void setProgress() {
            // Bar width equals the total width of all boxes, so bar percentages line up with box
            // centres.
            progressBar.getLayoutParams().width = (getData().getAward_today().size() * itemWidth);
            int last = 0;
            float progress = 0;
            int activeTodayValue = getData().getActive_today_value();
            int total = getData().getActive_total_value();
            for (int i = 0; i < getData().getAward_today().size(); i++) {
                if (getData().getAward_today().get(i).getStatus() == 0) {
                    // For the first box, the fill covers only half a slot. Example: 3 boxes, today
                    // 10, first threshold 20: 10/20*50/3 = 8.33, shown as 8.
                    if (i == 0) {
                        progress = (activeTodayValue * 1.0f / getData().getAward_today().get(i).getActive_value() * 50.0f) / boxAdapter.getItemCount();
                    } else {
                        if (boxAdapter.getDataByPosition(i - 1) instanceof ComicClubTask.ComicClubTaskHeader) {
                            last = ((ComicClubTask.ComicClubTaskHeader) boxAdapter.getDataByPosition(i - 1)).getActive_value();
                            // Later boxes start from the previous box's centre and interpolate
                            // between the two thresholds. Example: 3 boxes with thresholds 20 and
                            // 50, today 35, index 1: (100-50)/3 = 16 in integer math, plus
                            // 15/30*100/3 = 16.67, total 32.67, shown as 33.
                            progress = ((i * 100 - 50) / boxAdapter.getItemCount()) + ((activeTodayValue * 1.0f - last) / (getData().getAward_today().get(i).getActive_value() - last) * 100.0f / boxAdapter.getItemCount());
                        }
                    }
                    // Only the first box with status 0 sets the progress; if no box has status 0,
                    // progress stays 0 unless the total is reached.
                    break;
                }

            }
            // Reaching the total fills the bar fully, whatever the loop computed.
            if (activeTodayValue >= total) {
                progressBar.setProgress(100);
            } else {
                progressBar.setProgress(Math.round(progress));
            }

        }

        /**
         * One reward box: status 0 shows a pop label on tap, 1 spins and can be opened through the
         * presenter, 2 uses the other box image.
         */
        private class BoxViewHolder extends BaseRecyclerHolder<ComicClubTask.ComicClubTaskHeader> implements View.OnClickListener {
            private ImageView ivStarshine, ivBox;
            private TextView tvValue;
            private ObjectAnimator objectAnimator;

            public BoxViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                ivStarshine = getView(R.id.iv_starshine);
                ivBox = getView(R.id.iv_box);
                tvValue = getView(R.id.tv_value);
                ivBox.setOnClickListener(this);
            }

            @Override
            public void setData(ComicClubTask.ComicClubTaskHeader data) {
                super.setData(data);
                // Width is forced to itemWidth so boxes match the progress bar slots.
                itemView.getLayoutParams().width = itemWidth;
                ivStarshine.setVisibility(data.getStatus() == 1 ? View.VISIBLE : View.INVISIBLE);
                tvValue.setCompoundDrawablesWithIntrinsicBounds(0, data.getStatus() == 0 ? R.drawable.comic_club_task_wu : R.drawable.comic_club_task_you, 0, 0);
                tvValue.setText(data.getActive_value() + "");
                setBox(data);
            }

            /**
             * The box image and its top margin (30dp vs 43dp) depend on whether status is 2.
             */
            private void setBox(ComicClubTask.ComicClubTaskHeader data) {
                ivBox.setImageResource(data.getStatus() == 2 ? R.drawable.comic_club_taskkai : R.drawable.comic_club_taskguan);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivBox.getLayoutParams();
                int top = ScreenUtil.dpToPx(data.getStatus() == 2 ? 30.0f : 43.0f);
                layoutParams.setMargins(0, top, 0, 0);
                // Cancels the previous animator before replacing it, so a recycled holder does not
                // keep spinning an earlier box.
                if (objectAnimator != null) {
                    objectAnimator.cancel();
                }
                objectAnimator = AnimatorUtils.rotateAnimator(ivBox);
                objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                objectAnimator.setRepeatMode(ValueAnimator.RESTART);
                // Only status 1 boxes rotate, repeating forever.
                if (1 == data.getStatus()) {
                    objectAnimator.start();
                } else {
                    objectAnimator.cancel();
                }
            }

            @Override
            public void onClick(View v) {
                // A position of -1 means the holder is no longer bound to an adapter row, so taps
                // are ignored.
                if (getAdapterPosition() > -1) {
                    if (1 == getData().getStatus()) {
                        getPresenter().onClickBox(getAdapterPosition());
                    } else if (getData().getStatus() == 0) {
                        // Pop labels share indices with box positions, as built in the header's
                        // setData.
                        TextView tvPop = tvPopList.get(getAdapterPosition());
                        if (tvPop != null) {
                            // The label's coordinates are computed only while it is still at 0, so
                            // a label keeps its first placement.
                            if (tvPop.getX() == 0 || tvPop.getY() == 0) {
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);
                                // Status bar height is subtracted only below Lollipop; from
                                // Lollipop up it counts as 0.
                                int barHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 0 : ScreenUtil.getStateBarHeight(getResources());
                                int scrollYDistance = getScrollYDistance();
                                // The first box's label sits to the right of the box; other labels
                                // start 119dp to the left of the box's screen x.
                                tvPop.setX(getAdapterPosition() == 0 ? (location[0] + ivBox.getWidth()) : (location[0] - ScreenUtil.dpToPx(119f)));
                                // Adding the list's scroll distance turns the box's screen y into
                                // a position inside the header, vertically centred on the box.
                                tvPop.setY(location[1] - ivBox.getHeight() / 2.0f - barHeight + scrollYDistance);
                            }
                            v.setTag(tvPop);
                            // Restarts only after the previous fade has finished or the label was
                            // never shown, so repeated taps do not restart it.
                            if (tvPop.getAlpha() == 0 || tvPop.getVisibility() == View.GONE) {
                                tvPop.setAlpha(1f);
                                tvPop.setVisibility(View.VISIBLE);
                                // Fades from full alpha to 0 over 2 seconds; the label stays
                                // VISIBLE at alpha 0 afterwards.
                                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(tvPop, "alpha", tvPop.getAlpha(), 0f);
                                objectAnimator.setDuration(2000L);
                                objectAnimator.start();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Estimates the list's vertical scroll as if every row above had the first visible row's
     * height. Example: first visible position 2, height 400, top -150: 2*400 + 150 = 950.
     */
    public int getScrollYDistance() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) rvTask.getLayoutManager();
        int toPosition = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(toPosition);
        return (toPosition) * firstView.getHeight() - firstView.getTop();
    }

    /**
     * Task row: icon, title, reward amount with currency icon, activity value and an action button
     * driven by the task status.
     */
    private class ComicClubTaskItemViewHolder extends BaseRecyclerHolder<ComicClubTask.ComicClubTaskItem> implements View.OnClickListener {
        private SimpleDraweeView ivImg;
        private TextView tvTitle, tvCurrency, tvValue, tvAction;

        public ComicClubTaskItemViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            ivImg = getView(R.id.iv_img);
            tvTitle = getView(R.id.tv_task_title);
            tvCurrency = getView(R.id.tv_currency);
            tvValue = getView(R.id.tv_value);
            tvAction = getView(R.id.tv_action);
        }

        @Override
        public void setData(ComicClubTask.ComicClubTaskItem data) {
            super.setData(data);
            // The image URL is produced by TPUtil.parseImg from the task's title image with the
            // two size arguments 22 and 22.
            ivImg.setImageURI(TPUtil.parseImg(data.getTitle_image(), 22, 22));
            tvTitle.setText(data.getTitle());
            setCurrency(data);
            tvValue.setText(data.getActive_value() + "");
            setBtn(data);
        }

        /**
         * Status 0 is clickable with the unfinished label, 1 is a highlighted clickable button, 2
         * is grey and disabled, and any other status keeps the default label but is disabled.
         */
        private void setBtn(ComicClubTask.ComicClubTaskItem data) {
            String text = getString(R.string.creating_unfinish);
            int textColor = R.color.color_fc6970;
            int backGround = 0;
            boolean enable = true;
            switch (data.getStatus()) {
                case 0:
                    enable = true;
                    text = getString(R.string.creating_unfinish);
                    break;
                case 1:
                    enable = true;
                    text = getString(R.string.match_award_button_finish);
                    textColor = R.color.color_ffffff;
                    backGround = R.drawable.gugu_button_corner;
                    break;
                case 2:
                    enable = false;
                    text = getString(R.string.match_award_button_receive);
                    textColor = R.color.color_666666;
                    break;
                default:
                    enable = false;
                    break;
            }
            tvAction.setText(text);
            tvAction.setTextColor(getResources().getColor(textColor));
            tvAction.setBackgroundResource(backGround);
            // The listener is set before setClickable, because setOnClickListener makes the view
            // clickable again and would undo the disabled state.
            tvAction.setOnClickListener(this);
            tvAction.setClickable(enable);
        }

        /**
         * 1钻石2金币3福币4金桔
         */
        private void setCurrency(ComicClubTask.ComicClubTaskItem data) {
            // Unknown resource types keep the default coin icon.
            int icon = R.drawable.icon_coin_28;
            switch (data.getRes_type()) {
                case 1:
                    icon = R.drawable.icon_diamond_28;
                    break;
                case 2:
                    icon = R.drawable.icon_coin_28;
                    break;
                case 3:
                    icon = R.drawable.icon_fzq_26;
                    break;
                case 4:
                    icon = R.drawable.icon_jz_28;
                    break;
            }
            tvCurrency.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            // Type 1 shows a range from the lower to the upper reward value; any other type shows
            // the single value.
            if (1 == TypeParseUtil.parseInt(data.getType())) { // 显示奖励范围
                tvCurrency.setText(data.getRes_value() + "-" + data.getUpper_res_value());
            } else {
                tvCurrency.setText(data.getRes_value() + "");
            }
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() > -1) {
                // Only status 1 tasks are forwarded; taps on other statuses do nothing even when
                // the button is clickable.
                if (1 == getData().getStatus())
                    getPresenter().onClickTask(getAdapterPosition());
            }
        }
    }

    @Override
    public String getPageName() {
        // Fixed page identifier string returned to the base activity.
        return "4hystzyrw";
    }

}
