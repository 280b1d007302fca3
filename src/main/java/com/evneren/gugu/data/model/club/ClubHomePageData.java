/*
 * Holds the data for a club home page. This covers profile text and images, level, member and
 * group counts and limits, activity rank and its trend, and sign-in and follow flags. It also
 * holds the member, upgrade and benefit lists, plus two nested objects for role and join status.
 * Most members are plain getters and setters over snake_case fields. The class moves between
 * Android components as a Parcelable, but only the int and String fields go into the parcel, so
 * the lists, user_type and status are null in a copy rebuilt from it. The only declared
 * constructor takes a Parcel, so the class has no no-argument constructor.
 */
package com.evneren.gugu.data.model.club;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class ClubHomePageData implements Parcelable {
    //排名上升
    public static final int STATE_RANK_UP     = 1;
    /**
     * The rank trend codes run from 1 to 3, starting with STATE_RANK_UP above. rank_status is a
     * plain int, and nothing here checks it against these codes.
     */
    public static final int STATE_RANK_VECTOR = 2;
    public static final int STATE_RANK_DOWN   = 3;

    /**
     * An int code for the logo frame, sent in the parcel right after active_rank.
     */
    private int logo_frame;
    private int active_rank;
    private List<ComicClubUpgrade> scale_list;
    private List<ComicClubMember> member_list;
    private int allow_member_num;
    private int member_num;
    private String descp;
    private String name;
    private int group_count_limit;
    private int is_sign;
    private String style_name;
    private String scale_banner_img;
    /**
     * This count, message_num and create_club_coins are all Strings, so arithmetic on them needs a
     * parse first.
     */
    private String work_comment_num_new;
    private int has_follow;
    private String img_small;
    private String img_big;
    private String create_club_coins;

    /**
     * Holds the rank trend code. It is not derived from active_rank, which is set separately.
     */
    private int rank_status;

    private String message_num;

    public String getScale_banner_img() {
        return scale_banner_img;
    }

    public void setScale_banner_img(String scale_banner_img) {
        this.scale_banner_img = scale_banner_img;
    }


    /**
     * Returns the stored list without copying, so a caller can change it in place. It may be null
     * when the JSON lacked it or when the object came from a parcel.
     */
    public List<BenefitList> getBenefit_list() {
        return benefit_list;
    }

    public void setBenefit_list(List<BenefitList> benefit_list) {
        this.benefit_list = benefit_list;
    }

    /**
     * Declared after its accessors, which Java allows. Like the other lists, it is left out of the
     * parcel.
     */
    private List<BenefitList> benefit_list;

    public String getWork_comment_num_new() {
        return work_comment_num_new;
    }

    public void setWork_comment_num_new(String work_comment_num_new) {
        this.work_comment_num_new = work_comment_num_new;
    }

    public int getHas_follow() {
        return has_follow;
    }

    public void setHas_follow(int has_follow) {
        this.has_follow = has_follow;
    }

    public String getCreate_club_coins() {
        return create_club_coins;
    }

    public void setCreate_club_coins(String create_club_coins) {
        this.create_club_coins = create_club_coins;
    }

    public int getRank_status() {
        return rank_status;
    }

    public void setRank_status(int rank_status) {
        this.rank_status = rank_status;
    }

    public int getActive_rank() {
        return active_rank;
    }

    public void setActive_rank(int active_rank) {
        this.active_rank = active_rank;
    }

    public int getLogo_frame() {
        return logo_frame;
    }

    public void setLogo_frame(int logo_frame) {
        this.logo_frame = logo_frame;
    }

    private String banner_url;


    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }


    private String club_id;
    private int level;
    private int group_count;

    private int no_audit;

    /**
     * A nested object with a member type id and a name. It is not written to the parcel.
     */
    private ComicClubPost user_type;
    private String logo_url;

    /**
     * A nested object with a join permission status id and a name. It is also left out of the
     * parcel.
     */
    private Status status;

    public String getClub_id() {
        return club_id;
    }

    public void setClub_id(String club_id) {
        this.club_id = club_id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMember_num() {
        return member_num;
    }

    public void setMember_num(int member_num) {
        this.member_num = member_num;
    }

    public int getAllow_member_num() {
        return allow_member_num;
    }

    public void setAllow_member_num(int allow_member_num) {
        this.allow_member_num = allow_member_num;
    }

    private String magazine_id;

    public String getMagazine_id() {
        return magazine_id;
    }

    public void setMagazine_id(String magazine_id) {
        this.magazine_id = magazine_id;
    }

    public String getMessage_num() {
        return message_num;
    }

    public void setMessage_num(String message_num) {
        this.message_num = message_num;
    }

    public int getIs_sign() {
        return is_sign;
    }

    public void setIs_sign(int is_sign) {
        this.is_sign = is_sign;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public ComicClubPost getUser_type() {
        return user_type;
    }

    public void setUser_type(ComicClubPost user_type) {
        this.user_type = user_type;
    }

    /**
     * Returns the live list without copying. It is null after unparceling, because member_list is
     * not in the parcel.
     */
    public List<ComicClubMember> getMember_list() {
        return member_list;
    }

    public void setMember_list(List<ComicClubMember> member_list) {
        this.member_list = member_list;
    }

    public String getDescp() {
        return descp;
    }

    public void setDescp(String descp) {
        this.descp = descp;
    }

    public int getGroup_count() {
        return group_count;
    }

    public void setGroup_count(int group_count) {
        this.group_count = group_count;
    }

    public int getGroup_count_limit() {
        return group_count_limit;
    }

    public void setGroup_count_limit(int group_count_limit) {
        this.group_count_limit = group_count_limit;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getImg_small() {
        return img_small;
    }

    public void setImg_small(String img_small) {
        this.img_small = img_small;
    }

    public String getImg_big() {
        return img_big;
    }

    public void setImg_big(String img_big) {
        this.img_big = img_big;
    }

    public String getStyle_name() {
        return style_name;
    }

    public void setStyle_name(String style_name) {
        this.style_name = style_name;
    }

    public List<ComicClubUpgrade> getScale_list() {
        return scale_list;
    }

    public void setScale_list(List<ComicClubUpgrade> scale_list) {
        this.scale_list = scale_list;
    }

    public int getNo_audit() {
        return no_audit;
    }

    public void setNo_audit(int no_audit) {
        this.no_audit = no_audit;
    }

    /**
     * A non-static inner class, so each instance is bound to an enclosing ClubHomePageData. It is
     * Serializable with a fixed serialVersionUID.
     */
    public class ComicClubPost implements Serializable {

        private static final long serialVersionUID = -1198642952067992734L;
        private int member_type_id;
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getMember_type_id() {
            return member_type_id;
        }

        public void setMember_type_id(int member_type_id) {
            this.member_type_id = member_type_id;
        }

        /**
         * Builds a debug string from both fields and quotes the name; a null name prints as null.
         */
        @Override
        public String toString() {
            return "ComicClubPost{" +
                    "member_type_id=" + member_type_id +
                    ", name='" + name + '\'' +
                    '}';
        }
    }


    /**
     * Has the same shape as ComicClubPost: an int status id and a name. It is Serializable and, as
     * a non-static inner class, tied to an enclosing instance.
     */
    public class Status implements Serializable {

        private static final long serialVersionUID = 4451032240490785166L;
        private int join_permiss_status_id;
        private String name;

        public int getJoin_permiss_status_id() {
            return join_permiss_status_id;
        }

        public void setJoin_permiss_status_id(int join_permiss_status_id) {
            this.join_permiss_status_id = join_permiss_status_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "Status{" +
                    "join_permiss_status_id=" + join_permiss_status_id +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * Reads values back in exactly the writeToParcel order: seven ints, eleven strings, four ints,
     * then two strings. A field added on one side must go in the same slot on the other, or every
     * later value shifts into the wrong field.
     */
    protected ClubHomePageData(Parcel in) {
        level = in.readInt();
        member_num = in.readInt();
        allow_member_num = in.readInt();
        is_sign = in.readInt();
        group_count = in.readInt();
        group_count_limit = in.readInt();
        no_audit = in.readInt();
        club_id = in.readString();
        name = in.readString();
        logo_url = in.readString();
        message_num = in.readString();
        descp = in.readString();
        img_small = in.readString();
        img_big = in.readString();
        magazine_id = in.readString();
        style_name = in.readString();
        scale_banner_img = in.readString();
        work_comment_num_new = in.readString();
        has_follow = in.readInt();
        active_rank = in.readInt();
        logo_frame = in.readInt();
        rank_status = in.readInt();
        banner_url = in.readString();
        create_club_coins = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The first seven values are ints, from level through no_audit, and the reader depends on
        // this order.
        dest.writeInt(level);
        dest.writeInt(member_num);
        dest.writeInt(allow_member_num);
        dest.writeInt(is_sign);
        dest.writeInt(group_count);
        dest.writeInt(group_count_limit);
        dest.writeInt(no_audit);
        // Eleven strings follow, from club_id through work_comment_num_new.
        dest.writeString(club_id);
        dest.writeString(name);
        dest.writeString(logo_url);
        dest.writeString(message_num);
        dest.writeString(descp);
        dest.writeString(img_small);
        dest.writeString(img_big);
        dest.writeString(magazine_id);
        dest.writeString(style_name);
        dest.writeString(scale_banner_img);
        dest.writeString(work_comment_num_new);
        // has_follow, active_rank, logo_frame and rank_status go out as four ints after the
        // strings.
        dest.writeInt(has_follow);
        dest.writeInt(active_rank);
        dest.writeInt(logo_frame);
        dest.writeInt(rank_status);
        // banner_url and create_club_coins close the parcel. The lists and nested objects are not
        // written at all.
        dest.writeString(banner_url);
        dest.writeString(create_club_coins);
    }

    /**
     * Rebuilds instances through the protected Parcel constructor. newArray returns an array of
     * nulls of the requested size.
     */
    public static final Creator<ClubHomePageData> CREATOR = new Creator<ClubHomePageData>() {
        @Override
        public ClubHomePageData createFromParcel(Parcel in) {
            return new ClubHomePageData(in);
        }

        @Override
        public ClubHomePageData[] newArray(int size) {
            return new ClubHomePageData[size];
        }
    };
}
