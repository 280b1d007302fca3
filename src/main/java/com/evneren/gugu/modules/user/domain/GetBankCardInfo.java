package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;

/**
 * The bank that a card number belongs to.
 */
public class GetBankCardInfo implements Serializable {

    // 开户行
    private String bank_name;

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }
}
