/*
 * Gson fills this with a face change: the character part resource to apply and a list of resource
 * ids to check. Both are also available through getters.
 */
package com.evneren.gugu.data.model.creation;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class QChangeFaceBean {
    @SerializedName("check_res_id_list")
    public List<String> checkResIdList;
    @SerializedName("res_info")
    public QCharacterPartBean resInfo;

    public List<String> getCheckResIdList() {
        return checkResIdList;
    }

    public QCharacterPartBean getResInfo() {
        return resInfo;
    }
}
