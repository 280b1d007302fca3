/*
 * Plain holder for scene URLs and one region action entry, with fields named as written.
 * RegionActionInfo.isNUll treats an entry as absent when region_id is null or empty.
 */
package com.evneren.gugu.modules.home.square.hot.data;

import android.text.TextUtils;

public class Scenarized {
    public String chuman_shop_url;
    public String banner_background_url;
    public String not_banner_background_url;
    public String background_url;
    public String dream_pix_island_url;
    public String animation_url;

    public RegionActionInfo region_action_info;

    public static class RegionActionInfo {
        public String title;
        public String region_id;
        public String title_image;
        public int unread_num;
        public int type;

        public boolean isNUll() {
            return TextUtils.isEmpty(region_id);
        }
    }

}
