/*
 * Keeps comic drafts for the current user in the app database through one lazily created instance,
 * and still opens a per-user SharedPreferences file for older sort data. updateComic is the write
 * path: it picks insert or update by asking exists about the comic_id, and the list and data-JSON
 * helpers go through it. Database failures are caught and traced rather than thrown, so reads
 * return null or an empty list and failed writes change nothing.
 */
package com.evneren.gugu.create.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.Settings;

import java.util.ArrayList;
import java.util.List;

public class UserDraftManager {
	private static UserDraftManager instance;

	@Deprecated
	private static final String KEY_SHARED_PREFERENCE = "user_draft";

	@Deprecated
	private static final String PADDIX = "K";

	@Deprecated
	private static final String KEY_SORT = "sort";

	@Deprecated
	private static SharedPreferences mSp;

	@Deprecated
	private static String mCurrentSort;

	@Deprecated
	private static Gson mGson;

	private DBManage mDB;

	private UserDraftManager() {
		this(null);
	}

	/**
	 * Falls back to ContextUtils.getInstance() when no context is given; the preference file name
	 * is the user id followed by user_draft, giving each user a separate file.
	 */
	private UserDraftManager(Context ctx) {
		Context context = ctx;
		if (context == null) {
			context = ContextUtils.getInstance();
		}
		mDB = new DBManage(context);
		mSp = context.getSharedPreferences(Settings.getUserId() + KEY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
		mCurrentSort = mSp.getString(KEY_SORT, "");
		mGson = new Gson();
	}

	public static UserDraftManager getInstance() {
		if (instance == null) {
			instance = new UserDraftManager();
		}
		return instance;
	}

	/**
	 * Only the first of initialize or getInstance creates the object; a later initialize call
	 * ignores its context.
	 */
	public static UserDraftManager initialize(Context applicationContext) {
		if (instance == null) {
			instance = new UserDraftManager(applicationContext);
		}
		return instance;
	}

	/*
	 * CRUD (create read update delete)
	 */

	public void updateComic(comics comic) {
		CreateUtils.trace(this, "updateComic() " + comic);
		try {
			// syncIds runs before the id is read, so the existence check and the update filter
			// both use the comic_id as it stands after syncing.
			comic.syncIds();
			if (!exists(comic.getComic_id())) {
				mDB.insertTable(comic);
				CreateUtils.trace(this, "updateComic() insert success " + comic.getComic_id());
			} else {
				mDB.updateTable(comic, WhereBuilder.b("comic_id", "=", comic.getComic_id()));
				CreateUtils.trace(this, "updateComic() update success " + comic.getComic_id());
			}
		} catch (DbException e) {
			CreateUtils.trace(this, "updateComic() failed " + comic.getComic_id());
		}
	}

	public comics getComicById(int comics_id) {
		comics comic = null;
		try {
			comic = mDB.readRow(comics.class, WhereBuilder.b("comic_id", "=", comics_id));
		} catch (DbException e) {
			CreateUtils.trace(this, "getComicById() failed " + comics_id);
		}
		return comic;
	}

	private boolean exists(int comics_id) {
		// Starts true and turns false when no row matches or a DbException is thrown, so a read
		// failure makes updateComic attempt an insert.
		boolean result = true;
		try {
			CreateUtils.trace(this, "exists() " + comics_id);
			if (mDB.readTable(comics.class, WhereBuilder.b("comic_id", "=", comics_id), "comic_id", true).size() <= 0) {
				result = false;
			}
		} catch (DbException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public void deleteDraftById(int comicId) {
		Boolean result = mDB.deleteTable(comics.class, WhereBuilder.b("comic_id", "=", comicId));
		if (result) {
			CreateUtils.trace(this, "deleteDraftById() success " + comicId);
		} else {
			CreateUtils.trace(this, "deleteDraftById() failed " + comicId);
		}
	}

	public void updateDraftDataJson(int comicId, String data_json) {
		// getComicById returns null for an unknown id or a failed read, so the id must already be
		// stored or the next line throws NullPointerException.
		comics comic = getComicById(comicId);
		comic.setData_json(data_json);
		updateComic(comic);
	}

	public List<comics> getAllDraft() {
		List<comics> results;
		try {
			results = mDB.readTable(comics.class, WhereBuilder.b(), "created", true);
			CreateUtils.trace(this, "getAllDraft() success " + results.size());
		} catch (DbException e) {
			CreateUtils.trace(this, "getAllDraft() failed " + e.getLocalizedMessage());
			results = new ArrayList<comics>();
		}
		return results;
	}

	public void updateUserDrafts(List<comics> comicslist) {
		CreateUtils.trace(this, "updateUserDrafts() new list " + comicslist.size());
		for (comics comic : comicslist) {
			updateComic(comic);
		}
	}

	public void clear() {
		SharedPreferences.Editor ed = mSp.edit();
		ed.clear();
		ed.commit();
		mCurrentSort = "";
		// The singleton is not reset here, so getInstance keeps returning this object with no
		// database handle.
		mDB = null;
	}

	public boolean isEmpty() {
		return getAllDraft().isEmpty();
	}
}
