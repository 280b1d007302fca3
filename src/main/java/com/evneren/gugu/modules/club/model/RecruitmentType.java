/*
 * Pairs a numeric recruitment kind with its name; the two ID_ constants are the known kinds.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

/**
 *    招聘类型
 */

public class RecruitmentType implements Serializable {
    /**
     *   部落招聘id=1, 个人招聘id=2
     */
    public static final int ID_CLUB_RECRUITMENT = 1;
    public static final int ID_USER_ASKING      = 2;

    /**
     * Defaults to 0, which matches neither constant.
     */
    private int    recruit_type_id;

    private String name;

    public int getRecruit_type_id()
    {
        return recruit_type_id;
    }

    public void setRecruit_type_id(int recruit_type_id)
    {
        this.recruit_type_id = recruit_type_id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
