/*
 * Builds a horizontal menu with a vertical category list and a drawer that holds a
 * pull-to-refresh, load-more grid of parts; the drawer's width animates between a narrow closed
 * size and almost the full screen. The view is the display half of a presenter pair. init builds
 * both adapters, creates SpDIYMenuPresenterImpl and passes it to them, and the presenter is then
 * reached through the ISpDIYMenuView callbacks below. The drawerState field is shared by the tap
 * handler and the animator listeners, so a tap during an animation is ignored. Once a controller
 * is set, part-change events from the default EventBus are forwarded to it until the view is
 * detached; setData needs that controller set first.
 */
package com.evneren.gugu.modules.spdiy.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreHelper;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshView;
import com.evneren.gugu.data.model.clothing.OneKeyBuyEnvelope;
import com.evneren.gugu.data.model.menu.SuitInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.menu.dialog.ClothingSuitDialog;
import com.evneren.gugu.modules.spdiy.adapter.SpDIYCategoryAdapter;
import com.evneren.gugu.modules.create.events.DIYEvent;
import com.evneren.gugu.modules.spdiy.adapter.SpDIYPartAdapter;
import com.evneren.gugu.modules.spdiy.controllers.SpDIYController;
import com.evneren.gugu.modules.spdiy.event.SpCharacterChangeEvent;
import com.evneren.gugu.modules.spdiy.presenter.ISpDIYMenuPresenter;
import com.evneren.gugu.modules.spdiy.presenter.SpDIYMenuPresenterImpl;
import com.evneren.lib.app.animation.ViewWidthProxy;
import com.evneren.lib.core.app.DisplayUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SpDIYMenuOperationView extends LinearLayout implements ISpDIYMenuView, View.OnClickListener {

    private RecyclerView rvMenuCategory;
    private LinearLayout llMenuPart;
    private ImageView ivDrawer;
    private ChuManRefreshLayout srlRefresh;
    private RecyclerView rvMenuPart;

    /**
     * Source-retained marker for ints meant to hold one of the three drawer constants below; it
     * adds no check of its own.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DrawerState {}
    public static final int DRAWER_STATE_CLOSE = 0;
    public static final int DRAWER_STATE_OPEN = 1;
    public static final int DRAWER_STATE_ANIMATOR = 2;

    /**
     * Starts at 0, which is DRAWER_STATE_CLOSE, so the first tap opens the drawer. It holds
     * DRAWER_STATE_ANIMATOR from an animation's start to its end.
     */
    private @DrawerState
    int drawerState;
    private OnDrawerStateListener onDrawerStateListener;

    /**
     * Lets ObjectAnimator drive a "width" property on llMenuPart.
     */
    private ViewWidthProxy menuPartWidthProxy;
    /**
     * Kept so a new drawer animation can cancel one that is still running.
     */
    private ObjectAnimator drawerAnimator;

    private ISpDIYMenuPresenter iSpDIYMenuPresenter;
    private SpDIYCategoryAdapter categoryAdapter;
    private SpDIYPartAdapter partAdapter;
    private LoadMoreHelper loadMoreHelper;
    private ClothingSuitDialog clothingSuitDialog;
    private View.OnClickListener mAddClickListener;
    private SpDIYController spDIYController;
    private FragmentManager fragmentManager;

    public SpDIYMenuOperationView(Context context) {
        super(context);
        init();
    }

    public SpDIYMenuOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpDIYMenuOperationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this, so every view, adapter and presenter field is set before
     * any public method runs. The methods that use partAdapter or srlRefresh without a null check
     * rely on this.
     */
    private void init() {
        inflate(getContext(), R.layout.view_spdiy_menu_operation, this);
        setOrientation(LinearLayout.HORIZONTAL);
        rvMenuCategory = findViewById(R.id.rv_menu_category);
        llMenuPart = findViewById(R.id.ll_menu_part);
        ivDrawer = findViewById(R.id.iv_drawer);
        srlRefresh = findViewById(R.id.srl_refresh);
        rvMenuPart = findViewById(R.id.rv_menu_part);

        // Category-adapter clicks go to whatever listener setOnAdClickListener stored last; if
        // none is stored, they are dropped.
        categoryAdapter = new SpDIYCategoryAdapter(v -> {
            if (mAddClickListener != null) {
                mAddClickListener.onClick(v);
            }
        });
        // Gives every category 10dp of top spacing. onSizeChanged may swap this for 6dp once the
        // height is known.
        rvMenuCategory.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, DisplayUtils.dp2px(10), 0, 0);
            }
        });
        rvMenuCategory.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvMenuCategory.setAdapter(categoryAdapter);

        menuPartWidthProxy = new ViewWidthProxy(llMenuPart);

        ivDrawer.setOnClickListener(this);

        ChuManRefreshView refreshView = new ChuManRefreshView(getContext());
        refreshView.setShowHintText(false);
        srlRefresh.setHeaderView(refreshView);
        srlRefresh.setEnabled(true);
        // Waits 500 ms before asking the presenter to refresh. The spinner is stopped later, when
        // refresh() is called back.
        srlRefresh.setRefreshListener(() -> {
            postDelayed(() -> {
                if (iSpDIYMenuPresenter != null) {
                    iSpDIYMenuPresenter.refresh();
                }
            }, 500L);
        });
        partAdapter = new SpDIYPartAdapter();
        rvMenuPart.setAdapter(partAdapter);
        // Starts as one column, to match the closed drawer; changeDrawer switches it to three
        // while open.
        final GridLayoutManager partLayoutManager = new GridLayoutManager(getContext(), 1);
        rvMenuPart.setLayoutManager(partLayoutManager);
        loadMoreHelper = new LoadMoreHelper(rvMenuPart);
        loadMoreHelper.setListener(() -> {
            if (iSpDIYMenuPresenter != null) {
                iSpDIYMenuPresenter.loadMore();
            }
        });

        // The presenter is created after the listeners above that call it, which is why they check
        // it for null.
        iSpDIYMenuPresenter = new SpDIYMenuPresenterImpl();
        iSpDIYMenuPresenter.setSpDIYMenuView(this);
        categoryAdapter.setSpDIYMenuPresenter(iSpDIYMenuPresenter);
        partAdapter.setSpDIYMenuPresenter(iSpDIYMenuPresenter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (rvMenuCategory == null || categoryAdapter == null) {
            return;
        }
        // 所有图标高度(dp)
        int needHeight = categoryAdapter.getItemCount() * 72;
        // 其它高度(dp)
        needHeight += 100;

        boolean isSmallIcon = false;
        if (DisplayUtils.px2dp(h) - needHeight < 25) {
            isSmallIcon = true;
        }
        categoryAdapter.setUseMinSizeIcon(isSmallIcon);
        categoryAdapter.notifyDataSetChanged();

        rvMenuCategory.getLayoutParams().width = DisplayUtils.dp2px(isSmallIcon ? 50 : 62);

        // Clears the existing spacing decorations so the new spacing does not stack on top of the
        // old.
        for (int i = 0; i < rvMenuCategory.getItemDecorationCount(); i++) {
            rvMenuCategory.removeItemDecorationAt(i);
        }

        final boolean useMinSizeIcon = isSmallIcon;
        rvMenuCategory.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, DisplayUtils.dp2px(useMinSizeIcon ? 6 : 10), 0, 0);
            }
        });
    }

    public void refreshBuy() {
        getOneKeyBuyInfo();
    }

    /**
     * Any error is replaced by an empty OneKeyBuyEnvelope, so the adapter is still updated and
     * redrawn on the main thread. The request is bound to this view's lifecycle.
     */
    private void getOneKeyBuyInfo() {
        RepositoryProvider.getClothingStore().getOneKeyBuyInfo()
                .compose(RxUtil.bindToLifecycle(this))
                .onErrorReturnItem(new OneKeyBuyEnvelope())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(oneKeyBuyEnvelope -> {
                    categoryAdapter.updateInfo(oneKeyBuyEnvelope.info);
                    categoryAdapter.notifyDataSetChanged();
                });
    }

    @Override
    public void refresh() {
        if (partAdapter != null) {
            partAdapter.notifyDataSetChanged();
        }
        if (srlRefresh != null) {
            srlRefresh.setRefreshing(false);
        }
    }

    @Override
    public void refreshItem(int position) {
        // Only the upper bound is checked; a position at or past the item count is ignored.
        if (partAdapter != null && partAdapter.getItemCount() > position) {
            partAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void showLoadingState() {
        srlRefresh.setRefreshing(true);
    }

    @Override
    public void showBackBtn(boolean enable) {
        partAdapter.setHasBack(enable);
    }

    @Override
    public void showBuySuitDialog(SuitInfo suitInfo, ClothingSuitDialog.OnClothingSuitListener listener) {
        // One dialog is built on first use and reused after that. setSuitInfo runs on every call,
        // so each show uses the latest suit and listener.
        if (clothingSuitDialog == null) {
            clothingSuitDialog = new ClothingSuitDialog(getContext(), suitInfo, listener);
        }
        clothingSuitDialog.setSuitInfo(suitInfo, listener);
        clothingSuitDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_drawer) {
            changeDrawer();
        }
    }

    /**
     * Only the two settled states respond; a tap while drawerState is DRAWER_STATE_ANIMATOR does
     * nothing. Example: on a 1080px-wide screen at density 3, opening animates the part panel from
     * 285px (95dp) to 1080-213 = 867px over 500 ms.
     */
    private void changeDrawer() {
        if (drawerState == DRAWER_STATE_CLOSE) {
            if (drawerAnimator != null && drawerAnimator.isRunning()) {
                drawerAnimator.cancel();
            }
            drawerAnimator = ObjectAnimator.ofInt(menuPartWidthProxy, "width", DisplayUtils.dp2px(95),
                    DisplayUtils.getWidthPixels() - DisplayUtils.dp2px(71));
            drawerAnimator.setDuration(500);
            drawerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Three columns are set as the drawer starts to widen, so the grid reflows
                    // during the animation rather than after it.
                    drawerState = DRAWER_STATE_ANIMATOR;
                    ((GridLayoutManager) rvMenuPart.getLayoutManager()).setSpanCount(3);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ivDrawer.setImageResource(R.drawable.icon_jt_right);
                    // The listener hears only the settled state; the ANIMATOR state is never
                    // reported.
                    drawerState = DRAWER_STATE_OPEN;
                    if (onDrawerStateListener != null) {
                        onDrawerStateListener.onDrawerStateChanged(drawerState);
                    }
                }
            });
            drawerAnimator.start();
        } else if (drawerState == DRAWER_STATE_OPEN) {
            if (drawerAnimator != null && drawerAnimator.isRunning()) {
                drawerAnimator.cancel();
            }
            // Runs the opening animation in reverse, from screen width minus 71dp down to 95dp.
            drawerAnimator = ObjectAnimator.ofInt(menuPartWidthProxy, "width", DisplayUtils.getWidthPixels() - DisplayUtils.dp2px(71),
                    DisplayUtils.dp2px(95));
            drawerAnimator.setDuration(500);
            drawerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    drawerState = DRAWER_STATE_ANIMATOR;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ivDrawer.setImageResource(R.drawable.icon_jt_left);
                    // The grid returns to one column only once the panel has finished narrowing.
                    drawerState = DRAWER_STATE_CLOSE;
                    ((GridLayoutManager) rvMenuPart.getLayoutManager()).setSpanCount(1);
                    if (onDrawerStateListener != null) {
                        onDrawerStateListener.onDrawerStateChanged(drawerState);
                    }
                }
            });
            drawerAnimator.start();
        }
    }

    /**
     * 部件菜单抽屉关闭时整个菜单的宽度
     */
    public int getDrawerClosedWidth() {
        // 166dp is the 95dp closed part width plus the 71dp that the open width leaves off the
        // screen width.
        return DisplayUtils.dp2px(166);
    }

    public OnDrawerStateListener getOnDrawerStateListener() {
        return onDrawerStateListener;
    }

    public void setOnDrawerStateListener(OnDrawerStateListener onDrawerStateListener) {
        this.onDrawerStateListener = onDrawerStateListener;
    }

    public ISpDIYMenuPresenter getSpDIYMenuPresenter() {
        return iSpDIYMenuPresenter;
    }

    /**
     * Passes the sex to the category adapter, then has the presenter select category 4 for that
     * sex, so the part grid reloads for it.
     */
    public void setSex(int curSex) {
        categoryAdapter.setSex(curSex);
        iSpDIYMenuPresenter.onCategoryItemClick(4, curSex);
    }

    public void setDialogManager(IDialogManager iDialogManager) {
        if (iSpDIYMenuPresenter != null) {
            iSpDIYMenuPresenter.setDialogManager(iDialogManager);
        }
    }

    public void setOnAdClickListener(OnClickListener listener) {
        mAddClickListener = listener;
    }

    /**
     * The engine screen's controller; the parts chosen in the menu go to it as "partsChanged".
     */
    public void setSpDIYController(SpDIYController controller) {
        // The view registers on the default EventBus only for a non-null controller, and only
        // once. Passing null keeps any existing registration. After a detach, the view registers
        // again only through another call here.
        spDIYController = controller;
        if (controller != null && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setFragmentManage(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Opens the menu for the controller's character: "male" is sex 1, anything else sex 0.
     */
    public void setData() {
        // Throws if setSpDIYController has not been given a controller.
        setSex("male".equals(spDIYController.getModel().getGender()) ? 1 : 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCharacterEvent(SpCharacterChangeEvent event) {
        // Events of any other type, or events that arrive while no controller is set, are ignored.
        // A part change is sent on as a PARTS_CHANGED DIYEvent that carries the event's data and
        // this view as its source.
        if (spDIYController != null && event.type == SpCharacterChangeEvent.INT_TYPE_CHANGE_PART) {
            spDIYController.dispatchEvent(new DIYEvent(DIYEvent.PARTS_CHANGED, event.data, this));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in setSpDIYController, so the bus no longer delivers events
        // to a detached view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public interface OnDrawerStateListener {
        /**
         * Receives DRAWER_STATE_OPEN or DRAWER_STATE_CLOSE when an animation ends.
         */
        void onDrawerStateChanged(int drawerState);
    }
}
