/*
 * Loads preview action lists for one or more packages named in a single key string and merges them
 * into one SpDiySuitAllData. getInfoData splits the key on ':' and loadApi handles one entry at a
 * time; each entry is 'packageId,category', and the category picks the set endpoint (1 hair, 3
 * face) or the package endpoint (4 clothing). Each successful reply lowers keyIndex and calls
 * loadApi for the next entry, so within one call requests run one after another and onSuccess
 * fires once after the last entry. The callback, keys, counter and result are shared fields, so a
 * new getInfoData call replaces the state of any chain still running.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingAction;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingPackage;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingSetPackage;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingSpPackage;
import com.evneren.lib.core.common.TypeParseUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 同事获取服装服饰专辑动作和脸型专辑动作
 */
public class ClothingPackageInfoApi {

    private OnClothingDataCallback callback;
    private String requestKey;// 请求的key用：分开， eg = 449,1:365,3
    private String[] keys;
    private SpDiySuitAllData allData;
    private WeakReference<Activity> mAct;
    /**
     * Count of entries not yet loaded; the next entry's position is keys.length - keyIndex, so it
     * starts at keys.length and reaching 0 means every entry is done.
     */
    private int keyIndex;

    /**
     * Built on first use, then reused for later entries and later calls.
     */
    private Request spInfoRequest;
    private Request setInfoRequest;


    public ClothingPackageInfoApi(Activity act) {
        mAct = new WeakReference<>(act);
    }

    /**
     * 拼装数据
     */
    public void getInfoData(String key, OnClothingDataCallback callback) {
        this.callback = callback;
        requestKey = key;
        allData = new SpDiySuitAllData();
        keys = deciRequestKey(requestKey);
        // Starting the counter at the entry count makes loadApi begin at position 0. For
        // "449,1:365,3" it is 2, so hair set 449 loads first, the counter drops to 1, then face
        // set 365 loads and the counter reaches 0.
        keyIndex = keys.length;
        loadApi();
    }

    private void loadApi() {
        int index = keys.length - keyIndex;
        if (index < 0 || index >= keys.length) {
           return;
        }

        String keyLoad = keys[index];
        String[] split = keyLoad.split(",");
        // The whole request key, not just this entry, goes to onKeyFail, and the chain stops. An
        // empty key becomes one empty entry, which also ends here.
        if (split.length != 2) {//指定keyfail
            if (callback != null) {
                callback.onKeyFail(requestKey);
            }
            return;
        }
        String packageId = split[0];
        String categoryID = split[1];


        int category = TypeParseUtil.parseInt(categoryID);
        // A category other than 1, 3 or 4 matches no case, so no request is sent and no callback
        // is called for this or any later entry.
        switch (category) {
            case 1:
            case 3:
                //发型、脸型
                getSetPreviewDataByApi(packageId, categoryID);
                break;
            case 4:
                //服装
                getSpPreviewDataByApi(packageId, categoryID);
                break;
        }

    }

    private void getSpPreviewDataByApi(String packageId, final String categoryID) {
        if (spInfoRequest == null) {
            spInfoRequest = Request.build("?m=Api&c=Spdiy&a=package_info");
        }
        spInfoRequest.setMethod(0).
                addUrlParams("package_id", packageId)
                .addUrlParams("featured", "0")
                .sendRequest(new RequestCallback(mAct.get()) {
                    @Override
                    protected void onSuccess(ApiResult res) {
                        --keyIndex;
                        ClothingSpPackage clothingSpPackage = res.getSuccess(ClothingSpPackage.class);
                        List<ClothingAction> actionList = clothingSpPackage.getActionList();
                        // Each clothing entry replaces the list stored by an earlier one, so with
                        // two category-4 entries only the later one's actions remain.
                        allData.setClothingActions(actionList);
                        if (keyIndex == 0) {
                            if (callback != null) {
                                callback.onSuccess(allData);
                            }
                        } else {
                            loadApi();
                        }
                    }
                    // A failed request reports this entry's category and stops the chain; later
                    // entries are not loaded.
                    @Override
                    protected void onFail(Exception ex, String errMsg) {
                        if (callback != null) {
                            callback.onFail(categoryID,ex, errMsg);
                        }
                    }
                });
    }


    private void getSetPreviewDataByApi(String setIDs, final String categoryID) {
        if (setInfoRequest == null) {
            setInfoRequest = Request.build("?m=Api&c=Spdiy&a=get_set_info_shop");
        }
        setInfoRequest.setMethod(0)
                .addUrlParams("set_id", setIDs)
                .sendRequest(new RequestCallback(mAct.get()) {
                    @Override
                    protected void onSuccess(ApiResult res) {
                       if(res.isSuccess()){
                           Type type = new TypeToken<List<ClothingSetPackage.SetAction>>() {
                           }.getType();
                           // The list is read from the set_package_list field of the reply as
                           // SetAction objects and converted to ClothingAction before it is
                           // stored.
                           List<ClothingSetPackage.SetAction> action_list = res.getSuccessList(type, "set_package_list");

                           // The counter only moves on a successful, non-empty list. An empty list
                           // reports the key's category as failed.
                           if (action_list!=null && action_list.size()>0) {
                               --keyIndex;
                               List<ClothingAction> clothingActions = ClothingPackage.conversionSetActionList(action_list);
                               // As with clothing, a later hair or face entry replaces the list
                               // stored by an earlier entry of the same category.
                               if (TypeParseUtil.parseInt(categoryID) == 1) {
                                   //发型
                                   allData.setHairActions(clothingActions);
                               } else if (TypeParseUtil.parseInt(categoryID) == 3) {
                                   //脸型
                                   allData.setPhizActions(clothingActions);
                               }
                               if (keyIndex == 0) {
                                   if (callback != null) {
                                       callback.onSuccess(allData);
                                   }
                               } else {
                                   loadApi();
                               }
                           } else if (callback != null) {
                               // Here ex and errMsg are both null, so an onFail implementation
                               // cannot rely on having an exception or message.
                               callback.onFail(categoryID, null, null);
                           }
                       }
                    }
                    @Override
                    protected void onFail(Exception ex, String errMsg) {
                        if (callback != null) {
                            callback.onFail(categoryID,ex, errMsg);
                        }
                    }
                });
    }

    /**
     * 拼接好的key继续解析
     */
    private String[] deciRequestKey(String key) {
        //449,1:365,3
        String[] split = key.split(":");
        return split;
    }


    /**
     * onKeyFail receives the full key string, while onFail receives the category text of the entry
     * whose request failed.
     */
    public interface  OnClothingDataCallback{
        void onSuccess(SpDiySuitAllData allData);
        void onKeyFail(String key);
        void onFail(String categoryID, Exception ex, String errMsg);
    }


    /**
     * Result of one getInfoData call with one list per category; a list stays null when the key
     * has no entry of that category. It is non-static, so each instance holds its outer
     * ClothingPackageInfoApi.
     */
    public class SpDiySuitAllData{
        private List<ClothingAction> clothingActions;
        private List<ClothingAction> phizActions;
        private List<ClothingAction> hairActions;

        public List<ClothingAction> getClothingActions() {
            return clothingActions;
        }

        public void setClothingActions(List<ClothingAction> clothingActions) {
            this.clothingActions = clothingActions;
        }

        public List<ClothingAction> getPhizActions() {
            return phizActions;
        }

        public void setPhizActions(List<ClothingAction> phizActions) {
            this.phizActions = phizActions;
        }

        public List<ClothingAction> getHairActions() {
            return hairActions;
        }

        public void setHairActions(List<ClothingAction> hairActions) {
            this.hairActions = hairActions;
        }
    }
}
