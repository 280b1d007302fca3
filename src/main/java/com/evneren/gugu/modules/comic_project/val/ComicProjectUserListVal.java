/*
 * Groups a list of project user entries with block and work ids.
 */
package com.evneren.gugu.modules.comic_project.val;

import java.util.List;

public class ComicProjectUserListVal {

    public int block_id;

    public int work_id;

    public List<ComicProjectUserVal> projectUserValList;

}
