/*
 * Builds and drives the folding SP character menu. Base and head items are read from parallel
 * string and drawable resource arrays and given fixed ids, and only the base items are listed at
 * first. Clicking the expandable base item (id 2) inserts or removes the head items after it. Leaf
 * clicks go to initOrCreatePartModel, which either binds a lazily built sub-model for ids 3, 6, 7
 * and 22 to the parent presenter, or caches and installs a resource model for ids 0, 1 and 5.
 * setData stores the edited character, forwards it to an active action model and fetches new-tag
 * flags that mark menu items before refreshing.
 */
package com.evneren.gugu.modules.create.views.android.model.sp;

import android.content.res.TypedArray;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.spdiy.SpdiyNewTagApi;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.views.android.domain.FoldMenuItem;
import com.evneren.gugu.modules.create.views.android.model.AbsFoldPackageMenuModel;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;
import com.evneren.gugu.modules.spdiy.domain.NewTag;

import java.util.ArrayList;
import java.util.List;

public class SPCharacterPackageMenuModel extends AbsFoldPackageMenuModel {

    /**
     * Kept apart from packageList so that resetBaseData can restore the base items and the new-tag
     * callback can update them while head items are inserted.
     */
    private List<FoldMenuItem> baseMenus = new ArrayList<>();
    private List<FoldMenuItem> headMenus = new ArrayList<>();
    private SpClothingCategoryMenuModel spClothingCategoryMenuModel;
    private SpCharacterSuitPartPackageMenuModel spCharacterSuitPartPackageMenuModel;
    /**
     * Holds the leaf selected through the selection path. Ids 3, 6, 7 and 22 bypass that path and
     * never become currentMenu.
     */
    private FoldMenuItem currentMenu;

    public SpCharacterExpressionPartPackageMenuModel spCharacterExpressionPartPackageMenuModel;
    private SpCharacterHairPartPackageResMenuModel spCharacterHairPartPackageResMenuModel;
    private CharacterData data;
    private SpdiyNewTagApi spdiyNewTagApi;

    public SPCharacterPackageMenuModel() {
        // setting base part menus
        final String[] stringArray = ContextUtil.getApplication().getResources().getStringArray(R.array.create_spcharacter_menu_item_text_base);
        final TypedArray ta = ContextUtil.getApplication().getResources().obtainTypedArray(R.array.create_spcharacter_base_menu_image_items);
        // Both arrays are read at the same index, so the drawable array needs at least as many
        // entries as the string array.
        for (int i = 0; i < stringArray.length; i++) {
            FoldMenuItem tempItem = new FoldMenuItem();
            tempItem.setName(stringArray[i]);
            tempItem.setIcon(ta.getDrawable(i));
            tempItem.setParent(true);
            // Only index 3 can expand, and after the id assignments below that is the item with id
            // 2, the one that toggles the head items.
            tempItem.setHasChildren(i == 3);
            tempItem.setSelected(false);
            baseMenus.add(tempItem);
        }
        // Ids are assigned by position, so the string array needs at least five entries. Index 0
        // gets 1, index 1 gets 0, index 2 gets 3, index 3 gets 2 and index 4 gets 22, and these
        // ids decide which model each row opens.
        baseMenus.get(0).setId(1);
        baseMenus.get(1).setId(0);
        baseMenus.get(2).setId(3);
        baseMenus.get(3).setId(2);
        baseMenus.get(4).setId(22);
        ta.recycle();

        // setting head menus
        final String[] stringArray1 = ContextUtil.getApplication().getResources().getStringArray(R.array.create_spcharacter_menu_item_text_head);
        final TypedArray ta1 = ContextUtil.getApplication().getResources().obtainTypedArray(R.array.create_spcharacter_head_menu_image_items);
        for (int i = 0; i < stringArray1.length; i++) {
            FoldMenuItem tempItem = new FoldMenuItem();
            tempItem.setName(stringArray1[i]);
            tempItem.setIcon(ta1.getDrawable(i));
            tempItem.setParent(false);
            tempItem.setHasChildren(false);
            tempItem.setSelected(false);
            headMenus.add(tempItem);
        }
        // Head ids by position are 6, 7 and 5, so at least three head entries are required.
        headMenus.get(0).setId(6);
        headMenus.get(1).setId(7);
        headMenus.get(2).setId(5);
        ta1.recycle();

        packageList.addAll(baseMenus);
        spdiyNewTagApi=new SpdiyNewTagApi(null);
    }

    @Override
    public void onBeforeBind() {

    }

    @Override
    public void onClickPackage(int position) {
        FoldMenuItem item = packageList.get(position);
        if (item != null) { // 隐藏new图标
            item.setHasNewTag(false);
            // A selected expandable item collapses on click, while a click on a selected leaf does
            // nothing further.
            if (item.isSelected()) {
                if (item.isParent() && item.isHasChildren()) {
                    item.setSelected(false);
                    if (item.getId() == 2) {
                        // body = 2 单独处理
                        packageList.removeAll(headMenus);
                    }
                }
            } else {
                // The head items are inserted right after the item's current index, so they follow
                // id 2 wherever it sits in the list.
                if (item.isParent() && item.isHasChildren()) {
                    item.setSelected(true);
                    if (item.getId() == 2) {
                        // body = 2 单独处理
                        packageList.addAll(packageList.indexOf(item) + 1, headMenus);
                    }
                } else {
                    // These four ids open their models on every click without changing selection,
                    // so a repeated click binds the same model again. The other leaves (ids 0, 1
                    // and 5) act only when they differ from currentMenu, and they move the
                    // selected mark onto themselves.
                    if (item.getId() == 3 || item.getId() == 6 || item.getId() == 7 || item.getId() == 22) {
                        initOrCreatePartModel(item);
                    } else {
                        if (currentMenu == null || currentMenu != item) {
                            if (currentMenu != null)
                                currentMenu.setSelected(false);
                            currentMenu = item;
                            currentMenu.setSelected(true);
                            initOrCreatePartModel(currentMenu);
                        }
                    }
                }
            }
        }

    }

    /**
     * Looks up a cached resource model by item id and creates one only for ids 0, 1 and 5. Ids 3,
     * 6, 7 and 22 use their own lazily built fields instead of the cache.
     */
    public void initOrCreatePartModel(FoldMenuItem item) {
        AbsSpCharacterPartPackageResMenuModel model = (AbsSpCharacterPartPackageResMenuModel) packageResMenuModelCache.get(item.getId());
        if (model == null) {
            switch (item.getId()) {
                case 0:
                    model = new SpCharacterTurnPartPackageResMenuModel();
                    break;
                case 1:
                    model = new SpCharacterActionPartPackageResMenuModel();
                    break;
                case 5:
                    model = new SpCharacterFacePartPackageResMenuModel();

                    break;
            }

        }
        if (item.getId() == 3 && spClothingCategoryMenuModel == null) {
            spClothingCategoryMenuModel = new SpClothingCategoryMenuModel();
        }
        if (item.getId() == 7 && spCharacterExpressionPartPackageMenuModel == null) {
            spCharacterExpressionPartPackageMenuModel = new SpCharacterExpressionPartPackageMenuModel();
        }
        if (item.getId() == 22 && spCharacterSuitPartPackageMenuModel == null) {
            // The suit click is tracked only when its model is first built, not on later clicks.
            UmengTrackUtils.clickSuit();
            spCharacterSuitPartPackageMenuModel = new SpCharacterSuitPartPackageMenuModel();
        }
        if (item.getId() == 6 && spCharacterHairPartPackageResMenuModel == null) {
            spCharacterHairPartPackageResMenuModel = new SpCharacterHairPartPackageResMenuModel();
        }
        // Ids 22, 7 and 3 each get the current character first, then are bound to the parent
        // presenter: 22 and 7 as package menus, 3 as a category menu. Binding is skipped when the
        // presenter chain is missing or has another type.
        if (item.getId() == 22) {
            spCharacterSuitPartPackageMenuModel.setCharacterData(data);
            if (getPresenter() != null && getPresenter().getParentPresenter() != null && getPresenter().getParentPresenter() instanceof ICreateMenuPresenter) {
                ((ICreateMenuPresenter) presenter.getParentPresenter()).bindPackageMenuPresenter(spCharacterSuitPartPackageMenuModel);
            }
        } else if (item.getId() == 6) {
            spCharacterHairPartPackageResMenuModel.setCharacterData(data);
            if (getPresenter() != null && getPresenter().getParentPresenter() != null && getPresenter().getParentPresenter() instanceof ICreateMenuPresenter) {
                spCharacterHairPartPackageResMenuModel.isInit = true;
                ((ICreateMenuPresenter) presenter.getParentPresenter()).bindPackageResMenuPresenter(spCharacterHairPartPackageResMenuModel);
                spCharacterHairPartPackageResMenuModel.refresh();
            }
        } else if (item.getId() == 7) {
            spCharacterExpressionPartPackageMenuModel.setCharacterData(data);
            if (getPresenter() != null && getPresenter().getParentPresenter() != null && getPresenter().getParentPresenter() instanceof ICreateMenuPresenter) {
                ((ICreateMenuPresenter) presenter.getParentPresenter()).bindPackageMenuPresenter(spCharacterExpressionPartPackageMenuModel);
            }
        } else if (item.getId() == 3) {
            spClothingCategoryMenuModel.setCharacterData(data);
            if (getPresenter() != null && getPresenter().getParentPresenter() != null && getPresenter().getParentPresenter() instanceof ICreateMenuPresenter) {
                ((ICreateMenuPresenter) presenter.getParentPresenter()).bindCategoryMenuPresenter(spClothingCategoryMenuModel);
            }
        } else {
            // Ids 0, 1 and 5 end here. The model is cached for reuse, titled from the clicked item
            // and made the current resource model. setData and checkData forward new character
            // data to it when it is the action model.
            packageResMenuModelCache.put(item.getId(), model);
            model.setTitle(item.getName());
            model.setPresenter(getPresenter());
            model.setCharacterData(data);
            currentPackageResMode = model;
        }
    }

    public CharacterData getData() {
        return data;
    }

    /**
     * Acts only when no character is held yet or a different instance arrives, so passing the same
     * instance refetches no tags. The character's gender is read, and "female" is sent as 0 while
     * anything else is sent as 1.
     */
    public void setData(CharacterData data) {
        if (this.data == null || this.data != data) {
            this.data = data;
            if (currentPackageResMode != null && currentPackageResMode instanceof SpCharacterActionPartPackageResMenuModel) {
                ((SpCharacterActionPartPackageResMenuModel) currentPackageResMode).setCharacterData(data);
            }
           // 新标签
            spdiyNewTagApi.spdiyNewTag("female".equals(data.getGender())?"0":"1",new SingleTypeCallback<NewTag>(null) {
                @Override
                public void onSuccess(NewTag data) {
                    // A flag value of 1 shows the badge and any other value clears it. head
                    // updates id 2, cloth id 3, hair id 6, phiz id 7 and face id 5, while base ids
                    // 0, 1 and 22 keep their flags. The list is then refreshed.
                    for (int i = 0; i < baseMenus.size(); i++) {
                        switch (baseMenus.get(i).getId()) {
                            case 2:
                                baseMenus.get(i).setHasNewTag(data.getHead() == 1);
                                break;
                            case 3:
                                baseMenus.get(i).setHasNewTag(data.getCloth() == 1);
                                break;
                        }
                    }
                    for (int i = 0; i < headMenus.size(); i++) {
                        switch (headMenus.get(i).getId()) {
                            case 6:
                                headMenus.get(i).setHasNewTag(data.getHair() == 1);
                                break;
                            case 7:
                                headMenus.get(i).setHasNewTag(data.getPhiz() == 1);
                                break;
                            case 5:
                                headMenus.get(i).setHasNewTag(data.getFace() == 1);
                                break;
                        }
                    }
                    SPCharacterPackageMenuModel.this.refresh();
                }

                @Override
                public void onFail(String msg) {

                }
            });
        }
    }

    /**
     * Unlike setData, this always stores the character, with no identity check and no tag fetch.
     * It forwards the character to the action model only while the parent presenter's current
     * model is the suit or clothing category model.
     */
    public void checkData(CharacterData data) {
        this.data = data;
        if (presenter != null && presenter.getParentPresenter() != null && presenter.getParentPresenter() instanceof ICreateMenuPresenter) {
            ICreateMenuPresenter createMenuPresenter = (ICreateMenuPresenter) presenter.getParentPresenter();
            if (createMenuPresenter.getModel() != null && (createMenuPresenter.getModel() instanceof SpCharacterSuitPartPackageMenuModel || createMenuPresenter.getModel() instanceof SpClothingCategoryMenuModel)) {
                if (currentPackageResMode != null && currentPackageResMode instanceof SpCharacterActionPartPackageResMenuModel) {
                    ((SpCharacterActionPartPackageResMenuModel) currentPackageResMode).setCharacterData(data);
                }
            }
        }

    }

    @Override
    public boolean refresh() {
        // Re-issues a presenter click on position 0 and marks the model initialised, then always
        // returns true. presenter must already be set.
        presenter.onClickPackage(0);
        isInit = true;
        return true;
    }

    @Override
    public boolean loadMore() {
        return false;
    }

    /**
     * Drops any inserted head items by rebuilding packageList from baseMenus. The item objects are
     * reused, so their selected and new-tag flags stay as they were.
     */
    public void resetBaseData() {
        packageList.clear();
        packageList.addAll(baseMenus);
    }

}
