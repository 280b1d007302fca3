/*
 * Public-field holder for one comic-school block, naming the block and holding its columns.
 */
package com.evneren.gugu.modules.comic_school.val;

public class ComicSchoolBlockList {
    public String subject_name;
    public int block_id;
    public String block_name;
    public int block_type;

    public java.util.List<ComicSchoolColumn> column_list;


}
