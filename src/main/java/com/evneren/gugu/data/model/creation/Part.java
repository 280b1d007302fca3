/*
 * Enumerates character parts and other content types, each with a string id, an int order and a
 * name, and classifies them through membership tests. getPartById turns a numeric id into a
 * constant through an explicit switch that is separate from the id strings in the declarations, so
 * a new constant with a numeric id also needs a matching case there. The is* predicates group
 * variants, such as the female, male and total forms of one garment. isBody and isOriginal are
 * both derived from isHead.
 */
package com.evneren.gugu.data.model.creation;

import com.evneren.lib.core.common.TypeParseUtil;

public enum Part {

	/**
	 * Constructor arguments are id, order, name, and self has the only non-numeric id. Several
	 * constants share a name and an order, such as the four hairs_front forms at 92, while suits,
	 * coat and background use order -1.
	 */
	self("self", 0, "character"),
	futuremod("0", 100, "futuremod"),
	eyesbrows("2", 98, "eyebrows"),
	accessories("73", 96, "accessories"),
	hairsets_front("25", 94, "hairsets_front"),
	facialsets("12", 91, "facialsets"),
	hairs_front_female("53", 92, "hairs_front"),
	hairs_front_male("54", 92, "hairs_front"),
	hairs_front_total("55", 92, "hairs_front"),
	hands_gesture("74", 90, "hands"),
	hands_items("75", 90, "hands"),
	suits("88", -1, "suits"),
	coat("86", -1, "coat"),
	tops_female("66", 84, "tops"),
	tops_male("67", 84, "tops"),
	tops_total("68", 84, "tops"),
	skirts_female("76", 82, "skirts"),
	skirts_male("77", 82, "skirts"),
	skirts_total("78", 82, "skirts"),
	dresses_female("46", 80, "dresses"),
	dresses_male("49", 80, "dresses"),
	dresses_total("48", 80, "dresses"),
	shoes_total("62", 78, "shoes"),
	shoes_female("60", 78, "shoes"),
	shoes_male("61", 78, "shoes"),
	pants_female("56", 76, "pants"),
	pants_male("57", 76, "pants"),
	pants_total("59", 76, "pants"),
	socks_female("63", 74, "socks"),
	socks_male("64", 74, "socks"),
	socks_total("65", 74, "socks"),
	unders("9", 72, "unders"),
	eyes("13", 68, "eyes"),
	mouses("79", 66, "mouses"),
	noses("15", 64, "noses"),
	features("16", 62, "features"),
	faces("17", 60, "faces"),
	bodies("18", 58, "bodies"),
	stickers("91", 58, "stickers"),
	hairs_back_female("50", 56 , "hairs_back"),
	hairs_back_male("51", 56 , "hairs_back"),
	hairs_back_total("52", 56 , "hairs_back"),
	hairsets_back("26", 54, "hairsets_back"),
	background("24", -1, "background"),
	/**
	 * effects has the largest order, 500, while self, the dialogue, sound and item constants,
	 * hairs and hairsets all use 0.
	 */
	effects("21", 500, "effects"),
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
	hairs_back("28",56 , "hairs_back"),
	hairs("5", 0, "hairs"),
	hairsets("3", 0, "hairsets"),
	bodies_front("99", 99, "bodies_front");

	private String _id;
	private String _name;
	private int _order;

	private Part(String id, int order, String name) {
		this._id = id;
		this._name = name;
		this._order = order;
	}

	/**
	 * Ids with no case include 20 to 24, 69, 70, 72, 86, 88 and 91. So getPartById(24) returns
	 * stickers rather than background, and getPartById(86) returns stickers rather than coat.
	 */
	public static Part getPartById(int partId) {
		// Ids without a mapping fall back to stickers
		Part stickers = Part.stickers;
		switch (partId) {
			case 0:
				stickers = futuremod;
				break;
			case 2:
				stickers = eyesbrows;
				break;
			case 3:
				stickers = hairsets;
				break;
			case 5:
				stickers = hairs;
				break;
			case 6:
				stickers = hands;
				break;
			case 7:
				stickers = tops;
				break;
			case 8:
				stickers = pants;
				break;
			case 9:
				stickers = unders;
				break;
			case 10:
				stickers = socks;
				break;
			case 11:
				stickers = shoes;
				break;
			case 12:
				stickers = facialsets;
				break;
			case 13:
				stickers = eyes;
				break;
			case 15:
				stickers = noses;
				break;
			case 16:
				stickers = features;
				break;
			case 17:
				stickers = faces;
				break;
			case 18:
				stickers = bodies;
				break;
			case 25:
				stickers = hairsets_front;
				break;
			case 26:
				stickers = hairsets_back;
				break;
			case 27:
				stickers = hairs_front;
				break;
			case 28:
				stickers = hairs_back;
				break;
			case 30:
				stickers = dresses;
				break;
			case 31:
				stickers = skirts;
				break;
			case 46:
				stickers = dresses_female;
				break;
			case 48:
				stickers = dresses_total;
				break;
			case 99:
				stickers = bodies_front;
				break;
			case 49:
				stickers = dresses_male;
				break;
			case 50:
				stickers = hairs_back_female;
				break;
			case 51:
				stickers = hairs_back_male;
				break;
			case 52:
				stickers = hairs_back_total;
				break;
			case 53:
				stickers = hairs_front_female;
				break;
			case 54:
				stickers = hairs_front_male;
				break;
			case 55:
				stickers = hairs_front_total;
				break;
			case 56:
				stickers = pants_female;
				break;
			case 57:
				stickers = pants_male;
				break;
			case 59:
				stickers = pants_total;
				break;
			case 60:
				stickers = shoes_female;
				break;
			case 61:
				stickers = shoes_male;
				break;
			case 62:
				stickers = shoes_total;
				break;
			case 63:
				stickers = socks_female;
				break;
			case 64:
				stickers = socks_male;
				break;
			case 65:
				stickers = socks_total;
				break;
			case 66:
				stickers = tops_female;
				break;
			case 67:
				stickers = tops_male;
				break;
			case 68:
				stickers = tops_total;
				break;
			case 73:
				stickers = accessories;
				break;
			case 74:
				stickers = hands_gesture;
				break;
			case 75:
				stickers = hands_items;
				break;
			case 76:
				stickers = skirts_female;
				break;
			case 77:
				stickers = skirts_male;
				break;
			case 78:
				stickers = skirts_total;
				break;
			case 79:
				stickers = mouses;
				break;
			default:
				break;
		}
		return stickers;
	}

	public boolean isHairs() {
		// True for all eight front and back hair variants plus plain hairs, but not for any
		// hairsets constant.
		return isHairsBack() || isHairsFront() || this == hairs;
	}

	public boolean isHairsFront() {
		return this == hairs_front || this == hairs_front_female
				|| this == hairs_front_male || this == hairs_front_total;
	}

	public boolean isHairsBack() {
		return this == hairs_back || this == hairs_back_female
				|| this == hairs_back_male || this == hairs_back_total;
	}

	public boolean isHairsetsBack() {
		return this == hairsets_back;
	}

	public boolean isHairsetsFront() {
		return this == hairsets_front;
	}

	public boolean isHairsets() {
		return this == hairsets || this == hairsets_front
				|| this == hairsets_back;
	}

	public boolean isFacialsets() {
		// Also true for eyes, eyebrows, noses and mouses, while faces and features are excluded.
		return this == facialsets || this == eyes || this == eyesbrows
				|| this == noses || this == mouses;
	}

	public String getId() {
		return _id;
	}

	public int getIdAsInt() {
		// Parses the stored id string; for self, the result depends on how TypeParseUtil.parseInt
		// handles non-numeric text.
		return TypeParseUtil.parseInt(_id);
	}

	public int getOrder() {
		return _order;
	}

	public String getName() {
		return _name;
	}

	@Override
	public String toString() {
		// For example, futuremod prints as Part[0,futuremod] and hands_gesture prints as
		// Part[74,hands].
		return "Part[" + getId() + "," + getName() + "]";
	}

	public boolean isHead() {
		// Uses the front and back hair tests rather than isHairs, so plain hairs (id 5) is not a
		// head part. Hands, clothing, bodies, stickers, effects and self are not head parts
		// either.
		return isHairsFront() || isHairsBack() || isHairsets()
				|| this == eyes || this == faces || this == eyesbrows
				|| this == facialsets || this == features || this == mouses
				|| this == noses || this == accessories;
	}

	public boolean isBody() {
		// Everything isHead rejects counts as body, including non-garment constants such as
		// background, dialogues and sounds.
		return !isHead();
	}

	public boolean isHand() {
		// hands, hands_gesture and hands_items all match, and since none of them is a head part,
		// all three are also body parts.
		return this == hands || this == hands_gesture || this == hands_items;
	}

	public boolean isOriginal() {
		// Returns exactly the same result as isHead for every constant.
		return isHead();
	}

}
