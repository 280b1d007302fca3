package com.evneren.gugu.modules.pencel.model;

import java.io.Serializable;
import java.util.List;

public class CreateMatchData implements Serializable {

    private List match_list;

    public List getMatch_list() {
        return match_list;
    }

    public void setMatch_list(List match_list) {
        this.match_list = match_list;
    }
}
