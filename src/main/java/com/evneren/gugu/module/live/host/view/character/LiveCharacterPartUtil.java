/*
 * Converts between a JSON array of character-part entries and PartData objects, and tags each
 * entry with a compact direction code: 10, 11 or 12. One parser keeps only the entries that match
 * a single view direction. The other groups every entry with a known code into a
 * SparseArrayCompat, and getPartDataList later picks one group for a view direction.
 * toPartDataListJson writes the same short keys back. It derives "sp" from the category and part,
 * and "d" from the direction, so parsed data can be saved and read again.
 */
package com.evneren.gugu.module.live.host.view.character;

import android.support.v4.util.SparseArrayCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveCharacterPartUtil {

    /**
     * Compact direction codes stored under "d". View directions 2 and 4 map to 11, 3 and 5 map to
     * 12, and everything else maps to 10 (see getSimpleJsonDirection).
     */
    private static final int SIMPLE_DIR_FRONT = 10;
    private static final int SIMPLE_DIR_SIDE_FRONT = 11;
    private static final int SIMPLE_DIR_SIDE_BACK = 12;

    /**
     * Returns only the entries whose "d" matches the given view direction. For example, direction
     * 4 keeps entries with d = 11 and drops those with d = 10 or 12. Here only direction 1 matches
     * code 10, while getSimpleJsonDirection sends every direction other than 2 to 5 to 10.
     */
    public static List<PartData> fromPartDataListJson(String partListJson, int direction) {
        List<PartData> partDataList = new ArrayList<>();
        try {
            // Any exception in this outer block is logged, and the list built so far is returned.
            // A non-array top-level value gives an empty list.
            JsonElement partListElement = JsonUtils.fromJson(partListJson, JsonElement.class);
            if (!partListElement.isJsonArray()){
                return partDataList;
            }
            JsonArray partListArray = partListElement.getAsJsonArray();
            for (int i = 0; i < partListArray.size(); i++) {
                // Each entry has its own try, so one malformed element, such as a non-object, is
                // logged and skipped without dropping the rest.
                try {
                    JsonObject partJson = partListArray.get(i).getAsJsonObject();
                    int simpleDirection = JsonUtils.optInt(partJson, "d");
                    if ((simpleDirection == SIMPLE_DIR_FRONT && direction == 1) ||
                            (simpleDirection == SIMPLE_DIR_SIDE_FRONT && (direction == 2 || direction == 4))||
                            (simpleDirection == SIMPLE_DIR_SIDE_BACK && (direction == 3 || direction == 5))){
                        PartData partData = new PartData();

                        int categoryId = JsonUtils.optInt(partJson, "cid");
                        partData.setCategoryId(categoryId);

                        int spType = JsonUtils.optInt(partJson, "sp");
                        // The category id, passed as a string, and the "sp" value together select
                        // the Part.
                        partData.setPart(CreationUtil.getPartByCategoryAndSpType(String.valueOf(partData.getCategoryId()), spType));

                        String resId = JsonUtils.optString(partJson, "rid");
                        // One "rid" value fills the db id, resource id and cloud id, and the key
                        // is built from it: rid "abc" gives key "key_abc".
                        partData.setDbId(resId);
                        partData.setResId(resId);
                        partData.setCloudResId(resId);
                        partData.setIsCloud(true);
                        // Direction and code hold the caller's full view direction (for example
                        // 4), not the compact JSON code.
                        partData.setDirection(direction);
                        partData.setCode(String.valueOf(direction));
                        partData.setKey("key_" + resId);

                        String fullpath = JsonUtils.optString(partJson, "img");
                        partData.setFullpath(fullpath);
                        // The file name is derived from the "img" path just stored.
                        partData.setFilename(FileUtil.stripFilename(partData.getFullpath()));

                        partData.setBoundW(JsonUtils.optInt(partJson, "w"));
                        partData.setBoundH(JsonUtils.optInt(partJson, "h"));
                        partData.setBoundX(JsonUtils.optInt(partJson, "x"));
                        partData.setBoundY(JsonUtils.optInt(partJson, "y"));

                        // The default position starts out equal to the parsed bounds origin.
                        partData.setDefaultX(partData.getBoundX());
                        partData.setDefaultY(partData.getBoundY());

                        partDataList.add(partData);
                    }
                }catch (Exception e){
                    LogUtils.e(e);
                }
            }
        }catch (Exception e){
            LogUtils.e(e);
        }
        return partDataList;
    }

    /**
     * Groups every entry whose "d" is 10, 11 or 12 under that code, and drops entries with any
     * other code. Direction and code are not set here; getPartDataList stamps them when a group is
     * chosen.
     */
    public static SparseArrayCompat<List<PartData>> fromPartDataListJson(String partListJson) {
        SparseArrayCompat<List<PartData>> partDataListSparseArray = new SparseArrayCompat<>();
        try {
            JsonElement partListElement = JsonUtils.fromJson(partListJson, JsonElement.class);
            if (!partListElement.isJsonArray()){
                return partDataListSparseArray;
            }
            JsonArray partListArray = partListElement.getAsJsonArray();
            for (int i = 0; i < partListArray.size(); i++) {
                try {
                    JsonObject partJson = partListArray.get(i).getAsJsonObject();
                    int simpleDirection = JsonUtils.optInt(partJson, "d");
                    if (simpleDirection == SIMPLE_DIR_FRONT || simpleDirection == SIMPLE_DIR_SIDE_FRONT || simpleDirection == SIMPLE_DIR_SIDE_BACK){
                        // A code's list is created and stored the first time an entry with that
                        // code appears, so the array holds only codes that occurred.
                        List<PartData> partDataList = partDataListSparseArray.get(simpleDirection);
                        if (partDataList == null){
                            partDataList = new ArrayList<>();
                            partDataListSparseArray.put(simpleDirection, partDataList);
                        }

                        PartData partData = new PartData();

                        int categoryId = JsonUtils.optInt(partJson, "cid");
                        partData.setCategoryId(categoryId);

                        int spType = JsonUtils.optInt(partJson, "sp");
                        partData.setPart(CreationUtil.getPartByCategoryAndSpType(String.valueOf(partData.getCategoryId()), spType));

                        String resId = JsonUtils.optString(partJson, "rid");
                        partData.setDbId(resId);
                        partData.setResId(resId);
                        partData.setCloudResId(resId);
                        partData.setIsCloud(true);
                        partData.setKey("key_" + resId);

                        String fullpath = JsonUtils.optString(partJson, "img");
                        partData.setFullpath(fullpath);
                        partData.setFilename(FileUtil.stripFilename(partData.getFullpath()));

                        partData.setBoundW(JsonUtils.optInt(partJson, "w"));
                        partData.setBoundH(JsonUtils.optInt(partJson, "h"));
                        partData.setBoundX(JsonUtils.optInt(partJson, "x"));
                        partData.setBoundY(JsonUtils.optInt(partJson, "y"));

                        partData.setDefaultX(partData.getBoundX());
                        partData.setDefaultY(partData.getBoundY());

                        partDataList.add(partData);
                    }
                }catch (Exception e){
                    LogUtils.e(e);
                }
            }
        }catch (Exception e){
            LogUtils.e(e);
        }
        return partDataListSparseArray;
    }
    /**
     * Maps the view direction to its code and returns the stored list for that code. It overwrites
     * direction and code on those same PartData objects, so calling with 2 and then 4 leaves the
     * shared items at 4. A missing group yields a new empty list, which is not put into the array.
     */
    public static List<PartData> getPartDataList(SparseArrayCompat<List<PartData>> partDataListSparseArray, int direction){
        int simpleDirection = getSimpleJsonDirection(direction);
        List<PartData> partDataList = partDataListSparseArray.get(simpleDirection);
        if (partDataList != null){
            for (PartData item : partDataList){
                item.setDirection(direction);
                item.setCode(String.valueOf(direction));
            }
        }else {
            partDataList = new ArrayList<>();
        }
        return partDataList;
    }
    /**
     * Writes the keys the parsers read. Every entry gets the same "d", taken from the direction
     * argument rather than each item's own direction: direction 5 writes d = 12 for all items.
     */
    public static String toPartDataListJson(List<PartData> partDataList, int direction){
        JsonArray jsonArray = new JsonArray();
        for (PartData partData : partDataList){
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("img", partData.getFullpath());
            jsonObject.addProperty("rid", partData.getResId());
            jsonObject.addProperty("cid", partData.getCategoryId());
            jsonObject.addProperty("sp", getSpType(partData));
            jsonObject.addProperty("d", getSimpleJsonDirection(direction));
            jsonObject.addProperty("w", partData.getBoundW());
            jsonObject.addProperty("h", partData.getBoundH());
            jsonObject.addProperty("x", partData.getBoundX());
            jsonObject.addProperty("y", partData.getBoundY());
            jsonArray.add(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * Yields 1 only for category 1 with hairs_front or category 4 with bodies_front. It yields 2
     * for every other part in those categories and for all other categories.
     */
    private static int getSpType(PartData partData){
        int spType = 2;
        switch (String.valueOf(partData.getCategoryId())){
            case "1"://发型
                spType = partData.getPart() == Part.hairs_front ? 1 : 2;
                break;
            case "4"://衣服
                spType = partData.getPart() == Part.bodies_front ? 1 : 2;
                break;
        }
        return spType;
    }

    /**
     * Returns true at the first item whose category id is 4; an empty list gives false.
     */
    public static boolean hasClothing(List<PartData> partDataList) {
        boolean hasClothing = false;
        for (PartData partData : partDataList){
            if ("4".equals(String.valueOf(partData.getCategoryId()))){//4其实是衣服的categoryId
                hasClothing = true;
                break;
            }
        }
        return hasClothing;
    }

    /**
     * Example: 3 → 12, 4 → 11, and 1 or any unlisted value → 10.
     */
    private static int getSimpleJsonDirection(int direction) {
        switch (direction){
            case 2:
            case 4:
                return SIMPLE_DIR_SIDE_FRONT;
            case 3:
            case 5:
                return SIMPLE_DIR_SIDE_BACK;
            default:
                return SIMPLE_DIR_FRONT;
        }
    }
}
