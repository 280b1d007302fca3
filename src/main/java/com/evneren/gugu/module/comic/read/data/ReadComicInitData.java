/*
 * Serializable bundle of everything needed to open a comic for reading: its IDs, the JSON data
 * URL, the title, the author's note and the mode flags.
 */
package com.evneren.gugu.module.comic.read.data;

import java.io.Serializable;

public class ReadComicInitData implements Serializable {
    public String comicID; // 漫画ID
    public String serialsID; // 章节ID
    public String channelID; // 频道ID
    public String comicJsonUrl; // 漫画的Json数据地址
    public String comicTitle; // 漫画标题
    public String authorSay; // 作者说
    public int mode;
    public int channelCheckMode; // 频道审核模式
    public boolean isFromCommentTask = false;
}
