/*
 * A category row with a parent id, a db id and a name; parent_id has no accessor.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class category implements Serializable {
    // Columns the editor's database queries read.
    private int parent_id;
    private int db_id;
    private String name;

    public int getDb_id() {
        return db_id;
    }

    public String getName() {
        return name;
    }
}
