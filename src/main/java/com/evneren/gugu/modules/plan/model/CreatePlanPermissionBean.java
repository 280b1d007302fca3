/*
 * Plain holder of four int permission fields with pass-through getters and setters and no checks.
 * The snake_case field names are the names a field-based JSON mapper such as Gson binds to. Any
 * field not set reads as 0.
 */
package com.evneren.gugu.modules.plan.model;

public class CreatePlanPermissionBean {
    private int is_super_admin;
    private int is_allow;
    private int club_level;
    private int allow_work_num;

    public int getIs_super_admin() {
        return is_super_admin;
    }

    public void setIs_super_admin(int is_super_admin) {
        this.is_super_admin = is_super_admin;
    }

    public int getIs_allow() {
        return is_allow;
    }

    public void setIs_allow(int is_allow) {
        this.is_allow = is_allow;
    }

    public int getClub_level() {
        return club_level;
    }

    public void setClub_level(int club_level) {
        this.club_level = club_level;
    }

    public int getAllow_work_num() {
        return allow_work_num;
    }

    public void setAllow_work_num(int allow_work_num) {
        this.allow_work_num = allow_work_num;
    }
}
