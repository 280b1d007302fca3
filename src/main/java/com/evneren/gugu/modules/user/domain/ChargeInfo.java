/*
 * Carries charge and withdrawal settings as one Serializable object that Gson fills from JSON: a
 * bind flag, a charge scale, the bound card and a withdrawal limit. Keys come from the
 * @SerializedName values, not from the field names, so renaming a field is harmless but changing
 * an annotation breaks parsing. The accessors only read or write the fields.
 */
package com.evneren.gugu.modules.user.domain;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.wealth.DiamondChargeScale;

import java.io.Serializable;

public class ChargeInfo implements Serializable {
    /**
     * The fixed id lets copies serialized earlier still load after compatible field changes;
     * altering it makes earlier streams fail to load.
     */
    private static final long serialVersionUID = 7523221312018337274L;

    //是否绑定银行卡
    @SerializedName("is_bind")
    private boolean isBind;

    @SerializedName("charge_scales")
    private DiamondChargeScale chargeScales;

    @SerializedName("bank_info")
    private BankCardInfoBean bankInfo;

    //提现限制
    @SerializedName("withdraw_limit")
    private int withdrawLimit;

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public DiamondChargeScale getChargeScales() {
        return chargeScales;
    }

    public void setChargeScales(DiamondChargeScale chargeScales) {
        this.chargeScales = chargeScales;
    }

    public BankCardInfoBean getBankInfo() {
        return bankInfo;
    }

    public void setBankInfo(BankCardInfoBean bankInfo) {
        this.bankInfo = bankInfo;
    }

    public int getWithdrawLimit() {
        return withdrawLimit;
    }

    public void setWithdrawLimit(int withdrawLimit) {
        this.withdrawLimit = withdrawLimit;
    }
}
