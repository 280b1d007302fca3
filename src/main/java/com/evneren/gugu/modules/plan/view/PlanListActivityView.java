/*
 * Builds the plan-list screen and forwards every user action to an AbsPlanListController. initView
 * inflates the layout and wires the back button, pull-to-refresh and load-more to the controller.
 * It also gives a LoadMoreRecyclerAdapter two registers: one for PlanBean rows and one for the
 * add-plan head and list-foot placeholders. initView must run before any setter here, because they
 * dereference adapter and srlContent; each controller callback is skipped while the controller is
 * null. The three boolean flags are read by item holders when rows bind, so each flag setter calls
 * notifyDataSetChanged to rebind the rows. The foot row's holder is captured when the adapter
 * creates it, and only then can its permission text be updated.
 */
package com.evneren.gugu.modules.plan.view;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.plan.controller.AbsPlanListController;
import com.evneren.gugu.modules.plan.model.PlanBean;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;

/**
 * 策划列表模板View
 */
public class PlanListActivityView extends AbsActivityView {

    private TextActionTitleBar titleBarView;
    /**
     * Receives every click, refresh and load-more; may be null, in which case those actions are
     * ignored.
     */
    private AbsPlanListController controller;

    // 是否显示发布的按钮
    private boolean isShowPostBtn = false;
    // 是否显示置顶/推荐图标
    private boolean isShowTopIcon = false;
    // 是否显示未查看的消息提醒
    private boolean isShowMsgCount = false;

    // 添加策划headHolder
    private PlaceHolderData addPlanHolderData = new PlaceHolderData(R.layout.item_add_plan);
    // 列表footHolder
    private PlaceHolderData footHolderData = new PlaceHolderData(R.layout.item_plan_list_foot);

    /**
     * Reused for the foot text; it is cleared before each build so earlier text does not carry
     * over.
     */
    private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();

    private LoadMoreRecyclerAdapter adapter;
    private ChuManRefreshLayout srlContent;

    /**
     * Assigned in AddPlanHolderRegister.onCreateHolder when the foot row is first created; null
     * until then.
     */
    private BaseRecyclerHolder<PlaceHolderData> footHolder;

    public PlanListActivityView(Activity activity) {
        super(activity);
    }

    public void setController(AbsPlanListController controller) {
        this.controller = controller;
    }

    @Override
    public void initView(Activity activity) {
        activity.setContentView(R.layout.activity_plan_list);
        titleBarView = activity.findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                if (controller != null) {
                    controller.onBackPressed();
                }
            }
        });
        titleBarView.setTitle(R.string.plan_manager);
        RecyclerView rvContent = activity.findViewById(R.id.rv_content);
        srlContent = activity.findViewById(R.id.srl_content);
        srlContent.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The controller refresh runs 500 ms later on a Handler tied to the calling
                // thread's looper; the spinner keeps running until stopRefresh or
                // setRefreshing(false) is called.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (controller != null) {
                            controller.onRefresh();
                        }
                    }
                }, 500);
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(activity));
        rvContent.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        adapter = new LoadMoreRecyclerAdapter(rvContent);
        adapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (controller != null) {
                    controller.onLoadMore();
                }
            }
        });
        // PlanBean items bind through PlanListHolderRegister, while the add-plan head and the list
        // foot, both PlaceHolderData, bind through AddPlanHolderRegister.
        adapter.addRegister(new PlanListHolderRegister());
        adapter.addRegister(new AddPlanHolderRegister());
        rvContent.setAdapter(adapter);
    }

    /**
     * Existing rows only pick up the new flag when rebound, hence the full notifyDataSetChanged
     * here and in the next two setters.
     */
    public void setShowPostPlan(boolean showPostPlan) {
        isShowPostBtn = showPostPlan;
        adapter.notifyDataSetChanged();
    }

    public void setShowTopIcon(boolean showTopIcon) {
        isShowTopIcon = showTopIcon;
        adapter.notifyDataSetChanged();
    }

    public void setShowMsgCount(boolean isShowMsgCount) {
        this.isShowMsgCount = isShowMsgCount;
        adapter.notifyDataSetChanged();
    }

    /**
     * Showing first removes any existing copy, so the foot is never present twice, then inserts it
     * at foot index 0; hiding only removes it.
     */
    public void setShowFoot(boolean showFoot) {
        if (showFoot) {
            if (adapter.isContainsFoot(footHolderData)) {
                adapter.removeFoot(footHolderData);
            }
            adapter.addFoot(0, footHolderData);
        }else {
            if (adapter.isContainsFoot(footHolderData)) {
                adapter.removeFoot(footHolderData);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置用户等级个创建个数
     * @param level LV
     * @param createCount 可以创建个数
     */
    public void setLevelAndCreateCount(int level, int createCount) {
        // Does nothing until the foot holder exists; when it is created, onCreateHolder applies
        // the controller's level and count itself. For example, level 3 and count 2 give
        // 当前等级LV3，可以创建2个企划， followed by 去升级 as a link.
        if (footHolder != null) {
            footHolder.getTextView(R.id.tv_permission).setText(
                            htmlStringBuilder.clear()
                            .appendStr("当前等级LV").appendStr(String.valueOf(level)).appendStr("，可以创建")
                            .appendStr(String.valueOf(createCount)).appendStr("个企划，")
                            .appendLink("去升级", "action://upgrade")
                            .build());
        }
    }

    /**
     * The head is added only if absent, so repeated calls keep at most one add-plan row.
     */
    public void setShowCreateBtn(boolean showCreateBtn) {
        if (showCreateBtn) {
            if (!adapter.isContainsHead(addPlanHolderData)) {
                adapter.addHead(addPlanHolderData);
            }
        }else {
            if (adapter.isContainsHead(addPlanHolderData)) {
                adapter.removeHead(addPlanHolderData);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 停止刷新
     */
    public void stopRefresh() {
        srlContent.setRefreshing(false);
    }

    /**
     * 获取适配器
     * @return 适配器
     */
    public LoadMoreRecyclerAdapter getAdapter() {
        return adapter;
    }

    public void setRefreshing(boolean refreshing) {
        srlContent.setRefreshing(refreshing);
    }

    /**
     * 策划Holder
     */
    private class PlanListItemHolder extends BaseRecyclerHolder<PlanBean> implements View.OnClickListener {

        private SimpleDraweeView sdvCover;              // 封面
        private TextView tvMsgCount;                    // 未读消息
        private ImageView ivStatus;                     // 推荐/投稿image
        private TextView tvTitle;                       // 标题
        private TextView tvViewCount;                   // 评论数
        private TextView tvPost;                        // 发布
        private ImageView ivHotTop;                     // 置顶/热门

        public PlanListItemHolder(View itemView, int itemViewType) {
            super(itemView, itemViewType);
            sdvCover = getView(R.id.sdv_cover);
            tvMsgCount = getView(R.id.tv_msg_count);
            ivStatus = getView(R.id.iv_status);
            tvTitle = getView(R.id.tv_plan_title);
            tvViewCount = getView(R.id.tv_views_count);
            tvPost = getView(R.id.tv_post);
            ivHotTop = getView(R.id.iv_top_hot);

            // The row and the post button share one listener; onClick tells them apart by the view
            // instance.
            itemView.setOnClickListener(this);
            tvPost.setOnClickListener(this);
            // Initial state only; setData recomputes the post button's visibility on every bind.
            tvPost.setVisibility(isShowPostBtn ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setData(PlanBean data) {
            super.setData(data);
            sdvCover.setImageURI(TPUtil.parseThumbImg(data.getTitle_image()));
            tvTitle.setText(data.getName());
            tvViewCount.setText(String.valueOf(data.getComment_num()));

            // The post button shows only when the flag is on and the status is neither 1 nor 2;
            // for example status 0 shows it and status 1 hides it. Both branches set visibility
            // because holders are recycled between rows.
            if (isShowPostBtn) {
                if (data.getStatus() == 2 || data.getStatus() == 1) {
                    tvPost.setVisibility(View.GONE);
                }else {
                    tvPost.setVisibility(View.VISIBLE);
                }
            }else {
                tvPost.setVisibility(View.GONE);
            }

            // With the top-icon flag on, the status label is always hidden, and the hot/top icon
            // shows only for status 2, so a status-1 row shows neither. With the flag off, status
            // 2 picks the recommend label, status 1 the contribute label, and any other status
            // hides it.
            if (isShowTopIcon) {
                // 置顶
                ivStatus.setVisibility(View.GONE);
                if (data.getStatus() == 2) {
                    // 热门
                    ivHotTop.setVisibility(View.VISIBLE);
                }else {
                    ivHotTop.setVisibility(View.GONE);
                }
            }else {
                ivHotTop.setVisibility(View.GONE);
                if (data.getStatus() == 2) { // 主推
                    ivStatus.setImageResource(R.drawable.label_recommend_80);
                    ivStatus.setVisibility(View.VISIBLE);
                }else if (data.getStatus() == 1) { // 投稿
                    ivStatus.setImageResource(R.drawable.label_contribute_80);
                    ivStatus.setVisibility(View.VISIBLE);
                }else  {
                    ivStatus.setVisibility(View.GONE);
                }
            }

            // The unread count is a string; it shows only when the flag is on and
            // StringUtils.isUnsetID reports it as set.
            if (isShowMsgCount && !StringUtils.isUnsetID(data.getComment_num_new())) {// 需要显示新消息
                tvMsgCount.setText(data.getComment_num_new());
                tvMsgCount.setVisibility(View.VISIBLE);
            }else {
                tvMsgCount.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Each click target logs its own analytics event before handing the bound PlanBean to
            // the controller.
            if (v == this.itemView) {
                AnalyticsUtil.trackEvent("jy348");
                if (controller != null) {
                    controller.onClickPlan(getData());
                }
            }else if (v == tvPost) {
                AnalyticsUtil.trackEvent("jy347");
                if (controller != null) {
                    controller.onPostPlan(getData());
                }
            }
        }
    }

    /**
     * 策划Holder注册
     */
    private class PlanListHolderRegister extends AbsSingleRecyclerRegister<PlanBean> {

        public PlanListHolderRegister() {
            super(R.layout.item_plan_list);
        }

        @Override
        public Class<? extends PlanBean> getDataClass() {
            return PlanBean.class;
        }

        @Override
        public BaseRecyclerHolder<PlanBean> onCreateHolder(View view, int viewType) {
            return new PlanListItemHolder(view, viewType);
        }
    }

    /**
     * 添加策划Holder
     */
    private class AddPlanHolderRegister extends AbsRecyclerRegister<PlaceHolderData> implements View.OnClickListener {

        /**
         * Both placeholder layouts are declared here; getLayoutRes returns each item's placeholder
         * type, and onCreateHolder compares viewType with the two layout ids.
         */
        public AddPlanHolderRegister() {
            super(R.layout.item_add_plan, R.layout.item_plan_list_foot);
        }

        @Override
        public Class<? extends PlaceHolderData> getDataClass() {
            return PlaceHolderData.class;
        }

        @Override
        public int getLayoutRes(PlaceHolderData data) {
            return data.getPlaceHolderType();
        }

        @Override
        public BaseRecyclerHolder<PlaceHolderData> onCreateHolder(View view, int viewType) {
            BaseRecyclerHolder<PlaceHolderData> holder = super.onCreateHolder(view, viewType);

            if (viewType == R.layout.item_add_plan) {
                holder.getTextView(R.id.tv_add_plan).setOnClickListener(this);
            }else if (viewType == R.layout.item_plan_list_foot) {
                // The holder is kept so setLevelAndCreateCount can update it later, and its text
                // is filled right away from the controller's current values.
                footHolder = holder;
                holder.getTextView(R.id.tv_permission).setOnClickListener(this);
                if (controller != null) {
                    setLevelAndCreateCount(controller.getLevel(), controller.getCreateCount());
                }
            }

            return holder;
        }

        @Override
        public void onClick(View v) {
            // One listener serves both layouts; the clicked view's id tells an add-plan tap from
            // an upgrade tap.
            switch (v.getId()) {
                case R.id.tv_add_plan: // 添加策划按钮
                    AnalyticsUtil.trackEvent("jy346");
                    if (controller != null) {
                        controller.onCreatePlan();
                    }
                    break;
                case R.id.tv_permission: // 点击去升级
                    if (controller != null) {
                        controller.onClubUpgrade();
                    }
                    break;
            }
        }
    }
}
