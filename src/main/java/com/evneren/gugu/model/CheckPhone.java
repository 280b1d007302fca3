/*
 * Wraps a single boolean, false until set. The accessors are getCheckFlag and setCheckFlag, while
 * the field is check_flag.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class CheckPhone implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean check_flag;
    
    public boolean getCheckFlag() {
        return check_flag;
    }
    public void setCheckFlag(boolean check_flag) {
        this.check_flag = check_flag;
    }
}
