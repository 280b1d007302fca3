/*
 * Serializable row of the bank card list: the card id, the bank, the card number and the bound
 * flag. It also carries a select flag that the list sets itself, because the response does not
 * include it. A row with id 0 stands for the "add a card" entry, not a real card.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;

/**
 * 银行卡信息
 */
public class BankCardInfoBean implements Serializable {

    // 银行卡id, 0 for the "add a card" row
    private int id;
    // 开户行
    private String ac_bank;
    // 卡号
    private String ac_num;
    // 是否已绑定
    private boolean is_bind;
    // 当前选中, not part of the response
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAc_bank() {
        return ac_bank;
    }

    public void setAc_bank(String ac_bank) {
        this.ac_bank = ac_bank;
    }

    public String getAc_num() {
        return ac_num;
    }

    public void setAc_num(String ac_num) {
        this.ac_num = ac_num;
    }

    /**
     * The getter keeps the field's name, is_bind, instead of the usual isIs_bind form.
     */
    public boolean is_bind() {
        return is_bind;
    }

    public void setIs_bind(boolean is_bind) {
        this.is_bind = is_bind;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
