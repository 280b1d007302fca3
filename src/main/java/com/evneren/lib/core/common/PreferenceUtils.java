/*
 * Wraps a private SharedPreferences file plus an optional second file that serves as a one-way
 * migration source. Each typed getter reads the main file first. When that result equals the
 * caller's default and the backup file holds the backup key, the getter reads the backup value,
 * deletes it from the backup and writes it to the main file through put, so later reads find it
 * there. put, remove and contains consult both files, while clear and edit touch only the main
 * one. Until setBackup has run, every backup branch is skipped.
 */
package com.evneren.lib.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.lib.core.app.AppUtils;

public class PreferenceUtils {
    private String mName;
    private SharedPreferences mSharedPreferences;

    private String mBackupName;
    /**
     * Stays null until setBackup runs, and every backup path checks for null first.
     */
    private SharedPreferences mBackupPreferences;

    /**
     * Opens the main file in private mode through the application object, so
     * AppUtils.getApplication must return a non-null application by the time this runs.
     */
    public PreferenceUtils(@NonNull String name) {
        mName = name;
        mSharedPreferences = AppUtils.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public PreferenceUtils(@NonNull String name, @NonNull String backupName) {
        this(name);
        setBackup(backupName);
    }

    /**
     * Replaces any earlier backup file. The previous file is no longer consulted, but its entries
     * stay on disk.
     */
    public void setBackup(String backupName) {
        mBackupName = backupName;
        mBackupPreferences = AppUtils.getApplication().getSharedPreferences(backupName, Context.MODE_PRIVATE);
    }

    public String getName() {
        return mName;
    }

    public String getBackupName() {
        return mBackupName;
    }

    // getBoolean
    public boolean getBoolean(@NonNull String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return getBoolean(key, defaultValue, key);
    }

    /**
     * The backup is consulted only when the main read equals the default. As a result, an explicit
     * main value that matches the default is still overwritten: false stored with default false is
     * replaced by a backup true.
     */
    public boolean getBoolean(@NonNull String key, boolean defaultValue, @NonNull String backupKey) {
        boolean value = mSharedPreferences.getBoolean(key, defaultValue);
        if (value == defaultValue && mBackupPreferences != null && mBackupPreferences.contains(backupKey)) {
            try {
                value = mBackupPreferences.getBoolean(backupKey, value);
            } catch (ClassCastException e) {
                LogUtils.e(e);
                try {
                    // A backup entry stored as a string is also accepted. Only the exact string
                    // "true" yields true, so "TRUE" or "yes" gives false.
                    value = TextUtils.equals(mBackupPreferences.getString(backupKey, "true"), "true");
                } catch (ClassCastException e2) {
                    // If both reads fail, value keeps the main or default result. The backup entry
                    // is still removed below, and that value is written to the main file.
                    LogUtils.e(e2);
                }
            }
            // The backup entry is removed whether or not the read succeeded, so each key migrates
            // at most once. Removal uses apply, which is asynchronous, while put commits
            // synchronously.
            mBackupPreferences.edit().remove(backupKey).apply();
            put(key, value);
        }
        return value;
    }

    // getString
    public String getString(@NonNull String key) {
        return getString(key, "");
    }

    public String getString(@NonNull String key, String defaultValue) {
        return getString(key, defaultValue, key);
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null default combined with a missing main
     * key also triggers migration.
     */
    public String getString(@NonNull String key, String defaultValue, @NonNull String backupKey) {
        String value = mSharedPreferences.getString(key, defaultValue);
        if (TextUtils.equals(value, defaultValue) && mBackupPreferences != null && mBackupPreferences.contains(backupKey)) {
            try {
                value = mBackupPreferences.getString(backupKey, value);
            } catch (ClassCastException e) {
                LogUtils.e(e);
            }
            mBackupPreferences.edit().remove(backupKey).apply();
            // If value is still null here (a null default and a non-string backup entry), put
            // removes the key from the main file instead of storing anything.
            put(key, value);
        }
        return value;
    }

    // getFloat
    public float getFloat(@NonNull String key) {
        return getFloat(key, 0f);
    }

    public float getFloat(@NonNull String key, float defaultValue) {
        return getFloat(key, defaultValue, key);
    }

    public float getFloat(@NonNull String key, float defaultValue, @NonNull String backupKey) {
        float value = mSharedPreferences.getFloat(key, defaultValue);
        if (value == defaultValue && mBackupPreferences != null && mBackupPreferences.contains(backupKey)) {
            try {
                value = mBackupPreferences.getFloat(backupKey, value);
            } catch (ClassCastException e) {
                LogUtils.e(e);
            }
            mBackupPreferences.edit().remove(backupKey).apply();
            put(key, value);
        }
        return value;
    }

    // getInt
    public int getInt(@NonNull String key) {
        return getInt(key, 0);
    }

    public int getInt(@NonNull String key, int defaultValue) {
        return getInt(key, defaultValue, key);
    }

    public int getInt(@NonNull String key, int defaultValue, @NonNull String backupKey) {
        int value = mSharedPreferences.getInt(key, defaultValue);
        if (value == defaultValue && mBackupPreferences != null && mBackupPreferences.contains(backupKey)) {
            try {
                // Reading with defaultValue is equivalent to reading with value, because this
                // branch runs only when the two are equal.
                value = mBackupPreferences.getInt(backupKey, defaultValue);
            } catch (ClassCastException e) {
                LogUtils.e(e);
            }
            mBackupPreferences.edit().remove(backupKey).apply();
            put(key, value);
        }
        return value;
    }

    // getLong
    public long getLong(@NonNull String key) {
        return getLong(key, 0);
    }

    public long getLong(@NonNull String key, long defaultValue) {
        return getLong(key, defaultValue, key);
    }

    public long getLong(@NonNull String key, long defaultValue, @NonNull String backupKey) {
        long value = mSharedPreferences.getLong(key, defaultValue);
        if (value == defaultValue && mBackupPreferences != null && mBackupPreferences.contains(backupKey)) {
            try {
                value = mBackupPreferences.getLong(backupKey, value);
            } catch (ClassCastException e) {
                LogUtils.e(e);
                try {
                    // A backup entry stored as an int is widened to long, so values written with
                    // putInt still migrate. value is narrowed to int only to serve as the
                    // fallback.
                    value = mBackupPreferences.getInt(backupKey, (int) value);
                } catch (ClassCastException e2) {
                    LogUtils.e(e2);
                }
            }
            mBackupPreferences.edit().remove(backupKey).apply();
            put(key, value);
        }
        return value;
    }

    /**
     * Returns false for an empty key or for a type outside String, Boolean, Float, Integer and
     * Long (a Double, for example). A null value deletes the key from both files through remove.
     */
    public boolean put(@NonNull String key, @Nullable Object value) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (value == null) {
            return remove(key);
        }

        // Any backup entry under the same key is dropped first, so a later getter cannot migrate
        // it over this write. This step runs before the type check, so it happens even when the
        // type is then rejected.
        if (mBackupPreferences != null && mBackupPreferences.contains(key)) {
            mBackupPreferences.edit().remove(key).apply();
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            return false;
        }

        // commit writes synchronously and returns whether the main file was written. The earlier
        // backup removal is not reflected in this result.
        return editor.commit();
    }

    /**
     * The editor works on the main file only, so changes made through it bypass all backup
     * handling.
     */
    public SharedPreferences.Editor edit() {
        return mSharedPreferences.edit();
    }

    /**
     * Returns true if either file holds the key. A null or empty key gives false.
     */
    public boolean contains(@NonNull String key) {
        if (!TextUtils.isEmpty(key)) {
            if (mSharedPreferences.contains(key)) {
                return true;
            } else {
                return mBackupPreferences != null && mBackupPreferences.contains(key);
            }
        }
        return false;
    }

    public boolean remove(@NonNull String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (mBackupPreferences != null && mBackupPreferences.contains(key)) {
            mBackupPreferences.edit().remove(key).apply();
        }
        // The backup entry is removed asynchronously and the main entry synchronously, and the
        // returned result reflects only the main file.
        return mSharedPreferences.edit().remove(key).commit();
    }

    /**
     * Only the main file is cleared. Backup entries remain and can still migrate into it on later
     * reads.
     */
    public boolean clear() {
        return mSharedPreferences.edit().clear().commit();
    }
}
