/*
 * Pairs a comic group count with a list of untyped entries, so readers must check each entry's
 * type.
 */
package com.evneren.gugu.modules.new_user.val;

import com.evneren.gugu.data.model.home.MyComicGroupCount;

import java.util.ArrayList;

public class NewUserInitData {
    public MyComicGroupCount countData;
    public ArrayList<Object> list;
}
