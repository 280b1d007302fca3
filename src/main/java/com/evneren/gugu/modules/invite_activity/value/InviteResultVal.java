/*
 * Top-level invite result pairing the summary with the list of invited users.
 */
package com.evneren.gugu.modules.invite_activity.value;

import java.util.List;

public class InviteResultVal {
    public InviteInfo invite_info;
    public List<InviteeList> invitee_list;
}
