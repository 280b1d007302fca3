/*
 * Serializable holder of three int settings and a text description, read and written only through
 * plain getters and setters. No value is checked or defaulted here: the ints start at 0 and
 * trainee_desc at null until set.
 */
package com.evneren.gugu.modules.tribe.domain;

import java.io.Serializable;

public class AcceptTraineeSet implements Serializable {

    private int del_tutor_num;

    private int is_trainee;

    private int is_accept;

    private String trainee_desc;

    public int getDel_tutor_num() {
        return del_tutor_num;
    }

    public void setDel_tutor_num(int del_tutor_num) {
        this.del_tutor_num = del_tutor_num;
    }

    public int getIs_trainee() {
        return is_trainee;
    }

    public void setIs_trainee(int is_trainee) {
        this.is_trainee = is_trainee;
    }

    public int getIs_accept() {
        return is_accept;
    }

    public void setIs_accept(int is_accept) {
        this.is_accept = is_accept;
    }


    public String getTrainee_desc() {
        return trainee_desc;
    }

    public void setTrainee_desc(String trainee_desc) {
        this.trainee_desc = trainee_desc;
    }
}
