/*
 * Serializable wrapper for a list of stage comic groups, returned by getGroup_list as held,
 * without a copy.
 */
package com.evneren.gugu.modules.club.model;

import java.util.List;
import java.io.Serializable;

public class MagazineStageComicGroupList implements Serializable {
    private List<MagazineStageComicGroup> group_list;

    public List<MagazineStageComicGroup> getGroup_list() {
        return group_list;
    }
}
