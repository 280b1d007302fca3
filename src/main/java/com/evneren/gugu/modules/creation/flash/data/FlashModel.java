/*
 * Holds one flash comic's document as public fields: editor versions, device, author, comic ids,
 * title, cover, times, background music and a list of blocks. It also maps the comic's JSON URL to
 * a file under the server directory. getLocalComicJsonFile caches that File and rebuilds it when
 * the cached one is gone from disk or its name no longer matches the URL's file name, so a changed
 * comic_json_path yields a new path. newLocalFlashJsonFile does the same mapping for any URL
 * without caching.
 */
package com.evneren.gugu.modules.creation.flash.data;

import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;

import java.io.File;
import java.util.List;

public class FlashModel {
    public int editor_version;/*编辑器版本  int*/
    public int last_support_editor_version;/*最后支持的编辑器版本  int*/
    public String device;/*设备  string*/
    public String app_version;/*App版本 （String）*/
    public String author_id;/*作者id  string*/
    public String author_name;/*作者名字 string*/
    public String comic_id; /*作品id string*/
    public String comic_json_path;/*作品json存储路径string*/
    public String comic_title;/*作品名字 string*/
    public String comic_title_image;/*作品封面图																string*/
    public String create_time;/*创建日期*/
    public String last_update_time;/*最后更新日期*/
    public FlashMusicData bgm;
    public List<FlashBlockData> blocks;

    /**
     * Cached result of getLocalComicJsonFile; null until the first call.
     */
    private File localComicFile;

    public FlashModel() {
    }

    /**
     * Sets every field except bgm, which stays null here.
     */
    public FlashModel(int editor_version, int last_support_editor_version, String device, String app_version, String author_id, String author_name, String comic_id, String comic_json_path, String comic_title, String comic_title_image, String create_time, String last_update_time, List<FlashBlockData> blocks) {
        this.editor_version = editor_version;
        this.last_support_editor_version = last_support_editor_version;
        this.device = device;
        this.app_version = app_version;
        this.author_id = author_id;
        this.author_name = author_name;
        this.comic_id = comic_id;
        this.comic_json_path = comic_json_path;
        this.comic_title = comic_title;
        this.comic_title_image = comic_title_image;
        this.create_time = create_time;
        this.last_update_time = last_update_time;
        this.blocks = blocks;
    }

    public File getLocalComicJsonFile() {
        String fileName = FileUtil.getFileNameFromUrl(comic_json_path);
        // Rebuilds the File when none is cached yet, when the file is missing on disk, or when
        // comic_json_path now ends in a different file name than the cached one.
        if (localComicFile == null || !localComicFile.exists() || !fileName.equals(localComicFile.getName())) {
            localComicFile = FileUtil.newFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(comic_json_path));
        }
        return localComicFile;
    }

    /**
     * Static form of the same URL-to-path mapping with no caching, so each call builds a new File.
     */
    public static File newLocalFlashJsonFile(String url) {
        return FileUtil.newFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(url));
    }
}
