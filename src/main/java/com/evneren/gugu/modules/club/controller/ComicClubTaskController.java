/*
 * Drives a pull-to-refresh list of today's club tasks, where position 0 is a header showing
 * today's activity value and a reward-box progress bar, and every later position is a task row. A
 * refresh calls the task API, and its success callback replaces the list, redraws it, and stores
 * the description URL in the help dialog opened from a task title. Both holder types write their
 * text through the one shared HtmlStringBuilder, so each use clears it first. In the header,
 * tapping a reward box requests that award and floats a "+value" label up from the box. When the
 * label lands, the box is marked claimed and the bar is redrawn.
 */
package com.evneren.gugu.modules.club.controller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.modules.club.api.ComicClubTaskApi;
import com.evneren.gugu.modules.club.api.GetCubTaskAwardApi;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.ComicClubTask;
import com.evneren.gugu.modules.club.widget.ComicClubTaskDialog;
import com.evneren.gugu.modules.club.widget.ComicClubTaskProgressBar;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class ComicClubTaskController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<ComicClubTask.ComicClubTaskItem>
        implements ComicClubTaskApi.IComicClubTaskApi{
    public final int TYPE_ACTIVITY_VALUE = 0;
    public final int TYPE_ACTIVITY_TASK = 1;

    private ComicClubTaskApi mComicClubTaskApi;
    private ComicClubTaskDialog mComicClubTaskDialog;

    public HtmlStringBuilder mHtmlStringBuilder;

    public ComicClubTaskController(Fragment fragment) {
        super(fragment);
        mComicClubTaskApi = new ComicClubTaskApi(fragment.getActivity(), this);
        mComicClubTaskDialog = new ComicClubTaskDialog();
    }


    /**
     * Only position 0 gets the header type. Every other position, including any past the data, is
     * a task row.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_ACTIVITY_VALUE : TYPE_ACTIVITY_TASK;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Holder constructors call the shared builder, so it has to exist before any holder is
        // created. It is therefore set before the superclass finishes its setup.
        mHtmlStringBuilder = new HtmlStringBuilder(mViewHandler.getActivity().getResources());
        super.onActivityCreated(savedInstanceState);
        mViewHandler.getRecyclerView().setBackgroundColor(mViewHandler.getActivity().getResources().getColor(R.color.color_f2f2f2));
    }

    @Override
    public void onVisible() {
        super.onVisible();
        UmengTrackUtils.showClubMission();
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        int resID;
        switch (viewType){
            case TYPE_ACTIVITY_VALUE:
                resID = R.layout.recyclerview_comic_club_task_header_item;
                break;
            case TYPE_ACTIVITY_TASK:
            default:
                resID = R.layout.recyclerview_comic_club_task_item;
                break;
        }
        return resID;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder holder;
        switch (viewType){
            case TYPE_ACTIVITY_VALUE:
                holder = new ComicClubValueHeaderHolder(view);
                break;
            case TYPE_ACTIVITY_TASK:
            default:
                holder = new ComicClubTaskHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onRefresh() {
        // Resets the empty view and then asks the API for fresh data. The result comes back
        // through onComicClubTaskApiSuccess or onComicClubTaskApiError.
        mViewHandler.setEmptyViewLoading(0,0);
        mComicClubTaskApi.initData();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onComicClubTaskApiSuccess(ComicClubTask comicClubTask) {
        // The old list is replaced as a whole and not appended to, because paging is not used.
        // Items come only from task_today, so the header at position 0 is bound to whichever item
        // is first in that list.
        mDataList.clear();
        mDataList.addAll(comicClubTask.getTask_today());
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        // An empty result leaves the adapter empty and shows the icon_kong image in the empty
        // view.
        if(mDataList.size() <= 0){
            mViewHandler.setEmptyViewLoading(R.drawable.icon_kong,0);
        }

        // The dialog reads the help page URL from its "key_url" argument. It is refreshed on each
        // successful load, before any title click can show it.
        Bundle b = new Bundle();
        b.putString("key_url",comicClubTask.getDesc_url());
        mComicClubTaskDialog.setArguments(b);
    }

    @Override
    public void onComicClubTaskApiError() {
        // The failure is traced with the localized load-failed text. Both the refresh and the
        // load-more indicators are then stopped, so neither spinner stays running.
        CreateUtils.trace(this,
                "load more comic club fail",
                fragment.getString(R.string.h5_load_failed));
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }

//###############################################################内部类#####################################################################

    /**
     *  任务holder
     */
    private class ComicClubTaskHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ComicClubTask.ComicClubTaskItem>
        implements View.OnClickListener,HtmlStringBuilder.IOnClickLink{
        /**
         * Holds the views of one task row. Its title section is shown only on the first task row,
         * and tapping the task title opens the help dialog.
         */
        private View mViewTitle;
        private TextView textViewTaskTitle;
        private TextView textViewActivityHonor;
        private TextView textViewTypeTitle;
        private TextView textViewUnitValue;
        private TextView textViewUpperLimit;
        private ImageView imageViewIcon;

        public ComicClubTaskHolder(View itemView) {
            super(itemView);
            mViewTitle = itemView.findViewById(R.id.layoutTitle);
            textViewTaskTitle = (TextView) itemView.findViewById(R.id.textViewTaskTitle);
            textViewActivityHonor = (TextView) itemView.findViewById(R.id.textViewActivityHonor);
            textViewTypeTitle = (TextView) itemView.findViewById(R.id.textViewTypeTitle);
            textViewUnitValue = (TextView) itemView.findViewById(R.id.textViewUnitValue);
            textViewUpperLimit = (TextView) itemView.findViewById(R.id.textViewUpperLimit);
            imageViewIcon = (ImageView) itemView.findViewById(R.id.imageViewIcon);

            // The honor line is a link, so its clicks go to onClickLink below rather than through
            // a normal click listener.
            mHtmlStringBuilder.setLinkClickable(textViewActivityHonor,this);
            textViewTaskTitle.setOnClickListener(this);
        }

        @Override
        public void setData(ComicClubTask.ComicClubTaskItem data) {
            // setTitleViewVisibility also writes through the shared builder. The builder is
            // cleared again below so the limit text does not carry over the honor link.
            setTitleViewVisibility();
            setIcon(data);
            textViewTypeTitle.setText(data.getTitle());
            setUnitValue(data);
            mHtmlStringBuilder.clear();
            // A null, empty or "0" upper limit means there is no cap, and only the gained value is
            // shown. For example, a gain of "3" with limit "10" shows "3/" in dark grey followed
            // by "10" in light grey, while a limit of "0" shows just "3".
            if(TPUtil.isStrEmpty(data.getUpper_limit()) || "0".equals(data.getUpper_limit())){
                textViewUpperLimit.setText(mHtmlStringBuilder
                        .appendColorStr("#222222",data.getGain_value())
                        .build());
            }else{
                textViewUpperLimit.setText(mHtmlStringBuilder
                        .appendColorStr("#222222",data.getGain_value() + "/")
                        .appendColorStr("#999999",data.getUpper_limit())
                        .build());
            }
        }

        /**
         * Maps the task type to a unit format string, such as people, items, entries or times, and
         * fills it with the unit value. Any unlisted type falls back to the people unit.
         */
        private void setUnitValue(ComicClubTask.ComicClubTaskItem data){
            String unitStr = mViewHandler.getActivity().getString(R.string.task_comic_club_active_today_unit_value_people);
            switch(data.getType()){
                case 1:
                    unitStr = mViewHandler.getActivity().getString(R.string.task_comic_club_active_today_unit_value_people);
                    break;
                case 2:
                case 5:
                case 10:
                    unitStr = mViewHandler.getActivity().getString(R.string.task_comic_club_active_today_unit_value_ge);
                    break;
                case 3:
                case 4:
                case 8:
                case 9:
                    unitStr = mViewHandler.getActivity().getString(R.string.task_comic_club_active_today_unit_value_tiao);
                    break;
                case 6:
                case 7:
                case 11:
                    unitStr = mViewHandler.getActivity().getString(R.string.task_comic_club_active_today_unit_value_ci);
                    break;
                default:
                    break;
            }
            textViewUnitValue.setText(String.format(unitStr,data.getUnit_value()));
        }

        /**
         * Types with no case of their own, 3 to 7 or any unknown value, keep the date icon.
         */
        private void setIcon(ComicClubTask.ComicClubTaskItem data){
            int resID = R.drawable.icon_date_50;
            switch(data.getType()){
                case 1:
                    resID = R.drawable.icon_date_50;
                    break;
                case 2:
                    resID = R.drawable.icon_follow_50;
                    break;
                case 8:
                    resID = R.drawable.icon_pizza_50;
                    break;
                case 9:
                    resID = R.drawable.icon_hotpink_50;
                    break;
                case 10:
                    resID = R.drawable.icon_crown_50;
                    break;
                case 11:
                    resID = R.drawable.icon_plan_50;
                    break;
                default:
                    break;
            }
            imageViewIcon.setImageResource(resID);
        }

        @Override
        public void onClick(View v) {
            // Only the task title registers this listener, so the switch has just one real branch.
            // The dialog is shown with an empty tag.
            switch(v.getId()){
                case R.id.textViewTaskTitle:
                    mComicClubTaskDialog.show(mViewHandler.getActivity().getSupportFragmentManager(),"");
                    break;
                default:
                    break;
            }
        }

        private void setTitleViewVisibility(){
            // Position 1 is the first task row after the header, so the section title appears once
            // above the task list.
            mViewTitle.setVisibility(getAdapterPosition() == 1 ? View.VISIBLE : View.GONE);
            mHtmlStringBuilder.clear();
            // The honor text is wrapped as a link with an empty URL. The URL is not used, because
            // onClickLink always opens the contribution ranking screen.
            textViewActivityHonor.setText(mHtmlStringBuilder.appendLink(mViewHandler.getActivity().getResources().getString(R.string.task_comic_club_active_today_honor),"").build());
            textViewActivityHonor.setLinkTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_666666));
        }

        @Override
        public void onClickLink(View view, String url) {
            UmengTrackUtils.clickMissionActiveRank();
            ComicClubActivityContributionActivityController.open(mViewHandler.getActivity());
        }
    }

    /**
     *  活跃度holder
     */
    private class ComicClubValueHeaderHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ComicClubTask.ComicClubTaskItem>
        implements ComicClubTaskProgressBar.IComicClubTaskProgressBar,
                    GetCubTaskAwardApi.IGetCubTaskAwardApi{
        /**
         * Holds the header's views. It keeps the last bound item in progressData so that box
         * clicks can read and update its award list.
         */
        private TextView mTextViewTitle;
        private ComicClubTaskProgressBar mComicClubTaskProgressBar;
        private TextView mTextViewAward;
        private ComicClubTask.ComicClubTaskItem progressData;
        private ObjectAnimator anim;
        private GetCubTaskAwardApi mGetCubTaskAwardApi;

        public ComicClubValueHeaderHolder(View itemView) {
            super(itemView);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.textViewTaskTitle);
            mComicClubTaskProgressBar = (ComicClubTaskProgressBar) itemView.findViewById(R.id.comicClubTaskProgressBar);
            mTextViewAward = (TextView) itemView.findViewById(R.id.textViewAward);
            mGetCubTaskAwardApi = new GetCubTaskAwardApi(mViewHandler.getActivity(), this);

            // One animator is created per holder and reused for every box click. Only its values
            // and listeners change between runs.
            anim = new ObjectAnimator();
            anim.setTarget(mTextViewAward);
            anim.setPropertyName("translationY");
        }

        @Override
        public void setData(ComicClubTask.ComicClubTaskItem data) {
            mHtmlStringBuilder.clear();
            mTextViewTitle.setText(mHtmlStringBuilder
                    .appendStr(mViewHandler.getActivity().getString(R.string.task_comic_club_active_today_value))
                    .appendDrawable(R.drawable.icon_active_28)
                    .appendSpace()
                    .appendStr(data.getActive_today_value() + " ")
                    .appendColorStr("#999999",mViewHandler.getActivity().getString(R.string.task_comic_club_active_today_value_hint))
            .build());

            mComicClubTaskProgressBar.setData(data);
            // The same item object is kept here and given to the progress bar. Changing an award
            // status in progressData and calling setData again redraws the bar.
            progressData = data;
            mComicClubTaskProgressBar.setCallBack(this);
        }

        @Override
        public void onClickTaskBoxItem(final Rect rect, final int i) {
            // i is the zero-based index into award_today. The analytics event gets it as
            // one-based, so the first box reports 1.
            UmengTrackUtils.clubMissionAward(i + 1);
            CreateUtils.trace(this,"onClickTaskItem()");
            // The award request is sent before the animation starts. The animation and the status
            // change below do not wait for its result.
            mGetCubTaskAwardApi.initData(progressData.getAward_today().get(i).getLevel());
            // end() jumps a running animation to its final value and calls the previous click's
            // onAnimationEnd. That box is then marked claimed before the listeners are swapped.
            if (anim.isRunning()) {
                anim.end();
            }
            // setX and setY place the label at the box centre by changing its translation. The
            // translationY read next is therefore the start value, and the animation moves it to
            // rect.top over one second.
            mTextViewAward.setX(rect.centerX());
            mTextViewAward.setY(rect.centerY());

            float translationY = mTextViewAward.getTranslationY();
            anim.setFloatValues(translationY , rect.top);
            anim.setDuration(1000);
            // drop the listener of an earlier click so only the current box is updated
            anim.removeAllListeners();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The label gets its icon and amount before it becomes visible, so the old
                    // award's text never shows.
                    changeDrawableAndText(progressData.getAward_today().get(i));
                    mTextViewAward.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mTextViewAward.setVisibility(View.GONE);
                    // Status "2" is written into the shared item so the redrawn bar shows this box
                    // as claimed.
                    progressData.getAward_today().get(i).setStatus("2");
                    mComicClubTaskProgressBar.setData(progressData);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        }

        @Override
        public void onClickTaskBoxHintItem(ComicClubTask.ComicClubTaskItem data) {
            // The bar passes back an item, and the holder redraws the bar with it. progressData is
            // not changed.
            mComicClubTaskProgressBar.setData(data);
        }

        @Override
        public void onGetCubTaskAwardApiSuccess() {}

        @Override
        public void onGetCubTaskAwardApiError() {}
        /**
         * A currency of "1" shows the zs icon in blue, and any other value shows the gold icon in
         * orange. For example, a value of 20 shows "+20".
         */
        private void changeDrawableAndText(ComicClubTask.ComicClubTaskHeader headerData){
            Drawable drawable;
            if("1".equals(headerData.getCurrency())) {
                drawable = mViewHandler.getActivity().getResources().getDrawable(R.drawable.zs_26x26);
                // setCompoundDrawables draws a drawable only within its bounds, so they are set to
                // the drawable's own minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTextViewAward.setText("+" + headerData.getValue());
                mTextViewAward.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_5AB4F3));
            }else {
                drawable = mViewHandler.getActivity().getResources().getDrawable(R.drawable.gold_26);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTextViewAward.setText("+" + headerData.getValue());
                mTextViewAward.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_ffb400));
            }
            mTextViewAward.setCompoundDrawables(drawable, null, null, null);
        }
    }
}
