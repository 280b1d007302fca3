/*
 * Deprecated bag of public mutable fields for one active block: image, redirect target, title and
 * integer codes.
 */
package com.evneren.gugu.modules.home.val;

@Deprecated
public class HomeAddVal {
    public String img_url;
    public String redirecting_url;
    public String title;
    public int    redirecting_id;
    public int    show_flag;
    public int    block_id;
    public int sp_type;
    public int type;
}
