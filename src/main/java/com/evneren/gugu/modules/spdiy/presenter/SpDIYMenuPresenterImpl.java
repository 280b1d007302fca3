/*
 * Drives a paged resource menu whose top-level category models are built lazily and cached per
 * category, while package entries open a child model that points back to its parent for onBack.
 * setModel makes a model current, wires it back to this presenter and starts its first load.
 * Models report loaded data through onRefresh, and the view reads items through the IViewData
 * methods, which all forward to the current model. Picking a resource or an owned suit turns its
 * atoms into PartData and posts them on EventBus as a SpCharacterChangeEvent, while an unowned
 * suit goes through login and a purchase dialog first.
 */
package com.evneren.gugu.modules.spdiy.presenter;

import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.widget.beginner.CreateNextGuidePage;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.menu.SuitInfo;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.creation.menu.dialog.ClothingSuitDialog;
import com.evneren.gugu.modules.spdiy.api.SpCharacterApi;
import com.evneren.gugu.modules.spdiy.domain.SpDIYRes;
import com.evneren.gugu.modules.spdiy.domain.SpDiyResatom;
import com.evneren.gugu.modules.spdiy.event.SpCharacterChangeEvent;
import com.evneren.gugu.modules.spdiy.models.ISpResMenuModel;
import com.evneren.gugu.modules.spdiy.models.SpDIYPackage;
import com.evneren.gugu.modules.spdiy.models.SpHairResMenuModel;
import com.evneren.gugu.modules.spdiy.models.SpPackageMenuModel;
import com.evneren.gugu.modules.spdiy.models.SpResAtomMenuModel;
import com.evneren.gugu.modules.spdiy.models.SpSetPackageResMenuModel;
import com.evneren.gugu.modules.spdiy.models.SpSuitMenuModel;
import com.evneren.gugu.modules.spdiy.views.ISpDIYMenuView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SpDIYMenuPresenterImpl implements ISpDIYMenuPresenter {

    /**
     * Most uses check this for null first, so the presenter can run before a view is attached.
     */
    private ISpDIYMenuView spDIYMenuView;
    /**
     * Model whose items the view currently shows; it is null until the first setModel.
     */
    private ISpResMenuModel currentModel;
    /**
     * Keyed by category number, so switching back to a category reuses its loaded pages; child
     * package models built in clickPackage are never stored here.
     */
    private SparseArray<ISpResMenuModel> modelCache = new SparseArray<>();
    private IDialogManager dialogManager;

    @Override
    public void setDialogManager(IDialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    @Override
    public void setSpDIYMenuView(ISpDIYMenuView spDIYMenuView) {
        this.spDIYMenuView = spDIYMenuView;
    }

    /**
     * Makes the model current, redraws, shows the back button only for a child model with a
     * parent, and starts a first load unless the model is already initialised or updating. Passing
     * a cached, loaded model therefore only redraws it, with no new request.
     */
    @Override
    public void setModel(ISpResMenuModel spResMenuModel) {
        spResMenuModel.setSpDIYMenuPresenter(this);
        currentModel = spResMenuModel;

        if (spDIYMenuView != null) {
            spDIYMenuView.refresh();
            spDIYMenuView.showBackBtn(currentModel.getParent() != null);
        }
        if (!currentModel.isInit() && !currentModel.isUpdatingData()) {
            if (spDIYMenuView != null) {
                spDIYMenuView.showLoadingState();
            }
            currentModel.onRefresh();
        }

        //收到更新
        EventBus.getDefault().post(CreateNextGuidePage.OperationEvent.HasUpdate);
    }

    /**
     * Resets every cached category model, then resets the current one and reloads it behind a
     * loading state; a child package model is not in the cache, so only the second step reaches
     * it.
     */
    @Override
    public void reset() {
        for (int i = 0; i < modelCache.size(); i++) {
            ISpResMenuModel model = modelCache.valueAt(i);
            model.reset();
        }
        if (currentModel != null) {
            currentModel.reset();
            if (spDIYMenuView != null) {
                spDIYMenuView.showLoadingState();
            }
            refresh();
        }
    }

    @Override
    public void refresh() {
        // Skipped while isUpdatingData is true, so repeated triggers do not start overlapping
        // loads; loadMore uses the same guard.
        if (currentModel != null && !currentModel.isUpdatingData()) {
            currentModel.onRefresh();
        }
    }

    @Override
    public void loadMore() {
        if (currentModel != null && !currentModel.isUpdatingData()) {
            currentModel.onLoadMore();
        }
    }

    /**
     * The sex argument only matters when the model is first built. For example, clicking category
     * 3 with sex 1 and later with sex 2 returns the cached SpPackageMenuModel that was built with
     * sex 1.
     */
    @Override
    public void onCategoryItemClick(int category, int sex) {
        ISpResMenuModel model = modelCache.get(category);
        if (model == null) {
            // 1: hair, 3: set packages, 5: clothing suits
            if (category == 1) {
                model = new SpHairResMenuModel(sex);
            } else if (category == 3) {
                model = new SpPackageMenuModel(String.valueOf(category), sex);
            } else if (category == 5) {
                model = new SpSuitMenuModel(sex);
            } else {
                // Any other category number falls back to a generic atom model keyed by the
                // category as a string.
                model = new SpResAtomMenuModel(String.valueOf(category), sex);
            }

            modelCache.put(category, model);
        }

        setModel(model);
    }

    /**
     * Dispatches on the item's runtime type: a package, or a SpDIYRes with objType 2, opens a
     * child package model; any other SpDIYRes is applied at once; a SuitInfo goes through the suit
     * flow. Items of any other type are ignored.
     */
    @Override
    public void onResItemClick(int position) {
        Object item = currentModel.getItem(position);
        if (item instanceof SpDIYPackage) {
            clickPackage(((SpDIYPackage)item).getSet_id());
        } else if (item instanceof SpDIYRes) {
            SpDIYRes res = (SpDIYRes) item;
            if (res.getObjType() == 2) {
                clickPackage(res.getId());
            } else {
                //收到更新
                EventBus.getDefault().post(CreateNextGuidePage.OperationEvent.HasUpdate);
                clickRes(res);
            }
        } else if (item instanceof SuitInfo) {
            //收到更新
            EventBus.getDefault().post(CreateNextGuidePage.OperationEvent.HasUpdate);
            clickSuit((SuitInfo) item);
        }
    }

    /**
     * The child shares the current sex, and its parent link lets onBack return. Because it is not
     * cached, each click builds and loads a fresh model.
     */
    private void clickPackage(String setId) {
        SpSetPackageResMenuModel model = new SpSetPackageResMenuModel(setId, currentModel.getSex());
        model.setParent(currentModel);
        setModel(model);
    }

    private void clickSuit(final SuitInfo suitInfo) {
        // A hasBuy of 1 means the suit is owned: its resource atoms are fetched and applied
        // through clickRes.
        if (suitInfo.hasBuy == 1) {
            //这个执行的账户已购买套装逻辑
            Request.build("?m=Api&c=Giftpack&a=spdiy_suit_init_charater")
                    .setMethod(0)
                    .addUrlParams("sex", String.valueOf(currentModel.getSex()))
                    .addUrlParams("suit_id", suitInfo.id)
                    .rx()
                    .map(new Function<ApiResult, SpDIYRes>() {
                        @Override
                        public SpDIYRes apply(ApiResult result) throws Exception {
                            // Atoms come from the res_list field and are wrapped in a SpDIYRes
                            // tagged with category 5, so clickRes can handle them like any other
                            // resource.
                            List<SpDiyResatom> resatoms = result.getSuccessList(new TypeToken<List<SpDiyResatom>>(){}.getType(), "res_list");
                            SpDIYRes res = new SpDIYRes();
                            res.setCategory(String.valueOf(5));
                            res.setResList(resatoms);
                            return res;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            if (dialogManager != null) {
                                dialogManager.showLoadingDialog(GuGuContextUtil.getApplication().getString(R.string.common_please_wait), false);
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SpDIYRes>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(SpDIYRes res) {
                            suitInfo.isNew = 0;
                            clickRes(res);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // On failure only the dialog is closed and nothing is applied to the
                            // character.
                            if (dialogManager != null) {
                                dialogManager.dismissLoadingDialog();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } else {
            // Buying needs an account, so a logged-out user is sent to the welcome screen instead
            // of seeing the dialog.
            if (!SettingsManagement.isLogin()) {
                WelcomeActivity.openWelcome(spDIYMenuView.getContext(), false);
                return;
            }

            //这个处理未购买套装逻辑
            spDIYMenuView.showBuySuitDialog(suitInfo, new ClothingSuitDialog.OnClothingSuitListener() {
                @Override
                public void onBuySuccess() {
                    // Marks the suit as owned locally and redraws, so the next click takes the
                    // owned branch.
                    suitInfo.hasBuy = 1;
                    if (spDIYMenuView != null) {
                        spDIYMenuView.refresh();
                    }
                }

                @Override
                public void onSelectResource(SuitInfo info) {
                    // Re-enters clickSuit, which picks the owned or unowned branch from this
                    // suit's hasBuy.
                    clickSuit(info);
                }
            });
        }
    }

    /**
     * Shows the please-wait dialog, clears the new tag, redraws, then turns each non-null atom
     * into a dummy PartData and posts the list for the character to apply.
     */
    private void clickRes(SpDIYRes spDIYRes) {
        if (dialogManager != null) {
            dialogManager.showLoadingDialog(GuGuContextUtil.getApplication().getString(R.string.common_please_wait), false);
        }

        if (spDIYRes.getIsNew() == 1) {
            String oid = spDIYRes.getId();
            int category = TypeParseUtil.parseInt(spDIYRes.getCategory());
            // The server is asked to drop the tag only when the id passes the isUnsetID check, and
            // the category string is parsed to an int for that call.
            if (!StringUtils.isUnsetID(oid)) {
                SpCharacterApi.removeSpCharacterMenuNewTag(oid, category, null);
            }

        }
        // Cleared in every case, so the local flag goes off even when no server call was made.
        spDIYRes.setIsNew(0);
        if (spDIYMenuView != null) {
            spDIYMenuView.refresh();
        }

        List<PartData> partDataList = new ArrayList<>();
        // A null resource list still posts an event, with an empty part list.
        if (spDIYRes.getResList() != null) {
            for (SpDiyResatom resatom : spDIYRes.getResList()) {
                if (resatom != null) {
                    PartData partData = ConversionModelManager.createPartDummyPartData(resatom);
                    partDataList.add(partData);
                    CreateUtils.trace(this, "addDIY() partData " + partData);
                }
            }
        }
        EventBus.getDefault().post(new SpCharacterChangeEvent(0, partDataList));
    }

    @Override
    public void onBack() {
        // The parent keeps its loaded data, so setModel only redraws it; for a top-level category
        // with no parent nothing happens.
        if (currentModel.getParent() != null) {
            setModel(currentModel.getParent());
        }
    }

    @Override
    public boolean isItemNewTag(int position) {
        return currentModel.isItemNewTag(position);
    }

    @Override
    public String getItemName(int position) {
        return currentModel.getItemName(position);
    }

    @Override
    public int getItemPlaceImg(int position) {
        return currentModel.getItemPlaceImg(position);
    }

    @Override
    public String getItemImgUrl(int position) {
        return currentModel.getItemImgUrl(position);
    }

    @Override
    public int getItemCount() {
        return currentModel.getItemCount();
    }

    @Override
    public boolean isItemBuyTag(int position) {
        return currentModel.isItemBuyTag(position);
    }

    @Override
    public int getItemNum(int position) {
        return currentModel.getItemNum(position);
    }

    /**
     * Updates from a model that is no longer current, such as a category the user left before its
     * load finished, are dropped so the wrong list is not redrawn.
     */
    @Override
    public void onRefresh(ISpResMenuModel spResMenuModel) {
        if (spResMenuModel == currentModel && spDIYMenuView != null) {
            spDIYMenuView.refresh();
        }
    }
}
