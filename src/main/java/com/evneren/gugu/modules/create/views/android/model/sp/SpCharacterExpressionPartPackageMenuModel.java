/*
 * Manages the list of expression packages for the SP character editor and builds one resource
 * submenu model per package. refresh finds the character's facialsets part and passes its id, a
 * gender flag and type "3" to GetMySetListApi. The success callback fills packageList and selects
 * the package flagged as selected, or the first one. onClickPackage marks only that package as
 * selected, reuses or builds a SpCharacterExpressionPartPackageResMenuModel for it through
 * packageResMenuModelCache, and makes it the current resource model.
 */
package com.evneren.gugu.modules.create.views.android.model.sp;

import android.net.Uri;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreList;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.views.android.model.AbsPackageMenuModel;
import com.evneren.gugu.modules.create.views.android.model.IPackageResMenuModel;
import com.evneren.gugu.modules.spdiy.api.GetMySetListApi;
import com.evneren.gugu.modules.spdiy.models.SpDIYPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * SP捏人素材套餐-表情管理器
 */

public class SpCharacterExpressionPartPackageMenuModel extends AbsPackageMenuModel<SpDIYPackage> {
    private CharacterData characterData;

    /**
     * The api callback writes into packageList and calls presenter without a null check, so the
     * presenter must be set before refresh is called.
     */
    private GetMySetListApi api = new GetMySetListApi(null, new IRefreshAndLoadMoreList<SpDIYPackage>() {
        @Override
        public void onRefreshSuccess(List<SpDIYPackage> list) {
            isInit = true;
            isUpdating = false;
            packageList.clear();
            packageList.addAll(list);
            boolean hasSelected = false;
            // Only the first package with is_selected == 1 is chosen, and the loop stops there.
            // With an empty list the loop finds nothing, so presenter.onClickPackage(0) is called.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getIs_selected() == 1) {
                    hasSelected = true;
                    presenter.onClickPackage(i);
                    break;
                }
            }
            if (!hasSelected) {
                presenter.onClickPackage(0);
            }
        }

        @Override
        public void onLoadMoreSuccess(List<SpDIYPackage> list) {

        }

        @Override
        public void onNoMoreData() {

        }

        @Override
        public void onFail(String msg) {
            // On failure only the updating flag is cleared; packageList and isInit keep their
            // previous values.
            isUpdating = false;
        }
    });

    public void setCharacterData(CharacterData data) {
        // Only a first or different CharacterData object clears the packages; passing the same
        // object keeps what was loaded.
        if (this.characterData == null || this.characterData != data) {
            this.characterData = data;
            this.packageList.clear();
            isInit = false;
        }
    }

    @Override
    public boolean refresh() {
        if (this.characterData != null) {
            isUpdating = true;
            ArrayList<PartData> list = characterData.getPartsData();
            // facialsets stays null when no part is Part.facialsets, and that null is passed on to
            // the api.
            String facialsets = null;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getPart() == Part.facialsets) {
                    facialsets = String.valueOf(list.get(i).getResId());
                    break;
                }
            }
            // The gender flag is 1 for "male" and 0 for any other value.
            api.initData("3", characterData.getGender().equals("male")?1:0, facialsets);
            return true;
        }
        return false;
    }

    @Override
    public boolean loadMore() {
        return false;
    }

    @Override
    public int getPackagePlaceImage(int position) {
        return R.drawable.emptystate_look;
    }

    @Override
    public Uri getPackageUri(int position) {
        return TPUtil.cloudSpliceUrl(packageList.get(position).getSet_title_thumb(), w, w);
    }

    @Override
    public boolean hasNewTag(int position) {
        // Null entries are treated as having no new tag.
        return packageList.get(position) != null && packageList.get(position).getHas_new() == 1;
    }

    @Override
    public boolean isSelect(int position) {
        return packageList.get(position).getIs_selected() == 1;
    }

    @Override
    public void onBeforeBind() {
    }

    @Override
    public void onClickPackage(int position) {
        // Every package except the clicked one is cleared, so only the clicked one stays selected.
        for (int i = 0; i < packageList.size(); i++) {
            packageList.get(i).setIs_selected((position == i) ? 1 : 0);
        }

        // The cache is keyed by position. A reused model only reloads when setCharacterData or
        // setSetId sees a change, because those setters clear its list and init flag.
        IPackageResMenuModel model = packageResMenuModelCache.get(position);
        if (model == null) {
            model = new SpCharacterExpressionPartPackageResMenuModel();
        }
        ((SpCharacterExpressionPartPackageResMenuModel) model).setCharacterData(characterData);
        ((SpCharacterExpressionPartPackageResMenuModel) model).setSetId(packageList.get(position).getSet_id());
        ((SpCharacterExpressionPartPackageResMenuModel) model).setTitle(packageList.get(position).getSet_title());
        packageResMenuModelCache.put(position, model);
        model.setPresenter(getPresenter());

        // The chosen model becomes the one the menu shows for package resources.
        currentPackageResMode = model;
    }
}
