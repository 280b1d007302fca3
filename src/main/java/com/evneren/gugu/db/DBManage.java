/*
 * Wraps an xUtils DbUtils database for the app's content tables. It creates and migrates their
 * schema, answers the sticker and category queries the UI needs as lists of maps, and imports
 * content packages. An import starts in createResources, which copies a zip to a temp file, unzips
 * it on the shared thread pool and posts IMPORT_CATEOGRY to _handler. While _zip is set, each
 * handled message makes nextImport start the next insert step; that step's pool task reads one
 * extracted JSON file, writes its rows in one transaction and posts the code of the following
 * step. The steps run in a fixed order (category, resatom, resatomtag, res, package, packageres,
 * binding), and IMPORT_COMPLETE triggers cleanUp and onImportComplete. Database work runs on pool
 * threads, while chaining and callbacks run on the thread whose Looper the handler was built on.
 */
package com.evneren.gugu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.interfaces.IDBImportDelegate;
import com.evneren.gugu.model.GeTui;
import com.evneren.gugu.model.category;
import com.evneren.gugu.model.characters;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.create.binding;
import com.evneren.gugu.model.news;
import com.evneren.gugu.model.packageres;
import com.evneren.gugu.model.packaget;
import com.evneren.gugu.model.res;
import com.evneren.gugu.model.resatom;
import com.evneren.gugu.model.resatomtag;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.ThreadPoolUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipException;

public class DBManage {

    /**
     * Receives progress, per-message, error and completion calls, and every use checks for null.
     * nextImport is only reached when a callback is set, so an import with no callback stops after
     * the unzip message.
     */
    private IDBImportDelegate _callBack;
    private Context _ctx;
    /**
     * Running total of msg.arg1 over all handled messages. A full import adds 10+10+5+5+5+5+10 =
     * 50, and nothing in the class resets it.
     */
    private int downloadedSize = 0;
    /**
     * Set by the two-argument createResources and cleared by cleanUp. While it is true, the
     * handler turns each step's message into the start of the next step via nextImport.
     */
    private boolean _zip = false;
    /**
     * DAO for the database named Constants.DATA_SQL_NAME. It stays null if the constructor got a
     * null context, and clear sets it back to null.
     */
    public DbUtils _dao;
    /**
     * Built in the constructor and bound to that thread's Looper, so setMessage calls made from
     * pool threads are handled there.
     */
    public Handler _handler;
    /**
     * Scratch state for readTable(String parentid), which resets both at the start of each call;
     * concurrent calls on different threads would share them.
     */
    private int currIndex = 0;
    private String category_id = "";
    /**
     * Holds the flag passed to the three-argument createResources.
     */
    private boolean isClose = true;
    /**
     * Directory in which the insert steps look for their extracted <entity>.json files.
     */
    private String path = Constants.EXTRACTED_DATA_JSON_PATH + File.separator;

    public static final int[] BASE_ADDON_IDS = {198,7,231,232,271,273,275,326};
    /**
     * Linear scan of BASE_ADDON_IDS. For example, 7 gives true and 8 gives false; the boxed result
     * is never null.
     */
    public static Boolean isPackageIdBaseAddon(int id) {
        Boolean result = false;

        for (int i = 0; i < BASE_ADDON_IDS.length; i++) {
            if (id == BASE_ADDON_IDS[i]) {
                result = true;
                break;
            }
        }

        return result;
    }

    public IDBImportDelegate getCallBack() {
        return _callBack;
    }

    /**
     * Set this before an import starts, since the handler chains steps only while a callback is
     * present.
     */
    public void setCallBack(IDBImportDelegate value) {
        _callBack = value;
    }

    public DbUtils getDAO() {
        return _dao;
    }

    /**
     * Maps each finished step's code to the progress to report and the next insert to start. For
     * example, IMPORT_RES reports 60 and starts insertPackage, whose task later posts
     * IMPORT_PACKAGE. The catch only sees exceptions thrown on this thread while a step is being
     * started, not failures inside the pool tasks.
     */
    private void nextImport(Message msg) {
        try {
            if (msg.what == Constants.IMPORT_CATEOGRY) {
                onProgress(30);
                insertCategory(Constants.IMPORT_RESATOM);
            } else if (msg.what == Constants.IMPORT_RESATOM) {
                onProgress(40);
                insertResatom(Constants.IMPORT_RESATOMTAG);
            } else if (msg.what == Constants.IMPORT_RESATOMTAG) {
                onProgress(50);
                insertResatomtag(Constants.IMPORT_RES);
            } else if (msg.what == Constants.IMPORT_RES) {
                onProgress(60);
                insertRes(Constants.IMPORT_PACKAGE);
            } else if (msg.what == Constants.IMPORT_PACKAGE) {
                onProgress(70);
                // The chain passes no packageInfo, so package rows are stored exactly as parsed.
                insertPackage(Constants.IMPORT_PACKAGERES, null);
            } else if (msg.what == Constants.IMPORT_PACKAGERES) {
                onProgress(80);
                insertPackageres(Constants.IMPORT_BINDING);
            } else if (msg.what == Constants.IMPORT_BINDING) {
                onProgress(90);
                // Binding is the last step; its IMPORT_COMPLETE message is also what makes the
                // handler call cleanUp.
                insertBinding(Constants.IMPORT_COMPLETE);
            } else if (msg.what == Constants.IMPORT_COMPLETE) {
                onProgress(100);
            } else if (msg.what == Constants.IMPORT_ERROR) {
                if (_callBack != null) {
                    _callBack.onImportError(null);
                }
            }
        } catch (Exception e) {
            if (_callBack != null) {
                _callBack.onImportError(e);
            }
        }
    }

    /**
     * The steps report 30 to 90 in tens, and completion reports 100.
     */
    private void onProgress(int value) {
        if (_callBack != null) {
            _callBack.onImportProgress(value);
        }
    }
    /**
     * Has three outcomes. Going to 24 from below 20 drops all content tables and rebuilds them
     * through initDataSchema. Going to 24 or later from 20 to 24 only recreates comics and GeTui
     * and prunes package rows. Any other pair does nothing. For example, 18→24 rebuilds, 22→25
     * takes the light path, and 18→25 changes nothing.
     */
    public void migrateDataSchema(int oldVer, int newVer) {
        if(!(newVer==24&&oldVer<20)){
            if(newVer>=24&&oldVer>=20&&oldVer<=24){
            	try {
            		
            		CreateUtils.trace(this, "migrateDataSchema==");
        			// createComics and createGeTui drop their tables first, so comics and GeTui
        			// rows are lost on this path.
        			createComics();
        			createGeTui();
        			deletePackagetItemIdIsNull();
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
            }
        	
            return;
        }
        CreateUtils.trace(this, "migrateDataSchema() migrating from 15 below.");

        try {
            // Each table is dropped only if present. news and comics are not in this list, but
            // initDataSchema's createNews and createComics drop and recreate them anyway.
            if (_dao.tableIsExist(GeTui.class)) {
                _dao.dropTable(GeTui.class);
                CreateUtils.trace(this, "migrateDataSchema() dropped getui table.");
            }
            if (_dao.tableIsExist(characters.class)) {
                _dao.dropTable(characters.class);
                CreateUtils.trace(this, "migrateDataSchema() dropped characters table.");
            }
            if (_dao.tableIsExist(res.class)) {
                _dao.dropTable(res.class);
                CreateUtils.trace(this, "migrateDataSchema() dropped res table.");
            }
            if (_dao.tableIsExist(resatom.class)) {
                _dao.dropTable(resatom.class);
                CreateUtils.trace(this, "migrateDataSchema() dropped resatom table.");
            }
            if (_dao.tableIsExist(resatomtag.class)) {
                _dao.dropTable(resatomtag.class);
                CreateUtils.trace(this, "migrateDataSchema() dropped resatomtag table.");
            }
            if (_dao.tableIsExist(packageres.class)) {
                _dao.dropTable(packageres.class);
                CreateUtils.trace(this, "migrateDataSchema() dropped packageres table.");
            }
            if (_dao.tableIsExist(packaget.class)) {
                _dao.dropTable(packaget.class);
                CreateUtils.trace(this, "migrateDataSchema() dropped packaget table.");
            }
            if (_dao.tableIsExist(binding.class)) {
                _dao.dropTable(binding.class);
                CreateUtils.trace(this, "migrateDataSchema() dropped binding table.");
            }
            if (_dao.tableIsExist(category.class)) {
                _dao.dropTable(category.class);
                CreateUtils.trace(this, "migrateDataSchema() dropped category table.");
            }
            // initDataSchema builds only when the category table is missing, which the category
            // drop above ensures. A DbException from any drop jumps to the catch, which skips the
            // rebuild and leaves the remaining tables as they were.
            initDataSchema();
        } catch (DbException ed) {
            ed.printStackTrace();
        }
    }

    /**
     * Deletes package rows whose item_id is null while keeping the row with id 1; a DbException is
     * only printed.
     */
    private void deletePackagetItemIdIsNull(){
    	CreateUtils.trace(this, "deletePackagetItemIdIsNull==");
    	try {
    		CreateUtils.trace(this, "deletePackagetItemIdIsNull=delete=");
    		_dao.delete(packaget.class, WhereBuilder.b("id", "<>",1)
    				.and("item_id", "=", null));
    	} catch (DbException e) {
    		
    		e.printStackTrace();
    		CreateUtils.trace(this, "deletePackagetItemIdIsNull=DbException=");
    	}
    	
    	
    }
    /**
     * Runs only when the category table is missing, so a database that already has it is left
     * untouched. It creates every table, then seeds category rows from the bundled
     * SQLs/category.json asset; other files in that folder are ignored.
     */
    public void initDataSchema() {
        try {
            if (!_dao.tableIsExist(category.class)) {
                Log.d("DBManage", "initDataSchema() create tables");

                createNews();
                createGeTui();
                createCategory();
                createResatomTag();
                createResatom();
                createRes();
                createPackageRes();
                // Unlike the other create methods, createPackage does not drop first, so package
                // rows that still exist survive the rebuild.
                createPackage();
                createBinding();
                createComics();
                createCharacters();

                String[] parts = _ctx.getAssets().list("SQLs");

                for (String item : parts) {
                    // A DbException from the seed import is logged and the loop goes on; an
                    // IOException from listing assets ends the method through the outer catch.
                    try {
                        if (item.equals("category.json")) {
                            importAssetJSON(item, category.class);
                        }
                    } catch (DbException ignored) {
                        Log.d("DBManage", "initDataSchema() exception");
                    }
                }
            }
        } catch (DbException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same handle the insert steps use for their transactions.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        return _dao.getDatabase();
    }

    /**
     * A null context returns early and leaves _ctx, _dao and _handler null, so every other method
     * would throw NullPointerException. The object must be built on a thread with a Looper,
     * because the no-argument Handler constructor binds to the current thread's Looper.
     */
    public DBManage(Context ctx) {
        if (ctx == null) {
            return;
        }
        _ctx = ctx;
        DbUtils.DaoConfig dbConf = new DbUtils.DaoConfig(ctx);
        dbConf.setDbName(Constants.DATA_SQL_NAME);
        _dao = DbUtils.create(dbConf);

        _handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // arg1 carries each step's weight (10 or 5), and the weights are summed into
                // downloadedSize.
                int newsize = msg.arg1;
                downloadedSize += newsize;

                // The callback sees every message first; only after that, and only during a zip
                // import, is the next step started.
                if (_callBack != null) {
                    _callBack.onImportMessageHandle(msg);
                    if (_zip) {
                        nextImport(msg);
                    }
                }

                // nextImport has already reported 100 by now. cleanUp runs before
                // onImportComplete, so the callback already sees _zip cleared and the temp zip
                // deleted.
                if (msg.what == Constants.IMPORT_COMPLETE) {
                	
                    cleanUp();
                    if (_callBack != null) {
                        _callBack.onImportComplete();
                    }
                }
            }
        };
    }

    /**
     * Dropping first means every call empties the GeTui table before recreating it.
     */
    private void createGeTui() {
        try {
            _dao.dropTable(GeTui.class);

            if (!_dao.tableIsExist(GeTui.class)) {
                _dao.createTableIfNotExist(GeTui.class);
            }
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Uses the same drop-then-create pattern, so calling it discards all stored comics rows.
     */
    public void createComics(){
    	try {
    		_dao.dropTable(comics.class);
    		
    		if(!_dao.tableIsExist(comics.class)){
    			_dao.createTableIfNotExist(comics.class);
    		}
    	} catch (DbException ex) {
    		ex.printStackTrace();
    	}
    }
    /**
     * Drop-then-create, so every stored character row is discarded.
     */
    public void createCharacters(){
    	try{
    		_dao.dropTable(characters.class);
    		
    		if(!_dao.tableIsExist(characters.class)){
    			_dao.createTableIfNotExist(characters.class);
    			Log.d("DBManage", "createCharacters() success");
    		}
    	}catch(DbException ex){
    		ex.printStackTrace();
    	}
    }
    /**
     * Drop-then-create, so every stored news row is discarded.
     */
    public void createNews(){
    	try{
    		_dao.dropTable(news.class);
    		
    		if(!_dao.tableIsExist(news.class)){
    			_dao.createTableIfNotExist(news.class);
    			Log.d("DBManage", "createNews() success");
    		}
    	}catch(DbException ex){
    		ex.printStackTrace();
    	}
    }
    /**
     * The unique index over (subject_id, dependant_id, dependant_res_id) is what insertBinding
     * relies on to reject repeats. Creating it right after the drop cannot clash with an old
     * index, because SQLite removes a table's indexes along with the table.
     */
    private void createBinding() {
        try {
            _dao.dropTable(binding.class);

            if (!_dao.tableIsExist(binding.class)) {
                _dao.createTableIfNotExist(binding.class);
                Log.d("DBManage", "createBinding() success");
            }

            // The table name is written out here, so it must match the name the DAO gives the
            // binding table; otherwise execNonQuery fails and the error is only printed.
            String sql = "CREATE UNIQUE INDEX binding_subject_depres ON com_evneren_gugu_model_create_binding (subject_id,dependant_id,dependant_res_id)";
            _dao.execNonQuery(sql);
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The unique db_id index makes a repeated db_id fail on insert, in addition to the checkCount
     * lookups in importAssetJSON and insertCategory.
     */
    private void createCategory() {
        try {
            _dao.dropTable(category.class);

            if (!_dao.tableIsExist(category.class)) {
                _dao.createTableIfNotExist(category.class);
                Log.d("DBManage", "createCategory() success");
            }
            String sql = "CREATE UNIQUE INDEX category_dbid ON com_evneren_gugu_model_category (db_id)";
            _dao.execNonQuery(sql);
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drop, recreate and a unique db_id index, so a res row with a repeated db_id fails on insert.
     */
    private void createRes() {
        try {
            _dao.dropTable(res.class);

            if (!_dao.tableIsExist(res.class)) {
                _dao.createTableIfNotExist(res.class);
                Log.d("DBManage", "createRes() success");
            }
            String sql = "CREATE UNIQUE INDEX res_dbid ON com_evneren_gugu_model_res (db_id)";
            _dao.execNonQuery(sql);
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern for resatomtag, with a unique index on db_id.
     */
    private void createResatomTag() {
        try {
            _dao.dropTable(resatomtag.class);

            if (!_dao.tableIsExist(resatomtag.class)) {
                _dao.createTableIfNotExist(resatomtag.class);
                Log.d("DBManage", "createResatomTag() success");
            }

            String sql = "CREATE UNIQUE INDEX resatomtag_dbid ON com_evneren_gugu_model_resatomtag (db_id)";
            _dao.execNonQuery(sql);
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern for resatom, with a unique index on db_id.
     */
    private void createResatom() {
        try {
            _dao.dropTable(resatom.class);

            if (!_dao.tableIsExist(resatom.class)) {
                _dao.createTableIfNotExist(resatom.class);
                Log.d("DBManage", "createResatom() success");
            }

            String sql = "CREATE UNIQUE INDEX resatom_dbid ON com_evneren_gugu_model_resatom (db_id)";
            _dao.execNonQuery(sql);
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * No drop and no index, so existing package rows are kept and repeated db_ids are stopped only
     * by checkCount in insertPackage.
     */
    private void createPackage() {
        try {
            if (!_dao.tableIsExist(packaget.class)) {
                _dao.createTableIfNotExist(packaget.class);
                Log.d("DBManage", "createPackage() success");
            }
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The unique index is on the (package_id, res_id) pair, not db_id. A second row linking the
     * same package and resource fails on insert even when its db_id is new.
     */
    private void createPackageRes() {
        try {
            _dao.dropTable(packageres.class);

            if (!_dao.tableIsExist(packageres.class)) {
                _dao.createTableIfNotExist(packageres.class);
                Log.d("DBManage", "createPackageRes() success");
            }

            String sql = "CREATE UNIQUE INDEX packageres_dbid ON com_evneren_gugu_model_packageres (package_id,res_id)";
            _dao.execNonQuery(sql);
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the asset SQLs/<assetJSON> into one string, parses it into cls objects and inserts
     * them in one transaction, skipping any whose db_id is already stored. A read error is logged
     * and the method returns without touching the database.
     */
    private void importAssetJSON(String assetJSON, Class cls) throws DbException {
        BufferedReader br = null;
        String json = null;

        String entityName = assetJSON.replace(".json", "");

        try {
            br = new BufferedReader(new InputStreamReader(_ctx.getAssets().open("SQLs" + File.separator + assetJSON)));
            String line;
            StringBuilder buff = new StringBuilder();
            while ((line = br.readLine()) != null) {
                // Line breaks are kept, so the parser sees the text as it was written.
                buff.append(line + "\n");
            }
            json = buff.toString();
        } catch (IOException io_ex) {
            Log.e("DBManage", "importAssetJSON() io exception " + io_ex);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioCloseEx) {
                    Log.e("DBManage", "importAssetJSON() close reader exception " + ioCloseEx);
                }
            }
        }

        if (json == null) {
            return;
        }

        // Parsing happens before beginTransaction, so anything the parser throws leaves no
        // transaction open.
        List list_data = JSONHelper.getList(json, cls);
        SQLiteDatabase _db = _dao.getDatabase();
        _db.beginTransaction();
        try {
            int duplicates = 0;
            for (int i = 0; i < list_data.size(); i++) {
                // Only category rows supply a db_id. Items of any other class are checked with
                // db_id 0, so one stored row with db_id 0 would make every item count as a
                // duplicate.
                int dbid = 0;
                Object r = list_data.get(i);

                if (category.class.isInstance(r)) {
                    category c = (category)r;
                    dbid = c.getDb_id();
                }

                if (!checkCount(cls, dbid)) {
                    try {
                        // A failed insert is logged and skipped. The transaction continues because
                        // SQLite undoes only the failing statement.
                        _dao.execNonQuery(SqlInfoBuilder.buildInsertSqlInfo(_dao, r));
                    } catch (DbException ex) {
                        Log.e("DBManage", "insertCategory() exception " + ex.getLocalizedMessage());
                    }
                } else {
                    duplicates++;
                }
            }
            Log.d("DBManage", "importAssetJSON() duplicates skipped " + duplicates);
            // Success is marked even when some inserts failed, so the rows that did insert are
            // committed.
            _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
        }

        Log.d("DBManage", "importAssetJSON() successfully " + entityName + " parsed " + list_data.size());
    }

    /**
     * Maps an entity name to a model object. "package" is read as "packaget", and only "category"
     * is parsed, with Gson; any other name, or a null element, gives null.
     */
    private Object createDataFromJson(JsonElement jre, String entityname) {
        Object data = null;
        
        String entityName = entityname.equals("package") ? "packaget" : entityname;
        
        if (jre != null) {
            if (entityName.equals("category")) {
                Gson gson = new Gson();
                category c = gson.fromJson(jre, category.class);
                data = c;
            }
        }

        return data;
    }

    /**
     * Runs the asset sql/<assetSQL> one statement at a time. Lines are appended with no separator
     * until a line whose trimmed text ends in ';', then the buffer runs with every ';' removed.
     * For example, "CREATE TABLE t" and " (a INT);" become "CREATE TABLE t (a INT)". Text after
     * the last ';' never runs, and a DbException stops the script and reaches the caller.
     */
    private void importAssetSQL(String assetSQL) throws DbException {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(_ctx.getAssets().open("sql/" + assetSQL)));
            String line;
            String buff = "";

            while ((line = br.readLine()) != null) {
                buff += line;
                if (line.trim().endsWith(";")) {
                    _dao.execNonQuery(buff.replace(";", ""));
                    buff = "";
                }
            }
        } catch (IOException io_ex) {
            Log.e("DBManage", "importAssetSQL() exception " + assetSQL);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioCloseEx) {
                    Log.e("DBManage", "importAssetSQL() exception " + assetSQL);
                }
            }
        }
    }

    /**
     * With no condition it returns all rows and ignores str and desc. With a condition, str names
     * the column to order by and desc picks the direction; a null str leaves the order to the
     * database.
     */
    public <T> List<T> readTable(Class<T> cls, WhereBuilder searchInfo, String str, boolean desc) throws DbException {
        List<T> list = null;

        if (searchInfo == null) {
            list = _dao.findAll(cls);
        } else {
            if (str == null) {
                list = _dao.findAll(Selector.from(cls).where(searchInfo));
            } else {
                list = _dao.findAll(Selector.from(cls).where(searchInfo).orderBy(str, desc));
            }
        }
        return list;
    }

    public <T> T readRow(Class<T> cls, WhereBuilder searchInfo) throws DbException {

        // Returns the first row that matches searchInfo, in whatever order findFirst reads it.
        return _dao.findFirst(Selector.from(cls).where(searchInfo));
    }

    public String[] getTags(String partid) throws DbException {
        // Binds partid as a parameter and returns the tag column of every matching row. The array
        // is sized from getCount, so it holds exactly the rows read.
        String sql = "select tag from resatomtag where resatom_id = ?";

        Cursor cursor = _dao.execQuery(new SqlInfo(sql, partid));
        String[] tags;
        try {
            tags = new String[cursor.getCount()];
            int i = 0;

            while (cursor.moveToNext()) {
                tags[i] = cursor.getString(cursor.getColumnIndex("tag"));
                i++;
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }

        return tags;
    }

    /**
     * Expands category ids to themselves plus their direct children. It returns the db_id of every
     * category whose parent_id or own db_id is in the list; if nothing matches, it returns the
     * input array itself.
     */
    public String[] readTable(String[] categroyid) throws DbException {
        String _ids = "";
        List<Object> args = new ArrayList<Object>();

        for (String db_id : categroyid) {
            // Adds one placeholder per id; for example, {"3","5"} builds ",?,?", which is trimmed
            // to "?,?" below.
            _ids += ",?";
            args.add(db_id);
        }
        // Both IN lists reuse the same placeholders, so the arguments are bound twice:
        // {"3","5","3","5"}.
        List<Object> allArgs = new ArrayList<Object>(args);
        allArgs.addAll(args);

        // An empty input leaves _ids empty, and substring(1) throws
        // StringIndexOutOfBoundsException before any query runs.
        String sql = "select * from category a where a.parent_id in (" + _ids.substring(1) + ") or a.db_id in (" + _ids.substring(1) + ")";

        Cursor cursor = null;
        String[] cid = null;
        try {
            cursor = _dao.execQuery(new SqlInfo(sql, allArgs.toArray()));
            cid = new String[cursor.getCount()];
            int i = 0;

            while (cursor.moveToNext()) {
                cid[i] = cursor.getString(cursor.getColumnIndex("db_id"));
                i++;
            }
            // Falls back to the caller's own ids, so a lookup with no matching categories still
            // returns something to search by.
            if (cursor.getCount() == 0) {
                cid = categroyid;
            }
        }finally{
        	IOUtils.closeQuietly(cursor);
        }

        return cid;
    }

    /**
     * Returns the resatom rows it selects as maps keyed by column name, with every value read as a
     * string. A DbException from the query is printed and gives an empty list.
     */
    public List<HashMap<String, Object>> readTable(Class<resatom> cls, WhereBuilder searchInfo) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        String sql = "select a.data,a.is_animated,a.frames,a.fps,a.res_id,a.db_id,a.category_id,a.tag,a.code,a.bound_x,a.bound_y,a.default_x,a.default_y,a.filename from resatom a where a.res_id = " + cls;

        if (searchInfo != null) {
            // Wrapping the value in ';' and '%' matches it as one whole entry of the ';'-separated
            // subject_id list.
            sql += " and a.subject_id like '%;" + searchInfo + ";%'";
        }

        Cursor cursor = null;
        try {
            cursor = _dao.execQuery(sql);
            Log.w("sql", sql);
            while (cursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("category_id", cursor.getString(cursor.getColumnIndex("category_id")));
                map.put("filename", cursor.getString(cursor.getColumnIndex("filename")));
                map.put("tag", cursor.getString(cursor.getColumnIndex("tag")));
                map.put("bound_x", cursor.getString(cursor.getColumnIndex("bound_x")));
                map.put("bound_y", cursor.getString(cursor.getColumnIndex("bound_y")));
                map.put("default_x", cursor.getString(cursor.getColumnIndex("default_x")));
                map.put("default_y", cursor.getString(cursor.getColumnIndex("default_y")));
                map.put("res_id", cursor.getString(cursor.getColumnIndex("res_id")));
                map.put("code", cursor.getString(cursor.getColumnIndex("code")));
                map.put("db_id", cursor.getString(cursor.getColumnIndex("db_id")));
                map.put("data", cursor.getString(cursor.getColumnIndex("data")));
                map.put("is_animated", cursor.getString(cursor.getColumnIndex("is_animated")));
                map.put("frames", cursor.getString(cursor.getColumnIndex("frames")));
                map.put("fps", cursor.getString(cursor.getColumnIndex("fps")));

                list.add(map);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
        	IOUtils.closeQuietly(cursor);
        }

        return list;
    }

    /**
     * The id argument picks the key: 0 matches res_id exactly, 1 matches codes that start with
     * stickerSearch, and any other value matches rows in that category or in a category whose
     * parent_id it is. Optional subject and tag filters narrow the result, and each row becomes a
     * map of its fourteen columns as strings.
     */
    public List<HashMap<String, Object>> readTable(String stickerSearch,int id, String[] tag, String subid) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        // The left join to category supplies parent_id for the third mode, and distinct drops
        // repeats the join could add.
        String sql = "select distinct a.data,a.is_animated,a.frames,a.fps,a.res_id,a.db_id,a.category_id,a.tag,a.code,a.bound_x,a.bound_y,a.default_x,a.default_y,a.filename from resatom a left join category f on f.db_id = a.category_id ";

        List<Object> args = new ArrayList<Object>();
        if(id == 0){
        	sql += " where a.res_id = ?";
        	args.add(stickerSearch);
        }else if(id == 1){
        	sql += " where a.code like ?";
        	args.add(stickerSearch + "%");
        }else {
        	sql += " where (a.category_id = ? or f.parent_id = ?)";
        	args.add(stickerSearch);
        	args.add(stickerSearch);
        }
        
        if (subid != null) {
            sql += " and a.subject_id like ?";
            // subject_id holds ';'-separated ids, so "%;7;%" matches ";3;7;9;" but not ";17;".
            args.add("%;" + subid + ";%");
        }

        String _tag = "";
        // Tags filter only when no subject id is given. tag[0] is the sex part, and "all" expands
        // to "male;female;".
        if (tag != null && subid == null) {
            if (tag[0].equals("all")) {
                _tag += "male;female;";
            } else {
                _tag += tag[0] + ";";
            }

            // Two entries give a LIKE match with tag[1] anywhere after the sex part:
            // {"male","hat"} binds "%male;%;hat;%". Otherwise tag[2] and tag[1] are appended in
            // that order for an exact match, so {"male","a","b"} binds "male;b;a;". An array of
            // length 1 throws ArrayIndexOutOfBoundsException at tag[2].
            if (tag.length == 2) {
                _tag += "%;" + tag[1] + ";";
                sql += " and a.tag like ?";
                args.add("%" + _tag + "%");
            } else {
                _tag += tag[2] + ";";
                _tag += tag[1] + ";";
                sql += " and a.tag = ?";
                args.add(_tag);
            }
        }
        Log.w("sql", sql);
        Cursor cursor = null;
        try {
            cursor = _dao.execQuery(new SqlInfo(sql, args.toArray()));
            while (cursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("category_id", cursor.getString(cursor.getColumnIndex("category_id")));
                map.put("filename", cursor.getString(cursor.getColumnIndex("filename")));
                map.put("tag", cursor.getString(cursor.getColumnIndex("tag")));
                map.put("bound_x", cursor.getString(cursor.getColumnIndex("bound_x")));
                map.put("bound_y", cursor.getString(cursor.getColumnIndex("bound_y")));
                map.put("default_x", cursor.getString(cursor.getColumnIndex("default_x")));
                map.put("default_y", cursor.getString(cursor.getColumnIndex("default_y")));
                map.put("res_id", cursor.getString(cursor.getColumnIndex("res_id")));
                map.put("code", cursor.getString(cursor.getColumnIndex("code")));
                map.put("db_id", cursor.getString(cursor.getColumnIndex("db_id")));
                map.put("data", cursor.getString(cursor.getColumnIndex("data")));
                map.put("is_animated", cursor.getString(cursor.getColumnIndex("is_animated")));
                map.put("frames", cursor.getString(cursor.getColumnIndex("frames")));
                map.put("fps", cursor.getString(cursor.getColumnIndex("fps")));

                list.add(map);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
        	IOUtils.closeQuietly(cursor);
        }

        return list;
    }

    /**
     * Rows arrive sorted by category_id, and only the first row of each run with the same
     * category_id is kept, giving one entry per category. currIndex and category_id are fields
     * that are reset at the start of each call, so every call takes the currIndex == 0 branch for
     * its first row.
     */
    public List<HashMap<String, Object>> readTable(String parentid) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        // Each resatom and package link gives its own row, so a category can produce several
        // consecutive rows. Ordering by category_id keeps those rows together, and the thumbnail,
        // name and created values come from the first row of each run.
        String sql = "select distinct a.bythumbnailx2,a.category_id,p.name,p.created from resatom a left join category f on f.db_id = a.category_id left join packageres ps on ps.res_id = a.res_id left join package p on p.db_id = ps.package_id where f.parent_id = ? order by a.category_id";
        currIndex = 0;
        category_id = "";

        Log.w("sql", sql);
        Cursor cursor = null;
        try {
            cursor = _dao.execQuery(new SqlInfo(sql, parentid));
            while (cursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                if (currIndex == 0) {
                    category_id = cursor.getString(cursor.getColumnIndex("category_id"));
                    currIndex++;
                    map.put("thumbnailX2", cursor.getString(cursor.getColumnIndex("bythumbnailx2")));
                    map.put("db_id", cursor.getString(cursor.getColumnIndex("category_id")));
                    map.put("created", cursor.getString(cursor.getColumnIndex("created")));
                    map.put("name", cursor.getString(cursor.getColumnIndex("name")));
                    list.add(map);
                    continue;
                }

                if (!category_id.equals(cursor.getString(cursor.getColumnIndex("category_id")))) {
                    map.put("thumbnailX2", cursor.getString(cursor.getColumnIndex("bythumbnailx2")));
                    map.put("db_id", cursor.getString(cursor.getColumnIndex("category_id")));
                    map.put("created", cursor.getString(cursor.getColumnIndex("created")));
                    map.put("name", cursor.getString(cursor.getColumnIndex("name")));
                    list.add(map);
                }
                // Updated on every row, so each comparison is with the row just before it.
                category_id = cursor.getString(cursor.getColumnIndex("category_id"));

                currIndex++;
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
        	IOUtils.closeQuietly(cursor);
        }

        return list;
    }

    /**
     * Lists thumbnails and res_ids of resatoms in category s_id, always excluding category 111.
     * For emoticons only the category itself is searched. Otherwise a second query over its child
     * categories is joined with UNION ALL, so the same res_id can appear twice in the list.
     */
    public List<HashMap<String, Object>> readTable(int page, String s_id, String[] tag, String subid, boolean isEmoticon, String sex) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        String sql1 ="";
        String sql = "";
        List<Object> args = new ArrayList<Object>();
        List<Object> args1 = new ArrayList<Object>();
        // Two argument lists are kept so the child query's arguments can follow the first query's,
        // matching the placeholder order after UNION ALL.
        if (isEmoticon) {
            sql = "select distinct a.bythumbnailx2,a.res_id from resatom a "
            		+ "left join category f on f.db_id = a.category_id  where a.category_id = ?";
            args.add(s_id);
        } else {
        	sql = "select distinct a.bythumbnailx2,a.res_id from resatom a "
        			+"left join category f on f.db_id = a.category_id  "
        			+"where a.category_id = ?";
        	args.add(s_id);
        	sql1 = "select distinct a.bythumbnailx2,a.res_id from resatom a "
        			+"left join category f on f.db_id = a.category_id  "
        			+"where f.parent_id = ?";
        	args1.add(s_id);
            
        }
        sql += " and a.category_id <> 111";
        sql1+=" and a.category_id <> 111";

        Log.w("sql", sql);
        // The subject filter applies only outside emoticons and is added to both halves.
        if (subid != null && !isEmoticon) {
            sql += " and a.subject_id like ?";
            sql1 += " and a.subject_id like ?";
            args.add("%;" + subid + ";%");
            args1.add("%;" + subid + ";%");
        }

        String _tag = "";
        // Unlike the sticker query above, tag needs at least three entries here; {"all","a","b"}
        // binds "male;female;b;a;" for an exact match.
        if (tag != null) {
            if (tag[0].equals("all")) {
                _tag += "male;female;";
            } else {
                _tag += tag[0] + ";";
            }

            _tag += tag[2] + ";";
            _tag += tag[1] + ";";
            sql += " and a.tag = ?";
            sql1 += " and a.tag = ?";
            args.add(_tag);
            args1.add(_tag);
        }

        // sex adds a name filter to both halves; any value other than male or female adds none.
        if (sex != null && sex.equals("male")) {
            sql += " and (a.name like '%_t_%' or a.name like '%_m_%')";
            sql1 += " and (a.name like '%_t_%' or a.name like '%_m_%')";
        } else if (sex != null && sex.equals("female")) {
            sql += " and (a.name like '%_t_%' or a.name like '%_f_%')";
            sql1 += " and (a.name like '%_t_%' or a.name like '%_f_%')";
        }
        // args1 goes last because all of sql1's placeholders come after sql's in the combined
        // statement.
        if(!isEmoticon) {
        	sql+=" UNION ALL "+sql1;
        	args.addAll(args1);
        }
        
        Log.w("sql", sql);
        Cursor cursor = null;
        try {
            cursor = _dao.execQuery(new SqlInfo(sql, args.toArray()));
            while (cursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("thumbnailX2", cursor.getString(cursor.getColumnIndex("bythumbnailx2")));
                // The res_id is stored under the key db_id, so callers read the resource id from
                // that key.
                map.put("db_id", cursor.getString(cursor.getColumnIndex("res_id")));
                list.add(map);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
        	IOUtils.closeQuietly(cursor);
        }

        return list;
    }

    /**
     * Persists one entity through the DAO's save; a DbException reaches the caller.
     */
    public <T> void insertTable(T packageres) throws DbException {
        _dao.save(packageres);
    }

    /**
     * Returns true when the delete finished without a DbException; with a condition, only matching
     * rows are removed.
     */
    public <T> boolean deleteTable(Class<T> cls, WhereBuilder searchInfo) {
        boolean result = false;
        try {
            if (searchInfo != null) {
                _dao.delete(cls, searchInfo);
            } else {
                _dao.delete(cls);
            }
            result = true;
        } catch (DbException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * DbException is caught here, so despite the throws clause a failure shows up as false. With
     * no condition, the update is driven by the entity alone.
     */
    public <T> boolean updateTable(T packageres, WhereBuilder searchInfo) throws DbException {
        boolean result = false;
        try {
            if (searchInfo != null) {
                _dao.update(packageres, searchInfo);
            } else {
                _dao.update(packageres);
            }
            result = true;
        } catch (DbException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Joins the asset's lines with no separator, so line breaks are lost. Any read failure returns
     * "" rather than partial text.
     */
    public String getFromAssets(String fileName) {
        String Result = "";
        BufferedReader bufReader = null;

        try {
            InputStreamReader inputReader = new InputStreamReader(_ctx.getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);

            String line = "";

            while ((line = bufReader.readLine()) != null)
                Result += line;
        } catch (IOException e) {
            e.printStackTrace();
            Result = "";
        } finally {
            IOUtils.closeQuietly(bufReader);
        }
        return Result;
    }

    /**
     * This entry sets _zip, so the handler chains the import steps after unzipping; calling the
     * three-argument form on its own does not. If opening the source throws, _zip stays true until
     * a later cleanUp.
     */
    public void createResources(String src, Boolean assets) throws IOException {
        boolean _isClose = true;
        _zip = true;
        createResources(src, assets, _isClose);
    }
    
    @Deprecated
    public void createResources(final String src, final Boolean assets, boolean isClose) throws ZipException, IOException {
        // cleanUp deletes the file at this same path.
        final String dis = Settings.getTempDirectory() + File.separator + "temp_package.zip";
        this.isClose = isClose;
        final File file = new File(dis);
        if (!file.getParentFile().exists())
        	file.getParentFile().mkdirs();
        final String unzipPath = file.getAbsolutePath();
        if (file.exists())
            file.delete();
        CreateUtils.trace(this, "createResources() from " + src + " to " + unzipPath);
        // Stream copy to temp files.
        InputStream is;
        // assets is a Boolean, so a null value throws NullPointerException when unboxed here.
        if (assets)
            is = _ctx.getAssets().open(src);
        else
            is = new FileInputStream(src);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(unzipPath);
            byte[] buffer = new byte[2048];
            while (true) {
                // read returns -1 at the end of the stream, and the copy stops at the first count
                // that is not positive.
                int count = is.read(buffer, 0, buffer.length);
                if (count <= 0)
                    break;
                fos.write(buffer, 0, count);
            }
            // Closing here turns a failed flush into an IOException. The quiet closes in finally
            // cover the exception path and do nothing harmful after a normal close.
            fos.close();
            is.close();
        } finally {
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(is);
        }

        ThreadPoolUtils _threadPoolUtils = ThreadPoolUtils.getThreadPool();
        _threadPoolUtils.addTask(new Runnable() {
            public void run() {
                try {
                    Log.d("DBManage", "createResources() start unzip " + file.getAbsolutePath());
                    // The return value is the number of entries that were not written; it is only
                    // logged.
                    int numSkipped = TPUtil.unzipN3(file, Constants.PROTECTED_GUGU_PACKAGE_PATH);
                    Log.d("DBManage", "createResources() unzip done with " + numSkipped + " files not written.");
                    // Once the files are on disk, this message starts nextImport's chain, whose
                    // steps read their JSON from path.
                    setMessage(Constants.IMPORT_CATEOGRY, 0, null);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    setMessage(Constants.IMPORT_ERROR, 0, null);
                }
            }
        });
    }

    /**
     * Can be called from pool threads, and handling always happens on the handler's Looper thread.
     * arg1 carries the step weight, and obj is passed through unchanged.
     */
    public void setMessage(int what, int size, Object obj) {
        Message m = Message.obtain();
        m.what = what;
        m.arg1 = size;
        m.obj = obj;
        _handler.sendMessage(m);
    }

    /**
     * Runs one raw statement; returns true on success and false after printing a DbException.
     */
    public Boolean insertSQL(String sql) {
        try {
            _dao.execNonQuery(sql.toString());
        } catch (DbException ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 检查dbid得数量
     * 
     * @return Boolean
     */
    public Boolean checkCount(String cls, int dbid) {
        // For example, checkCount("resatom", 12) counts rows with db_id 12 in resatom and returns
        // true only when at least one exists. Query errors give false.
        try {
            Cursor cursor = _dao.execQuery("SELECT COUNT(1) AS c FROM " + cls + " WHERE db_id=" + dbid);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        int result = cursor.getInt(0);
                        if (result > 0)
                            return true;
                    }
                } catch (Throwable e) {
                    throw new DbException(e);
                } finally {
                	IOUtils.closeQuietly(cursor);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Looks up rows of cls with the given db_id through readTable and returns true when the list
     * is non-empty. An error also gives false, so the insert steps then try an insert.
     */
    public Boolean checkCount(Class cls, int dbid) {
    	try {
    		List testresult = readTable(cls, WhereBuilder.b("db_id", "=",dbid),"db_id", true);
    		if(testresult != null)
    			return testresult.size() <=0 ? false:true;
    	} catch (DbException e) {
    		e.printStackTrace();
    	}
    	return false;
    }
    
    /**
     * Counts resatom rows outside the listed category ids. Returns 0 when the query fails or
     * yields no row.
     */
    public int getTotalReses(){
    	try {
    		Cursor cursor = _dao.execQuery("SELECT COUNT(1) FROM resatom r WHERE r.category_id NOT IN (24, 21, 20, 22, 23, 69, 70, 72)");
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                         return cursor.getInt(0);
                    }
                } catch (Throwable e) {
                    throw new DbException(e);
                } finally {
                	IOUtils.closeQuietly(cursor);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    	return 0;
	}


    /**
     * The table name is the class's simple name in lower case; for example, resatom.class queries
     * "resatom". Any failure returns 0.
     */
    public int count(Class c) {
        try {
            String clsName = c.getSimpleName();
            clsName = clsName.toLowerCase();
            Cursor cursor = _dao.execQuery("SELECT COUNT(1) FROM " + clsName);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                         return cursor.getInt(0);
                    }
                } catch (Throwable e) {
                    throw new DbException(e);
                } finally {
                	IOUtils.closeQuietly(cursor);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads and parses the file on the calling thread, then inserts on the pool and posts what
     * with arg1 10 when done. A missing file posts what at once so the chain still advances. On
     * IOException IMPORT_ERROR is posted and the chain stops at this step.
     */
    public void insertCategory(final int what) {
        try {
        	
            String file = path + "category.json";
            File jsonFile = new File(file);
            if (!jsonFile.exists()) {
                setMessage(what, 10, null);
            } else {
                // Reading and parsing run on the calling thread; only the inserts go to the pool.
                String json = TPUtil.readFile(file);
                // The file is deleted once read if it is non-empty, so a repeated import finds it
                // missing and just posts the next step; an empty file is left in place.
                if (json.length() > 0)
                    jsonFile.delete();
                final List<category> list_data = JSONHelper.getList(json, category.class);
                ThreadPoolUtils _threadPoolUtils = ThreadPoolUtils.getThreadPool();
                _threadPoolUtils.addTask(new Runnable() {
                    public void run() {
                        SQLiteDatabase _db = _dao.getDatabase();

                        _db.beginTransaction();
                        try {
                            int duplicates = 0;
                            for (int i = 0; i < list_data.size(); i++) {
                                category r = list_data.get(i);

                                // Rows whose db_id already exists are counted and left as they
                                // are. Unlike the resatom, resatomtag and res steps, category rows
                                // are never updated.
                                if (!checkCount(category.class, r.getDb_id())) {
                                    try {
                                        _dao.execNonQuery(SqlInfoBuilder.buildInsertSqlInfo(_dao, r));
                                        
                                    } catch (DbException ex) {
                                        Log.e("DBManage", "insertCategory() exception " + ex.getLocalizedMessage());
                                    }
                                } else {
                                    duplicates++;
                                }
                            }
                            Log.d("DBManage", "insertCategory() duplicates skipped " + duplicates);
                            _db.setTransactionSuccessful();
                        } finally {
                            _db.endTransaction();
                        }
                        // Posted after endTransaction, so the next step starts only once these
                        // rows are committed.
                        setMessage(what, 10, null);
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
            setMessage(Constants.IMPORT_ERROR, 0, null);
        }
    }

    /**
     * Follows insertCategory's flow for resatom.json with weight 10. A row whose db_id already
     * exists is updated from the file, so the logged duplicates count includes those updated rows.
     */
    public void insertResatom(final int what) {

        try {
            String file = path + "resatom.json";

            File jsonFile = new File(file);
            if (jsonFile != null && jsonFile.exists()) {
                String json = TPUtil.readFile(file);
                if (json.length() > 0)
                    jsonFile.delete();
                final List<resatom> list_data = JSONHelper.getList(json, resatom.class);
                ThreadPoolUtils _threadPoolUtils = ThreadPoolUtils.getThreadPool();
                _threadPoolUtils.addTask(new Runnable() {
                    public void run() {
                        SQLiteDatabase _db = _dao.getDatabase();

                        _db.beginTransaction();
                        try {
                            int duplicates = 0;
                            for (int i = 0; i < list_data.size(); i++) {
                                resatom r = list_data.get(i);
                                if (!checkCount(resatom.class, r.getDb_id())) {
                                    try {
                                        _dao.execNonQuery(SqlInfoBuilder.buildInsertSqlInfo(_dao, r));
                                    } catch (DbException ex) {
                                        Log.e("DBManage", "insertResatom() insert exception " + ex.getLocalizedMessage());
                                    }
                                } else {
                                    duplicates++;
                                    try {
                                        // The update matches on db_id rather than the entity's
                                        // primary key, so it changes the stored row that has the
                                        // same db_id.
                                        _dao.update(r, WhereBuilder.b("db_id", "=", Integer.valueOf(r.getDb_id())));
                                    } catch (DbException ex) {
                                        Log.e("DBManage", "insertResatom() update exception " + ex.getLocalizedMessage());
                                    }
                                }
                            }
                            Log.d("DBManage", "insertResatom() duplicates skipped " + duplicates);
                            _db.setTransactionSuccessful();
                        } finally {
                            _db.endTransaction();
                        }
                        setMessage(what, 10, null);
                    }
                });
            } else {
                setMessage(what, 10, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            setMessage(Constants.IMPORT_ERROR, 0, null);
        }
    }

    /**
     * Imports resatomtag.json with weight 5; a missing file posts at once, and existing db_ids are
     * updated instead of inserted.
     */
    public void insertResatomtag(final int what) {

        try {
            String file = path + "resatomtag.json";

            File jsonFile = new File(file);
            if (jsonFile != null && jsonFile.exists()) {
                String json = TPUtil.readFile(file);
                if (json.length() > 0)
                    jsonFile.delete();
                final List<resatomtag> list_data = JSONHelper.getList(json, resatomtag.class);
                ThreadPoolUtils _threadPoolUtils = ThreadPoolUtils.getThreadPool();
                _threadPoolUtils.addTask(new Runnable() {
                    public void run() {
                        SQLiteDatabase _db = _dao.getDatabase();

                        _db.beginTransaction();
                        try {
                            int duplicates = 0;
                            for (int i = 0; i < list_data.size(); i++) {

                                resatomtag r = list_data.get(i);

                                String type = r.getTag();
                                // A tag starting with "0" gets a "b" prefix before storage, so
                                // "05" becomes "b05". An empty or null tag throws here inside the
                                // task; the finally block then ends the transaction uncommitted
                                // and no message is posted, so the chain stops.
                                if (type.substring(0, 1).equals("0")) {
                                    type = "b" + type;
                                    r.setTag(type);
                                }
                                if (!checkCount(resatomtag.class, r.getDb_id())) {

                                    try {
                                        _dao.execNonQuery(SqlInfoBuilder.buildInsertSqlInfo(_dao, r));
                                    } catch (DbException ex) {
                                        Log.e("DBManage", "insertResatomtag() insert exception " + ex.getLocalizedMessage());
                                    }
                                } else {
                                    duplicates++;
                                    try {
                                        _dao.update(r, WhereBuilder.b("db_id", "=", Integer.valueOf(r.getDb_id())));
                                    } catch (DbException ex) {
                                        Log.e("DBManage", "insertResatomtag() update exception " + ex.getLocalizedMessage());
                                    }
                                }
                            }
                            Log.d("DBManage", "insertResatomtag() duplicates skipped " + duplicates);
                            _db.setTransactionSuccessful();
                        } finally {
                            _db.endTransaction();
                        }
                        setMessage(what, 5, null);
                    }
                });
            } else {

                setMessage(what, 5, null);
            }

        } catch (IOException e) {
            e.printStackTrace();
            setMessage(Constants.IMPORT_ERROR, 0, null);
        }
    }

    /**
     * Imports res.json with weight 5; a missing file posts at once, and existing db_ids are
     * updated from the file.
     */
    public void insertRes(final int what) {

        try {
            String file = path + "res.json";

            File jsonFile = new File(file);
            if (!jsonFile.exists()) {
                setMessage(what, 5, null);
            } else {
                String json = TPUtil.readFile(file);
                if (json.length() > 0)
                    jsonFile.delete();
                final List<res> list_data = JSONHelper.getList(json, res.class);
                ThreadPoolUtils _threadPoolUtils = ThreadPoolUtils.getThreadPool();
                _threadPoolUtils.addTask(new Runnable() {
                    public void run() {
                        SQLiteDatabase _db = _dao.getDatabase();

                        _db.beginTransaction();
                        try {
                            int duplicates = 0;
                            for (int i = 0; i < list_data.size(); i++) {
                                res r = list_data.get(i);
                                if (!checkCount(res.class, r.getDb_id())) {
                                    try {
                                        _dao.execNonQuery(SqlInfoBuilder.buildInsertSqlInfo(_dao, r));
                                    } catch (DbException ex) {
                                        Log.e("DBManage", "insertRes() insert exception " + ex.getLocalizedMessage());
                                    }
                                } else {
                                    duplicates++;
                                    try {
                                        _dao.update(r, WhereBuilder.b("db_id", "=", Integer.valueOf(r.getDb_id())));
                                    } catch (DbException ex) {
                                        Log.e("DBManage", "insertRes() update exception " + ex.getLocalizedMessage());
                                    }
                                }
                            }
                            Log.d("DBManage", "insertRes() duplicates skipped " + duplicates);
                            _db.setTransactionSuccessful();
                        } finally {
                            _db.endTransaction();
                        }
                        setMessage(what, 5, null);
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
            setMessage(Constants.IMPORT_ERROR, 0, null);
        }
    }

    /**
     * Imports packageres.json with weight 5. Existing db_ids are skipped, and a repeated
     * (package_id, res_id) pair fails on the unique index; that failure is logged and the loop
     * continues.
     */
    public void insertPackageres(final int what) {

        try {
            String file = path + "packageres.json";

            File jsonFile = new File(file);
            if (jsonFile != null && jsonFile.exists()) {
                String json = TPUtil.readFile(file);
                if (json.length() > 0)
                    jsonFile.delete();
                final List<packageres> list_data = JSONHelper.getList(json, packageres.class);

                ThreadPoolUtils _threadPoolUtils = ThreadPoolUtils.getThreadPool();
                _threadPoolUtils.addTask(new Runnable() {
                    public void run() {
                        SQLiteDatabase _db = _dao.getDatabase();
                        _db.beginTransaction();
                        try {
                            int duplicates = 0;
                            for (int i = 0; i < list_data.size(); i++) {
                                packageres r = list_data.get(i);
                                if (!checkCount(packageres.class, r.getDb_id())) {
                                    try {
                                        _dao.execNonQuery(SqlInfoBuilder.buildInsertSqlInfo(_dao, r));
                                    } catch (DbException ex) {
                                        Log.e("DBManage", "insertPackageres() insert exception " + ex.getLocalizedMessage());
                                    }
                                } else {
                                    duplicates++;
                                }
                            }
                            Log.d("DBManage", "insertPackageres() duplicates skipped " + duplicates);
                            _db.setTransactionSuccessful();
                        } finally {
                            _db.endTransaction();
                        }
                        setMessage(what, 5, null);
                    }
                });

            } else {
                setMessage(what, 5, null);
            }

        } catch (IOException e) {
            e.printStackTrace();
            setMessage(Constants.IMPORT_ERROR, 0, null);
        }
    }

    /**
     * Imports package.json with weight 5. When packageInfo is given, its item_id, thumb, id and
     * detail image overwrite those fields on every parsed row before storage; the import chain
     * passes null.
     */
    public void insertPackage(final int what, final packaget packageInfo) {
        try {
            String file = path + "package.json";

            File jsonFile = new File(file);
            if (jsonFile != null && jsonFile.exists()) {
                String json = TPUtil.readFile(file);
                if (json.length() > 0)
                    jsonFile.delete();
                final List<packaget> list_data = JSONHelper.getList(json, packaget.class);

                ThreadPoolUtils _threadPoolUtils = ThreadPoolUtils.getThreadPool();
                _threadPoolUtils.addTask(new Runnable() {
                    public void run() {
                        SQLiteDatabase _db = _dao.getDatabase();
                        _db.beginTransaction();
                        try {
                            int duplicates = 0;
                            for (int i = 0; i < list_data.size(); i++) {
                                packaget r = list_data.get(i);
                                if (packageInfo != null) {
                                    r.setItem_id(packageInfo.getItem_id());
                                    r.setThumb(packageInfo.getThumb());
                                    r.setPackageId(packageInfo.getId());
                                    r.setDetail_image(packageInfo.getDetail_image());
                                }
                                // Existing db_ids are skipped, not updated, and the packaget table
                                // has no unique index, so this lookup is the only guard against
                                // repeats.
                                if (!checkCount(packaget.class, r.getDb_id())) {
                                    try {
                                        _dao.execNonQuery(SqlInfoBuilder.buildInsertSqlInfo(_dao, r));

                                    } catch (DbException ex) {
                                        Log.d("DBManage", "insertPackage() error " + ex);
                                    }
                                } else {
                                    duplicates++;
                                }
                            }
                            Log.d("DBManage", "insertPackages() duplicates skipped " + duplicates);
                            _db.setTransactionSuccessful();
                        } finally {
                            _db.endTransaction();
                        }
                        setMessage(what, 5, null);
                    }
                });
            } else {
                setMessage(what, 5, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            setMessage(Constants.IMPORT_ERROR, 0, null);
        }
    }

    /**
     * Imports binding.json with no db_id lookup: every row is attempted, and the unique index on
     * (subject_id, dependant_id, dependant_res_id) rejects repeats. The catch counts any
     * DbException as a duplicate.
     */
    public void insertBinding(final int what) {

        try {
            String file = path + "binding.json";

            File jsonFile = new File(file);
            if (jsonFile != null && jsonFile.exists()) {
                String json = TPUtil.readFile(file);
                if (json.length() > 0)
                    jsonFile.delete();
                final List<binding> list_data = JSONHelper.getList(json, binding.class);

                ThreadPoolUtils _threadPoolUtils = ThreadPoolUtils.getThreadPool();
                _threadPoolUtils.addTask(new Runnable() {
                    public void run() {

                        SQLiteDatabase _db = _dao.getDatabase();

                        _db.beginTransaction();
                        try {
                            int duplicates = 0;
                            for (int i = 0; i < list_data.size(); i++) {

                                binding r = list_data.get(i);

                                try {
                                    _dao.execNonQuery(SqlInfoBuilder.buildInsertSqlInfo(_dao, r));
                                } catch (DbException ex) {
                                    // SQLite's default conflict handling undoes only the failing
                                    // statement, so the transaction goes on and the other rows
                                    // commit.
                                    duplicates++;
                                    Log.d("DBManage", "insertBinding() duplicate detected constraint on db_id " + r.getDb_id());
                                }
                            }
                            Log.d("DBManage", "insertBinding() duplicates skipped " + duplicates);
                            _db.setTransactionSuccessful();
                        } finally {
                            _db.endTransaction();
                        }
                        setMessage(what, 10, null);
                    }
                });
            } else {
                setMessage(what, 10, null);
            }
        } catch (IOException e) {
            // Unlike the other steps, a read error here posts what rather than IMPORT_ERROR, so
            // the import still completes and cleans up.
            setMessage(what, 10, null);
            e.printStackTrace();
        }
    }

    /**
     * Removes every row of cls; returns true on success and false after printing the DbException.
     */
    public <T> boolean deleteAll(Class<T> cls) {
        boolean result = false;

        try {
            _dao.deleteAll(cls);
            result = true;
        } catch (DbException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Resets import state. It clears _zip so later messages no longer chain, sets
     * KEY_DECOMPRESSING to FALSE, and deletes the temp zip from createResources. The handler calls
     * it only on IMPORT_COMPLETE, so an IMPORT_ERROR leaves these as they were.
     */
    public void cleanUp() {
        _zip =false;
        Settings.setVal(Constants.KEY_DECOMPRESSING, Constants.FALSE);
        String dis = Settings.getTempDirectory() + File.separator + "temp_package.zip";
        File file = new File(dis);
        if (file.exists())
            file.delete();
    }

    public List<packaget> getPackageModels() {
        return null;
    }

    /**
     * After this, any use of _dao throws NullPointerException, including pool tasks still queued
     * from an import, so call it only once no import is running.
     */
    public void clear() {
        cleanUp();
        _ctx = null;
        _dao = null;
    }
}
