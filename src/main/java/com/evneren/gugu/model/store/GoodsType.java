package com.evneren.gugu.model.store;

import java.io.Serializable;
import java.util.List;

public class GoodsType implements Serializable {
    //@@GoodsType
    private int mId;
    private String mName;

    public int getmId() {
        return mId;
    }

    public String getmName() {
        return mName;
    }
    //@@end GoodsType
}
