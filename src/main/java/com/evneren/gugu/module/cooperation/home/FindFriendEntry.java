/*
 * Plain data holder for one find-friend entry: an icon resource, a label, a url and one of the
 * four TYPE_ codes below.
 */
package com.evneren.gugu.module.cooperation.home;

public class FindFriendEntry {
    public static final int TYPE_COOPERATION_COMIC = 0;
    public static final int TYPE_COOPERATION_DRAMA = 1;
    public static final int TYPE_RECRUIT_CLUB = 2;
    public static final int TYPE_RECRUIT_EDITOR = 3;
    public int drawableRes;
    public String label;
    public int type;
    public String url;
}
