/*
 * Models a character as two lists of parts: every equipped part, and the original parts that make
 * up the base figure. Parts are added through updatePart and dropped by part kind through the
 * remove methods. The JSON form stores each part under its part name at the top level and the
 * originals under a nested "original" object; the static fromJSON rebuilds both lists from those
 * entries before reading the base fields. offset and offsetBack convert between a frame-centred,
 * y-up position in the JSON and the stored bound position measured against the block height.
 */
package com.evneren.gugu.create.game.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class CharacterData extends ResData implements IBaseData {
	public static final String GENDER_MALE = "male";
	public static final String GENDER_FEMALE = "female";
	public static final String GENDER_NONE = "none";
	
	/**
	 * All parts currently on the character, original or not; this list is the one toJSON writes at
	 * the top level and the one cloneData copies.
	 */
	private ArrayList<PartData> _partsData;
    /**
     * Original parts only, written under "original" and copied by cloneHeadData.
     */
    private ArrayList<PartData> _originalData;
    private String _gender = GENDER_MALE;

	public CharacterData(ArrayList<PartData> originalData, ArrayList<PartData> parts) {
		super(ResData.RES_TYPE_CHARACTER);
		
        _originalData = originalData;
		_partsData = parts;
		
		setBoundW((int)Constants.TP_DEFAULT_CHAR_WIDTH);
		setBoundH((int)Constants.TP_DEFAULT_CHAR_HEIGHT);
        setScale(Constants.TP_DEFAULT_CHAR_SCALE);
	}
	
	public ArrayList<PartData> getPartsData() {
		return _partsData;
	}
	
	public String getGender() {
		return _gender;
	}
	
	public void setGender(String gender) {
		_gender = gender;
		// Check for older gender
		if (_gender.equals("f")) {
			_gender = GENDER_FEMALE;
		} else if (_gender.equals("m")) {
			_gender = GENDER_MALE;
		} else if (_gender.indexOf("female") >= 0) {
			_gender = GENDER_FEMALE;
		} else if (_gender.indexOf("male") >= 0){
			_gender = GENDER_MALE;
		}
	}
	
	public ArrayList<PartData> cloneData() {
		ArrayList<PartData> cloned = new ArrayList<PartData>();
		for (int i = 0; i < _partsData.size(); i++) {
			cloned.add(_partsData.get(i).clone());
		}
		return cloned;
	}
    
    public ArrayList<PartData> cloneHeadData() {
        ArrayList<PartData> cloned = new ArrayList<PartData>();
        for (int i = 0; i < _originalData.size(); i++) {
            cloned.add(_originalData.get(i).clone());
        }
        return cloned;
    }
    
    /**
     * Builds the list drawn for the character: non-original parts first, then the originals, with
     * the original hands_gesture left out whenever a hands_items part is equipped. If an exception
     * occurs, it is printed and the entries gathered so far are returned.
     */
    public ArrayList<PartData> getAllUniqueData() {
        ArrayList<PartData> parts = new ArrayList<PartData>();
        try {
            Boolean hasHandItem = false;
            for (int i = 0; i < _partsData.size(); i++) {
                PartData partData = _partsData.get(i);
                CreateUtils.trace(this, "getAllUniqueData() part " + _partsData.get(i));
                if (partData.isOriginal() == false) {
                    parts.add(partData);
                }
                if (partData.getPart() == PartData.Part.hands_items) {
                    hasHandItem = true;
                }
            }
            
            for (int j = 0; j < _originalData.size(); j++ ) {
                
                CreateUtils.trace(this, "getAllUniqueData() head " + _originalData.get(j));
                // A hand item replaces the original hand gesture
                if (hasHandItem == false || _originalData.get(j).getPart() != PartData.Part.hands_gesture) {
                    parts.add(_originalData.get(j));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return parts;
    }
	
	/**
	 * Each part goes under its part name, so two parts of the same kind end up as a single key,
	 * holding whichever was written last. Parts without a part kind are skipped.
	 */
	public JsonElement toJSON(Size _blockBounds) {
		JsonObject json = super.toJSON(_blockBounds).getAsJsonObject();
		json.addProperty("gender", _gender);
		
		Iterator<PartData> iterator = _partsData.iterator();
        while(iterator.hasNext()) {
        	PartData part = iterator.next();
        	PartData.Part name = part.getPart();
        	if (name != null) {
        		json.add(name.getName(), part.toJSON(null));	
        	}
        }
        JsonObject char_head = new JsonObject();
        iterator = _originalData.iterator();
        while(iterator.hasNext()) {
            PartData part = iterator.next();
            PartData.Part name = part.getPart();
            char_head.add(name.getName(), part.toJSON(null));
        }
        json.add("original", char_head);
		
        return json;
	}
	
	public void fromJSON(JsonObject json) {
		super.fromJSON(json);
		if (json.get("gender") != null) {
			setGender(json.get("gender").getAsString());
		}
	}
	
	public void offset(JsonObject json, Size _blockBounds) {
		int x = json.get("x").getAsInt();
		int y = json.get("y").getAsInt();
		CreateUtils.trace(this, "offset() frameW " + getFrameW());
		x -= Math.round(getFrameW() * 0.5f);
		// Flips y against the block height and moves both axes from the frame centre. Example:
		// block height 600, y 100, frameH 80 gives 600 - 100 - 40 = 460; x 200 with frameW 60
		// gives 170.
		y = Math.round(_blockBounds.getHeight()) - y - Math.round(getFrameH() * 0.5f);
		CreateUtils.trace(this, "offset() x " + x);
		json.remove("x");
		json.remove("y");
		json.addProperty("x", x);
		json.addProperty("y", y);
	}
	
	public void offsetBack(Size _blockBounds) {
		// Undoes offset: x gets back the half width, and the y formula is its own inverse, since H
		// - (H - y - h/2) - h/2 = y.
		_boundX += Math.round(getFrameW() * 0.5f);
		_boundY = Math.round(_blockBounds.getHeight()) - _boundY - Math.round(getFrameH() * 0.5f);
	}
	
	public String toString() {
		return "CharacterData[heads:" + _originalData.size() 
				+ ", parts:" + _partsData.size()
				+ ", defaultX:" + getBoundX()
				+ ", defaultY:" + getBoundY()
				+ ", boundW:" + getBoundW()
				+ ", boundH:" + getBoundH()
				+ ", isAnimated:" + getIsAnimated()
				+ ", frames:" + getFrames()
				+ ", fps:" + getFps()
				+ ", _frameW:" + getFrameW()
				+ ", _frameH:" + getFrameH()
				+ ", _zIndex:" + getZIndex()
				+ "]";
	}
	
	public CharacterData clone() {
		ArrayList<PartData> partData = cloneData();
        ArrayList<PartData> headData = cloneHeadData();
		CharacterData cloned = new CharacterData(headData, partData);
		cloned.applyFromResData(this);
		cloned.setGender(getGender());
		
		return cloned;
	}
	
	public static CharacterData fromJSON(JsonElement json) {
		JsonObject obj = json.getAsJsonObject();
		
		ArrayList<PartData> originalData = new ArrayList<PartData>();
        // Originals are read only from the nested object, and only entries whose "type" is the
        // part resource type are kept.
        if (obj.get("original") != null) {
            JsonObject char_head = obj.get("original").getAsJsonObject();
            Iterator<Map.Entry<String,JsonElement>> it = char_head.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<String,JsonElement> entry = it.next();
                JsonElement el = entry.getValue();
                if (el.isJsonObject() == true) {
                    JsonElement type = el.getAsJsonObject().get("type");
                    if (type != null && type.getAsString().equals(ResData.RES_TYPE_PART) == true) {
                        PartData part = PartData.fromJSON(el);
                        originalData.add(part);
                    }
                }
            }
        }
        
		ArrayList<PartData> parts = new ArrayList<PartData>();
		// Every top-level object with a part "type" becomes an equipped part; scalar fields such
		// as gender are skipped by the isJsonObject check.
		Iterator<Map.Entry<String,JsonElement>> it = obj.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String,JsonElement> entry = it.next();
			JsonElement el = entry.getValue();
			if (el.isJsonObject() == true) {
				JsonElement type = el.getAsJsonObject().get("type");
				if (type != null && type.getAsString().equals(ResData.RES_TYPE_PART) == true) {
					PartData part = PartData.fromJSON(el);
					parts.add(part);
				}
			}
		}
		
		CharacterData charData = new CharacterData(originalData, parts);
		// The bound width and height are reset to the defaults after the base fields are read, so
		// any size stored in the JSON is not kept.
		charData.fromJSON(obj);
		charData.setBoundW((int)Constants.TP_DEFAULT_CHAR_WIDTH);
		charData.setBoundH((int)Constants.TP_DEFAULT_CHAR_HEIGHT);
		
		return charData;
	}

	/**
	 * Returns the first matching part, or null when none matches.
	 */
	public PartData findPartDataByPart(PartData.Part part) {
		PartData data = null;
		Iterator<PartData> it = _partsData.iterator();
		while (it.hasNext()) {
			PartData itPartData = it.next();
			if (itPartData.getPart() == part) {
				data = itPartData;
				break;
			}
		}
		return data;
	}
	
	public Boolean hasPart(PartData.Part part) {
		Iterator<PartData> it = _partsData.iterator();
		Boolean has = false;
		while (it.hasNext()) {
			PartData itPartData = it.next();
			if (itPartData.getPart() == part) {
				has = true;
				break;
			}
		}
		
		return has;
	}

	/**
	 * The part is appended without replacing an existing entry of the same kind; a front-facing
	 * original is also appended to the originals list.
	 */
	public void updatePart(PartData data, Boolean isFront) {
		PartData.Part part = data.getPart();

		// Update all parts whatever is a part or an original
		_partsData.add(data);
		
		// If it is an original part on the front, push it into originals
		if (part.isOriginal() == true && isFront == true) {
			CreateUtils.trace(this, "updatePart() is a original object or body front " + part);
			updateHeadPart(data);
		}
	}
	
	private void updateHeadPart(PartData data) {
		CreateUtils.trace(this, "updateHeadPart() " + data);
		_originalData.add(data);
	}

	/**
	 * Removes every original entry of the given kind, not just the first.
	 */
	public void removeHeadPart(PartData.Part part) {
		Iterator<PartData> it = _originalData.iterator();
		while (it.hasNext()) {
			PartData itPartData = it.next();
			if (itPartData.getPart() == part) {
				it.remove();
			}
		}
	}
	
	/**
	 * Removes every equipped entry of the given kind, including originals that were added through
	 * updatePart.
	 */
	public void removePart(PartData.Part part) {
		Iterator<PartData> it = _partsData.iterator();
		while (it.hasNext()) {
			PartData itPartData = it.next();
			if (itPartData.getPart() == part) {
				it.remove();
			}
		}
	}
}
