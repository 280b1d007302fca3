/*
 * Shows the contents of one static cloud package as a grid of resources in a full-screen dialog.
 * show(packageId) registers for app broadcasts, fetches the package through PackageInfoStaticApi
 * and displays the user's coin count; the success callback sets the title and fills or empties the
 * grid. Tapping a resource opens CloudPreviewDialog, whose back callback also closes this dialog.
 * Closing, whether from the back button, the preview or broadcast 14, goes through back(), where
 * from decides whether the search listener runs or the host activity finishes.
 */
package com.evneren.gugu.cloud.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.api.cloud.PackageInfoStaticApi;
import com.evneren.gugu.cloud.adapter.CloudDetailAdapter;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.cloud.PackageList;
import com.evneren.gugu.json2model.cloud.ResList;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.overlay.BaseDialog;

import java.util.List;

public class CloudDetailDialog extends BaseDialog implements PackageInfoStaticApi.IPackageInfoStaticApiCallBack, AdapterView.OnItemClickListener, View.OnClickListener,
        ReceiverUtils.MessageReceiver {

    private GridView gridView;
    private List<ResList> res_list;
    private CloudDetailAdapter adapter;
    private PackageInfoStaticApi packageInfoStaticApi;
    /**
     * Id passed to PackageInfoStaticApi; replaced on every show call.
     */
    private int packageId;
    private int price;
    private TextView title;
    private TextView coins;
    /**
     * Last loaded package, passed whole to the preview dialog together with the tapped resource.
     */
    private PackageList packageList;
    private OnBackListener onBackListener;
    private ImageView back;
    private CloudPreviewDialog previewDialog;

    /**
     * Entry point, one of the FROM_ constants or -1 when opened without one.
     */
    private int from = -1;
    private Activity activity;
    public static final int FROM_HOME_BANNER = 1;
    public static final int FROM_CLOUD_ACTIVITY = 2;
    public static final int FROM_TOPIC = 3;
    public static final int FROM_SEARCH = 4;

    public CloudDetailDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View mView = View.inflate(getContext(), R.layout.dialog_cloud_detail, null);
        setContentView(mView);
        setWidthAndHeight(ScreenUtil.getWidthPixels(), ScreenUtil.getHeightPixels() - ScreenUtil.getStateBarHeight(getContext().getResources()));
        back = (ImageView) mView.findViewById(R.id.back);
        gridView = (GridView) mView.findViewById(R.id.gridView);
        title = (TextView) mView.findViewById(R.id.title);
        coins = (TextView) mView.findViewById(R.id.coins);
        packageInfoStaticApi = new PackageInfoStaticApi(getContext());
        back.setOnClickListener(this);
    }

    /** packageId：资源包ID */

    public void show(int packageId) {
        // Registers for broadcasts on each show; onMessage acts on type 14.
        ReceiverUtils.addReceiver(this);
        this.packageId = packageId;
        init();
        show();
        // The coin count comes from the stored profile at show time and is not refreshed in this
        // dialog afterwards.
        coins.setText(String.valueOf(TPUtil.getUserProfile().getCoins()));
    }

    /**
     * Sets the source and host activity before loading, since back() and onItemClick read them.
     */
    public void show(int packageId, int from, Activity activity) {
        this.from = from;
        this.activity = activity;
        show(packageId);
    }

    private void back() {
        dismiss();
        // Search entry hands control to the listener and cloud activity entry finishes the
        // activity; other sources only dismiss.
        if (from == FROM_SEARCH && onBackListener != null) {
            onBackListener.onBack();
        } else if (from == FROM_CLOUD_ACTIVITY && activity != null) {
            activity.finish();
        }
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    /** 初始化 */
    private void init() {
        initData();
    }

    /** 接收数据 */
    private void initData() {
        TPUtil.startProgressDialog(getContext().getResources().getString(R.string.loading), getContext(), false);
        packageInfoStaticApi.packageInfoStatic(packageId, this);
    }

    /** 设置数据 */
    private void setData() {
        // 图片适配
        if (adapter == null) {
            // Created once with a 70 dp item size; later loads reuse it by replacing its contents.
            adapter = new CloudDetailAdapter(getContext(), res_list, ScreenUtil.dpToPx(70.0F));
        } else {
            adapter.clear();
            adapter.addAll(res_list);
        }
        // The item listener is attached here, so grid items respond only after a non-empty load.
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    private void setTitleText(String name) {
        title.setText(name);
    }

    /**
     * 静态云包加载成功
     */
    @Override
    public void onPackageInfoStaticSucceed(PackageList data) {
        TPUtil.stopProgressDialog();
        setTitleText(data.getName());
        packageList = data;
        price = data.getPrice();
        res_list = data.getRes_list();
        // On a null or empty list the grid is emptied, while the title and price are still
        // updated.
        if (res_list == null || res_list.size() == 0) {
            CreateUtils.trace(this, "onPackageInfoStaticSucceed() res_list = null");
            if (adapter != null) {
                adapter.clear();
            }
        } else {
            setData();
        }
    }

    @Override
    public void onPackageInfoStaticNetworkError() {
        // On failure only the progress dialog closes; the title and grid keep any earlier content.
        TPUtil.stopProgressDialog();
    }

    @Override
    public void onPackageInfoStaticServiceError() {
        TPUtil.stopProgressDialog();
    }

    /** 打开云包预览 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        previewDialog = new CloudPreviewDialog(getContext());
        // The fourth argument is false with no source or the search source and true for every
        // other source; in both cases the preview's back also closes this dialog.
        if (from == -1 || from == FROM_SEARCH) {
            previewDialog.show(packageList, res_list.get(position), 1, false, activity);
            previewDialog.setOnBackListener(new CloudPreviewDialog.OnBackListener() {

                @Override
                public void onBack() {
                    back();
                }
            });
        } else {
            previewDialog.show(packageList, res_list.get(position), 1, true, activity);
            previewDialog.setOnBackListener(new CloudPreviewDialog.OnBackListener() {

                @Override
                public void onBack() {
                    back();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        back();
    }

    @Override
    public void onMessage(int receiverType, Bundle data) {
        switch (receiverType) {
        // Type 14 closes the dialog like the back button; other types are ignored.
        case 14:
            back();
            break;
        }
    }

    public interface OnBackListener {
        void onBack();
    }
}
