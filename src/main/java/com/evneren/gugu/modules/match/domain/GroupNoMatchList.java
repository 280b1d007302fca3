/*
 * Response model that adds a data payload to BaseModel; the payload is the inner NoMatchData,
 * which holds a list of MatchGroup entries under the name group_list.
 */
package com.evneren.gugu.modules.match.domain;

import com.evneren.gugu.common.model.BaseModel;

import java.util.List;

public class GroupNoMatchList extends BaseModel {

    /** data	*/
    private NoMatchData data;

    public NoMatchData getData() {
        return data;
    }

    public void setData(NoMatchData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints the BaseModel text first, then this class's data.
        return super.toString() + "GroupNoMatchList{" +
                "data=" + data +
                '}';
    }

    /**
     * A non-static inner class, so each NoMatchData instance is tied to an enclosing
     * GroupNoMatchList.
     */
    public class NoMatchData {

        /** group_list	*/
        private List<MatchGroup> group_list;

        public List<MatchGroup> getGroup_list() {
            return group_list;
        }

        public void setGroup_list(List<MatchGroup> group_list) {
            this.group_list = group_list;
        }

        @Override
        public String toString() {
            return "NoMatchData{" +
                    "group_list=" + group_list +
                    '}';
        }
    }
}
