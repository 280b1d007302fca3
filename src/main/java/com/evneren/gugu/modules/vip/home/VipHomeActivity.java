/*
 * Builds the VIP home screen: a three-column grid of privileges, a full-width header showing the
 * member's VIP info, a footer, a loading/error overlay and an optional activity-description bar.
 * Taps on the title bar, header and grid go to the presenter, which calls back into this
 * activity's View methods to update the screen or navigate. Loading starts in onCreate through
 * fetchAll, which fills the grid first and then the VIP info. After a purchase, a VipPrice event
 * on the default EventBus makes the presenter reload the VIP info.
 */
package com.evneren.gugu.modules.vip.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.vip.home.data.VipInfo;
import com.evneren.gugu.modules.vip.home.data.VipPrivilege;
import com.evneren.gugu.modules.vip.home.view.ReturnInfoDialog;
import com.evneren.gugu.modules.vip.home.view.VipHomeFooterView;
import com.evneren.gugu.modules.vip.home.view.VipHomeHeaderView;
import com.evneren.gugu.modules.vip.home.view.VipHomePrivilegeAdapter;
import com.evneren.gugu.modules.vip.privilegelist.PrivilegeListActivity;
import com.evneren.gugu.modules.vip.record.VipRecordActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the contract's View for the VipHomePresenter created in onCreate, and hands that
 * presenter this activity through getHost.
 */
public class VipHomeActivity extends BaseActivity implements VipHomeContract.View {
    private ComicLoadingWidget mLoadingView;
    private RecyclerView mRecyclerView;
    private VipHomeContract.Presenter mPresenter;
    /**
     * The header and footer views added to this adapter in initView become its first and last
     * rows, and setVipGridData's span lookup depends on that layout.
     */
    private VipHomePrivilegeAdapter mAdapter;
    private TextView mvActivityDesc;
    private View vActivityDesc;
    private VipHomeHeaderView mHeaderView;
    private VipHomeFooterView mFooterView;

    /**
     * No extras are passed because all data is fetched after the screen is created.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, VipHomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_home);
        mPresenter = new VipHomePresenter(this);
        // initView must run before initData, because fetchAll calls showLoading(true) straight
        // away and that uses mLoadingView, which is set in initView.
        initView();
        initData();
        // EventBus throws if the same subscriber registers twice, so registration is guarded;
        // being registered is what lets onEditorEvent receive purchase results.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops purchase events from reaching the destroyed
        // activity and drops the bus's reference to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void initView() {
        final TextActionTitleBar vTitleBar = (TextActionTitleBar) findViewById(R.id.title_bar);
        vTitleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        vTitleBar.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.openVipRecode();
            }
        });
        vActivityDesc = findViewById(R.id.ll_activity_desc);
        mvActivityDesc = (TextView) findViewById(R.id.mv_activity_desc);
        mLoadingView = (ComicLoadingWidget) findViewById(R.id.loading_view);

        mHeaderView = new VipHomeHeaderView(this);
        mHeaderView.setOnActionListener(new VipHomeHeaderView.OnActionListener() {
            @Override
            public void onBuy(View v) {
                // Each header handler sends its own analytics event before the presenter opens the
                // purchase dialog; the two handlers differ only in the event id and the presenter
                // method.
                AnalyticsUtil.trackEvent("w222");
                mPresenter.openBuyVipDialog();
            }

            @Override
            public void onRenew(View v) {
                AnalyticsUtil.trackEvent("w223");
                mPresenter.openBuyVipRenewDialog();
            }

            @Override
            public void onReturnInfoClick(@NonNull VipInfo.ReturnInfo returnInfo) {
                mPresenter.openReturnInfoDialog(returnInfo);
            }

            @Override
            public void onReturnInfoClosed() {
                mPresenter.closeReturnInfo();
            }
        });
        mAdapter = new VipHomePrivilegeAdapter();
        mAdapter.addHeaderView(mHeaderView);
        mFooterView = new VipHomeFooterView(this);
        mAdapter.addFooterView(mFooterView);
        mAdapter.setOnItemClickListener(new VipHomePrivilegeAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, VipPrivilege item) {
                mPresenter.openPrivilegeDetail(item);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // No layout manager is set here; setVipGridData installs the grid layout once the
        // privileges arrive.
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initData() {
        mPresenter.fetchAll(true);
    }

    @Override
    public void setVipInfo(@Nullable VipInfo vipInfo) {
        // Masking works on the adapter's current list, so it only takes effect if setVipGridData
        // has already filled it; fetchAll arranges this by loading VipInfo only after the
        // privilege list.
        List<VipPrivilege> vp = mAdapter.getData();
        // A null vipInfo still reaches the header, with a privilege count of 0.
        mHeaderView.setVipInfo(vipInfo, vipInfo != null ? vipInfo.privilegeNum : 0);
        // When the info is non-empty and isClocked, the first privilege with id 1 is flagged
        // masked and the list is set again so the adapter redraws it; the other privileges are
        // left unchanged.
        if (vipInfo != null && !vipInfo.isNull() && vipInfo.isClocked()) {
            if (vp != null && vp.size() > 0) {
                for (VipPrivilege privilege : vp) {
                    if (privilege.id == 1) {
                        privilege.masked = true;
                        break;
                    }
                }
            }
            mAdapter.setData(vp);
        }
        // The activity-description bar is shown only when activity_desc is non-empty, and it is
        // hidden otherwise, including when vipInfo is null.
        if (vipInfo != null && !TextUtils.isEmpty(vipInfo.activity_desc)) {
            vActivityDesc.setVisibility(View.VISIBLE);
            mvActivityDesc.setText(vipInfo.activity_desc);
        } else {
            vActivityDesc.setVisibility(View.GONE);
        }
    }

    @Override
    public void showReturnInfoDialog(@NonNull VipInfo.ReturnInfo info) {
        new ReturnInfoDialog(this, info).show();
    }

    @Override
    public void navigateToVipRecordPage() {
        VipRecordActivity.open(this);
    }

    @Override
    public void showByVipDialog() {
        BuyVipDialogFragment.show(getSupportFragmentManager());
    }

    @Override
    public void showRenewVipDialog() {
        // Renewal opens the same BuyVipDialogFragment as a first purchase.
        BuyVipDialogFragment.show(getSupportFragmentManager());
    }

    // 购买成功的回调
    @Subscribe
    public void onEditorEvent(VipPrice vipPrice) {
        // A null VipPrice is ignored; otherwise the presenter routes the event back to
        // showBuyVipSuccess.
        if (vipPrice != null) {
            mPresenter.notifyBuyViewSuccess();
        }
    }

    @Override
    public void setVipGridData(@NonNull final List<VipPrivilege> vipPrivileges) {
        // The layout manager is rebuilt on each call so the lookup captures the current list.
        // Position 0 (header) and position size + 1 (footer) take all three columns, and each
        // privilege takes one. With 5 privileges, positions 1–5 are cells and position 6 is the
        // footer.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0 || position == vipPrivileges.size() + 1) {
                    return 3;
                }
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter.setData(vipPrivileges);
    }

    @Override
    public void navigateToPrivilegeDetailPage(@NonNull VipPrivilege vipPrivilege) {
        // The detail page gets the adapter's whole list together with the tapped item.
        PrivilegeListActivity.open(this, mAdapter.getData(), vipPrivilege);
    }

    @Override
    public void showLoading(boolean show) {
        // Visibility is only changed when it differs from the target; setComicLoading runs on
        // every show, with 0 as its first argument where showError passes 1.
        if (show) {
            if (mLoadingView.getVisibility() != View.VISIBLE) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
            mLoadingView.setComicLoading(0, 0, 0);
        } else {
            if (mLoadingView.getVisibility() != View.GONE) {
                mLoadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showError(@NonNull String message) {
        // The message text is not displayed. The overlay switches to its error state, and its
        // retry button reruns the full fetch with progress.
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        mLoadingView.setComicLoading(1, 0, 0);
        mLoadingView.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                mPresenter.fetchAll(true);
            }
        });
    }

    @Override
    public void showBuyVipSuccess() {
        // Only the VIP info is reloaded after a purchase; the privilege grid keeps its current
        // data.
        mPresenter.loadVipInfo();
    }

    @Override
    public Activity getHost() {
        // This is the Activity that the presenter builds MyVipApi with.
        return this;
    }

    @Override
    public String getPageName() {
        return "5hy";
    }
}
