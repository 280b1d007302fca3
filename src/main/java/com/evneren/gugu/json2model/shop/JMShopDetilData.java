package com.evneren.gugu.json2model.shop;

import java.io.Serializable;
import java.util.List;

public class JMShopDetilData implements Serializable {
    //@@JMShopDetilData
    private String data;

    public String getData() {
        return data;
    }
    //@@end JMShopDetilData
}
