/*
 * Stores character records for the current user in the app database, keyed by db_id, through one
 * lazily created instance. saveCharacter is the write path, choosing insert or update from exists,
 * and updateCharacterList and updateCharacterDataJson go through it. cacheFiles reads every stored
 * character and downloads its title thumbnail into the local character-titles directory when that
 * file is missing. Database errors are caught and traced, so reads fall back to null or an empty
 * list.
 */
package com.evneren.gugu.create.manager.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.model.characters;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.string.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CharactersDataManager {
	private static CharactersDataManager instance;

	@Deprecated
	private static final String KEY_SHARED_PREFERENCE = "character_data";

	@Deprecated
	private static final String PADDIX = "K";

	@Deprecated
	private static final String KEY_SORT = "sort";

	/**
	 * Static, so it is shared by every instance and reassigned by each constructor; the file is
	 * named by the user id plus character_data.
	 */
	@Deprecated
	private static SharedPreferences mSp;

	@Deprecated
	private String mCurrentSort;

	@Deprecated
	private Gson mGson;

	private DBManage mDB;

	private CharactersDataManager() {
		this(null);
	}

	private CharactersDataManager(Context ctx) {
		Context context = ctx;
		if (context == null) {
			context = ContextUtils.getInstance();
		}
		mDB = new DBManage(context);
		mSp = context.getSharedPreferences(Settings.getUserId() + KEY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
		mCurrentSort = mSp.getString(KEY_SORT, "");
		mGson = new Gson();
	}

	public static CharactersDataManager getInstance() {
		if (instance == null) {
			instance = new CharactersDataManager();
		}
		return instance;
	}

	public static CharactersDataManager initialize(Context applicationContext) {
		if (instance == null) {
			instance = new CharactersDataManager(applicationContext);
		}
		return instance;
	}

	/*
	 * CRUD (create read update delete)
	 */

	public void saveCharacter(characters character) {
		try {
			if (!exists(character.getDb_id())) {
				mDB.insertTable(character);
				CreateUtils.trace(this, "saveCharacter() insert success " + character.getDb_id());
			} else {
				mDB.updateTable(character, WhereBuilder.b("db_id", "=", character.getDb_id()));
				CreateUtils.trace(this, "saveCharacter() update success " + character.getDb_id());
			}
		} catch (DbException e) {
			CreateUtils.trace(this, "saveCharacter() failed " + character.getDb_id());
		}
	}

	public characters getCharacterById(int character_id) {
		characters character = null;
		try {
			character = mDB.readRow(characters.class, WhereBuilder.b("db_id", "=", character_id));
		} catch (DbException e) {
			CreateUtils.trace(this, "getCharacterById() failed " + character_id);
		}
		return character;
	}

	private boolean exists(int character_id) {
		// Defaults to true and becomes false when no row matches or the read throws DbException;
		// in either case saveCharacter inserts.
		boolean result = true;
		try {
			if (mDB.readTable(characters.class, WhereBuilder.b("db_id", "=", character_id), "db_id", true).size() <= 0) {
				result = false;
			}
		} catch (DbException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public void deleteCharacterById(int character_id) {
		Boolean result = mDB.deleteTable(characters.class, WhereBuilder.b("db_id", "=", character_id));
		if (result) {
			CreateUtils.trace(this, "deleteCharacterById() success " + character_id);
		} else {
			CreateUtils.trace(this, "deleteCharacterById() failed " + character_id);
		}
	}

	public void updateCharacterDataJson(int character_id, String data_json) {
		// getCharacterById yields null for a missing id or a failed read, so the id must already
		// exist or setJson_data throws NullPointerException.
		characters character = getCharacterById(character_id);
		character.setJson_data(data_json);
		saveCharacter(character);
	}

	public void cacheFiles() {
		List<characters> list = getAllCharacters();
		int shrunkHeight = 233;
		String suffixTitle = "?imageView2/1/w/144/h/" + shrunkHeight + "/q/75";
		for (int i = 0; i < list.size(); i++) {
			String fullUrl;
			String localPath;
			File file;

			// The stored thumbnail path is reduced to its file name, which becomes the last
			// segment of both the remote URL under app/characters/titles and the local path, so a
			// file already present locally is not downloaded again.
			String realPath = list.get(i).getTitle_thumb();
			String filename = TPUtil.stripFilename(realPath);

			fullUrl = API.getQiniuServerURL() + "app/characters/titles" + File.separator + filename;
			localPath = Settings.getCharacterTitlesDirectory() + File.separator + filename;

			file = new File(localPath);
			if (!file.exists()) {
				TPUtil.downFile(fullUrl, localPath, null);
			}
		}
	}

	public List<characters> getAllCharacters() {
		List<characters> results;
		try {
			results = mDB.readTable(characters.class, WhereBuilder.b(), "created", true);
			// Guards against the database helper returning null as well as throwing, so callers
			// such as cacheFiles always get a non-null list.
			if (results == null) {
				CreateUtils.trace(this, "getAllCharacters() failed result = null");
				results = new ArrayList<characters>();
			} else {
				CreateUtils.trace(this, "getAllCharacters() success " + results.size());
			}
		} catch (DbException e) {
			CreateUtils.trace(this, "getAllCharacters() failed " + e.getLocalizedMessage());
			results = new ArrayList<characters>();
		}
		return results;
	}

	public void updateCharacterList(List<characters> characterList) {
		for (characters character : characterList) {
			saveCharacter(character);
		}
	}

	public void clear() {
		SharedPreferences.Editor ed = mSp.edit();
		ed.clear();
		ed.commit();
		mCurrentSort = null;
		// instance stays set, so getInstance afterwards returns this object with no database
		// handle and a null sort string.
		mDB = null;
	}

	@Deprecated
	public void showAllCharacter() {
		// The stored sort string is split on colons and each piece loses its first and last
		// character before parsing, so K12K yields id 12; a piece that is not numeric after
		// trimming throws NumberFormatException.
		if (!StringUtil.isEmpty(mCurrentSort)) {
			String[] sorts = mCurrentSort.split(":");
			for (String sort : sorts) {
				CreateUtils.trace(this, "showAllCharacter() key " + sort);
				int id = Integer.parseInt(sort.substring(1, sort.length() - 1));
				CreateUtils.trace(this, "showAllCharacter character " + getCharacterById(id));
			}
		}
	}
}
