/*
 * Wraps the match list read from match_list. Each Match carries an id, a name and a status, and
 * can only be read through getters.
 */
package com.evneren.gugu.modules.pencel.model;

import java.io.Serializable;
import java.util.List;

/**
 * The matches shown at the top of the create page.
 */
public class CreateMatchData implements Serializable {

    /**
     * Stays null until it is set or filled in. getMatch_list returns this field as it is, not a
     * copy.
     */
    private List<Match> match_list;

    public List<Match> getMatch_list() {
        return match_list;
    }

    public void setMatch_list(List<Match> match_list) {
        this.match_list = match_list;
    }

    public static class Match implements Serializable {
        private int match_id;
        private String match_name;
        private int status;

        public int getMatch_id() {
            return match_id;
        }

        public String getMatch_name() {
            return match_name;
        }

        public int getStatus() {
            return status;
        }
    }
}
