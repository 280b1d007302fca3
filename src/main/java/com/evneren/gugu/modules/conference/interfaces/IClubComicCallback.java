/*
 * Delivers a page of ClubComic items and the total count, separately for a refresh and a
 * load-more, or the error.
 */
package com.evneren.gugu.modules.conference.interfaces;

import com.evneren.gugu.modules.conference.model.ClubComic;

import java.util.List;

public interface IClubComicCallback {
    void onComicRefresh(List<ClubComic> list, int total);

    void onComicLoadMore(List<ClubComic> list, int total);

    void onComicFail(Exception e, String message);
}
