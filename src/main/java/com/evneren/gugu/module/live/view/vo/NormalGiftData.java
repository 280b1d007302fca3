/*
 * Flattens an incoming gift message into a plain gift record: sender identity, VIP flag, gift id,
 * name, thumbnail and count. A missing sender is replaced by defaults, so the fields are set even
 * when no sender info arrives. Instances can be compared by value and shallow-copied with clone.
 */
package com.evneren.gugu.module.live.view.vo;

import android.support.v4.util.ObjectsCompat;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.module.live.host.model.LiveGiftMessage;

public class NormalGiftData implements Cloneable {

    public String senderId;
    public String senderName;
    public String senderAvatar;
    public boolean isVip;
    public String giftId;
    public String giftName;
    public String giftImage;
    public int giftNum;
    /**
     * The SerializedName annotations map these two fields to snake_case JSON keys when Gson reads
     * or writes the object; identityDesc is not filled by transform.
     */
    @SerializedName("identity_level")
    public int identityLevel;

    @SerializedName("identity_desc")
    public String identityDesc;

    public static NormalGiftData transform(LiveGiftMessage giftMessage) {
        NormalGiftData data = new NormalGiftData();
        User user = null;
        if (giftMessage.sender != null && giftMessage.sender.userInfo != null) {
            user = giftMessage.sender.userInfo;
        }
        // With no sender, the id becomes "0", the nickname a fixed placeholder, the avatar empty,
        // the identity level 0 and isVip false.
        data.senderId = user == null ? "0": user.userId;
        data.senderName = user == null ? "触漫用户" : user.nickname;
        data.senderAvatar = user == null ? "" : user.avatar;
        data.identityLevel = user == null ? 0 : user.identityLevel;
        data.isVip = user != null && user.isVip();
        data.giftId = giftMessage.id;
        data.giftName = giftMessage.name;
        data.giftImage = giftMessage.imageThumbUrl;
        data.giftNum = giftMessage.count;
        return data;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        NormalGiftData that = (NormalGiftData) obj;
        return giftNum == that.giftNum &&
                ObjectsCompat.equals(senderId, that.senderId) &&
                ObjectsCompat.equals(senderName, that.senderName) &&
                ObjectsCompat.equals(senderAvatar, that.senderAvatar) &&
                isVip == that.isVip &&
                ObjectsCompat.equals(giftId, that.giftId) &&
                ObjectsCompat.equals(giftName, that.giftName) &&
                ObjectsCompat.equals(giftImage, that.giftImage) &&
                identityLevel == that.identityLevel;
    }

    @Override
    public int hashCode() {
        // Hashes every field that equals checks except identityLevel; objects equal under equals
        // still share a hash, because they also share all the hashed fields.
        return ObjectsCompat.hash(senderId, senderName, senderAvatar, isVip, giftId, giftName, giftImage, giftNum);
    }

    /**
     * Object.clone copies the fields one by one. The catch only satisfies the checked exception,
     * since the class implements Cloneable, and null comes back only if that exception fires.
     */
    @Override
    public NormalGiftData clone() {
        try {
            return (NormalGiftData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
