/*
 * Controller for a club's serials list: receives its view through the setter, supplies the title
 * resource, drives refresh and paging, and handles taps on members, comics, serials and avatars.
 */
package com.evneren.gugu.modules.conference.interfaces;

import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.modules.conference.model.ClubComic;
import com.evneren.gugu.modules.conference.model.ClubSerials;

public interface IClubSerialsController extends IActivityLife {
    void setIClubSerialsViewHandler(IClubSerialsViewHandler iClubSerialsViewHandler);

    int setTitleRes();

    void onRefresh();

    void onLoadMore();

    void onClickMember(String userId);

    void onClickComic(ClubComic clubComic);

    void onClickSerials(ClubSerials clubSerials);

    void onClickUserAvatar(String uid);

}
