/*
 * Represents one character part as resource data tagged "character_part" and linked to a Part.
 * isHead, isBodyPart and isOriginal delegate to that Part, so they need one to be set. toJSON adds
 * the part's id, name and order. fromJSON resolves the Part from "part_id", or for cloud entries
 * from "cloud_category_id", or else from "category_id". fromCharacterPartBean builds a cloud part
 * whose image and bounds depend on a view position.
 */
package com.evneren.gugu.modules.create.game.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.model.creation.CharacterPartBean;
import com.evneren.gugu.data.model.creation.MaterialBean;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.TypeParseUtil;

public class PartData extends ResData {
    private Part _part;

    public PartData() {
        super("character_part");
    }

    public Part getPart() {
        return this._part;
    }

    public void setPart(Part pPart) {
        this._part = pPart;
    }

    public boolean isHead() {
        return this._part.isHead();
    }

    public boolean isBodyPart() {
        return this._part.isBody();
    }

    public boolean isOriginal() {
        return this._part.isOriginal();
    }

    @Override
    public JsonElement toJSON(Size sizeInfo) {
        JsonObject obj = super.toJSON(sizeInfo).getAsJsonObject();
        // part_z is written as the part's order, stored as an integer value.
        obj.addProperty("part_id", this._part.getIdAsInt());
        obj.addProperty("part_name", this._part.getName());
        //保存的时候要用整型
        obj.addProperty("part_z", this._part.getOrder());
        return obj;
    }

    @Override
    public void fromJSON(JsonObject json) {
        super.fromJSON(json);
        // part_id wins when present; without it and without "iscloud", the Part stays unset.
        if (json.get("part_id") != null) {
            this.setPartById(json.get("part_id").getAsInt());
        } else if (json.get("iscloud") != null) {
            if (json.get("iscloud").getAsBoolean()) {
                if (json.get("cloud_category_id") != null) {
                    int categoryId = json.get("cloud_category_id").getAsInt();
                    this.setPart(ConversionModelManager.getQPart(categoryId,0));
                }
            } else {
                    if (json.get("category_id") != null) {
                        int categoryId = json.get("category_id").getAsInt();
                       this.setPartById(categoryId);
                }
            }
        }
    }

    @Override
    public PartData clone() {
        PartData pd = new PartData();
        pd.applyFromResData(this);
        // The clone points to the same Part instance; only the resource fields are copied.
        pd.setPart(this._part);
        return pd;
    }

    public static PartData fromJSON(JsonElement pElement) {
        JsonObject obj = pElement.getAsJsonObject();
        PartData pd = new PartData();
        pd.fromJSON(obj);
        return pd;
    }

    private void setPartById(int pPartId) {
        this._part = Part.getPartById(pPartId);
    }
    /**
     * 判断零件是否相同
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PartData partData = (PartData) o;

        // When a cloud resource atom id is set, two parts are equal exactly when those ids match;
        // otherwise the base class decides.
        if (!StringUtils.isUnsetID(cloud_resatom_id)) {
            return cloud_resatom_id.equals(partData.cloud_resatom_id);
        }

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes only cloud_resatom_id.
        return cloud_resatom_id.hashCode();
    }

    /**
     * 从 CharacterPartBean 创建 PartData
     */
    public static PartData fromCharacterPartBean(CharacterPartBean characterPartBean, int position) {
        PartData data = new PartData();
        // The Part is found from the bean's category and sp type, and the bean's res id fills the
        // db, res and cloud res ids.
        data.setPart(CreationUtil.getPartByCategoryAndSpType(characterPartBean.getCategory(), characterPartBean.getSpType()));
        data.setDbId(characterPartBean.getResID());
        data.setCategoryId(TypeParseUtil.parseInt(characterPartBean.getCategory()));
        data.setResId(characterPartBean.getResID());
        data.setCloudResId(characterPartBean.getResID());
        data.setIsCloud(true);
        // The position becomes the code, and the key is "key_" plus the res id; for example, res
        // id "12" gives "key_12".
        data.setCode(String.valueOf(position));
        data.setName(characterPartBean.getTitle());
        data.setFps(0);
        data.setFrames(0);
        data.setIsAnimated(0);
        data.setKey("key_" + data.getResId());

        MaterialBean dataBean = characterPartBean.getDataFront();

        // Positions 2 and 4 use the right-front image and data, and 3 and 5 use right-back.
        // Positions 1, 6 and any other value keep the front data chosen above.
        switch (position) {
            case 2:
            case 4:
                dataBean = characterPartBean.getDataRightFront();
                data.setFilename(FileUtil.stripFilename(characterPartBean.getTurnRightFront()));
                data.setFullpath(characterPartBean.getTurnRightFront());
                break;
            case 3:
            case 5:
                dataBean = characterPartBean.getDataRightBack();
                data.setFilename(FileUtil.stripFilename(characterPartBean.getTurnRightBack()));
                data.setFullpath(characterPartBean.getTurnRightBack());
                break;
            case 1:
            case 6:
            default:
                data.setFilename(FileUtil.stripFilename(characterPartBean.getTurnFront()));
                data.setFullpath(characterPartBean.getTurnFront());
                break;
        }

        // The bound and the default position both come from the chosen material data, so the part
        // starts at its default spot.
        data.setBoundW(dataBean.getWidth());
        data.setBoundH(dataBean.getHeight());
        data.setBoundX(dataBean.getX());
        data.setBoundY(dataBean.getY());
        data.setDefaultX(dataBean.getX());
        data.setDefaultY(dataBean.getY());
        data.setData(dataBean.getData());

        return data;
    }

}
