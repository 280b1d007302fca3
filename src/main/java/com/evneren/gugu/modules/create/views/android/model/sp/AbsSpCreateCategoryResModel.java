/*
 * Holds shared state for SP category resource models: the presenter and parent model they are
 * wired to, the character being edited, the loaded items and the init, more and updating flags.
 * Changing the character clears the list and the init flag. refresh reports true only while the
 * model is neither initialised nor updating. A package click lazily builds a part-info API client.
 * Its success callback converts the returned entries to PartData by the character's direction code
 * and posts them as EditorEvent type 9.
 */
package com.evneren.gugu.modules.create.views.android.model.sp;

import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreList;
import com.evneren.gugu.common.api.spdiy.SpDIYPackagePartInfoApi;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.model.ICreateCategoryResModel;
import com.evneren.gugu.modules.create.views.android.model.IMenuModel;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateCategoryMenuPresenter;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;
import com.evneren.gugu.modules.spdiy.domain.ResAllSteeringData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class AbsSpCreateCategoryResModel<T> implements ICreateCategoryResModel, IRefreshAndLoadMoreList<T> {

    protected ICreateCategoryMenuPresenter presenter;
    protected IMenuModel parentModel;
    protected CharacterData characterData;
    protected boolean isInit;
    protected boolean isMore;
    protected boolean isUpdating;

    /**
     * Holds loaded items of the subclass's type; the list is cleared whenever setCharacterData
     * accepts a new character.
     */
    protected List<T> dataList = new ArrayList<>();
    /**
     * Built on the first package click and reused by later clicks, so only one client and one
     * callback exist per model.
     */
    protected SpDIYPackagePartInfoApi mSpDIYPackagePartInfoApi;

    public abstract void setCacheResKey(int key);

    public abstract void setColumnId(String id);

    @Override
    public void onClickPackageRes(int position) {
        if (mSpDIYPackagePartInfoApi == null) {
            mSpDIYPackagePartInfoApi = new SpDIYPackagePartInfoApi(null, new SpDIYPackagePartInfoApi.SpDIYPackagePartInfoApiCallback() {
                @Override
                public void onSpDIYPackagePartInfoApiSucceed(List<ResAllSteeringData> data) {
                    // A null or empty result, or a missing character, leaves the editor untouched.
                    // Otherwise direction code 1 picks the front data, 2 or 4 the right-front
                    // data, and 3 or 5 the right-back data, while other codes add nothing. For
                    // example, two entries at code 3 post a list of two right-back parts.
                    if (data != null && data.size() > 0) {
                        ArrayList<PartData> partsData = new ArrayList<>();
                        CreateUtils.tracerr(this, "onGetPackagePartInfoSuccess(spdiy)" + data.get(0).getRightFrontPartData());
                        if (characterData != null) {
                            if (data.size() > 0) {
                                for (int i = 0; i < data.size(); i++) {
                                    // pick the part data matching the character's facing direction
                                    if (1 == ConversionModelManager.getDirection(characterData.getCode())) {
                                        partsData.add(data.get(i).getFrontPartData());
                                    } else if (2 == ConversionModelManager.getDirection(characterData.getCode()) || 4 == ConversionModelManager.getDirection(characterData.getCode())) {
                                        partsData.add(data.get(i).getRightFrontPartData());
                                    } else if (3 == ConversionModelManager.getDirection(characterData.getCode()) || 5 == ConversionModelManager.getDirection(characterData.getCode())) {
                                        partsData.add(data.get(i).getRightBackPartData());
                                    }
                                }
                                EventBus.getDefault().post(new EditorEvent(9, partsData));
                            }
                        }
                    }
                }

                // Failures are ignored, so the editor keeps its current parts.
                @Override
                public void onSpDIYPackagePartInfoApiError() {

                }
            });
        }

    }

    public void setCharacterData(CharacterData characterData) {
        // Resets when the argument is a different reference, or when no character is held yet,
        // even if null is passed again. Passing the same instance keeps the loaded list and the
        // init flag.
        if (this.characterData == null || this.characterData != characterData) {
            this.characterData = characterData;
            isInit = false;
            dataList.clear();
        }
    }

    @Override
    public void setPresenter(ICreateCategoryMenuPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public ICreateCategoryMenuPresenter getPresenter() {
        return presenter;
    }

    @Override
    public IMenuModel getParentModel() {
        return parentModel;
    }

    @Override
    public void setParentModel(IMenuModel model) {
        this.parentModel = model;
    }

    @Override
    public boolean isInit() {
        return isInit;
    }

    @Override
    public boolean isUpdating() {
        return isUpdating;
    }

    @Override
    public boolean refresh() {

        // Returns true only when both isInit and isUpdating are false. It loads nothing itself and
        // changes no flag.
        return !isInit() && !isUpdating();
    }

    @Override
    public EditorView getEditorView() {
        EditorView editorView = null;
        // Walks from the presenter to its parent presenter to reach the editor view, and returns
        // null if either link is missing.
        if (getPresenter() != null && getPresenter().getParentPresenter() != null) {
            ICreateMenuPresenter presenter = getPresenter().getParentPresenter();
            editorView = presenter.getEditorView();

        }
        return editorView;
    }



    /**
     * No tab is marked new at any position in this base class.
     */
    @Override
    public boolean getIsNewTab(int position) {

        return false;
    }

}
