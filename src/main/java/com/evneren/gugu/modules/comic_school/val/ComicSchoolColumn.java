/*
 * Public-field holder for one comic-school column, with its block and subject, title, description,
 * small and big images, order and status.
 */
package com.evneren.gugu.modules.comic_school.val;

import java.io.Serializable;

/**
 * Serializable, so instances can be put into an Intent extra or a Bundle.
 */
public class ComicSchoolColumn implements Serializable{
    public boolean first = false ; // 是否第一行
    public int column_id ;
    public int block_id ;
    public int subject_id ;
    public int sort ;
    public String subject_name ;
    public String block_name ;
    public String title ;
    public String desc ;
    public String img_small ;
    public int status ;
    public String img_big ;

}
