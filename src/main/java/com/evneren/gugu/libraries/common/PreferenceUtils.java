/*
 * Wraps one private SharedPreferences file and, optionally, a second backup file that serves as a
 * one-time migration source. Each typed getter reads the main file first. If the result equals the
 * default and the backup holds the key, it reads the backup value, deletes it from the backup and
 * writes it into the main file through put, so later reads hit the main file. put and remove also
 * delete the same key from the backup, so an older backup value cannot reappear later. The backup
 * is consulted only after setBackup has been called.
 */
package com.evneren.gugu.libraries.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.libraries.app.AppUtils;

/**
 * 参数持久化
 */
public class PreferenceUtils {
    private String mName;
    private String mBackupName;
    private SharedPreferences mSharedPreferences;
    /**
     * Stays null until setBackup runs; every backup path checks for null before using it.
     */
    private SharedPreferences mBackupPreferences;

    public PreferenceUtils(@NonNull String name) {
        mName = name;
        mSharedPreferences = AppUtils.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public PreferenceUtils(@NonNull String name, @NonNull String backupName) {
        this(name);
        setBackup(backupName);
    }

    /**
     * 设置备份配置信息,当配置信息未找到时，自动去备份配置表中查找。
     * @param backupName 备份配置的文件名
     */
    public void setBackup(String backupName) {
        mBackupName = backupName;
        // Calling this again replaces the backup file used by all later reads.
        mBackupPreferences = AppUtils.getApplication().getSharedPreferences(backupName, Context.MODE_PRIVATE);
    }

    public String getName() {
        return mName;
    }

    public String getBackupName() {
        return mBackupName;
    }

    public boolean getBoolean(@NonNull String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(@NonNull String key, boolean defValue) {
        return getBoolean(key, defValue, key);
    }

    public boolean getBoolean(@NonNull String key, boolean defValue, @NonNull String backupKey) {
        boolean result = mSharedPreferences.getBoolean(key, defValue);
        // A stored value equal to defValue cannot be told apart from a missing key, so the backup
        // is still read in that case: main holds false, default false, backup holds true, and the
        // result becomes true and is written into main.
        if (result == defValue && mBackupPreferences != null && mBackupPreferences.contains(backupKey)) {
            try {
                result = mBackupPreferences.getBoolean(backupKey, result);
            } catch (ClassCastException ex) {
                LogUtils.e(ex);
                try {
                    // The backup may hold the flag as a String, and only the exact text "true"
                    // maps to true. If the key holds some other type, result keeps defValue.
                    result = mBackupPreferences.getString(backupKey, "true").equals("true");
                } catch (ClassCastException tmp) {
                    LogUtils.e(tmp);
                }
            }
            // This removes backupKey, which may differ from key; put below only clears key from
            // the backup.
            mBackupPreferences.edit().remove(backupKey).apply();
            put(key, result);
        }
        return result;
    }

    public String getString(@NonNull String key) {
        return getString(key, "");
    }

    public String getString(@NonNull String key, String defValue) {
        return getString(key, defValue, key);
    }

    public String getString(@NonNull String key, String defValue, @NonNull String backupKey) {
        String result = mSharedPreferences.getString(key, defValue);
        // TextUtils.equals treats two nulls as equal, so with a null default a missing key still
        // leads to the backup lookup.
        if (TextUtils.equals(result, defValue) && mBackupPreferences != null && mBackupPreferences.contains(backupKey)) {
            try {
                result = mBackupPreferences.getString(backupKey, result);
            } catch (ClassCastException ex) {
                LogUtils.e(ex);
            }
            mBackupPreferences.edit().remove(backupKey).apply();
            // If the backup read failed and result is still null, put treats the null as a request
            // to remove key.
            put(key, result);
        }
        return result;
    }

    public float getFloat(@NonNull String key) {
        return getFloat(key, 0);
    }

    public float getFloat(@NonNull String key, float defValue) {
        return getFloat(key, defValue, key);
    }

    public float getFloat(@NonNull String key, float defValue, @NonNull String backupKey) {
        float result = mSharedPreferences.getFloat(key, defValue);
        // The comparison is exact float equality, so only a stored value bit-identical to defValue
        // triggers the backup lookup.
        if (result == defValue && mBackupPreferences != null && mBackupPreferences.contains(backupKey)) {
            try {
                result = mBackupPreferences.getFloat(backupKey, result);
            } catch (ClassCastException e) {
                LogUtils.e(e);
            }
            mBackupPreferences.edit().remove(backupKey).apply();
            put(key, result);
        }
        return result;
    }

    public int getInt(@NonNull String key) {
        return getInt(key, 0);
    }

    public int getInt(@NonNull String key, int defValue) {
        return getInt(key, defValue, key);
    }

    public int getInt(@NonNull String key, int defValue, @NonNull String backupKey) {
        int result = mSharedPreferences.getInt(key, defValue);
        if (result == defValue && mBackupPreferences != null && mBackupPreferences.contains(backupKey)) {
            try {
                // At this point result equals defValue, so this fallback matches the one the other
                // getters pass.
                result = mBackupPreferences.getInt(backupKey, defValue);
            } catch (ClassCastException e) {
                LogUtils.e(e);
            }
            mBackupPreferences.edit().remove(backupKey).apply();
            put(key, result);
        }
        return result;
    }

    public long getLong(@NonNull String key) {
        return getLong(key, 0);
    }

    public long getLong(@NonNull String key, long defValue) {
        return getLong(key, defValue, key);
    }

    public long getLong(@NonNull String key, long defValue, @NonNull String backupKey) {
        long result = mSharedPreferences.getLong(key, defValue);
        if (result == defValue && mBackupPreferences != null && mBackupPreferences.contains(backupKey)) {
            try {
                result = mBackupPreferences.getLong(backupKey, result);
            } catch (ClassCastException ex) {
                LogUtils.e(ex);
                try {
                    // The backup may hold the number as an int, which is widened to long. contains
                    // was true, so the stored int is returned rather than the narrowed fallback.
                    result = mBackupPreferences.getInt(backupKey, (int) result);
                } catch (ClassCastException e) {
                    LogUtils.e(e);
                }
            }
            mBackupPreferences.edit().remove(backupKey).apply();
            put(key, result);
        }
        return result;
    }

    // 持久化
    public boolean put(@NonNull String key, @Nullable Object value) {
        // An empty key writes nothing and returns false.
        if (TextUtils.isEmpty(key)) return false;
        // A null value means delete, so the key is removed from both files.
        if (value == null) return remove(key);
        // Dropping the same-named backup entry first stops a getter from later migrating an older
        // backup value over this one.
        if (mBackupPreferences != null && mBackupPreferences.contains(key)) {
            mBackupPreferences.edit().remove(key).apply();
        }

        SharedPreferences.Editor edit = mSharedPreferences.edit();
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else {
            // Unsupported types such as Double or Set write nothing and return false, although any
            // backup entry for the key is already gone.
            return false;
        }
        // commit writes synchronously and returns whether the write was persisted, unlike the
        // apply calls used on the backup.
        return edit.commit();
    }

    /**
     * Changes made through this editor skip the backup cleanup that put and remove do.
     */
    public SharedPreferences.Editor edit() {
        return mSharedPreferences.edit();
    }

    public boolean contains(@NonNull String key) {
        // A key that exists only in the backup still counts as present.
        return !TextUtils.isEmpty(key) && (mSharedPreferences.contains(key)
                || mBackupPreferences != null && mBackupPreferences.contains(key));
    }

    public boolean remove(@NonNull String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (mBackupPreferences != null && mBackupPreferences.contains(key)) {
            mBackupPreferences.edit().remove(key).apply();
        }
        // The backup deletion is asynchronous through apply, and the returned flag reflects only
        // the main file.
        return mSharedPreferences.edit().remove(key).commit();
    }

    public boolean clear() {
        // Only the main file is cleared, so remaining backup entries can still be migrated back by
        // the getters.
        return mSharedPreferences.edit().clear().commit();
    }
}
