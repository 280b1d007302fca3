/*
 * A short video entry with its cover, counts, uploader and a list of comments, filled by Gson. It
 * is Serializable so the whole object graph can be copied. duplicate makes a deep copy by writing
 * this object to an in-memory Java serialization stream and reading it back, so the nested
 * TitleImage, CommentInfo and UserInfo objects become new instances. This works only while every
 * type reachable from the object is Serializable.
 */
package com.evneren.gugu.data.model.school;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.cooperation.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class SchoolShortVideoInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized bytes readable across edits that Java
     * serialization treats as compatible.
     */
    private static final long serialVersionUID = -5960538871874358096L;

    @SerializedName("discussion_id") public String id;
    @SerializedName("tag_id") public int tagId;
    @SerializedName("title_image") public TitleImage titleImage;
    @SerializedName("length") public int length;
    @SerializedName("desc") public String desc;
    @SerializedName("video_url") public String url;
    @SerializedName("like_num") public int likeNum;
    @SerializedName("has_like") public int hasLike;
    @SerializedName("comment_num") public String commentNum;
    @SerializedName("token") public String token;
    @SerializedName("user_info") public UserInfo userInfo;
    @SerializedName("comment_list") public List<CommentInfo> commentList;

    /**
     * A non-static inner class, so each instance holds a hidden reference to its enclosing
     * SchoolShortVideoInfo. Java serialization writes that outer object too.
     */
    public class TitleImage  implements Serializable{
        @SerializedName("url") public String url;
        @SerializedName("max_width") public int width;
        @SerializedName("max_height") public int height;
    }

    /**
     * Also a non-static inner class. Serializing a comment therefore carries its enclosing
     * SchoolShortVideoInfo along with it.
     */
    public class CommentInfo  implements Serializable{

        private static final long serialVersionUID = 6545027011650770157L;

        @SerializedName("nickname") public String name;
        @SerializedName("create_time") public String createTime;
        @SerializedName("avatar") public String avatar;
        @SerializedName("comment_id") public String id = "";
        @SerializedName("user_id") public String userId;
        @SerializedName("message") public String message;
        @SerializedName("is_vip") public int isVip;
        @SerializedName("identity_level") public int identityLevel;
        @SerializedName("show_second") public int showSecond;
    }

    /**
     * Returns a fully separate copy, or null if either stream step throws. For example, a
     * reachable field whose class is not Serializable raises NotSerializableException, an
     * IOException, so callers must handle a null result.
     */
    public SchoolShortVideoInfo duplicate() {

        try {
            ByteArrayOutputStream bo     = new ByteArrayOutputStream();
            ObjectOutputStream    oo     = new ObjectOutputStream(bo);
            oo.writeObject(this);

            // The input stream reads the exact bytes just written, so the object read back shares
            // no references with this one.
            ByteArrayInputStream bi     = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream    ois    = new ObjectInputStream(bi);
            return (SchoolShortVideoInfo) ois.readObject();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
