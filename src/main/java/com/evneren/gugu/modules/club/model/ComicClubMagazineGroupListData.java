/*
 * Response wrapper with a status string and a list of ComicClubMagazineSerial entries; the list is
 * null when absent.
 */
package com.evneren.gugu.modules.club.model;

import java.util.List;
import java.io.Serializable;

public class ComicClubMagazineGroupListData implements Serializable {
    private String status;
    private List<ComicClubMagazineSerial> data;

    public String getStatus() {
        return status;
    }

    public List<ComicClubMagazineSerial> getData() {
        return data;
    }
}
