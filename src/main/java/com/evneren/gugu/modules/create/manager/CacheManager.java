/*
 * Keeps per-user, newest-first lists of creation resources, DIY characters and storyboard
 * directions as JSON strings in one preferences file. Every stored key is the current user id
 * followed by the caller's key, so different users never share entries. Each save method loads the
 * stored list, removes at most one entry that matches the new item, inserts the item at index 0
 * and writes the whole list back. The get methods only parse the stored JSON into typed lists with
 * Gson TypeTokens through JSONHelper.
 */
package com.evneren.gugu.modules.create.manager;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.libraries.common.StringUtils;
import com.evneren.gugu.data.model.clothing.Character;
import com.evneren.gugu.modules.create.models.StoryboardDirection;
import com.evneren.gugu.modules.create.utils.GuguSharedPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 创作游戏接口缓存管理
 */
public class CacheManager {

    /**
     * Name of the preferences file that every read and write in this class goes to.
     */
    public static final String FILE_NAME_CLOUD = "FILE_NAME_CLOUD";
    /**
     * Prefix for list keys: for menu2 "5" the stored key is the user id followed by
     * "create_res_prefix5".
     */
    public static final String CREATE_RES_PREFIX = "create_res_prefix";

    public static String getStringCloud(String key) {
        // The user id is prepended here, so callers pass only the logical key; whatever
        // GuguSharedPreferences returns is passed back unchanged.
        String result = GuguSharedPreferences.getInfo(SettingsManagement.getUserId() + key, FILE_NAME_CLOUD);

        return result;
    }

    public static void saveStringCloud(String key, String value) {
        GuguSharedPreferences.saveInfo(SettingsManagement.getUserId() + key, value, FILE_NAME_CLOUD);
    }

    public static void saveCloudCacheRes(ResList res, String keyMenu2) {
        List<ResList> listRes = getCloudCacheRes(keyMenu2);

        // A null result from getCloudCacheRes starts a fresh list.
        if (listRes == null) {
            listRes = new ArrayList<>();
        } else {
            // Any exception during the scan is swallowed, so the new item is still inserted and
            // saved.
            try {
                for (int i = 0; i < listRes.size(); i++) {
                    ResList cacheRes = listRes.get(i);

                    // With a non-zero res_id, an entry matches only if its id is equal and its
                    // non-empty thumbnail equals the new one; with res_id 0, the thumbnail alone
                    // decides. Example: cached [A(id 3, thumb "x"), B] plus a new A(id 3, thumb
                    // "x") gives [new A, B].
                    if (res.getRes_id() != 0) {
                        if (cacheRes.getRes_id() == res.getRes_id() && !TPUtil.isStrEmpty(cacheRes.getThumbnail())) {

                            if (cacheRes.getThumbnail().equals(res.getThumbnail())) {
                                listRes.remove(i);
                                // Only the first match is removed, and the break also keeps the
                                // loop from running on with shifted indexes.
                                break;
                            }
                        }
                    } else if (!TPUtil.isStrEmpty(cacheRes.getThumbnail()) && cacheRes.getThumbnail().equals(res.getThumbnail())) {
                        listRes.remove(i);
                        break;
                    }

                }
            } catch (Exception e) {

            }

        }

        // The newest entry goes to index 0; no size limit is applied here, so the list grows by
        // one for each distinct item.
        listRes.add(0, res);

        String jsonMenu2 = JSONHelper.toJson(listRes);
        saveStringCloud(CREATE_RES_PREFIX + keyMenu2, jsonMenu2);
    }


    public static void cleanCloudCacheRes(String keyMenu2) {
        saveStringCloud(keyMenu2, "");
    }

    public static List<ResList> getCloudCacheRes(String menu2) {


        String jsonMenu2 = getStringCloud(CREATE_RES_PREFIX + menu2);
        Type type = new TypeToken<List<ResList>>() {
        }.getType();
        List<ResList> dataList = JSONHelper.fromJson(jsonMenu2, type);


        return dataList;
    }


    /**
     * Uses the same CREATE_RES_PREFIX key form as the storyboard lists, keyed by an int instead of
     * a menu string.
     */
    public static List<Character> getCloudCacheDIYRes(int key) {

        String jsonMenu2 = getStringCloud(CREATE_RES_PREFIX + key);
        Type type = new TypeToken<List<Character>>() {
        }.getType();
        List<Character> dataList = JSONHelper.fromJson(jsonMenu2, type);

        return dataList;
    }

    public static void saveCloudCacheDIYRes(Character character, int key) {
        List<Character> dataList = getCloudCacheDIYRes(key);

        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                Character cacheCharacter = dataList.get(i);

                // An old entry is replaced only when its character_id is non-null and equal and
                // the new character has a non-empty title_thumb; otherwise the new character is
                // simply added ahead of any entry with the same id.
                if (cacheCharacter.getCharacter_id() != null && cacheCharacter.getCharacter_id().equals(character.getCharacter_id()) && !TPUtil.isStrEmpty(character.getTitle_thumb())) {

                    dataList.remove(i);
                    break;
                }
            }
        } else {
            dataList = new ArrayList<>();
        }

        dataList.add(0, character);
        String jsonStr = JSONHelper.toJson(dataList);
        saveStringCloud(CREATE_RES_PREFIX + key, jsonStr);
    }


    public static void saveCloudCacheStoryboardDirectionRes(StoryboardDirection storyboardDirection, int key) {
        List<StoryboardDirection> dataList = getCloudCacheStoryboardDirectionRes(key);
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                StoryboardDirection cacheStoryboardDirection = dataList.get(i);

                // Same rule as for characters, matching on direction_id and the new item's
                // title_thumb.
                if (cacheStoryboardDirection.getDirection_id().equals(storyboardDirection.getDirection_id()) && !TPUtil.isStrEmpty(storyboardDirection.getTitle_thumb())) {

                    dataList.remove(i);
                    break;
                }
            }
        } else {
            dataList = new ArrayList<>();
        }

        dataList.add(0, storyboardDirection);
        String jsonStr = JSONHelper.toJson(dataList);
        saveStringCloud(CREATE_RES_PREFIX + key, jsonStr);
    }


    public static List<StoryboardDirection> getCloudCacheStoryboardDirectionRes(int key) {

        String jsonMenu2 = getStringCloud(CREATE_RES_PREFIX + key);
        Type type = new TypeToken<List<StoryboardDirection>>() {
        }.getType();
        List<StoryboardDirection> dataList = JSONHelper.fromJson(jsonMenu2, type);
        return dataList;
    }


}
