/*
 * Maps plain objects to SQLite rows by reflection, using ClassSetAndGetKeyAndValue for field
 * access and SQLGETetWritableData for the database. Unless a table name is given, the class's
 * simple name becomes the table. The table is created from the object's fields, all typed text,
 * the first time it is touched. Saves, lookups and deletes first turn the object into the shared
 * keys/values arrays, skipping empty-valued fields. Reads rebuild objects row by row through a
 * cursor callback. The database helper is built once and reused while mSqlUtile holds it.
 */
package com.evneren.gugu.create.views.android.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DataSqlLite {
	public SQLGETetWritableData mSqlUtile;
	/**
	 * The database file name and schema version are given to the helper when it is first built.
	 */
	private String DataFileName = "guguapp.db";
	private Context mConn;
	private int version = 1;
	private List<String> mInitData;
	private List<String> mUdateDta;

	public DataSqlLite(Context conn) {
		this.mConn = conn;

	}

	private String[] keys;
	private String[] values;

	/**
	 * 保存到Sqlite, List<Object> 类型必须一致, 以第一个对象的类名当作表名
	 * 
	 * @param obl
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public void saveDataObjects(List<Object> obl) throws IllegalAccessException,
			InstantiationException {
		// The table name comes from the first element only, so every element must be of the same
		// class; an empty or null list fails here, before the check below.
		saveDataObjects(obl, getTableName(obl.get(0).getClass().getName()));
	}

	/**
	 * 保存到指定表
	 * 
	 * @param obl
	 * @param tableName
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public void saveDataObjects(List<Object> obl, String tableName)
			throws IllegalAccessException, InstantiationException {
		if (obl != null && obl.size() != 0) {
			// Creates the table from the first object's fields if it is missing; this also sets
			// mSqlUtile, which saveDataObject_A uses without fetching it.
			createSqlTable(obl.get(0), tableName);

			for (Object ob : obl) {
				saveDataObject_A(ob, tableName);
			}
		}

	}

	/**
	 * 保存到Sqlite类型名为该类的类名
	 * 
	 * @param ob
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public void saveDataObject(Object ob) throws InstantiationException,
			IllegalAccessException {
		// 创建该表
		createSqlTable(ob);
		// 保存Object
		saveDataObject_A(ob);
	}

	/**
	 * 保存到指定表
	 * 
	 * @param ob
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public void saveDataObject(Object ob, String tableName)
			throws InstantiationException, IllegalAccessException {
		createSqlTable(ob, tableName);
		saveDataObject_A(ob, tableName);
	}

	/**
	 * 读取Object 按名字
	 * 
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public List<Object> getDataObject(Object ob) throws IllegalAccessException,
			InstantiationException {
		return getDataObject(ob, getTableName(ob.getClass().getName()));
	}

	/*
	 * 读取Object
	 */
	public List<Object> getDataObject(Object ob, String tableName)
			throws InstantiationException, IllegalAccessException {

		// createSqlTable returns false when it had to create the table, so a freshly created table
		// yields an empty list with no query.
		if (!createSqlTable(ob, tableName)) {
			Log.i("you", tableName + "表不存在");
			return new ArrayList<Object>();
		}
		Log.i("you", tableName + "表存在");
		mSqlUtile = getSQLSqlgeTetWritableData();
		// Fills keys and values from ob's non-empty fields; rawQuery receives these arrays along
		// with the table name.
		getObjectKeyAndValue(ob);

		Cursor cur = mSqlUtile.rawQuery(tableName, null, keys, values);

		return getCursor(ob.getClass(), cur);
	}

	/**
	 * 取得值 sql
	 * 
	 * @return
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */

	public List<Object> getDataObject(String sql, Class<?> cs)
			throws InstantiationException, IllegalAccessException {
		mSqlUtile = getSQLSqlgeTetWritableData();
		Cursor cur = mSqlUtile.rawQuery(sql);
		List<Object> obj = getCursor(cs, cur);
		// This overload closes the helper after reading; the others leave it open until close is
		// called.
		mSqlUtile.close();
		return obj;
	}

	/**
	 * 更新数据
	 */
	public void Update(String tableName, String key, String keyValu,
			String[] wherekeys, String[] whereValus) {
		// Wraps the single column/value pair into one-element arrays for the array overload.
		Update(tableName, new String[] { key }, new String[] { keyValu },
				wherekeys, whereValus);
	}

	/**
	 * 更新数据
	 */
	public void Update(String tableName, String[] keys, String[] values,
			String[] wherekeys, String[] whereValus) {
		mSqlUtile = getSQLSqlgeTetWritableData();
		mSqlUtile.update(tableName, keys, values, wherekeys, whereValus);

	}

	private List<Object> getCursor(Class<?> cs, final Cursor cur)
			throws InstantiationException, IllegalAccessException {

		// ClassSetAndGetKeyAndValue asks for each field by name; when isCreateOb is true the
		// cursor advances one row before reading.
		List<Object> objl = new ClassSetAndGetKeyAndValue(cs,
				new ClassSetAndGetKeyAndValue.OnSetCallBack() {

					@Override
					public String setCall(String name, boolean isCreateOb) {
						String data;
						if (isCreateOb) {
							if (cur.moveToNext()) {
								data = cur.getString(cur.getColumnIndex(name));
								data = data == null ? "" : data;
							} else {
								// Once rows run out, the callback returns null and closes the
								// cursor.
								data = null;
								cur.close();
							}

						} else {
							data = cur.getString(cur.getColumnIndex(name));
							// A SQL NULL column comes back as an empty string, which matches how
							// empty fields are skipped on write.
							data = data == null ? "" : data;
						}
						return data;
					}
				}).startRunDatas();

		return objl;
	}

	/**
	 * 删除一个指定 Object
	 * 
	 * @param ob
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public void deleteObject(Object ob) throws IllegalAccessException,
			InstantiationException {
		deleteObject(ob, getTableName(ob.getClass().getName()));
	}

	public void deleteObject(Object ob, String tableName)
			throws InstantiationException, IllegalAccessException {
		// Deletes only when the table already existed; otherwise the call has just created an
		// empty table.
		if (createSqlTable(ob, tableName)) {
			getObjectKeyAndValue(ob);
			mSqlUtile = getSQLSqlgeTetWritableData();
			mSqlUtile.delete(tableName, keys, values);
		}
	}

	/**
	 * 删除所有表记录
	 * 
	 * @param ob
	 */
	public void deleteAllTable(Object ob) {
		deleteAllTable(getTableName(ob.getClass().getName()));
	}

	/**
	 * 删除所有表记录
	 * 
	 * @param tableName
	 */

	public void deleteAllTable(String tableName) {
		mSqlUtile = getSQLSqlgeTetWritableData();
		// Passes an empty where clause and null arguments to the helper's delete.
		mSqlUtile.delete(tableName, "", null);
	}

	/**
	 * 保存数据库
	 * 
	 * @param ob
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	private void saveDataObject_A(Object ob) throws InstantiationException,
			IllegalAccessException {
		saveDataObject_A(ob, getTableName(ob.getClass().getName()));
	}

	/**
	 * 保存数据库
	 * 
	 * @param ob
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	private void saveDataObject_A(Object ob, String tableName)
			throws IllegalAccessException, InstantiationException {
		getObjectKeyAndValue(ob);
		// Relies on mSqlUtile already being set by createSqlTable.
		mSqlUtile.insert(tableName, keys, values);
	}

	/**
	 * 取得Object值到数组
	 * 
	 * @param ob
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	private void getObjectKeyAndValue(Object ob)
			throws InstantiationException, IllegalAccessException {
		List<String> key = new ArrayList<String>();
		List<String> value = new ArrayList<String>();
		ClassSetAndGetKeyAndValue.getObjectListKeyAndValue(ob, key, value);

		List<String> nokey = new ArrayList<String>();
		List<String> novalue = new ArrayList<String>();

		for (int i = 0; i < value.size(); i++) {
			// Fields whose value is an empty string are dropped, so they are neither written nor
			// used to match rows: with a="x" and b="", only a is kept.
			if (value.get(i).length() != 0) {
				nokey.add(key.get(i));
				novalue.add(value.get(i));
			}
		}

		String[] keys = new String[nokey.size()];
		String[] values = new String[novalue.size()];

		nokey.toArray(keys);
		novalue.toArray(values);

		// These are shared fields, so each call overwrites the arrays used by the next insert,
		// query or delete.
		this.keys = keys;
		this.values = values;
	}

	/**
	 * 根据类名创建相同名字的表列属性为该类的属性
	 **/
	private boolean createSqlTable(Object cs) {
		return createSqlTable(cs, getTableName(cs.getClass().getName()));
	}

	/**
	 * 根据Object属性创建表
	 * 
	 * @param cs
	 * @param tableName
	 *            表名
	 * @return
	 */
	private boolean createSqlTable(Object cs, String tableName) {
		// Returns true only when the table was already there; creating it returns false.
		mSqlUtile = getSQLSqlgeTetWritableData();
		// 判断该表是否存在 创建表
		if (mSqlUtile.isTableHave(tableName)) {
			return true;
		} else {
			mSqlUtile.createTable(getSqlFroCreteTable(cs, tableName));
		}

		return false;
	}

	private String getSqlFroCreteTable(Object obj) {

		return getSqlFroCreteTable(obj, getTableName(obj.getClass().getName()));
	}

	/**
	 * 取得指定Object属性创建表sql语句
	 * 
	 * @param obj
	 *            对象
	 * @param tableName
	 *            表名
	 * @return 创建表名
	 */
	private String getSqlFroCreteTable(Object obj, String tableName) {
		List<String> keyLists = new ArrayList<String>();
		try {
			ClassSetAndGetKeyAndValue.getObjectListKeyAndValue(obj, keyLists,
					null);
		} catch (InstantiationException e) {
			e.printStackTrace();
			return "";
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return "";
		}
		String sql = "";

		if (keyLists != null && keyLists.size() != 0) {
			StringBuffer sb = new StringBuffer("create table ");
			sb.append(tableName).append(" ( ");
			// Every column but the last goes through getId as "name text ,", and the last gets "
			// text )". Fields a, b, c give: create table T ( a text ,b text ,c text ). With no
			// fields the result is "".
			for (int i = 0; i < keyLists.size() - 1; i++) {
				sb.append(getId(keyLists.get(i))).append(" ,");
			}

			sb.append(keyLists.get(keyLists.size() - 1)).append(" text )");
			sql = sb.toString();
		}
		return sql;

	}

	/**
	 * 去最后一个类名效当作表名
	 * 
	 * @param name
	 * @return
	 */
	private String getTableName(String name) {
		if (name == null || name.length() == 0) {
			// A null or empty class name falls back to the current time in milliseconds as the
			// table name.
			return "" + Calendar.getInstance().getTimeInMillis();
		}
		// 46 is the char code of '.', so com.evneren.gugu.model.res becomes res.
		int msg = name.lastIndexOf(46);
		if (msg != -1) {
			name = name.substring(msg + 1, name.length());
		}
		return name;
	}

	/**
	 * 返回ID
	 * 
	 * @param name
	 * @return
	 */
	private String getId(String name) {
		return new StringBuffer(name).append(" text ").toString();
	}

	/**
	 * 返回已有的数据库操作对象, 没有则新建
	 * 
	 * @return
	 */
	private SQLGETetWritableData getSQLSqlgeTetWritableData() {
		// Builds the helper on first use only; later calls return the instance held in mSqlUtile.
		return mSqlUtile == null ? new SQLGETetWritableData(mConn,
				DataFileName, version, mInitData, mUdateDta) : mSqlUtile;
	}

	public void close() {
		if (mSqlUtile != null) {
			mSqlUtile.close();
		}

	}
}
