/*
 * Serializable character record with two string identifiers, db_id and character_id, plus an int
 * id that mirrors character_id. The getters for id and character_id fill each other lazily. getId
 * parses character_id while id is still 0, and getCharacter_id writes id back as text when
 * StringUtils.isUnsetID reports character_id as unset. syncIds copies character_id into db_id only
 * while db_id is unset, so it should run after character_id has been assigned.
 */
package com.evneren.gugu.modules.character.domain;

import com.evneren.gugu.libraries.common.StringUtils;
import com.evneren.gugu.libraries.common.TypeParseUtil;

import java.io.Serializable;

public class Character implements Serializable {
    private String db_id = "0"; //数据库Id,为服务器ID的copy
    private boolean isSpdiy;
    private boolean achievement = false;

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
     * Only overwrites db_id while isUnsetID holds for it. Once db_id carries a value, later calls
     * leave it as is, even if character_id changes afterwards.
     */
    public void syncIds() {
        if (StringUtils.isUnsetID(db_id)) {
            db_id = character_id;
        }
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getMtime() {
        return mtime;
    }

    public String getDb_id() {
        return db_id;
    }

    public void setDb_id(String db_id) {
        this.db_id = db_id;
    }

    public boolean getAchievement() {
        return achievement;
    }

    public void setAchievement(boolean achievement) {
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * The parse result is cached in id, so the parse runs only while id is 0. For example,
     * character_id "42" yields 42 on the first call, and later changes to character_id no longer
     * reach id. A parse that yields 0 is repeated on every call.
     */
    public int getId() {
        if (id == 0) {
            id = TypeParseUtil.parseInt(character_id);
        }
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * This getter has a side effect. When character_id is unset, it is replaced by the text of id;
     * for example, id 7 makes character_id "7", and id 0 makes it "0".
     */
    public String getCharacter_id() {
        if (StringUtils.isUnsetID(character_id)) {
            this.character_id = String.valueOf(this.id);
        }
        return character_id;
    }

    public void setCharacter_id(String character_id) {
        this.character_id = character_id;
    }

    private String character_id;
    private String name;
    private int sex;
    private String created;
    private String user_id;
    private int id;
    private String avatar;
    private String mtime;
    private String desc;
    private String title_thumb;
    private String json_data;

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
