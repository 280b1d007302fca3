/*
 * Contract between the newbie suit dialog and its presenter. It holds click handlers for five
 * suits and navigation calls for dismiss, back and refresh, plus setModel. It also has getters for
 * the titles, images, explanation and refund amounts that the dialog's main and detail views show.
 */
package com.evneren.gugu.modules.home.presenter;

import com.evneren.gugu.modules.home.model.INewbieTaskDialogModel;

public interface INewbieTaskDialogPresenter {

    void onClickSuitXiaohei();

    void onClickSuitManNiang();

    void onClickSuitQiang();

    void onClickSuitDaim();

    void onClickSuitChu();

    void onDismissDialog();

    String getSuitMainTitle();

    int getSuitXiaoheiImg();

    int getSuitManNiangImg();

    int getSuitQiangImg();

    int getSuitDaimImg();

    int getSuitChuImg();

    void setModel(INewbieTaskDialogModel model);

    void successGet();

    void onBack();

    void refresh();

    int getSuitDetailsImg();

    String getSuitDetailsTitle();

    String getSuitExplain();

    String getSuitDetailsRefund();

    int getSuitDetailsRefundDiamondNum();

    int getSuitDetailsRefundGoldNum();
}
