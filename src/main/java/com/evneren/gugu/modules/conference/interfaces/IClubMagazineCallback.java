/*
 * Callback contract that reports either a created AddBlogProduction or the failure exception with
 * a message.
 */
package com.evneren.gugu.modules.conference.interfaces;

import com.evneren.gugu.modules.conference.model.AddBlogProduction;

public interface IClubMagazineCallback {
    void onMagazineSuccess(AddBlogProduction item);
    void onMagazineFail(Exception e, String msg);
}
