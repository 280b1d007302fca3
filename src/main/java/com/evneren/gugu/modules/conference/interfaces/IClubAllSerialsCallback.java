/*
 * Delivers a page of serials and the total, for refresh or load-more, or an error.
 */
package com.evneren.gugu.modules.conference.interfaces;

import java.util.List;

public interface IClubAllSerialsCallback {
    void onSerialsRefresh(List list, int total);

    void onSerialsLoadMore(List list, int total);

    void onSerialsFail(Exception e, String message);
}
