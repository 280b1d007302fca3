/*
 * A dialog to choose gems or gold for one member and type an amount, which is checked against the
 * channel balance. The constructor shows the member, wires the currency tabs, cancel and OK, and
 * preselects the member's current currency. selectType stores awardType and shows the balance
 * available for it. onClickOk parses and checks the amount, reports the type and count to the
 * listener, then dismisses. setLastValue and setOnInputChangedListener return the dialog, so they
 * can be chained after construction.
 */
package com.evneren.gugu.modules.channel.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.model.channel.ChannelRewardMember;
import com.evneren.gugu.data.model.channel.WealthInfo;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.common.ToastUtils;

/**
 * Asks how much of which currency one member gets. The entered amount may not exceed what the
 * channel has left, counting back what this member already holds in the same currency.
 */
public class GrantAwardInputMoneyDialog extends BaseDialog {
    /**
     * Reward types as the server counts them: 2 is gold coins, 4 is gems.
     */
    public static final int TYPE_GOLD = 2;
    /**
     * The grant adapters also use these values to total amounts and pick icons.
     */
    public static final int TYPE_GEMS = 4;

    private final ChannelRewardMember member;
    private final WealthInfo wealthInfo;
    /**
     * Set by the selectType call at the end of the constructor, so onClickOk always has a type.
     */
    private int awardType;
    private TextView tvGems;
    private TextView tvGold;
    private TextView tvBalance;
    private EditText etMoney;
    private OnInputChangedListener onInputChangedListener;

    public GrantAwardInputMoneyDialog(Context context, @NonNull ChannelRewardMember member, WealthInfo wealthInfo) {
        super(context);
        this.member = member;
        // A null WealthInfo is replaced by a new one, so getAvailable never reads from null.
        this.wealthInfo = wealthInfo != null ? wealthInfo : new WealthInfo();
        setContentView(R.layout.dialog_grant_award_input_money);
        UserAvatar ivIcon = (UserAvatar) findViewById(R.id.iv_icon);
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        tvGems = (TextView) findViewById(R.id.tv_gems);
        tvGold = (TextView) findViewById(R.id.tv_gold);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        etMoney = (EditText) findViewById(R.id.et_money);
        ivIcon.setAvatar(TPUtil.parseImg(member.getAvatar(), 46, 46));
        ivIcon.setIdentity(member.getIdentityLevel());
        tvName.setText(member.getNickname());

        tvGems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(TYPE_GEMS);
            }
        });
        tvGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(TYPE_GOLD);
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOk();
            }
        });
        // Any type other than gems preselects gold, including the type of a member who has no
        // reward yet.
        selectType(member.getRewardType() == TYPE_GEMS ? TYPE_GEMS : TYPE_GOLD);
    }

    /**
     * Pre-fills the amount; 0 leaves the field empty.
     */
    public GrantAwardInputMoneyDialog setLastValue(int value) {
        etMoney.setText(value > 0 ? String.valueOf(value) : "");
        // Puts the cursor after the pre-filled digits.
        etMoney.setSelection(etMoney.getText().length());
        return this;
    }

    public GrantAwardInputMoneyDialog setOnInputChangedListener(OnInputChangedListener listener) {
        this.onInputChangedListener = listener;
        return this;
    }

    private void selectType(int type) {
        awardType = type;
        tvGems.setSelected(type == TYPE_GEMS);
        tvGold.setSelected(type == TYPE_GOLD);
        // The label is rewritten on each switch, because the available amount depends on the
        // currency.
        tvBalance.setText("可用余额：" + getAvailable(type));
    }

    /**
     * The balance passed in already has this member's current amount taken off, so it is added
     * back when the member keeps the same currency. Example: 300 gems left and the member holds 20
     * gems gives 320.
     */
    private int getAvailable(int type) {
        int balance = type == TYPE_GEMS ? wealthInfo.getGems() : wealthInfo.getCoins();
        // The amount is added back only for the member's current currency. Switching currency
        // checks against the plain balance.
        if (member.getRewardType() == type) {
            balance += member.getRewardValue();
        }
        return balance;
    }

    private void onClickOk() {
        String text = etMoney.getText().toString().trim();
        int count;
        try {
            // An empty field counts as 0, which passes the checks and is reported like any other
            // amount. Text that is not a number, or that is too large for an int, shows an error
            // toast.
            count = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            ToastUtils.show("请输入正确的数量");
            return;
        }
        // parseInt accepts a leading minus sign, so negative input is caught here.
        if (count < 0) {
            ToastUtils.show("请输入正确的数量");
            return;
        }
        // For example, with 320 available, 321 is rejected and 320 is accepted.
        if (count > getAvailable(awardType)) {
            ToastUtils.show("频道余额不足");
            return;
        }
        // Valid input dismisses the dialog even when no listener is set.
        if (onInputChangedListener != null) {
            onInputChangedListener.onInputChanged(awardType, count);
        }
        dismiss();
    }

    public interface OnInputChangedListener {
        /**
         * Receives one of TYPE_GOLD or TYPE_GEMS together with a count of 0 or more.
         */
        void onInputChanged(int awardType, int awardCount);
    }
}
