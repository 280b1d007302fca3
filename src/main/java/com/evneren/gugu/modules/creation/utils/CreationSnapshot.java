/*
 * Stores the state of a comic creation in progress, one snapshot per user, as a serialized object
 * through ObjCacheUtil under the name class name plus "_" plus user id. saveSnapshot builds that
 * name from authorID, while the getters and cleaners use the given or current user id, so a
 * snapshot is found only when its authorID matches that id. Cleaning deletes the comic JSON file
 * it points to and then the cached snapshot file.
 */
package com.evneren.gugu.modules.creation.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.utils.ObjCacheUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;

import java.io.File;
import java.io.Serializable;

/**
 * 漫画快照
 */
public class CreationSnapshot implements Serializable {

    /**
     * Fixed so that snapshots already saved can still be deserialized; changing it makes them
     * unreadable.
     */
    private static final long serialVersionUID = -5641470624728448992L;

    public int purchaseType;
    public String groupName;
    /** 是否手动更换封面 */
    public boolean isComicTitleImageChangedManually;

    //编辑的作品
    public String comicJsonPath;
    public String comicJsonUrl;

    //发布信息
    public String publishedTime;
    public String authorID;
    public String groupID;
    public String authorSay;
    public String motionJsonUrl;
    /** 作者印记锁定 */
    public boolean groupLock;

    public boolean isAutoOpenSerialize;

    @Nullable
    public static CreationSnapshot getSnapshot() {
        return getSnapshot(SettingsManagement.getUserId());
    }

    @Nullable
    public static CreationSnapshot getSnapshot(@NonNull String userId) {
        // Returns null when nothing is cached under this user's name.
        String cacheName = CreationSnapshot.class.getName() + "_" + userId;
        CreationSnapshot snapshot = (CreationSnapshot) ObjCacheUtil.getObj(cacheName);
        return snapshot;
    }

    public static void saveSnapshot(@NonNull CreationSnapshot snapshot) {
        ObjCacheUtil.saveObj(snapshot, CreationSnapshot.class.getName() + "_" + snapshot.authorID);
    }


    public static void cleanSnapshot() {
        cleanSnapshot(SettingsManagement.getUserId());
    }

    /**
     * Files are deleted only when a snapshot can be read; if none is found, nothing is removed.
     */
    public static void cleanSnapshot(String userId) {
        CreationSnapshot snapshot = getSnapshot(userId);
        if (snapshot != null) {
            FileUtil.deleteFile(snapshot.comicJsonPath);
            File file = FileUtil.getFile(FileUtil.getObjDir(), CreationSnapshot.class.getName() + "_" + userId);
            FileUtil.delete(file);
        }
    }
}
