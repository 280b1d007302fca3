/*
 * Serializable holder for the three award tiers of a match, gold, silver and copper, each with a
 * coin value and a count value. All six are Strings, so MatchAwardFragment.updateView hands them
 * to TextView.setText without conversion: the *_coin values go to the tv_bonus_* views and the
 * *_num values go to tv_gold, tv_silver and tv_copper.
 */
package com.evneren.gugu.modules.match.domain;

import java.io.Serializable;

public class MatchAwardInfo implements Serializable {

    /** gold_coin	*/
    private String gold_coin;

    /** gold_num	*/
    private String gold_num;

    /** silver_coin	*/
    private String silver_coin;

    /** silver_num	*/
    private String silver_num;

    /** copper_coin	*/
    private String copper_coin;

    /** copper_num	*/
    private String copper_num;

    /**
     * Accessors come in coin/num pairs for each tier; no numeric check is made on either value, so
     * any text the response holds is shown as is.
     */
    public String getGold_coin() {
        return gold_coin;
    }

    public void setGold_coin(String gold_coin) {
        this.gold_coin = gold_coin;
    }

    public String getGold_num() {
        return gold_num;
    }

    public void setGold_num(String gold_num) {
        this.gold_num = gold_num;
    }

    public String getSilver_coin() {
        return silver_coin;
    }

    public void setSilver_coin(String silver_coin) {
        this.silver_coin = silver_coin;
    }

    public String getSilver_num() {
        return silver_num;
    }

    public void setSilver_num(String silver_num) {
        this.silver_num = silver_num;
    }

    public String getCopper_coin() {
        return copper_coin;
    }

    public void setCopper_coin(String copper_coin) {
        this.copper_coin = copper_coin;
    }

    public String getCopper_num() {
        return copper_num;
    }

    public void setCopper_num(String copper_num) {
        this.copper_num = copper_num;
    }

    @Override
    public String toString() {
        return "MatchAwardInfo{" +
                "gold_coin='" + gold_coin + '\'' +
                ", gold_num='" + gold_num + '\'' +
                ", silver_coin='" + silver_coin + '\'' +
                ", silver_num='" + silver_num + '\'' +
                ", copper_coin='" + copper_coin + '\'' +
                ", copper_num='" + copper_num + '\'' +
                '}';
    }
}
