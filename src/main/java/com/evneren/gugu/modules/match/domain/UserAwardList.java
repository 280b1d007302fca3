/*
 * Serializable record of one award: name, coin amount and level held as strings beside an integer
 * status, each reachable only through a getter.
 */
package com.evneren.gugu.modules.match.domain;

import java.io.Serializable;
import java.util.List;

public class UserAwardList implements Serializable {

    private String award_name;
    private String award_coin;
    private int status;
    private String level;

    public String getAward_name() {
        return award_name;
    }

    public String getAward_coin() {
        return award_coin;
    }

    public int getStatus() {
        return status;
    }

    public String getLevel() {
        return level;
    }
}
