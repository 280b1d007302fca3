/*
 * Plain mutable record of one published work: ids, title, image, raw work and motion JSON, block
 * count, flags, publish time and type. It has no serialization annotations or parcel code, so its
 * values move only through its getters and setters. Unset fields keep the Java defaults of null,
 * zero or false.
 */
package com.evneren.gugu.data.model.history;

public class PublishComicHistoryEntity {
    private String workId;
    private String workTitle;
    /**
     * The work content is held as an unparsed JSON string, and nothing here checks that it is
     * valid.
     */
    private String workJson;
    private String workImage;
    private String groupId;
    /**
     * Stored as the setter gives it; nothing here ties the count to the contents of workJson.
     */
    private int blockCount;
    /*作者有话说*/
    private String authorSay;
    /**
     * Its getter is isHasVrBlock, which keeps the "has" prefix in the accessor name.
     */
    private boolean hasVrBlock;
    private boolean isMotionEdit;
    private String motionJson;
    /*是否免费*/
    private boolean isFree;
    private long publishTime;
    private int publishType;

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getWorkTitle() {
        return workTitle;
    }

    public void setWorkTitle(String workTitle) {
        this.workTitle = workTitle;
    }

    public String getWorkJson() {
        return workJson;
    }

    public void setWorkJson(String workJson) {
        this.workJson = workJson;
    }

    public String getWorkImage() {
        return workImage;
    }

    public void setWorkImage(String workImage) {
        this.workImage = workImage;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    public String getAuthorSay() {
        return authorSay;
    }

    public void setAuthorSay(String authorSay) {
        this.authorSay = authorSay;
    }

    public boolean isHasVrBlock() {
        return hasVrBlock;
    }

    public void setHasVrBlock(boolean hasVrBlock) {
        this.hasVrBlock = hasVrBlock;
    }

    public boolean isFree() {
        return isFree;
    }

    /**
     * The accessors drop the "is" prefix, so this flag is read through isFree() and written
     * through setFree(boolean); isMotionEdit uses the same naming.
     */
    public void setFree(boolean free) {
        isFree = free;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public int getPublishType() {
        return publishType;
    }

    public void setPublishType(int publishType) {
        this.publishType = publishType;
    }


    public boolean isMotionEdit() {
        return isMotionEdit;
    }

    public void setMotionEdit(boolean motionEdit) {
        isMotionEdit = motionEdit;
    }

    public String getMotionJson() {
        return motionJson;
    }

    public void setMotionJson(String motionJson) {
        this.motionJson = motionJson;
    }
}
