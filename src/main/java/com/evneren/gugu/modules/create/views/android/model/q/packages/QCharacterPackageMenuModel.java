/*
 * Builds a foldable character menu from three resource arrays and turns clicks on it into the
 * resource-list model shown for a category. The inherited packageList starts with the base entries
 * only. Clicking an expandable base entry (id 2 or 3) splices the head or clothes entries in right
 * after it, and clicking it again removes them. Clicking any other entry makes it the single
 * selected currentMenu and sets up a QCharacterPartPackageResMenuModel for its id, reused from
 * packageResMenuModelCache, except id 0, which gets a new turn model each time. setData and
 * checkData push the shared CharacterData into those models.
 */
package com.evneren.gugu.modules.create.views.android.model.q.packages;

import android.content.res.TypedArray;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.views.android.domain.FoldMenuItem;
import com.evneren.gugu.modules.create.views.android.model.AbsFoldPackageMenuModel;
import com.evneren.gugu.modules.create.views.android.model.q.reslist.QCharacterPartPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.model.q.reslist.QCharacterTurnPartPackageResMenuModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 角色包
 */
public class QCharacterPackageMenuModel extends AbsFoldPackageMenuModel {
    /**
     * The three lists live as long as the model, so onClickPackage inserts and removes the very
     * same item objects in packageList on every expand and collapse.
     */
    private List<FoldMenuItem<Part>> baseMenus = new ArrayList<FoldMenuItem<Part>>();
    private List<FoldMenuItem<Part>> headMenus = new ArrayList<FoldMenuItem<Part>>();
    private List<FoldMenuItem<Part>> clothesMenus = new ArrayList<FoldMenuItem<Part>>();

    private CharacterData data;
    private FoldMenuItem currentMenu;

    /**
     * Ids and Part data are assigned by position after each loop, so the arrays must hold at least
     * five base, nine head and seven clothes names, with an icon at each index, or get() throws
     * IndexOutOfBoundsException.
     */
    public QCharacterPackageMenuModel() {
        FoldMenuItem<Part> tempItem;
        String[] baseNames = ContextUtil.getApplication().getResources().getStringArray(R.array.create_qcharacter_menu_item_text_base);
        TypedArray baseIcons = ContextUtil.getApplication().getResources().obtainTypedArray(R.array.create_qcharacter_base_menu_image_items_img);
        for (int i = 0; i < baseNames.length; i++) {
            tempItem = new FoldMenuItem<Part>();
            tempItem.setName(baseNames[i]);
            tempItem.setIcon(baseIcons.getDrawable(i));
            tempItem.setParent(true);
            // Only base positions 2 and 3 expand; they get ids 2 and 3 below, which are the ids
            // onClickPackage checks to choose headMenus or clothesMenus.
            tempItem.setHasChildren(i == 2 || i == 3);
            tempItem.setSelected(false);
            baseMenus.add(tempItem);
        }

        baseMenus.get(0).setId(1);
        // Base position 1 gets id 0, which initOrCreatePartModel maps to the turn model; positions
        // 0 and 1 get no Part, so their models receive a null part.
        baseMenus.get(1).setId(0);
        baseMenus.get(2).setId(2);
        baseMenus.get(3).setId(3);
        baseMenus.get(4).setId(21);
        baseMenus.get(4).setData(Part.hands_items);
        baseIcons.recycle();

        String[] headNames = ContextUtil.getApplication().getResources().getStringArray(R.array.create_qcharacter_menu_item_text_head);
        TypedArray headIcons = ContextUtil.getApplication().getResources().obtainTypedArray(R.array.create_qcharacter_head_menu_image_items);
        for (int i = 0; i < headNames.length; i++) {
            tempItem = new FoldMenuItem<Part>();
            tempItem.setName(headNames[i]);
            tempItem.setIcon(headIcons.getDrawable(i));
            tempItem.setParent(false);
            tempItem.setHasChildren(false);
            tempItem.setSelected(false);
            headMenus.add(tempItem);
        }

        headMenus.get(0).setId(5);
        headMenus.get(0).setData(Part.faces);
        headMenus.get(1).setId(6);
        headMenus.get(1).setData(Part.hairs);
        headMenus.get(2).setId(7);
        headMenus.get(2).setData(Part.facialsets);
        headMenus.get(3).setId(8);
        headMenus.get(3).setData(Part.eyesbrows);
        headMenus.get(4).setId(9);
        headMenus.get(4).setData(Part.eyes);
        headMenus.get(5).setId(10);
        headMenus.get(5).setData(Part.noses);
        headMenus.get(6).setId(11);
        headMenus.get(6).setData(Part.mouses);
        headMenus.get(7).setId(12);
        headMenus.get(7).setData(Part.features);
        headMenus.get(8).setId(13);
        headMenus.get(8).setData(Part.accessories);
        headIcons.recycle();

        String[] clothesNames = ContextUtil.getApplication().getResources().getStringArray(R.array.create_qcharacter_menu_item_text_clothes);
        TypedArray clothesIcons = ContextUtil.getApplication().getResources().obtainTypedArray(R.array.create_qcharacter_clothes_menu_image_items);
        for (int i = 0; i < clothesNames.length; i++) {
            tempItem = new FoldMenuItem<Part>();
            tempItem.setName(clothesNames[i]);
            tempItem.setIcon(clothesIcons.getDrawable(i));
            tempItem.setParent(false);
            tempItem.setHasChildren(false);
            tempItem.setSelected(false);
            clothesMenus.add(tempItem);
        }
        clothesMenus.get(0).setId(14);
        clothesMenus.get(0).setData(Part.dresses);
        clothesMenus.get(1).setId(15);
        clothesMenus.get(1).setData(Part.tops);
        clothesMenus.get(2).setId(16);
        clothesMenus.get(2).setData(Part.pants);
        clothesMenus.get(3).setId(17);
        clothesMenus.get(3).setData(Part.skirts);
        clothesMenus.get(4).setId(18);
        clothesMenus.get(4).setData(Part.hairsets);
        clothesMenus.get(5).setId(19);
        clothesMenus.get(5).setData(Part.shoes);
        clothesMenus.get(6).setId(20);
        clothesMenus.get(6).setData(Part.socks);
        clothesIcons.recycle();

        packageList.addAll(baseMenus);
    }

    @Override
    public void onBeforeBind() {

    }

    @Override
    public void onClickPackage(int position) {
        FoldMenuItem item = packageList.get(position);
        if (item != null) {
            // A click on an already selected entry only acts for an expanded parent, collapsing
            // it; a selected leaf is already current, so clicking it again does nothing.
            if (item.isSelected()) {
                if (item.isParent()) {
                    if (item.isHasChildren()) {
                        item.setSelected(false);
                        if (item.getId() == 2) {
                            packageList.removeAll(headMenus);
                        } else if (item.getId() == 3) {
                            packageList.removeAll(clothesMenus);
                        }
                    }
                }
            } else {
                if (item.isParent() && item.isHasChildren()) {
                    item.setSelected(true);
                    if (item.getId() == 2) {
                        // Inserting at indexOf(item) + 1 puts the group directly under its parent;
                        // with the parent at position 2, the first head entry lands at position 3.
                        packageList.addAll(packageList.indexOf(item) + 1, headMenus);
                    } else if (item.getId() == 3) {
                        packageList.addAll(packageList.indexOf(item) + 1, clothesMenus);
                    }
                } else {
                    // Switching from one leaf to another, e.g. from hair (id 6) to eyes (id 9),
                    // clears the old mark first, so at most one leaf is selected; a collapsed
                    // group keeps its current leaf marked.
                    if (currentMenu == null || currentMenu != item) {
                        if (currentMenu != null) {
                            currentMenu.setSelected(false);
                        }
                        currentMenu = item;
                        currentMenu.setSelected(true);
                        initOrCreatePartModel(item);
                    }
                }
            }
        }
    }

    /**
     * Returns the model for the entry's id, creating it on first use, then re-applies title,
     * presenter, character data, id and part on every call so a reused model reflects the current
     * state; it also becomes currentPackageResMode.
     */
    private QCharacterPartPackageResMenuModel initOrCreatePartModel(FoldMenuItem<Part> menuItem) {
        QCharacterPartPackageResMenuModel model = (QCharacterPartPackageResMenuModel) packageResMenuModelCache.get(menuItem.getId());
        if (model == null) {
            // the turn model is not cached
            if (menuItem.getId() == 0) {
                // Built fresh with its five fixed entries each time the id 0 entry is chosen, so
                // checkData's loop over the cache never meets one.
                model = new QCharacterTurnPartPackageResMenuModel();
            } else {
                model = new QCharacterPartPackageResMenuModel();
                packageResMenuModelCache.put(menuItem.getId(), model);
            }
        }
        model.setTitle(menuItem.getName());
        model.setPresenter(getPresenter());
        model.setCharacterData(data);
        // For a cached model the id already matches, so its loaded list is kept; a new part model
        // changes from 0 to the id, which marks it uninitialised.
        model.setComicQDIYCategoryID(menuItem.getId());
        model.setPart(menuItem.getData());
        currentPackageResMode = model;
        return model;
    }


    public CharacterData getData() {
        return data;
    }

    /**
     * Only the current model gets the new data here; other cached models keep the old reference
     * until checkData resets them.
     */
    public void setData(CharacterData data) {
        if (this.data == null || this.data != data) {
            this.data = data;
            if (currentPackageResMode != null && currentPackageResMode instanceof QCharacterPartPackageResMenuModel) {
                QCharacterPartPackageResMenuModel model = (QCharacterPartPackageResMenuModel) currentPackageResMode;
                model.setCharacterData(data);
            }
        }
    }

    /**
     * Because && binds tighter than ||, this runs when data is unset or a different object, or,
     * even for the same object, when the current model is a part model for category 1 or 5.
     */
    public void checkData(CharacterData data) {
        if (this.data == null || this.data != data || currentPackageResMode != null
                && currentPackageResMode instanceof QCharacterPartPackageResMenuModel
                && (((QCharacterPartPackageResMenuModel) currentPackageResMode).getComicQDIYCategoryID() == 1
                || ((QCharacterPartPackageResMenuModel) currentPackageResMode).getComicQDIYCategoryID() == 5)) {
            this.data = data;
            // Every cached model except the current one gets the new data, an empty list and
            // isInit false, so it loads again the next time it is shown.
            for (int i = 0; i < packageResMenuModelCache.size(); i++) {
                QCharacterPartPackageResMenuModel model = (QCharacterPartPackageResMenuModel) packageResMenuModelCache.valueAt(i);
                if (model != currentPackageResMode) {
                    model.setCharacterData(this.data);
                    model.resList.clear();
                    model.isInit = false;
                }
            }
        }
    }

    @Override
    public boolean refresh() {
        // Routes a click on position 0, the first base entry, through the presenter, then marks
        // the package loaded; it returns false.
        presenter.onClickPackage(0);
        isInit = true;
        return false;
    }

    @Override
    public boolean loadMore() {
        return false;
    }
}
