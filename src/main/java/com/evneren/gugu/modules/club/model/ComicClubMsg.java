package com.evneren.gugu.modules.club.model;

import java.util.List;
import java.io.Serializable;

public class ComicClubMsg implements Serializable {
    private List<ComicClubMsgItem> note_list;

    public List<ComicClubMsgItem> getNote_list() {
        return note_list;
    }

    public static class ComicClubMsgItem implements Serializable {

    }
}
