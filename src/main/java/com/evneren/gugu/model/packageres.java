package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class packageres implements Serializable {
    //@@packageres
    private String db_id;

    public String getDb_id() {
        return db_id;
    }
    //@@end packageres
}
