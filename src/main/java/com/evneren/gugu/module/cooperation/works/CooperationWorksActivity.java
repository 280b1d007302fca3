/*
 * Lists the current user's cooperation pairs and lets the user open either work or end the
 * cooperation. The activity is the presenter's View: the presenter drives every loading, empty,
 * error and content state through the callbacks below, while the adapter's Listener turns row
 * clicks into navigation or the stop menu. Ending a cooperation runs a chain of steps: action
 * sheet, then reason input, then confirmation, then presenter request. The presenter hands back a
 * change event, and the activity keeps it and broadcasts it on EventBus only when the screen is
 * destroyed.
 */
package com.evneren.gugu.module.cooperation.works;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.model.cooperation.CooperationDetail;
import com.evneren.gugu.data.model.cooperation.CooperationWorks;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.cooperation.CooperationChangedEvent;
import com.evneren.gugu.module.cooperation.message.CooperationRelationshipChecker;
import com.evneren.gugu.module.cooperation.message.works.CooperationBreakDialog;
import com.evneren.gugu.module.cooperation.publish.PublishCooperationActivity;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CooperationWorksActivity extends MvpActivity<CooperationWorksPresenter> implements CooperationWorksPresenter.View{
    /**
     * Holds only the latest event from postChangedEvent. A later stop overwrites an earlier one,
     * so at most one event is posted, in onDestroy.
     */
    private CooperationChangedEvent lastCooperationEvent;

    /**
     * Starts the screen with no extras. The list is fetched by the presenter rather than passed
     * in.
     */
    public static void open(Context context)
    {
        Intent intent = new Intent(context, CooperationWorksActivity.class);
        context.startActivity(intent);
    }

    private TextActionTitleBar titleBarView;
    private ChuManRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    private CooperationWorksAdapter adapter;


    @NonNull
    @Override
    protected CooperationWorksPresenter createPresenter() {
        return new CooperationWorksPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_works);

        CooperationRelationshipChecker checker = new CooperationRelationshipChecker(this);

        titleBarView = (TextActionTitleBar) findViewById(R.id.titleBarView);
        // The title bar's action button opens the publish-cooperation screen; it does nothing else
        // here.
        titleBarView.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                PublishCooperationActivity.open(CooperationWorksActivity.this);
            }
        });

        refreshLayout = (ChuManRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        //recycler view
        adapter = new CooperationWorksAdapter(new CooperationWorksAdapter.Listener() {
            @Override
            public void openComicSerials(String serialId) {
                ComicSerialsActivity.read(CooperationWorksActivity.this, serialId);
            }

            @Override
            public void openDramaSerials(String serialId) {
                DramaSerialsActivity.openDetail(new ContextProxy(CooperationWorksActivity.this), serialId);
            }

            @Override
            public void showMenuDialog(final CooperationWorks cooperationWorks) {
                // Returns early when TPUtil.isFastClick500 reports a repeat tap, so a quick double
                // tap on the menu opens only one action sheet.
                if (TPUtil.isFastClick500()) {
                    return;
                }

                ActionSheet.Builder builder = new ActionSheet.Builder(CooperationWorksActivity.this);
                builder.setAction("终止合作");
                builder.setCancelText("取消");
                builder.setActionListener(new ActionSheet.ActionListener() {
                    @Override
                    public void onActionClick(ActionSheet actionSheet, int actionIndex) {
                        // The sheet is hidden before the reason dialog is built, so the two are
                        // not on screen together.
                        actionSheet.hide();

                        // The partner's nickname is shown in the reason dialog and again in the
                        // confirmation. Both read the same captured CooperationWorks row.
                        CooperationStopInputDialog dialog = new CooperationStopInputDialog(CooperationWorksActivity.this, cooperationWorks.otherUserInfo.nickname, new CooperationStopInputDialog.OnInputListener() {
                            @Override
                            public void onInput(final String reason) {
                                HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();
                                htmlStringBuilder.appendColorStr("#666666", "你将终止与 ");
                                htmlStringBuilder.appendColorStr("#FC6970", cooperationWorks.otherUserInfo.nickname);
                                htmlStringBuilder.appendColorStr("#666666", " 合作 ");
                                htmlStringBuilder.appendColorStr("#666666", "《" + cooperationWorks.otherWorkInfo.title + "》");

                                // Only confirmation sends the request. Choosing "再考虑一下" has no
                                // handler here, so the reason is dropped and nothing is sent.
                                CommonDialog.setView(CooperationWorksActivity.this, htmlStringBuilder,  "确认", "再考虑一下", new CommonDialog.ICommonDialogCallback() {
                                    @Override
                                    public void onClickConfirm() {
                                        // The reason entered earlier reaches the presenter through
                                        // the final parameter captured by this nested callback.
                                        getPresenter().stopCooperation(cooperationWorks, reason);
                                    }
                                });


                            }
                        });

                        dialog.show();
                    }

                    @Override
                    public void onCancel(ActionSheet actionSheet) {
                        actionSheet.hide();
                    }
                });

                builder.show();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Rows are separated by a 10dp divider coloured color_f2f2f2.
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(OrientationHelper.VERTICAL, DisplayUtils.dp2px(10), R.color.color_f2f2f2));

        //refresh layout
        refreshLayout.setEnableRefresh(true);
        // Load more starts disabled. resetContent enables it only after a reload returns a
        // non-empty first page.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                getPresenter().reload();
            }
        });
        refreshLayout.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
            @Override
            public void onLodeMore() {
                getPresenter().loadmore();
            }
        });

        // The retry in the failure state calls reload() without firstRefresh, so the adapter's
        // loading placeholder is not shown again; only the pull-to-refresh indicator spins.
        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                getPresenter().reload();
            }
        });

        // Only this first load passes true, which makes showReloading show the adapter's loading
        // placeholder and hideReloading clear it.
        getPresenter().reload(true);
    }


    @Override
    public void showReloading(boolean firstRefresh) {
        // Load more is switched off for the duration of a reload. It stays off after an empty or
        // failed reload, because only resetContent turns it back on.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setRefreshing(true);

        if(firstRefresh) {
            adapter.showLoadingState();
        }
    }

    @Override
    public void hideReloading(boolean firstRefresh) {
        refreshLayout.setRefreshing(false);

        // The presenter calls this from doOnNext and doOnError, before its subscriber runs. The
        // placeholder is therefore cleared first, and then replaced by content, the empty state or
        // the failure state.
        if(firstRefresh)
        {
            adapter.cancelEmpty();
        }
    }

    @Override
    public void showReloadError(String message) {
        // The message is not shown; the adapter only switches to its load-failed placeholder.
        adapter.showLoadFailState();
    }

    @Override
    public void showReloadNoData() {
        adapter.showEmptyState();
    }

    /**
     * Nothing is shown when paging starts, because the refresh layout shows its own footer.
     */
    @Override
    public void showLoadingMore() {

    }

    @Override
    public void hideLoadingMore() {
        // Called on both success and error, so the footer never stays stuck after a page request.
        refreshLayout.finishLoadmore();
    }

    @Override
    public void showLoadmoreError(String message) {
        ToastUtils.show(message);
    }

    @Override
    public void showLoadmoreNoData() {
        // An empty page means there are no more pages, so load more is disabled until the next
        // successful reload.
        refreshLayout.setEnableLoadmore(false);
    }

    @Override
    public void resetContent(List<CooperationWorks> cooperationWorksList) {
        // Replaces the whole list and re-enables load more. The adapter data is cleared first, so
        // reloaded rows are not appended to the old ones.
        refreshLayout.setEnableLoadmore(true);
        adapter.clearData();
        adapter.addDataList(cooperationWorksList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendContent(List<CooperationWorks> cooperationWorksList) {
        adapter.addDataList(cooperationWorksList);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog(null, false, false);
    }

    @Override
    public void hideLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showTips(String message) {
        // Empty messages are ignored, so a result without a message shows no toast.
        if(TextUtils.isEmpty(message))
        {
            return;
        }

        ToastUtils.show(message);
    }

    @Override
    public void showStopDialog(CooperationDetail cooperationDetail) {
        // Shows the detail returned by a successful stop request.
        CooperationBreakDialog breakDialog = new CooperationBreakDialog(this, cooperationDetail);
        breakDialog.show();
    }

    @Override
    public void postChangedEvent(CooperationChangedEvent event) {
        // Only records the event. Broadcasting waits until onDestroy, so other screens are told
        // once, after the user leaves this list.
        lastCooperationEvent = event;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Posts only if a stop succeeded during this screen's life; otherwise nothing is sent.
        if(lastCooperationEvent != null)
        {
            EventBus.getDefault().post(lastCooperationEvent);
        }
    }
}
