/*
 * Response wrapper that pairs a status string with one ComicClubMagazine as its data.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class ComicClubMagazineEditData implements Serializable {
    private String status;
    private ComicClubMagazine data;

    public String getStatus() {
        return status;
    }

    public ComicClubMagazine getData() {
        return data;
    }
}
