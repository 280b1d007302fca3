/*
 * File helpers that log IO errors instead of throwing them, except unZip, which throws. rename and
 * copy are built on createNewFile and deleteFile, and deleteFile recurses into folders.
 */
package com.evneren.lib.core.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static long size(File file) {
        return exists(file) ? file.length() : 0L;
    }

    /**
     * Creates the parent folders and the (empty) file when missing.
     */
    public static void createNewFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The mkdirs result is ignored. If the folder is still missing, createNewFile
                // below throws an IOException, which is logged.
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so the loop runs only for folders.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Moves from to to, replacing to; copies and deletes when a plain rename fails.
     */
    public static void rename(File from, File to) {
        if (to.exists()) {
            deleteFile(to);
        }
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        // When renameTo fails, for example across file systems, the content is copied instead. The
        // source is deleted only if the copy succeeded, so a failed copy keeps from.
        if (!from.renameTo(to) && copy(from, to)) {
            deleteFile(from);
        }
    }

    public static boolean copy(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Creating to and its folders first lets the output stream open inside a folder that
            // did not exist.
            createNewFile(to);
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtils.e(e);
            return false;
        } finally {
            IOUtils.close(in);
            IOUtils.close(out);
        }
    }

    /**
     * Extracts a zip stream into dir; entries that would land outside dir are skipped.
     */
    public static void unZip(InputStream inputStream, File dir) throws IOException {
        ZipInputStream zis = new ZipInputStream(inputStream);
        try {
            // The separator is appended so that a sibling such as /a/outx does not pass the prefix
            // test for dir /a/out.
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // Canonical paths resolve ".." in entry names, so an entry that would escape dir
                // is skipped without being read.
                if (!target.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                createNewFile(target);
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    // zis.read returns only the current entry's data and ends at that entry's end.
                    while ((n = zis.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    IOUtils.close(out);
                }
            }
        } finally {
            IOUtils.close(zis);
        }
    }
}
