/*
 * Supplies the expression-part list in the character editor's history menu, where slot 0 is a
 * fixed shop entry and the remaining slots are cloud resources read from the local cache. refresh
 * rebuilds the list and tells the presenter before and after. Tapping slot 0 opens the clothing
 * shop for the character's gender; tapping any other slot asks LoadSpDiyDataManager for that
 * package's parts, keeps the variant that matches the character's facing direction, and posts the
 * resulting parts on EventBus. Taps do nothing until setCharacterData has given the model a
 * character and an editor view is available.
 */
package com.evneren.gugu.modules.create.views.android.model.sp;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.manager.CacheManager;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.manager.LoadSpDiyDataManager;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.model.AbsHistoryPackageInfoResListMenuModel;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.ClothingStoreDialog;
import com.evneren.gugu.modules.spdiy.domain.ResAllSteeringData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SpCharacterHistoryExpressionPartPackageInfoResListMenuModel extends AbsHistoryPackageInfoResListMenuModel<ResList> {

    private CharacterData characterData;

    public SpCharacterHistoryExpressionPartPackageInfoResListMenuModel() {
        super(-100);
    }

    public void setCharacterData(CharacterData characterData) {
        this.characterData = characterData;
    }

    @Override
    public void onBeforeBind() {

    }

    @Override
    public Uri getPackageResImage(int position) {
        // Slot 0 uses a bundled drawable; other slots build a thumbnail URL sized w by w from the
        // resource's thumbnail field.
        return position == 0 ? UriUtil.getUriForResourceId(R.drawable.fzd) : TPUtil.cloudSpliceUrl(resList.get(position).getThumbnail(), w, w);
    }

    @Override
    public int getPackageResImageRes(int position) {
        // Images come from getPackageResImage, so no drawable id or name is supplied.
        return 0;
    }

    @Override
    public String getPackageResName(int position) {
        return null;
    }

    @Override
    public boolean refresh() {
        if (presenter != null) {
            presenter.loading(this);
        }
        resList.clear();
        // A null placeholder keeps index 0 for the shop entry, so cached resources start at index
        // 1; a cache of 3 entries gives a list of 4.
        resList.add(0, null);
        List<ResList> list = CacheManager.getCloudCacheRes("31");
        // A missing cache leaves only the shop slot.
        if (list != null) {
            resList.addAll(list);
        }
        // The presenter is told after the list is rebuilt, then the base class's refresh result is
        // returned.
        if (presenter != null) {
            presenter.onRefreshPackageRes(this);
        }
        return super.refresh();
    }

    @Override
    public void onClickPackageRes(int position) {
        if (position == 0) {
            EditorView editorView = getEditorView();
            if (editorView != null && characterData != null) {
                ClothingStoreDialog.openClothingShop(characterData.getGender(), 0, editorView.getActivity().getSupportFragmentManager());
            }
        } else {
            if (getEditorView() != null && characterData != null) {
                LoadSpDiyDataManager loadSpDiyDataManager = getEditorView().getLoadSpDiyDataManager();
                // The callback is set on the editor's shared manager before the request so the
                // result comes back here; it replaces any callback set earlier.
                loadSpDiyDataManager.setOnGetPackagePartInfoSuccessCallBack(new LoadSpDiyDataManager.OnGetPackagePartInfoSuccess() {
                    @Override
                    public void onGetPackagePartInfoSuccess(List<ResAllSteeringData> resAllSteeringDatas) {
                        CreateUtils.trace(this, "onGetPackagePartInfoSuccess(spdiy)");
                        if (resAllSteeringDatas != null && resAllSteeringDatas.size() > 0) {
                            CreateUtils.trace(this,"onGetPackagePartInfoSuccess(spdiy)" + resAllSteeringDatas.get(0).getCategory());
                            ArrayList<PartData> partDatas = new ArrayList<>();
                            CreateUtils.tracerr(this,"onGetPackagePartInfoSuccess(spdiy)" + resAllSteeringDatas.get(0).getRightFrontPartData());
                            // Direction 1 takes the front part, 2 or 4 the right-front part, 3 or
                            // 5 the right-back part; any other value adds nothing. For example,
                            // direction 4 with two packages gives two right-front parts.
                            if (characterData != null && resAllSteeringDatas.size() > 0) {
                                for (int i = 0; i < resAllSteeringDatas.size(); i++) {
                                    if (1 == ConversionModelManager.getDirection(characterData.getCode())) {
                                        partDatas.add(resAllSteeringDatas.get(i).getFrontPartData());
                                    } else if (2 == ConversionModelManager.getDirection(characterData.getCode())
                                            || 4 == ConversionModelManager.getDirection(characterData.getCode())) {
                                        partDatas.add(resAllSteeringDatas.get(i).getRightFrontPartData());
                                    } else if (3 == ConversionModelManager.getDirection(characterData.getCode())
                                            || 5 == ConversionModelManager.getDirection(characterData.getCode())) {
                                        partDatas.add(resAllSteeringDatas.get(i).getRightBackPartData());
                                    }
                                }
                                // Posts the parts as an EditorEvent with type 9; the list is empty
                                // when the direction matched none of the cases.
                                EventBus.getDefault().post(new EditorEvent(9, partDatas));
                            }
                        }
                    }
                });
                // The request is keyed by the tapped resource's res_id as a string; its result
                // goes to the callback above.
                loadSpDiyDataManager.getPackageInfo(String.valueOf(resList.get(position).getRes_id()));
            }
        }
    }

    @Override
    public boolean needHandleEmpty() {
        // Both flags are fixed to true for this menu.
        return true;
    }

    @Override
    public boolean hasShop() {
        return true;
    }
}
