/*
 * Shows the assessment home screen, a header plus a list, filled by AssessmentHomePresenter
 * through the AssessmentHomeContract.View callbacks. onCreate wires the title bar, the retry
 * button and the adapter, then asks for a forced load. The presenter drives the loading widget and
 * hands over HomeData through bindPageData, which the intro dialog later reads. The presenter also
 * requests navigation to challenges, the comment task, the prestige list and the editor page, and
 * this activity carries it out. Results from the comment task and stage activities can trigger a
 * non-forced refetch.
 */
package com.evneren.gugu.module.assessment.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.module.assessment.commenttask.CommentTaskActivity;
import com.evneren.gugu.module.assessment.home.data.HomeData;
import com.evneren.gugu.module.assessment.home.view.AssessmentHeaderView;
import com.evneren.gugu.module.assessment.home.view.AssessmentHomeAdapter;
import com.evneren.gugu.module.assessment.home.view.EditorIntroDialog;
import com.evneren.gugu.module.assessment.home.view.MajorEditorDialog;
import com.evneren.gugu.module.assessment.nochannel.EditorNoChannelActivity;
import com.evneren.gugu.module.assessment.prestigelist.PrestigeListActivity;
import com.evneren.gugu.module.assessment.stage.AssessmentStageActivity;
import com.evneren.gugu.module.assessment.stage.QuestionStageDirector;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.ToastUtils;

public class AssessmentHomeActivity extends MvpActivity<AssessmentHomeContract.Presenter>
        implements AssessmentHomeContract.View {
    private AssessmentHomeAdapter mAdapter;
    /**
     * Last bound page data; it is null until the first bindPageData call, so showIntroDialog does
     * nothing before then.
     */
    private HomeData homeData;
    private RecyclerView recyclerView;
    private AssessmentHeaderView headerView;
    private ComicLoadingWidget loadingWidget;

    public static void open(Context context) {
        context.startActivity(new Intent(context, AssessmentHomeActivity.class));
    }

    @NonNull
    @Override
    protected AssessmentHomeContract.Presenter createPresenter() {
        return new AssessmentHomePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_home);
        StatusBarUtil.appOverlayStatusBar(this, true, true);

        ImageActionTitleBar titleBar = findViewById(R.id.title_bar);
        headerView = findViewById(R.id.header);
        recyclerView = findViewById(R.id.recycler_view);
        loadingWidget = findViewById(R.id.loading_view);
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // Retrying after an error repeats the forced load.
                getPresenter().fetchForPageData(true);
            }
        });

        titleBar.setBackIconResource(R.drawable.icon_back_dark, ContextCompat.getColor(this, R.color.white));
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        titleBar.addImageButton(R.drawable.shuoming, new ImageActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                // The info button goes through the presenter, which is expected to call back
                // showIntroDialog.
                getPresenter().openIntroDialog();
            }
        });

        // The adapter gets the presenter as its delegate, so item actions reach the presenter
        // rather than this activity.
        mAdapter = new AssessmentHomeAdapter(getPresenter());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);

        getPresenter().fetchForPageData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches without the loading widget only when the widget is hidden; while it is
        // visible, the forced fetch or the retry button is in charge of loading.
        if (loadingWidget.getVisibility() == View.GONE) {
            getPresenter().fetchForPageData(false);
        }
    }

    @Override
    public void showForceLoading(boolean forceLoading) {
        if (forceLoading) {
            // The forced state and the error state use the same widget with different
            // setComicLoading arguments; hiding the widget is what enables refreshes in onResume.
            loadingWidget.setComicLoading(0, 0, 0);
            loadingWidget.setVisibility(View.VISIBLE);
        } else {
            loadingWidget.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadingError(String errorMsg) {
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setComicLoading(1, 0, 0);
        ToastUtils.show(errorMsg);
    }

    @Override
    public void showAssessmentDoneDialog(final int prestigeValue) {
        final Dialog dialog = new MajorEditorDialog(this, "你可以创建频道当主编啦！",
                new MajorEditorDialog.OnActionListener() {
                    @Override
                    public void onConfirm(View view) {
                        getPresenter().transformMyIDAsAnEditor(prestigeValue);
                    }
                });
        // Neither back presses nor outside touches dismiss the dialog, so it stays until the user
        // acts on it. Confirming passes the prestige value on to the presenter.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void showEditorHomePage(int prestigeValue) {
        // Finishing drops the home page from the back stack once the editor page is opened.
        EditorNoChannelActivity.open(this, prestigeValue);
        finish();
    }

    @Override
    public void showMyPrestigePage() {
        PrestigeListActivity.open(this);
    }

    @Override
    public void showIntroDialog() {
        if (homeData != null && homeData.headerInfo != null) {
            new EditorIntroDialog(this, homeData.headerInfo.levelList).show();
        }
    }

    @Override
    public void showChallengeByType(int type) {
        QuestionStageDirector.newStage(this, type);
    }

    @Override
    public void showCommentTask() {
        CommentTaskActivity.openForResult(this);
    }

    @Override
    public void bindPageData(@NonNull HomeData homeData) {
        this.homeData = homeData;

        // The header is bound first so that hasChannelView reflects the new data before the list
        // style is chosen.
        headerView.setUiData(homeData.headerInfo);

        // With a channel view in the header, the list gets a white background and no top margin.
        // Otherwise it gets top_half_rect_bg and a -16dp top margin, so it overlaps the header by
        // 16dp. Both branches cast to MarginLayoutParams, and setLayoutParams applies the changed
        // margin.
        if (headerView.hasChannelView()) {
            ViewCompat.setBackground(recyclerView, new ColorDrawable(Color.parseColor("#ffffff")));
            ViewGroup.MarginLayoutParams vh3Params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            vh3Params.topMargin = 0;
            recyclerView.setLayoutParams(vh3Params);
        } else {
            ViewCompat.setBackground(recyclerView, ContextCompat.getDrawable(this, R.drawable.top_half_rect_bg));
            ViewGroup.MarginLayoutParams vh3Params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            vh3Params.topMargin = -ScreenUtil.dpToPx(16);
            recyclerView.setLayoutParams(vh3Params);
        }

        mAdapter.setDataList(homeData.listItems);
    }

    @Override
    public void updatePageData() {
        getPresenter().fetchForPageData(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both handlers receive every activity result. The comment task callback refreshes
        // whenever it reports a result; the stage callback refreshes only when isFullSuccess is
        // true.
        CommentTaskActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                updatePageData();
            }
        });

        AssessmentStageActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean isFullSuccess) {
                if (isFullSuccess) {
                    updatePageData();
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "bjkh";
    }
}
