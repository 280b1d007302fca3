/*
 * Keeps a persistent download index in one text file in the app's cache directory. The first line
 * is a header holding the version; each further line holds a hashed url key, the absolute path of
 * the downloaded file and its length, separated by spaces. Lookups scan for a line starting with
 * the key, entries whose file has disappeared are pruned, and writes either append a line or
 * rewrite the whole file. The public methods that touch the file are synchronized, so one instance
 * never interleaves reads and rewrites.
 */
package com.evneren.gugu.common.api.core.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class FileCache implements Cache {
    private static final String SPACE = " ";
    private static final String FILE_NAME = "downloader-nereo";
    private static final int CACHE_VERSION = 1;
    private final Context context;
    private File db;

    public FileCache(Context context) {
        this.context = context;
        initDBFile();
    }

    private void initDBFile() {
        this.db = createCacheFile(FILE_NAME);
        // Only a new or empty file gets the header line; an existing index is kept as it is.
        if (db.length() == 0) {
            appendLine("downloader " + CACHE_VERSION);
        }
    }

    @Override
    public String getCacheKey(DownloadTask task) {
        return task.id;
    }

    @Override
    public synchronized Result get(String url) {
        // Index lines are keyed by the hash of the url, not by getCacheKey's task id.
        String key = Utils.md5(url);
        String line = queryByKey(key);
        if (line != null) {
            // The stored absolute path lies between the key and the length.
            File file = new File(pathOf(line));
            if (file.exists()) {
                Result result = new Result();
                result.url = url;
                result.target = file;
                result.loadFrom = Result.LoadFrom.DISK;
                return result;
            } else {
                // An entry whose file is gone is removed and the call reports a miss.
                delete(url);
            }
        }
        return null;
    }

    @Override
    public synchronized void save(String url, File downloadFile) {
        if (url != null && downloadFile != null && downloadFile.exists()) {
            String key = Utils.md5(url);
            String line = queryByKey(key);
            // An entry whose file still exists is left alone, so saving the same url twice adds no
            // second line; a stale entry is removed before the new one is appended.
            if (line != null) {
                File file = new File(pathOf(line));
                if (file.exists()) {
                    return;
                } else {
                    delete(url);
                }
            }
            // Produces a line such as "<key> /cache/a b.zip 2048", from which pathOf recovers
            // "/cache/a b.zip".
            String fileInfo = (key
                    + SPACE
                    + downloadFile.getAbsolutePath()
                    + SPACE
                    + downloadFile.length());
            appendLine(fileInfo);
        }
    }

    @Override
    public synchronized void delete(String url) {
        BufferedWriter writer = null;
        BufferedReader reader = null;
        List<String> lines = new ArrayList<>();
        String key = Utils.md5(url);
        try {
            reader = new BufferedReader(new FileReader(db));
            String line;
            while ((line = reader.readLine()) != null) {
                // Header lines are always kept; other lines survive only if they are not for this
                // key and their file still exists, so one delete also prunes every other stale
                // entry.
                if (line.startsWith("downloader")) {
                    lines.add(line);
                } else if (!line.startsWith(key) && checkLineFileValid(line)) {
                    lines.add(line);
                }
            }
            // The file is reopened in overwrite mode and rewritten only when at least one line is
            // kept.
            if (lines.size() > 0) {
                writer = new BufferedWriter(new FileWriter(db));
                for (String item : lines) {
                    writer.write(item);
                    writer.newLine();
                }
                writer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public synchronized void deleteAll() {
        if (db != null && db.exists()) {
            // If the file cannot be deleted nothing changes; otherwise a fresh file holding only
            // the header is created.
            boolean result = db.delete();
            if (result) {
                initDBFile();
            }
        } else {
            initDBFile();
        }
    }

    private boolean checkLineFileValid(String line) {
        if (line == null || line.trim().length() <= 0) {
            return false;
        }
        File file = new File(pathOf(line));
        return file.exists();
    }

    private static String pathOf(String line) {
        // Takes the text between the first and the last space, which allows spaces inside the path
        // as long as the key and length have none.
        return line.substring(line.indexOf(SPACE) + 1, line.lastIndexOf(SPACE));
    }

    private String queryByKey(String key) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(db));
            String line;
            while ((line = reader.readLine()) != null) {
                // Prefix match on the key; the first matching line wins.
                if (line.startsWith(key)) {
                    return line;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    private void appendLine(String line) {
        BufferedWriter writer = null;
        try {
            // Opens in append mode so earlier entries are kept.
            writer = new BufferedWriter(new FileWriter(db, true));
            writer.write(line);
            writer.newLine();
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public long size() {
        return 0;
    }

    @Override
    public long maxSize() {
        return 0;
    }

    private File createCacheFile(String uniqueName) {
        File cacheFile;
        // Uses the external cache directory when storage is mounted or not removable, otherwise
        // the internal one; a failed create is only logged.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheFile = new File(context.getExternalCacheDir(), uniqueName);
        } else {
            cacheFile = new File(context.getCacheDir(), uniqueName);
        }
        if (!cacheFile.exists()) {
            try {
                cacheFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cacheFile;
    }
}
