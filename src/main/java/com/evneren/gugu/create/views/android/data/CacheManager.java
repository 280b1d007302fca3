package com.evneren.gugu.create.views.android.data;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.create.views.android.view.value.GuguPackagetGridsView;
import com.evneren.gugu.json2model.cloud.ResList;
import com.evneren.gugu.model.res;
import com.evneren.gugu.utils.TPUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源缓存类
 * 
 */
public class CacheManager {
	/**
	 * These are the names of the two preference files. Local and cloud caches are kept apart, so
	 * the same tag can hold different lists in each.
	 */
	public static final String FILE_NAME = "FILE_NAME";
	public static final String FILE_NAME_CLOUD = "FILE_NAME_CLOUD1";

	/**
	 * 取存入数据
	 * 
	 * @param tag
	 * @return
	 */
	public static String getString(String tag) {
		return GuguSharedPreferences.getInfo(tag, FILE_NAME);
	}

	/**
	 * 本地缓存
	 * 
	 * @param tag
	 * @param bgid
	 */
	public static void saveString(String tag, String bgid) {
		GuguSharedPreferences.saveInfo(tag, bgid, FILE_NAME);
	}

	/**
	 * 取存入数据(云)
	 * 
	 * @param tag
	 * @return
	 */
	public static String getStringCloud(String tag) {
		return GuguSharedPreferences.getInfo(tag, FILE_NAME_CLOUD);
	}

	/**
	 * 本地缓存(云)
	 * 
	 * @param tag
	 * @param bgid
	 */
	public static void saveStringCloud(String tag, String bgid) {
		GuguSharedPreferences.saveInfo(tag, bgid, FILE_NAME_CLOUD);
	}

	/**
	 * 返回当前缓存的资源
	 * 
	 * @param tag
	 * @return
	 */
	public static List<res> getCacheRes(String tag) {
		// Gson returns null for a missing or empty string, so callers must handle a null list.
		String resjson = CacheManager.getString(tag);
		Type type = new TypeToken<List<res>>() {
		}.getType();
		Gson gson = new Gson();
		List<res> jsonVos = gson.fromJson(resjson, type);
		return jsonVos;
	}

	/**
	 * 添加一个新的资源到缓存中
	 * 
	 * @param newres
	 */
	public static void saveCacheRes(res newres, String tag) {
		List<res> resList = getCacheRes(tag);

		if (resList == null) {
			resList = new ArrayList<res>();
		}
		// If an entry with the same db_id is already cached, the cache is left unchanged.
		for (int i = 0; i < resList.size(); i++) {
			res res = resList.get(i);
			if (res.getDb_id() == newres.getDb_id()) {
				return;
			}
		}
		// Once the list holds exactly mNeedHeadNum entries, the new one goes at the end and the
		// first (oldest) is dropped. With a cap of 10, it grows to 11 and is cut back to 10. Below
		// the cap, new entries are appended at the end.
		int length = GuguPackagetGridsView.mNeedHeadNum;
		if (resList.size() == length) {
			resList.add(newres);
			resList.remove(0);
		} else {
			resList.add(newres);
		}
		Gson gson = new Gson();
		String s = gson.toJson(resList);
		saveString(tag, s);

	}

	/**
	 * 添加一个新的资源到缓存中(云)
	 * 
	 * @param newres
	 */
	public static void saveCloudCacheRes(ResList newres, String tag) {
		List<ResList> resList = getCloudCacheRes(tag);

		if (resList == null) {
			resList = new ArrayList<ResList>();
		}
		for (int i = 0; i < resList.size(); i++) {
			ResList res1 = resList.get(i);
			Log.e("res1.getRes_id()", res1.getRes_id() + "id"
					+ newres.getRes_id());
			// A matching res_id blocks the add when either thumbnail is empty or both are equal.
			// The same id with a different thumbnail is added again.
			if (res1.getRes_id() == newres.getRes_id()) {
				if (TPUtil.isStrEmpty(res1.getThumbnail())
						|| TPUtil.isStrEmpty(newres.getThumbnail())) {
					return;
				}
				Log.e("res1.getThumbnail()", res1.getThumbnail() + "==="
						+ newres.getThumbnail());

				if (res1.getThumbnail().equals(newres.getThumbnail())) {
					return;
				}
			}
		}
		// The cloud cache has a fixed cap of 10, trimmed the same way as the local cache.
		int length = 10;
		if (resList.size() == length) {
			resList.add(newres);
			resList.remove(0);
		} else {
			resList.add(newres);
		}
		Gson gson = new Gson();
		String s = gson.toJson(resList);
		saveStringCloud(tag, s);

	}

	/**
	 * 返回当前缓存的资源(云)
	 * 
	 * @param tag
	 * @return
	 */
	public static List<ResList> getCloudCacheRes(String tag) {
		String resjson = CacheManager.getStringCloud(tag);
		Type type = new TypeToken<List<ResList>>() {
		}.getType();
		Gson gson = new Gson();
		List<ResList> jsonVos = gson.fromJson(resjson, type);
		return jsonVos;
	}

}
