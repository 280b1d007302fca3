/*
 * Response wrapper with a status string, a message object and a data part that holds two counts.
 * It is Serializable, so it can be passed whole between components. Reading a count means going
 * through getData() first, which may return null if no data was set.
 */
package com.evneren.gugu.model.production;

import com.evneren.gugu.model.message;

import java.io.Serializable;

/**
 * 我的作品和我的小组数量实体类
 */
public class MyComicGroupCount implements Serializable{

    /**
     * Java serialization compares this value when reading an object back, so changing it makes
     * earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String status;
    private message message;
    private MyComicGroupCountData data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public message getMessage() {
        return message;
    }

    public void setMessage(message message) {
        this.message = message;
    }

    public MyComicGroupCountData getData() {
        return data;
    }

    public void setData(MyComicGroupCountData data) {
        this.data = data;
    }

    /**
     * It is a non-static inner class, so each instance keeps a reference to its enclosing
     * MyComicGroupCount.
     */
    public class MyComicGroupCountData implements Serializable {

        /**
         * Both counts are strings, so callers must parse them before doing arithmetic.
         */
        private String mycomic_count;
        private String mygroup_count;

        public String getMycomic_count() {
            return mycomic_count;
        }

        public void setMycomic_count(String mycomic_count) {
            this.mycomic_count = mycomic_count;
        }

        public String getMygroup_count() {
            return mygroup_count;
        }

        public void setMygroup_count(String mygroup_count) {
            this.mygroup_count = mygroup_count;
        }
    }
}
