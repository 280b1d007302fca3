/*
 * Works tab data for a user's home page: the serial works list and a serials_count that is parsed
 * separately from the list.
 */
package com.evneren.gugu.data.model.user.home;

import com.evneren.gugu.data.model.works.SerialsWorks;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class UserWorksList extends UserHomeTabInfo.UserHomeTabData {
    @SerializedName("serials_count")
    public int serialsCount;
    @SerializedName("serials_works")
    public List<SerialsWorks> serialsWorks;
}
