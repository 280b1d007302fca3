/*
 * Controller callbacks for the comment screen, added to IActivityLife's lifecycle hooks: post or
 * group a ProCommentData, delete a group, invite, switch normal or pro mode, open groups, buy VIP.
 */
package com.evneren.gugu.modules.comment.interfaces;

import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.modules.comment.TribeCommentActivity;

public interface IProCommentController extends IActivityLife {

    void onPostComment(TribeCommentActivity.ProCommentData data);

    void onAddGroup(TribeCommentActivity.ProCommentData data);

    void onDeleteGroup();

    void onInvite();

    void onClickNor();

    void onClickPro();

    void onClickGroup();

    void onBuyVip();
}
