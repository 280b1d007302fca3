/*
 * Response envelope for a list of matches: a status string, a Message and the inner MatchMoreData
 * payload, which holds the list of MatchList entries under match_list. Only getters, setters and
 * toString act on the fields.
 */
package com.evneren.gugu.modules.match.domain;

import com.evneren.gugu.common.model.Message;

import java.io.Serializable;
import java.util.List;

public class MatchMoreListData implements Serializable {

    private String status;

    private Message message;

    private MatchMoreData data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public MatchMoreData getData() {
        return data;
    }

    public void setData(MatchMoreData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // data prints through MatchMoreData.toString, so each match entry appears nested in this
        // text.
        return "MatchMoreListData{" +
                "status='" + status + '\'' +
                ", message=" + message +
                ", data=" + data+
                '}';
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing MatchMoreListData.
     */
    public class MatchMoreData{

        /** match_list	*/
        private List<MatchList> match_list;

        public List<MatchList> getMatch_list() {
            return match_list;
        }

        public void setMatch_list(List<MatchList> match_list) {
            this.match_list = match_list;
        }


        @Override
        public String toString() {
            return "MatchMoreData{" +
                    "match_list=" + match_list +
                    '}';
        }
    }
}
