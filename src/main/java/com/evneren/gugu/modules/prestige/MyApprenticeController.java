/*
 * Drives a refreshable, paged list: a prestige header first, then the user's students' works,
 * recommended beginner works, or an empty placeholder. A refresh, started on each resume or by a
 * TYPE_BE_TEACHER event, first fetches the PrestigeValue in onRefresh. fetchListByPrestigeState
 * then asks GetStudentWorksApi for the first page of student works. Experts always see those
 * works. Non-experts see them if any exist, and otherwise fall back to beginner works. All paths
 * rebuild the shared mDataList, with mPrestigeValue as its first entry, and later pages are
 * appended through mCallback.
 */
package com.evneren.gugu.modules.prestige;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.comment.TribeCommentActivity;
import com.evneren.gugu.modules.prestige.api.GetBeginnerWorksApi;
import com.evneren.gugu.modules.prestige.api.GetMyPrestigeApi;
import com.evneren.gugu.modules.prestige.api.GetStudentWorksApi;
import com.evneren.gugu.modules.prestige.api.vo.BeginnerComic;
import com.evneren.gugu.modules.prestige.api.vo.EmptyData;
import com.evneren.gugu.modules.prestige.api.vo.ExpertCorrectionComic;
import com.evneren.gugu.modules.prestige.api.vo.PrestigeValue;
import com.evneren.gugu.modules.prestige.view.ApprenticeHeaderView;
import com.evneren.gugu.modules.prestige.view.CountDownTextView;
import com.evneren.gugu.modules.tribe.controller.AcceptApprenticeRecordActivityController;
import com.evneren.gugu.modules.tribe.dialog.AcceptApprenticeDeclarationDialog;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;
import com.evneren.gugu.modules.tribe.item.TribeMainListNullItem;
import com.evneren.gugu.modules.tribe.model.ReleaseTraineeDescModel;
import com.evneren.gugu.modules.web_h5.H5Activity;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyApprenticeController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController {

    /**
     * Event type that onBeTeacherEvent reacts to; other TribeMainEvent types are ignored.
     */
    public static final String TYPE_BE_TEACHER = "TYPE_BE_TEACHER";
    /**
     * Used as the page size passed to GetStudentWorksApi and as the load-more threshold returned
     * by getLimitSizeToGetMoreData.
     */
    private static final int DEFAULT_PAGE_SIZE = 30;
    /**
     * View type ids returned by getItemViewType and chosen by the class of each list entry.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM_ENABLE = 1;
    private static final int TYPE_ITEM_DISABLE = 2;
    private static final int TYPE_EMPTY = 3;
    /**
     * Set by each successful prestige fetch and shared by the list builders; onLoadMore does
     * nothing while it is still null.
     */
    private PrestigeValue mPrestigeValue = null;
    private String mUnreadCount;//未读信息数，通过intent传递，用于展示红色圈圈
    /**
     * Read from the host arguments and false when they are absent; it picks the empty-state code
     * and blocks the first-time dialog.
     */
    private boolean mHasStudent;
    private GetStudentWorksApi mGetStudentWorksApi;
    /**
     * Only guards the prestige request, not the student-works request that follows it.
     */
    private AtomicBoolean mIsLoading = new AtomicBoolean(false);
    private Activity mHost;
    private AcceptApprenticeDeclarationDialog mDialog;

    public MyApprenticeController(Fragment host) {
        super(host);
        mHost = host.getActivity();
        // With no arguments this is an empty string; it is copied into the header on every full
        // rebuild and set to null once the record entry is clicked.
        mUnreadCount = host.getArguments() != null ? host.getArguments().getString("EXTRA_APPRENTICE_MSG_COUNT") : "";
        mHasStudent = host.getArguments() != null && host.getArguments().getBoolean("EXTRA_HAS_STUDENTS", false);
        mGetStudentWorksApi = new GetStudentWorksApi(mHost, DEFAULT_PAGE_SIZE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check keeps a second onCreate from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the rows after returning from the comment or record
        // screens.
        onRefresh();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBeTeacherEvent(TribeMainEvent event) {
        if (TYPE_BE_TEACHER.equals(event.type)) {
            onRefresh();
        }
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        Object data = getItemData(position);
        // Header, beginner, correction and empty entries map to their view types; any other entry
        // falls back to the parent's type.
        return data instanceof PrestigeValue ? TYPE_HEADER :
                data instanceof BeginnerComic ? TYPE_ITEM_DISABLE :
                        data instanceof ExpertCorrectionComic ? TYPE_ITEM_ENABLE :
                                data instanceof EmptyData ? TYPE_EMPTY : super.getItemViewType(position);
    }

    @Override
    public int getItemLayoutRes(int position) {
        int layout = 0;
        switch (position) {
            case TYPE_ITEM_DISABLE:
                layout = R.layout.recycler_apprentice_work_recommend;
                break;
            case TYPE_ITEM_ENABLE:
                layout = R.layout.recycler_apprentice_work;
                break;
        }
        return layout;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View root, int viewType) {
        // Unknown view types yield a null holder.
        RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder holder = null;
        switch (viewType) {
            case TYPE_HEADER:
                // Header and empty rows build their views in code and ignore the inflated root.
                holder = new ApprenticeHeaderHolder(new ApprenticeHeaderView(mHost));
                break;
            case TYPE_ITEM_DISABLE:
                holder = new ApprenticeDisableHolder(root);
                break;
            case TYPE_ITEM_ENABLE:
                holder = new ApprenticeEnableHolder(root);
                break;
            case TYPE_EMPTY:
                holder = new EmptyItemHolder(new TribeMainListNullItem(mHost));
                break;
        }
        return holder;
    }

    private void showAcceptApprenticeDialog() {
        // The dialog and its model are built once and reused for later calls.
        if (mDialog == null) {
            mDialog = new AcceptApprenticeDeclarationDialog(mViewHandler.getActivity());
            mDialog.getPresenter().setModel(new ReleaseTraineeDescModel(mViewHandler.getActivity()));
        }
        mDialog.show();
    }

    @Override
    public int getLimitSizeToGetMoreData() {
        return DEFAULT_PAGE_SIZE;
    }

    @Override
    public void onRefresh() {
        // A refresh requested while the prestige request is still running is dropped. The flag is
        // cleared in both callbacks, before the student works arrive.
        if (mIsLoading.get()) {
            return;
        }

        mIsLoading.set(true);
        GetMyPrestigeApi.getMyPrestigeValue(new SingleTypeCallback<PrestigeValue>(mHost) {
            @Override
            public void onSuccess(PrestigeValue data) {
                mIsLoading.set(false);
                fetchListByPrestigeState(data);
            }

            @Override
            public void onFail(String msg) {
                mIsLoading.set(false);
                mViewHandler.refreshDataFail();
            }
        });
    }

    private void fetchListByPrestigeState(final PrestigeValue value) {
        //准备开始读取学生作品，避免请求过程中下拉刷新数据错乱
        mViewHandler.setRefreshEnable(false);
        // A null prestige value leaves the list as it was.
        if (value == null) {
            return;
        }
        mPrestigeValue = value;

        // The accept-apprentice dialog appears at most once: only for an expert who is not yet a
        // tutor and has no students, and the stored flag is cleared right after showing it.
        if (Settings.isFirstTimeBeExpert() && !mHasStudent && value.isExpert() && !value.isTutor()) {
            showAcceptApprenticeDialog();
            Settings.setFirstTimeBeExpert(false);
        }
        // Load-more stays off until a non-expert is known to have student works;
        // loadAsTeacherOrRecommend turns it back on in that case.
        mViewHandler.setLoadMoreEnable(false);
        // Only the first-page callback matters here; later pages come through mCallback from
        // onLoadMore.
        mGetStudentWorksApi.loadStudentWorks(new GetStudentWorksApi.Callback() {
            @Override
            public void onFirstPage(List<ExpertCorrectionComic> works) {
                if (value.isExpert()) {
                    //专家，获取自己学生作品
                    createExpertCorrectionComicDataList(true, works);
                } else {
                    //非专家，获取专家学生作品，来展示自己
                    loadAsTeacherOrRecommend(works);
                }
            }

            @Override
            public void onSuccess(boolean isLastPage, List<ExpertCorrectionComic> works) {

            }

            @Override
            public void onFailed(String msg) {
                // On failure an expert sees a refresh error, while a non-expert is treated as
                // having no student works and gets beginner works instead.
                if (value.isExpert()) {
                    mViewHandler.refreshDataFail();
                } else {
                    loadAsTeacherOrRecommend(null);
                }
            }
        });

    }

    private void loadAsTeacherOrRecommend(List<ExpertCorrectionComic> works) {
        // For example, a non-expert with 3 student works gets the header plus those 3 rows; with
        // an empty or null list the beginner works are requested instead.
        if (works != null && works.size() > 0) {
            mViewHandler.setLoadMoreEnable(true);
            //拥有徒弟，获取数据成功
            createExpertCorrectionComicDataList(true, works);
        } else {
            GetBeginnerWorksApi.getBeginnerWorksList(new GetBeginnerWorksApi.Callback() {
                @Override
                public void onSuccess(List<BeginnerComic> worksList) {
                    // Uses the mPrestigeValue field, which fetchListByPrestigeState set before
                    // this request began.
                    createExpertBeginnerComicDataList(mPrestigeValue, worksList);
                }

                @Override
                public void onFailed(String msg) {
                    mViewHandler.refreshDataFail();
                }
            });
        }
    }

    private void genHeaderAndEmptyView(PrestigeValue value, EmptyData emptyData) {
        mViewHandler.finishRefreshData();
        mDataList.clear();
        mDataList.add(value);
        mDataList.add(emptyData);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the whole list with the header followed by the beginner works and ends the refresh
     * spinner.
     */
    private void createExpertBeginnerComicDataList(PrestigeValue value, List<BeginnerComic> data) {
        mViewHandler.finishRefreshData();
        mDataList.clear();
        mDataList.add(value);
        mDataList.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * When isHead is true the list is rebuilt with the header first; when false, works are
     * appended as the next page after the current rows.
     */
    private void createExpertCorrectionComicDataList(boolean isHead, List<ExpertCorrectionComic> works) {
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        if (isHead) {
            mDataList.clear();
            // value and mPrestigeValue refer to the same object, so the flag changes below also
            // affect the header entry already in the list.
            final PrestigeValue value = mPrestigeValue;
            // The unread count is written onto the header every time, so a count cleared by the
            // record entry stays cleared on later refreshes.
            mPrestigeValue.setUnreadMessageCount(mUnreadCount);
            // Non-empty works show the tips and follow the header directly. For an empty list the
            // placeholder code is 6 when students exist, otherwise 5 for a tutor and 8 for anyone
            // else.
            if (works != null && works.size() != 0) {
                //非空
                mPrestigeValue.setShowTips(true);
                mDataList.add(mPrestigeValue);
                mDataList.addAll(works);
            } else {
                //空
                mPrestigeValue.setShowTips(false);
                mDataList.add(mPrestigeValue);
                if (mHasStudent) {
                    mDataList.add(new EmptyData(6));
                } else {
                    if (value.isTutor()) {
                        mDataList.add(new EmptyData(5));
                    } else {
                        mDataList.add(new EmptyData(8));
                    }
                }
            }
            // After this, the header reports expert and tutor when bound, so
            // ApprenticeHeaderHolder attaches the record entry listener.
            if (!value.isExpert()) {
                value.setIs_expert(1);
            }
            if (!value.isTutor()) {
                value.setIs_tutor(1);
            }
        } else {
            // Later pages are appended as they come; isLastPage is not consulted here.
            mDataList.addAll(works);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        // Paging runs only once a prestige value has loaded, since the header rows depend on it.
        if (mPrestigeValue != null) {
            //上层显示的是自己学生作品
            mGetStudentWorksApi.loadStudentWorksMore(mCallback);
        }
    }

    /**
     * Callback for paged student-works loads: a first page rebuilds the list, later pages append,
     * and failures report a refresh error.
     */
    private final GetStudentWorksApi.Callback mCallback = new GetStudentWorksApi.Callback() {
        @Override
        public void onFirstPage(List<ExpertCorrectionComic> worksList) {
            createExpertCorrectionComicDataList(true, worksList);
        }

        @Override
        public void onSuccess(boolean isLastPage, List<ExpertCorrectionComic> worksList) {
            createExpertCorrectionComicDataList(false, worksList);
        }

        @Override
        public void onFailed(String msg) {
            mViewHandler.refreshDataFail();
        }
    };

    private class ApprenticeHeaderHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<PrestigeValue> {
        ApprenticeHeaderHolder(View itemView) {
            super(itemView);
            // The header view is created in code, so it needs RecyclerView layout params to span
            // the full width.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
        }

        @Override
        public void setData(final PrestigeValue data) {
            final ApprenticeHeaderView headerView = (ApprenticeHeaderView) itemView;
            // Only experts get the record entry listener. A click clears the unread count in both
            // the controller and the header data, redraws the header, then opens the record
            // screen.
            if (data.isExpert()) {
                headerView.setOnApprenticeRecordEntryClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUnreadCount = null;
                        data.setUnreadMessageCount(mUnreadCount);
                        headerView.setPrestigeValue(data);
                        AcceptApprenticeRecordActivityController.open(mViewHandler.getActivity());
                    }
                });
            }
            headerView.setPrestigeValue(data);
        }
    }

    /**
     * Binds one student work awaiting or past correction, with a countdown, timeout text and a
     * check button.
     */
    private class ApprenticeEnableHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ExpertCorrectionComic> {

        private SimpleDraweeView cover;
        private TextView workValue;
        private TextView title;
        private CountDownTextView countDownTextView;
        private TextView timeoutView;
        private TextView nickname;
        private TextView checkButton;

        public ApprenticeEnableHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            workValue = itemView.findViewById(R.id.prestige_value);
            title = itemView.findViewById(R.id.title);
            countDownTextView = itemView.findViewById(R.id.count_view);
            timeoutView = itemView.findViewById(R.id.timeout_view);
            nickname = itemView.findViewById(R.id.user_nickname);
            checkButton = itemView.findViewById(R.id.check_work);
        }

        @Override
        public void setData(final ExpertCorrectionComic data) {
            if (data == null) {
                return;
            }
            // Tapping the row opens the work's page by its comic id.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    H5Activity.open(v.getContext(), String.valueOf(data.getComic_id()), true);
                }
            });
            cover.setImageURI(TPUtil.parseThumbImg(data.getTitle_image()));
            // A fame value of zero or less hides the number but keeps its space with INVISIBLE.
            if (data.getFame_value() > 0) {
                workValue.setVisibility(View.VISIBLE);
                workValue.setText(String.valueOf(data.getFame_value()));
            } else {
                workValue.setVisibility(View.INVISIBLE);
            }
            title.setText(data.getTitle());
            nickname.setText(data.getNickname());
            // Status 3 with limit_time of zero or less shows the timeout text; with time left it
            // shows the check button and a live countdown. Status 2 shows the checked text, and
            // status 1 the not-checked text.
            if (data.getStatus() == 3) {
                //审核中
                if (data.getLimit_time() <= 0) {
                    //超时
                    checkButton.setVisibility(View.GONE);
                    countDownTextView.setVisibility(View.GONE);
                    // Clearing the listener keeps a countdown bound earlier to this recycled row
                    // from changing it later.
                    countDownTextView.setCountDownListener(null);
                    timeoutView.setVisibility(View.VISIBLE);
                    timeoutView.setText(R.string.apprentice_work_timeout);
                } else {
                    checkButton.setVisibility(View.VISIBLE);
                    checkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the comment screen for a result, passing the comic id and the
                            // current user id.
                            TribeCommentActivity.openForResult(mViewHandler.getActivity(), String.valueOf(data.getComic_id()), SettingsManagement.getUserId());
                        }
                    });
                    timeoutView.setVisibility(View.GONE);
                    countDownTextView.setVisibility(View.VISIBLE);
                    // The countdown starts from the work's getLocalTime value.
                    countDownTextView.setCountdown(data.getLocalTime());
                    countDownTextView.setCountDownListener(new CountDownTextView.OnCountDownListener() {
                        @Override
                        public void onFinish(CountDownTextView countDownTextView) {
                            checkButton.setVisibility(View.GONE);
                            timeoutView.setVisibility(View.VISIBLE);
                            timeoutView.setText(R.string.apprentice_work_timeout);
                            ApprenticeEnableHolder.this.countDownTextView.setVisibility(View.GONE);
                            ApprenticeEnableHolder.this.countDownTextView.setCountDownListener(null);
                        }
                    });
                }
            } else if (data.getStatus() == 2) {
                //已点评
                checkButton.setVisibility(View.GONE);
                countDownTextView.setVisibility(View.GONE);
                countDownTextView.setCountDownListener(null);
                timeoutView.setVisibility(View.VISIBLE);
                timeoutView.setText(R.string.apprentice_work_has_checked);
            } else if (data.getStatus() == 1) {
                //没点评
                checkButton.setVisibility(View.GONE);
                countDownTextView.setVisibility(View.GONE);
                countDownTextView.setCountDownListener(null);
                timeoutView.setVisibility(View.VISIBLE);
                timeoutView.setText(R.string.apprentice_work_no_checked);
            }
        }
    }

    /**
     * Binds a recommended beginner work, which has a like count but no correction controls.
     */
    private static class ApprenticeDisableHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<BeginnerComic> {

        private SimpleDraweeView cover;
        private TextView workValue;
        private TextView title;
        private TextView like;

        ApprenticeDisableHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            workValue = itemView.findViewById(R.id.prestige_value);
            title = itemView.findViewById(R.id.title);
            like = itemView.findViewById(R.id.tv_like);
        }

        @Override
        public void setData(final BeginnerComic data) {
            if (data == null) {
                return;
            }
            cover.setImageURI(TPUtil.parseThumbImg(data.getTitle_image()));
            if (data.getFame_value() > 0) {
                workValue.setVisibility(View.VISIBLE);
                workValue.setText(String.valueOf(data.getFame_value()));
            } else {
                workValue.setVisibility(View.INVISIBLE);
            }
            title.setText(data.getTitle());
            like.setText(String.valueOf(data.getLikes()));
            // A liked work gets the highlighted like icon and colour; otherwise it gets the normal
            // ones.
            if (data.isLiked()) {
                like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_like_highlight, 0, 0, 0);
                like.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fc6970));
            } else {
                like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_like_normal, 0, 0, 0);
                like.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_666666));
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    H5Activity.open(v.getContext(), String.valueOf(data.getComic_id()), true);
                }
            });
        }

    }

    /**
     * Shows the placeholder row for the EmptyData state; its click always opens the
     * accept-apprentice dialog, whatever the state.
     */
    private class EmptyItemHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<EmptyData> {
        public EmptyItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(EmptyData data) {
            TribeMainListNullItem view = (TribeMainListNullItem) itemView;
            view.setData(data.getState(), new TribeMainListNullItem.ICallback() {

                @Override
                public void onClick() {
                    showAcceptApprenticeDialog();
                }
            });
        }
    }

}
