/*
 * Keeps a local SQLite history of published comics and movies, one row per publish event, in two
 * tables of a lazily opened database. Every public method first gets the shared DBHelper through
 * getDbHelper. If that helper could not be created, the method does nothing, or returns an empty
 * list. Save methods insert rows; find methods read them back by work id, newest first. Update and
 * delete then match a row again by its work id and publish time together, so callers must pass the
 * publish time exactly as it was read back.
 */
package com.evneren.gugu.data.local.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.history.PublishComicHistoryEntity;
import com.evneren.gugu.data.model.history.PublishMovieHistoryEntity;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.data.db.DBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublishHistoryDao {

    /**
     * Passed to DBHelper with DB_NAME; raising it makes onUpgrade run, which only re-creates
     * missing tables.
     */
    private static final int DB_VERSION = 1;

    private static final String DB_NAME = "publish_history";

    //table name
    private static final String TABLE_COMIC = "t_publish_comic";
    private static final String TABLE_MOVIE = "t_publish_movie";

    //column name
    private static final String WORK_ID = "work_id";
    private static final String WORK_TITLE = "work_title";
    private static final String WORK_JSON = "work_json";
    private static final String WORK_IMAGE = "work_image";
    private static final String WORK_COVER_MUSIC_URL = "work_cover_music_url";
    private static final String WORK_COVER_JSON = "work_cover_json";
    private static final String WORK_COVER_MOTION_JSON = "work_cover_motion_json";
    private static final String STYLE_ID = "style_id";
    private static final String WORK_GROUP_ID = "work_group_id";
    private static final String WORK_AUTHOR_SAY = "work_author_say";
    private static final String HAS_VR_BLOCK = "has_vr_block";
    private static final String IS_FREE = "is_free";
    private static final String PUBLISH_TYPE = "publish_type";
    private static final String PUBLISH_TIME = "publish_time";
    private static final String HAS_SCENE_CHAT = "has_scene_chat";
    private static final String WORD_NUM = "word_num";
    private static final String SCENE_NUM = "scene_num";
    private static final String ACTION_NUM = "action_num";
    private static final String BLOCK_SIZE = "block_size";
    private static final String MOTION_JSON = "motion_json";
    private static final String IS_MOTION_EDIT = "is_motion_edit";

    /**
     * Neither table has a primary key, so several rows may share a work id. Because publish_time
     * is NOT NULL, every insert must supply a time. Both plain comic rows and motion comic rows
     * live in this table; the motion columns hold their defaults on rows written by
     * saveComicPublish.
     */
    private static final String SQL_CREATE_COMIC_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_COMIC + "(" +
            WORK_ID + " TEXT NOT NULL, " +
            WORK_TITLE + " TEXT, " +
            WORK_JSON + " TEXT, " +
            WORK_IMAGE + " TEXT, " +
            WORK_GROUP_ID + " TEXT, " +
            WORK_AUTHOR_SAY + " TEXT, " +
            HAS_VR_BLOCK + " INTEGER DEFAULT 0, " +
            IS_FREE + " INTEGER DEFAULT 0, " +
            BLOCK_SIZE + " INTEGER DEFAULT 0, " +
            MOTION_JSON + " TEXT, " +
            IS_MOTION_EDIT + " INTEGER DEFAULT 0, " +
            PUBLISH_TIME + " INTEGER NOT NULL, " +
            PUBLISH_TYPE + " INTEGER" +
            ")";

    /**
     * Movie rows have their own cover, style and count columns but no motion_edit or vr flag, so
     * the comic and movie column sets differ.
     */
    private static final String SQL_CREATE_MOVIE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MOVIE + "(" +
            WORK_ID + " TEXT NOT NULL, " +
            WORK_TITLE + " TEXT, " +
            WORK_IMAGE + " TEXT, " +
            WORK_JSON + " TEXT, " +
            WORK_COVER_MUSIC_URL + " TEXT, " +
            WORK_COVER_JSON + " TEXT, " +
            WORK_COVER_MOTION_JSON + " TEXT, " +
            STYLE_ID + " TEXT, " +
            WORD_NUM + " INTEGER DEFAULT 0, " +
            SCENE_NUM + " INTEGER DEFAULT 0, " +
            ACTION_NUM + " INTEGER DEFAULT 0, " +
            WORK_GROUP_ID + " TEXT, " +
            WORK_AUTHOR_SAY + " TEXT, " +
            IS_FREE + " INTEGER DEFAULT 0, " +
            HAS_SCENE_CHAT + " INTEGER DEFAULT 0, " +
            PUBLISH_TIME + " INTEGER NOT NULL, " +
            PUBLISH_TYPE + " INTEGER" +
            ")";


    /**
     * Eleven placeholders, bound positionally by saveComicPublish. Columns left out here
     * (motion_json, is_motion_edit) take their declared default or NULL.
     */
    private static final String SQL_SAVE_COMIC = "INSERT INTO " + TABLE_COMIC +
            "(" + WORK_ID + ", " + WORK_TITLE + ", " + WORK_JSON + ", " +
            WORK_IMAGE + ", " + WORK_GROUP_ID + ", " + WORK_AUTHOR_SAY + ", " +
            HAS_VR_BLOCK + ", " + IS_FREE + ", " + BLOCK_SIZE + ", " +
            PUBLISH_TIME + ", " + PUBLISH_TYPE + ")" +
            " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Returns at most the 50 most recent publish rows for one work id; older rows stay in the
     * table but are never read.
     */
    private static final String SQL_FIND_COMIC = "SELECT * FROM " + TABLE_COMIC +
            " WHERE " + WORK_ID + " =? ORDER BY " + PUBLISH_TIME + " DESC LIMIT 50";

    /**
     * The WHERE clause needs both the id and the old time, so it changes only the rows with
     * exactly that stored publish_time. If two rows share both values, both change.
     */
    private static final String SQL_UPDATE_COMIC_TIME = "UPDATE " + TABLE_COMIC + " SET " + PUBLISH_TIME
            + " = ? WHERE " + WORK_ID + " = ? AND " + PUBLISH_TIME + " = ?";

    private static final String SQL_DEL_COMIC = "DELETE FROM " + TABLE_COMIC + " WHERE " + WORK_ID +
            " = ? AND " + PUBLISH_TIME + " = ?";

    private static final String SQL_SAVE_MOVIE = "INSERT INTO " + TABLE_MOVIE +
            "(" + WORK_ID + ", " + WORK_TITLE + " , " + WORK_IMAGE + " , " + WORK_JSON + " , "
            + WORK_COVER_MUSIC_URL + ", " + WORK_COVER_JSON + ", " + WORK_COVER_MOTION_JSON + ", " + STYLE_ID + ", "
            + WORD_NUM + ", " + SCENE_NUM + ", " + ACTION_NUM + ", "
            + WORK_GROUP_ID + ", " + WORK_AUTHOR_SAY + ", " + IS_FREE + ", " + HAS_SCENE_CHAT + ", "
            + PUBLISH_TIME + ", " + PUBLISH_TYPE + ")" +
            " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String SQL_FIND_MOVIC = "SELECT * FROM " + TABLE_MOVIE +
            " WHERE " + WORK_ID + " =? ORDER BY " + PUBLISH_TIME + " DESC LIMIT 50";

    private static final String SQL_UPDATE_MOVIE_TIME = "UPDATE " + TABLE_MOVIE + " SET " + PUBLISH_TIME +
            " = ? WHERE " + WORK_ID + " = ? AND " + PUBLISH_TIME + " = ?";

    private static final String SQL_DEL_MOVIE = "DELETE FROM " + TABLE_MOVIE + " WHERE " + WORK_ID +
            " = ? AND " + PUBLISH_TIME + " = ?";

    /**
     * Writes into the comic table without publish_type, which therefore stays NULL for motion
     * comic rows.
     */
    private static final String SQL_SAVE_MOTION_COMIC = "INSERT INTO " + TABLE_COMIC + "("
            + WORK_ID + ", " + WORK_TITLE + ", " + WORK_IMAGE + ", "
            + MOTION_JSON + ", " + IS_MOTION_EDIT + ", " + PUBLISH_TIME + ")" +
            " VALUES(?, ?, ?, ?, ?, ?)";

    private PublishHistoryDao() {
    }

    /**
     * Cached once created. The field is volatile so the unlocked first check in getDbHelper sees a
     * fully built helper.
     */
    private static volatile DBHelper sDbHelper;

    /**
     * Returns null when opening the database threw SQLiteFullException. Because the field then
     * stays null, the next call tries to create the helper again.
     */
    @Nullable
    private static DBHelper getDbHelper() {
        if (sDbHelper == null) {
            // Double-checked locking: the second null test stops two threads that both passed the
            // first test from building two helpers.
            synchronized (UseHistoryDao.class) {
                if (sDbHelper == null) {
                    try {
                        sDbHelper = new DBHelper(DB_NAME, DB_VERSION, new DBHelper.DbCallback() {
                            @Override
                            public void onCreate(@NonNull DBHelper helper) {
                                helper.execSQL(SQL_CREATE_COMIC_TABLE);
                                helper.execSQL(SQL_CREATE_MOVIE_TABLE);
                            }

                            @Override
                            public void onUpgrade(@NonNull DBHelper helper, int oldVersion, int newVersion) {
                                // CREATE TABLE IF NOT EXISTS leaves existing tables and their rows
                                // as they are, so an upgrade only adds tables that are missing and
                                // never alters columns.
                                helper.execSQL(SQL_CREATE_COMIC_TABLE);
                                helper.execSQL(SQL_CREATE_MOVIE_TABLE);

                            }
                        });
                    } catch (SQLiteFullException e) {
                        // The failure is only logged; the null result makes every caller skip its
                        // work.
                        LogUtils.e(e);
                    }
                }
            }
        }
        return sDbHelper;
    }

    /**
     * Inserts a new history row every time it is called; earlier rows for the same work id are
     * kept. The boolean flags are stored through parseBoolToInt as integers.
     */
    public static void saveComicPublish(String workId, String workTitle, String workJson, String workImage,
                                        int blockCount, String groupId, String authorSay, boolean hasVrBlock, boolean isFree,
                                        long time, int type) {
        if (getDbHelper() != null) {
            DBHelper db = getDbHelper();
            db.execSQL(SQL_SAVE_COMIC, workId, workTitle, workJson, workImage, groupId, authorSay,
                    db.parseBoolToInt(hasVrBlock), db.parseBoolToInt(isFree), blockCount, time, type);
        }
    }

    /**
     * Marks the row as motion-edited by storing the converted value of true. The regular comic
     * fields (json, group, flags, block size, type) are left at their defaults.
     */
    public static void saveMotionComicPublish(String workId, String workTitle, String workImage,
                                              String motionJson, long time) {
        if (getDbHelper() != null) {
            DBHelper db = getDbHelper();
            db.execSQL(SQL_SAVE_MOTION_COMIC, workId, workTitle, workImage, motionJson, db.parseBoolToInt(true) ,time);
        }
    }

    /**
     * Moves a publish event to the current time. The entity's own publishTime is not changed here,
     * so calling this again with the same entity matches no row unless the caller refreshes it.
     */
    public static void updateComicPublishTimeToNow(PublishComicHistoryEntity entity) {
        if (getDbHelper() != null) {
            getDbHelper().execSQL(SQL_UPDATE_COMIC_TIME, System.currentTimeMillis(), entity.getWorkId(), entity.getPublishTime());
        }
    }

    /**
     * Deletes only the rows whose work id and publish time both equal the entity's values; if the
     * time was altered since the read, nothing is deleted.
     */
    public static void deleteComicPublish(PublishComicHistoryEntity entity) {
        if (getDbHelper() != null) {
            getDbHelper().execSQL(SQL_DEL_COMIC, entity.getWorkId(), entity.getPublishTime());
        }
    }

    /**
     * Returns a new mutable list when the helper exists. Otherwise it returns
     * Collections.emptyList(), which cannot be added to, so callers should not modify the result.
     */
    @NonNull
    public static List<PublishComicHistoryEntity> findComicById(String workId) {
        if (getDbHelper() != null) {
            List<PublishComicHistoryEntity> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = getDbHelper().rawQuery(SQL_FIND_COMIC, workId);
                // Checking the count first keeps the do/while from reading a row from an empty
                // cursor, since the loop body runs before moveToNext is tested.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        PublishComicHistoryEntity entity = new PublishComicHistoryEntity();
                        entity.setWorkId(getDbHelper().getColumnString(cursor, WORK_ID));
                        entity.setWorkTitle(getDbHelper().getColumnString(cursor, WORK_TITLE));
                        entity.setWorkJson(getDbHelper().getColumnString(cursor, WORK_JSON));
                        entity.setWorkImage(getDbHelper().getColumnString(cursor, WORK_IMAGE));
                        entity.setGroupId(getDbHelper().getColumnString(cursor, WORK_GROUP_ID));
                        entity.setAuthorSay(getDbHelper().getColumnString(cursor, WORK_AUTHOR_SAY));
                        // Only this column is read with an explicit fallback of false; the other
                        // boolean reads use the helper's two-argument form.
                        entity.setHasVrBlock(getDbHelper().getColumnBool(cursor, HAS_VR_BLOCK, false));
                        entity.setFree(getDbHelper().getColumnBool(cursor, IS_FREE));
                        entity.setBlockCount(getDbHelper().getColumnInt(cursor, BLOCK_SIZE));
                        entity.setMotionEdit(getDbHelper().getColumnBool(cursor, IS_MOTION_EDIT));
                        entity.setMotionJson(getDbHelper().getColumnString(cursor, MOTION_JSON));
                        entity.setPublishTime(getDbHelper().getColumnLong(cursor, PUBLISH_TIME));
                        entity.setPublishType(getDbHelper().getColumnInt(cursor, PUBLISH_TYPE));
                        list.add(entity);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // Any error while reading stops the loop. The rows read so far are still returned,
                // so a failure looks like a shorter history.
                LogUtils.e(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            // Up to 50 entities, in the query's newest-first order.
            return list;
        }
        return Collections.emptyList();
    }

    /**
     * Arguments are bound positionally in the column order of SQL_SAVE_MOVIE, not in this method's
     * parameter order. motionJson, voiceJson, musicJson and tempId go into the cover music url,
     * cover json, cover motion json and style id columns, in that order.
     */
    public static void saveMoviePublishString(String groupId, String workId, String workTitle, String workImage,
                                              String motionJson, String voiceJson, String musicJson,
                                              String tempId, String authorSay, String workJson,
                                              int type, int wordNum, int sceneNum, int actionNum,
                                              boolean hasSceneChat, boolean isFree, long time) {
        if (getDbHelper() != null) {
            DBHelper db = getDbHelper();
            // Seventeen values for seventeen placeholders; adding a column means changing the SQL
            // string and this argument list together.
            db.execSQL(SQL_SAVE_MOVIE, workId, workTitle, workImage, workJson,
                    motionJson, voiceJson, musicJson, tempId, wordNum, sceneNum, actionNum, groupId, authorSay,
                    db.parseBoolToInt(isFree), db.parseBoolToInt(hasSceneChat),
                    time, type);
        }
    }

    /**
     * Same matching rule as the comic version: the entity's current publishTime must equal the
     * stored value, and the entity itself keeps the old time afterwards.
     */
    public static void updateMoviePublishTimeToNow(PublishMovieHistoryEntity entity) {
        if (getDbHelper() != null) {
            getDbHelper().execSQL(SQL_UPDATE_MOVIE_TIME, System.currentTimeMillis(), entity.getWorkId(), entity.getPublishTime());
        }
    }

    /**
     * Removes the movie history rows that match both the work id and the publish time of the
     * entity.
     */
    public static void delMoviePublish(PublishMovieHistoryEntity entity) {
        if (getDbHelper() != null) {
            getDbHelper().execSQL(SQL_DEL_MOVIE, entity.getWorkId(), entity.getPublishTime());
        }
    }

    /**
     * Mirrors findComicById for the movie table, with the same limit of 50, the same newest-first
     * order, and the same behaviour on errors and on a missing helper.
     */
    @NonNull
    public static List<PublishMovieHistoryEntity> findMovieById(String workId) {
        if (getDbHelper() != null) {
            List<PublishMovieHistoryEntity> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                // Reads each stored column back into the entity, including the cover, style and
                // count columns that only the movie table has.
                cursor = getDbHelper().rawQuery(SQL_FIND_MOVIC, workId);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        PublishMovieHistoryEntity entity = new PublishMovieHistoryEntity();
                        entity.setWorkId(getDbHelper().getColumnString(cursor, WORK_ID));
                        entity.setWorkTitle(getDbHelper().getColumnString(cursor, WORK_TITLE));
                        entity.setWorkJson(getDbHelper().getColumnString(cursor, WORK_JSON));
                        entity.setWorkImage(getDbHelper().getColumnString(cursor, WORK_IMAGE));
                        entity.setWorkCoverMusicUrl(getDbHelper().getColumnString(cursor, WORK_COVER_MUSIC_URL));
                        entity.setWorkCoverJson(getDbHelper().getColumnString(cursor, WORK_COVER_JSON));
                        entity.setWorkCoverMotionJson(getDbHelper().getColumnString(cursor, WORK_COVER_MOTION_JSON));
                        entity.setStyleId(getDbHelper().getColumnString(cursor, STYLE_ID));
                        entity.setWordNum(getDbHelper().getColumnInt(cursor, WORD_NUM));
                        entity.setSceneNum(getDbHelper().getColumnInt(cursor, SCENE_NUM));
                        entity.setActionNum(getDbHelper().getColumnInt(cursor, ACTION_NUM));
                        entity.setGroupId(getDbHelper().getColumnString(cursor, WORK_GROUP_ID));
                        entity.setAuthorSay(getDbHelper().getColumnString(cursor, WORK_AUTHOR_SAY));
                        entity.setFree(getDbHelper().getColumnBool(cursor, IS_FREE));
                        entity.setHasSceneChat(getDbHelper().getColumnBool(cursor, HAS_SCENE_CHAT));
                        entity.setPublishTime(getDbHelper().getColumnLong(cursor, PUBLISH_TIME));
                        entity.setPublishType(getDbHelper().getColumnInt(cursor, PUBLISH_TYPE));
                        list.add(entity);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return list;
        }
        // This empty list cannot be modified, unlike the list returned when the database is
        // available.
        return Collections.emptyList();
    }
}
