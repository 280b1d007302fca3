/*
 * An abstract class that implements every callback of Easemob's EMGroupChangeListener with an
 * empty body. A subclass overrides only the group events it cares about, and every other event is
 * dropped with no effect. It cannot be registered directly, only through a subclass.
 */
package com.evneren.gugu.modules.im.ui;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMMucSharedFile;

import java.util.List;

/**
 * A group change listener that ignores every change; override the changes to react to.
 */
public abstract class EaseGroupChangeListener implements EMGroupChangeListener {

    /**
     * Invitation and join-request events, the user being removed, group destruction and
     * auto-accepted invitations are all ignored unless overridden.
     */
    @Override
    public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
    }

    @Override
    public void onRequestToJoinReceived(String groupId, String groupName, String applicant, String reason) {
    }

    @Override
    public void onRequestToJoinAccepted(String groupId, String groupName, String accepter) {
    }

    @Override
    public void onRequestToJoinDeclined(String groupId, String groupName, String decliner, String reason) {
    }

    @Override
    public void onInvitationAccepted(String groupId, String invitee, String reason) {
    }

    @Override
    public void onInvitationDeclined(String groupId, String invitee, String reason) {
    }

    @Override
    public void onUserRemoved(String groupId, String groupName) {
    }

    @Override
    public void onGroupDestroyed(String groupId, String groupName) {
    }

    @Override
    public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
    }

    /**
     * Mute-list and whitelist changes receive the group id and the affected user names; the
     * all-member mute change receives only the new state.
     */
    @Override
    public void onMuteListAdded(String groupId, List<String> mutes, long muteExpire) {
    }

    @Override
    public void onMuteListRemoved(String groupId, List<String> mutes) {
    }

    @Override
    public void onWhiteListAdded(String groupId, List<String> whitelist) {
    }

    @Override
    public void onWhiteListRemoved(String groupId, List<String> whitelist) {
    }

    @Override
    public void onAllMemberMuteStateChanged(String groupId, boolean isMuted) {
    }

    /**
     * Admin, owner and member changes receive the group id and the user names involved.
     */
    @Override
    public void onAdminAdded(String groupId, String administrator) {
    }

    @Override
    public void onAdminRemoved(String groupId, String administrator) {
    }

    @Override
    public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {
    }

    @Override
    public void onMemberJoined(String groupId, String member) {
    }

    @Override
    public void onMemberExited(String groupId, String member) {
    }

    /**
     * Announcement and shared-file changes are ignored as well unless a subclass overrides them.
     */
    @Override
    public void onAnnouncementChanged(String groupId, String announcement) {
    }

    @Override
    public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {
    }

    @Override
    public void onSharedFileDeleted(String groupId, String fileId) {
    }
}
