/*
 * A character's record: thumbnail, JSON data string, name, sex and ids. It keeps three int ids:
 * db_id, id and character_id. syncIds copies character_id into db_id while db_id is still 0.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class characters implements Serializable {
    private String title_thumb;
    private String json_data;
    private int db_id;
    private String name;
    private int sex;
    private int id;
    private int character_id;

    public String getTitle_thumb() {
        return title_thumb;
    }

    public void setTitle_thumb(String title_thumb) {
        this.title_thumb = title_thumb;
    }

    public String getJson_data() {
        return json_data;
    }

    public void setJson_data(String json_data) {
        this.json_data = json_data;
    }

    public int getDb_id() {
        return db_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getId() {
        return id;
    }

    public void setCharacter_id(int character_id) {
        this.character_id = character_id;
    }

    /** A character read from the server has its server id in character_id; the local id takes it while unset. */
    public void syncIds() {
        // Zero is the only value treated as unset. For example, db_id 0 with character_id 42
        // becomes 42, while db_id 7 stays 7 whatever character_id holds.
        if (db_id == 0) {
            db_id = character_id;
        }
    }
}
