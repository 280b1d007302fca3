/*
 * Shows an old and a new character card side by side for confirmation. The constructor keeps the
 * given card info for the new card, clones it and sets the supplied style on the clone for the old
 * card, then finds the card views and fills them. setCardData needs initView to have run first,
 * because it uses the views that initView looks up.
 */
package com.evneren.gugu.modules.new_user.view;

import android.content.Context;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.model.character.CardStyleInfo;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.modules.spdiy.card.CharacterCardView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class VipExpireDialog extends BaseDialog {
    private CharacterCardView cardNew, cardOld;
    private RoleCardInfo toInfo, fromInfo;

    public VipExpireDialog(Context context, RoleCardInfo toInfo, CardStyleInfo styleInfo) {
        super(context);
        setContentView(R.layout.dialog_vip_expire);
        this.toInfo = toInfo;
        // Setting the style on the clone gives the old card a different style without changing the
        // style field of toInfo.
        this.fromInfo = this.toInfo.clone();
        this.fromInfo.style = styleInfo;
        initView();
        setCardData();
    }

    private void initView() {
        cardNew = (CharacterCardView) findViewById(R.id.card_new);
        cardOld = (CharacterCardView) findViewById(R.id.card_old);
        // Unlike the confirm dialog, these handlers do not dismiss, so closing is left to the
        // listeners; clicks are throttled to one per second and passed through bindToLifecycle
        // before they reach the main thread.
        RxView.clicks(findViewById(R.id.btn_sure_change))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (onLeftBtnClickListener != null) {
                            onLeftBtnClickListener.onLeftBtn();
                        }
                    }
                });

        RxView.clicks(findViewById(R.id.btn_cancel_change))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                        if (onRightBtnClickListener != null) {
                            onRightBtnClickListener.onRightBtn();
                        }
                    }
                });
    }

    public void setCardData() {
        cardOld.setData(this.fromInfo);
        cardNew.setData(this.toInfo);
    }

}
