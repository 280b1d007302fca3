/*
 * Wraps a post detail JSON object, with Gson mapping the permiss key to Permission flags and info
 * to SquarePostInfo. Both classes are Parcelable, so the pair can be written to and rebuilt from
 * an Android Parcel. Each writeToParcel must write fields in exactly the order its Parcel
 * constructor reads them.
 */
package com.evneren.gugu.data.model.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.square.SquarePostInfo;

/**
 * 帖子详情
 */
public class PostDetail implements Parcelable {

    /**
     * permiss : {"delete": 1, "select":0, "top":0, "is_top_full":1}
     * info : {"stick":1,"cost_tape": 10000, "user":{}, "topic_info":{}, comment_list" : [] ,"vote_info":{}}
     */

    @SerializedName("permiss")
    private Permission permission;
    /**
     * SquarePostInfo must be Parcelable, because writeToParcel passes it to writeParcelable.
     */
    @SerializedName("info")
    private SquarePostInfo postInfo;

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    public SquarePostInfo getPostInfo() {
        return postInfo;
    }

    public void setPostInfo(SquarePostInfo postInfo) {
        this.postInfo = postInfo;
    }

    public static class Permission implements Parcelable {
        /**
         * 删除权限 0没有权限，1有权限
         */
        @SerializedName("delete")
        private int delete;

        /**
         * 精选权限 0没有权限，1有权限
         */
        @SerializedName("select")
        private int select;

        /**
         * 置顶权限 0没有权限，1有权限
         */
        @SerializedName("top")
        private int top;

        /**
         * 置顶是否已满,置顶权限为1时有效 0否，1是
         */
        @SerializedName("is_top_full")
        private int isTopFull;

        public int getDelete() {
            return delete;
        }

        public void setDelete(int delete) {
            this.delete = delete;
        }

        public int getSelect() {
            return select;
        }

        public void setSelect(int select) {
            this.select = select;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public int getIsTopFull() {
            return isTopFull;
        }

        public void setIsTopFull(int isTopFull) {
            this.isTopFull = isTopFull;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order delete, select, top, isTopFull must match the reads in Permission(Parcel);
            // adding a field means adding it at the same position in both.
            dest.writeInt(this.delete);
            dest.writeInt(this.select);
            dest.writeInt(this.top);
            dest.writeInt(this.isTopFull);
        }

        /**
         * This constructor is kept explicit because declaring the Parcel constructor removes the
         * implicit no-arg one.
         */
        public Permission() {
        }

        protected Permission(Parcel in) {
            this.delete = in.readInt();
            this.select = in.readInt();
            this.top = in.readInt();
            this.isTopFull = in.readInt();
        }

        /**
         * Android rebuilds Permission from a parcel through this static CREATOR; without it,
         * readParcelable fails at runtime.
         */
        public static final Creator<Permission> CREATOR = new Creator<Permission>() {
            @Override
            public Permission createFromParcel(Parcel source) {
                return new Permission(source);
            }

            @Override
            public Permission[] newArray(int size) {
                return new Permission[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each object's class name before its data and accepts null, which
        // readParcelable then returns as null.
        dest.writeParcelable(this.permission, flags);
        dest.writeParcelable(this.postInfo, flags);
    }

    public PostDetail() {
    }

    protected PostDetail(Parcel in) {
        // The class loaders resolve the class names written by writeParcelable, and the reads
        // follow the write order, with permission first.
        this.permission = in.readParcelable(Permission.class.getClassLoader());
        this.postInfo = in.readParcelable(SquarePostInfo.class.getClassLoader());
    }

    public static final Creator<PostDetail> CREATOR = new Creator<PostDetail>() {
        @Override
        public PostDetail createFromParcel(Parcel source) {
            return new PostDetail(source);
        }

        @Override
        public PostDetail[] newArray(int size) {
            return new PostDetail[size];
        }
    };
}
