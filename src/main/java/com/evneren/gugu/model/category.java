package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class category implements Serializable {
    //@@category
    private int db_id;
    private String name;

    public int getDb_id() {
        return db_id;
    }

    public String getName() {
        return name;
    }
    //@@end category
}
