/*
 * Lists the user's bank cards in a dialog fragment by hosting a generic refresh-and-load-more list
 * fragment driven by MyBankCardsController. A button opens the screen for binding a new card. The
 * bank card id in this dialog's arguments is forwarded to the child list.
 */
package com.evneren.gugu.modules.user.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.activity.BindNewBankCardActivity;
import com.evneren.gugu.modules.user.controllers.MyBankCardsController;

public class MyBanksDialog extends BaseDialogFragment {

    private TextView tvAddNewCard;

    /**
     * Tapping the add-card button logs a trace and opens the binding activity, but leaves this
     * dialog open.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = inflater.inflate(R.layout.dialog_my_banks, container, false);
        tvAddNewCard = (TextView) layout.findViewById(R.id.tv_add_new_bank_card);
        tvAddNewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateUtils.trace(this, "add new bank card");
                BindNewBankCardActivity.open(getActivity());
            }
        });
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = new Bundle();
        // Arguments must have been set by the caller; if the key is absent, getInt yields 0, and
        // that 0 is forwarded.
        bundle.putInt("KEY_BANK_CARD_ID", getArguments().getInt("KEY_BANK_CARD_ID"));
        // replace rather than add, so a second onActivityCreated after recreation swaps the list
        // instead of stacking a second one.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, RefreshAndLoadMoreFragment.newInstance(MyBankCardsController.class, bundle))
                .commit();
    }
}
