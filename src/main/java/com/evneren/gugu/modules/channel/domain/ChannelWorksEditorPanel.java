/*
 * Read-only editor data: a list of ChannelColumnShow entries and two string lists, req_lang and
 * rej_lang. The getters hand out the lists themselves, and a list stays null if it was never
 * filled.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelWorksEditorPanel implements Serializable {

    private List<ChannelColumnShow> column_list;
    private List<String> req_lang;
    private List<String> rej_lang;

    public List<ChannelColumnShow> getColumn_list() {
        return column_list;
    }

    public List<String> getReq_lang() {
        return req_lang;
    }

    public List<String> getRej_lang() {
        return rej_lang;
    }
}
