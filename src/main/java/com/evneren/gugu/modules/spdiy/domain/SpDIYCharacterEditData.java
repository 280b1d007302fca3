/*
 * Serializable edit payload that pairs one character record with a count kept as a string. Inside
 * this file, the nested SpDIYCharacter shadows the domain class of the same name, so the character
 * field and its accessors use the nested type: a flat set of string fields with plain getters and
 * setters.
 */
package com.evneren.gugu.modules.spdiy.domain;

import java.io.Serializable;

public class SpDIYCharacterEditData implements Serializable {
    private SpDIYCharacter character;
    /**
     * Held as a String with no parsing here, so any numeric meaning is left to callers.
     */
    private String count;

    public SpDIYCharacter getCharacter() {
        return character;
    }

    public void setCharacter(SpDIYCharacter character) {
        this.character = character;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * A non-static inner class, so each instance holds a reference to an enclosing
     * SpDIYCharacterEditData, and creating one directly needs an outer instance.
     */
    public class SpDIYCharacter implements Serializable {
        private String character_id;
        private String user_id;
        private String name;
        private String sex;
        private String mtime;
        private String json_data;
        private String title_thumb;

        public String getMtime() {
            return mtime;
        }

        public void setMtime(String mtime) {
            this.mtime = mtime;
        }

        public String getCharacter_id() {
            return character_id;
        }

        public void setCharacter_id(String character_id) {
            this.character_id = character_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getJson_data() {
            return json_data;
        }

        public void setJson_data(String json_data) {
            this.json_data = json_data;
        }

        public String getTitle_thumb() {
            return title_thumb;
        }

        public void setTitle_thumb(String title_thumb) {
            this.title_thumb = title_thumb;
        }
    }
}
