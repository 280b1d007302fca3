/*
 * Read-only goods type with an int id and a name, read through getmId and getmName.
 */
package com.evneren.gugu.model.store;

import java.io.Serializable;

public class GoodsType implements Serializable {
    private int mId;
    private String mName;

    public int getmId() {
        return mId;
    }

    public String getmName() {
        return mName;
    }
}
