package com.evneren.gugu.model.create;

import java.io.Serializable;

public class binding implements Serializable {
    // Columns the editor's database queries read.
    private int subject_id;
    private int dependant_id;
    private int db_id;

    public int getDb_id() {
        return db_id;
    }
}
