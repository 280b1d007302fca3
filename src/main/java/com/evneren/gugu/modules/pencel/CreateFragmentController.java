/*
 * Runs the create screen: it loads the match list and then the shop list into the view handler,
 * and answers view actions by opening comic, serials, character, shop and match screens. A refresh
 * is a chain of two requests in a fixed order. The match-list request runs first and, whether it
 * succeeds or fails, starts the shop-list request, whose callbacks close the loading dialog and
 * end the view's refresh. Shop dialogs and screens opened for a result lead back into that same
 * refresh, so closing them reloads both lists. All view and host access goes through the inherited
 * mViewHandler.
 */
package com.evneren.gugu.modules.pencel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.cloud.fragment.CloudDialogFragment;
import com.evneren.gugu.modules.create.activity.CreateActivity;
import com.evneren.gugu.modules.create.activity.DIYPrepareActivity;
import com.evneren.gugu.modules.create.api.CreateApi;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.manager.UserDraftManager;
import com.evneren.gugu.modules.match.ComicMatchDetailActivity;
import com.evneren.gugu.modules.pencel.api.CreateMatchListApi;
import com.evneren.gugu.modules.pencel.api.CreateShopListApi;
import com.evneren.gugu.modules.pencel.model.CreateMatchData;
import com.evneren.gugu.modules.pencel.model.CreateMaterialData;
import com.evneren.gugu.modules.pencel.model.CreateSturct;
import com.evneren.gugu.modules.serials.AddSerialsActivity;
import com.evneren.gugu.modules.serials.activity.ComicSerialsActivity;
import com.evneren.gugu.modules.spdiy.activity.SpDIYPrepareActivity;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.ClothingStoreDialog;

import java.util.ArrayList;

public class CreateFragmentController extends CreateFragment.AbsCreateFragmentController {

    /**
     * Request codes for screens opened for a result; onActivityResult handles all four the same
     * way, by refreshing.
     */
    public static final int REQUEST_MATCH  = 110;
    public static final int REQUEST_SP_SHOP= 113;
    public static final int REQUEST_CLOUD_SHOP = 114;
    public static final int REQUEST_ADD_GROUP = 111;

    /**
     * Compared with resultCode in onActivityResult; it is 120, not Activity.RESULT_OK (-1), so
     * only screens that return exactly 120 cause a refresh.
     */
    public static final int RESULT_OK = 120;
    /**
     * Both API objects are created on the first refresh and reused by every later one.
     */
    private CreateMatchListApi createMatchListApi;
    private CreateShopListApi createShopListApi;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here because refresh needs mViewHandler.getActivity() to show the
        // dialog and build the API objects.
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CreateUtils.trace(this,"onActivityResult() requestCode = "+requestCode+" , resultCode = "+resultCode);
        // The cases fall through into one branch: requestCode 111 with resultCode 120 refreshes,
        // while resultCode -1 or an unlisted request code does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_GROUP:
                case REQUEST_SP_SHOP:

                case REQUEST_CLOUD_SHOP:

                case REQUEST_MATCH:
                    CreateUtils.trace(this,"onActivityResult refresh");
                    refresh();

                    break;
            }
        }
    }

    private void refresh(){
        // The dialog is shown only for a BaseActivity host, and only the refreshShop callbacks
        // dismiss it, so it stays up across both requests.
        if(mViewHandler.getActivity() instanceof BaseActivity) ((BaseActivity)mViewHandler.getActivity()).showLoadingDialog();
        if(null == createMatchListApi) createMatchListApi = new CreateMatchListApi(mViewHandler.getActivity());
        createMatchListApi.getMatchList(new CreateMatchListApi.ICreateMatchListCallback(){
            @Override
            public void onMatchListSuccess(CreateMatchData data) {
                // Null data is handled like a failure: the view gets a CreateMatchData with an
                // empty match list instead of null.
                if(data != null)
                    mViewHandler.setMatchNoice(data);
                else{
                    CreateMatchData errorData = new CreateMatchData();
                    errorData.setMatch_list(new ArrayList<>());
                    mViewHandler.setMatchNoice(errorData);
                }
                // The shop list is requested only after the match result arrives, so the two
                // requests of one refresh run one after the other.
                refreshShop();

            }

            @Override
            public void onMatchListFail(Exception e, String msg) {
                CreateMatchData errorData = new CreateMatchData();
                errorData.setMatch_list(new ArrayList<>());
                mViewHandler.setMatchNoice(errorData);
                // A failed match request still goes on to the shop request, because that is where
                // the loading dialog is dismissed.
                refreshShop();
            }
        });
    }
    private void refreshShop(){
        if(null == createShopListApi) createShopListApi = new CreateShopListApi(mViewHandler.getActivity());
        createShopListApi.getShopList(new CreateShopListApi.ICreateShopListCallback() {
            @Override
            public void onShopListSuccess(ApiResult apiResult) {
                // Both shop callbacks dismiss the dialog and call refreshFinish, so the view
                // leaves its refreshing state whether or not the request succeeds.
                if(mViewHandler.getActivity() instanceof BaseActivity) ((BaseActivity)mViewHandler.getActivity()).dismissLoadingDialog();
                mViewHandler.refreshFinish();
                // If getSuccess returns null, the DIY and Q lists are not updated. The match
                // notice set earlier stays in place.
                CreateSturct sturct = apiResult.getSuccess(CreateSturct.class);
                if(sturct != null){
                    mViewHandler.setDIYDatas(sturct.getSpdiy_sturct().getHas_new(),sturct.getSpdiy_sturct().getSpdiy_package_list());
                    mViewHandler.setQDatas(sturct.getCloudpackage_sturct().getHas_new(),sturct.getCloudpackage_sturct().getCloud_package_list());
                }
            }

            @Override
            public void onShopListFail(Exception e, String msg) {
                if(mViewHandler.getActivity() instanceof BaseActivity) ((BaseActivity)mViewHandler.getActivity()).dismissLoadingDialog();
                mViewHandler.refreshFinish();
            }
        });
    }
    @Override
    public void onNewComic() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A776);
        // The progress dialog stays up until one of the two callbacks below stops it.
        TPUtil.startProgressDialog(mViewHandler.getActivity().getResources().getString(R.string.loading),mViewHandler.getActivity(),false);
        CreateApi.createNewDraft(new SingleTypeCallback<Comics>(mViewHandler.getActivity()) {
            @Override
            public void onSuccess(Comics data) {
                CreateUtils.trace(this, "onCreateComicSuccess() "+data);
                TPUtil.stopProgressDialog(mViewHandler.getActivity());
                // The draft manager gets the new comic before the editor opens with its id, title
                // and data JSON.
                UserDraftManager.getInstance().updateComic(data);
                CreateActivity.open(mViewHandler.getActivity(),data.getId(),data.getTitle(),data.getData_json(), false);
            }

            @Override
            public void onFail(String msg) {
                // On failure the dialog is closed and no editor opens.
                TPUtil.stopProgressDialog(mViewHandler.getActivity());

            }
        });
    }

    @Override
    public void onNewSerials() {
        CreateUtils.trace(this, "onNewSerials() 创建连载");
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A783);
        Intent intent = new Intent();
        intent.setClass(mViewHandler.getActivity(), AddSerialsActivity.class);
        // The screen is started from the fragment with REQUEST_ADD_GROUP, so a return with
        // RESULT_OK (120) triggers refresh in onActivityResult.
        mViewHandler.getFragment().startActivityForResult(intent,REQUEST_ADD_GROUP);
    }

    @Override
    public void onEditSerials(String group_id) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A784);
        CreateUtils.trace(this, "onEditSerials() 点击单个连载");
        // This uses the same request code as creating a serial, so editing and creating both end
        // in the same refresh.
        ComicSerialsActivity.editForResultInFragment(mViewHandler.getFragment(),group_id,REQUEST_ADD_GROUP);
    }

    @Override
    public void onSpDiy() {
        CreateUtils.trace(this,"onSpDiy() 進入唯美角色列表");
        SpDIYPrepareActivity.open(mViewHandler.getActivity());
    }

    @Override
    public void onQ() {
        CreateUtils.trace(this,"onQ() 進入Q角色列表");
        DIYPrepareActivity.open(mViewHandler.getActivity());
    }

    @Override
    public void onDiyShop() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A780);
        // openClothingShop returns the dialog, so the dismiss listener can be attached. The shop
        // state is set to true after opening, and onDismiss sets it back to false before
        // refreshing.
        ClothingStoreDialog.openClothingShop("2",0,mViewHandler.getFragmentManager()).setOnDismissListener(new ClothingStoreDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                mViewHandler.setShopState(false);
                refresh();
            }
        });
        mViewHandler.setShopState(true);
    }

    @Override
    public void onQShop() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A782);
        // Unlike onDiyShop, the view's shop state is not changed here; closing the dialog only
        // triggers a refresh.
        CloudDialogFragment.newInstance().setArgs("1", 0, -10, -1).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                refresh();
            }
        }).show(mViewHandler.getFragmentManager(), "");
    }

    @Override
    public void onMaterial(CreateMaterialData data) {
        // Type 0 opens the clothing shop and type 1 opens the cloud dialog. Any other type does
        // nothing, not even tracking.
        switch (data.getType()){
            case 0:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A779);
                // The category and package ids are saved in Settings before the shop opens.
                // Otherwise the shop opens with the same arguments as onDiyShop, and the view's
                // shop state is not set.
                Settings.setSpLocateCategory(data.getCategory_id());
                Settings.setSpLocatePackageId(data.getPackage_id());
                ClothingStoreDialog.openClothingShop("2",0,mViewHandler.getFragmentManager()).setOnDismissListener(new ClothingStoreDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        refresh();
                    }
                });
                break;
            case 1:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A781);
                // category_id is passed as both the second and third arguments, and column_id as
                // the fourth, where onQShop passes fixed values.
                CloudDialogFragment.newInstance().setArgs("1", data.getCategory_id(),
                        data.getCategory_id(), data.getColumn_id()).
                        setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                refresh();
                            }
                        })
                        .show(mViewHandler.getFragmentManager(),"");
                break;
        }
    }

    @Override
    public void onRefresh() {
        // This reruns the same chain as the first load, with the loading dialog shown again.
        refresh();
    }

    @Override
    public void onMatch(String title, int match_id) {
        CreateUtils.trace(this,"onMatch() 进入比赛界面"+match_id);
        // No request code is passed from here. onActivityResult refreshes only if the returned
        // code is one of the four above, such as REQUEST_MATCH, with resultCode 120.
        ComicMatchDetailActivity.openForResult(mViewHandler.getFragment(),title, match_id);
    }
}
