/*
 * Carries the server's reply to posting a work to a channel as three int fields with getters and
 * setters; the search activity reads only the status, lowering its shown quota on 2 and copying
 * the value onto the matching row.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;

/**
 *     desc   : 投稿结果
 *
 */

public class ChannelPostResult implements Serializable{
    private int status;// 0 可投稿， 1审核中 2已投稿状态
    private int official_left;
    private int entry_num;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOfficial_left() {
        return official_left;
    }

    public void setOfficial_left(int official_left) {
        this.official_left = official_left;
    }

    public int getEntry_num() {
        return entry_num;
    }

    public void setEntry_num(int entry_num) {
        this.entry_num = entry_num;
    }
}
