package com.evneren.gugu.modules.conference.interfaces;

import java.util.List;

public interface IClubComicCallback {
    /**
     * Separate callbacks for the first page and for further pages, and both carry a total.
     */
    void onComicRefresh(List list, int total);

    void onComicLoadMore(List list, int total);

    void onComicFail(Exception e, String message);
}
