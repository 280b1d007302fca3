/*
 * Stores Serializable objects as Java-serialized files in FileUtil's object directory, one file
 * per name, and reads them back. The one-argument overloads use the class's full name as the file
 * name, so saveObj(obj) pairs with getObj(SomeClass.class). Errors are logged and reported to
 * Bugly instead of thrown.
 */
package com.evneren.gugu.common.utils;

import com.evneren.gugu.data.center.FileUtil;
import com.evneren.lib.core.common.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 该类用于保存/读取任意类至文件中
 *
 */
public class ObjCacheUtil {

	public static <T extends Serializable> void saveObj(T obj) {
		// getClass() is the runtime class, so a subclass instance is stored under the subclass
		// name, and getObj(BaseClass.class) will not find it.
		saveObj(obj, obj.getClass().getName());
	}

	public static <T extends Serializable> void saveObj(T obj, String objName) {
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			// create file and save
			File objDir = FileUtil.getObjDir();
			File target = FileUtil.newFile(objDir, objName);
			fos = new FileOutputStream(target);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
		} catch (Exception e) {
			LogUtils.e(e);
            CrashReport.postCatchedException(e);
		} finally {
			closeStream(oos);
			closeStream(fos);
		}
	}

	public static <T extends Serializable> T getObj(Class<T> objType) {
		return getObj(objType.getName());
	}

	public static <T extends Serializable> T getObj(String objName) {
		@SuppressWarnings("unchecked")
		T result = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			File objDir = FileUtil.getObjDir();
			File target = FileUtil.getFile(objDir, objName);
			// A missing file, a read error or a class that no longer deserializes all give null.
			// The cast is unchecked, so a wrong T fails later at the caller's use.
			if (target.exists()) {
				fis = new FileInputStream(target);
				ois = new ObjectInputStream(fis);
				result = (T) ois.readObject();
			}
		} catch (Exception e) {
			LogUtils.e(e);
            CrashReport.postCatchedException(e);
		} finally {
			closeStream(ois);
			closeStream(fis);
		}
		return result;
	}

    private static void closeStream(Closeable closeable){
        if(closeable != null){
            try {
                closeable.close();
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
        }
    }
}
