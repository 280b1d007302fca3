/*
 * Stores and reads comic drafts as ComicDbJson rows in the local database, matched on the comicId
 * column through the DBManage singleton. updateComic is an upsert: it calls syncIds, checks for an
 * existing row, then inserts or updates. updateUserDrafts runs updateComic for each list item on a
 * pool thread. getComicById and deleteDraftById read or remove a single row. Database errors are
 * logged and swallowed rather than thrown, so callers only learn of failure from a null result or
 * from the trace output.
 */
package com.evneren.gugu.modules.create.manager;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.db.domain.ComicDbJson;
import com.evneren.gugu.common.utils.ThreadPoolUtil;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

public class UserDraftManager {
    private static UserDraftManager instance;

    private UserDraftManager() {

    }

    /**
     * The instance is created on the first call. The second null check inside the lock stops two
     * threads that both passed the first check from each building an instance.
     */
    public static UserDraftManager getInstance() {
        if(instance == null) {
            synchronized (UserDraftManager.class) {
                if(instance == null) {
                    instance = new UserDraftManager();
                }
            }
        }
        return instance;
    }

    public void updateComic(Comics comic) {
        CreateUtils.trace(this, "updateComic() " + comic);
        try {
            // This runs before getComic_id() is read, so the existence check and the where clause
            // both use the id as syncIds leaves it.
            comic.syncIds();
            // If no row matches, a new row is inserted. Otherwise every row whose comicId equals
            // this id is overwritten with the freshly parsed ComicDbJson.
            if(!exists(comic.getComic_id())) {
                DBManage.getInstance().insertTable(
                        ComicDbJson.parseComic(comic));
                CreateUtils.trace(this, "updateComic() insert success " + comic.getComic_id());
            } else {
                DBManage.getInstance().updateTable(ComicDbJson.parseComic(comic), WhereBuilder.b("comicId", "=", comic.getComic_id()));
                CreateUtils.trace(this, "updateComic() update success " + comic.getComic_id());
            }
        } catch (DbException e) {
            CreateUtils.traceError(this, "updateComic() failed " + comic.getComic_id(), e);
        }
    }

    public Comics getComicById(int comics_id) { 
        Comics comic=null;
        try {
            ComicDbJson json = DBManage.getInstance().readRow(ComicDbJson.class,
                    WhereBuilder.b("comicId", "=", comics_id));
            if(json != null) {
                // The result stays null when no row matches or the read throws, so callers must
                // null-check it.
                comic = json.getComic();
            }
        } catch (DbException e) {
            CreateUtils.traceError(this, "getComicById() failed " + comics_id, e);
        }
        return comic;
    }
    
    @SuppressWarnings("unchecked")
    private boolean exists(int comics_id) {
        // The result starts as true and becomes false on a null or empty result list. It also
        // becomes false on a DbException, so a failed read sends updateComic down the insert path.
        boolean result=true;
        try { 
            CreateUtils.trace(this, "exists() " + comics_id);
            List<ComicDbJson> testresult = DBManage.getInstance().readTable(
                    ComicDbJson.class,
                    WhereBuilder.b("comicId", "=", comics_id), "comicId",
                    true);
            if(testresult==null|| testresult.size()<=0){
                result= false;
            } 
        } catch (DbException e) { 
            e.printStackTrace();
            result= false;
        }
        return result;
    }
    
    /**
     * Success or failure is only traced and never returned to the caller.
     */
    public void deleteDraftById(int comicId) {
        boolean success = DBManage.getInstance().deleteTable(ComicDbJson.class,
                WhereBuilder.b("comicId", "=", comicId));
        if(success) {
            CreateUtils.trace(this, "deleteDraftById() success " + comicId);
        } else {
            CreateUtils.trace(this, "deleteDraftById() failed " + comicId);
        }
    }
    
    public void updateUserDrafts(final List<Comics> comicslist) {
        // comicslist.size() throws on a null list before anything is queued. The method returns
        // once the task is queued, and the items are written later, one by one, in list order.
        CreateUtils.trace(this, "updateUserDrafts() new list " + comicslist.size());
        ThreadPoolUtil.getInstatnce().execute(new Runnable() {
            @Override
            public void run() {
                for(Comics item : comicslist) {
                    updateComic(item);
                }
            }
        });
    }
}
