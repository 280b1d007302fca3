package com.evneren.gugu.json2model.shop;

import java.io.Serializable;
import java.util.List;

public class JMShopCategoryData implements Serializable {
    //@@JMShopCategoryData
    private String data;

    public String getData() {
        return data;
    }
    //@@end JMShopCategoryData
}
