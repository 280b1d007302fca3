/*
 * Tags a resource with a body or scene part. Each Part constant carries a numeric id string, a z
 * order and a category name, and its predicates group the constants into hair, head, hand and
 * clothing sets. JSON reading maps the stored numeric id back to a constant through getPartById,
 * and writing emits the id, name and z order. Several constants share one name, such as the
 * female, male and total variants of tops.
 */
package com.evneren.gugu.create.game.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.game.CreateUtils;

public class PartData extends ResData {
	/**
	 * The second constructor argument is the z order written as part_z. Values run from 500 for
	 * effects down to -1 for suits, coat and background, and several unrelated constants use 0.
	 */
	public enum Part {
		self("self", 0, "character"),
		futuremod("0", 100, "futuremod"),
		// 眼睛眉毛在脸上
		eyesbrows("2", 98, "eyebrows"),
		accessories("73", 96, "accessories"),
		hairsets_front("25", 94, "hairsets_front"),
		facialsets("12", 91, "facialsets"),
		hairs_front_female("53", 92, "hairs_front"),
		hairs_front_male("54", 92, "hairs_front"),
		hairs_front_total("55", 92, "hairs_front"),

		// 手
		hands_gesture("74", 90, "hands"),
		hands_items("75", 90, "hands"),

		suits("88", -1, "suits"),
		coat("86", -1, "coat"),
		
		// 衣服
		tops_female("66", 84, "tops"),
		tops_male("67", 84, "tops"),
		tops_total("68", 84, "tops"),
		// 裙子
		skirts_female("76", 82, "skirts"),
		skirts_male("77", 82, "skirts"),
		skirts_total("78", 82, "skirts"),
		// 衣服
		dresses_female("46", 80, "dresses"),
		dresses_male("49", 80, "dresses"),
		dresses_total("48", 80, "dresses"),
		// 鞋子
		shoes_total("62", 78, "shoes"),
		shoes_female("60", 78, "shoes"),
		shoes_male("61", 78, "shoes"),
		// 裤子
		pants_female("56", 76, "pants"),
		pants_male("57", 76, "pants"),
		pants_total("59", 76, "pants"),
		// 袜子
		socks_female("63", 74, "socks"),
		socks_male("64", 74, "socks"),
		socks_total("65", 74, "socks"),
		// 内衣
		unders("9", 72, "unders"),
		
		// 脸部
		eyes("13", 68, "eyes"),
		mouses("79", 66, "mouses"),
		noses("15", 64, "noses"),
		features("16", 62, "features"),
		faces("17", 60, "faces"),
		bodies("18", 58, "bodies"),
		stickers("91", 58, "stickers"),

		// 头后部
		hairs_back_female("50", 56, "hairs_back"),
		hairs_back_male("51", 56, "hairs_back"),
		hairs_back_total("52", 56, "hairs_back"),
		hairsets_back("26", 54, "hairsets_back"),
		background("24", -1, "background"),
		effects("21", 500, "effects"),
		// 对话框
		dialogues("20", 0, "dialogues"),
		sounds("22", 0, "sounds"),
		items("23", 0, "items"),
		dialogues_adjustable("69", 0, "dialogues_adjustable"),
		dialogues_connered("70", 0, "dialogues_connered"),
		dialogues_free("72", 0, "dialogues_free"),
		hairs_front("27", 92, "hairs_front"),
		hands("6", 90, "hands"),
		skirts("31", 82, "skirts"),
		tops("7", 84, "tops"),
		dresses("30", 80, "dresses"),
		pants("8", 76, "pants"),
		shoes("11", 78, "shoes"),
		socks("10", 74, "socks"),
		hairs_back("28", 56, "hairs_back"),
		hairs("5", 0, "hairs"),
		hairsets("3", 0, "hairsets");

		private String _id;
		private String _name;
		private int _order;
		
		private Part(String id, int order, String n) {
			_id = id;
			_name = n;
			_order = order;
		}
		
		/**
		 * Covers the front and back hair variants plus plain hairs; hairsets are checked
		 * separately by isHairsets.
		 */
		public Boolean isHairs() {
			return isHairsBack() || isHairsFront() || this == hairs;
		}
		
		/**
		 * Matches the generic hairs_front and its female, male and total variants.
		 */
		public Boolean isHairsFront() {
			if (this == hairs_front || this == hairs_front_female || this == hairs_front_male || this == hairs_front_total)
				return true;
			return false;
		}
		
		public Boolean isHairsBack() {
			if (this == hairs_back || this == hairs_back_female || this == hairs_back_male || this == hairs_back_total)
				return true;
			return false;
		}
		
		public Boolean isHairsetsBack() {
			if (this == hairsets_back)
				return true;
			return false;
		}
		
		public Boolean isHairsetsFront() {
			if (this == hairsets_front)
				return true;
			return false;
		}
		
		public Boolean isHairsets() {
			if (this == hairsets || this == hairsets_front || this == hairsets_back)
				return true;
			return false;
		}
		
		public String getId() {
			return _id;
		}
		
		public int getIdAsInt() {
			// Parses the id string, so it works only for numeric ids; for self, whose id is
			// "self", Integer.parseInt throws NumberFormatException.
			return Integer.parseInt(_id);
		}
		
		public int getOrder() {
			return _order;
		}
		
		public String getName() {
			return _name;
		}
		
		public String toString() {
			return "Part["+getId()+","+getName()+"]";
		}
		
		/**
		 * Head parts are every hair and hairset constant plus the face features and accessories;
		 * eyes and faces count, bodies and stickers do not.
		 */
		public boolean isHead() {
			return isHairs() || isHairsets() ||
					this == eyes || this == faces || this == eyesbrows ||
					this == facialsets ||
					this == features || this == mouses || this == noses ||
					this == accessories;
		}
		
		public boolean isHand() {
			return this == hands || this == hands_gesture || this == hands_items;
		}
		
		/**
		 * True for head parts and hands_gesture only; hands and hands_items are not original.
		 */
		public boolean isOriginal() {
			return this == hands_gesture || isHead();
		}
		
		/**
		 * Everything that is not a hand, a head part or bodies counts as clothing. That also takes
		 * in non-garment constants such as background, effects, dialogues, sounds and stickers.
		 */
		public boolean isClothing() {
			return !isHand() && !isHead() && this != Part.bodies;
		}
	}
	
	/**
	 * Null until setPart, setPartById or fromJSON sets it; isHead, isOriginal and toJSON all
	 * dereference it.
	 */
	private Part _part;

	/**
	 * The part is left unset; call setPart, setPartById or fromJSON before using the part
	 * accessors.
	 */
	public PartData() {
		super(RES_TYPE_PART);
	}
	public Part getPart() {return _part;}
	public void setPart(Part p) {_part = p;}
	
	public boolean isHead() {
		return _part.isHead();
	}
	
	public boolean isOriginal() {
		return _part.isOriginal();
	}
	
	@Override
	public JsonElement toJSON(Size scaledBounds) {
		JsonObject object = super.toJSON(scaledBounds).getAsJsonObject();
		object.addProperty("part_id", _part.getIdAsInt());
		object.addProperty("part_name", _part.getName());
		// part_z records the enum's order value, for example 92 for any hairs_front variant.
		object.addProperty("part_z", _part.getOrder());
		return object;
	}
	
	@Override
	public void fromJSON(JsonObject object) {
		super.fromJSON(object);
		
		// part_id wins over category_id when both are present; with neither, _part keeps its
		// current value.
		if (object.get("part_id") != null) {
			int partId = object.get("part_id").getAsInt();
			setPartById(partId);
		} else if (object.get("category_id") != null) {
			int partId = object.get("category_id").getAsInt();
			setPartById(partId);
		}
	}
	
	public PartData clone() {
		PartData cloned = new PartData();
		cloned.applyFromResData(this);
		// Enum constants are shared, so the clone points at the same Part.
		cloned.setPart(_part);
		return cloned;
	}
	
	public static PartData fromJSON(JsonElement element) {
		JsonObject object = element.getAsJsonObject();
		PartData data = new PartData();
		// Both the base fields and the part are filled by the instance fromJSON.
		data.fromJSON(object);
		return data;
	}
	
	public void setPartById(int partId) {
		_part = getPartById(partId);
		// Logs the requested id together with the resolved Part, which shows when an unknown id
		// fell back to stickers.
		CreateUtils.trace(this, "setPartById() " + partId + " " + _part);
	}
	
	public static Part getPartById(int partId) {
		// Ids with no case below resolve to stickers. For example, 53 gives hairs_front_female,
		// while 88, 86, 24, 21 and 91 all give stickers, so suits, coat, background, effects and
		// self are never returned here.
		Part part = Part.stickers;
		switch (partId) {
		case 0:
			part = Part.futuremod;
			break;
		case 2:
			part = Part.eyesbrows;
			break;
		case 3:
			part = Part.hairsets;
			break;
		case 5:
			part = Part.hairs;
			break;
		case 6:
			part = Part.hands;
			break;
		case 7:
			part = Part.tops;
			break;
		case 8:
			part = Part.pants;
			break;
		case 9:
			part = Part.unders;
			break;
		case 10:
			part = Part.socks;
			break;
		case 11:
			part = Part.shoes;
			break;
		case 12:
			part = Part.facialsets;
			break;
		case 13:
			part = Part.eyes;
			break;
		case 15:
			part = Part.noses;
			break;
		case 16:
			part = Part.features;
			break;
		case 17:
			part = Part.faces;
			break;
		case 18:
			part = Part.bodies;
			break;
		case 25:
			part = Part.hairsets_front;
			break;
		case 26:
			part = Part.hairsets_back;
			break;
		case 27:
			part = Part.hairs_front;
			break;
		case 28:
			part = Part.hairs_back;
			break;
		case 30:
			part = Part.dresses;
			break;
		case 31:
			part = Part.skirts;
			break;
		case 46:
			part = Part.dresses_female;
			break;
		case 48:
			part = Part.dresses_total;
			break;
		case 49:
			part = Part.dresses_male;
			break;
		case 50:
			part = Part.hairs_back_female;
			break;
		case 51:
			part = Part.hairs_back_male;
			break;
		case 52:
			part = Part.hairs_back_total;
			break;
		case 53:
			part = Part.hairs_front_female;
			break;
		case 54:
			part = Part.hairs_front_male;
			break;
		case 55:
			part = Part.hairs_front_total;
			break;
		case 56:
			part = Part.pants_female;
			break;
		case 57:
			part = Part.pants_male;
			break;
		case 59:
			part = Part.pants_total;
			break;
		case 60:
			part = Part.shoes_female;
			break;
		case 61:
			part = Part.shoes_male;
			break;
		case 62:
			part = Part.shoes_total;
			break;
		case 63:
			part = Part.socks_female;
			break;
		case 64:
			part = Part.socks_male;
			break;
		case 65:
			part = Part.socks_total;
			break;
		case 66:
			part = Part.tops_female;
			break;
		case 67:
			part = Part.tops_male;
			break;
		case 68:
			part = Part.tops_total;
			break;
		case 73:
			part = Part.accessories;
			break;
		case 74:
			part = Part.hands_gesture;
			break;
		case 75:
			part = Part.hands_items;
			break;
		case 76:
			part = Part.skirts_female;
			break;
		case 77:
			part = Part.skirts_male;
			break;
		case 78:
			part = Part.skirts_total;
			break;
		case 79:
			part = Part.mouses;
			break;
		default:
			break;
		}
		return part;
	}
}
