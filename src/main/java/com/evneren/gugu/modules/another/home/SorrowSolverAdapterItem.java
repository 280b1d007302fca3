/*
 * Binds a card showing a helper's avatar, description and number of people helped, with a button
 * that opens the write-letter web page named in the data. convert stores the SorrowSolverInfo as
 * the button's tag so the shared click listener can recover which card was tapped.
 */
package com.evneren.gugu.modules.another.home;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.user.home.SorrowSolverInfo;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class SorrowSolverAdapterItem extends AdapterItem<SorrowSolverInfo> implements View.OnClickListener {
    @Override
    protected int getLayoutResId(@NonNull SorrowSolverInfo data) {
        return R.layout.item_another_home_sorrowsolver;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull SorrowSolverInfo data, int position) {

        UserAvatar userAvatar = holder.getView(R.id.user_avatar);
        // userInfo is dereferenced without a check, so convert needs it to be non-null. The avatar
        // is requested at 30 by 30.
        userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(data.userInfo.avatar, 30, 30));
        userAvatar.setIdentity(data.userInfo.identityLevel);
        // Only the value 1 marks the user as VIP; any other value shows no VIP badge.
        userAvatar.setVip(data.userInfo.isVip == 1);

        holder.setText(R.id.tv_intro, data.description);
        // formatUnit shortens the letter count, which is shown in the colour #FF9600 between two
        // fixed phrases and built as HTML.
        holder.setText(R.id.tv_tips, new HtmlStringBuilder()
                .appendStr("已为")
                .appendSpace()
                .appendColorStr("#FF9600", StringUtils.formatUnit(data.totalLetterNum))
                .appendSpace()
                .appendStr("人解忧")
                .build());
        holder.setTag(R.id.tv_goto_write, data);
        holder.setOnClickListener(R.id.tv_goto_write, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_goto_write) {
            SorrowSolverInfo tag = (SorrowSolverInfo) v.getTag();
            // A null tag means nothing was bound to the button, so the click does nothing.
            if (tag != null) {
                AnalyticsUtil.trackEvent("ryy585");
                GuguWebActivity.open(new ContextProxy(v.getContext()), tag.writeLeterUrl);
            }
        }
    }
}
