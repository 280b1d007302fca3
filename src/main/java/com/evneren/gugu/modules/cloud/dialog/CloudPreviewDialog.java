/*
 * Shows a full-screen preview of one cloud resource package and lets the user apply it or buy it.
 * show(PackageList, ResList) stores the package and its resources, and init() fills the title, the
 * thumbnail, the price label and the ScenePreviewView pager. The apply button first requires a
 * registered user and clears the package's "new" tag, then branches on has_buy. Buying calls
 * CloudShopApi, refreshes the Wallet and marks the package bought. Applying closes the shop
 * screens through a CloudShopEvent and hands the atom under the current pager page, paired with a
 * ResourceType taken from the category id, to the callback, the open editor or a new comic.
 */
package com.evneren.gugu.modules.cloud.dialog;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.json2model.cloud.MyPackageCategoryData;
import com.evneren.gugu.common.json2model.cloud.PackageList;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.modules.cloud.api.CloudShopApi;
import com.evneren.gugu.modules.cloud.domain.BuyCloudData;
import com.evneren.gugu.modules.cloud.event.CloudShopEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.creation.CreationActivity;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.creation.event.ShopEvent;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CloudPreviewDialog extends BaseDialog implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvPrice;
    private ImageView ivBack;
    private View apply;
    private ScenePreviewView scenePreviewView;
    private SimpleDraweeView sdvPreview;

    private PackageList packageList;
    private ResList resList;
    /**
     * Taken from getDiscount_cost() in show(), not from getPrice(); zero marks a free package, so
     * a successful purchase applies it at once instead of refreshing the view.
     */
    private int price;
    /**
     * Optional; when set, it receives the chosen type and atom in place of the EventBus and
     * CreationPresenter delivery in openCreateActivity().
     */
    private OnResultCallback<Pair<ResourceType, ResourceInfoAtom>> callback;
    /**
     * Kept so DiamondLackUtils gets the context the dialog was built with when a purchase fails.
     */
    private Context context;

    public CloudPreviewDialog(Context context) {
        super(context);

        this.context = context;
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.dialog_cloud_preview, null);
        setContentView(view);

        // The height is the screen height minus the status bar, so the dialog fills the area below
        // the status bar.
        setWidthAndHeight(ScreenUtil.getWidthPixels(), (ScreenUtil.getHeightPixels() - ScreenUtil.getStateBarHeight(getContext().getResources())));

        tvTitle = (TextView) view.findViewById(R.id.title);
        tvPrice = (TextView) view.findViewById(R.id.price);
        apply = view.findViewById(R.id.apply);
        ivBack = (ImageView) view.findViewById(R.id.back);
        sdvPreview = (SimpleDraweeView) view.findViewById(R.id.preview);
        scenePreviewView = (ScenePreviewView) findViewById(R.id.scene_preview);

        apply.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    /**
     * Use this overload rather than plain show(): init(), onClick() and the purchase flow all read
     * packageList, which must be non-null here because its discount cost is read at once.
     */
    public void show(PackageList packageList, ResList resList) {
        this.packageList = packageList;
        this.price = packageList.getDiscount_cost();
        this.resList = resList;
        init();
        show();
    }

    private void init() {
        // Without a resource list the views keep whatever they showed before, yet the dialog is
        // still shown.
        if(resList == null) {
            return;
        }
        tvTitle.setText(resList.getTitle());

        List<ResourceInfoAtom> list = new ArrayList<>();
        // Each resource atom becomes a ResourceInfoAtom that carries the list-wide block size, and
        // the atoms go to the pager in list order.
        for (ResList.ResatomList item : resList.getResatom_list()) {
            ResourceInfoAtom resource = new ResourceInfoAtom(
                    item.getResatom_id(),
                    item.getName(),
                    item.getFilename(),
                    item.getData(),
                    item.getIs_animated(),
                    item.getFrames(),
                    item.getFps(),
                    item.getBound_x(),
                    item.getBound_y(),
                    item.getDefault_x(),
                    item.getDefault_y(),
                    item.getLimit(),
                    resList.getBlock_size());
            list.add(resource);
        }
        scenePreviewView.changeData(list);
        // The thumbnail is requested at a 160dp square, converted to pixels for the current
        // screen.
        Uri qiniuUrl = QiniuUtil.fixQiniuPublicUrl(resList.getThumbnail(), ScreenUtil.dpToPx(160.0F), ScreenUtil.dpToPx(160.0F));
        sdvPreview.setImageURI(qiniuUrl);

        // The price is only shown for paid packages that have not been bought yet
        if(price == 0 || packageList.getHas_buy() == 1) {
            tvPrice.setVisibility(View.GONE);
        } else {
            tvPrice.setVisibility(View.VISIBLE);
            tvPrice.setText(String.valueOf(price));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply:
                // Unregistered users are sent to the welcome screen, and nothing is bought or
                // applied.
                if(!Settings.isRegistered()) {
                    WelcomeActivity.openWelcome(getContext(), true);
                    return;
                }
                // Clear the "new" tag of the package
                if(packageList.getHas_new() == 1) {
                    // The tag-clearing request is sent without waiting for its result, so the
                    // apply or buy step below runs whatever the answer.
                    Request.build("?m=Api&c=CloudPackage&a=click_package_del_new_tag")
                            .addBodyParams("package_id", String.valueOf(packageList.getPackage_id()))
                            .sendRequest();
                }
                CreateUtils.trace(this, "Has_buy = " + packageList.getHas_buy());
                // has_buy equal to 1 means the package is owned; any other value starts a
                // purchase.
                if(packageList.getHas_buy() == 1) {
                    // use
                    useCloudRes();
                } else {
                    buyCloudRes();
                }
                break;
            case R.id.back:
                dismiss();
                break;
        }
    }

    private void useCloudRes() {
        CreateUtils.trace(this, "useCloudRes()");
        openCreateActivity();
    }

    /**
     * Posting CloudShopEvent type 0 also dismisses CloudSearchDialog, which closes itself on that
     * type.
     */
    private void sendCloudRes(){
        dismiss();
        CreateUtils.trace(this, "useCloudRes() resList = " + resList.toString());

        createCloudBundle();
        // Ask the shop screens to close
        EventBus.getDefault().post(new CloudShopEvent<>(0));
    }

    /**
     * Copies the package fields into a MyPackageCategoryData, turning numeric ids and the price
     * into strings, and stores it with the resource list under two serializable keys.
     */
    @NonNull
    private Bundle createCloudBundle() {
        Bundle bundle = new Bundle();

        MyPackageCategoryData data = new MyPackageCategoryData();
        data.setPackage_id(String.valueOf(packageList.getPackage_id()));
        data.setName(packageList.getName());
        data.setCloud_columns_id(packageList.getCloud_columns_id());
        data.setSp_type(String.valueOf(packageList.getSp_type()));
        data.setItem_id(String.valueOf(packageList.getItem_id()));
        data.setItem_id(String.valueOf(packageList.getItem_id()));
        data.setTitle_image(packageList.getTitle_image());
        data.setPrice(String.valueOf(packageList.getPrice()));
        data.setWriter_image(packageList.getWrite_image());
        data.setWriter_name(packageList.getWrite_name());
        data.setCategory_id(packageList.getCategory_id());
        data.setBlock_size(packageList.getBlock_size());

        bundle.putSerializable("extra_cloud_data", data);
        bundle.putSerializable("extra_cloud_res_list", resList);
        return bundle;
    }

    private void openCreateActivity() {
        dismiss();

        // Map the package category to the resource type used by the editor
        ResourceType type = ResourceType.MATERIAL;
        // Category ids 10 to 14 pick a type; any other parsed value keeps the MATERIAL default, so
        // "12" gives LABEL and "13", like "11", gives MATERIAL.
        switch (TypeParseUtil.parseInt(packageList.getCategory_id())) {
            case 10:
                type = ResourceType.SCENE;
                break;

            case 11:
            case 13:
                type = ResourceType.MATERIAL;
                break;

            case 12:
                type = ResourceType.LABEL;
                break;

            case 14:
                type = ResourceType.FG;
                break;
        }

        // The selection is read only after the dialog is dismissed and the close event is posted.
        sendCloudRes();

        ResourceInfoAtom item = scenePreviewView.getCurrentSelected();
        // If getCurrentSelected() returns null, nothing is delivered, even though the dialog is
        // already closed.
        if (item == null) {
            return;
        }

        if (callback != null) {
            callback.onResult(Pair.create(type, item));
        } else {
            // When the editor is the current activity it receives a ShopEvent; otherwise
            // CreationPresenter starts a new comic from the item.
            if (GuGuContextUtil.get().getCurrentActivity() instanceof CreationActivity) {
                EventBus.getDefault().post(new ShopEvent(type.name(), item));
            } else {
                CreationPresenter.createComicForShop(new ContextProxy(getContext()), type.name(), item);
            }
        }
    }

    /**
     * Returns this so the call can be chained before show(PackageList, ResList).
     */
    public CloudPreviewDialog setCallback(OnResultCallback<Pair<ResourceType, ResourceInfoAtom>> callback) {
        this.callback = callback;
        return this;
    }

    private void buyCloudRes() {
        CloudShopApi.buyCloudPackage(packageList.getPackage_id(),
                new SingleTypeCallback<BuyCloudData>(null) {
                    @Override
                    protected void onStart() {
                        // The loading dialog opened here is closed in onFinally().
                        showLoadingDialog();
                    }

                    @Override
                    public void onSuccess(final BuyCloudData data) {
                        int coins = data.getAsset().getCoins();
                        // The Wallet takes the coin and gem balances returned by the server, and
                        // CloudShopEvent type 2 passes the same asset on to other subscribers.
                        Wallet.get().updateCoins(data.getAsset().getCoins());
                        Wallet.get().updateGems(data.getAsset().getGems());
                        EventBus.getDefault().post(new CloudShopEvent<>(2, data.getAsset()));
                        // Marked bought locally, so the next apply click takes the use path and
                        // init() hides the price label.
                        packageList.setHas_buy(1);
                        if(price == 0) {
                            // Free packages are applied right away
                            useCloudRes();
                         } else {
                            init();
                            CreateUtils.trace(CloudPreviewDialog.this,
                                    "buyCloudRes() \u8d2d\u4e70\u6210\u529f,\u4f59\u989dcoins = " + coins,
                                    GuGuContextUtil.getApplication().getString(R.string.buy_succeed));
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        CreateUtils.trace(this, message);
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        super.onFail(e, msg);
                        // The exception goes to DiamondLackUtils along with the stored context,
                        // after the base class has handled it.
                        DiamondLackUtils.onShowDialog(context, e);
                    }

                    @Override
                    protected void onFinally() {
                        dismissLoadingDialog();
                    }

                    @Override
                    protected boolean isGlobalHandleUnknownErrorCode() {
                        return false;
                    }
                });
    }
}
