package com.evneren.gugu.modules.spdiy.domain;

import java.io.Serializable;

/**
 * The reply to deleting a DIY character.
 */
public class SpDIYCharacterDelData implements Serializable {

    // 剩余角色数, shown as the title
    private String count;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
