/*
 * Holds the person page response: counts kept as strings plus group and drama lists. The plays
 * fragment prints the counts in its section headers as sent, without comparing them to list sizes.
 */
package com.evneren.gugu.modules.another.domain;

import java.util.List;

public class AnotherPersonPageList {

    public String group_num;
    public String drama_num;
    public List<GroupList> group_list;
    public List<DramaList> drama_list;

    public class GroupList{

        public String group_id;
        public String title;
        public int has_featured;
        public String title_image;
        public String like_num;
        public String drama_num;
    }

    public class DramaList{

        public String drama_id;
        public String title;
        public String title_image;
        public String mtime;
        public String like_num;

    }
}
