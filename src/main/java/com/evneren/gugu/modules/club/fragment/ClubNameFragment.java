/*
 * Collects a club name of at most 10 characters, prefilled from ARG_NAME, and asks the host
 * activity to create the club through OnCreateNameListener. It also shows the user's coin balance
 * and a creation price. The create button is enabled only when the balance reaches 100 coins.
 * Unlike the description and logo steps, its title bar keeps the back action and routes it to the
 * listener.
 */
package com.evneren.gugu.modules.club.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.lib.core.common.ToastUtils;

public class ClubNameFragment extends ClubBaseFragment {

    private OnCreateNameListener mListener;
    public static String ARG_NAME = "arg_name";
    private EditText mEditText;
    private TextView mInputCountIndicator;
    private LinearLayout mLinearLayoutBtn;
    private TextView mTextViewPay;
    private TextView mTextViewConins;


    public interface OnCreateNameListener {
        void onCreateClub(String name);
        void onNameBack();
    }

    public ClubNameFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement OnCreateNameListener.
        mListener = (OnCreateNameListener) context;
    }

    @Override
    View createContentView(LayoutInflater inflater, @Nullable ViewGroup parent) {
        View view = inflater.inflate(R.layout.component_create_comic_name, parent, false);
        mLinearLayoutBtn = view.findViewById(R.id.linearLayoutBtn);
        mTextViewPay = view.findViewById(R.id.textViewPay);
        mTextViewConins = view.findViewById(R.id.textViewCoins);
        mEditText = view.findViewById(R.id.editTitle);
        mInputCountIndicator = view.findViewById(R.id.textViewTitleCount);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after super, so the default name passes through the 10-char filter and updates the
        // counter. A longer default is rejected whole.
        setupView();
    }

    @Override
    protected EditText getInputEditText() {
        return mEditText;
    }

    @Override
    protected TextView getInputCountIndicator() {
        return mInputCountIndicator;
    }

    private void setupView() {
        if(getDefaultName() != null) {
            mEditText.setText(getDefaultName());
        }
        mLinearLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mEditText.getText().toString();
                // An empty name only shows a toast; onCreateClub is not called.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(R.string.toast_create_no_title);
                    return;
                }
                mListener.onCreateClub(name);
            }
        });
        // The balance is read once during setup and is not refreshed while the screen stays open.
        int coins = Wallet.get().getCoins();
        // The threshold is the fixed 100, independent of the price text set below. For example, a
        // balance of 99 coins leaves the button disabled.
        mLinearLayoutBtn.setEnabled(coins >= 100);
        mTextViewConins.setText(String.valueOf(coins));

        // Shows the create_club_coins setting when it has a value, and otherwise falls back to
        // 100.
        if(!TPUtil.isStrEmpty(SettingsManagement.user().getString("create_club_coins"))){
            mTextViewPay.setText(SettingsManagement.user().getString("create_club_coins"));
        }
        else{
            mTextViewPay.setText("100");
        }

    }

    @Override
    void setupTitleBar(BackTitleBar titleBar) {
        titleBar.setTitle(R.string.title_create_club_name);
        // Back taps are passed to the host through onNameBack.
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onNameBack();
            }
        });
    }

    private String getDefaultName() {
        return getArguments() != null ? getArguments().getString(ARG_NAME) : null;
    }

    @Override
    protected int getInoutMaxCount() {
        return 10;
    }

    @Override
    protected int getInputCountIndicatorTextRes() {
        return R.string.new_create_club_title_count;
    }
}
