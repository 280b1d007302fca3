/*
 * Describes a chat user keyed by username and passes it between Android components as a
 * Parcelable. Equality and hashCode rest only on username, so both throw NullPointerException when
 * username is null. The display name comes from nickname when it is non-empty, else from nick, and
 * the initial letter is filled lazily through EaseCommonUtils. writeToParcel writes eight values,
 * and the Parcel constructor must read them back in the same order.
 */
package com.evneren.gugu.modules.im.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evneren.gugu.modules.im.utils.EaseCommonUtils;
import com.evneren.gugu.modules.user.domain.UserLevel;

public class EaseUser implements Parcelable {
    protected String username;
    protected String nick;
    protected String initialLetter;
    protected String avatar;
    private int id;
    private int user_id;
    private String nickname;
    private UserLevel userLevel;
    private int is_vip = 0;//是否是VIP用户
    private boolean isRemoveUser;

    public EaseUser() {
    }

    public EaseUser(String username) {
        this.username = username;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; userLevel and isRemoveUser are
     * not carried, so a rebuilt copy has null and false there.
     */
    public EaseUser(Parcel in) {
        initialLetter = in.readString();
        avatar = in.readString();
        username = in.readString();
        nick = in.readString();

        nickname = in.readString();
        user_id = in.readInt();
        id = in.readInt();
        is_vip = in.readInt();
    }

    public String getUsername() {
        return username;
    }

    public String getInitialLetter() {
        // Calls EaseCommonUtils only while the field is still null, then returns whatever the
        // field holds afterwards.
        if (initialLetter == null) {
            EaseCommonUtils.setUserInitialLetter(this);
        }
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        // Copies the value into nick as well, so toString, which reads nick, shows the same name.
        nick = nickname;
        this.nickname = nickname;
    }

    public String getNick() {
        // A null or empty nickname falls back to nick, e.g. nickname "" with nick "abc" gives
        // "abc".
        return !TextUtils.isEmpty(nickname) ? nickname : nick;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public boolean isRemoveUser() {
        return isRemoveUser;
    }

    public void setRemoveUser(boolean removeUser) {
        isRemoveUser = removeUser;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public EaseUser createFromParcel(Parcel in) {
            return new EaseUser(in);
        }

        @Override
        public EaseUser[] newArray(int size) {
            return new EaseUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(initialLetter);
        dest.writeString(avatar);
        dest.writeString(username);
        dest.writeString(nick);

        dest.writeString(nickname);
        dest.writeInt(user_id);
        dest.writeInt(id);
        dest.writeInt(is_vip);
    }

    @Override
    public int hashCode() {
        // Matches equals: users with the same username hash alike whatever their other fields.
        return 17 * getUsername().hashCode();
    }

    @Override
    public boolean equals(Object o) {

        // Compares usernames only, so two objects with different ids but the same username are
        // equal.
        return o == null ? false : o instanceof EaseUser ? getUsername().equals(((EaseUser) o).getUsername()) : false;
    }

    @Override
    public String toString() {
        // Falls back to username only when nick is null; an empty nick is returned as it is.
        return nick == null ? username : nick;
    }

}
