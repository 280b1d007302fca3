/*
 * Serializable record of one user-made character, holding its JSON payload, thumbnail and
 * timestamps. id and character_id fill each other when read: whichever is zero is copied from the
 * other by its getter. syncIds copies character_id into db_id when db_id is still zero.
 */
package com.evneren.gugu.modules.plan.model;

import java.io.Serializable;

public class DIYCharacter implements Serializable {

    private int id;
    private String user_id;
    private int character_id;
    private String name;
    private int sex;
    private String title_thumb;
    private String json_data;
    private String mtime;
    private String created;
    private boolean isSpdiy;
    private int db_id = 0;//主键
    /**
     * A boxed Boolean that starts at false; setAchievement can still store null, which
     * getAchievement returns as is.
     */
    private Boolean achievement = false ;

    public boolean isSpdiy() {
        return isSpdiy;
    }

    public void setSpdiy(boolean spdiy) {
        isSpdiy = spdiy;
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * Reads the character_id field directly rather than its getter. With id 5 and character_id 0,
     * db_id stays 0 unless getCharacter_id has run first and copied 5 across.
     */
    public void syncIds(){
        if(db_id==0){
            db_id = character_id;
        }
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getMtime() {
        return mtime;
    }

    public int getDb_id() {
        return db_id;
    }

    public void setDb_id(int db_id) {
        this.db_id = db_id;
    }

    public Boolean getAchievement() {
        return achievement;
    }

    public void setAchievement(Boolean achievement) {
        this.achievement = achievement;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    /**
     * Writes to the field as a side effect of reading. If both fields are zero, it returns 0 and
     * changes nothing; getCharacter_id mirrors this in the other direction.
     */
    public int getId() {
        if(id == 0){
            id = character_id;
        }
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCharacter_id() {
        if(character_id == 0){
            character_id = id;
        }
        return character_id;
    }

    public void setCharacter_id(int character_id) {
        this.character_id = character_id;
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

}
