/*
 * Response envelope for the works entered in a match: a status string, a Message and the inner
 * GroupListData payload, which holds one GroupList per work under group_list. Only getters,
 * setters and toString act on the fields.
 */
package com.evneren.gugu.modules.match.domain;

import com.evneren.gugu.common.model.Message;

import java.io.Serializable;
import java.util.List;

public class MatchWorkData implements Serializable {

    private String status;

    private Message message;

    private GroupListData data;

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

    @Override
    public String toString() {
        // data prints through GroupListData.toString, which in turn prints each GroupList.
        return "MatchWorkData{" +
                "status='" + status + '\'' +
                ", message=" + message +
                ", data=" + data+
                '}';
    }

    public GroupListData getData() {
        return data;
    }

    public void setData(GroupListData data) {
        this.data = data;
    }

    /**
     * Non-static, Serializable inner class, so each instance is tied to an enclosing
     * MatchWorkData.
     */
    public class GroupListData implements Serializable{

        /** group_list	*/
        private List<GroupList> group_list;

        public List<GroupList> getGroup_list() {
            return group_list;
        }

        public void setGroup_list(List<GroupList> group_list) {
            this.group_list = group_list;
        }

        @Override
        public String toString() {
            return "GroupListData{" +
                    "group_list=" + group_list +
                    '}';
        }
    }
}
