/*
 * Serializable wrapper pairing a status string with one MatchInfo payload, both read through
 * getters.
 */
package com.evneren.gugu.modules.match.domain;

import java.io.Serializable;
import java.util.List;

public class MatchInfoData implements Serializable {

    private String status;
    private MatchInfo data;

    public String getStatus() {
        return status;
    }

    public MatchInfo getData() {
        return data;
    }
}
