/*
 * Plain data holder pairing a numeric id with a title.
 */
package com.evneren.gugu.modules.web_h5.domain;

public class H5DreamTitleVal {

    /**
     " id": "4806",
     "title": "我的美少女女友"
     */
    public int id;
    public String title;

}
