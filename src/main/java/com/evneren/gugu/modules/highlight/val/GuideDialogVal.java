/*
 * Holds the fan_info and like_info users parsed from the first-fan-and-like response.
 */
package com.evneren.gugu.modules.highlight.val;

import com.evneren.gugu.modules.comic_project.val.ComicProjectUserVal;

public class GuideDialogVal {

    public ComicProjectUserVal fan_info;
    public ComicProjectUserVal like_info;
}
