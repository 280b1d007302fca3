/*
 * Groups three entries, oneday_sign, sevenday_sign and thirtyday_sign, each of the type
 * oneday_sign_achievement holding coins and data. data exposes this object through
 * getAchievements.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class achievements implements Serializable {
    private oneday_sign_achievement oneday_sign;
    private oneday_sign_achievement sevenday_sign;
    private oneday_sign_achievement thirtyday_sign;

    public oneday_sign_achievement getOneday_sign() {
        return oneday_sign;
    }

    public oneday_sign_achievement getSevenday_sign() {
        return sevenday_sign;
    }

    public oneday_sign_achievement getThirtyday_sign() {
        return thirtyday_sign;
    }
}
