/*
 * Carries five unread counters (club, apply, invite, weibo and recruit), each zero until set. It
 * has getters, setters and a toString that prints all five by name.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class UnReadMsgCount implements Serializable {

    private int club;
    private int apply;
    private int invite;
    private int weibo;
    private int recruit;

    public int getClub() {
        return club;
    }

    public void setClub(int club) {
        this.club = club;
    }

    public int getApply() {
        return apply;
    }

    public void setApply(int apply) {
        this.apply = apply;
    }

    public int getInvite() {
        return invite;
    }

    public void setInvite(int invite) {
        this.invite = invite;
    }

    public int getWeibo() {
        return weibo;
    }

    public void setWeibo(int weibo) {
        this.weibo = weibo;
    }

    public int getRecruit() {
        return recruit;
    }

    public void setRecruit(int recruit) {
        this.recruit = recruit;
    }

    /**
     * For a fresh object with apply set to 2 and weibo set to 1, this prints
     * UnReadMsgCount{club=0, apply=2, invite=0, weibo=1, recruit=0}.
     */
    @Override
    public String toString() {
        return "UnReadMsgCount{" +
                "club=" + club +
                ", apply=" + apply +
                ", invite=" + invite +
                ", weibo=" + weibo +
                ", recruit=" + recruit +
                '}';
    }
}
