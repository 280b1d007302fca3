/*
 * Shows the detail of one recruitment (image, name, state, type, time, text, an action button and
 * a plan item), filled by a controller built from the launching intent. The activity hands the
 * controller a ViewHandler, which writes into the views and the StatusLayout and shows dialogs for
 * it. Retries, clicks and back presses are passed on to the controller. The handler must be set
 * and every view looked up before onInit runs, because onInit is the last step of onCreate and the
 * controller may drive the page through the handler from there on.
 * AbsComicClubRecruitmentDetailController stores the handler for subclasses.
 */
package com.evneren.gugu.modules.club.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.widget.StatusLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.model.club.RecruitmentPlan;
import com.evneren.gugu.modules.plan.widget.RecruitmentPlanItemView;

/**
 * 漫画社推荐征稿详情页
 */
public class ComicClubRecruitmentDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the page's logic; this activity keeps no data of its own beyond view references.
     */
    private IComicClubRecruitmentDetailController mController;
    private BackTitleBar titleBarView;
    private StatusLayout sLayout;
    private SimpleDraweeView sdvImage;
    private TextView tvName, tvState, tvType, tvTime, tvDetail, tvAction;
    private RecruitmentPlanItemView recruitmentPlanItemView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler is attached right after the controller is built so it is ready for any call
        // the controller makes, and the controller is registered for lifecycle callbacks before
        // super.onCreate runs.
        mController = (IComicClubRecruitmentDetailController) ControllerBuilder.create(getIntent()).build();
        mController.setIComicClubRecruitmentDetailViewHandler(new ViewHandler());

        addActivityLife(mController);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_club_recruitment_detail);
        titleBarView = (BackTitleBar) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sLayout = (StatusLayout) findViewById(R.id.sl_status_layout);

        LinearLayout llInfo = (LinearLayout) findViewById(R.id.ll_info);
        sdvImage = (SimpleDraweeView) findViewById(R.id.imageViewIcon);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvState = (TextView) findViewById(R.id.tv_state);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvDetail = (TextView) findViewById(R.id.tv_detail);
        tvAction = (TextView) findViewById(R.id.tv_action);
        recruitmentPlanItemView = (RecruitmentPlanItemView) findViewById(R.id.recruitmentPlanItemView);

        // The info row, the plan item and the action button share this activity as their listener,
        // and onClick dispatches by view id.
        recruitmentPlanItemView.setOnClickListener(this);
        llInfo.setOnClickListener(this);
        tvAction.setOnClickListener(this);

        // A retry tap from the status layout is handed to the controller unchanged.
        sLayout.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                mController.onLoadingAgain();
            }
        });

        // Called last so that every view field the ViewHandler writes to is assigned before the
        // controller can use it.
        mController.onInit(getIntent());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action:
                mController.onAction();
                break;
            case R.id.recruitmentPlanItemView:
                mController.onClickRecruitmentPlanItemView();
                break;
            case R.id.ll_info:
                mController.onClickInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The controller may consume the back press by returning true; otherwise the activity
        // closes as usual.
        if (!mController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**控制器*/
    public interface IComicClubRecruitmentDetailController extends IActivityLife{

        /**
         * 设置 ViewHandler
         * */
        void setIComicClubRecruitmentDetailViewHandler(IComicClubRecruitmentDetailViewHandler handler);

        /**
         * 初始化
         *
         * @param intent 意图
         * */
        void onInit(Intent intent);

        /**
         * 点击重新加载
         * */
        void onLoadingAgain();

        /**
         * 点击操作
         * */
        void onAction();

        /**
         * 返回按钮回调
         * */
        @Override
        boolean onBackPressed();

        /**
         * 点击企划条目
         * */
        void onClickRecruitmentPlanItemView();

        /**
         * 点击信息
         * */
        void onClickInfo();
    }

    /**页面*/
    public interface IComicClubRecruitmentDetailViewHandler extends IDialogManager{

        /**
         * 获取 Activity
         *
         * @return Activity
         * */
        Activity getActivity();

        /**
         * 设置标题名称
         *
         * @param title 标题名称
         * */
        void setTitleBarText(String title);

        /**
         * 设置头像
         *
         * @param url 头像链接
         * */
        void setHeaderImage(String url);

        /**
         * 设置名称
         *
         * @param name 名称
         * @param resId 状态图标
         * */
        void setName(String name, int resId);

        /**
         * 设置状态
         *
         * @param isVisible 是否可见
         * @param resId 状态图标
         * @param charSequence 状态文本
         * */
        void setState(boolean isVisible, int resId, CharSequence charSequence);

        /**
         * 设置更新类型
         *
         * @param content 更新类型内容
         * */
        void setType(String content);

        /**
         * 设置更新时间
         *
         * @param content 更新时间内容
         * */
        void setTime(String content);

        /**
         * 设置详情
         *
         * @param content 详情内容
         * */
        void setDetail(String content);

        /**
         * 设置操作按钮
         *
         * @param text 按钮文本
         * @param isEnable 是否可用
         * */
        void setAction(String text, boolean isEnable);

        /**
         * 设置加载中
         * */
        void setLoading();

        /**
         * 设置加载失败
         * */
        void setError();

        /**
         * 设置正常状态
         * */
        void setNormal();

        /**
         * 设置企划内容
         *
         * @param plan 企划
         * */
        void setPlan(RecruitmentPlan plan);
    }

    public static abstract class AbsComicClubRecruitmentDetailController extends AbsActivityLife implements IComicClubRecruitmentDetailController{

        /**
         * Null until setIComicClubRecruitmentDetailViewHandler is called; the activity sets it
         * before onInit, so subclasses can rely on it from onInit on.
         */
        protected IComicClubRecruitmentDetailViewHandler mViewHandler;

        @Override
        public void setIComicClubRecruitmentDetailViewHandler(IComicClubRecruitmentDetailViewHandler handler) {
            mViewHandler = handler;
        }
    }

    /**
     * Carries the controller's view calls to this activity's fields; as a non-static inner class
     * it reaches the enclosing activity's views and dialog methods directly.
     */
    private class ViewHandler implements IComicClubRecruitmentDetailViewHandler{

        @Override
        public Activity getActivity() {
            return ComicClubRecruitmentDetailActivity.this;
        }

        @Override
        public void setTitleBarText(String title) {
            titleBarView.setTitle(title);
        }

        @Override
        public void setHeaderImage(String url) {
            // The url string is parsed into a Uri, which the SimpleDraweeView loads the image
            // from.
            sdvImage.setImageURI(Uri.parse(url));
        }

        @Override
        public void setName(String name, int resId) {
            tvName.setText(name);
            // The resId icon is placed after the name, on the right; a resId of 0 shows no icon.
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        }

        @Override
        public void setState(boolean isVisible, int resId, CharSequence charSequence) {
            if (isVisible) {
                tvState.setVisibility(View.VISIBLE);
                // The state icon goes on the left of its text; when isVisible is false only the
                // visibility changes, and the old icon and text are kept.
                tvState.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                tvState.setText(charSequence);
            } else {
                tvState.setVisibility(View.GONE);
            }
        }

        @Override
        public void setType(String content) {
            tvType.setText(content);
        }

        @Override
        public void setTime(String content) {
            tvTime.setText(content);
        }

        @Override
        public void setDetail(String content) {
            tvDetail.setText(content);
        }

        @Override
        public void setAction(String text, boolean isEnable) {
            tvAction.setText(text);
            // The text is always updated and isEnable alone decides whether the button responds,
            // so a disabled button still shows its label.
            tvAction.setEnabled(isEnable);
        }

        @Override
        public void setLoading() {
            // setLoading, setError and setNormal are the only calls in this handler that switch
            // the StatusLayout between loading, failure and content.
            sLayout.setLoading(0, 0);
        }

        @Override
        public void setError() {
            sLayout.setError(0, 0);
        }

        @Override
        public void setNormal() {
            sLayout.setNormal();
        }

        @Override
        public void setPlan(RecruitmentPlan plan) {
            // The whole plan object goes to RecruitmentPlanItemView, which renders it itself.
            recruitmentPlanItemView.setData(0, plan);
        }

        /**
         * The IDialogManager methods delegate to the activity's own dialog methods, so the
         * controller can show and close dialogs through the handler alone.
         */
        @Override
        public void showLoadingDialog() {
            ComicClubRecruitmentDetailActivity.this.showLoadingDialog();
        }

        @Override
        public void showLoadingDialog(String text, boolean cancel) {
            ComicClubRecruitmentDetailActivity.this.showLoadingDialog(text, cancel);
        }

        @Override
        public void showLoadingDialog(String text, boolean isB, boolean isC) {
            ComicClubRecruitmentDetailActivity.this.showLoadingDialog(text, isB, isC);
        }

        @Override
        public void dismissLoadingDialog() {
            ComicClubRecruitmentDetailActivity.this.dismissLoadingDialog();
        }
    }
}
