/*
 * Holds a single list of bank card records behind a plain getter and setter, with no copying and
 * no null handling.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 银行账户列表
 */
public class BankCardList implements Serializable{
    private List<BankCardInfoBean> bank_card_list;

    public List<BankCardInfoBean> getBank_card_list() {
        return bank_card_list;
    }

    public void setBank_card_list(List<BankCardInfoBean> bank_card_list) {
        this.bank_card_list = bank_card_list;
    }
}
