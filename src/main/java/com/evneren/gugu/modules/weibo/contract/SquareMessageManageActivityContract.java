package com.evneren.gugu.modules.weibo.contract;

import com.evneren.gugu.common.interfaces.IShowRedPoint;
import com.evneren.gugu.modules.club.activity.ComicClubMsgActivity;

public interface SquareMessageManageActivityContract {

    interface Presenter extends IShowRedPoint {

        /**
         * The pager adapter of the reward, answer and comment tabs.
         */
        ComicClubMsgActivity.AbsComicClubMessageAdapter getAdapter();
    }
}
