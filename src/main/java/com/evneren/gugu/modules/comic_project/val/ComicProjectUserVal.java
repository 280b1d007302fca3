/*
 * Data holder for one project user entry, with public mutable fields and four boolean flags that
 * start false. The PROJECT_* constants give five distinct int codes, 1 to 5. Two fields take their
 * JSON keys from annotations instead of their own names.
 */
package com.evneren.gugu.modules.comic_project.val;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;

public class ComicProjectUserVal {

    public static final int PROJECT_VIDEO = 1;
    public static final int PROJECT_PLAYS = 2;
    public static final int PROJECT_CHARACTERS = 3;
    public static final int PROJECT_COMIC = 4;
    public static final int PROJECT_DISCUSS = 5;

    public int block_id;

    public int user_id;

    public int work_id;

    public int position;

    public String nickname;

    public String avatar;

    public int admin_status;

    public int level;

    public int is_vip;

    public boolean add_flag = false;

    public boolean more_flag = false;

    public boolean click_flag = false;

    public boolean is_admin_flag = false;

    public UserLevel userLevel;

    /**
     * Gson reads the JSON key identity_desc into this camel-case field, and identity_level into
     * identityLevel below; the other fields are matched by their names exactly as written.
     */
    @SerializedName("identity_desc") public String identityDesc;

    @SerializedName("identity_level") public int identityLevel;

}
