/*
 * Carries a type ID, a tab ID and a package ID. ClothingListFragment acts on it only when the type
 * ID is 1 and the tab ID equals its category (or its category is 0). It then marks the package
 * with the matching ID as bought and redraws that cell.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.event;

public class ClothingListHasBuyEvent {

    private int typeID;
    private int tabId;

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    private String packageID;

    public ClothingListHasBuyEvent(int typeID, int tabId, String packageID) {
        this.typeID = typeID;
        this.tabId = tabId;
        this.packageID = packageID;
    }

    public String getPackageID() {
        return packageID;
    }

    public void setPackageID(String packageID) {
        this.packageID = packageID;
    }

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }
}
