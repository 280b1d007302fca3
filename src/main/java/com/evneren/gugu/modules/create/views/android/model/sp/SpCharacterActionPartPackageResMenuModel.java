/*
 * Supplies the action submenu of the SP character editor. It reads the character's action part,
 * fetches the action resources for it, and turns a tapped resource into part data for the editor.
 * setCharacterData records the action id and clears cached resources when the character or action
 * changes. refresh then asks the view's LoadSpDiyDataManager for the action list and gives the
 * presenter a copy with a null placeholder at index 0. onClickPackageRes indexes that same list:
 * index 0 opens the shop, and any other index requests per-direction part data that is posted on
 * the EventBus.
 */
package com.evneren.gugu.modules.create.views.android.model.sp;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.res;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.libraries.common.StringUtils;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.manager.LoadSpDiyDataManager;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.spdiy.domain.ResAllSteeringData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SpCharacterActionPartPackageResMenuModel extends AbsSpCharacterPartPackageResMenuModel {
    /**
     * Resource id of the character's action part, taken from the part data in setCharacterData and
     * "0" when no such part exists; refresh checks it with StringUtils.isUnsetID before sending
     * any request.
     */
    private String currentActionID = "0";
    @Override
    public void setCharacterData(CharacterData data) {
        ArrayList<PartData> partDataList = data.getPartsData();
        String actionID = "0";
        // The loop never breaks, so if several parts have category 4, the resource id of the last
        // one wins.
        for(PartData partData : partDataList) {
            // category 4 is the action part
            if(partData.getCategoryId() == 4) {
                actionID = partData.getResId();
            }
        }
        // Any of these conditions drops the cached list and the init flag so the next refresh
        // reloads: a first or different CharacterData object, a current action id that isUnsetID
        // does not report as unset, or an action id that differs from the new one.
        if (this.characterData == null || this.characterData != data
                || !StringUtils.isUnsetID(currentActionID) || !currentActionID.equals(actionID)) {
            this.characterData = data;
            this.currentActionID = actionID;
            this.isInit = false;
            this.resList.clear();
        }

    }

    @Override
    public String getTitle() {
        return ContextUtil.getApplication().getString(R.string.create_character_menu_item_action);
    }

    @Override
    public int getPackageResPlaceImage(int position) {
        return R.drawable.emptysate_action;
    }

    @Override
    public void onClickPackageRes(int position) {
        // With no editor view the click does nothing.
        EditorView view = getEditorView();
        if (view != null) {
            if (position == 0) {
                openShop(view);
            } else {
                LoadSpDiyDataManager dm = view.getLoadSpDiyDataManager();
                // The callback is registered on the manager before the request below is issued, so
                // it is in place when the response arrives.
                dm.setOnGetResAllSteeringSuccessCallBack(new LoadSpDiyDataManager.OnGetResAllSteeringSuccess() {
                    @Override
                    public void onResAllSteeringSuccess(List<ResAllSteeringData> resAllSteeringDataList) {
                        CreateUtils.trace(this, "onResAllSteeringSuccess(spdiy)" + resAllSteeringDataList);
                        ArrayList<PartData> list = new ArrayList<>();
                        // Nothing is posted when the character data is missing or the response
                        // list is null or empty.
                        if (getCharacterData() != null && resAllSteeringDataList != null) {
                            if (resAllSteeringDataList.size() > 0) {
                                for(ResAllSteeringData resAllSteeringData : resAllSteeringDataList ) {

                                    // The direction of the character code picks which view of each
                                    // entry is collected: 1 takes the front part, 2 or 4 the
                                    // right-front part, 3 or 5 the right-back part. Any other
                                    // value adds nothing for that entry, so the posted list can be
                                    // empty. Example: direction 4 with three entries posts three
                                    // right-front parts.
                                    if (1 == ConversionModelManager.getDirection(getCharacterData().getCode())) {
                                        list.add(resAllSteeringData.getFrontPartData());
                                    } else if (2 == ConversionModelManager.getDirection(getCharacterData().getCode())
                                            || 4 == ConversionModelManager.getDirection(getCharacterData().getCode())) {
                                        //内层右立朝向
                                        list.add(resAllSteeringData.getRightFrontPartData());
                                    } else if (3 == ConversionModelManager.getDirection(getCharacterData().getCode())
                                            || 5 == ConversionModelManager.getDirection(getCharacterData().getCode())) {
                                        //内层右立背面
                                        list.add(resAllSteeringData.getRightBackPartData());
                                    }
                                }
                                // Every collected part is sent in one EditorEvent of type 9.
                                EventBus.getDefault().post(new EditorEvent(9,list));
                            }
                        }
                    }
                });
                // position indexes the list built by refresh, where index 0 is the placeholder, so
                // positions from 1 up map to real resources.
                dm.getResAllSteering(resList.get(position).getId(),resList.get(position).getCategory_id());
            }
        }
    }

    @Override
    public boolean refresh() {
        EditorView editorView = getEditorView();
        // Without an editor view or a set action id, no request is sent and the presenter is not
        // told to show loading.
        if (editorView != null && !StringUtils.isUnsetID(currentActionID)) {
            LoadSpDiyDataManager dm = editorView.getLoadSpDiyDataManager();
            dm.setOnSpDiyClothActionListApiSucceedCallBack(new LoadSpDiyDataManager.OnSpDiyClothActionListApiSucceed() {
                @Override
                public void onSpDiyClothActionListSuccessData(List<res> resList) {
                    // The parameter resList shadows the field, which is why the outer-class
                    // qualifier is used below. The placeholder is inserted into the received list
                    // before it is copied into the field.
                    isInit = true;
                    isUpdating = false;
                    // 第一项固定为空项
                    resList.add(0, null);
                    SpCharacterActionPartPackageResMenuModel.this.resList.clear();
                    SpCharacterActionPartPackageResMenuModel.this.resList.addAll(resList);
                    if (presenter != null) {
                        presenter.onRefreshPackageRes(SpCharacterActionPartPackageResMenuModel.this);
                    }
                }
            });
            dm.setOnSpDiyClothActionListApiErrorCallBack(new LoadSpDiyDataManager.OnSpDiyClothActionListApiError() {
                @Override
                public void onSpDiyClothActionListError() {
                    isUpdating = false;
                    if (presenter != null) {
                        presenter.loadFail(SpCharacterActionPartPackageResMenuModel.this);
                    }
                }
            });
            CreateUtils.trace(this, "showSpDiyMoves() type create project sp diy resId = " + currentActionID);
            // isUpdating is raised before the request and lowered again by both the success and
            // the error callback.
            isUpdating = true;
            if (presenter != null) {
                presenter.loading(this);
            }
            dm.getActionList(currentActionID);
        }
        // Returns false in every case, even when a request was sent.
        return false;
    }

    @Override
    public boolean loadMore() {
        // No paging: the whole action list comes from the single refresh request.
        return false;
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
