/*
 * Holds one club search result. Gson fills the annotated fields: the member counts as strings and
 * num from "rs_num". hasLine and hasTitleBar have no SerializedName, so Gson matches them only to
 * keys spelled like the field names. As a Parcelable, the object is flattened in writeToParcel and
 * rebuilt through CREATOR and the Parcel constructor. Those two must list the same fields in the
 * same order.
 */
package com.evneren.gugu.data.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchClubEntity implements Parcelable {

    @SerializedName("club_id")
    private String clubId;
    @SerializedName("name")
    private String name;
    @SerializedName("logo_url")
    private String logoUrl;
    /**
     * memberNum and allowMemberNum are strings, so arithmetic on them needs parsing first.
     */
    @SerializedName("member_num")
    private String memberNum;


    @SerializedName("allow_member_num")
    private String allowMemberNum;
    @SerializedName("logo_frame")
    private int logoFrame;
    @SerializedName("rs_num")
    private int num;
    private boolean hasLine;
    private boolean hasTitleBar;

    public boolean isHasLine() {
        return hasLine;
    }

    public void setHasLine(boolean hasLine) {
        this.hasLine = hasLine;
    }

    public boolean isHasTitleBar() {
        return hasTitleBar;
    }

    public void setHasTitleBar(boolean hasTitleBar) {
        this.hasTitleBar = hasTitleBar;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getClubId() {
        return clubId;
    }

    public void setClubId(String clubId) {
        this.clubId = clubId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(String memberNum) {
        this.memberNum = memberNum;
    }

    public String getAllowMemberNum() {
        return allowMemberNum;
    }

    public void setAllowMemberNum(String allowMemberNum) {
        this.allowMemberNum = allowMemberNum;
    }

    public int getLogoFrame() {
        return logoFrame;
    }

    public void setLogoFrame(int logoFrame) {
        this.logoFrame = logoFrame;
    }

    /**
     * The public no-arg constructor lets Gson and callers create an empty instance.
     */
    public SearchClubEntity() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is clubId, name, logoUrl, memberNum, allowMemberNum, logoFrame, num, then
        // hasTitleBar as one byte: 1 for true, 0 for false.
        dest.writeString(this.clubId);
        dest.writeString(this.name);
        dest.writeString(this.logoUrl);
        dest.writeString(this.memberNum);
        dest.writeString(this.allowMemberNum);
        dest.writeInt(this.logoFrame);
        dest.writeInt(this.num);
        dest.writeByte(this.hasTitleBar ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the write order. A new field must go at the same position in both methods,
     * or each later value is read from the wrong place. Any nonzero byte reads as true.
     */
    protected SearchClubEntity(Parcel in) {
        this.clubId = in.readString();
        this.name = in.readString();
        this.logoUrl = in.readString();
        this.memberNum = in.readString();
        this.allowMemberNum = in.readString();
        this.logoFrame = in.readInt();
        this.num = in.readInt();
        this.hasTitleBar = in.readByte() != 0;
    }

    /**
     * Android finds this public static CREATOR by name when unparceling; newArray returns an array
     * of the given size with all slots null.
     */
    public static final Creator<SearchClubEntity> CREATOR = new Creator<SearchClubEntity>() {
        @Override
        public SearchClubEntity createFromParcel( Parcel source) {
            return new SearchClubEntity(source);
        }

        @Override
        public SearchClubEntity[] newArray(int size) {
            return new SearchClubEntity[size];
        }
    };
}
