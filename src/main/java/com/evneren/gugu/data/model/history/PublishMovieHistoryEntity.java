/*
 * Describes one published work as a history record. Gson fills the public fields from snake_case
 * JSON keys, and the getters and setters read and write those same fields, so either path sees the
 * same values. Counts, ids, texts, flags and raw JSON strings sit side by side with no checks;
 * unset numbers stay zero, booleans false and strings null.
 */
package com.evneren.gugu.data.model.history;

import com.google.gson.annotations.SerializedName;

public class PublishMovieHistoryEntity {
    @SerializedName("action_num")
    public int actionNum;
    @SerializedName("author_say")
    public String authorSay;
    @SerializedName("group_id")
    public String groupId;
    @SerializedName("publish_time")
    public long publishTime;
    @SerializedName("publish_type")
    public int publishType;
    @SerializedName("scene_num")
    public int sceneNum;
    /**
     * Held as a string, like groupId and workId; Gson also accepts a bare JSON number here and
     * stores its text.
     */
    @SerializedName("style_id")
    public String styleId;
    @SerializedName("word_num")
    public int wordNum;
    /**
     * This field, workJson and workCoverJson hold JSON as plain text; Gson does not parse their
     * contents, so a reader must decode them separately.
     */
    @SerializedName("work_cover_motion_json")
    public String workCoverMotionJson;
    @SerializedName("work_cover_music_url")
    public String workCoverMusicUrl;
    @SerializedName("work_id")
    public String workId;
    @SerializedName("work_image")
    public String workImage;
    @SerializedName("work_json")
    public String workJson;
    @SerializedName("work_title")
    public String workTitle;
    /**
     * free and hasSceneChat are real booleans, and their getters take the "is" prefix, giving
     * isFree and isHasSceneChat.
     */
    @SerializedName("free")
    public boolean free;
    @SerializedName("has_scene_chat")
    public boolean hasSceneChat;
    /**
     * Has a setter but no getter, so it is read through the public field.
     */
    @SerializedName("work_cover_json")
    public String workCoverJson;

    public int getActionNum() {
        return actionNum;
    }

    public String getAuthorSay() {
        return authorSay;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Returns the raw publish_time value with no unit conversion.
     */
    public long getPublishTime() {
        return publishTime;
    }

    public int getPublishType() {
        return publishType;
    }

    public int getSceneNum() {
        return sceneNum;
    }

    public String getStyleId() {
        return styleId;
    }

    public int getWordNum() {
        return wordNum;
    }

    public String getWorkCoverMotionJson() {
        return workCoverMotionJson;
    }

    public String getWorkCoverMusicUrl() {
        return workCoverMusicUrl;
    }

    public String getWorkId() {
        return workId;
    }

    public String getWorkImage() {
        return workImage;
    }

    public String getWorkJson() {
        return workJson;
    }

    public String getWorkTitle() {
        return workTitle;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isHasSceneChat() {
        return hasSceneChat;
    }

    /**
     * The setters only assign; none rejects negative counts or null strings.
     */
    public void setActionNum(int actionNum) {
        this.actionNum = actionNum;
    }

    public void setAuthorSay(String authorSay) {
        this.authorSay = authorSay;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setHasSceneChat(boolean hasSceneChat) {
        this.hasSceneChat = hasSceneChat;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setPublishType(int publishType) {
        this.publishType = publishType;
    }

    public void setSceneNum(int sceneNum) {
        this.sceneNum = sceneNum;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public void setWordNum(int wordNum) {
        this.wordNum = wordNum;
    }

    public void setWorkCoverJson(String workCoverJson) {
        this.workCoverJson = workCoverJson;
    }

    public void setWorkCoverMotionJson(String workCoverMotionJson) {
        this.workCoverMotionJson = workCoverMotionJson;
    }

    public void setWorkCoverMusicUrl(String workCoverMusicUrl) {
        this.workCoverMusicUrl = workCoverMusicUrl;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public void setWorkImage(String workImage) {
        this.workImage = workImage;
    }

    public void setWorkJson(String workJson) {
        this.workJson = workJson;
    }

    public void setWorkTitle(String workTitle) {
        this.workTitle = workTitle;
    }
}
