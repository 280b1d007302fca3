package com.evneren.gugu.modules.vip.privilegelist;

public class PrivilegeListAdapter {
}
