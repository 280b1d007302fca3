/*
 * Full-screen dialog that lists the resources of one cloud package in a grid. show(packageId)
 * registers for events and requests the package details. The dialog itself appears only when that
 * request succeeds, through the callback's no-arg show(). Selecting a grid item posts a preview
 * event with the package and that resource. CloudShopEvent type 2 refreshes the coin count and
 * type 0 closes the dialog. An internal dismiss listener unregisters from EventBus and then
 * forwards to any listener the caller supplied.
 */
package com.evneren.gugu.modules.cloud.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.json2model.cloud.PackageList;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.modules.cloud.adapter.CloudDetailAdapter;
import com.evneren.gugu.modules.cloud.api.CloudShopApi;
import com.evneren.gugu.modules.cloud.event.CloudPreviewEvent;
import com.evneren.gugu.modules.cloud.event.CloudShopEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudDetailDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    private BackTitleBar titleBarView;
    private GridView gvContent;
    private CloudDetailAdapter adapter;
    private TextView tvCoins;
    private int packageId;
    private List<ResList> res_list;
    private DialogInterface.OnDismissListener onDismissListener;
    private PackageList packageList;
    private SingleTypeCallback<PackageList> packageInfoCallback;

    public CloudDetailDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // 设置Dialog为全屏显示
        setContentView(R.layout.dialog_cloud_detail);
        // The height leaves room for the status bar. For example, a 1920px screen with a 72px
        // status bar gives a 1848px-tall dialog.
        setWidthAndHeight(ScreenUtil.getWidthPixels(), ScreenUtil.getHeightPixels() - ScreenUtil.getStateBarHeight(getContext().getResources()));

        titleBarView = (BackTitleBar) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        gvContent = (GridView) findViewById(R.id.gridView);
        tvCoins = (TextView) findViewById(R.id.tv_coins);

        // The listener is set through super because this class overrides setOnDismissListener to
        // store the caller's listener only. Calling the override here would leave the unregister
        // step out.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (EventBus.getDefault().isRegistered(CloudDetailDialog.this)) {
                    EventBus.getDefault().unregister(CloudDetailDialog.this);
                }
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialog);
                }
            }
        });
    }

    public void show(int packageId) {
        this.packageId = packageId;
        initData();
        // The coin count is filled from the wallet at once, before the package request returns.
        tvCoins.setText(String.valueOf(Wallet.get().getCoins()));

        // The registration check makes repeated show(int) calls harmless. The dismiss listener
        // undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initData() {
        // The callback is built once and reused for every later show(int) on this dialog.
        if (packageInfoCallback == null) {
            packageInfoCallback = new SingleTypeCallback<PackageList>(null) {

                @Override
                protected void onStart() {
                    showLoadingDialog(GuGuContextUtil.getApplication().getString(R.string.loading), false);
                }

                @Override
                public void onSuccess(PackageList info) {
                    dismissLoadingDialog();
                    setData(info);
                    // This is the base dialog's no-arg show(), not show(int). It is reached only
                    // on success, so a failed request leaves the dialog hidden.
                    show();
                }

                @Override
                public void onFail(String message) {
                    dismissLoadingDialog();
                }
            };
        }
        CloudShopApi.getPackageInfoStatic(String.valueOf(packageId), packageInfoCallback);
    }

    private void setData(PackageList info) {
        setTitleText(info.getName());

        this.packageList = info;
        // Title and packageList are updated even when the list turns out empty. In that case the
        // grid keeps whatever it showed before.
        res_list = info.getRes_list();
        if (res_list == null || res_list.size() == 0) {
            CreateUtils.trace(this, "onPackageInfoStaticSucceed() res_list = null");
            return;
        }
        if (adapter == null) {
            // The first load creates the adapter with 70dp converted to pixels. Later loads
            // replace its contents in place, and notify it so the grid redraws.
            adapter = new CloudDetailAdapter(getContext(), res_list, ScreenUtil.dpToPx(70f));
            gvContent.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(res_list);
            adapter.notifyDataSetChanged();
        }
        gvContent.setOnItemClickListener(this);
    }

    private void setTitleText(String name) {
        titleBarView.setTitle(name);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes res_list, which is the same list the adapter was last filled from.
        EventBus.getDefault().post(new CloudPreviewEvent(packageList, res_list.get(position)));
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        // Only stores the listener. The internal listener set in initView calls it after
        // unregistering from EventBus.
        this.onDismissListener = listener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudShopEvent(CloudShopEvent event) {
        // Types other than 2 and 0, such as the 3 posted by CloudBuyAllDialog, are ignored here.
        switch (event.type) {
            case 2:
                tvCoins.setText(String.valueOf(Wallet.get().getCoins()));
                break;
            case 0:
                this.dismiss();
                break;
        }
    }
}
