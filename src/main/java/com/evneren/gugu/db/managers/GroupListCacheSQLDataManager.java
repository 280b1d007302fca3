/*
 * Stores and reads GroupOrderListInfo rows in a local table keyed by comic_id, through one shared
 * instance. initialize() must run before getInstance() returns anything but null: it opens a
 * DBManage on the given context and creates the table if it is missing. save() picks insert or
 * update by first checking whether the comic_id exists. get() and delete() act on one comic_id,
 * and getAll() returns every row ordered by group_index. clear() drops the instance, so a later
 * initialize() builds a new one.
 */
package com.evneren.gugu.db.managers;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.model.GroupOrderListInfo;
import com.evneren.gugu.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 组环列表排序数据
 */
public class GroupListCacheSQLDataManager {
	
	private DBManage mDB;
	private static GroupListCacheSQLDataManager instance;
	
	/**
	 * With a null context the instance falls back to ContextUtils.getInstance(), so
	 * initialize(null) still opens the database.
	 */
	private GroupListCacheSQLDataManager(Context ctx) {
		if (ctx == null) {
			ctx = ContextUtils.getInstance();
		}
		mDB = new DBManage(ctx);
	}
	
	/**
	 * 
	 * @return instance or null(no initialize has been called yet)
	 */
	public static GroupListCacheSQLDataManager getInstance() {
    	return instance;
    }
    
    /**
     * Initialize. it will be singleton.
     */
	public static GroupListCacheSQLDataManager initialize(Context applicationContext) {
		// Only the first call builds the instance, and later calls ignore their context argument.
		if (instance == null) {
			instance = new GroupListCacheSQLDataManager(applicationContext);
			instance.createDataCaches();
		}
		return instance;
	}
	
	private void createDataCaches() {
		try {
			// A DbException here is printed and swallowed, so initialize() still returns the
			// instance even if the table could not be created.
			if (!mDB.getDAO().tableIsExist(GroupOrderListInfo.class)) {
				mDB.getDAO().createTableIfNotExist(GroupOrderListInfo.class);
				Log.d("DBManage", "createDataCaches() GroupOrderListInfo success");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Insert or update the data
	 * @param info
	 */
	public void save(GroupOrderListInfo info){
		try {
			// If the existence check itself fails, exists() returns false and an insert is tried.
			// A DbException from either branch is only traced with the id and is never rethrown.
			if (!exists(info.getComic_id())) {
				mDB.insertTable(info);
				CreateUtils.trace(this, "save() insert success " + info.getComic_id());
			} else {
				mDB.updateTable(info,WhereBuilder.b("comic_id","=",info.getComic_id()));
				CreateUtils.trace(this, "save() update success " + info.getComic_id());
			}
		} catch (DbException e) {
			CreateUtils.trace(this, "save() failed " + info.getComic_id());
		}
	}
	
	public GroupOrderListInfo get(int comicId) {
		GroupOrderListInfo info = null;
		try {
			// Returns null when the read throws a DbException, so callers must handle a null
			// result.
			info = mDB.readRow(GroupOrderListInfo.class, WhereBuilder.b("comic_id","=",comicId));
		} catch (DbException e) {
			CreateUtils.trace(this, "get() failed " + comicId);
		}
		return info;
	}
	
	/**
	 * 根据id查询是否存在
	 * @param id
	 * @return
	 */
	private boolean exists(String id){
		boolean flag = true;
		try {
			List<GroupOrderListInfo> list = mDB.readTable(GroupOrderListInfo.class, WhereBuilder.b("comic_id","=",id), "comic_id",true);
			// The result is true when at least one row matches. Any DbException turns it into
			// false.
			flag = list.size()>0;
		} catch (DbException e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
		
	}
	
	public void delete(int comicId) {
		Boolean isSuccess = mDB.deleteTable(GroupOrderListInfo.class, WhereBuilder.b("comic_id","=",comicId));
        if(isSuccess){
        	CreateUtils.trace(this, "delete() success " + comicId);
        } else {
        	CreateUtils.trace(this, "delete() failed " + comicId);
        }
	}
	
	public List<GroupOrderListInfo> getAll() {
		List<GroupOrderListInfo> dataList = null;
		 try {
			 // An empty WhereBuilder matches every row, sorted by group_index. On failure an empty
			 // list is returned instead of null.
			 dataList = mDB.readTable(GroupOrderListInfo.class, WhereBuilder.b(),"group_index", true);
			 CreateUtils.trace(this, "getAll() success " + dataList.size());
		 } catch (DbException e){
			 CreateUtils.trace(this, "getAll() failed " + e.getLocalizedMessage());
			 dataList = new ArrayList<GroupOrderListInfo>();
		 }
		 return dataList;
	}
	
	public void updateAll(List<GroupOrderListInfo> list) {
		// Each item goes through its own save(), so rows missing from the list stay in the table.
		// A failure on one item is traced and the loop goes on.
		for(GroupOrderListInfo it : list) {
			save(it);
		}
	}
	
	public void clear() {
		// After this the instance cannot be used: every method dereferences mDB. The singleton is
		// dropped so that initialize() builds a new one.
		mDB = null;
		instance = null;
	}
}
