/*
 * Read-only result holding a success flag and the del_num count.
 */
package com.evneren.gugu.modules.tribe.domain;

import java.io.Serializable;

public class TranslateRoleResult implements Serializable {
    private boolean result;
    private int del_num;

    public boolean isResult() {
        return result;
    }

    public int getDel_num() {
        return del_num;
    }
}
