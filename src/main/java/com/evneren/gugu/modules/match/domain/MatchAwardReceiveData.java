/*
 * Serializable reply holding only a status string, read through its getter.
 */
package com.evneren.gugu.modules.match.domain;

import java.io.Serializable;
import java.util.List;

public class MatchAwardReceiveData implements Serializable {

    private String status;

    public String getStatus() {
        return status;
    }
}
