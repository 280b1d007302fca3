/*
 * Post model that Gson fills from JSON, nested user, region, image, share, video and source
 * objects included; it is passed between Android components as a Parcelable and can be deep-copied
 * through Java serialization with cloneTo. typeName turns the numeric type into a readable label,
 * and getJumpUrl chooses between the share object's link and the post's own jumpUrl. The Parcel
 * write and read sequences must stay in step, since their order differs from the field
 * declarations.
 */
package com.evneren.gugu.data.model.square;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.data.model.works.ShareObj;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class SquarePostInfo implements Serializable, Parcelable {
    private static final long serialVersionUID = -8041983370283878948L;

    /**
     * Source-retention IntDef: only lint checks that values given to the annotated type field are
     * one of the nine constants; at runtime any int can arrive from JSON or a Parcel.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            TYPE_OFFICIAL_REWARD, TYPE_NORMAL, TYPE_ISLAND_LETTER, TYPE_ISLAND_FM, TYPE_USER_WORKS,
            TYPE_USER_REWARD, TYPE_SCHOOL_VIDEO, TYPE_POST_VIDEO, TYPE_POST_WEB
    })
    public @interface PostTypeDef {
    }

    /**
     * 1 --> "官方悬赏（原全民脑洞）"
     */
    public static final int TYPE_OFFICIAL_REWARD = 1;
    /**
     * 2 --> "普通帖子"
     */
    public static final int TYPE_NORMAL = 2;
    /**
     * 3 --> "梦映岛长信"
     */
    public static final int TYPE_ISLAND_LETTER = 3;
    /**
     * 4 --> "梦映岛FM"
     */
    public static final int TYPE_ISLAND_FM = 4;
    /**
     * 5 --> "作品"
     */
    public static final int TYPE_USER_WORKS = 5;
    /**
     * 6 --> "用户悬赏"
     */
    public static final int TYPE_USER_REWARD = 6;
    /**
     * 7 --> "触漫学院类型, 交流贴类型"
     */
    public static final int TYPE_SCHOOL_VIDEO = 7;
    /**
     * 8 --> "视频帖子类型"
     */
    public static final int TYPE_POST_VIDEO = 8;
    /**
     * 9 --> "web贴类型"
     */
    public static final int TYPE_POST_WEB = 9;

    /**
     * Gson reads the id from post_id or target_id, and writes post_id.
     */
    @SerializedName(value = "post_id", alternate = "target_id")
    public String id;
    @SerializedName("user_info")
    public UserInfo userInfo;
    @SerializedName("region_info")
    public SquarePostRegionInfo regionInfo;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("img_obj_list")
    public List<ImgObj> imageList;
    @SerializedName("publish_time")
    public String publishTime;
    @SerializedName("share_obj")
    public ShareObj shareObj;
    /**
     * Private so readers go through getJumpUrl, which may prefer the share object's link.
     */
    @SerializedName("jump_url")
    private String jumpUrl;
    @SerializedName("video_obj")
    public SquarePostVideoInfo videoInfo;
    @SerializedName("type")
    public @PostTypeDef
    int type;
    @SerializedName("share_num")
    public int shareNum;
    @SerializedName("like_num")
    public int likeNum;
    @SerializedName("has_like")
    public int hasLike;
    @SerializedName("comment_num")
    public int commentNum;
    @SerializedName("reward_type")
    public int rewardType;
    @SerializedName("reward_value")
    public int rewardVal;
    @SerializedName("show_time")
    public String rewardTimeString;
    @SerializedName("source")
    public PostSource source;
    @SerializedName("is_top")
    public int isTop;
    @SerializedName("is_selected")
    public int isSelected;
    @SerializedName("is_popular")
    public int isPopular;
    @SerializedName("is_official")
    public int isOfficial;
    @SerializedName("tag")
    public int tag;

    /**
     * Maps type to the same labels as the constant comments; any value outside 1 to 9, including
     * the 0 of an unset field, yields an empty string.
     */
    public String typeName() {
        String tName;
        switch (type) {
            case TYPE_POST_VIDEO:
                tName = "视频帖子类型";
                break;
            case TYPE_USER_REWARD:
                tName = "用户悬赏";
                break;
            case TYPE_USER_WORKS:
                tName = "作品";
                break;
            case TYPE_ISLAND_FM:
                tName = "梦映岛FM";
                break;
            case TYPE_ISLAND_LETTER:
                tName = "梦映岛长信";
                break;
            case TYPE_NORMAL:
                tName = "普通帖子";
                break;
            case TYPE_OFFICIAL_REWARD:
                tName = "官方悬赏（原全民脑洞）";
                break;
            case TYPE_SCHOOL_VIDEO:
                tName = "触漫学院类型, 交流贴类型";
                break;
            case TYPE_POST_WEB:
                tName = "web贴类型";
                break;
            default:
                tName = "";
        }
        return tName;
    }

    public SquarePostInfo() {}

    /**
     * Returns shareObj's jump URL when shareObj exists and that URL is non-empty, else this post's
     * own jumpUrl, which may be null. Example: a shareObj whose URL is "" falls back to jumpUrl.
     */
    public String getJumpUrl() {
        return (shareObj != null && !TextUtils.isEmpty(shareObj.getJumpUrl())) ? shareObj.getJumpUrl() : jumpUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, user, region, publish time, type, jumpUrl, title, content, then shareObj as a
     * Serializable, the image list as typed Parcelables, video, counters, reward fields, source
     * and flags. A null nested Parcelable reads back as null, and writeTypedList records a null
     * list as -1 so createTypedArrayList returns null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeParcelable(this.userInfo, flags);
        dest.writeParcelable(this.regionInfo, flags);
        dest.writeString(this.publishTime);
        dest.writeInt(this.type);
        dest.writeString(this.jumpUrl);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeSerializable(this.shareObj);
        dest.writeTypedList(this.imageList);
        dest.writeParcelable(this.videoInfo, flags);
        dest.writeInt(this.shareNum);
        dest.writeInt(this.likeNum);
        dest.writeInt(this.hasLike);
        dest.writeInt(this.commentNum);
        dest.writeInt(this.rewardType);
        dest.writeInt(this.rewardVal);
        dest.writeString(this.rewardTimeString);
        dest.writeParcelable(this.source, flags);
        dest.writeInt(this.isTop);
        dest.writeInt(this.isSelected);
        dest.writeInt(this.isPopular);
        dest.writeInt(this.isOfficial);
        dest.writeInt(this.tag);
    }

    /**
     * Reads the same sequence; each nested Parcelable is read with its own class's loader so the
     * framework can find the class, and shareObj is cast back from its Serializable form.
     */
    protected SquarePostInfo(Parcel in) {
        this.id = in.readString();
        this.userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        this.regionInfo = in.readParcelable(SquarePostRegionInfo.class.getClassLoader());
        this.publishTime = in.readString();
        this.type = in.readInt();
        this.jumpUrl = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.shareObj = (ShareObj) in.readSerializable();
        this.imageList = in.createTypedArrayList(ImgObj.CREATOR);
        this.videoInfo = in.readParcelable(SquarePostVideoInfo.class.getClassLoader());
        this.shareNum = in.readInt();
        this.likeNum = in.readInt();
        this.hasLike = in.readInt();
        this.commentNum = in.readInt();
        this.rewardType = in.readInt();
        this.rewardVal = in.readInt();
        this.rewardTimeString = in.readString();
        this.source = in.readParcelable(PostSource.class.getClassLoader());
        this.isTop = in.readInt();
        this.isSelected = in.readInt();
        this.isPopular = in.readInt();
        this.isOfficial = in.readInt();
        this.tag = in.readInt();
    }

    /**
     * 深拷贝
     */
    @SuppressWarnings("unchecked")
    public static <T> T cloneTo(T src) throws RuntimeException {
        // Writes src to an in-memory byte array and reads it back, producing a new object graph
        // with no shared references; transient fields come back as defaults. Works for any T, but
        // src and every non-transient object it reaches must be Serializable or the write fails.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        ObjectInputStream oi = null;
        // Stays null if src is null, since writing and reading null returns null.
        T ret = null;

        try {
            out = new ObjectOutputStream(byteOut);
            out.writeObject(src);
            out.flush();

            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            oi = new ObjectInputStream(byteIn);
            //从流里读出来的不是原创建类，是Object类，要进行转型
            ret = (T) oi.readObject();

        } catch (Exception e) {
            // Any failure, such as NotSerializableException or ClassNotFoundException, reaches the
            // caller as an unchecked RuntimeException wrapping the cause.
            throw new RuntimeException(e);
        } finally {
            // Both streams are closed here; if closing throws, that IOException is wrapped and
            // thrown, replacing any exception from the try block.
            try {
                if (out != null) {
                    out.close();
                }
                if (oi != null) {
                    oi.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return ret;
    }

    /**
     * Android rebuilds posts through this CREATOR; createFromParcel calls the protected
     * constructor.
     */
    @SuppressWarnings({"WeakerAccess", "Guava", "ConstantConditions"})
    public static final Parcelable.Creator<SquarePostInfo> CREATOR = new Parcelable.Creator<SquarePostInfo>() {
        @Override
        public SquarePostInfo createFromParcel(Parcel parcel) {
            return new SquarePostInfo(parcel);
        }

        @Override
        public SquarePostInfo[] newArray(int i) {
            return new SquarePostInfo[i];
        }
    };
}
