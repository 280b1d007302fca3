/*
 * Lists the expression resources inside one expression package for the SP character editor and
 * applies the one the user taps. The constructor wires a paged request whose callback routes
 * results into this class's own IRefreshAndLoadMoreList methods. Those methods keep resList with a
 * null placeholder at index 0 and notify the presenter. setCharacterData and setSetId must be
 * called before refresh, because refresh sends the set id and gender, and changing either one
 * clears resList. Tapping index 0 opens the clothing shop dialog; tapping another index caches the
 * resource, may clear its new tag, and requests the package's part data, which is posted for the
 * character's direction.
 */
package com.evneren.gugu.modules.create.views.android.model.sp;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.facebook.common.util.UriUtil;
import com.google.gson.reflect.TypeToken;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreList;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.manager.CacheManager;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.manager.LoadSpDiyDataManager;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.model.AbsPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.model.ExpressionModel;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.ClothingStoreDialog;
import com.evneren.gugu.modules.spdiy.domain.ResAllSteeringData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * SP捏人素材套餐-表情管理资源
 */

public class SpCharacterExpressionPartPackageResMenuModel extends AbsPackageResMenuModel<ExpressionModel> implements IRefreshAndLoadMoreList<ExpressionModel> {

    /**
     * Character being edited. It supplies the gender for requests and the shop, and the code used
     * to pick a direction; refresh does nothing while it is null.
     */
    private CharacterData characterData;

    /**
     * Package id sent as the set_id URL parameter on refresh.
     */
    private String setId;

    /**
     * Built once in the constructor; the same request object serves refresh and every loadMore.
     */
    private PagingRequest request;

    private String title;

    public SpCharacterExpressionPartPackageResMenuModel() {
        // Adapts the paging callback to this class's handlers, so api results go through the same
        // onRefreshSuccess, onLoadMoreSuccess, onNoMoreData and onFail logic.
        SingleTypeRefreshAndLoadMoreCallback<List<ExpressionModel>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<ExpressionModel>>() {
            @Override
            protected void onRefreshDataSuccess(List<ExpressionModel> result) {
                SpCharacterExpressionPartPackageResMenuModel.this.onRefreshSuccess(result);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<ExpressionModel> result) {
                SpCharacterExpressionPartPackageResMenuModel.this.onLoadMoreSuccess(result);
            }

            @Override
            public void onFail(Exception e, String errorMsg) {
                SpCharacterExpressionPartPackageResMenuModel.this.onFail(errorMsg);
            }

            @Override
            protected void onNoMoreData() {
                SpCharacterExpressionPartPackageResMenuModel.this.onNoMoreData();
            }
        };
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ExpressionModel>>() {
            @Override
            public List<ExpressionModel> parseToTargetData(ApiResult apiResult) {
                // Items are read from the package_base_list field of the response.
                return apiResult.getSuccessList(new TypeToken<List<ExpressionModel>>() {
                }.getType(), "package_base_list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<ExpressionModel> data) {
                // A null or empty page counts as no more data.
                return data == null || data.size() == 0;
            }
        });
        // Uses method 0 and pages of 50 items, with the callback built above as listener.
        request = new PagingRequest(null, "?m=Api&c=Spdiy&a=get_my_set_package_list_comic")
                .setMethod(0)
                .setPageSize(50)
                .setListener(callback);
    }

    public void setCharacterData(CharacterData data) {
        // Only a first or different CharacterData object clears the list and init flag; the same
        // object keeps loaded items.
        if (this.characterData == null || this.characterData != data) {
            this.characterData = data;
            this.resList.clear();
            this.isInit = false;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSetId(String setId) {
        // A null or different set id clears the list so the next refresh loads the new package;
        // setting the same id keeps what is loaded.
        if (this.setId == null || !this.setId.equals(setId)) {
            this.setId = setId;
            this.resList.clear();
            this.isInit = false;
        }
    }

    @Override
    public String getTitle() {
        // Returns an empty string rather than null when no title is set or the title is empty.
        String t = "";
        if (!TPUtil.isStrEmpty(title)) {
            t = title;
        }
        return t;
    }

    @Override
    public int getPackageResPlaceImage(int position) {
        return R.drawable.emptystate_look;
    }

    @Override
    public Uri getPackageResImage(int position) {
        // Index 0 is the placeholder and shows the R.drawable.fzd image; every other index loads
        // the package thumbnail at w by w.
        return position == 0 ? UriUtil.getUriForResourceId(R.drawable.fzd) : TPUtil.cloudSpliceUrl(resList.get(position).getPackage_title_thumb(), w, w);
    }

    @Override
    public int getPackageResImageRes(int position) {
        return 0;
    }

    @Override
    public String getPackageResName(int position) {
        return null;
    }

    @Override
    public boolean refresh() {
        if (characterData != null) {
            if (presenter != null) {
                presenter.loading(this);
            }
            // isMore is reset so paging can resume after an earlier end of list.
            isMore = true;
            isUpdating = true;
            // Sends the current set id and a gender flag: "1" for "male", "0" for anything else.
            request.addUrlParams("set_id", setId)
                    .addUrlParams("sex", characterData.getGender().equals("male") ? "1" : "0")
                    .refresh();
            return true;
        }
        return false;
    }

    @Override
    public void onBeforeBind() {
    }

    @Override
    public void onClickPackageRes(int position) {
        EditorView view = getEditorView();
        if (view != null) {
            if (position == 0) {
                openShop(view);
            } else {
                // The tapped package is stored as a ResList entry, with its parsed package id and
                // its thumbnail, under cache key "31".
                ResList res = new ResList();
                res.setRes_id(TypeParseUtil.parseInt(resList.get(position).getPackage_id()));
                res.setThumbnail(resList.get(position).getPackage_title_thumb());
                CacheManager.saveCloudCacheRes(res, "31");
                LoadSpDiyDataManager dm = view.getLoadSpDiyDataManager();
                // removeTag is called only when is_new equals 0, with the package id and category.
                if (resList.get(position).getIs_new() == 0) {
                    dm.removeTag(resList.get(position).getPackage_id(), 0, 0, resList.get(position).getCategory_id());
                }
                // Registered before getPackageInfo is called, so the handler is in place for the
                // response.
                dm.setOnGetPackagePartInfoSuccessCallBack(new LoadSpDiyDataManager.OnGetPackagePartInfoSuccess() {
                    @Override
                    public void onGetPackagePartInfoSuccess(List<ResAllSteeringData> resAllSteeringDataList) {
                        CreateUtils.trace(this, "onGetPackagePartInfoSuccess(spdiy)");
                        ArrayList<PartData> list = new ArrayList<>();
                        // Nothing is posted when the response list is null or empty or the
                        // character data is null.
                        if (resAllSteeringDataList != null && resAllSteeringDataList.size() > 0) {
                            if (characterData != null) {
                                if (resAllSteeringDataList.size() > 0) {
                                    for (int i = 0; i < resAllSteeringDataList.size(); i++) {
                                        // Direction 1 takes the front part, 2 or 4 the right-front
                                        // part, and 3 or 5 the right-back part; any other value
                                        // skips that entry. Example: two entries with direction 3
                                        // post two right-back parts in one EditorEvent of type 9.
                                        if (1 == ConversionModelManager.getDirection(characterData.getCode())) {
                                            list.add(resAllSteeringDataList.get(i).getFrontPartData());
                                        } else if (2 == ConversionModelManager.getDirection(characterData.getCode()) || 4 == ConversionModelManager.getDirection(characterData.getCode())) {
                                            //内层右立朝向
                                            list.add(resAllSteeringDataList.get(i).getRightFrontPartData());
                                        } else if (3 == ConversionModelManager.getDirection(characterData.getCode()) || 5 == ConversionModelManager.getDirection(characterData.getCode())) {
                                            //内层右立背面
                                            list.add(resAllSteeringDataList.get(i).getRightBackPartData());
                                        }
                                    }
                                    EventBus.getDefault().post(new EditorEvent(9, list));
                                }
                            }
                        }
                    }
                });

                dm.getPackageInfo(String.valueOf(resList.get(position).getPackage_id()));
            }
        }
    }

    @Override
    public boolean loadMore() {
        // Requests the next page only while isMore holds; onNoMoreData clears it and refresh sets
        // it again.
        if (isMore) {
            isUpdating = true;
            request.loadMore();
            return true;
        }
        return false;
    }

    @Override
    public boolean needHandleEmpty() {
        return true;
    }

    @Override
    public void onRefreshSuccess(List<ExpressionModel> list) {
        // Refresh replaces the whole list and then inserts the null placeholder at index 0, so
        // server items start at index 1. Example: 3 items give a list of size 4.
        isInit = true;
        isUpdating = false;
        resList.clear();
        resList.addAll(list);
        // 第一项固定为空项
        resList.add(0, null);
        presenter.onRefreshPackageRes(this);
    }

    @Override
    public void onLoadMoreSuccess(List<ExpressionModel> list) {
        isUpdating = false;
        // Later pages are appended after existing items, so the placeholder stays at index 0.
        resList.addAll(list);
        presenter.onRefreshPackageRes(this);
    }

    @Override
    public void onNoMoreData() {
        // Stops further loadMore calls until the next refresh.
        isMore = false;
    }

    @Override
    public void onFail(String errorMsg) {
        // Clears the updating flag so another refresh or loadMore can be triggered; the list keeps
        // its previous contents.
        isUpdating = false;
        if (presenter != null) {
            presenter.loadFail(this);
        }
    }

    @Override
    public boolean hasShop() {
        return true;
    }

    protected void openShop(EditorView view) {
        // 去表情商店
        CreateUmengUtil.clickGoToSpShop();
        // The shop gender is "1" for "male", "0" for "female", and stays "2" for any other value.
        String sex = "2";
        switch (characterData.getGender()) {
            case "male":
                sex = "1";
                break;
            case "female":
                sex = "0";
                break;
            default:
                break;
        }
        // The dialog is opened only when the view has an activity, because it needs that
        // activity's support fragment manager.
        if (view.getActivity() != null) {
            ClothingStoreDialog.openClothingShop(sex, 0, view.getActivity().getSupportFragmentManager()).setOnDismissListener(new ClothingStoreDialog.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (!SettingsManagement.user().getBoolean("key_buy", false)) {
                    }
                }
            });
        }
    }
}
