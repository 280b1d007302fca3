package com.evneren.gugu.modules.match.domain;

import java.io.Serializable;
import java.util.List;

public class MatchInfoData implements Serializable {

    private String status;
    private String data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
