package com.evneren.gugu.modules.reward.publish.choose.bean;

import java.io.Serializable;
import java.util.List;

public class SuggestData implements Serializable {

    private String info;
    private String explain;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }
}
