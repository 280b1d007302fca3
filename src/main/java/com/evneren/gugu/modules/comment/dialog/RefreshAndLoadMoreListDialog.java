/*
 * Puts a paged list inside a dialog: a pull-to-refresh RecyclerView with an optional header and
 * footer, an empty/loading widget and a load-more footer, all configured by an
 * IRefreshAndLoadMoreListDialogPresenter. The constructor builds everything and calls show()
 * itself, so constructing the dialog is enough to display it. Setting up the list also requests
 * the first presenter.onRefresh(). Results come back through the interface methods: the presenter
 * calls finishRefreshData, finishLoadMoreData, emptyData or refreshDataFail when a request ends,
 * and these update the adapter and the empty widget. Swipe-to-refresh starts disabled until the
 * presenter calls setRefreshEnable(true).
 */
package com.evneren.gugu.modules.comment.dialog;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.modules.club.widget.RecyclerViewLoadMoreView;
import com.evneren.gugu.modules.comment.adapter.RefreshAndLoadMoreListAdapter;
import com.evneren.gugu.modules.comment.interfaces.IRefreshAndLoadMoreListDialog;
import com.evneren.gugu.modules.comment.interfaces.IRefreshAndLoadMoreListDialogPresenter;
import com.evneren.gugu.modules.ptrrv.PullToRefreshRecyclerView;

/**
 * 文件描述：上滑加载和下拉刷新列表弹窗基类
 */

public class RefreshAndLoadMoreListDialog extends BaseDialog implements IRefreshAndLoadMoreListDialog {

    private Context context;                             // 上下文
    private View view;
    private PullToRefreshRecyclerView ptrrView;
    private ComicLoadingWidget emptyView;
    private View headView;
    private View footView;
    private RefreshAndLoadMoreListAdapter adapter;
    private IRefreshAndLoadMoreListDialogPresenter presenter;

    public RefreshAndLoadMoreListDialog(Context context, IRefreshAndLoadMoreListDialogPresenter presenter) {
        super(context);
        this.context = context;
        this.presenter = presenter;
        view = View.inflate(context,R.layout.include_refresh_and_loading_recycler_view,null);
        setContentView(view);
        ptrrView = (PullToRefreshRecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);

        // Header and footer are added before the list is set up, and finishRefreshData later
        // anchors the empty widget to their ids; the first onRefresh is requested inside
        // setContentRecyclerView, before show() runs.
        setHeadView();
        setFootView();
        setContentRecyclerView();
        setGravity();
        show();
    }

    @Override
    public void setHeadView() {
        // The header goes into the RecyclerView's RelativeLayout parent, pinned to the top. The
        // list is then placed BELOW the header by its id, so the presenter's header view needs an
        // id.
        headView = presenter.getHeadView();
        if (headView == null) return;
        if (!(ptrrView.getRecyclerView().getParent() instanceof RelativeLayout)) return;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ((RelativeLayout) ptrrView.getRecyclerView().getParent()).addView(headView,layoutParams);
        RelativeLayout.LayoutParams recyclerViewLP = (RelativeLayout.LayoutParams) ptrrView.getRecyclerView().getLayoutParams();
        // The rule is added to the existing params object in place, and the addView call above
        // requests the layout that applies it.
        recyclerViewLP.addRule(RelativeLayout.BELOW,headView.getId());
    }

    @Override
    public void setFootView() {
        footView = presenter.getFootView();
        if (footView == null) return;
        if (!(ptrrView.getRecyclerView().getParent() instanceof RelativeLayout)) return;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout) ptrrView.getRecyclerView().getParent()).addView(footView,layoutParams);
        RelativeLayout.LayoutParams recyclerViewLP = (RelativeLayout.LayoutParams) ptrrView.getRecyclerView().getLayoutParams();
        // Same scheme as the header, mirrored: footer pinned to the bottom and the list kept ABOVE
        // it by id.
        recyclerViewLP.addRule(RelativeLayout.ABOVE,footView.getId());
    }

    @Override
    public void setGravity() {
        Window dialogWindow = getWindow();
        // Only CENTER and BOTTOM are handled; any other gravity value leaves the window's default
        // gravity unchanged.
        switch (presenter.getDialogGravity()) {
            case Gravity.CENTER:
                dialogWindow.setGravity(Gravity.CENTER);
                break;
            case Gravity.BOTTOM:
                dialogWindow.setGravity(Gravity.BOTTOM);
                break;
        }
    }

    @Override
    public void setContentRecyclerView() {
        setRefreshEnable(false);
        int dialogWidthDp = presenter.getDialogWidthDp();
        // A width of 0 means full screen width in pixels; otherwise the value is dp, for example
        // 300 becomes ScreenUtil.dpToPx(300).
        if(dialogWidthDp==0){
             view.getLayoutParams().width = ScreenUtil.getWidthPixels();
        }else {
             view.getLayoutParams().width = ScreenUtil.dpToPx(dialogWidthDp);
        }

        int dialogHeightDp = presenter.getDialogHeightDp();
        // A height of 0 falls back to 337 dp, so the dialog always gets a fixed height rather than
        // wrapping its content.
        if(dialogHeightDp==0){
            view.getLayoutParams().height = ScreenUtil.dpToPx(337.0F);
        }else {
            view.getLayoutParams().height = ScreenUtil.dpToPx(dialogHeightDp);
        }

        // A color resource of 0 selects the default list background color_f2f2f2.
        if(presenter.getRecyclerViewBgColorRes()==0){
            ptrrView.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);
        }else {
            ptrrView.getRecyclerView().setBackgroundResource(presenter.getRecyclerViewBgColorRes());
        }
        // The adapter is given the presenter, so item count and binding come from the presenter.
        adapter = new RefreshAndLoadMoreListAdapter(presenter);
        if (presenter.getLayoutManager() != null) {
            ptrrView.setLayoutManager(presenter.getLayoutManager());
        }
        RecyclerView.ItemDecoration divider = presenter.getDivider();
        if(divider!=null){
            ptrrView.getRecyclerView().addItemDecoration(divider);
        }

        // The empty widget must exist before setEmptyViewBgColor, which dereferences it.
        emptyView = new ComicLoadingWidget(context);
        ptrrView.setEmptyView(emptyView);
        setEmptyViewBgColor();
        RecyclerViewLoadMoreView loadMoreView = new RecyclerViewLoadMoreView(context, ptrrView.getRecyclerView());
        ptrrView.setLoadMoreFooter(loadMoreView);
        ptrrView.setSwipeEnable(false);
        // The load-more trigger threshold comes from the presenter and can be changed later
        // through setLoadMoreCount.
        ptrrView.setLoadMoreCount(presenter.getLimitSizeToGetMoreData());
        ptrrView.setPagingableListener(new PullToRefreshRecyclerView.PagingableListener() {
            @Override
            public void onLoadMoreItems() {
                presenter.onLoadMore();
            }
        });
        ptrrView.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refresh reaches the presenter 500 ms late, through a Handler on the
                // thread that delivered the swipe; the retry button below calls onRefresh at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter.onRefresh();
                    }
                }, 500);
            }
        });
        ptrrView.setAdapter(adapter);
        // Same call as setLoadMoreEnable(true), so load-more starts enabled.
        ptrrView.onFinishLoading(true, false);
        emptyView.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                presenter.onRefresh();
            }
        });
        //开始加载数据
        presenter.onRefresh();
        // Over-scroll effects are turned off so the list does not show an edge glow while its own
        // swipe handling is disabled.
        ptrrView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void refreshDataFail() {
        // State code 1 with no image or tips resource.
        emptyView.setComicLoading(1, 0, 0);
    }

    @Override
    public void emptyData(int imageRes,int tipsRes) {
        // State code 2, using the presenter's image and tips resources.
        emptyView.setComicLoading(2, imageRes, tipsRes);
    }

    @Override
    public void finishRefreshData() {
        // Ends the refresh animation, re-enables load-more and redraws every row before the empty
        // widget is repositioned.
        ptrrView.setOnRefreshComplete();
        ptrrView.onFinishLoading(true, false);
        adapter.notifyDataSetChanged();

        //特殊处理emptyView添加的位置，因为它添加在RecyclerView的父布局RelativeLayout里面
        if(!(ptrrView.getRecyclerView().getParent() instanceof RelativeLayout)) return;
        RelativeLayout rlContainer = (RelativeLayout) ptrrView.getRecyclerView().getParent();
        int childCount = rlContainer.getChildCount();
        // Runs only when the empty widget is the last child of that parent. It is then stretched
        // to full width and placed between the header and the footer, so it does not cover them.
        if(!(rlContainer.getChildAt(childCount-1) instanceof ComicLoadingWidget)) return;
        emptyView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
        if(headView!=null){
            layoutParams.addRule(RelativeLayout.BELOW,headView.getId());
        }
        if(footView!=null){
            layoutParams.addRule(RelativeLayout.ABOVE,footView.getId());
        }
    }

    @Override
    public void finishLoadMoreData() {
        ptrrView.onFinishLoading(true, false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setEmptyViewLoading(int imageRes, int tipsRes) {
        // Both ids 0 selects state code 0; if either id is given, state code 3 is used with both
        // ids passed through unchanged.
        if (imageRes == 0 && tipsRes == 0) {
            emptyView.setComicLoading(0, 0, 0);
        } else {
            emptyView.setComicLoading(3, imageRes, tipsRes);
        }
    }

    @Override
    public void setEmptyViewBgColor() {
        if (presenter.getEmptyViewBgColorRes() != 0) {
            emptyView.setBgViewColor(presenter.getEmptyViewBgColorRes());
        }
    }

    @Override
    public void setEmptyViewCenter(int height) {
        // A height of 0 is ignored, so the widget keeps its current height.
        if(height!=0){
            emptyView.getLayoutParams().height = height;
        }
    }

    @Override
    public void setRefreshEnable(boolean isOpen) {
        ptrrView.setSwipeEnable(isOpen);
    }

    @Override
    public void setLoadMoreEnable(boolean isOpen) {
        // Enabling or disabling load-more reuses onFinishLoading, with isOpen as its first
        // argument.
        ptrrView.onFinishLoading(isOpen, false);
    }

    @Override
    public void setLoadMoreCount(int count) {
        ptrrView.setLoadMoreCount(count);
    }

    @Override
    public void notifyItemChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDismiss() {
        // Despite its name this is an action the presenter calls to close the dialog, not a
        // dismiss callback.
        dismiss();
    }
}
