/*
 * Opens the named database through SQLiteOpenHelper and runs caller-supplied statement lists: the
 * init list when the database is first created, and the update list on a version upgrade.
 */
package com.evneren.gugu.create.views.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evneren.gugu.create.game.CreateUtils;

import java.util.List;

/**
 * 数据库统一管理
 */
public class SQLLite extends SQLiteOpenHelper {

	private List<String> mInitSqls;

	private List<String> mUpdateSqls;

	public SQLLite(Context context, String dataBaseName, int dataBaseVersion) {
		super(context, dataBaseName, null, dataBaseVersion);

	}

	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// setInitSQLs must be called before the database is first opened; otherwise nothing is
		// created.
		createTable(sqLiteDatabase, mInitSqls);
	}

	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int old, int news) {

		// Runs the whole update list, whatever the old and new versions are.
		createTable(sqLiteDatabase, mUpdateSqls);

	}

	public void setInitSQLs(List<String> initS) {
		this.mInitSqls = initS;
	}

	public void setUpdataSQLs(List<String> updataS) {
		this.mUpdateSqls = updataS;
	}

	/**
	 * 创建表结构
	 * 
	 * @param db
	 * @param sqls
	 */
	public void createTable(SQLiteDatabase db, List<String> sqls) {
		if (sqls == null) {
			return;
		}
		for (String s : sqls) {
			// Null or empty statements are skipped instead of being passed to execSQL.
			if (s == null || s.length() == 0) {
				continue;
			}
			CreateUtils.trace(this, "createTable() " + s);
			db.execSQL(s);
		}
	}
}
