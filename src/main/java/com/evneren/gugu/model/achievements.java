package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class achievements implements Serializable {
    //@@achievements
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
    //@@end achievements
}
