/*
 * Holds a list of ComicProjectPlaysVal entries in one public field.
 */
package com.evneren.gugu.modules.comic_project.val;

import java.util.List;

public class ComicProjectPlaysListVal {

    public List<ComicProjectPlaysVal> list;

}
