/*
 * Describes one coin log entry with plain fields and matching getters and setters, and nothing
 * more. With no annotations present, a mapper that binds by field name would match each snake_case
 * field to a key spelled the same way.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;

public class CoinsDetailBean implements Serializable {

    private int log_pay_type;
    private String log_time;
    /**
     * The coin amount is kept as text, so any caller needing a number must parse it, and handle a
     * null or non-numeric value itself.
     */
    private String log_coin_num;
    private String log_desc;
    private String log_id;

    public int getLog_pay_type() {
        return log_pay_type;
    }

    public void setLog_pay_type(int log_pay_type) {
        this.log_pay_type = log_pay_type;
    }

    public String getLog_time() {
        return log_time;
    }

    public void setLog_time(String log_time) {
        this.log_time = log_time;
    }

    public String getLog_coin_num() {
        return log_coin_num;
    }

    public void setLog_coin_num(String log_coin_num) {
        this.log_coin_num = log_coin_num;
    }

    public String getLog_desc() {
        return log_desc;
    }

    public void setLog_desc(String log_desc) {
        this.log_desc = log_desc;
    }

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }
}
