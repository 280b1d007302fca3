/*
 * Splits a list of packaget entries by database id against two fixed id lists. getEmoji keeps the
 * entries whose id is in EMOJI_DB_ID, and removeOthers keeps the entries whose id is not in
 * OTHERS_DB_ID. Both lists hold the same single id, so the two methods return complementary parts
 * of the same input.
 */
package com.evneren.gugu.create.views.android.view.util;

import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.packaget;

import java.util.ArrayList;
import java.util.List;

public class ResourceErrorUtil {
private static List<Integer> EMOJI_DB_ID = new ArrayList<Integer>();
static{
	EMOJI_DB_ID.add(271);
}


private static List<Integer> OTHERS_DB_ID = new ArrayList<Integer>();
static{
	OTHERS_DB_ID.add(271);
}
/**
 * Returns a new list in input order and leaves the argument unchanged. A null argument throws, and
 * an empty one gives an empty list. Each id is traced as it is checked.
 */
public static List<packaget> getEmoji(List<packaget> packagetList) {
	List<packaget> packagetsEmoji = new ArrayList<packaget>();
	for (packaget pack : packagetList) {
		CreateUtils.trace("",""+" emoji package.getID"+pack.getDb_id()) ;
		if (EMOJI_DB_ID.contains(pack.getDb_id())) {
			packagetsEmoji.add(pack);
		}
	}
	return packagetsEmoji;
}

/**
 * This is the complement of getEmoji for the same id list. For example, entries with ids 271, 5
 * and 271 give a result holding only the entry with id 5.
 */
public static List<packaget> removeOthers(List<packaget> packagetList) {
	 List<packaget> packagetList2 = new ArrayList<packaget>();
	for (packaget pack : packagetList) {
		CreateUtils.trace("",""+"remove package.getID"+pack.getDb_id()) ;
		if (!OTHERS_DB_ID.contains(pack.getDb_id())) {
			packagetList2.add(pack);
		}
	}
	return packagetList2;
}

}
