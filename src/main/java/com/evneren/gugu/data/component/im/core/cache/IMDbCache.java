/*
 * Backs the contact part of IMCache with one SQLite database per user, opened through the inner
 * DBHelper and handed to the static helpers IMUserEntry, IMGroupEntry and IMGroupMemberEntry.
 * reset must run with a non-empty ID before the delegating methods have a database; until then
 * dbHelper is null and each call passes null down. The IMCache conversation methods are left to
 * subclasses, which can also hook table creation, upgrade and the database file name.
 */
package com.evneren.gugu.data.component.im.core.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.lib.core.common.LogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class IMDbCache implements IMCache {
    private static final int DB_VERSION = 6;
    /**
     * Null until reset receives a non-empty ID, and null again after reset with an empty one. On a
     * user switch it is replaced, not reopened.
     */
    protected DBHelper dbHelper;

    protected Context ctx;
    public IMDbCache(@NonNull Context ctx) {
        // Keeps the application context so the long-lived helper does not hold on to an activity
        // or service.
        this.ctx = ctx.getApplicationContext();
    }

    @Override
    public void reset(String userID) {
        // If the user is the same as the open helper's, keep the helper, so repeated resets
        // neither close nor reopen the database.
        if(dbHelper != null && TextUtils.equals(dbHelper.userID, userID)) {
            return;
        }

        if(dbHelper != null) {
            // Close the previous user's database before the reference is replaced.
            dbHelper.close();
        }

        if(!TextUtils.isEmpty(userID)) {
            dbHelper = new DBHelper(ctx, userID, DB_VERSION);
        } else {
            dbHelper = null;
        }
    }

    @Override
    public IMUser getIMUser(@NonNull String userID) {
        return IMUserEntry.getUser(dbHelper, userID);
    }

    @Override
    public void saveOrUpdateIMUser(@NonNull IMUser imUser) {
        IMUserEntry.saveOrUpdateUser(dbHelper, imUser);
    }

    @Override
    public void saveOrUpdateIMUsers(@NonNull List<IMUser> imUser) {
        IMUserEntry.saveOrUpdateUsers(dbHelper, imUser);
    }

    @Override
    public List<IMUser> getAllFriends() {
        return IMUserEntry.getAllFriends(dbHelper);
    }

    @Override
    public void deleteUser(@NonNull String userID) {
        IMUserEntry.deleteUser(dbHelper, userID);
    }

    @Override
    public void deleteAllUser() {
        IMUserEntry.deleteAllUser(dbHelper);
    }

    @Override
    public void silentUser(@NonNull String userID, boolean silent) {
        IMUserEntry.silentUser(dbHelper, userID, silent);
    }

    @Override
    public void blockUser(@NonNull String userID, boolean block) {
        IMUserEntry.blockUser(dbHelper, userID, block);
    }

    @Override
    public void deleteFriend(@NonNull String userID) {
        IMUserEntry.deleteFriend(dbHelper, userID);
    }

    @Override
    public IMGroup getIMGroup(@NonNull String imGroupID) {
        return IMGroupEntry.findGroupByID(dbHelper, imGroupID);
    }

    @Override
    public void saveOrUpdateIMGroup(@NonNull IMGroup imGroup) {
        IMGroupEntry.saveGroup(dbHelper, imGroup);
    }

    @Override
    public void saveOrUpdateIMGroups(@NonNull List<IMGroup> imGroup) {
        IMGroupEntry.saveGroups(dbHelper, imGroup);
    }

    @Override
    public List<IMGroup> getAllMyGroups() {
        return IMGroupEntry.findAllGroups(dbHelper);
    }

    @Override
    public void deleteGroup(@NonNull String imGroupID) {
        IMGroupEntry.deleteGroup(dbHelper, imGroupID);
    }

    @Override
    public void deleteAllGroups() {
        IMGroupEntry.deleteAllGroups(dbHelper);
    }

    @Override
    public boolean isMemberInGroup(@NonNull String imGroupID, @NonNull String userID) {
        return IMGroupMemberEntry.checkMemberInGroup(dbHelper, imGroupID, userID);
    }

    @Override
    public void addMemberToGroup(@NonNull String imGroupID, @NonNull String userID) {
        IMGroupMemberEntry.addGroupMember(dbHelper, imGroupID, userID);
    }

    @Override
    public List<String> updateAllGroupMembers(@NonNull String imGroupID, List<String> members) {
        // Without a database, hand back a fresh empty list and leave the caller's list untouched.
        if(dbHelper == null) {
            LogUtils.d("dbHelper is null");
            return new ArrayList<>();
        }
        // The entry helpers call getWritableDatabase on this same helper, and SQLiteOpenHelper
        // returns the same open database, so their delete and inserts join this transaction.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            IMGroupMemberEntry.deleteAllGroupMembers(dbHelper, imGroupID);
            IMGroupMemberEntry.addGroupMembers(dbHelper, imGroupID, members);
            // Marked successful only after both steps finish. Otherwise endTransaction rolls back
            // and the old member rows stay.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // On failure the caller's own list is emptied and returned, so an empty result tells
            // the caller that nothing was stored.
            members.clear();
        } finally {
            database.endTransaction();
        }
        return members;
    }

    @Override
    public void deleteGroupMember(@NonNull String imGroupID, @NonNull String userID) {
        IMGroupMemberEntry.deleteGroupMember(dbHelper, imGroupID, userID);
    }

    @Override
    public void deleteGroupAllMembers(@NonNull String imGroupID) {
        IMGroupMemberEntry.deleteAllGroupMembers(dbHelper, imGroupID);
    }

    @Override
    public List<String> getAllGroupMemberIDs(@NonNull String imGroupID) {
        return IMGroupMemberEntry.getGroupAllMemberIDs(dbHelper, imGroupID);
    }

    @Override
    public List<IMUser> getAllGroupMember(@NonNull String imGroupID) {
        return IMGroupMemberEntry.getGroupAllMembers(dbHelper, imGroupID);
    }

    @Override
    public void silentGroup(@NonNull String imGroupID, boolean silent) {
        IMGroupEntry.silentGroup(dbHelper, imGroupID, silent);
    }

    /**
     * Subclasses that override this to add their own tables get them recreated on upgrade too,
     * because onUpgradeDb calls this method.
     */
    protected void onCreateTable(SQLiteDatabase db) {
        IMUserEntry.createTable(db);
        IMGroupEntry.createTable(db);
        IMGroupMemberEntry.createTable(db);
    }

    protected void onUpgradeDb(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops the three tables and recreates them empty. Cached users,
        // groups and members are then lost and have to be fetched again.
        if(oldVersion < newVersion) {
            IMUserEntry.dropTable(db);
            IMGroupEntry.dropTable(db);
            IMGroupMemberEntry.dropTable(db);
            onCreateTable(db);
        }
    }

    /**
     * Hook for subclasses to change the user part of the file name. As written it returns the ID
     * unchanged, so user "42" gets IM_42.db.
     */
    protected String prefixDbName(String originName) {
        return originName;
    }

    /**
     * A non-static inner class, so its callbacks reach the outer instance's overridable
     * prefixDbName, onCreateTable and onUpgradeDb.
     */
    public class DBHelper extends SQLiteOpenHelper {
        /**
         * reset compares this with the requested ID to decide whether the helper can be kept.
         */
        private String userID;
        DBHelper(Context context, String userID, int version) {
            super(context, "IM_" + prefixDbName(userID) + ".db", null, version);
            this.userID = userID;
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            onCreateTable(sqLiteDatabase);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            onUpgradeDb(sqLiteDatabase, oldVersion, newVersion);
        }

        public String getUserID() {
            return userID;
        }
    }
}
