/*
 * Read-only serializable data for one magazine instalment: its id, its title and the list of comic
 * groups in it, each group carrying a cover, title, author, group id and two int flags.
 */
package com.evneren.gugu.modules.club.model;

import java.util.List;
import java.io.Serializable;

public class MagazineDisplayGroupData implements Serializable {
    /**
     * The list is returned as held, with no copy, so changes made through it by a caller show in
     * this object.
     */
    private List<MagazineDisplayGroup> group_list;
    private int instalments_id;
    private String title;

    public List<MagazineDisplayGroup> getGroup_list() {
        return group_list;
    }

    public int getInstalments_id() {
        return instalments_id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * One comic group within the instalment; like its parent it has getters only.
     */
    public static class MagazineDisplayGroup implements Serializable {
        private String title_image;
        private String title;
        private String author;
        private int is_update;
        private int is_new;
        private String group_id;

        public String getTitle_image() {
            return title_image;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public int getIs_update() {
            return is_update;
        }

        public int getIs_new() {
            return is_new;
        }

        public String getGroup_id() {
            return group_id;
        }
    }
}
