package com.evneren.gugu.widget.store;

import java.io.Serializable;
import java.util.List;

public class StoreLeftTimeBarView implements Serializable {
    //@@StoreLeftTimeBarView
    private long leftTime;

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }
    //@@end StoreLeftTimeBarView
}
