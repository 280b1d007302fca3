/*
 * Gson-mapped group system notification whose getContent turns member join and leave notices into
 * display text. For those two notification types it looks up the member's user record through the
 * contact service of the platform that IM returns for id 4, and puts that user's nickname into a
 * formatted string. Without a user or a nickname it falls back to a generic string. Every other
 * notification type defers to the superclass content.
 */
package com.evneren.gugu.data.component.im.gobelieve.message;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.R;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.component.im.core.message.IMMessageGroupSysBody;
import com.evneren.gugu.data.component.im.core.platform.IMPlatform;
import com.evneren.gugu.data.component.im.gobelieve.GBContactService;
import com.evneren.gugu.data.component.im.gobelieve.GBIMPlatform;
import com.evneren.lib.core.app.ResourcesUtils;

import java.util.ArrayList;

public class GBMessageGroupSysBody extends AbsGBMessageSysBody implements IMMessageGroupSysBody {
	/**
	 * Read from the JSON key "notificationType", not from a key named after the field; getContent
	 * branches on this value.
	 */
	@SerializedName("notificationType")
	private int groupSysType;
	@SerializedName("group_id")
	private long groupID;
	/**
	 * Held as an int, unlike the long IDs around it.
	 */
	@SerializedName("timestamp")
	private int timestamp;
	@SerializedName("name")
	private String groupName;
	@SerializedName("master")
	private long master;
	@SerializedName("members")
	private ArrayList<Long> members;
	/**
	 * The single member the notice is about, resolved to a nickname by getContent for types 3 and
	 * 4.
	 */
	@SerializedName("member_id")
	private long member;

	@Override
	public int getGroupSysType() {
		return groupSysType;
	}

	@Override
	public void setGroupSysType(int groupType) {
		this.groupSysType = groupType;
	}

	@Override
	public int getSysType() {
		return 1;
	}

	public long getGroupID() {
		return groupID;
	}

	public void setGroupID(long groupID) {
		this.groupID = groupID;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public long getMaster() {
		return master;
	}

	public void setMaster(long master) {
		this.master = master;
	}

	public ArrayList<Long> getMembers() {
		return members;
	}

	public void setMembers(ArrayList<Long> members) {
		this.members = members;
	}

	public long getMember() {
		return member;
	}

	public void setMember(long member) {
		this.member = member;
	}

	@Override
	public String getContent() {
		// 3: member joined, 4: member left
		if (groupSysType == 3) {
			// A missing user and a user with a null nickname both lead to the default string, so
			// the text never shows a null name.
			IMUser user = getUser(getMember());
			if (user != null && user.getNickname() != null) {
				return ResourcesUtils.getString(R.string.chat_format_group_add_member, user.getNickname());
			}
			return ResourcesUtils.getString(R.string.chat_default_group_add_member);
		} else if (groupSysType == 4) {
			IMUser user = getUser(getMember());
			if (user != null && user.getNickname() != null) {
				return ResourcesUtils.getString(R.string.chat_format_group_quit_member, user.getNickname());
			}
			return ResourcesUtils.getString(R.string.chat_default_group_quit_member);
		}
		return super.getContent();
	}

	/**
	 * Converts the long ID with GBContactService.getIMUserId before the lookup. Returns null when
	 * IM's platform 4 is not a GBIMPlatform or when the contact service has no user for that ID.
	 */
	@Nullable
	private IMUser getUser(long userID) {
		IMPlatform imPlatform = IM.get().getPlatform(4);
		if (imPlatform instanceof GBIMPlatform) {
			GBIMPlatform gbimPlatform = (GBIMPlatform) imPlatform;
			return gbimPlatform.getIMContactService().getUserByID(GBContactService.getIMUserId(userID));
		}
		return null;
	}
}
