/*
 * Carries a group record decoded by Gson from snake_case JSON keys and converts it into the core
 * IMGroup model. Fields are filled by deserialization or setters, then parseIMGroup copies them
 * into a new IMGroup whose ID comes from IMUtil.getIMGroupID with the type and object ID, turning
 * the integer flags into booleans.
 */
package com.evneren.gugu.data.component.im.chuman.domain;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.utils.IMUtil;

import java.io.Serializable;

public class GroupRef implements Serializable {
  private static final long serialVersionUID = 2265603817453748208L;
  @SerializedName("im_id") private String imId;
  @SerializedName("obj_id") private String objId;
  @SerializedName("obj_name") private String objName;
  @SerializedName("obj_img") private String objImg;
  /**
   * objType feeds both the group ID and the group type in parseIMGroup, so a wrong type also
   * changes the ID produced there.
   */
  @SerializedName("obj_type") private int objType;
  @SerializedName("obj_type_name") private String objTypeName;
  @SerializedName("obj_member_num") private int objMemberNum;
  /**
   * The integer flags from here down count as true in parseIMGroup only when exactly 1; 0, 2 or
   * any other value becomes false.
   */
  @SerializedName("no_remind") private int noRemind;
  @SerializedName("is_forbid") private int isForbid;
  @SerializedName("is_closure") private int isClosure;
  @SerializedName("is_member") private int isMember;
  @SerializedName("is_join") private int isJoin;

  public String getImId() {
    return imId;
  }

  public void setImId(String imId) {
    this.imId = imId;
  }

  public String getObjId() {
    return objId;
  }

  public void setObjId(String objId) {
    this.objId = objId;
  }

  public String getObjName() {
    return objName;
  }

  public void setObjName(String objName) {
    this.objName = objName;
  }

  public String getObjImg() {
    return objImg;
  }

  public void setObjImg(String objImg) {
    this.objImg = objImg;
  }

  public int getObjType() {
    return objType;
  }

  public void setObjType(int objType) {
    this.objType = objType;
  }

  public String getObjTypeName() {
    return objTypeName;
  }

  public void setObjTypeName(String objTypeName) {
    this.objTypeName = objTypeName;
  }

  public int getObjMemberNum() {
    return objMemberNum;
  }

  public void setObjMemberNum(int objMemberNum) {
    this.objMemberNum = objMemberNum;
  }

  public int getNoRemind() {
    return noRemind;
  }

  public void setNoRemind(int noRemind) {
    this.noRemind = noRemind;
  }

  public int getIsForbid() {
    return isForbid;
  }

  public void setIsForbid(int isForbid) {
    this.isForbid = isForbid;
  }

  public int getIsClosure() {
    return isClosure;
  }

  public void setIsClosure(int isClosure) {
    this.isClosure = isClosure;
  }

  public int getIsMember() {
    return isMember;
  }

  public void setIsMember(int isMember) {
    this.isMember = isMember;
  }

  public int getIsJoin() {
    return isJoin;
  }

  public void setIsJoin(int isJoin) {
    this.isJoin = isJoin;
  }

  /**
   * Builds a fresh IMGroup on each call, so setter calls on this reference afterwards do not reach
   * a group already returned.
   */
  public IMGroup parseIMGroup() {
    // The ID is computed before any setter runs, from objType and objId exactly as they stand,
    // with no check for a null objId.
    IMGroup group = new IMGroup(IMUtil.getIMGroupID(objType, objId));
    group.setGroupType(this.objType);
    group.setGroupTypeName(this.objTypeName);
    group.setName(this.objName);
    group.setAvatar(this.objImg);
    group.setMemberCount(this.objMemberNum);
    group.setSilent(this.noRemind == 1);
    group.setForbid(this.isForbid == 1);
    group.setClosure(this.isClosure == 1);
    group.setMember(this.isMember == 1);
    group.setJoin(this.isJoin == 1);
    return group;
  }
}
