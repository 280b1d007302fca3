/*
 * Response envelope for a match's award data: a status string, a Message and the inner
 * MatchAwardListData payload. The payload pairs one MatchAwardInfo with a list of UserAwardList
 * rows. MatchAwardFragment receives the payload in onMatchAwardApiSucceed, shows the info in its
 * header views and copies the rows into its list adapter.
 */
package com.evneren.gugu.modules.match.domain;

import com.evneren.gugu.common.model.Message;

import java.io.Serializable;
import java.util.List;

public class MatchAwardData  implements Serializable {

    private String status;

    private Message message;

    private MatchAwardListData data;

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

    public MatchAwardListData getData() {
        return data;
    }

    public void setData(MatchAwardListData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // data prints through MatchAwardListData.toString, so the award info and the rows appear
        // nested in this text.
        return "MatchAwardApi{" +
                "status='" + status + '\'' +
                ", message=" + message +
                ", data=" + data+
                '}';
    }

    /**
     * Non-static inner class; each instance holds a reference to its enclosing MatchAwardData,
     * which is also Serializable.
     */
    public class MatchAwardListData implements Serializable{

        /** match_award_info	*/
        private MatchAwardInfo match_award_info;

        /** user_award_list	*/
        private List<UserAwardList> user_award_list;

        public MatchAwardInfo getMatch_award_info() {
            return match_award_info;
        }

        public void setMatch_award_info(MatchAwardInfo match_award_info) {
            this.match_award_info = match_award_info;
        }

        public List<UserAwardList> getUser_award_list() {
            return user_award_list;
        }

        public void setUser_award_list(List<UserAwardList> user_award_list) {
            this.user_award_list = user_award_list;
        }

        @Override
        public String toString() {
            return "MatchAwardListData{" +
                    "match_award_info=" + match_award_info +
                    ", user_award_list=" + user_award_list +
                    '}';
        }
    }
}
