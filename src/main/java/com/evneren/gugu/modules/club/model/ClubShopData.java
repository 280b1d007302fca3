/*
 * Groups the club shop's data: a list of welfare items and a trumpet section. TrumpetInfo nests a
 * base Trumpet, a list of Trumpet offers and a TrumpetRole note. Each Trumpet reports through
 * canBuy whether it can be bought.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;
import java.util.List;

public class ClubShopData implements Serializable {

    private List<Welfare> welfare_info;

    private TrumpetInfo trumpet_info;

    public List<Welfare> getWelfare_info() {
        return welfare_info;
    }

    public void setWelfare_info(List<Welfare> welfare_info) {
        this.welfare_info = welfare_info;
    }

    public TrumpetInfo getTrumpet_info() {
        return trumpet_info;
    }

    public void setTrumpet_info(TrumpetInfo trumpet_info) {
        this.trumpet_info = trumpet_info;
    }

    public static class TrumpetInfo implements Serializable {

        private Trumpet base;

        /**
         * Each entry is a Trumpet, whose canBuy and isSelect a buying screen can check and set.
         */
        private List<Trumpet> list;

        private TrumpetRole note;

        public Trumpet getBase() {
            return base;
        }

        public void setBase(Trumpet base) {
            this.base = base;
        }

        public List<Trumpet> getList() {
            return list;
        }

        public void setList(List<Trumpet> list) {
            this.list = list;
        }

        public TrumpetRole getNote() {
            return note;
        }

        public void setNote(TrumpetRole note) {
            this.note = note;
        }
    }
}
