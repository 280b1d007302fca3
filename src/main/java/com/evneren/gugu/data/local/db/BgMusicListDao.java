/*
 * Keeps a list of background music entries in a private SQLite table keyed by each file's absolute
 * path, and reads them back as BgMusicInfo objects. All public methods reach the database through
 * getDbHelper, which builds one shared DBHelper on first use and creates the table from its
 * onCreate callback. findAll maps each row through convert and drops entries whose file is gone.
 * The list form of saveOrUpdate empties the table before inserting, so the stored list is replaced
 * rather than merged.
 */
package com.evneren.gugu.data.local.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.media.BgMusicInfo;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.data.db.DBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BgMusicListDao {
    private static final String DB_NAME = "bg_music_list";
    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "t_bg_music_list";
    private static final String COLUMN_PATH = "path";
    private static final String COLUMN_FROM_TYPE = "from_type";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_DURATION = "duration";

    /**
     * path is the primary key, so INSERT OR REPLACE overwrites the row for an existing absolute
     * path instead of adding one.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            "(" + COLUMN_PATH + " TEXT PRIMARY KEY NOT NULL UNIQUE, "
            + COLUMN_FROM_TYPE + " INTEGER DEFAULT 0, "
            + COLUMN_DURATION + " TEXT DEFAULT \"\", "
            + COLUMN_NAME + " TEXT DEFAULT \"\", "
            + COLUMN_URL + " TEXT DEFAULT \"\")";
    /**
     * Placeholders run path, from_type, url, duration, name, and the single-entry saveOrUpdate
     * passes its arguments in that order.
     */
    private static final String SQL_SAVE_OR_UPDATE = "INSERT OR REPLACE INTO " + TABLE_NAME
            + "(" + COLUMN_PATH + ", " + COLUMN_FROM_TYPE + ", " + COLUMN_URL + ", " + COLUMN_DURATION + ", " + COLUMN_NAME + ") VALUES(?, ?, ?, ?, ?)";
    private static final String SQL_SELECT_ALL = "SELECT * FROM " + TABLE_NAME;
    private static final String SQL_DELETE_ALL = "DELETE FROM " + TABLE_NAME;

    private static DBHelper sDbHelper;

    private BgMusicListDao() {}

    /**
     * Checks for null outside the class lock and again inside it, so only one thread constructs
     * the helper.
     */
    private static DBHelper getDbHelper() {
        if (sDbHelper == null) {
            synchronized (BgMusicListDao.class) {
                if (sDbHelper == null) {
                    sDbHelper = new DBHelper(DB_NAME, DB_VERSION, new DBHelper.DbCallback() {
                        @Override
                        public void onCreate(@NonNull DBHelper helper) {
                            helper.execSQL(SQL_CREATE_TABLE);
                        }

                        @Override
                        public void onUpgrade(@NonNull DBHelper helper, int oldVersion, int newVersion) {

                        }
                    });
                }
            }
        }
        return sDbHelper;
    }

    /**
     * Gives null, not an empty list, when the table has no rows. Rows whose file is missing are
     * skipped but stay in the table.
     */
    @Nullable
    public static List<BgMusicInfo> findAll() {
        List<Map<String, String>> list = getDbHelper().query(SQL_SELECT_ALL);
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        List<BgMusicInfo> infoList = new ArrayList<>();
        for (Map<String, String> item : list) {
            BgMusicInfo info = convert(item);
            // skip entries whose music file no longer exists
            if (!FileUtils.exists(info.file)) {
                continue;
            }
            infoList.add(info);
        }
        infoList.remove(null);
        return infoList;
    }

    public static boolean deleteAll() {
        return getDbHelper().execSQL(SQL_DELETE_ALL);
    }

    /**
     * Example: with a.mp3 and b.mp3 stored, saving a list holding only c.mp3 leaves just c.mp3,
     * and an empty list leaves the table empty. The results of the single saves are ignored.
     */
    public static void saveOrUpdate(@NonNull List<BgMusicInfo> list) {
        deleteAll();
        if (!CollectionUtils.isEmpty(list)) {
            for (BgMusicInfo info : list) {
                saveOrUpdate(info);
            }
        }
    }

    public static boolean saveOrUpdate(BgMusicInfo info) {
        if (info == null) {
            return false;
        }
        // Saving two entries for the same file keeps only the later one.
        return getDbHelper().execSQL(SQL_SAVE_OR_UPDATE, info.file.getAbsolutePath(), info.fromType, info.url, info.duration, info.name);
    }

    private static BgMusicInfo convert(@Nullable Map<String, String> item) {
        if (item == null || item.isEmpty()) {
            return null;
        }
        // The stored text is parsed with 1 as the fallback argument.
        int fromType = TypeParseUtil.parseInt(item.get(COLUMN_FROM_TYPE), 1);
        File file = new File(item.get(COLUMN_PATH));
        String url = item.get(COLUMN_URL);
        String duration = item.get(COLUMN_DURATION);
        String name = item.get(COLUMN_NAME);
        return new BgMusicInfo(fromType, file, name, duration, url);
    }
}
