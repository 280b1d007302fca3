/*
 * Issues the network requests behind the DIY creation screens, converts the replies into res or
 * ResAllSteeringData models, and hands them to optional listeners. Each request has its own
 * listener interface with a setter; listener fields are read only when a reply arrives, and a null
 * listener means the reply is dropped. Failures are always logged through CreateUtils.tracerr, but
 * only the cloth action list and category requests also call an error listener. The class is
 * itself the SpDIYPackagePartInfoApi callback and creates that API on the first getPackageInfo.
 */
package com.evneren.gugu.modules.create.manager;

import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.api.spdiy.SpDIYPackageCategoryListComicApi;
import com.evneren.gugu.common.api.spdiy.SpDIYPackagePartInfoApi;
import com.evneren.gugu.common.api.spdiy.SpDiyClothActionInfoApi;
import com.evneren.gugu.common.api.spdiy.SpDiyClothActionListApi;
import com.evneren.gugu.common.model.res;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.spdiy.api.SpCharacterApi;
import com.evneren.gugu.modules.spdiy.domain.OnPackageListListener;
import com.evneren.gugu.modules.spdiy.domain.ResAllSteeringData;
import com.evneren.gugu.modules.spdiy.domain.SpDiyPackage;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载cloth action等数据
 */
public class LoadSpDiyDataManager implements SpDIYPackagePartInfoApi.SpDIYPackagePartInfoApiCallback {
    /**
     * Gets getPackageInfo results, forwarded unchanged from the API callback below.
     */
    private OnGetPackagePartInfoSuccess mOnGetPackagePartInfoSuccessCallBack;
    /**
     * Gets the menu1, menu2 and categoryId passed to removeTag once the tag removal succeeds.
     */
    private OnRemoveTagSuccess mOnRemoveTagSuccessCallBack;

    /**
     * Success and error listeners for getActionList.
     */
    private OnSpDiyClothActionListApiSucceed onSpDiyClothActionListApiSucceedCallBack;
    private OnSpDiyClothActionListApiError onSpDiyClothActionListApiErrorCallBack;

    /**
     * No error listener exists for getCharacterAllSteering; its failures are only logged.
     */
    private OnGetCharacterAllSteeringSuccess onGetCharacterAllSteeringSuccessCallBack;
    /**
     * The same holds for getResAllSteering, which also stays silent when the reply is empty.
     */
    private OnGetResAllSteeringSuccess onGetResAllSteeringSuccessCallBack;
    private OnGetCategoryDateError onGetCategoryDateErrorCallBack;
    private OnGetCategoryDateSuccess onGetCategoryDateSuccessCallBack;

    /**
     * Nothing is prepared here; listeners are set afterwards and the package-info API is created
     * lazily.
     */
    public LoadSpDiyDataManager() {
    }

    public void setOnSpDiyClothActionListApiSucceedCallBack(OnSpDiyClothActionListApiSucceed onSpDiyClothActionListApiSucceedCallBack) {
        this.onSpDiyClothActionListApiSucceedCallBack = onSpDiyClothActionListApiSucceedCallBack;
    }

    public void setOnSpDiyClothActionListApiErrorCallBack(OnSpDiyClothActionListApiError onSpDiyClothActionListApiErrorCallBack) {
        this.onSpDiyClothActionListApiErrorCallBack = onSpDiyClothActionListApiErrorCallBack;
    }

    public void setOnGetCharacterAllSteeringSuccessCallBack(OnGetCharacterAllSteeringSuccess onGetCharacterAllSteeringSuccessCallBack) {
        this.onGetCharacterAllSteeringSuccessCallBack = onGetCharacterAllSteeringSuccessCallBack;
    }

    public void setOnGetResAllSteeringSuccessCallBack(OnGetResAllSteeringSuccess onGetResAllSteeringSuccessCallBack) {
        this.onGetResAllSteeringSuccessCallBack = onGetResAllSteeringSuccessCallBack;
    }

    public void setOnGetCategoryDateSuccess(OnGetCategoryDateSuccess onGetCategoryDateSuccessCallBack) {
        this.onGetCategoryDateSuccessCallBack = onGetCategoryDateSuccessCallBack;
    }

    public void setOnGetCategoryDateErrorCallBack(OnGetCategoryDateError onGetCategoryDateErrorCallBack) {
        this.onGetCategoryDateErrorCallBack = onGetCategoryDateErrorCallBack;
    }

    //移除小角标事件
    public void setSpDiyRemoveTagApiSuccess(OnRemoveTagSuccess onRemoveTagSuccessCallBack) {
        this.mOnRemoveTagSuccessCallBack = onRemoveTagSuccessCallBack;
    }

    /*************************************************************************************************************************************************/
    private void onApiNetworkError(String apiName) {
        // Only logs; each caller decides separately whether to notify a listener.
        CreateUtils.tracerr(this,"onApiNetworkError==" + apiName);
    }

    private void onApiServiceError(String apiName) {
        // Logging only, used for the character-steering and category failures.
        CreateUtils.tracerr(this,"onApiServiceError==" + apiName);
    }

    /******************************************************************************************************************************************************************************/

    public void getActionList(String res_cloth_id){
        // Fetches the actions for one cloth and converts each one to a res, in the order received.
        CreateUtils.trace(this,"getActionList() resId = " + res_cloth_id);
        SpDiyClothActionListApi.clothActionList(res_cloth_id, new SpDiyClothActionListApi.ISpDiyClothActionListApiCallBack() {
            @Override
            public void onSpDiyClothActionListApiError() {
                onApiNetworkError("getActionList()");
                if(onSpDiyClothActionListApiErrorCallBack != null){
                    onSpDiyClothActionListApiErrorCallBack.onSpDiyClothActionListError();
                }
            }

            @Override
            public void onSpDiyClothActionListApiSucceed(List<SpDiyPackage.ActionList> data) {
                // data is assumed non-null here, since size() is called before any check.
                CreateUtils.trace(LoadSpDiyDataManager.this,"onSpDiyClothActionListApiSucceed() data.size() = " + data.size());

                List<res> clothActionList = new ArrayList<>();

                //这里是将ActionList转成res
                for (SpDiyPackage.ActionList actionList : data) {
                    // Each action becomes a res with category_id 4, both thumbnails set to
                    // title_thumb and no new tag; an empty reply gives an empty list to the
                    // listener.
                    res resData = new res();
                    resData.setId(actionList.getId());
                    resData.setThumbnail(actionList.getTitle_thumb());
                    resData.setThumbnailx2(actionList.getTitle_thumb());
                    resData.setCategory_id(4);
                    resData.setNewTag(false);
                    clothActionList.add(resData);
                }

                if(onSpDiyClothActionListApiSucceedCallBack != null){
                    onSpDiyClothActionListApiSucceedCallBack.onSpDiyClothActionListSuccessData(clothActionList);
                }
            }
        });
    }

    /**
     * Sends the four part ids; direction is not sent but is handed back unchanged with the reply.
     */
    public void getCharacterAllSteering(String res_hair_id, String res_face_id, String res_phiz_id, String res_cloth_id, final int direction){
        CreateUtils.trace(this,"getCharacterAllSteering() res_hair_id ==" + res_hair_id);
        CreateUtils.trace(this,"getCharacterAllSteering() res_face_id ==" + res_face_id);
        CreateUtils.trace(this,"getCharacterAllSteering() res_phiz_id ==" + res_phiz_id);
        CreateUtils.trace(this,"getCharacterAllSteering() res_cloth_id ==" + res_cloth_id);
        // Callbacks run on whatever schedulers getAllDirectionCharacterParts applies; none are set
        // here.
        SpCharacterApi.getAllDirectionCharacterParts(res_hair_id , res_face_id, res_phiz_id, res_cloth_id)
                .subscribe(new Observer<List<ResAllSteeringData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ResAllSteeringData> data) {
                        // Each emitted list goes to the listener together with the direction given
                        // to this call.
                        CreateUtils.trace(LoadSpDiyDataManager.this,"onSpDiyInitApiSucceed() data = " + data.toString());
                        if(onGetCharacterAllSteeringSuccessCallBack != null){
                            onGetCharacterAllSteeringSuccessCallBack.onCharacterAllSteeringSuccess(data, direction);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure is logged only; the steering listener is not called.
                        onApiServiceError("getCharacterAllSteering");
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        ;

    }

    /**
     * menu1 and gender go to the API; category_id and position are only returned to the success
     * listener.
     */
    public void getCategoryDate(int menu1, int gender, final int category_id, final int position){
        new SpDIYPackageCategoryListComicApi().packageCategoryList(menu1, gender, new OnPackageListListener() {
            @Override
            public void onPackageListApiSucceed(List<SpDiyPackage> data, int category) {

                List<res> resList = new ArrayList<>();

                //将数据转换成能用的数据
                for (SpDiyPackage spDiyPackage : data) {
                    res resData = new res();
                    resData.setId(spDiyPackage.getId());
                    resData.setName(spDiyPackage.getTitle());
                    // The res category comes from the API reply, not from the caller's
                    // category_id, which is the value the listener receives.
                    resData.setCategory_id(category);
                    resData.setThumbnail(spDiyPackage.getTitle_thumb());
                    resData.setThumbnailx2(spDiyPackage.getTitle_thumb());
                    // The new-tag state is kept from the server, unlike in the action entries.
                    resData.setNewTag(spDiyPackage.getisNewTag());
                    resList.add(resData);
                }

                if (onGetCategoryDateSuccessCallBack != null){
                    onGetCategoryDateSuccessCallBack.onCategoryDateSuccess(resList, category_id, position);
                }
            }

            @Override
            public void onPackageListApiError() {
                onApiServiceError("getCategoryDate()");
                if(onGetCategoryDateErrorCallBack != null){
                    onGetCategoryDateErrorCallBack.onCategoryDateError();
                }
            }
        });
    }

    /**
     * Fetches steering data for one resource and relabels every entry with the caller's
     * category_id.
     */
    public void getResAllSteering(String res_id, final int category_id){
        SpDiyClothActionInfoApi.spDiyClothActionInfo(res_id, new SpDiyClothActionInfoApi.ISpDiyClothActionInfoApiCallBack() {
            @Override
            public void onSpDiyClothActionInfoApiSucceed(List<ResAllSteeringData> data) {

                CreateUtils.trace(LoadSpDiyDataManager.this,"getResAllSteering() request success ==" + data);

                // A null or empty reply calls no listener and logs nothing beyond the trace above.
                if(data != null && data.size() > 0){

                    for (ResAllSteeringData steeringData : data) {
                        CreateUtils.trace(LoadSpDiyDataManager.this,"getResAllSteering() request success data.getCategory()==" + steeringData.getCategory());
                        CreateUtils.trace(LoadSpDiyDataManager.this,"getResAllSteering() request success categoryId==" + category_id);
                        // Overwrites the server's category; the traces above show both values
                        // before the change.
                        steeringData.setCategory(category_id);
                    }

                    if(onGetResAllSteeringSuccessCallBack != null){
                        onGetResAllSteeringSuccessCallBack.onResAllSteeringSuccess(data);
                    }

                }
            }

            @Override
            public void onSpDiyClothActionInfoApiError() {
                // Only logged; no error listener exists for this request.
                onApiNetworkError("getResAllSteering()");
            }
        });
    }

    /**
     * Sends resId and categoryId; menu1 and menu2 are only echoed to the listener on success.
     */
    public void removeTag(String resId, final int menu1, final int menu2, final int categoryId){
        //调用SpCharacterApi,移除小角标
        SpCharacterApi.removeSpCharacterMenuNewTag(resId, categoryId, new StatusCallback(null) {
            @Override
            public void onSuccess() {
                if (mOnRemoveTagSuccessCallBack != null){
                    mOnRemoveTagSuccessCallBack.onRemoveTag(menu1, menu2, categoryId);
                }
            }

            @Override
            public void onFail(String message) {
                // Failure is only logged.
                onApiNetworkError("removeTag()");
            }
        });
    }

    /*********************************************************************************************************************************************/
    private static final String KEY_PREFIX = "key_";
    /**
     * Created on the first getPackageInfo and then reused, with this object as its callback.
     */
    private SpDIYPackagePartInfoApi mSpDIYPackagePartInfoApi;

    public void setOnGetPackagePartInfoSuccessCallBack(OnGetPackagePartInfoSuccess onGetPackagePartInfoSuccessCallBack){
        mOnGetPackagePartInfoSuccessCallBack = onGetPackagePartInfoSuccessCallBack;
    }

    /*
     * 外部调用方法
     */
    public void getPackageInfo(String packageId) {

        // Later calls reuse this instance, and its replies come back through
        // onSpDIYPackagePartInfoApiSucceed without the packageId.
        if (mSpDIYPackagePartInfoApi == null){
            mSpDIYPackagePartInfoApi = new SpDIYPackagePartInfoApi(null, this);
        }

        mSpDIYPackagePartInfoApi.getData(packageId);

    }

    /*
     * 回调方法
     */
    @Override
    public void onSpDIYPackagePartInfoApiSucceed(List<ResAllSteeringData> data) {
        // Forwards the list as received, without the category rewrite done in getResAllSteering.
        if (mOnGetPackagePartInfoSuccessCallBack != null){
            mOnGetPackagePartInfoSuccessCallBack.onGetPackagePartInfoSuccess(data);
        }

    }

    @Override
    public void onSpDIYPackagePartInfoApiError() {
        // Only logged; no error listener exists for package info.
        onApiNetworkError("onSpDIYPackagePartInfoApiError()");
    }
    /*********************************************************************************************************************************************/

    public interface OnSpDiyClothActionListApiSucceed{
        /**
         * Receives the converted action entries, which may be an empty list.
         */
        void onSpDiyClothActionListSuccessData(List<res> clothActionList);
    }

    public interface OnSpDiyClothActionListApiError{
        void onSpDiyClothActionListError();
    }

    public interface OnGetCharacterAllSteeringSuccess{
        /**
         * direction is the value passed to getCharacterAllSteering.
         */
        void onCharacterAllSteeringSuccess(List<ResAllSteeringData> data, int direction);
    }

    public interface OnGetResAllSteeringSuccess{
        void onResAllSteeringSuccess(List<ResAllSteeringData> data);
    }

    public interface OnGetCategoryDateSuccess{
        /**
         * category_id and position are the caller's values, not taken from the reply.
         */
        void onCategoryDateSuccess(List<res> resList, int category_id, int position);
    }

    public interface OnGetCategoryDateError{
        void onCategoryDateError();
    }

    public interface OnRemoveTagSuccess{
        /**
         * All three values are those passed to removeTag.
         */
        void onRemoveTag(int menu1, int menu2, int categoryId);
    }

    public interface OnGetPackagePartInfoSuccess{
        /**
         * Receives the package part list exactly as the API returned it.
         */
        void onGetPackagePartInfoSuccess(List<ResAllSteeringData> resAllSteeringDataList);
    }

}
