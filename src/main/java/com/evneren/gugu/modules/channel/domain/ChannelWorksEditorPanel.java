package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelWorksEditorPanel implements Serializable {

    private String column_list;
    private String req_lang;
    private String rej_lang;

    public String getColumn_list() {
        return column_list;
    }

    public void setColumn_list(String column_list) {
        this.column_list = column_list;
    }

    public String getReq_lang() {
        return req_lang;
    }

    public void setReq_lang(String req_lang) {
        this.req_lang = req_lang;
    }

    public String getRej_lang() {
        return rej_lang;
    }

    public void setRej_lang(String rej_lang) {
        this.rej_lang = rej_lang;
    }
}
