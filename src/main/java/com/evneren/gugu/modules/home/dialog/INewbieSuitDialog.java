package com.evneren.gugu.modules.home.dialog;

/**
 * 新人套装接口
 */

public interface INewbieSuitDialog {

    //礼包标题
    void setSuitMainTitle();
    //礼包可领取套装标题
    void setSuitDetailsTitle();
    //套装详情图
    void setSuitDetailsImg();

    //礼包主内容
    void setMainView();
    //礼包按钮容器
    void setSonView();

    //套装必须参加活动说明
    void setSuitExplain();

    //询问退款按钮
    void setSuitDetailsRefund();

    //切换按钮效果
    void setGuideClickAnimationView();

    //小黑按钮图片
    void setSuitXiaoheiImg();

    //小抢按钮图片
    void setSuitQiangImg();

    //小楚子按钮图片
    void setSuitChuImg();

    //小呆按钮图片
    void setSuitDaimImg();

    //曼娘按钮图片
    void setSuitManNiangImg();

    /**
     * Redraw the views set up by setMainView and setSonView.
     */
    void onRefreshMainView();
    void onRefreshSonView();

    //领取成功页面
    void successGet();

    /**
     * Show and close the loading indicator around a pending load.
     */
    void showLoading();

    void closeLoading();
}
