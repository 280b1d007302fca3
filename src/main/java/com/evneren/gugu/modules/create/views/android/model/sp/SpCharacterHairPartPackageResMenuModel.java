/*
 * Supplies the hair menu of the character editor: a paged list of hair packages fetched for the
 * character's current hair resource, with a shop entry at index 0. setCharacterData takes the hair
 * ID from the character's parts and clears the list when the character or the hair changes.
 * refresh then requests page one with that ID. The callback built in the constructor routes each
 * reply to onRefreshSuccess, onLoadMoreSuccess, onNoMoreData or onFail, which update resList,
 * isMore and isUpdating and tell the presenter. Clicking a package fetches its part data through
 * the editor's LoadSpDiyDataManager and posts the parts for the character's facing direction on
 * the EventBus.
 */
package com.evneren.gugu.modules.create.views.android.model.sp;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.common.util.UriUtil;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreList;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.libraries.common.StringUtils;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.manager.LoadSpDiyDataManager;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.model.AbsPackageResMenuModel;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.ClothingStoreDialog;
import com.evneren.gugu.modules.spdiy.domain.ResAllSteeringData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 角色头发设置 sp diy接口
 */
public class SpCharacterHairPartPackageResMenuModel extends AbsPackageResMenuModel<SpHairModel>
        implements IRefreshAndLoadMoreList<SpHairModel> {

    public SpCharacterHairPartPackageResMenuModel() {
        // Each paging outcome is forwarded to the model's handler of the same name, so list and
        // flag updates happen in those handlers.
        SingleTypeRefreshAndLoadMoreCallback<List<SpHairModel>> listCallback = new SingleTypeRefreshAndLoadMoreCallback<List<SpHairModel>>() {
            @Override
            protected void onRefreshDataSuccess(List<SpHairModel> data) {
                SpCharacterHairPartPackageResMenuModel.this.onRefreshSuccess(data);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<SpHairModel> data) {
                SpCharacterHairPartPackageResMenuModel.this.onLoadMoreSuccess(data);
            }

            @Override
            protected void onNoMoreData() {
                SpCharacterHairPartPackageResMenuModel.this.onNoMoreData();
            }

            @Override
            public void onFail(Exception e, String msg) {
                SpCharacterHairPartPackageResMenuModel.this.onFail(msg);
            }
        };

        // Replies are read from the package_base_list field, and a null or empty page is reported
        // as having no more data.
        listCallback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<SpHairModel>>() {
            @Override
            public List<SpHairModel> parseToTargetData(ApiResult data) {
                return data.getSuccessList(new TypeToken<List<SpHairModel>>() {}.getType(), "package_base_list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<SpHairModel> targetData) {
                return (targetData == null || targetData.size() == 0) ? true : false;
            }
        });

        // Requests use method 0 and pages of 40. The sex, page and res_id parameters are only
        // added in refresh.
        pagingRequest = new PagingRequest(null, "?m=Api&c=Spdiy&a=get_my_set_package_list_comic_hair").setMethod(0).setPageSize(40).setListener(listCallback);
    }

    private PagingRequest pagingRequest;
    private CharacterData characterData;
    /**
     * Resource ID of the character's hair part as a string, or null when the character has no
     * front or back hair part. refresh sends nothing while it is null or empty.
     */
    private String currentHairID;

    public CharacterData getCharacterData() {
        return characterData;
    }

    public void setCharacterData(CharacterData characterData) {
        // Takes the first part that is front or back hair, so when both are present the one
        // earlier in getPartsData decides the ID. The argument must be non-null because its parts
        // are read before any check.
        ArrayList<PartData> listPartData = characterData.getPartsData();
        String hairID = null;
        for (int i = 0; i < listPartData.size(); i++) {
            if (listPartData.get(i).getPart() == Part.hairs_front || listPartData.get(i).getPart() == Part.hairs_back) {
                hairID = String.valueOf(listPartData.get(i).getResId());
                break;
            }
        }
        // Resets when the character object differs (compared by reference) or the hair ID changed.
        // A character with no hair part leaves hairID and currentHairID null, so every call resets
        // and clears the list again. Clearing isInit marks the list as needing a new refresh.
        if (this.characterData == null || this.characterData != characterData || currentHairID == null || !currentHairID.equals(hairID)) {
            this.characterData = characterData;
            isInit = false;
            resList.clear();
            currentHairID = hairID;
        }
    }

    @Override
    public void onBeforeBind() {
    }

    @Override
    public String getTitle() {
        return ContextUtil.getApplication().getString(R.string.create_character_menu_item_head_sub_hair);
    }

    @Override
    public int getPackageResPlaceImage(int pos) {
        return R.drawable.emptystate_haircut;
    }

    @Override
    public Uri getPackageResImage(int pos) {
        // Position 0 is the null slot that onRefreshSuccess puts in front of the server items, so
        // it shows a fixed drawable. Any other position uses the item's thumbnail, sized w by w.
        if (pos == 0) {
            return UriUtil.getUriForResourceId(R.drawable.fzd);
        } else {
            return TPUtil.cloudSpliceUrl(resList.get(pos).getTitle_thumb(), w, w);
        }
    }

    @Override
    public int getPackageResImageRes(int pos) {
        return 0;
    }

    @Override
    public String getPackageResName(int pos) {
        return null;
    }

    @Override
    public void onClickPackageRes(int position) {
        EditorView editorView = getEditorView();
        if (editorView != null) {
            // Position 0 is the shop entry. Position n holds the nth server item, because the
            // server items start at index 1.
            if(position == 0) {
                openShop(editorView);
            } else {
                LoadSpDiyDataManager loadSpDiyDataManager = editorView.getLoadSpDiyDataManager();
                // When StringUtils.isUnsetID holds for the package ID, the tag for that package
                // and category is removed before the package info is requested.
                if (StringUtils.isUnsetID(resList.get(position).getPackage_id())) {
                    loadSpDiyDataManager.removeTag(resList.get(position).getPackage_id(), 0, 0, resList.get(position).getCategory_id());
                }
                // The callback is set on the manager before getPackageInfo so that it is in place
                // when the reply arrives. It reads the characterData field at reply time, so the
                // character set by then decides the direction.
                loadSpDiyDataManager.setOnGetPackagePartInfoSuccessCallBack(new LoadSpDiyDataManager.OnGetPackagePartInfoSuccess() {
                    @Override
                    public void onGetPackagePartInfoSuccess(List<ResAllSteeringData> resAllSteeringDataList) {
                        CreateUtils.trace(this, "onGetPackagePartInfoSuccess(spdiy)");
                        if (resAllSteeringDataList != null && resAllSteeringDataList.size() > 0) {
                            // This local list shadows the field resList. It collects one PartData
                            // per returned entry for the current facing direction.
                            ArrayList<PartData> resList = new ArrayList<>();
                            if (characterData != null && resAllSteeringDataList.size() > 0) {
                                // pick the part variant that matches the character's facing direction
                                for (int i = 0; i < resAllSteeringDataList.size(); i++) {
                                    // Direction 1 takes the front variant, 2 or 4 the right-front
                                    // variant, and 3 or 5 the right-back variant. Any other
                                    // direction adds nothing, so the posted list can be empty. For
                                    // example, three entries with direction 4 give three
                                    // right-front parts.
                                    if (1 == ConversionModelManager.getDirection(characterData.getCode())) {
                                        resList.add(resAllSteeringDataList.get(i).getFrontPartData());
                                    } else if (2 == ConversionModelManager.getDirection(characterData.getCode())
                                            || 4 == ConversionModelManager.getDirection(characterData.getCode())) {
                                        resList.add(resAllSteeringDataList.get(i).getRightFrontPartData());
                                    } else if (3 == ConversionModelManager.getDirection(characterData.getCode())
                                            || 5 == ConversionModelManager.getDirection(characterData.getCode())) {
                                        resList.add(resAllSteeringDataList.get(i).getRightBackPartData());
                                    }
                                }
                                // Event type 9 carries the chosen parts to EventBus subscribers.
                                // It is posted only when characterData is set and at least one
                                // entry came back.
                                EventBus.getDefault().post(new EditorEvent(9, resList));
                            }
                        }
                    }
                });
                loadSpDiyDataManager.getPackageInfo(String.valueOf(resList.get(position).getPackage_id()));
            }
        }
    }

    protected void openShop(EditorView editorView) {
        if(editorView != null) {
            CreateUmengUtil.clickGoToSpShop();
            // characterData and its gender must be non-null here, because a switch on a null
            // String throws NullPointerException. The shop gets "1" for male, "0" for female and
            // "2" for any other value.
            String gender = characterData.getGender();
            switch (gender) {
                case "male":
                    gender = "1";
                    break;
                case "female":
                    gender = "0";
                    break;
                default:
                    gender = "2";
                    break;
            }
            if (editorView.getActivity() != null) {
                ClothingStoreDialog.openClothingShop(gender, 0, editorView.getActivity().getSupportFragmentManager());
            }
        }
    }

    @Override
    public boolean refresh() {
        // Without a hair ID nothing is requested and false is returned.
        if (!TextUtils.isEmpty(currentHairID)) {
            isUpdating = true;
            // isMore is set back to true so that loadMore works again after an earlier
            // onNoMoreData.
            isMore = true;
            if (presenter != null) {
                presenter.loading(this);
            }
            // Every refresh sets sex from the integer gender, page 1 and res_id, so the first page
            // follows the current character and hair.
            pagingRequest.addUrlParams("sex", String.valueOf(characterData.getIntGender())).addUrlParams("page", "1").addUrlParams("res_id", currentHairID).refresh();
            return true;
        }
        return false;
    }

    @Override
    public boolean loadMore() {
        // Once onNoMoreData has cleared isMore, this returns false until the next refresh.
        if (isMore) {
            isUpdating = true;
            pagingRequest.loadMore();
            return true;
        }
        return false;
    }

    @Override
    public void onRefreshSuccess(List<SpHairModel> refreshBean) {
        isInit = true;
        isUpdating = false;
        resList.clear();
        resList.addAll(refreshBean);
        // A null goes in at index 0 as the shop slot, so the list is one longer than the page. For
        // example, a page of 40 packages gives 41 entries, with the packages at 1 to 40.
        resList.add(0, null);
        presenter.onRefreshPackageRes(this);

    }

    @Override
    public void onLoadMoreSuccess(List<SpHairModel> loadMoreBean) {
        isUpdating = false;
        // Pages are appended behind the existing entries, so the shop slot stays at index 0.
        resList.addAll(loadMoreBean);
        presenter.onRefreshPackageRes(this);
    }

    @Override
    public void onNoMoreData() {
        isMore = false;
    }

    @Override
    public void onFail(String message) {
        // Only isUpdating is cleared. The current list and isMore are kept.
        isUpdating = false;
        if (presenter != null) {
            presenter.loadFail(this);
        }
    }

    @Override
    public boolean needHandleEmpty() {
        return true;
    }

    @Override
    public boolean hasShop() {
        return true;
    }
}
