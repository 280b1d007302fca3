/*
 * Carries an int id and three strings. Because the position is a string, sorting entries by it
 * compares text, so "10" comes before "9" unless the values are parsed to numbers first.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

//漫画剧情加载详情数据类实体
public class GroupOrderListInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    private int id;
    private String comic_id;            //漫画id
    private String group_index;         //漫画分镜顺序
    private String data_json;           //漫画的json字符串内容
    
    public int getId() {
        return id;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public String getComic_id() {
        return comic_id;
    }
    
    public void setComic_id(String comic_id) {
        this.comic_id = comic_id;
    }
    
    public String getGroup_index() {
        return group_index;
    }
    
    public void setGroup_index(String group_index) {
        this.group_index = group_index;
    }
    
    public String getData_json() {
        return data_json;
    }
    
    public void setData_json(String data_json) {
        this.data_json = data_json;
    }
    
    /**
     * Prints the whole data_json text, so log lines grow with the size of the stored content.
     */
    @Override
    public String toString() {
        return "GroupOrderListInfo{" +
                "id=" + id +
                ", comic_id='" + comic_id + '\'' +
                ", group_index='" + group_index + '\'' +
                ", data_json='" + data_json + '\'' +
                '}';
    }
}
