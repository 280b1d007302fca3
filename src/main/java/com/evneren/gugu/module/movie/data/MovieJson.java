/*
 * Maps a saved movie document to JSON through Gson annotations: app and editor version data,
 * creation and update times kept as strings, device and author identifiers, and the ordered list
 * of scenes.
 */
package com.evneren.gugu.module.movie.data;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.module.movie.data.scene.BaseScene;

import java.io.Serializable;
import java.util.List;

public class MovieJson implements Serializable {

    @SerializedName("app_version")
    public String appVersion;

    @SerializedName("editor_version")
    public int editorVersion;

    @SerializedName("last_support_editor_version")
    public int lastSupportEditorVersion;

    @SerializedName("create_time")
    public String createTime;

    @SerializedName("last_update_time")
    public String lastUpdateTime;

    @SerializedName("device")
    public String device;

    @SerializedName("author_id")
    public String authorId;

    @SerializedName("scenes")
    public List<BaseScene> scenes;

}
