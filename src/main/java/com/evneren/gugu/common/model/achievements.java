package com.evneren.gugu.common.model;

import java.io.Serializable;

/**
 * The sign-in achievements reached in a sync; each is null when not reached.
 */
public class achievements implements Serializable {
    private static final long serialVersionUID = 1L;

    private String oneday_sign;
    private String sevenday_sign;
    private String thirtyday_sign;

    public String getOneday_sign() {
        return oneday_sign;
    }

    public String getSevenday_sign() {
        return sevenday_sign;
    }

    public String getThirtyday_sign() {
        return thirtyday_sign;
    }
}
