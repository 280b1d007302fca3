/*
 * Plain public-field data holder with a list type and totals, several int flags that the inline
 * comments describe as yes/no markers, hint values, three strings and a list of ComicUser entries.
 */
package com.evneren.gugu.modules.tribe.val;

import com.evneren.gugu.modules.tribe.domain.ComicUser;

import java.util.ArrayList;

public class TribeMainGotoVal {
    public int list_type;
    public int total_num;
    public int is_newbie;       //是否是新人
    public int is_tutor;        //是否通过签约导师
    public int is_expert;       //是否通过签约大神
    public int allow_num;       //允许数
    public int is_hint;         //是否显示角标
    public int hint_level;
    public int hint_fame;
    public int hint_trainee;
    public String trainee_join_new;
    public String tutor_join_new;
    public String fame_value;
    public ArrayList<ComicUser> list;
}
