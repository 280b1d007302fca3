/*
 * Stores a dress-up character with display data and three identifiers: a string character_id, a
 * numeric id, and a db_id that starts as "0". The getters for id and character_id fill each one
 * from the other when it is missing and store the result, so reading can change the object.
 * syncIds copies character_id into db_id. The class is Serializable with a fixed serialVersionUID,
 * so its Java-serialized form stays readable as long as the field set stays compatible.
 */
package com.evneren.gugu.data.model.clothing;

import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import java.io.Serializable;

public class Character implements Serializable {

    private static final long serialVersionUID = -1855329006738005975L;

    private String name;

    private String avatar;

    private int sex;

    private String created;

    private String desc;

    private String character_id;
    private String user_id;
    private String title_thumb;
    private String json_data;
    private String mtime;

    private int id;

    private String db_id = "0";

    private boolean achievement = false;

    private boolean isSpdiy;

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
     * This reads the raw character_id field, not getCharacter_id(), so an identifier that exists
     * only as the number is not copied here. db_id changes only when StringUtils.isUnsetID reports
     * it unset.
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

    public int getId() {
        // A zero id is treated as missing and replaced by parsing character_id through
        // TypeParseUtil.parseInt. If that also gives 0, the parse runs again on the next call,
        // because 0 is never kept as a final answer.
        if (id == 0) {
            id = TypeParseUtil.parseInt(character_id);
        }
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCharacter_id() {
        // This uses the int field directly. With id 7 and an unset character_id, it stores and
        // returns "7"; with id still 0, it stores "0".
        if (StringUtils.isUnsetID(character_id)) {
            //未设置时使用数字 id
            character_id = String.valueOf(id);
        }
        return character_id;
    }

    public void setCharacter_id(String character_id) {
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
