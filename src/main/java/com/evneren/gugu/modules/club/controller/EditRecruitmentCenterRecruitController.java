/*
 * Lets the club post a recruitment message, optionally tied to one chosen plan, on the shared
 * title-and-intro editing screen. setContentItem replaces the content area with an add-plan view.
 * Any RecruitmentPlan event on the default EventBus then opens the plan chooser. The bus is
 * registered in onCreate and unregistered in onDestroy. The chooser's OK result sets planBean and
 * swaps the content for an item view of that plan. The bottom button sends the club id, the intro
 * and the plan's work id (when positive) through ComicClubEditRecruitApi; success reports
 * analytics, posts an event and finishes. While the first-recruitment flag is set, onResume offers
 * a dialog that can turn on no-review for the club.
 */
package com.evneren.gugu.modules.club.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.club.api.ComicClubEditRecruitApi;
import com.evneren.gugu.modules.club.api.ComicClubPermissionsApi;
import com.evneren.gugu.modules.club.model.ComicClubPermissionItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.activity.PlanListActivity;
import com.evneren.gugu.modules.plan.model.PlanBean;
import com.evneren.gugu.data.model.club.RecruitmentPlan;
import com.evneren.gugu.modules.plan.widget.RecruitmentPlanAddView;
import com.evneren.gugu.modules.plan.widget.RecruitmentPlanItemView;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditRecruitmentCenterRecruitController extends EditTitleAndIntroActivity.AbsEditIntroController implements ComicClubEditRecruitApi.ComicClubEditRecruitApiCallBack {


    /**
     * Created on the first valid submit with this controller as its callback, then reused.
     */
    private ComicClubEditRecruitApi mComicClubEditRecruitApi;
    /**
     * Created on the first no-review request from the dialog, then reused.
     */
    private ComicClubPermissionsApi mPermissionsApi;

    @Override
    public boolean onBackPressed() {
        // Tracked on every back press, whether or not the warning dialog appears.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A598);
        // && binds tighter than ||: true when a shown title is non-empty or a shown intro is
        // non-empty.
        if (isShowEditTitle() && !TextUtils.isEmpty(mViewHandler.getEditTitle())
                || isShowEditIntro() && !TextUtils.isEmpty(mViewHandler.getEditIntro())){
            // When checkStr() reports false, the warning is shown and true is returned; otherwise
            // false.
            if (!checkStr()){
                mViewHandler.showConfirmDialog(R.string.activity_edit_intro_recruitment_center_recruit_warning_title,
                        R.string.activity_edit_intro_recruitment_center_recruit_warning_msg,
                        R.string.activity_edit_intro_recruitment_center_recruit_warning_btnleft,
                        R.string.activity_edit_intro_recruitment_center_recruit_warning_btnright);
                return true;
            }

        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets openPlan receive events; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume. The flag is cleared only in the dialog's dismiss listener, so
        // the dialog reappears on later resumes until it has been dismissed once.
        if (Settings.isFirstDoRecruitment()) {
            showPermissionSettingDialog();
        }
    }

    private void showPermissionSettingDialog() {
        Context context = mViewHandler.getActivity();
        final ComicClubQuitDialog dialog = new ComicClubQuitDialog(context);
        Resources resources = mViewHandler.getActivity().getResources();
        String title = resources.getString(R.string.comic_club_guide_permission_title);
        String text_state_need_review = resources.getString(R.string.comic_club_guide_permission_need_review);
        String text_state_no_review = resources.getString(R.string.comic_club_guide_permission_no_review);
        // The left button carries the need-review label and the right the no-review label. Only
        // the right button gets a click action, which turns no-review on.
        dialog.setDialogMsg(title, null, text_state_need_review, text_state_no_review);

        dialog.getLeftBtn().setBackgroundResource(R.drawable.bg_recover_dialog_cancel);
        dialog.getLeftBtn().setTextColor(ContextCompat.getColor(context, R.color.color_999999));
        dialog.getRightBtn().setBackgroundResource(R.drawable.bg_recover_dialog_ok);
        dialog.getRightBtn().setTextColor(ContextCompat.getColor(context, R.color.white));

        dialog.setOnRightBtnClickListener(new BaseDialog.OnRightBtnClickListener() {
            @Override
            public void onRightBtn() {
                openNoReviewApi();
            }
        });

        // A dismiss listener runs however the dialog closes, so either button or a cancel clears
        // the first-time flag.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Settings.setFirstDoRecruitment(false);//曾经点过招募按钮
            }
        });
        dialog.show();
    }

    /**
     * Sets the no-review state to true for the club id in SettingsManagement. Success is only
     * traced, errors are ignored, and Settings.getClubAudit is not updated here.
     */
    private void openNoReviewApi() {
        if (mPermissionsApi == null) {
            mPermissionsApi = new ComicClubPermissionsApi(mViewHandler.getActivity());
        }
        mPermissionsApi.changeNoReviewState(SettingsManagement.getComicClubId(), true, new ComicClubPermissionsApi.PermissionChangeCallback() {
            @Override
            public void onPermissionChanged(ComicClubPermissionItem result) {
                CreateUtils.trace(EditRecruitmentCenterRecruitController.this, "开启免审核成功");
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClickOK() {

    }

    @Override
    public void setContentItem(LinearLayout viewContent) {
        // Unlike the join-request controller, super is not called; the content area is rebuilt
        // from scratch.
        initPlanContentView(viewContent);
    }

    /**
     * 填充招募界面的内容
     */
    private void initPlanContentView(LinearLayout viewContent) {
        // Clears the content area so only the add-plan view remains.
        viewContent.removeAllViews();
        RecruitmentPlanAddView recruitmentPlanAddView = new RecruitmentPlanAddView(mViewHandler.getActivity());
        recruitmentPlanAddView.setStyleView(0);
        viewContent.addView(recruitmentPlanAddView);
        // Read after addView, because adding to a LinearLayout gives the view LinearLayout params
        // when it has none; the margins are 12dp left and 10dp top.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recruitmentPlanAddView.getLayoutParams();
        layoutParams.setMargins(ScreenUtil.dpToPx(12.0F), ScreenUtil.dpToPx(10.0F), 0, 0);
    }

    /**
     * Set only by onActivityResult. onClickBottomBtn and the success callback use it to decide
     * whether a plan is attached.
     */
    private PlanBean planBean;

    /**
     * 添加计划内容
     */
    private void addRecruitmentPlanItemView(LinearLayout viewContent, PlanBean planBean) {
        // Replaces whatever the content area held, such as the add-plan view, with a single item
        // view for the chosen plan.
        viewContent.removeAllViews();
        RecruitmentPlan recruitmentPlan = new RecruitmentPlan();
        // An empty work id leaves the plan's work id at its default.
        if (!TPUtil.isStrEmpty(planBean.getWork_id())) {
            recruitmentPlan.setWork_id(Integer.parseInt(planBean.getWork_id()));
        }
        recruitmentPlan.setImg(planBean.getTitle_image());
        recruitmentPlan.setTitle(planBean.getName());
        recruitmentPlan.setDesc("");

        RecruitmentPlanItemView recruitmentPlanItemView = new RecruitmentPlanItemView(mViewHandler.getActivity());
        recruitmentPlanItemView.setData(0, recruitmentPlan);
        viewContent.addView(recruitmentPlanItemView);
    }

    /**
     * 增加计划
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openPlan(RecruitmentPlan recruitmentPlan) {
        PlanListActivity.openPlanChooser(mViewHandler.getActivity(), SettingsManagement.getComicClubId());
    }

    /**
     * 选择剧本
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. A non-OK result keeps the previous planBean and content
        // view, and the plan is read from the "extra_data" extra.
        if (resultCode == Activity.RESULT_OK) {
            planBean = (PlanBean) data.getSerializableExtra("extra_data");
            addRecruitmentPlanItemView(mViewHandler.getLayoutContent(), planBean);
        }
    }

    @Override
    public int getTitleBarTitleRes() {
        return R.string.fragment_comic_club_recruitment_center_send_recruit;
    }

    @Override
    public int getEditIntroHintRes() {
        return R.string.activity_edit_intro_recruitment_center_recruit_hint;
    }

    @Override
    public int getIntroTextCountFormatRes() {
        return R.string.serials_add_intro_count;
    }

    @Override
    public boolean isShowBottomBtn() {
        return true;
    }

    @Override
    public int getBottomBtnStrRes() {
        return R.string.fragment_comic_club_recruitment_center_send_recruit;
    }

    @Override
    public int getMaxLengthOfIntro() {
        return 200;
    }

    @Override
    public boolean isShowOKBtn() {
        return false;
    }


    @Override
    public int getBottomBtnDescRes() {
        return R.string.activity_edit_club_btn_bottom_text;
    }

    @Override
    public void onClickBottomBtn() {
        CreateUtils.trace(this, "onClickBottomBtn()");
        // An empty intro sends nothing; the else branch only traces the toast string.
        if (!TPUtil.isStrEmpty(mViewHandler.getEditIntro())) {
            if (mComicClubEditRecruitApi == null) {
                mComicClubEditRecruitApi = new ComicClubEditRecruitApi(mViewHandler.getActivity(), this);
            }
            String planId = "";
            // A work id of "15" gives planId "15"; "0", an empty id, or no chosen plan leave it
            // "". The success callback repeats this test.
            if (planBean != null && !TPUtil.isStrEmpty(planBean.getWork_id()) && Integer.parseInt(planBean.getWork_id()) > 0) {
                planId = planBean.getWork_id();
            }
            // Uses the four-argument initData, so no tag ids are sent, unlike the join-request
            // controller.
            mComicClubEditRecruitApi.initData(SettingsManagement.getComicClubId(), "1", mViewHandler.getEditIntro(), planId);
        } else {
            CreateUtils.trace(this, "onClickBottomBtn()", mViewHandler.getActivity().getString(R.string.activity_edit_intro_recruitment_center_toast));
        }
    }

    @Override
    public void onComicClubEditRecruitApiSucceed() {
        UmengTrackUtils.track(UMActionId.UM_20171026_09);//友盟大数据统计
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A599);
        CreateUtils.trace("mingrui", "mingrui getClubAudit = " + Settings.getClubAudit());
        // Sends the stored club audit setting with the success report.
        UmengTrackUtils.sendRecruitSuccess(Settings.getClubAudit());

        // Reports a plan-backed recruitment only when the same positive work id test as the submit
        // passes.
        if (planBean != null && !TPUtil.isStrEmpty(planBean.getWork_id()) && Integer.parseInt(planBean.getWork_id()) > 0) {
            // 带有计划的招募
            UmengTrackUtils.postRecruitmentWithPlan();
        }
        // Posts a CommonEvent on the default bus before the activity finishes.
        EventBus.getDefault().post(new CommonEvent(1));
        mViewHandler.getActivity().finish();
    }

    @Override
    public void onComicClubEditRecruitApiError() {

    }

}
