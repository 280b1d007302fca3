/*
 * View side of the column dialog: the setters build each part, and the other methods let the
 * presenter read the input, swap the public icon and close the dialog.
 */
package com.evneren.gugu.modules.channel.interfaces;

public interface IChannelAlterColumnDialog {

    //设置标题
    void setTitle();

    //设置内容列表
    void setContentRecyclerView();

    //设置底部按钮
    void setBtn();

    //设置底部编辑
    void setEditText();

    //设置是否公开
    void setIsPublic();

    String getEditTextStr();

    void notifyIsPublicImg(int checkImgRes);

    void onDismiss();
}
