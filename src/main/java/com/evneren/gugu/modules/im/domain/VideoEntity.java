package com.evneren.gugu.modules.im.domain;

/**
 * Plain holder for one video; fields are public and unchecked.
 */
public class VideoEntity {

    public int ID;                  //数据库ID号
    public String title;            //视频标题: 显示时不要带后缀名
    public String filePath;         //视频文件路径: 包含文件名和后缀名
    public int duration;            //视频时长(毫秒)
    public int size;                //视频大小(字节)

}
