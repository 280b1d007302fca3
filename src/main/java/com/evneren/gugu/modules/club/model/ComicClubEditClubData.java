/*
 * Response wrapper holding a status string and a data object. EditClubData has no fields, so only
 * its presence is carried.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class ComicClubEditClubData implements Serializable {
    private String status;
    private EditClubData data;

    public String getStatus() {
        return status;
    }

    public EditClubData getData() {
        return data;
    }

    public static class EditClubData implements Serializable {

    }
}
