/*
 * Fetches character and part resources through QDiyApi, turns them into cached PartData sets, and
 * assembles or updates CharacterData objects from that cache. Part data lives in a two-level map:
 * the outer key joins a base ID (face or body resource ID, or "0" for the base entry itself), a
 * part resource ID and a gender with "#", and the inner map holds dummy PartData keyed by cloud
 * resatom ID. The asynchronous API callbacks first store each response with putPartCache and then
 * read it back with findPartCache, keeping only parts whose direction
 * ConversionModelManager.isRelateDirection accepts. Turning a character is synchronous and reads
 * only that cache, so it depends on earlier getQDIYCharacter or getResInfo calls having filled it
 * under the same gender. Resource lists are paged per request ID in RequestStatus objects, and
 * currentRequestID marks the newest list request so that success callbacks of older ones are held
 * back.
 */
package com.evneren.gugu.common.db;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.common.api.diy.QDiyApi;
import com.evneren.gugu.common.model.diy.BodyResInfoList;
import com.evneren.gugu.common.model.diy.DiyResInfo;
import com.evneren.gugu.common.model.diy.FaceResInfo;
import com.evneren.gugu.common.model.diy.QDiyBaseList;
import com.evneren.gugu.common.model.diy.ResInfoList;
import com.evneren.gugu.common.model.diy.SimpleResList;
import com.evneren.gugu.common.model.res;
import com.evneren.gugu.common.model.resatom;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All cache and paging state is held per instance; only the constants and default codes are
 * static, so two managers never see each other's cached parts or pages.
 */
public class QDIYDataManager {

    /**
     * These IDs are compared with the category_id of DiyResInfo and res entries and are sent as
     * the category of API requests; isBody tests CATEGORY_ACTION (1) and isFace tests
     * CATEGORY_FACE (5).
     */
    public static final int CATEGORY_DIRECTION = 0; // 方向
    public static final int CATEGORY_ACTION = 1; // 动作
    public static final int CATEGORY_HEAD = 2;
    public static final int CATEGORY_CLOTHES = 3;
    public static final int CATEGORY_HAND_CATCH = 4;
    public static final int CATEGORY_FACE = 5;
    public static final int CATEGORY_HAIR = 6;
    public static final int CATEGORY_EXPRESSION = 7;
    public static final int CATEGORY_EYEBROW = 8;
    public static final int CATEGORY_EYE = 9;
    public static final int CATEGORY_NOSE = 10;
    public static final int CATEGORY_MOUTH = 11;
    public static final int CATEGORY_FEATURES = 12;
    public static final int CATEGORY_ACCESSORIES = 13;
    public static final int CATEGORY_DRESSES = 14; // 连衣裙
    public static final int CATEGORY_TOPS = 15; // 上衣
    public static final int CATEGORY_PANTS = 16; // 裤子
    public static final int CATEGORY_SKIRTS = 17; // 裙
    public static final int CATEGORY_HAIR_SET = 18; // 发饰
    public static final int CATEGORY_SHOES = 19; // 鞋
    public static final int CATEGORY_SOCKS = 20; // 袜子
    public static final int CATEGORY_HAND_ITEMS = 21; // 手上物品
    public static final int CATEGORY_SUIT = 22; // 套装
    //专有默认人物
    public static String DEFAULT_CODE_BODY_MALE = "b011";
    /**
     * The default codes are public and not final, so any caller can reassign them for every user
     * of the class.
     */
    public static String DEFAULT_CODE_BODY_FEMALE = "b012";
    public static String DEFAULT_CODE_FACE = "fc_001_face1";
    public static String DEFAULT_CODE_UNDERS = "un_t_001_";
    public static String DEFAULT_CODE_HANDS = "hd_g_001_";
    //前发
    public static final int SP_TYPE_FRONT = 1;
    //后发
    public static final int SP_TYPE_BACK = 2;
    //普通
    public static final int SP_TYPE_NORMAL = 0;


    /**
     * Outer key comes from getUniqueBaseID or getUniquePartID, e.g. body "123", part "456", gender
     * 1 gives "123#456#1", and the body's own entry is "123#0#1". Inner maps are keyed by cloud
     * resatom ID. Nothing in this class removes entries, and copyPartCache and the face branch of
     * getResInfo store one inner map object under two outer keys.
     */
    private HashMap<String, HashMap<String, PartData>> mPartDataCache = new HashMap<>();
    /**
     * One RequestStatus per request ID; entries stay in the map between calls, so a load-more call
     * continues from the page reached by earlier calls with the same category, base and gender.
     */
    private HashMap<String, RequestStatus> mRequestStatusMap = new HashMap<>();
    /**
     * Written by every getResList call that gets past the category switch; callbacks compare their
     * own request ID to it to tell whether they are still the newest request.
     */
    private String currentRequestID;

    private QDiyApi mQDiyApi;

    /**
     * The context is used only to build the API client.
     */
    public QDIYDataManager(Context context) {
        mQDiyApi = new QDiyApi(context);
    }

    /**
     * Receives the result of getQDIYCharacter: either the source character unchanged (for spdiy
     * characters) or a newly built cloud character, or the failure message of the base-list
     * request.
     */
    public interface IGetQDIYCharacter {
        void onGetQCharacterSuccess(CharacterData character);

        void onGetQCharacterFail(String error);
    }

    /**
     * The "0" part ID marks the base entry of a face or body; e.g. ID "12" and gender 0 give
     * "12#0#0". A face and a body with the same ID would share this key.
     */
    public String getUniqueBaseID(String bodyID, int gender) {
        return getUniquePartID(bodyID, "0", gender);
    }

    /**
     * Parts are keyed under the face or body they were fetched for, so the same part resource
     * fetched for two bodies gives two cache entries. The pieces are joined with "#" as they are,
     * without escaping.
     */
    public String getUniquePartID(String baseID, String partID, int gender) {
        return baseID + "#" + partID + "#" + gender;
    }

    /**
     * Base resources (action or face category) are keyed by their own ID; head-part categories are
     * keyed under faceID; every other category, including unknown ones, under bodyID. Returns null
     * and traces when the needed ID counts as unset by StringUtils.isUnsetID, and callers then
     * skip the entry. Must produce the same key as the PartData overload for the same resource, or
     * lookups during turns miss what API responses stored.
     */
    public String getPartCacheKey(String faceID, String bodyID, int gender, DiyResInfo diyResInfo) {
        if (isBaseRes(diyResInfo.getCategory_id())) {
            return getUniqueBaseID(diyResInfo.getRes_id(), gender);
        } else if (isHeadPart(diyResInfo.getCategory_id())) {
            if (!StringUtils.isUnsetID(faceID)) {
                return getUniquePartID(faceID, diyResInfo.getRes_id(), gender);
            } else {
                CreateUtils.trace(this, "Part:" + diyResInfo.getRes_id() + ": is a head part, but not provide faceID");
                return null;
            }
        } else {
            if (!StringUtils.isUnsetID(bodyID)) {
                return getUniquePartID(bodyID, diyResInfo.getRes_id(), gender);
            } else {
                CreateUtils.trace(this, "Part:" + diyResInfo.getRes_id() + ": is a body part, but not provide bodyID");
                return null;
            }
        }
    }

    /**
     * Mirrors the DiyResInfo overload using the Part enum and isHead instead of category IDs, and
     * the cloud resource ID instead of the res ID: faces and bodies get base keys, head parts go
     * under faceID, everything else under bodyID. Keep the two overloads in step.
     */
    public String getPartCacheKey(String faceID, String bodyID, int gender, PartData partData) {
        if (partData.getPart() == Part.faces || partData.getPart() == Part.bodies) {
            return getUniqueBaseID(partData.getCloudResId(), gender);
        } else {
            if (partData.isHead()) {
                if (!StringUtils.isUnsetID(faceID)) {
                    return getUniquePartID(faceID, partData.getCloudResId(), gender);
                } else {
                    CreateUtils.trace(this, "PartData:" + partData.getCloudResId() + ": is a body part, but not provide faceID");
                    return null;
                }
            } else {
                if (!StringUtils.isUnsetID(bodyID)) {
                    return getUniquePartID(bodyID, partData.getCloudResId(), gender);
                } else {
                    CreateUtils.trace(this, "PartData:" + partData.getCloudResId() + ": is a body part, but not provide bodyID");
                    return null;
                }
            }
        }
    }

    /**
     * Takes the face and body IDs from the list itself, then caches every entry under them. Until
     * both are set, a later face or body entry overwrites an earlier one, so with two faces before
     * any body the second face is used.
     */
    public void putPartCache(int gender, List<DiyResInfo> resInfoList) {
        String faceID = "0";
        String bodyID = "0";
        for (DiyResInfo resInfo : resInfoList) {
            if (isFace(resInfo.getCategory_id())) {
                faceID = resInfo.getRes_id();
            } else if (isBody(resInfo.getCategory_id())) {
                bodyID = resInfo.getRes_id();
            }
            // Stops scanning as soon as both IDs are set; entries after that point are not
            // inspected here but are still cached below.
            if (!StringUtils.isUnsetID(faceID) && !StringUtils.isUnsetID(bodyID)) {
                break;
            }
        }
        putPartCache(faceID, bodyID, gender, resInfoList);
    }

    /**
     * Entries for which no key can be built are skipped silently by the single-entry overload.
     */
    public void putPartCache(String faceID, String bodyID, int gender, List<DiyResInfo> resInfoList) {
        for (DiyResInfo resInfo : resInfoList) {
            putPartCache(faceID, bodyID, gender, resInfo);
        }
    }

    /**
     * Merges rather than replaces: the inner map is created on first use and each resatom
     * overwrites only the entry with the same cloud resatom ID, so entries from earlier responses
     * under the same key survive. When toResatomList returns null, an empty inner map is still
     * left in the cache.
     */
    public void putPartCache(String faceID, String bodyID, int gender, DiyResInfo diyResInfo) {
        String cacheKey = getPartCacheKey(faceID, bodyID, gender, diyResInfo);
        if (cacheKey == null) {
            return;
        }
        HashMap<String, PartData> partDataHashMap = mPartDataCache.get(cacheKey);
        if (partDataHashMap == null) {
            partDataHashMap = new HashMap<>();
            mPartDataCache.put(cacheKey, partDataHashMap);
        }
        List<resatom> resatomList = diyResInfo.toResatomList();
        if (resatomList != null) {
            for (resatom resatom : resatomList) {
                PartData partData = ConversionModelManager.createPartDummyPartData(resatom);
                // Marks each cached dummy as cloud data, the same flag getQDIYCharacter sets on
                // the characters it builds.
                partData.setIsCloud(true);
                partDataHashMap.put(partData.getCloudResatomId(), partData);
            }
        }
    }

    /**
     * For each resource ID the inner map under baseIDFrom is also stored under baseIDDest for the
     * same gender. It is the same map object, not a copy, so later puts under either key show
     * under both. Missing source entries are skipped; an existing destination entry is
     * overwritten.
     */
    public void copyPartCache(String baseIDFrom, String baseIDDest, int gender, List<String> resIDList) {
        for (String resID : resIDList) {
            String cacheKeyFrom = getUniquePartID(baseIDFrom, resID, gender);
            HashMap<String, PartData> partDataHashMap = mPartDataCache.get(cacheKeyFrom);
            if (partDataHashMap != null) {
                String cacheKeyDest = getUniquePartID(baseIDDest, resID, gender);
                mPartDataCache.put(cacheKeyDest, partDataHashMap);
            }
        }
    }


    /**
     * Returns the live inner map, not a copy, or null when nothing was cached; the face branch of
     * getResInfo passes a face ID here because faces also use base keys.
     */
    public HashMap<String, PartData> findBasePartCache(String bodyID, int gender) {
        String cacheKey = getUniqueBaseID(bodyID, gender);
        HashMap<String, PartData> partDataHashMap = mPartDataCache.get(cacheKey);
        return partDataHashMap;
    }

    /**
     * The first parameter is used as the face ID. Returns null both when no key can be built and
     * when nothing is cached under it; callers treat the two cases alike.
     */
    public HashMap<String, PartData> findPartCache(String baseID, String bodyID, int gender, DiyResInfo diyResInfo) {
        String cacheKey = getPartCacheKey(baseID, bodyID, gender, diyResInfo);
        if (cacheKey != null) {
            HashMap<String, PartData> dataHashMap = mPartDataCache.get(cacheKey);
            return dataHashMap;
        }
        return null;
    }

    /**
     * Same lookup as the DiyResInfo overload, with the key built from a PartData; used by the turn
     * methods to find cached parts for each part a character already has.
     */
    public HashMap<String, PartData> findPartCache(String baseID, String bodyID, int gender, PartData partData) {
        String cacheKey = getPartCacheKey(baseID, bodyID, gender, partData);
        if (cacheKey != null) {
            HashMap<String, PartData> dataHashMap = mPartDataCache.get(cacheKey);
            return dataHashMap;
        }
        return null;
    }

    /**
     * A null JSON element leaves the source character null, so the result is built only from the
     * ID and the UUID string, which then serves as the gender.
     */
    public void getQDIYCharacter(final String qdiyCharacterID, String qdiyCharacterUUID, JsonElement qdiyCharacterJson, final IGetQDIYCharacter iGetQDIYCharacter) {
        CharacterData characterData = null;
        if (qdiyCharacterJson != null) {
            characterData = CharacterData.fromJSON(qdiyCharacterJson);
        }
        getQDIYCharacter(qdiyCharacterID, qdiyCharacterUUID, characterData, iGetQDIYCharacter);
    }


    /**
     * Builds a query of the source character's resource and category IDs, asks the API for the
     * base list, caches the response and assembles a new cloud CharacterData from the cached parts
     * that fit the chosen direction. Spdiy characters skip all of this. The listener is called
     * from the API callback, except in the spdiy case where it is called before this method
     * returns.
     */
    public void getQDIYCharacter(final String qdiyCharacterID, String qdiyCharacterUUID, final CharacterData sourceCharacterData, final IGetQDIYCharacter iGetQDIYCharacter) {
        // With no source character the UUID argument is taken as the gender string; e.g. "male"
        // leads to sex 1, and anything else, including "female" or null, leads to 0.
        String characterSex = qdiyCharacterUUID;
        StringBuilder resIdStringBuilder = new StringBuilder();
        boolean localRes = false;
        if (sourceCharacterData != null) {
            // Spdiy characters are returned unchanged through the success callback, synchronously
            // and without any API call.
            if (sourceCharacterData.getSpdiy()) {
                iGetQDIYCharacter.onGetQCharacterSuccess(sourceCharacterData);
                return;
            }

            characterSex = sourceCharacterData.getGender();
            // Non-cloud sources are queried by local resource and category IDs and cloud sources
            // by cloud IDs; the same flag is passed to the API.
            localRes = !sourceCharacterData.getIsCloud();
            List<PartData> allPartDataList = sourceCharacterData.getAllUniqueData();
            if (localRes) {
                for (PartData partData : allPartDataList) {
                    // Pairs are joined as "resId:categoryId" with ";" between them, e.g. parts
                    // (10, 3) and (20, 5) give "10:3;20:5". Without a source character the query
                    // string is empty.
                    if (resIdStringBuilder.length() > 0) {
                        resIdStringBuilder.append(";");
                    }
                    resIdStringBuilder.append(partData.getResId());
                    resIdStringBuilder.append(":");
                    resIdStringBuilder.append(partData.getCategoryId());
                }
            } else {
                for (PartData partData : allPartDataList) {
                    if (resIdStringBuilder.length() > 0) {
                        resIdStringBuilder.append(";");
                    }
                    resIdStringBuilder.append(partData.getCloudResId());
                    resIdStringBuilder.append(":");
                    resIdStringBuilder.append(partData.getCloudCategoryId());
                }
            }
        }
        final String characterSexFil = characterSex;
        // This boolean is named uuid but holds the male test; sex is also the gender used for the
        // cache keys below, so later lookups must use the same integer gender.
        final boolean uuid = "male".equals(characterSexFil);
        final int sex = uuid ? 1 : 0;
        mQDiyApi.getQDIYBaseList(resIdStringBuilder.toString(), sex, localRes, new QDiyApi.IGetQDIYBaseResList() {
            @Override
            public void onGetQDIYBaseResListSuccess(QDiyBaseList qDiyBaseList) {
                // Shadows the outer boolean uuid; this one is the ID of the new character, taken
                // from the source when there is one.
                String uuid = qdiyCharacterID;
                // Direction starts at 1. Cloud sources keep their stored direction; local sources
                // derive it from the body part's code through ConversionModelManager.getDirection,
                // and keep 1 when they have no body part.
                int direction = 1;
                if (sourceCharacterData != null) {
                    uuid = sourceCharacterData.getCharacterDataId();
                    if (sourceCharacterData.getIsCloud()) {
                        direction = sourceCharacterData.getDirection();
                    } else {
                        PartData bodyPartData = sourceCharacterData.findPartDataByPart(Part.bodies);
                        if (bodyPartData != null) {
                            direction = ConversionModelManager.getDirection(bodyPartData.getCode());
                        }
                    }
                }
                String bodyID = "0";
                String faceID = "0";
                // Face and body IDs come from the response, not from the source character, because
                // the response IDs are what the cache keys must use.
                for (DiyResInfo diyResInfo : qDiyBaseList.getQdiy_base_list()) {
                    if (isFace(diyResInfo.getCategory_id())) {
                        faceID = diyResInfo.getRes_id();
                    } else if (isBody(diyResInfo.getCategory_id())) {
                        bodyID = diyResInfo.getRes_id();
                    }

                    if (!StringUtils.isUnsetID(bodyID) && !StringUtils.isUnsetID(faceID)) {
                        break;
                    }
                }

                // Must run before the lookup loop below, which reads back the entries stored here.
                putPartCache(faceID, bodyID, sex, qDiyBaseList.getQdiy_base_list());
                ArrayList<PartData> allParts = new ArrayList<>();
                ArrayList<PartData> originalParts = new ArrayList<>();
                for (DiyResInfo diyResInfo : qDiyBaseList.getQdiy_base_list()) {
                    HashMap<String, PartData> cachePartDataList = findPartCache(faceID, bodyID, sex, diyResInfo);
                    if (cachePartDataList != null) {
                        for (PartData partData : cachePartDataList.values()) {
                            // Originals are collected only at direction 1, whatever the
                            // character's direction, while allParts follows the chosen direction,
                            // so one PartData can land in both lists.
                            if (1 == partData.getDirection() && partData.isOriginal()) {
                                originalParts.add(partData);
                            }
                            if (ConversionModelManager.isRelateDirection(direction, partData.getDirection())) {
                                allParts.add(partData);
                            }
                        }
                    }
                }

                // The new character is always cloud and not spdiy, and its database ID equals its
                // character ID.
                CharacterData character = new CharacterData(originalParts, allParts);
                character.setIsCloud(true);
                character.setCharacterDataId(uuid);
                character.setDirection(direction);
                character.setGender(characterSexFil);
                character.setCode(ConversionModelManager.getDirectionCode(direction, characterSexFil));
                character.setSpdiy(false);
                character.setDbId(uuid);
                character.setFlip(CreationUtil.getCharacterDirectionFlip(direction));
                // Position, size, name, rotation, scale and color matrix are taken over from the
                // source; without a source they keep whatever CharacterData's constructor sets.
                if (sourceCharacterData != null) {
                    character.setBoundH(sourceCharacterData.getBoundH());
                    character.setBoundW(sourceCharacterData.getBoundW());
                    character.setBoundX(sourceCharacterData.getBoundX());
                    character.setBoundY(sourceCharacterData.getBoundY());
                    character.setZIndex(sourceCharacterData.getZIndex());
                    character.setDefaultX(sourceCharacterData.getDefaultX());
                    character.setDefaultY(sourceCharacterData.getDefaultY());
                    character.setFrameH(sourceCharacterData.getFrameH());
                    character.setFrameW(sourceCharacterData.getFrameW());
                    character.setName(sourceCharacterData.getName());
                    character.setRotation(sourceCharacterData.getRotation());
                    character.setScale(sourceCharacterData.getScale());
                    character.setColormatrixR(sourceCharacterData.getColormatrixR());
                    character.setColormatrixG(sourceCharacterData.getColormatrixG());
                    character.setColormatrixB(sourceCharacterData.getColormatrixB());
                }
                iGetQDIYCharacter.onGetQCharacterSuccess(character);
            }

            @Override
            public void onGetQDIYBaseResListFail(Exception e) {
                // Only the exception message is passed on, which may be null.
                iGetQDIYCharacter.onGetQCharacterFail(e.getMessage());
            }
        });
    }

    /**
     * The type tells the listener which operation produced the lists. Turn results use the success
     * callback with null lists to report that a direction is unavailable, and always pass null as
     * the original list.
     */
    public interface IGetPartDataList {
        int TYPE_TURN = 1;
        int TYPE_UPDATE_HEAD = 2;
        int TYPE_UPDATE_BODY = 3;
        int TYPE_UPDATE_PART = 4;

        void onGetPartDataListSuccess(int type, List<PartData> partDataList, List<PartData> originalPartList);

        void onGetPartDataListFail(String error);
    }

    /**
     * Synchronous and cache-only: for each part of the character it collects the cached parts that
     * fit the direction. If the body part has none, the listener gets null lists and the character
     * is left as it was; otherwise the character's direction, code and flip are set and the
     * collected parts are delivered. Parts other than the body that have nothing cached are simply
     * left out.
     */
    public void turnCharacter(int direction, CharacterData characterData, IGetPartDataList iGetPartDataList) {
        List<PartData> resultPartDataList = new ArrayList<>();
        List<PartData> allPartDataList = characterData.getAllUniqueData();
        String bodyID = "0";
        String faceID = "0";
        for (PartData partData : allPartDataList) {
            if (partData.getPart() == Part.faces) {
                faceID = partData.getCloudResId();
            } else if (partData.getPart() == Part.bodies) {
                bodyID = partData.getCloudResId();
            }

            if (!StringUtils.isUnsetID(bodyID) && !StringUtils.isUnsetID(faceID)) {
                break;
            }
        }
        for (PartData partData : allPartDataList) {
            boolean found = false;
            // Uses getIntGender, which must equal the gender the parts were cached with, or every
            // lookup misses.
            HashMap<String, PartData> dataHashMap = findPartCache(faceID, bodyID, characterData.getIntGender(), partData);
            if (dataHashMap != null) {
                for (PartData cachePartData : dataHashMap.values()) {
                    if (ConversionModelManager.isRelateDirection(direction, cachePartData.getDirection())) {
                        found = true;
                        resultPartDataList.add(cachePartData);
                    }
                }
            }
            // 如果查找不到Body的方向类型则会被认为改方向不存在。直接返回失败的结果
            if (!found && partData.getPart() == Part.bodies) {
                CreateUtils.trace(this, "can not found body part of direction:" + partData.getCloudResId() + ":" + direction);
                // The setters below are not reached on this path, so the character keeps its old
                // direction.
                iGetPartDataList.onGetPartDataListSuccess(IGetPartDataList.TYPE_TURN, null, null);
                return;
            }
        }
        // The character is changed only after every part has been checked, so a failed turn leaves
        // it unchanged.
        characterData.setDirection(direction);
        String characterCode = ConversionModelManager.getDirectionCode(direction, characterData.getGender());
        characterData.setCode(characterCode);
        characterData.setFlip(CreationUtil.getCharacterDirectionFlip(direction));

        iGetPartDataList.onGetPartDataListSuccess(IGetPartDataList.TYPE_TURN, resultPartDataList, null);
    }

    /**
     * Steps to the next direction to the right that the body's base cache entry supports, then
     * collects the cached parts for that direction exactly as turnCharacter does. Reports null
     * lists when no other direction is supported or the body check fails.
     */
    public void turnCharacterToNextDirection(final CharacterData characterData, IGetPartDataList iGetPartDataList) {
        List<PartData> resultPartDataList = new ArrayList<>();
        List<PartData> allPartDataList = characterData.getAllUniqueData();
        String bodyID = "0";
        String faceID = "0";
        for (PartData partData : allPartDataList) {
            if (partData.getPart() == Part.bodies) {
                bodyID = partData.getCloudResId();
            } else if (partData.getPart() == Part.faces) {
                faceID = partData.getCloudResId();
            }

            if (!StringUtils.isUnsetID(bodyID) && !StringUtils.isUnsetID(faceID)) {
                break;
            }
        }
        // Starts from the next direction, so the current direction is never tested; when it is the
        // only one the body supports, the turn is reported as unavailable.
        int nextDirection = ConversionModelManager.turnRightToNext(characterData.getDirection());
        HashMap<String, PartData> bodyPartCache = findBasePartCache(bodyID, characterData.getIntGender());
        boolean found = false;
        // A body that was never cached gives a null map, leaving found false and ending in the
        // null-list result below.
        if (bodyPartCache != null) {// 查找下一个方向，如果存在则表示可以转向
            // The loop ends only when a direction matches or when turnRightToNext brings the
            // sequence back to the current direction.
            while (true) {
                if (nextDirection == characterData.getDirection()) {
                    break;
                }
                for (PartData partData : bodyPartCache.values()) {
                    if (ConversionModelManager.isRelateDirection(nextDirection, partData.getDirection())) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                } else {
                    nextDirection = ConversionModelManager.turnRightToNext(nextDirection);
                }
            }
        }
        if (!found) {
            iGetPartDataList.onGetPartDataListSuccess(IGetPartDataList.TYPE_TURN, null, null);
            CreateUtils.trace(this, "Can not found the next direction of body.");
            return;
        }

        // foundPart is not reset per part, so once any part has matched, the body check below
        // passes even when the body itself has no entry for the new direction.
        boolean foundPart = false;
        for (PartData partData : allPartDataList) {
            HashMap<String, PartData> dataHashMap = findPartCache(faceID, bodyID, characterData.getIntGender(), partData);
            if (dataHashMap != null) {
                for (PartData cachePartData : dataHashMap.values()) {
                    if (ConversionModelManager.isRelateDirection(nextDirection, cachePartData.getDirection())) {
                        foundPart = true;
                        resultPartDataList.add(cachePartData);
                    }
                }
            }
            // 如果查找不到Body的方向类型则会被认为改方向不存在。直接返回失败的结果
            if (!foundPart && partData.getPart() == Part.bodies) {
                iGetPartDataList.onGetPartDataListSuccess(IGetPartDataList.TYPE_TURN, null, null);
                return;
            }
        }

        // Direction, code and flip are updated together so that the character's code and flip
        // match the new direction.
        characterData.setDirection(nextDirection);
        String characterCode = ConversionModelManager.getDirectionCode(nextDirection, characterData.getGender());
        characterData.setCode(characterCode);

        characterData.setFlip(CreationUtil.getCharacterDirectionFlip(nextDirection));
        iGetPartDataList.onGetPartDataListSuccess(IGetPartDataList.TYPE_TURN, resultPartDataList, null);
    }

    /**
     * Force-refresh requests report the whole list through onGetResListSuccess; other requests
     * report only the newly loaded page through onGetResListLoadMoreSuccess.
     */
    public interface IGetResList {
        void onGetResListSuccess(List<res> resList);

        void onGetResListLoadMoreSuccess(List<res> resList);

        void onGetResListFail(String error);
    }

    /**
     * Chooses a base ID and request kind from the category, updates the paging state for the
     * request ID and asks the API for one page. Responses are stored in RequestStatus and
     * delivered as the full list on refresh or as the page on load-more. The character must have a
     * body part, and for head categories a face part, since their cloud IDs are read without null
     * checks.
     */
    public void getResList(final int category, CharacterData characterData, final boolean forceRefresh, final boolean isAllowMultiReqCallback, final IGetResList iGetResList) {
        String baseID = characterData.findPartDataByPart(Part.bodies).getCloudResId();
        boolean isBaseRes = false;
        // 基础资源请求的类型：动作传2，脸传1
        int baseType = 0;
        // Action and face are base resources queried by type (2 and 1); head categories use the
        // face ID as base; body-wear categories keep the body ID set above.
        switch (category) {
            case CATEGORY_ACTION:
                isBaseRes = true;
                baseType = 2;
                break;
            case CATEGORY_FACE:
                isBaseRes = true;
                baseType = 1;
                break;
            case CATEGORY_HAIR:
            case CATEGORY_EXPRESSION:
            case CATEGORY_EYEBROW:
            case CATEGORY_EYE:
            case CATEGORY_NOSE:
            case CATEGORY_MOUTH:
            case CATEGORY_FEATURES:
            case CATEGORY_ACCESSORIES:
            case CATEGORY_HAIR_SET:
                baseID = characterData.findPartDataByPart(Part.faces).getCloudResId();
                break;
            case CATEGORY_DRESSES:
            case CATEGORY_TOPS:
            case CATEGORY_PANTS:
            case CATEGORY_SKIRTS:
            case CATEGORY_SHOES:
            case CATEGORY_SOCKS:
            case CATEGORY_HAND_ITEMS:
                break;
            // Any other category, e.g. CATEGORY_SUIT or CATEGORY_DIRECTION, returns here without
            // calling the listener.
            default:
                return;
        }
        String reqID;
        boolean allowLocal;
        // Base requests never get the local placeholder entry; part requests get it for every
        // category except hand items. currentRequestID is set before the request, so a newer call
        // makes this one's success callback stale.
        if (isBaseRes) {
            reqID = RequestStatus.getBaseResRequestID(baseType, characterData.getIntGender(), baseID);
            currentRequestID = reqID;
            allowLocal = false;
        } else {
            reqID = RequestStatus.getPartResRequestID(baseID, category, characterData.getIntGender());
            currentRequestID = reqID;
            allowLocal = category != CATEGORY_HAND_ITEMS;
        }


        final String requestID = reqID;
        final boolean isNeedLocal = allowLocal;
        // Paging example: a refresh resets to page 1 and requests 1; after it succeeds page is 1,
        // so the next load-more requests page 2, and page becomes 2 only when that response is
        // stored.
        RequestStatus requestStatus = getOrCreateRequestStatus(requestID, allowLocal);
        if (forceRefresh) {
            requestStatus.cleanData();
        } else {
            requestStatus.requestingPage = requestStatus.page + 1;
        }
        // The page is captured so the callback stores and returns the page it asked for; addData
        // ignores it if a refresh has since reset requestingPage, e.g. a page 3 response arriving
        // after a reset to 1.
        final int requestingPage = requestStatus.requestingPage;
        if (isBaseRes) {
            mQDiyApi.getDiyBaseResList(baseType, characterData.getIntGender(), baseID, requestingPage, requestStatus.pageSize, new QDiyApi.IGetSimpleResList() {
                @Override
                public void onGetSimpleResListSuccess(SimpleResList list) {
                    // Looked up again by ID rather than captured; the map keeps the same object,
                    // and the call also re-adds the local placeholder if it is missing.
                    RequestStatus requestStatus = getOrCreateRequestStatus(requestID, isNeedLocal);
                    requestStatus.addData(requestingPage, list.getRes_list());
                    // Results reach the listener only when this is still the newest request or the
                    // caller allows callbacks from several requests.
                    if (requestID.equals(currentRequestID) || isAllowMultiReqCallback) {
                        if (forceRefresh) {
                            iGetResList.onGetResListSuccess(requestStatus.getAllData());
                        } else {
                            iGetResList.onGetResListLoadMoreSuccess(requestStatus.getPageData(requestingPage));
                        }
                    }
                }

                @Override
                public void onGetSimpleResListFail(Exception e) {
                    // Base-list failures are reported only for the newest request.
                    if (requestID.equals(currentRequestID)) {
                        iGetResList.onGetResListFail(e.getMessage());
                    }
                }
            });
        } else {
            mQDiyApi.getQDiyPartResLit(baseID, category, characterData.getIntGender(), requestingPage, requestStatus.pageSize, new QDiyApi.IGetSimpleResList() {
                @Override
                public void onGetSimpleResListSuccess(SimpleResList list) {
                    RequestStatus requestStatus = getOrCreateRequestStatus(requestID, isNeedLocal);
                    requestStatus.addData(requestingPage, list.getRes_list());
                    if (requestID.equals(currentRequestID) || isAllowMultiReqCallback) {
                        if (forceRefresh) {
                            iGetResList.onGetResListSuccess(requestStatus.getAllData());
                        } else {
                            iGetResList.onGetResListLoadMoreSuccess(requestStatus.getPageData(requestingPage));
                        }
                    }
                }

                @Override
                public void onGetSimpleResListFail(Exception e) {
                    // Part-list failures reach the listener whether or not this is still the
                    // newest request.
                    iGetResList.onGetResListFail(e.getMessage());
                }
            });
        }
    }

    /**
     * The map goes from category ID to whether its new tag is set.
     */
    public interface IGetResCategoryNewTag {
        void onGetResCategoryNewTagSuccess(Map<Integer, Boolean> resCategoryTags);

        void onGetResCategoryNewTagFail(String error);
    }

    /**
     * Maps the gender string to the API's gender code before asking for new tags. Trace: "male"
     * gives 1; "female" passes the first test, fails the second and stays 0; null or any other
     * string gives 2; "0" and "1" first get 2 and are then parsed to 0 and 1.
     */
    public void getResCategoryNewTags(String characterGender, int category, final IGetResCategoryNewTag iGetResCategoryNewTag) {
        //动作-无性别参数
        //脸、头、身-1/0
        int gender = 0;
        if (!"male".equals(characterGender)) { //男
            if (!"female".equals(characterGender)) { //女
                gender = 2; //无性别参数
            }
        } else {
            //男--1
            gender = 1;
        }

        if ("0".equals(characterGender) || "1".equals(characterGender)) {
            gender = Integer.parseInt(characterGender);
        }

        mQDiyApi.getQDiyResNewTag(gender, category, new QDiyApi.IGetQDIYResNewTag() {
            @Override
            public void onGetQDIYNewTagSuccess(JsonObject newTagJSON) {
                // Each JSON key is parsed as a category ID and each primitive value counts as set
                // when it equals 1. Entries with a non-numeric key or value throw, are traced and
                // skipped; non-primitive values are skipped silently. An empty object gives an
                // empty map.
                HashMap<Integer, Boolean> resultMap = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : newTagJSON.entrySet()) {
                    try {
                        int categoryID = Integer.valueOf(entry.getKey());
                        if (entry.getValue().isJsonPrimitive()) {
                            resultMap.put(categoryID, entry.getValue().getAsInt() == 1);
                        }
                    } catch (Exception e) {
                        CreateUtils.trace(this, "Parse res category new tag fail");
                    }
                }
                iGetResCategoryNewTag.onGetResCategoryNewTagSuccess(resultMap);
            }

            @Override
            public void onGetQDIYNewTagFail(Exception e) {
                iGetResCategoryNewTag.onGetResCategoryNewTagFail(e.getMessage());
            }
        });
    }

    public interface IRemoveCategoryNewTag {
        void onRemoveSuccess();

        void onRemoveFail(String error);
    }

    /**
     * Uses the same gender mapping as getResCategoryNewTags, so "male" is 1, "female" 0, "0" or
     * "1" as parsed, and anything else 2.
     */
    public void removeResNewTag(String characterGender, final int category, final IRemoveCategoryNewTag iRemoveCategoryNewTag) {
        //动作-无性别参数
        //脸、头、身-1/0
        int gender = 0;
        if (!"male".equals(characterGender)) { //男
            if (!"female".equals(characterGender)) { //女
                gender = 2; //无性别参数
            }
        } else {
            //男--1
            gender = 1;
        }

        if ("0".equals(characterGender) || "1".equals(characterGender)) {
            gender = Integer.parseInt(characterGender);
        }
        mQDiyApi.removeResCategoryNewTag(gender, category, new QDiyApi.IRemoveNewTag() {
            @Override
            public void onRemoveNewTagSuccess(boolean success) {
                // A response that arrives but reports false is passed on as a failure with a fixed
                // message.
                if (success) {
                    iRemoveCategoryNewTag.onRemoveSuccess();
                } else {
                    iRemoveCategoryNewTag.onRemoveFail("Api fail.");
                }
            }

            @Override
            public void onRemoveNewTagFail(Exception e) {
                iRemoveCategoryNewTag.onRemoveFail(e.getMessage());
            }
        });
    }

    /**
     * Fetches the resource chosen in the editor and reports the parts the character should show
     * with it. Action loads a new body, face loads a new head, body-wear and head categories load
     * one part under the current body or face. Each success callback caches the response before
     * reading it back. Categories not listed return without calling the listener.
     */
    public void getResInfo(final res res, final CharacterData characterData, final IGetPartDataList iGetPartDataList) {
        String bodyID;
        PartData partData;
        switch (res.getCategory_id()) {
            case CATEGORY_ACTION:
                // Lists the character's body-side parts other than the body, comma-separated, e.g.
                // top 31 and shoes 45 give "31,45", so the action request knows what the body
                // currently wears.
                StringBuilder unResBuilder = new StringBuilder();
                for (PartData cPartData : characterData.getAllUniqueData()) {
                    if (cPartData.isBodyPart()) {
                        if (cPartData.getPart() != Part.bodies) {
                            if (unResBuilder.length() > 0) {
                                unResBuilder.append(",");
                            }
                            unResBuilder.append(cPartData.getCloudResId());
                        }
                    }
                }

                mQDiyApi.getQDiyActionRes(res.getRes_id(), characterData.getIntGender(), unResBuilder.toString(), new QDiyApi.IGetQDIYBodyList() {
                    @Override
                    public void onGetQDIYBodyListSuccess(BodyResInfoList bodyResInfoList) {
                        String bodyID = "0";
                        String faceID = "0";
                        // Records whether the action response brought its own face; without one
                        // the current face's head parts are reused below.
                        boolean hasFaceRes = false;
                        for (DiyResInfo diyResInfo : bodyResInfoList.getRes_list()) {
                            if (isBody(diyResInfo.getCategory_id())) {
                                bodyID = diyResInfo.getRes_id();
                            } else if (isFace(diyResInfo.getCategory_id())) {
                                faceID = diyResInfo.getRes_id();
                                hasFaceRes = true;
                            }
                            if (!StringUtils.isUnsetID(bodyID) && !StringUtils.isUnsetID(faceID)) {
                                break;
                            }
                        }
                        // Caches the whole response under the IDs just found before the lookups
                        // below read it back.
                        putPartCache(faceID, bodyID, characterData.getIntGender(), bodyResInfoList.getRes_list());
                        List<PartData> allPartList = new ArrayList<>();
                        List<PartData> originalPartList = new ArrayList<>();

                        boolean found = false;
                        // Checks whether the new body supports the character's current direction;
                        // if not, it steps right until one is supported and updates the
                        // character's direction, code and flip at once.
                        HashMap<String, PartData> dataHashMap = findBasePartCache(bodyID, characterData.getIntGender());
                        int direction = characterData.getDirection();
                        // When the new body has no base entry the whole block is skipped and the
                        // listener gets two empty lists.
                        if (dataHashMap != null) {
                            for (PartData partData : dataHashMap.values()) {
                                if (ConversionModelManager.isRelateDirection(direction, partData.getDirection())) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                direction = ConversionModelManager.turnRightToNext(direction);
                                while (direction != characterData.getDirection()) {
                                    for (PartData partData : dataHashMap.values()) {
                                        if (ConversionModelManager.isRelateDirection(direction, partData.getDirection())) {
                                            found = true;

                                            characterData.setDirection(direction);
                                            String characterCode = ConversionModelManager.getDirectionCode(direction, characterData.getGender());
                                            characterData.setCode(characterCode);
                                            characterData.setFlip(CreationUtil.getCharacterDirectionFlip(direction));

                                            break;
                                        }
                                    }
                                    if (found) {
                                        break;
                                    } else {
                                        direction = ConversionModelManager.turnRightToNext(direction);
                                    }
                                }
                                // When no direction matched, the loop has brought direction back
                                // to the character's current one, so parts below are still
                                // filtered by the current direction.
                                if (!found) {
                                    CreateUtils.trace(this, "Can not found the next direction of this action body:" + bodyID);
                                }
                            }
                            ConversionModelManager.isRelateDirection(direction, 5);
                            // Collects from every response entry the cached parts for the chosen
                            // direction, and the originals at direction 1.
                            for (DiyResInfo diyResInfo : bodyResInfoList.getRes_list()) {
                                HashMap<String, PartData> cachePartDataList = findPartCache(faceID, bodyID, characterData.getIntGender(), diyResInfo);
                                if (cachePartDataList != null) {
                                    for (PartData partData : cachePartDataList.values()) {
                                        if (ConversionModelManager.isRelateDirection(direction, partData.getDirection())) {
                                            allPartList.add(partData);
                                        }
                                        if (partData.isOriginal() && partData.getDirection() == 1) {
                                            originalPartList.add(partData);
                                        }
                                    }
                                }
                            }
                            // 动作资源中没有脸时，沿用当前脸的头部部件
                            if (!hasFaceRes) {
                                // Each head part of the current character is looked up under the
                                // current face ID, so the entries cached when that face was loaded
                                // are reused with the new body.
                                String newFaceID = characterData.findPartDataByPart(Part.faces).getCloudResId();
                                for (PartData cPartData : characterData.getAllUniqueData()) {
                                    if (cPartData.isHead()) {
                                        HashMap<String, PartData> cachePartDataList = findPartCache(newFaceID, bodyID, characterData.getIntGender(), cPartData);
                                        if (cachePartDataList != null) {
                                            for (PartData cachePartData : cachePartDataList.values()) {
                                                if (ConversionModelManager.isRelateDirection(direction, cachePartData.getDirection())) {
                                                    allPartList.add(cachePartData);
                                                }
                                                if (cachePartData.isOriginal() && cachePartData.getDirection() == 1) {
                                                    originalPartList.add(cachePartData);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Delivered even when no direction of the new body matched; the lists then
                        // hold only parts cached for the current direction.
                        iGetPartDataList.onGetPartDataListSuccess(IGetPartDataList.TYPE_UPDATE_BODY, allPartList, originalPartList);
                    }

                    @Override
                    public void onGetQDIYBodyListFail(Exception e) {
                        iGetPartDataList.onGetPartDataListFail(e.getMessage());
                    }
                });
                return;
            case CATEGORY_DRESSES: //连衣裙
            case CATEGORY_TOPS: //上衣
            case CATEGORY_PANTS:
            case CATEGORY_SKIRTS:
            case CATEGORY_SHOES:
            case CATEGORY_SOCKS:
            case CATEGORY_HAND_ITEMS:
                // Body-wear parts are requested under the current body's cloud ID.
                partData = characterData.findPartDataByPart(Part.bodies);
                bodyID = partData.getCloudResId();
                mQDiyApi.getQDiyPartRes(bodyID, res.getRes_id(), characterData.getIntGender(), new QDiyApi.IGetQDIYResInfo() {
                    @Override
                    public void onGetResInfoSuccess(ResInfoList resInfoList) {
                        // The IDs are read from the character again when the response arrives, so
                        // the entries are cached under the body and face it has at that moment.
                        String bodyID = "0";
                        String faceID = "0";
                        for (PartData partData : characterData.getAllUniqueData()) {
                            if (partData.getPart() == Part.bodies) {
                                bodyID = partData.getCloudResId();
                            } else if (partData.getPart() == Part.faces) {
                                faceID = partData.getCloudResId();
                            }
                            if (!StringUtils.isUnsetID(bodyID) && !StringUtils.isUnsetID(faceID)) {
                                break;
                            }
                        }
                        putPartCache(faceID, bodyID, characterData.getIntGender(), resInfoList.getRes_info());
                        List<PartData> allPartList = new ArrayList<>();
                        List<PartData> originalPartList = new ArrayList<>();
                        for (DiyResInfo diyResInfo : resInfoList.getRes_info()) {
                            HashMap<String, PartData> cachePartDataList = findPartCache(faceID, bodyID, characterData.getIntGender(), diyResInfo);
                            if (cachePartDataList != null) {
                                for (PartData partData : cachePartDataList.values()) {
                                    if (ConversionModelManager.isRelateDirection(characterData.getDirection(), partData.getDirection())) {
                                        allPartList.add(partData);
                                    }
                                    // In this branch originals are collected only when the
                                    // character's direction relates to direction 5 by
                                    // ConversionModelManager, a check the head-part branch below
                                    // does not make.
                                    if (partData.isOriginal() && partData.getDirection() == 1
                                            && ConversionModelManager.isRelateDirection(characterData.getDirection(), 5)) {
                                        originalPartList.add(partData);
                                    }
                                }
                            }
                        }
                        iGetPartDataList.onGetPartDataListSuccess(IGetPartDataList.TYPE_UPDATE_PART, allPartList, originalPartList);
                    }

                    @Override
                    public void onGetResInfoFail(Exception e) {
                        iGetPartDataList.onGetPartDataListFail(e.getMessage());
                    }
                });
                return;

            case CATEGORY_HAIR:
            case CATEGORY_EXPRESSION:
            case CATEGORY_EYEBROW:
            case CATEGORY_EYE:
            case CATEGORY_NOSE:
            case CATEGORY_MOUTH:
            case CATEGORY_FEATURES:
            case CATEGORY_ACCESSORIES:
            case CATEGORY_HAIR_SET:
                // For head parts the face's cloud ID is sent as the base ID, held in the variable
                // named bodyID.
                bodyID = characterData.findPartDataByPart(Part.faces).getCloudResId();
                mQDiyApi.getQDiyPartRes(bodyID, res.getRes_id(), characterData.getIntGender(), new QDiyApi.IGetQDIYResInfo() {
                    @Override
                    public void onGetResInfoSuccess(ResInfoList resInfoList) {
                        String bodyID = "0";
                        String faceID = "0";
                        for (PartData partData : characterData.getAllUniqueData()) {
                            if (partData.getPart() == Part.bodies) {
                                bodyID = partData.getCloudResId();
                            } else if (partData.getPart() == Part.faces) {
                                faceID = partData.getCloudResId();
                            }
                            if (!StringUtils.isUnsetID(bodyID) && !StringUtils.isUnsetID(faceID)) {
                                break;
                            }
                        }
                        // The entries are head parts, so getPartCacheKey files them under the face
                        // ID found above.
                        putPartCache(faceID, bodyID, characterData.getIntGender(), resInfoList.getRes_info());
                        List<PartData> allPartList = new ArrayList<>();
                        List<PartData> originalPartList = new ArrayList<>();
                        for (DiyResInfo diyResInfo : resInfoList.getRes_info()) {
                            HashMap<String, PartData> cachePartDataList = findPartCache(faceID, bodyID, characterData.getIntGender(), diyResInfo);
                            if (cachePartDataList != null) {
                                for (PartData partData : cachePartDataList.values()) {
                                    if (ConversionModelManager.isRelateDirection(characterData.getDirection(), partData.getDirection())) {
                                        allPartList.add(partData);
                                    }
                                    if (partData.isOriginal() && partData.getDirection() == 1) {
                                        originalPartList.add(partData);
                                    }
                                }
                            }
                        }
                        iGetPartDataList.onGetPartDataListSuccess(IGetPartDataList.TYPE_UPDATE_PART, allPartList, originalPartList);
                    }

                    @Override
                    public void onGetResInfoFail(Exception e) {
                        iGetPartDataList.onGetPartDataListFail(e.getMessage());
                    }
                });
                return;
            case CATEGORY_FACE:
                // Lists the current head parts other than the face, comma-separated, so the face
                // request can report which of them apply to the new face.
                StringBuilder resBuilder = new StringBuilder();
                for (PartData cPartData : characterData.getAllUniqueData()) {
                    if (cPartData.isHead() && cPartData.getPart() != Part.faces) {
                        if (resBuilder.length() > 0) {
                            resBuilder.append(",");
                        }
                        resBuilder.append(cPartData.getCloudResId());
                    }
                }
                mQDiyApi.getQDiyBaseRes(res.getRes_id(), characterData.getIntGender(), resBuilder.toString(), new QDiyApi.IGetQDIYFactInfo() {
                    @Override
                    public void onGetQDIYFactInfoSuccess(FaceResInfo faceResInfo) {
                        // getRes_info here is a single entry; for an entry with the face category
                        // the key is built from its own ID, so the "0" IDs play no part.
                        String bodyID = "0";
                        String faceID = "0";
                        putPartCache(faceID, bodyID, characterData.getIntGender(), faceResInfo.getRes_info());
                        List<PartData> allPartList = new ArrayList<>();
                        List<PartData> originalPartList = new ArrayList<>();
                        // All non-head parts are kept as the same PartData instances the character
                        // already has, not filtered by direction again.
                        for (PartData partData : characterData.getAllUniqueData()) {
                            if (!partData.isHead()) {
                                allPartList.add(partData);
                            }
                        }
                        String oldFaceID = characterData.findPartDataByPart(Part.faces).getCloudResId();
                        String newFaceID = faceResInfo.getRes_info().getRes_id();
                        // The old face ID is removed from the returned list so it is not treated
                        // as a head part to carry over.
                        List<String> unCheckResList = faceResInfo.getCheckResIdList();
                        unCheckResList.remove(oldFaceID);
                        // Each remaining head part cached under the old face is also stored under
                        // the new face, sharing the same map, and its parts are collected. Head
                        // parts with no entry under the old face drop out of the result.
                        for (String unCheckResID : unCheckResList) {
                            String cacheKeyFrom = getUniquePartID(oldFaceID, unCheckResID, characterData.getIntGender());
                            HashMap<String, PartData> partDataHashMap = mPartDataCache.get(cacheKeyFrom);
                            if (partDataHashMap != null) {
                                String cacheKeyDest = getUniquePartID(newFaceID, unCheckResID, characterData.getIntGender());
                                mPartDataCache.put(cacheKeyDest, partDataHashMap);
                                for (PartData partData : partDataHashMap.values()) {
                                    if (ConversionModelManager.isRelateDirection(characterData.getDirection(), partData.getDirection())) {
                                        allPartList.add(partData);
                                    }
                                    if (partData.isOriginal() && partData.getDirection() == 1) {
                                        originalPartList.add(partData);
                                    }
                                }
                            }
                        }
                        // Adds the new face's own base entry, stored by putPartCache above.
                        HashMap<String, PartData> cachePartDataList = findBasePartCache(newFaceID, characterData.getIntGender());
                        if (cachePartDataList != null) {
                            for (PartData partData : cachePartDataList.values()) {
                                if (ConversionModelManager.isRelateDirection(characterData.getDirection(), partData.getDirection())) {
                                    allPartList.add(partData);
                                }
                                if (partData.isOriginal() && partData.getDirection() == 1) {
                                    originalPartList.add(partData);
                                }
                            }
                        }
                        iGetPartDataList.onGetPartDataListSuccess(IGetPartDataList.TYPE_UPDATE_HEAD, allPartList, originalPartList);
                    }

                    @Override
                    public void onGetQDIYFactInfoFail(Exception e) {
                        iGetPartDataList.onGetPartDataListFail(e.getMessage());
                    }
                });
                return;
            default:
                return;
        }
    }

    /**
     * Matches only CATEGORY_FACE; used to find the face ID in response lists.
     */
    public boolean isFace(int category_id) {
        return category_id == CATEGORY_FACE;
    }

    /**
     * A resource counts as a body when it has the action category, since in this class the body ID
     * is taken from the action entry of a response.
     */
    public boolean isBody(int category_id) {
        return category_id == CATEGORY_ACTION;
    }

    /**
     * Lists the same nine categories as the head branches of getResList and getResInfo;
     * getPartCacheKey uses it to file parts under the face, so the lists must stay in step.
     */
    public boolean isHeadPart(int category_id) {
        switch (category_id) {
            case CATEGORY_HAIR:
                return true;
            case CATEGORY_EXPRESSION:
                return true;
            case CATEGORY_EYEBROW:
                return true;
            case CATEGORY_EYE:
                return true;
            case CATEGORY_NOSE:
                return true;
            case CATEGORY_MOUTH:
                return true;
            case CATEGORY_FEATURES:
                return true;
            case CATEGORY_ACCESSORIES:
                return true;
            case CATEGORY_HAIR_SET:
                return true;
            default:
                return false;
        }
    }

    /**
     * Lists the same seven categories as the body-wear branches of getResList and getResInfo.
     */
    public boolean isBodyPart(int category_id) {
        switch (category_id) {
            case CATEGORY_DRESSES: //连衣裙
                return true;
            case CATEGORY_TOPS: //上衣
                return true;
            case CATEGORY_PANTS:
                return true;
            case CATEGORY_SKIRTS:
                return true;
            case CATEGORY_SHOES:
                return true;
            case CATEGORY_SOCKS:
                return true;
            case CATEGORY_HAND_ITEMS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Action and face entries are cached under base keys built from their own IDs.
     */
    public boolean isBaseRes(int category_id) {
        return category_id == CATEGORY_ACTION || category_id == CATEGORY_FACE;
    }


    /**
     * Creates the status on first use and, when local data is wanted, adds one placeholder res
     * with db ID -1 and res ID "-1" that then leads getAllData and page 1. cleanData keeps local
     * data, so a refresh does not add a second placeholder.
     */
    private RequestStatus getOrCreateRequestStatus(String requestID, boolean needLocalRes) {
        RequestStatus requestStatus = mRequestStatusMap.get(requestID);
        if (requestStatus == null) {
            requestStatus = new RequestStatus(requestID);
            mRequestStatusMap.put(requestID, requestStatus);
        }

        // The size test keeps repeat calls from adding the placeholder again.
        if (needLocalRes && requestStatus.getLocalDataSize() <= 0) {
            res localMyResource = new res();
            localMyResource.setDb_id(-1);
            localMyResource.setRes_id("-1");
            requestStatus.addLocalData(localMyResource);
        }
        return requestStatus;
    }

    /**
     * Paging state for one request ID: cloud items in page order plus local items that are put
     * before them on page 1 and in full lists. Methods that read or change the lists are
     * synchronized, since API callbacks and new requests may use the same status.
     */
    private static class RequestStatus {

        private String requestID;
        /**
         * Last page whose response was stored by addData.
         */
        private volatile int page = 1; // 云端已请求成功的页数
        /**
         * Page asked for by the most recent request; addData accepts only responses for this page.
         */
        private volatile int requestingPage = 1; // 正在请求的页面
        /**
         * Sent to the API as the page size and used to slice the stored data; the two must agree
         * for getCloudPageData to return the right items.
         */
        private volatile int pageSize = 20; // 每页的数量
        private volatile boolean isRequesting = false;

        /**
         * Cloud items, appended page by page in the order responses are accepted.
         */
        private List<res> data = new ArrayList<>();
        private List<res> localData = new ArrayList<>();
        private boolean hasMore = true; // 是否有更多

        /**
         * Example: type 2, gender 1, base "77" gives "BaseRes:2#1#77"; the prefix keeps base and
         * part request IDs apart.
         */
        private static String getBaseResRequestID(int partType, int gender, String baseID) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("BaseRes:");
            stringBuilder.append(partType);
            stringBuilder.append("#");
            stringBuilder.append(gender);
            stringBuilder.append("#");
            stringBuilder.append(baseID);
            return stringBuilder.toString();
        }

        /**
         * Example: base "77", category 15, gender 0 gives "PartRes:77#15#0".
         */
        private static String getPartResRequestID(String baseID, int categoryID, int gender) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("PartRes:");
            stringBuilder.append(baseID);
            stringBuilder.append("#");
            stringBuilder.append(categoryID);
            stringBuilder.append("#");
            stringBuilder.append(gender);
            return stringBuilder.toString();
        }

        public RequestStatus(String requestID) {
            this.requestID = requestID;
            this.page = 1;
            this.requestingPage = 1;
        }

        /**
         * Clears only cloud data and resets paging; local items, such as the placeholder, stay.
         */
        public synchronized void cleanData() {
            data.clear();
            this.page = 1;
            this.requestingPage = 1;
            this.hasMore = true;
        }

        /**
         * Rejects a response for any page other than the one currently requested and returns
         * false; otherwise marks it as the last stored page and appends its items. An empty list
         * is accepted and still advances page.
         */
        public synchronized boolean addData(int requestingPage, List<res> data) {
            if (requestingPage != this.requestingPage) {
                return false;
            }
            this.page = this.requestingPage;
            this.data.addAll(data);
            return true;
        }

        public synchronized boolean addLocalData(res data) {
            return localData.add(data);
        }

        public synchronized boolean removeLocalData(res data) {
            return localData.remove(data);
        }

        public synchronized int getLocalDataSize() {
            return localData.size();
        }

        /**
         * Returns a new list; page 1 starts with the local items, later pages hold only cloud
         * items.
         */
        public synchronized List<res> getPageData(int page) {
            List<res> resultList = new ArrayList<>();
            if (page == 1) {
                resultList.addAll(localData);
            }
            List<res> cloudResourceList = getCloudPageData(page);
            resultList.addAll(cloudResourceList);
            return resultList;
        }

        /**
         * Example with pageSize 20 and 35 items: page 2 gives items 20 to 34, page 3 starts at 40
         * and gives an empty list, and page 0 starts at -20 and also gives an empty list. A
         * non-empty result is a subList view backed by data.
         */
        public synchronized List<res> getCloudPageData(int page) {
            int startIndex = (page - 1) * pageSize;
            int endIndex = page * pageSize;
            if (startIndex < data.size() && startIndex >= 0) {
                if (endIndex > data.size()) {
                    endIndex = data.size();
                }
                return data.subList(startIndex, endIndex);
            }
            return new ArrayList<>();
        }

        /**
         * A new list with local items first, then all cloud items.
         */
        public synchronized List<res> getAllData() {
            List<res> allData = new ArrayList<>();
            allData.addAll(localData);
            allData.addAll(data);
            return allData;
        }

        /**
         * Two statuses are equal when their request IDs match, whatever their paging state or
         * data.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            RequestStatus that = (RequestStatus) o;

            return requestID.equals(that.requestID);
        }

        @Override
        public int hashCode() {
            return requestID.hashCode();
        }
    }

}
