/*
 * Wraps one xUtils DbUtils handle on the SQLite file guguapp.db. Generic read, insert, update and
 * delete helpers pass straight through to it, while the read-history helpers keep one row per
 * content type, work id and user. The public add methods delete the matching older row, save the
 * new one, then post a ReadHistoryChangeEvent on the default EventBus. History queries filter on
 * the user id that SettingsManagement returns at call time. A schema version change wipes the
 * database, but the read history rows are saved again on a pool thread.
 */
package com.evneren.gugu.common.db;

import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.ThreadPoolUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.movie.Movie;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.home.event.ReadHistoryChangeEvent;
import com.evneren.gugu.modules.user.domain.ReadHistory;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DBManage {

    private static final String DATA_SQL_NAME = "guguapp.db";
    private static DBManage dbManage;
    /**
     * Shared handle used by every method. The upgrade path sets it to the listener's handle before
     * saving history again, because that re-save goes through addReadHistory, which reads this
     * field.
     */
    private  DbUtils _dao;


    /**
     * Double-checked creation under the class lock, so concurrent first calls build one instance
     * and later calls skip the lock.
     */
    public static DBManage getInstance() {
        if(dbManage==null){
            synchronized (DBManage.class) {
                if (dbManage==null) {
                    dbManage = new DBManage();
                }
            }
        }
        return dbManage;
    }

    private DBManage() {
        DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(GuGuContextUtil.getApplication());
        daoConfig.setDbName(DATA_SQL_NAME);
        // Changing this version runs the upgrade listener below on devices that hold an older
        // stored version.
        daoConfig.setDbVersion(12);
        daoConfig.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                // A downgrade or an equal version does nothing here.
                if (oldVersion < newVersion) {
                    try {
                        // Rows are read before dropDb because dropping removes every table,
                        // ReadHistory included, and only the ReadHistory table is recreated here.
                        List allHistory = db.findAll(ReadHistory.class);
                        db.dropDb();
                        // History is saved again only if the table was created and there was
                        // something to keep; if the create fails, the old history is lost.
                        if (createTable(db, ReadHistory.class)) {
                            if (allHistory != null && !allHistory.isEmpty()) {
                                _dao = db;
                                saveAllHistories(allHistory);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the read, drop or create is logged and swallowed, so the
                        // constructor still goes on to create the handle.
                        CreateUtils.traceError(this, "update db fail", e);
                    }
                }
            }
        });
        _dao = DbUtils.create(daoConfig);
    }

    /**
     * Runs the CREATE TABLE built for the entity, then any extra statement the entity declares for
     * after creation. Returns false and logs on any failure instead of throwing.
     */
    private boolean createTable(DbUtils db, Class entity) {
        try {
            db.execNonQuery(SqlInfoBuilder.buildCreateTableSqlInfo(db, entity));
            String execAfterTableCreated = TableUtils.getExecAfterTableCreated(entity);
            if (!TextUtils.isEmpty(execAfterTableCreated)) {
                db.execNonQuery(execAfterTableCreated);
            }
        } catch (Exception e) {
            CreateUtils.traceError(this, "create table fail:" + entity.getName(), e);
            return false;
        }
        return true;
    }

    /**
     * A null whereBuilder returns every row unordered and ignores orderByColumn. Otherwise rows
     * are filtered and, when orderByColumn is non-null, sorted by it, descending if desc is true.
     */
    public <T> List<T> readTable(Class<T> entity, WhereBuilder whereBuilder, String orderByColumn, boolean desc) throws DbException {
        if (whereBuilder == null){
            return _dao.findAll(entity);
        }
        if (orderByColumn != null) {
            return _dao.findAll(Selector.from(entity).where(whereBuilder).orderBy(orderByColumn, desc));
        }
        return _dao.findAll(Selector.from(entity).where(whereBuilder));
    }

    public DbUtils getDAO() {
        return _dao;
    }

    /**
     * Returns the first matching row. A DbException reaches the caller, unlike in readObject.
     */
    public <T> T readRow(Class<T> entity, WhereBuilder whereBuilder) throws DbException {
        return _dao.findFirst(Selector.from(entity).where(whereBuilder));
    }

    /**
     * Like readRow, but a DbException is printed and swallowed and null is returned.
     */
    public <T> T readObject(Class<T> entity, WhereBuilder whereBuilder) {
        try {
            return readRow(entity, whereBuilder);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public <T> void insertTable(T entity) throws DbException {
        _dao.save(entity);
    }

    /**
     * True means no DbException was thrown, whether or not any row matched. A null whereBuilder
     * goes to the single-argument delete overload.
     */
    public <T> boolean deleteTable(Class<T> entity, WhereBuilder whereBuilder) {
        try {
            if (whereBuilder == null) {
                _dao.delete(entity);
            } else {
                _dao.delete(entity, whereBuilder);
            }
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Success means no DbException. A null whereBuilder uses the entity-only update overload;
     * otherwise rows matching the builder are updated from the entity.
     */
    public <T> boolean updateTable(T entity, WhereBuilder whereBuilder) {
        try {
            if (whereBuilder == null) {
                _dao.update(entity);
            } else {
                _dao.update(entity, whereBuilder);
            }
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes every row of the table; false means a DbException was caught and printed.
     */
    public <T> boolean deleteAll(Class<T> entity) {
        try {
            _dao.deleteAll(entity);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }
    ///////////////  ReadHistory ////////////////////////////

    public List<ReadHistory> getRecentReadHistory() {
        // Returns the current user's history newest first by time, capped at 50 rows. On any
        // exception it reports to Bugly and returns null, so callers must handle null rather than
        // an empty list.
        try{
            return _dao.findAll(Selector.from(ReadHistory.class)
                    .where("readerID", "=", SettingsManagement.getUserId())
                    .orderBy("time", true)
                    .limit(50));
        }catch (Exception e){
            CrashReport.postCatchedException(e);
            CreateUtils.traceError(this, e.getLocalizedMessage(), e);
        }
        return null;
    }

    //------------------- 漫画 观看记录
    public void addReadComicHistory(Comics comic) {
        // The event is posted after the save, and it is posted even when parsing yields null, in
        // which case nothing is saved.
        ReadHistory readHistory = ReadHistory.parseComic(comic);
        addReadHistory(readHistory);
        EventBus.getDefault().post(new ReadHistoryChangeEvent(readHistory));
    }

    public ReadHistory findComicReadHistory(String worksID) {
        // Type 0 marks comic rows; the comic serial lookup below uses the same code.
        return findReadHistoryByWorksID(0, worksID);
    }

    public ReadHistory findLastComicSerialsReadHistory(String groupID) {
        return findLastReadHistoryInGroup(0, groupID);
    }


    //------------------- 动画观看记录
    public void addReadMovieHistory(Movie movie, String groupID) {
        // Movie rows use type 4 in every query in this class.
        ReadHistory readHistory =  ReadHistory.parseMovie(movie, groupID);
        addReadHistory(readHistory);
        EventBus.getDefault().post(new ReadHistoryChangeEvent(readHistory));
    }

    public ReadHistory findLastMovieSerialsReadHistory(String groupID) {
        return findLastReadHistoryInGroup(4, groupID);
    }

    public ReadHistory findMovieSingleReadHistory(String movieID) {
        return findReadHistoryByWorksID(4, movieID);
    }

    /**
     * Removes the current user's type 4 row for this movie id. Errors are only printed, and no
     * event is posted.
     */
    public void deleteMovieSingleReadHistory(String movieID) {
        try {
            _dao.delete(ReadHistory.class, WhereBuilder
                    .b("type", "=", 4)
                    .and("worksID", "=", movieID)
                    .and("readerID", "=", SettingsManagement.getUserId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //------------------- 短剧 观看记录
    public void addReadDramaHistory(String actSerialID) {
        // Drama rows use type 2 in the lookups below.
        ReadHistory readHistory =  ReadHistory.parseDrama(actSerialID);
        addReadHistory(readHistory);
        EventBus.getDefault().post(new ReadHistoryChangeEvent(readHistory));
    }

    public ReadHistory findDramaReadHistory(String actSerialID) {
        return findReadHistoryByWorksID(2, actSerialID);
    }

    public ReadHistory findLastDramaSerialsReadHistory(String groupID) {
        return findLastReadHistoryInGroup(2, groupID);
    }
    // ////////////////////////////////////////////////////////

    /**
     * 添加阅读记录
     */
    private void addReadHistory(ReadHistory readHistory) {
        // Null rows are skipped silently.
        if (readHistory == null) {
            return;
        }
        try {
            // 删除同一作品的旧记录后重新保存
            _dao.delete(ReadHistory.class, WhereBuilder.b("type", "=", readHistory.getType())
                    .and("worksID", "=", readHistory.getWorksID())
                    .and("readerID", "=", SettingsManagement.getUserId()));
            // Delete-then-save stops repeated views of the same work from piling up as separate
            // rows.
            _dao.saveOrUpdate(readHistory);

        }catch(Exception e){
            // Failures go to Bugly and the trace log and the caller is not told. A save that fails
            // after the delete leaves no row for that work.
            CrashReport.postCatchedException(e);
            CreateUtils.traceError(this, e.getLocalizedMessage(), e);
        }
    }


    /**
     * Returns the first row for the given type and work id for the current user, or null on any
     * exception.
     */
    private ReadHistory findReadHistoryByWorksID(int type, String worksID) {
        try {
            return _dao.findFirst(Selector.from(ReadHistory.class)
                        .where("type", "=", type)
                        .and("worksID", "=", worksID)
                        .and("readerID", "=", SettingsManagement.getUserId()));
        }catch(Exception e){
            CrashReport.postCatchedException(e);
            CreateUtils.traceError(this, e.getLocalizedMessage(), e);
        }
        return null;
    }

    /**
     * Returns the newest row by time within a group of the given type for the current user, or
     * null on any exception.
     */
    private ReadHistory findLastReadHistoryInGroup(int type, String groupID) {
        try {
            return _dao.findFirst(Selector
                    .from(ReadHistory.class)
                    .where("type", "=", type)
                    .and("groupID", "=", groupID)
                    .and("readerID", "=", SettingsManagement.getUserId())
                    .orderBy("time", true));
        }catch(Exception e){
            CrashReport.postCatchedException(e);
            CreateUtils.traceError(this, e.getLocalizedMessage(), e);
        }
        return null;
    }

    /**
     * Runs on the shared pool, so it returns before the rows are written. Each row goes through
     * addReadHistory, which replaces any existing row and posts no event.
     */
    private void saveAllHistories(final List<ReadHistory> readHistories) {
        CreateUtils.trace(this, "saveAllHistories() new list ".concat(String.valueOf(readHistories.size())));
        ThreadPoolUtil.getInstatnce().execute(new Runnable() {
            @Override
            public void run() {
                for (ReadHistory history : readHistories) {
                    addReadHistory(history);
                }
            }
        });
    }
}
