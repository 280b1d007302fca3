/*
 * Shows a cloud resource package full screen with its title, thumbnail and price, and on Apply
 * either hands the resource on or buys it first. Both show() overloads store the package, resource
 * and origin, and init() fills the views. An Apply tap checks registration, then has_buy: a bought
 * package goes to getCloudRes(), and an unbought one goes through buyCloudRes() and
 * BuyCloudPackageApi, whose success callback also ends in getCloudRes(). From there the flow
 * either broadcasts the resource bundle, or, for outside-cloud use, creates a new draft through
 * CreateComicApi and startCreateActivity(). The Settings flag KEY_CREATACTIVITY_IS_RUNNING decides
 * whether CreateActivity is opened or the running one is reached by broadcast.
 */
package com.evneren.gugu.cloud.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.api.cloud.BuyCloudPackageApi;
import com.evneren.gugu.api.create.CreateComicApi;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.json2model.cloud.JMBuyCloudData;
import com.evneren.gugu.json2model.cloud.MyPackageCategory;
import com.evneren.gugu.json2model.cloud.PackageList;
import com.evneren.gugu.json2model.cloud.ResList;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.overlay.BaseDialog;
import com.evneren.gugu.widget.NewLoadingDialog;

public class CloudPreviewDialog extends BaseDialog
        implements
        View.OnClickListener,
        BuyCloudPackageApi.IBuyCloudPackageApiCallBack,
            NewLoadingDialog.OnDIYImportSuccess,
            CreateComicApi.ICreateComicCallback{

    private View apply;
    private ImageView back;
    private TextView title;
    private SimpleDraweeView simpleDraweeView;
    private TextView tvPrice;
    /**
     * Set by each show() call; onClick, buyCloudRes and getCloudBundle read it without a null
     * check, so show() must run before Apply is tapped.
     */
    private PackageList packageList;
    private ResList resList;
    private OnBackListener onBackListener;
    /**
     * Copied from packageList.getPrice() in show(); buyCloudRes compares the user's coins against
     * this value.
     */
    private int price;
    /**
     * FROM_DETAIL or FROM_SHEARCH from the five-argument show(), or -1 from the two-argument one,
     * which matches neither origin branch.
     */
    private int from;
    public final static int FROM_DETAIL = 1;
    public final static int FROM_SHEARCH = 2;
    /**
     * True sends Apply through draft creation and CreateActivity; false broadcasts the resource
     * directly.
     */
    private boolean isOutsideCloud;
    /**
     * Only needed as the owner of NewLoadingDialog; when it is null and DIY data is not yet
     * imported, Apply does nothing further.
     */
    private Activity activity;

    public CloudPreviewDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        final View mView = View.inflate(getContext(), R.layout.dialog_cloud_preview, null);
        setContentView(mView);
        // The height leaves out the status bar, so the dialog fills the screen below it.
        setWidthAndHeight(ScreenUtil.getWidthPixels(), ScreenUtil.
                getHeightPixels() - ScreenUtil.getStateBarHeight(getContext().getResources()));
        title = (TextView) mView.findViewById(R.id.title);
        tvPrice = (TextView) mView.findViewById(R.id.price);
        apply = mView.findViewById(R.id.apply);
        back = (ImageView) mView.findViewById(R.id.back);
        simpleDraweeView = (SimpleDraweeView) mView.findViewById(R.id.preview);
        if (TPUtil.bSpeicalPhone()) {
            TPUtil.setSpecialSimpleDraweeView(simpleDraweeView);
        }
        apply.setOnClickListener(this);
        back.setOnClickListener(this);

    }

    public void show(PackageList packageList, ResList resList) {
        this.packageList = packageList;
        this.price = packageList.getPrice();
        this.resList = resList;
        // The two-argument overload leaves isOutsideCloud and activity as they were set by any
        // earlier five-argument call.
        this.from = -1;
        init();
        show();
    }
    public void show(PackageList packageList, ResList resList,int from,boolean isOutsideCloud,Activity activity) {
        this.packageList = packageList;
        this.price = packageList.getPrice();
        this.resList = resList;
        this.from = from;
        this.isOutsideCloud = isOutsideCloud;
        this.activity = activity;
        init();
        show();
    }

    /**
     * With a null resList the views keep their previous content. The price is hidden when the
     * package is free or already bought. For example, price 30 with has_buy 0 shows "30".
     */
    private void init() {
        if (resList != null) {
            title.setText(resList.getTitle());
            simpleDraweeView.setImageURI(Uri.parse(TPUtil.
                    cloudSpliceUrl(resList.getThumbnail())));
            if (price == 0 || packageList.getHas_buy() == 1) {
                tvPrice.setVisibility(View.GONE);
            } else {
                tvPrice.setVisibility(View.VISIBLE);
                tvPrice.setText(String.valueOf(price));
            }
        }
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                dismiss();
                break;
            case R.id.apply:
                // Unregistered users are sent to TPUtil.open and nothing is bought or sent.
                if (!Settings.isRegistered()) {
                    TPUtil.open(getContext(), true);
                } else {
                    CreateUtils.trace(this, "Has_buy = " + packageList.getHas_buy());
                    if (packageList.getHas_buy() == 1) {
                        getCloudRes();
                    } else {
                        buyCloudRes();
                    }//用户没有购买过
                }
                break;
            default:

                break;
        }
    }

    /**
     * If DIY data is not imported, NewLoadingDialog receives this dialog as its import callback,
     * and onDIYImportSuccess later calls createComic(). If the data is already imported, the draft
     * is created at once.
     */
    private void openCreatActivityeady(){
        if(!Settings.hasDIYImported()){
            if(activity!=null){
                new NewLoadingDialog(activity,this);
            }


        }else{
            createComic();
        }
    }
    private void createComic(){
        // The progress dialog opened here is closed by whichever of the three CreateComicApi
        // callbacks fires.
        TPUtil.startProgressDialog(getContext().getResources().getString(R.string.loading), getContext(), false);
        new CreateComicApi(getContext(),this).createNewDraft();
    }

    /**
     * Registers the new draft with UserDraftManager, then either opens CreateActivity or
     * broadcasts to the running one. onBack is skipped here only when the editor runs and the
     * origin is FROM_DETAIL, because sendCloudRes then calls it itself, so it still fires once.
     * The dialog is dismissed here only when a listener is set. A flag value other than TRUE or
     * FALSE leads to neither branch.
     */
    private void startCreateActivity(comics comic) {
        CreateUtils.trace(this, "startCreateActivity() " + comic);
        UserDraftManager.getInstance().updateComic(comic);
        String isRunning = Settings.getVal(Constants.KEY_CREATACTIVITY_IS_RUNNING, Constants.FALSE);
        if (onBackListener != null) {
            if (!(isRunning.equals(Constants.TRUE) && from == FROM_DETAIL)) {
                onBackListener.onBack();
            }
            dismiss();
        }
        if (isRunning.equals(Constants.FALSE)) {
            // The flag is set before the activity opens, so a later Apply goes down the broadcast
            // branch instead of opening a second editor.
            Settings.setVal(Constants.KEY_CREATACTIVITY_IS_RUNNING, Constants.TRUE);
            CreateUtils.trace(this, "startCreateActivity() false");
            CreateActivity.open(getContext(), comic.getId(), comic.getTitle(), comic.getData_json(), false, getCloudBundle());
        } else if (isRunning.equals(Constants.TRUE)) {
            CreateUtils.trace(this, "startCreateActivity() true");
            sendCloudRes();
        }

    }

    /**
     * Single join point for the bought path and the post-purchase path.
     */
    private void getCloudRes() {
        if(isOutsideCloud){
            openCreatActivityeady();
        }else{
            sendCloudRes();
        }
    }

    /**
     * Dismisses first. FROM_DETAIL calls onBack, and FROM_SHEARCH broadcasts type 16, which
     * CloudSearchContentDialog.onMessage answers by closing itself. Every origin, including -1,
     * then broadcasts type 11 with the resource bundle.
     */
    private void sendCloudRes() {
        dismiss();
        CreateUtils.trace(this, "getCloudRes() resList = " + resList.toString())
        ;
        Bundle bundle = getCloudBundle();
        if (from == FROM_DETAIL) {
            if (onBackListener != null) {
                onBackListener.onBack();
            }
        }
        if (from == FROM_SHEARCH)
            ReceiverUtils.sendReceiver(16, null);
        ReceiverUtils.sendReceiver(11, bundle);
    }

    /**
     * Copies the package fields into a MyPackageCategoryData, turning numeric ids and the price
     * into strings. It stores that under "cloud_data" and the ResList under "cloud_reslist". The
     * same bundle goes both to the type 11 broadcast and to CreateActivity.open.
     */
    @NonNull
    private Bundle getCloudBundle() {
        Bundle bundle = new Bundle();
        MyPackageCategory.MyPackageCategoryData cloudData = new MyPackageCategory().new MyPackageCategoryData();
        cloudData.setPackage_id(String.valueOf(packageList.getPackage_id()));
        cloudData.setName(packageList.getName());
        cloudData.setCloud_columns_id(packageList.getCloud_columns_id());
        cloudData.setSp_type(String.valueOf(packageList.getSp_type()));
        cloudData.setItem_id(String.valueOf(packageList.getItem_id()));
        cloudData.setItem_id(String.valueOf(packageList.getItem_id()));
        cloudData.setTitle_image(packageList.getTitle_image());
        cloudData.setPrice(String.valueOf(packageList.getPrice()));
        cloudData.setWriter_image(packageList.getWrite_image());
        cloudData.setWriter_name(packageList.getWrite_name());
        cloudData.setCategory_id(packageList.getCategory_id());

        bundle.putSerializable("cloud_data", cloudData);
        bundle.putSerializable("cloud_reslist", resList);
        return bundle;
    }

    private void buyCloudRes() {
        int resId = resList.getRes_id();
        CreateUtils.trace(this, "buyCloudRes() resId = " + resId);
        // Strictly less blocks the purchase: 20 coins against a price of 30 only traces the
        // failure text, while 30 coins against 30 sends the request.
        if (TPUtil.getUserProfile().getCoins() < price) {
            CreateUtils.trace(this, "buyCloudRes() 购买失败(金币不足) resId= " + resId, getContext().getResources().getString(R.string.ha_award_failure));
        } else {
            int package_id = packageList.getPackage_id();
            CreateUtils.trace(this, "buyCloudRes() 开始购买 packageId= " + package_id);
            new BuyCloudPackageApi(getContext()).buyCloudPackage(package_id,this);
        }
    }

    @Override
    public void onBuyCloudPackageApiSucceed(JMBuyCloudData jmBuyCloudData) {
        // Continues only when the server message equals this exact text; any other message ends
        // the flow silently. The returned coin balance replaces the cached profile's balance and
        // is saved before getCloudRes() runs.
        if ("购买成功".equals(jmBuyCloudData.getMessage().getMessage())) {
            int coins = jmBuyCloudData.getData().getAsset().getCoins();
            CreateUtils.trace(this, "buyCloudRes() 购买成功,余额coins = " + coins);
            user u = TPUtil.getUserProfile();
            u.setCoins(coins);
            Settings.setUserProfile(u);
            getCloudRes();
        }
    }

    @Override
    public void onBuyCloudPackageApiNetworkError() {
        CreateUtils.trace(this, "onMyPackageCategoryNetworkError==", getContext().getResources().getString(R.string.common_network_error));
    }

    @Override
    public void onBuyCloudPackageApiServiceError() {
        CreateUtils.trace(this, "onPackageInfoStaticServiceError==", getContext().getResources().getString(R.string.common_api_failure));
    }

    @Override
    public void onDIYImportSuccess() {
        createComic();
    }



    @Override
    public void onCreateComicServiceError() {
        TPUtil.stopProgressDialog();
        CreateUtils.trace(this, "onCreateComicServiceError==", getContext().getResources().getString(R.string.common_api_failure));
    }

    @Override
    public void onCreateComicSuccess(comics comic) {
        CreateUtils.trace(this, "onCreateComicSuccess() " + comic);
        TPUtil.stopProgressDialog();
        startCreateActivity(comic);
    }

    @Override
    public void onCreateComicNetworkError() {
        TPUtil.stopProgressDialog();
        CreateUtils.trace(this, "onCreateComicNetworkError==", getContext().getResources().getString(R.string.common_network_error));
    }

    /**
     * Called by the dialog when it hands off a resource, following the origin rules in
     * startCreateActivity and sendCloudRes.
     */
    public interface OnBackListener {
        void onBack();
    }
}
