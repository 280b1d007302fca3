/*
 * Turns source models into scene data: local and SpDiy resource atoms become PartData, cloud
 * ResList packages become fg, entity or dialog data, and filters, colors and storyboard directions
 * become their own data objects. Each part builder first fills the shared ResData fields through a
 * setResData or setQResData overload, then attaches the Part chosen from the category. The
 * direction helpers convert between string codes ("turn_front", "1", "b011" and so on) and int
 * directions 1 to 5. getDirection parses a code, getDirectionCode goes back, turnRightToNext steps
 * through the cycle, and isRelateDirection treats 2 and 4, and 3 and 5, as pairs.
 */
package com.evneren.gugu.modules.create.manager;

import com.evneren.gugu.common.db.QDIYDataManager;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.model.resatom;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.BgData;
import com.evneren.gugu.modules.create.game.data.DialogData;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.game.data.ResData;
import com.evneren.gugu.modules.create.models.FilterModel;
import com.evneren.gugu.modules.create.models.StoryboardDirection;
import com.evneren.gugu.modules.create.models.bean.StoryboardBean;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.gugu.modules.spdiy.domain.SpDiyResatom;
import com.evneren.lib.core.common.TypeParseUtil;

import org.andengine.util.adt.color.Color;

import java.util.ArrayList;

/**
 * 源数据转化类
 *
 */
public class ConversionModelManager {

    /**
     * SpDiy资源部位标志位
     */
    public static final int SP_FACE = 2;
    /**
     * These values are the SpDiy category numbers that getPart switches on. They differ from the
     * local category ids in getQPart; for example, face is 2 here and 5 there.
     */
    public static final int SP_HAIR = 1;
    public static final int SP_EXPRESSION = 3;
    public static final int SP_CLOTHES = 4;

    /**
     * 通过资源模型生成部位数据
     *
     * @param resatom
     * @return
     */
    public static PartData createPartDummyPartData(resatom resatom) {
        PartData part = new PartData();
        setQResData(resatom, part);
        // The Part comes from the cloud category id and sp type, not from the resmen category id
        // that setQResData stores as categoryId.
        Part qPart = getQPart(resatom.getCategory_id(), resatom.getSp_type());
        part.setPart(qPart);
        CreateUtils.trace(resatom, "createPartDummyPartData() for part " + qPart);
        return part;
    }

    private static void setQResData(resatom resatom, ResData data) {
        // The cache key is built from the local db id, while the dbId field gets the resmen
        // resatom id, so the two fields can hold different ids.
        String dbId = "key_" + resatom.getDb_id();
        String filename = FileUtil.stripFilename(resatom.getFilename());
        // Width and height come from bound_x and bound_y, while bound X and Y copy the default
        // position, so the bound origin and the default origin start equal.
        data.setBoundW(resatom.getBound_x());
        data.setBoundH(resatom.getBound_y());
        data.setBoundX(resatom.getDefault_x());
        data.setBoundY(resatom.getDefault_y());
        data.setDefaultX(resatom.getDefault_x());
        data.setDefaultY(resatom.getDefault_y());
        data.setDbId(resatom.getResmen_resatom_id());
        data.setCategoryId(resatom.getResmen_category_id());
        data.setResId(resatom.getResmen_res_id());
        data.setCode(resatom.getCode());
        data.setData(resatom.getData());
        data.setName(resatom.getName());
        data.setFps(resatom.getFps());
        data.setFrames(resatom.getFrames());
        data.setIsAnimated(resatom.getIs_animated());
        data.setKey(dbId);
        data.setCode(resatom.getCode());
        data.setFilename(filename);
        data.setFullpath(resatom.getFilename());
        // The cloud ids are kept next to the resmen ids, so both sources of the same atom stay
        // traceable.
        data.setCloudResatomId(resatom.getResatom_id());
        data.setCloudResId(resatom.getRes_id());
        data.setCloudCategoryId(resatom.getCategory_id());
        data.setDirection(resatom.getDirection());
    }

    /**
     * 云资源数据
     *
     * @param resatom
     * @return
     */
    public static PartData createPartDummyPartData(SpDiyResatom resatom) {
        PartData part = new PartData();
        setResData(resatom, part);
        Part qPart = getPart(resatom);
        part.setPart(qPart);
        CreateUtils.trace(resatom, "createPartDummyPartData() for part " + qPart);
        return part;
    }

    /**
     * 获取部位标签
     *
     * @param resatom
     * @return
     */
    private static Part getPart(SpDiyResatom resatom) {
        int categoryId = resatom.getCategory();
        // partId starts at 1, so a category outside 1 to 4 falls back to Part.getPartById(1).
        int partId = 1;
        switch (categoryId) {
            case SP_HAIR:
                // sp type "1" selects the front hair layer. Any other value, null included,
                // selects the back layer, because the string comparison is written as
                // "1".equals(...).
                partId = "1".equals(resatom.getSp_type()) ? Integer.parseInt(Part.hairs_front.getId())
                        : Integer.parseInt(Part.hairs_back.getId());
                break;
            case SP_FACE:
                partId = Integer.parseInt(Part.faces.getId());
                break;
            case SP_EXPRESSION:
                partId = Integer.parseInt(Part.facialsets.getId());
                break;
            case SP_CLOTHES:
                partId = Integer.parseInt("1".equals(resatom.getSp_type()) ? Part.bodies_front.getId() : Part.bodies.getId());
                break;
        }
        return Part.getPartById(partId);
    }

    /**
     * Maps a local category id to a Part. For hair (6) and hairset (18), spType 1 gives the front
     * layer, 2 the back layer and anything else the plain layer. For body (1), only spType 1
     * selects the front layer. Unlisted ids, such as 2, 3, 4 or 22, become stickers.
     */
    public static Part getQPart(int resCategoryId, int spType) {
        switch (resCategoryId) {
            case 1:
                return (spType == 1) ? Part.bodies_front : Part.bodies;
            case 5:
                return Part.faces;
            case 6:
                if (spType == 1) {
                    return Part.hairs_front;
                } else if (spType == 2) {
                    return Part.hairs_back;
                } else {
                    return Part.hairs;
                }
            case 7:
                return Part.facialsets;
            case 8:
                return Part.eyesbrows;
            case 9:
                return Part.eyes;
            case 10:
                return Part.noses;
            case 11:
                return Part.mouses;
            case 12:
                return Part.features;
            case 13:
                return Part.accessories;
            case 14:
                return Part.dresses;
            case 15:
                return Part.tops;
            case 16:
                return Part.pants;
            case 17:
                return Part.skirts;
            case 18:
                if (spType == 1) {
                    return Part.hairsets_front;
                } else if (spType == 2) {
                    return Part.hairsets_back;
                } else {
                    return Part.hairsets;
                }
            case 19:
                return Part.shoes;
            case 20:
                return Part.socks;
            case 21:
                return Part.hands_items;
            default:
                return Part.stickers;
        }
    }

    /**
     * 设置云素材本地字段
     *
     * @param resatom
     * @param data
     */
    private static void setResData(SpDiyResatom resatom, ResData data) {
        // For SpDiy atoms the key, dbId and resId all come from res_id, and the filename is taken
        // from the turn field.
        String dbId = "key_" + resatom.getRes_id();
        String filename = FileUtil.stripFilename(resatom.getTurn());
        data.setBoundW(resatom.getData().getBound_x());
        data.setBoundH(resatom.getData().getBound_y());
        data.setBoundX(resatom.getData().getDefault_x());
        data.setBoundY(resatom.getData().getDefault_y());
        data.setDefaultX(resatom.getData().getDefault_x());
        data.setDefaultY(resatom.getData().getDefault_y());
        data.setDbId(resatom.getRes_id());
        data.setCategoryId(resatom.getCategory());
        data.setResId(resatom.getRes_id());
        data.setIsCloud(true);
        // All four handled categories pass the same prefix, the male default body code without its
        // last character. conversionDirection appends a new last digit to it.
        String clt_code_m = QDIYDataManager.DEFAULT_CODE_BODY_MALE;
        CreateUtils.tracerr("ConversionModelManager", "setResData(spdiy)" + resatom.getDirection());
        switch (resatom.getCategory()) {
            case 1://头发
                conversionDirection(resatom, data,
                        clt_code_m.substring(0, QDIYDataManager.DEFAULT_CODE_BODY_MALE.length() - 1));
                break;
            case 2://脸型
                conversionDirection(resatom, data,
                        clt_code_m.substring(0, QDIYDataManager.DEFAULT_CODE_BODY_MALE.length() - 1));
                break;
            case 3://表情套装
                conversionDirection(resatom, data,
                        clt_code_m.substring(0, QDIYDataManager.DEFAULT_CODE_BODY_MALE.length() - 1));
                break;
            case 4://衣服
                conversionDirection(resatom, data,
                        clt_code_m.substring(0, QDIYDataManager.DEFAULT_CODE_BODY_MALE.length() - 1));
                break;
        }
        // The code is read after conversionDirection, which rewrites the direction on the resatom
        // itself. For categories outside 1 to 4, the raw direction string becomes the code.
        data.setCode(resatom.getDirection());
        data.setData(resatom.getData().getData());
        data.setName(resatom.getTitle());
        // SpDiy atoms are treated as static images: 0 fps, 0 frames and not animated.
        data.setFps(0);
        data.setFrames(0);
        data.setIsAnimated(0);
        data.setKey(dbId);
        data.setFilename(filename);
        data.setFullpath(resatom.getTurn());
    }

    /**
     * Rewrites the resatom's direction in place to the prefix plus one digit. Front ("turn_front"
     * or "1") gets 2, right front ("turn_right_front" or "2") gets 3, and right back
     * ("turn_right_back" or "3") gets 5. The left directions ("4", "5" and their names) and any
     * other value are left as they were. For example, with prefix P, "2" becomes P + "3".
     */
    private static void conversionDirection(SpDiyResatom resatom, ResData data, String clt_code_m) {
        CreateUtils.tracerr("ConversionModelManager", "ConversionModelManager setResData(spdiy)转换格式前" + resatom.getDirection());
        if ("turn_front".equals(resatom.getDirection()) || "1".equals(resatom.getDirection())) {
            resatom.setDirection(clt_code_m + "2");
        } else if ("turn_right_front".equals(resatom.getDirection()) || "2".equals(resatom.getDirection())) {
            resatom.setDirection(clt_code_m + "3");
        } else if ("turn_right_back".equals(resatom.getDirection()) || "3".equals(resatom.getDirection())) {
            resatom.setDirection(clt_code_m + "5");
        } else if ("turn_left_front".equals(resatom.getDirection()) || "4".equals(resatom.getDirection()) || "turn_left_back".equals(resatom.getDirection()) || "5".equals(resatom.getDirection())) {
        }
        CreateUtils.tracerr("ConversionModelManager", "ConversionModelManager setResData(spdiy)转换格式后" + resatom.getDirection());
    }

    /**
     * 获取当前方向
     * @param resatom
     * @return
     */
    public static int getDirection(String resatom) {
        // Any code not matched below, null included, yields 2.
        int item = 2;
        if ("turn_right_front".equals(resatom) || "2".equals(resatom) || "b013".equals(resatom)) {
            item = 2;
        } else if ("turn_front".equals(resatom) || "1".equals(resatom) || "b012".equals(resatom) || "b011".equals(resatom)) {
            item = 1;
        } else if ("turn_right_back".equals(resatom) || "3".equals(resatom) || "b015".equals(resatom)) {
            item = 3;
        } else if ("5".equals(resatom) || "4".equals(resatom)) {
            item = TypeParseUtil.parseInt(resatom);
        }
        return item;
    }

    /**
     * 自定义方向与默认转换
     * @return
     */
    public static String getDirectionCode(int turnType, String sex) {
        // Works as the code side of getDirection. Turn type 1 and any unknown type give "b012" for
        // "female" and "b011" otherwise; 2 and 4 share "b013", and 3 and 5 share "b015". As a
        // result, getDirection(getDirectionCode(4)) returns 2, not 4.
        String defDirection;
        switch (turnType) {
            case 1:
            default:
                if ("female".equals(sex)) {
                    defDirection = "b012";
                } else {
                    defDirection = "b011";
                }
                break;
            case 2:
                defDirection = "b013";
                break;
            case 3:
                defDirection = "b015";
                break;
            case 4:
                defDirection = "b013";
                break;
            case 5:
                defDirection = "b015";
                break;
        }
        return defDirection;
    }

    /**
     *检查换向信息数据
     * @param schemeList
     * @return
     */
    public static boolean checkSteering(ArrayList<PartData> schemeList) {
        // Returns true only for a non-empty list with no null entries; a null or empty list gives
        // false.
        if (schemeList != null && schemeList.size() != 0) {
            for (int i = 0; i < schemeList.size(); i++) {
                if (schemeList.get(i) == null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A direction and its mirror count as related. For example, (4, 2) and (2, 4) are true, while
     * (4, 3) is false.
     */
    public static boolean isRelateDirection(int direction, int target) {
        return direction == target || (direction == 4 && target == 2) || (direction == 5 && target == 3)
                || (direction == 2 && target == 4) || (direction == 3 && target == 5);
    }

    /**
     * Steps through the cycle 1 → 4 → 5 → 3 → 2 → 1. Any value outside 1, 3, 4 and 5, including 2,
     * yields 1.
     */
    public static int turnRightToNext(int curDirection) {
        int nextDirection;
        switch (curDirection) {
            case 1:
                nextDirection = 4;
                break;
            case 4:
                nextDirection = 5;
                break;
            case 5:
                nextDirection = 3;
                break;
            case 3:
                nextDirection = 2;
                break;
            default:
                nextDirection = 1;
                break;
        }
        return nextDirection;
    }

    /**
     * Flip of a character facing the given direction: the mirrored directions 2 and 3 give -1.
     */
    public static int getNewFlip(int direction) {
        return CreationUtil.getCharacterDirectionFlip(direction);
    }

    public static BgData createDummyColorBgData(Color color) {
        BgData data = new BgData();
        // Each channel is already a fraction from 0 to 1 and is stored in the color matrix as is.
        data.setColormatrixR(color.getRed());
        data.setColormatrixG(color.getGreen());
        data.setColormatrixB(color.getBlue());
        return data;
    }

    public static ResData createDummyFgData(ResList res) {
        // The "fg", "entity" and dialog builders fill their data the same way, from the package's
        // first atom through setResData(ResList, ResData).
        ResData data = new ResData("fg");
        setResData(res, data);
        return data;
    }

    public static ResData createDummyResData(ResList res) {
        ResData data = new ResData("entity");
        setResData(res, data);
        return data;
    }

    /**
     * A filter is a cloud layer over the whole block, drawn from its file; the key is "key_" plus
     * the filter id.
     */
    public static ResData createFilter(FilterModel filter) {
        // Only the id, name, cloud flag, key and file are set; bounds and default position keep
        // the values the new ResData starts with.
        ResData data = new ResData("fg_filter");
        data.setResId(filter.getId());
        data.setDbId(filter.getId());
        data.setName(filter.getTitle());
        data.setIsCloud(true);
        data.setKey("key_" + filter.getId());
        data.setFilename(FileUtil.stripFilename(filter.getFilename()));
        data.setFullpath(filter.getFilename());
        return data;
    }

    public static DialogData createDummyDialogData(ResList res) {
        DialogData data = new DialogData();
        setResData(res, data);
        return data;
    }

    /**
     * The storyboard of a direction is its default resource, tagged with the direction id.
     */
    public static StoryboardBean createStoryBoard(StoryboardDirection direction) {
        // A direction with no default resource returns null, and no direction id is set.
        StoryboardBean bean = direction.getStoryboard_direction_default_res();
        if (bean != null) {
            bean.setDirection_id(direction.getDirection_id());
        }
        return bean;
    }

    /**
     * A cloud package is drawn from its first atom. The key is "key_" plus the atom id.
     */
    private static void setResData(ResList res, ResData data) {
        // The package res id is stored as a string even when the atom list is empty.
        data.setResId(String.valueOf(res.getRes_id()));
        data.setIsCloud(true);
        // For a null or empty atom list, only the package name is set; bounds, key and file are
        // left untouched.
        if (res.getResatom_list() == null || res.getResatom_list().isEmpty()) {
            data.setName(res.getName());
            return;
        }
        // Only the first atom is read; any further atoms in the list are ignored.
        ResList.ResatomList atom = res.getResatom_list().get(0);
        data.setBoundW(atom.getBound_x());
        data.setBoundH(atom.getBound_y());
        data.setBoundX(atom.getDefault_x());
        data.setBoundY(atom.getDefault_y());
        data.setDefaultX(atom.getDefault_x());
        data.setDefaultY(atom.getDefault_y());
        data.setDbId(atom.getResatom_id());
        data.setData(atom.getData());
        data.setName(atom.getName());
        data.setFps(atom.getFps());
        data.setFrames(atom.getFrames());
        data.setIsAnimated(atom.getIs_animated());
        data.setKey("key_" + atom.getResatom_id());
        data.setFilename(FileUtil.stripFilename(atom.getFilename()));
        data.setFullpath(atom.getFilename());
    }
}
