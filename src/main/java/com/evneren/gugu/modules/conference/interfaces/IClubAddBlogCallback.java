/*
 * Reports a club blog post as succeeded, with the club id, or failed.
 */
package com.evneren.gugu.modules.conference.interfaces;

public interface IClubAddBlogCallback {
    void onAddBlogSuccess(String club_id);

    void onAddBlogFail(Exception e, String message);
}
