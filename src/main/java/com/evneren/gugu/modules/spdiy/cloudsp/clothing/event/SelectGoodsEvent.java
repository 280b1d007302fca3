/*
 * Holds a type ID, a tab ID and the chosen ClothingPackage. ClothingListFragment posts it with
 * type 1 and its category whenever a package becomes selected: after a refresh, when the page
 * becomes visible, or on a tap on a different item. The clothingPackage field is declared last,
 * but the constructor sets it like the others.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.event;

import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingPackage;

public class SelectGoodsEvent {

    private int typeID;
    private int tabID;

    public SelectGoodsEvent(int typeID, int tabID, ClothingPackage clothingPackage) {
        this.typeID = typeID;
        this.tabID = tabID;
        this.clothingPackage = clothingPackage;
    }

    public int getTabID() {
        return tabID;
    }

    public void setTabID(int tabID) {
        this.tabID = tabID;
    }

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public ClothingPackage getClothingPackage() {
        return clothingPackage;
    }

    public void setClothingPackage(ClothingPackage clothingPackage) {
        this.clothingPackage = clothingPackage;
    }

    private ClothingPackage clothingPackage;

}
