package com.evneren.gugu.model;

import java.io.Serializable;

public class packageres implements Serializable {
    // Columns the editor's database queries read.
    private int res_id;
    private int package_id;
    private int db_id;

    public int getDb_id() {
        return db_id;
    }
}
