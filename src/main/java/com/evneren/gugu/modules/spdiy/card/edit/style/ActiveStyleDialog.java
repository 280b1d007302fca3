/*
 * Dialog that previews a role card in an active style and offers one action button. The button's
 * label depends on the style's activeStatus and, for status 3, on its activeType. The caller
 * passes the card and a listener to show. The button hands the card's style to that listener and
 * then closes the dialog, so the caller decides what the action does.
 */
package com.evneren.gugu.modules.spdiy.card.edit.style;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.model.character.CardStyleInfo;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.modules.spdiy.card.CharacterCardView;

public class ActiveStyleDialog extends BaseDialog{
    /**
     * Views are looked up right after setContentView, so the fields are ready before show is
     * called.
     */
    public ActiveStyleDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_active_style);
        tvTitle = findViewById(R.id.tv_title);
        vCharacterCard = findViewById(R.id.v_character_card);
        tvAction = findViewById(R.id.tv_action);
    }

    private TextView tvTitle;
    private CharacterCardView vCharacterCard;
    private TextView tvAction;

    private OnClickActionListener onClickActionListener;

    /**
     * roleCardInfo must be non-null. The dialog opens only when the style exists, isActive is 1
     * and activeInfo is present; otherwise the call just stores the listener and shows nothing.
     */
    @SuppressLint("SwitchIntDef")
    public void show(final RoleCardInfo roleCardInfo, OnClickActionListener onClickActionListener) {
        this.onClickActionListener = onClickActionListener;
        if (roleCardInfo.style != null
                && roleCardInfo.style.isActive == 1
                && roleCardInfo.style.activeInfo != null) {
            super.show();
            vCharacterCard.setData(roleCardInfo);
            tvTitle.setText(roleCardInfo.style.activeInfo.word);
            // Status 2, and any status outside 0–3, leaves the button label from the layout
            // unchanged.
            switch (roleCardInfo.style.activeStatus) {
                case 0: {
                    tvAction.setText(R.string.card_style_wait_more);
                    break;
                }
                case 1: {
                    tvAction.setText(R.string.message_i_know);
                    break;
                }
                case 2: {
                    // already active
                    break;
                }
                case 3: {
                    // Status 3 picks the label by activeType: 1 and 2 each get their own text, and
                    // any other value falls back to message_i_know.
                    if (roleCardInfo.style.activeInfo.activeType == 1) {
                        tvAction.setText(R.string.dialog_gold_diamond_auto_exchange_diamond_pay);
                    } else if (roleCardInfo.style.activeInfo.activeType == 2){
                        tvAction.setText(R.string.card_style_buy_vip);
                    } else {
                        tvAction.setText(R.string.message_i_know);
                    }
                    break;
                }
            }
            tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener fires only while style and activeInfo are still present; the
                    // dialog is dismissed either way.
                    if (roleCardInfo.style != null
                            && roleCardInfo.style.activeInfo != null) {
                        OnClickActionListener listener = ActiveStyleDialog.this.onClickActionListener;
                        if (listener != null) {
                            listener.onClickAction(roleCardInfo.style);
                        }
                    }
                    dismiss();
                }
            });
        }
    }

    public interface OnClickActionListener {
        void onClickAction(CardStyleInfo cardStyleInfo);
    }
}
