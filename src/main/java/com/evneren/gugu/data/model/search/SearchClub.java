/*
 * Holds one club entry from search results, mapped from JSON by Gson and passed between Android
 * components as a Parcelable. writeToParcel writes five strings and one int, and the Parcel
 * constructor reads them back in that order. CREATOR builds instances through that constructor.
 */
package com.evneren.gugu.data.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchClub implements Parcelable {
    @SerializedName("club_id")
    private String clubId;
    @SerializedName("name")
    private String name;
    @SerializedName("logo_url")
    private String logoUrl;
    /**
     * Both member counts are kept as strings, stored as the JSON gives them, and must be parsed
     * before any arithmetic.
     */
    @SerializedName("member_num")
    private String memberNum;
    @SerializedName("allow_member_num")
    private String allowMemberNum;
    /**
     * The only int field, so it is written and read last in the parcel.
     */
    @SerializedName("logo_frame")
    private int logoFrame;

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

    public SearchClub() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clubId);
        dest.writeString(name);
        dest.writeString(logoUrl);
        dest.writeString(memberNum);
        dest.writeString(allowMemberNum);
        dest.writeInt(logoFrame);
    }

    /**
     * Reads clubId, name, logoUrl, memberNum and allowMemberNum as strings, then logoFrame as an
     * int, matching writeToParcel exactly.
     */
    protected SearchClub(Parcel in) {
        clubId = in.readString();
        name = in.readString();
        logoUrl = in.readString();
        memberNum = in.readString();
        allowMemberNum = in.readString();
        logoFrame = in.readInt();
    }

    /**
     * Android calls this to rebuild clubs from a Parcel. newArray only allocates and leaves every
     * slot null.
     */
    public static final Creator<SearchClub> CREATOR = new Creator<SearchClub>() {
        @Override
        public SearchClub createFromParcel(Parcel in) {
            return new SearchClub(in);
        }

        @Override
        public SearchClub[] newArray(int size) {
            return new SearchClub[size];
        }
    };
}
