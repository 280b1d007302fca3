package com.evneren.gugu.model.create;

import java.io.Serializable;
import java.util.List;

public class binding implements Serializable {
    //@@binding
    private String db_id;

    public String getDb_id() {
        return db_id;
    }
    //@@end binding
}
