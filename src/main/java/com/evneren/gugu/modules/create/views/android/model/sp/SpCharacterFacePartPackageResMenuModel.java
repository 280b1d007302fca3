/*
 * Loads the face category resources for the SP character editor through the view's
 * LoadSpDiyDataManager. refresh sets the category type to 2 and calls onCallApi. onCallApi
 * registers success and error callbacks, marks the model as updating, and requests category data
 * for the character's gender. The success callback stores the result with a null placeholder at
 * index 0 and notifies the presenter.
 */
package com.evneren.gugu.modules.create.views.android.model.sp;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.res;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.modules.create.manager.LoadSpDiyDataManager;
import com.evneren.gugu.modules.create.views.EditorView;

import java.util.List;

/**
 * 脸部
 */
public class SpCharacterFacePartPackageResMenuModel extends AbsSpCharacterPartPackageResMenuModel {

    @Override
    public String getTitle() {
        return ContextUtil.getApplication().getString(R.string.create_character_menu_item_head_sub_face);
    }

    @Override
    public boolean refresh() {
        // mSpType must be set before onCallApi, which passes it to getCategoryDate.
        mSpType = 2;
        onCallApi(true);
        // Returns false even when a request went out.
        return false;
    }

    @Override
    public boolean loadMore() {
        return false;
    }

    @Override
    protected void onCallApi(boolean is_refresh) {
        EditorView view = getEditorView();
        // Without an editor view or character data, no request is made and isUpdating is left
        // unchanged.
        if (view != null && getCharacterData() != null) {
            int sexInt = getCharacterData().getIntGender();
            LoadSpDiyDataManager dm = view.getLoadSpDiyDataManager();
            dm.setOnGetCategoryDateSuccess(new LoadSpDiyDataManager.OnGetCategoryDateSuccess() {
                @Override
                public void onCategoryDateSuccess(List<res> list,int category,int sex) {
                    isInit = true;
                    isUpdating = false;
                    // 第一项固定为空项
                    list.add(0, null);
                    resList.clear();
                    resList.addAll(list);
                    if (presenter != null) {
                        presenter.onRefreshPackageRes(SpCharacterFacePartPackageResMenuModel.this);
                    }
                }
            });

            dm.setOnGetCategoryDateErrorCallBack(new LoadSpDiyDataManager.OnGetCategoryDateError() {
                @Override
                public void onCategoryDateError() {
                    isUpdating = false;
                    if (presenter != null) {
                        presenter.loadFail(SpCharacterFacePartPackageResMenuModel.this);
                    }
                }
            });
            // isUpdating is raised here and lowered by either callback.
            isUpdating = true;
            if (presenter != null) {
                presenter.loading(this);
            }
            dm.getCategoryDate(mSpType,sexInt,0,0);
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

    @Override
    public int getPackageResPlaceImage(int position) {
        return R.drawable.emptystate_face;
    }
}
