/*
 * Holds seven string values, one per day slot, in a serializable bean with a getter and a setter
 * for each slot. Each field starts as an empty string, so a new object returns an empty string
 * rather than null from every getter until a setter replaces it.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;

public class Awardlist implements Serializable
{

    private static final long serialVersionUID = 1L;
    /**
     * The setters store whatever they receive, including null, so this empty default only lasts
     * until a setter runs.
     */
    private String dayone = "";
    private String daytwo = "";
    private String daythree = "";
    private String dayfour = "";
    private String dayfive = "";
    private String daysix = "";
    private String dayseven = "";

    public String getDayone() {
        return dayone;
    }

    public void setDayone(String dayone) {
        this.dayone = dayone;
    }

    public String getDaytwo() {
        return daytwo;
    }

    public void setDaytwo(String daytwo) {
        this.daytwo = daytwo;
    }

    public String getDaythree() {
        return daythree;
    }

    public void setDaythree(String daythree) {
        this.daythree = daythree;
    }

    public String getDayfour() {
        return dayfour;
    }

    public void setDayfour(String dayfour) {
        this.dayfour = dayfour;
    }

    public String getDayfive() {
        return dayfive;
    }

    public void setDayfive(String dayfive) {
        this.dayfive = dayfive;
    }

    public String getDaysix() {
        return daysix;
    }

    public void setDaysix(String daysix) {
        this.daysix = daysix;
    }

    public String getDayseven() {
        return dayseven;
    }

    public void setDayseven(String dayseven) {
        this.dayseven = dayseven;
    }

}
