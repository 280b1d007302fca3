/*
 * Serializable data holder for the newbie activity: the end date, remaining days, whether a suit
 * was claimed today, and a list of suits. Each suit carries a type code, a claimed flag and the
 * description, gem and coin amounts of its reward. The SUIT_ constants are the values
 * SuitItemData.type takes, and the dialog model keys its suit lookup by them.
 */
package com.evneren.gugu.modules.home.model;

import java.io.Serializable;
import java.util.List;

public class NewbieActivityStatusItemData implements Serializable {

    /**
     * Matched against SuitItemData.getType(). Each value must equal the number the data uses for
     * that suit, or the dialog model will not find the suit.
     */
    public static final int SUIT_MANNIANG = 1;
    public static final int SUIT_XIAOHEI = 2;
    public static final int SUIT_QIANG = 3;
    public static final int SUIT_DAIM = 4;
    public static final int SUIT_CHU = 5;

    private static final long serialVersionUID = 3703638236789652780L;

    private String end_date;
    private int all_received;
    /**
     * The dialog model only checks whether this is zero. Zero selects the overdue explanation
     * text.
     */
    private int remaining_days;
    private int today_received;//今天是否领取

    private List<SuitItemData> list;

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public int getAll_received() {
        return all_received;
    }

    public void setAll_received(int all_received) {
        this.all_received = all_received;
    }

    public int getToday_received() {
        return today_received;
    }

    public void setToday_received(int today_received) {
        this.today_received = today_received;
    }

    public int getRemaining_days() {
        return remaining_days;
    }

    public void setRemaining_days(int remaining_days) {
        this.remaining_days = remaining_days;
    }

    public List<SuitItemData> getList() {
        return list;
    }

    public void setList(List<SuitItemData> list) {
        this.list = list;
    }

    /**
     * One suit entry. own_type, gems and coins are overwritten from the claim response once this
     * suit is claimed.
     */
    public static class SuitItemData implements Serializable {

        //类型 1.男娘 2.小黑 3.抢抢 4.呆呆 5.初初
        private int type;

        //套装领取情况 1.领取, 0.未领取
        private int has_received;

        private String own_type;  //描述
        private int gems; // 钻石
        private int coins; // 金币

        private static final long serialVersionUID = 9211164308997050710L;

        public String getOwn_type() {
            return own_type;
        }

        public void setOwn_type(String own_type) {
            this.own_type = own_type;
        }

        public int getGems() {
            return gems;
        }

        public void setGems(int gems) {
            this.gems = gems;
        }

        public int getCoins() {
            return coins;
        }

        public void setCoins(int coins) {
            this.coins = coins;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getHas_received() {
            return has_received;
        }

        public void setHas_received(int has_received) {
            this.has_received = has_received;
        }
    }
}
