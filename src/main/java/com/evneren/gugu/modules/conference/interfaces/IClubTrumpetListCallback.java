/*
 * Delivers the loaded Trumpet list, or the exception and message when loading fails.
 */
package com.evneren.gugu.modules.conference.interfaces;

import com.evneren.gugu.modules.club.model.Trumpet;

import java.util.List;

public interface IClubTrumpetListCallback {
    void onTrumpetListSuccess(List<Trumpet> trumpetList);

    void onTrumpetListFail(Exception e, String message);
}
