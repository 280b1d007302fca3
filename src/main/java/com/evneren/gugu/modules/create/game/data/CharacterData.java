/*
 * Holds a character's working part list and a separate list of "original" parts, together with
 * gender, an spdiy flag and an id. toJSON writes each part under its part name and nests the
 * originals under "original". The static fromJSON rebuilds both lists: it reads originals from
 * "original" only when the object has "publish_type", and otherwise takes them from parts flagged
 * original. offset and offsetBack convert between centre-based coordinates and top-left, y-flipped
 * ones against a canvas height. equals and hashCode depend only on characterDataId.
 */
package com.evneren.gugu.modules.create.game.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.modules.create.Size;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CharacterData extends ResData implements IBaseData {
    public static final String GENDER_FEMALE = "female";
    public static final String GENDER_MALE = "male";
    /**
     * _partsData is what is drawn and saved; _originalData keeps at most one original per Part
     * when it is changed through updateOriginalPart.
     */
    private ArrayList<PartData> _partsData, _originalData;
    private String _gender = GENDER_MALE;
    private boolean _spdiy = false;

    /**
     * 保存供应的Id
     */
    private String characterDataId;

    public CharacterData(ArrayList<PartData> pOriginalData, ArrayList<PartData> pData) {
        super("character");
        this._originalData = pOriginalData;
        this._partsData = pData;

        // A new character always starts with a 512×512 bound at half scale.
        this.setBoundW(512);
        this.setBoundH(512);
        this.setScale(0.5f);
    }

    public String getCharacterDataId() {
        return characterDataId;
    }

    public void setCharacterDataId(String characterDataId) {
        this.characterDataId = characterDataId;
    }

    public ArrayList<PartData> getPartsData() {
        return _partsData;
    }

    public ArrayList<PartData> getOriginalData() {
        return _originalData;
    }

    public String getGender() {
        return _gender;
    }

    public void setGender(String pGender) {
        this._gender = pGender;
        // Short codes "f" and "m" are mapped first. "female" is tested before "male" because
        // "female" itself contains "male". Any other value is kept unchanged, and a null value
        // throws here.
        if (_gender.equals("f")) {
            _gender = GENDER_FEMALE;
        } else if (_gender.equals("m")) {
            _gender = GENDER_MALE;
        } else if (_gender.contains("female")) {
            _gender = GENDER_FEMALE;
        } else if (_gender.contains("male")) {
            _gender = GENDER_MALE;
        }
    }

    public boolean getSpdiy() {
        return _spdiy;
    }

    public void setSpdiy(boolean pSpdiy) {
        _spdiy = pSpdiy;
    }

    /**
     * Both clone helpers copy every entry through PartData.clone, so the new lists do not share
     * PartData objects with this one.
     */
    private ArrayList<PartData> cloneData() {
        ArrayList<PartData> data = new ArrayList<>();
        for (int i = 0; i < _partsData.size(); i++) {
            data.add(_partsData.get(i).clone());
        }
        return data;
    }

    private ArrayList<PartData> cloneOriginalData() {
        ArrayList<PartData> data = new ArrayList<>();
        for (int i = 0; i < this._originalData.size(); i++) {
            data.add(this._originalData.get(i).clone());
        }
        return data;
    }

    /**
     * Combines the non-original working parts with the recorded originals; if an entry throws (for
     * example, one with no Part), the error is logged and the partial list is returned.
     */
    public ArrayList<PartData> getAllUniqueData() {
        ArrayList<PartData> all = new ArrayList<>();
        try {
            for (int i = 0; i < this._partsData.size(); i++) {
                PartData data = this._partsData.get(i);
                if (!data.isOriginal()) {
                    all.add(data);
                }
            }

            for (int i = 0; i < this._originalData.size(); i++) {
                if (this._originalData.get(i).isOriginal()) {
                    all.add(this._originalData.get(i));
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return all;
    }

    @Override
    public JsonElement toJSON(Size pSizeInfo) {
        JsonObject obj = super.toJSON(pSizeInfo).getAsJsonObject();
        obj.addProperty("gender", this._gender);
        obj.addProperty("spdiy", this._spdiy);
        obj.addProperty("character_id", this.characterDataId);

        Part part;
        // Parts without a Part are skipped; two parts with the same name write to one key, and the
        // later one replaces the earlier.
        for (PartData data : _partsData) {
            part = data.getPart();
            if (part != null) {
                obj.add(part.getName(), data.toJSON(null));
            }
        }



        JsonObject originJson = new JsonObject();
        for (PartData data : _originalData) {
            originJson.add(data.getPart().getName(), data.toJSON(null));
        }

        obj.add("original", originJson);
        return obj;
    }

    @Override
    public void fromJSON(JsonObject json) {
        super.fromJSON(json);
        if (json.get("gender") != null) this.setGender(json.get("gender").getAsString());
        // The id comes from "character_id", falling back to "db_id" when that gives no set id.
        if (json.get("character_id") != null)this.setCharacterDataId(json.get("character_id").getAsString());
        //字符串为空则从db_id取值
        if(StringUtils.isUnsetID(characterDataId) && json.get("db_id") != null)this.setCharacterDataId(json.get("db_id").getAsString());
    }

    @Override
    public void offset(JsonObject obj, Size sizeInfo) {
        int x = obj.get("x").getAsInt();
        int y = obj.get("y").getAsInt();

        // Treats x, y as a frame centre with y up. For example, with height 1000, y 300 and frame
        // height 200, y becomes 1000−300−100 = 600, and x moves left by half the frame width.
        int bx = x - Math.round(getFrameW() * 0.5f);
        int by = Math.round(sizeInfo.getHeight()) - y - Math.round(this.getFrameH() * 0.5f);

        obj.remove("x");
        obj.remove("y");

        obj.addProperty("x", bx);
        obj.addProperty("y", by);
    }

    @Override
    public void offsetBack(Size sizeInfo) {
        this._boundX += Math.round(getFrameW() * 0.5f);
        this._boundY = Math.round(sizeInfo.getHeight()) - this._boundY - Math.round(this.getFrameH() * 0.5f);
    }

    @Override
    public String toString() {

        String withString = "CharacterData["
                + "characterDataid==" + characterDataId
                + "heads:" + this._originalData.size() + ", parts:" + this._partsData.size() + ", "
                + "defaultX:" + this.getBoundX() + ", defaultY:" + this.getBoundY() + ", "
                + "boundW:" + this.getBoundW() + ", boundH:" + this.getBoundH() + ", "
                + "isAnimated:" + this.getIsAnimated() + ", frames:"
                + this.getFrames() + ", fps:" + this.getFps() + ", "
                + "_frameW:" + this.getFrameW() + ", _frameH:" + this.getFrameH()
                + ", _zIndex:" + this.getZIndex()
                + "cloud_category_id:"+cloud_category_id
                + "cloud_res_id:" +cloud_res_id
                + "cloud_resatom_id:"+cloud_resatom_id
                + "]";
        return withString;

    }

    @Override
    public CharacterData clone() {
        ArrayList<PartData> cloneParts = cloneData();
        ArrayList<PartData> cloneHeads = cloneOriginalData();
        CharacterData cloneChar = new CharacterData(cloneHeads, cloneParts);
        cloneChar.applyFromResData(this);
        cloneChar.setGender(getGender());
        cloneChar.setSpdiy(this.getSpdiy());
        cloneChar.setCharacterDataId(this.characterDataId);
        return cloneChar;
    }

    public static CharacterData fromJSON(JsonElement pElement) {
        JsonObject obj = pElement.getAsJsonObject();

        boolean isSavedFormat = obj.has("publish_type"); //服务器保存的第一层的key包含publish_type

        ArrayList<PartData> originals = new ArrayList<>();
        // In the saved format, originals come only from the "original" object, and only from
        // entries of type "character_part".
        if (isSavedFormat && obj.get("original") != null) {
            JsonObject originalData = obj.get("original").getAsJsonObject();

            JsonObject data;
            JsonElement typeValue;
            JsonElement subVal;
            for (Map.Entry<String, JsonElement> item : originalData.entrySet()) {
                subVal = item.getValue();
                if (subVal.isJsonObject()) {
                    data = subVal.getAsJsonObject();
                    typeValue = data.get("type");

                    if (typeValue != null && typeValue.getAsString().equals("character_part")) {
                        PartData pd = PartData.fromJSON(subVal);
                        originals.add(pd);
                    }
                }
            }
        }
        //originals + partsdata

        ArrayList<PartData> parts = new ArrayList<>();
        JsonElement typeValue;
        PartData pd;
        JsonElement subVal;
        for (Map.Entry<String, JsonElement> item : obj.entrySet()) {
            subVal = item.getValue();
            if (subVal.isJsonObject()) {
                JsonObject data = subVal.getAsJsonObject();

                typeValue = data.get("type");
                // Top-level entries of type "character_part" or "entity" become parts. In the
                // unsaved format, the same PartData object is also added to the originals, so both
                // lists share it.
                if (typeValue != null && ("character_part".equals(typeValue.getAsString()) || "entity".equals(typeValue.getAsString()))) {
                    pd = PartData.fromJSON(subVal);
                    parts.add(pd);

                    if (!isSavedFormat && pd.isOriginal()) {
                        originals.add(pd);
                    }
                }
            }
        }

        CharacterData cd = new CharacterData(originals, parts);
        if (obj.get("spdiy") != null) {
            cd.setSpdiy(obj.get("spdiy").getAsBoolean());
        }
        // The base fields are read first, and the bound is then forced back to 512×512, whatever
        // the JSON held.
        cd.fromJSON(obj);
        cd.setBoundW(512);
        cd.setBoundH(512);
        return cd;
    }

    public PartData findPartDataByPart(Part pPart) {
        // Matches Part by identity and returns the first match, or null.
        for (PartData data : _partsData) {
            if (data.getPart() == pPart) return data;
        }
        return null;
    }

    public void addPart(PartData pPart, boolean pUpdateOriginal) {
        this._partsData.add(pPart);
        if (pUpdateOriginal) this.updateOriginalPart(pPart);
    }

    public void updateOriginalPart(PartData pPart) {
        Part part = pPart.getPart();
        // Non-original parts are ignored; an original replaces any earlier original entry for the
        // same Part.
        if (part.isOriginal()) {
            removeOriginalPart(part);
            this._originalData.add(pPart);
        }
    }

    public void updateOriginalParts(List<PartData> pParts) {
        for (PartData part : pParts) {
            updateOriginalPart(part);
        }
    }

    public boolean hasOriginalPart(Part pPart) {
        for (PartData part : this._originalData) {
            if (part.getPart() == pPart) return true;
        }
        return false;
    }

    /**
     * Both removal methods drop every entry whose Part is the same instance, not just the first.
     */
    public void removeOriginalPart(Part pPart) {
        Iterator<PartData> it = this._originalData.iterator();
        PartData next;
        while (it.hasNext()) {
            next = it.next();
            if (next.getPart() == pPart) {
                it.remove();
            }
        }
    }

    public void removePart(Part pPart) {
        Iterator<PartData> it = this._partsData.iterator();
        PartData next;
        while (it.hasNext()) {
            next = it.next();
            if (next.getPart() == pPart) {
                it.remove();
            }
        }
    }


    /**
     * Returns 1 only for the normalised male value; female and any unmapped gender give 0.
     */
    public int getIntGender(){
        if(GENDER_MALE.equals(_gender)){
           return 1;
        }else {
            return 0;
        }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CharacterData that = (CharacterData) o;

        // With no id set, an object equals only itself, even when another object also has a null
        // id.
        if (characterDataId == null) {
            return false;
        }

        return characterDataId.equals(that.characterDataId);
    }

    @Override
    public int hashCode() {
        return characterDataId != null ? characterDataId.hashCode() : 0;
    }
}
