/*
 * Defines what the newbie suit dialog needs from its model. setData supplies the activity data and
 * the presenter, the getters return the titles, texts, reward amounts and drawable ids to display,
 * and the onClick methods start a claim for one suit.
 */
package com.evneren.gugu.modules.home.model;

import com.evneren.gugu.modules.home.presenter.INewbieTaskDialogPresenter;

public interface INewbieTaskDialogModel<T> {

    void setData(T data,INewbieTaskDialogPresenter INewbieTaskDialogPresenter);

    String getSuitMainTitle();

    int getSuitXiaoheiImg();

    int getSuitManNiangImg();

    int getSuitQiangImg();

    int getSuitDaimImg();

    int getSuitChuImg();

    int getSuitDetailsImg();

    String getSuitDetailsTitle();

    String getSuitExplain();

    String getSuitDetailsRefund();

    int getSuitDetailsRefundDiamondNum();

    int getSuitDetailsRefundGoldNum();

    void onClickSuitXiaohei();

    void onClickSuitManNiang();

    void onClickSuitQiang();

    void onClickSuitDaim();

    void onClickSuitChu();
}
