package com.evneren.gugu.modules.user.domain;

import android.text.TextUtils;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.movie.Movie;

/**
 * 阅读记录, one row of the local read-history table. type says what was read: 0 a comic,
 * 2 a drama, 4 a movie. A row belongs to the user who read it (readerID) and is found by its
 * works id, or by its group (serial) id for the last one read in a serial.
 */
public class ReadHistory {

    // primary key, set by the database
    private int id;
    // 0 漫画 2 短剧 4 动画
    private int type;
    // 作品id
    private String worksID;
    // 合集id
    private String groupID;
    // 阅读者id
    private String readerID;
    // 作者id
    private String authorId;
    // 作品标题
    private String name;
    // 作品封面
    private String image;
    // 作品在合集里的序号
    private int groupIndex;
    // 动画内容
    private String dataJson;
    // 动画看到的动作
    private String actionId;
    // 阅读时间
    private long time;

    public static ReadHistory parseComic(Comics comic) {
        if (comic == null) {
            return null;
        }
        ReadHistory history = create(0);
        history.worksID = String.valueOf(comic.getId());
        history.groupID = comic.getGroup_id();
        history.authorId = comic.getAuthor_id();
        history.name = comic.getTitle();
        history.image = comic.getTitle_image();
        history.groupIndex = parseIndex(comic.getGroup_index());
        return history;
    }

    /**
     * A single of a movie serial, read up to the given action (the player passes its current action's id).
     */
    public static ReadHistory parseMovie(Movie movie, String actionId) {
        if (movie == null) {
            return null;
        }
        ReadHistory history = create(4);
        history.worksID = movie.getSingleId();
        history.groupID = movie.getGroupId();
        history.actionId = actionId;
        history.authorId = movie.getOwner() != null ? movie.getOwner().userId : null;
        history.name = movie.getTitle();
        history.image = movie.getTitleImage();
        history.dataJson = movie.getDataJson() != null ? movie.getDataJson().toString() : null;
        return history;
    }

    /**
     * A drama is read by its act serial, which is both the works and the group looked up later.
     */
    public static ReadHistory parseDrama(String actSerialID) {
        if (TextUtils.isEmpty(actSerialID)) {
            return null;
        }
        ReadHistory history = create(2);
        history.worksID = actSerialID;
        history.groupID = actSerialID;
        return history;
    }

    private static ReadHistory create(int type) {
        ReadHistory history = new ReadHistory();
        history.type = type;
        history.readerID = SettingsManagement.getUserId();
        history.time = System.currentTimeMillis();
        return history;
    }

    private static int parseIndex(String index) {
        try {
            return TextUtils.isEmpty(index) ? 0 : Integer.parseInt(index.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getWorksID() {
        return worksID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getReaderID() {
        return readerID;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    /**
     * The stored index, or 1 (the first chapter) when none was stored.
     */
    public int getFixedGroupIndex() {
        return groupIndex > 0 ? groupIndex : 1;
    }

    public String getDataJson() {
        return dataJson;
    }

    public String getActionId() {
        return actionId;
    }

    public long getTime() {
        return time;
    }
}
