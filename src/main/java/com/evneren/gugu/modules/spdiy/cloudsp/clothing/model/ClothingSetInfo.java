/*
 * Serializable pairing of a ticket price with a list of ClothingSetPackage.SetAction entries, each
 * read and written through plain accessors.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.model;

import java.io.Serializable;
import java.util.List;

public class ClothingSetInfo implements Serializable {
    private int ticket_price;
    private List<ClothingSetPackage.SetAction> set_package_list;

    public int getTicket_price() {
        return ticket_price;
    }

    public void setTicket_price(int ticket_price) {
        this.ticket_price = ticket_price;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up here; it is null
     * unless set.
     */
    public List<ClothingSetPackage.SetAction> getSet_package_list() {
        return set_package_list;
    }

    public void setSet_package_list(List<ClothingSetPackage.SetAction> set_package_list) {
        this.set_package_list = set_package_list;
    }
}
