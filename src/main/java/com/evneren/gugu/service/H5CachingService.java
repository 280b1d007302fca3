/*
 * Reads a JSON layout file named by the start intent and downloads the media files it refers to
 * into local cache directories, one file at a time. onStartCommand walks each entry of the
 * "blocks" array and passes its "bg", its "effect" and each "entities" item to parseBG, parseFG
 * and parseElement, which add CacheFile entries to the shared _queue. startQueue then starts a
 * chain in which processQueue takes the head of the queue and downloadFile fetches it. Every
 * download outcome, whether success, failure or an existing file, calls processQueue again until
 * the queue is empty. _queue and _started outlive each start command, so a new command adds to a
 * chain that is already running instead of starting a second one.
 */
package com.evneren.gugu.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.data.BgData;
import com.evneren.gugu.create.game.data.ResData;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class H5CachingService extends Service
{
    /**
     * File path read from the CACHE_PATH_KEY extra; it is replaced on every start command.
     */
    private String _jsonPath;
    /**
     * Pending downloads, served first in, first out. It is null before the first start command and
     * after onDestroy, and processQueue checks for that.
     */
    private ArrayList<CacheFile> _queue;
    /**
     * True while a download chain is running, so startQueue never begins a second chain. It is
     * reset when the queue drains or the service is destroyed.
     */
    private Boolean _started = false;
    public static final String CACHE_PATH_KEY = "CachePathKey";

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        CreateUtils.trace(this, "onCreate()");
    }

    public void initialize(Intent intent)
    {
        _jsonPath = intent.getStringExtra(CACHE_PATH_KEY);
        CreateUtils.trace(this, "initialize() " + _jsonPath);

        // An existing queue is kept, so a repeat start command during downloads adds to the
        // pending work instead of dropping it.
        if (_queue == null)
        {
            _queue = new ArrayList<CacheFile>();
            _started = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        initialize(intent);

        try
        {
            // Parse errors, and exceptions that escape the per-element helpers, jump to the catch
            // below and skip startQueue for this command.
            String _json = TPUtil.readFile(_jsonPath);
            JsonElement jsonElement = new JsonParser().parse(_json);

            if (jsonElement != null)
            {
                JsonObject json = jsonElement.getAsJsonObject();

                if (json.get("blocks") != null &&
                        json.get("blocks").isJsonArray())
                {
                    JsonArray blocks = json.get("blocks").getAsJsonArray();
                    for (JsonElement block : blocks)
                    {
                        // Background, then effect, then entities: this is also the download order
                        // within a block, since the queue is served in insertion order.
                        parseBG(block);
                        parseFG(block);

                        JsonObject blockObj = block.getAsJsonObject();
                        if (blockObj.get("entities") != null &&
                                blockObj.get("entities").isJsonArray())
                        {
                            JsonArray entities = blockObj.get("entities").getAsJsonArray();
                            for (JsonElement entity : entities)
                            {
                                parseElement(entity);
                            }
                        }
                    }
                }
            }

            startQueue();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            CreateUtils.trace(this, "onStartCommand() service failed. " + ex);
        }

        // START_NOT_STICKY means the system does not restart the service after the process is
        // killed unless new start intents are pending.
        return START_NOT_STICKY;
    }

    private void startQueue()
    {
        if (!_started)
        {
            CreateUtils.trace(this, "startQueue()");
            _started = true;
            processQueue();
        }
    }

    private void processQueue()
    {
        if (_started && _queue != null &&  _queue.size() > 0)
        {
            // Only the head entry is started here. The next one is taken when this download's
            // callback calls processQueue again, so downloads never overlap.
            CacheFile file = _queue.remove(0);
            downloadFile(file.getUrl(), file.getLocalPath());
        }
        else if (_queue != null && _queue.size() == 0)
        {
            _started = false;
            CreateUtils.trace(this, "processQueue() caching completed.");
        }
    }

    /**
     * Treats the block's "effect" element as an ordinary resource. Errors are swallowed here so
     * the other blocks still get parsed.
     */
    private void parseFG(JsonElement block)
    {
        try
        {
            JsonObject blockObj = block.getAsJsonObject();
            if (blockObj.get("effect") != null)
            {
                JsonElement resElement = blockObj.get("effect");
                parseElement(resElement);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Queues one resource unless its type is character or group or its full path is empty. It is
     * fetched from the public URL constant plus the full path, but only when no file exists at
     * that relative path under the resources directory and the cache path stays inside the cache
     * directory. For example, "a/b.png" goes to <cache>/a/b.png and is skipped if
     * <resources>/a/b.png already exists.
     */
    private void parseElement(JsonElement element)
    {
        try
        {
            ResData resData = ResData.fromJSON(element);
            String localPath ;
            String url ;
            if (resData != null)
            {
                String type = resData.getType();

                if (!type.equals(ResData.RES_TYPE_CHARACTER) &&
                        !type.equals(ResData.RES_TYPE_GROUP) &&
                        !TPUtil.isStrEmpty(resData.getFullpath())) {

                    url = Constants.QINIU_PUBLIC_URL + resData.getFullpath();
                    localPath = Settings.getCacheResources() + File.separator + resData.getFullpath();
                    String fullPath = Settings.getResourcesDirectory() + File.separator + resData.getFullpath();

                    File file = new File(fullPath);

                    if (!isInsideDirectory(Settings.getCacheResources(), localPath))
                    {
                        CreateUtils.trace(this, "parseElement() skipped " + resData.getFullpath());
                    }
                    else if (!file.exists())
                    {
                        CacheFile cacheFile = new CacheFile(url, localPath);

                        CreateUtils.trace(this, "parseElement() local " + cacheFile.getLocalPath());
                        CreateUtils.trace(this, "parseElement() url " + cacheFile.getUrl());

                        _queue.add(cacheFile);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * A camera background is fetched from the server URL plus the backgrounds path and the name
     * given by TPUtil.stripFilename, and saved under the user background cache. Any other
     * background is handed to parseElement as a normal resource.
     */
    private void parseBG(JsonElement block)
    {
        try
        {
            JsonObject jsonObj = block.getAsJsonObject();
            if (jsonObj.get("bg") != null)
            {
                JsonElement bgElement = jsonObj.get("bg");
                BgData bgData = BgData.fromJSON(bgElement);

                if (bgData != null)
                {
                    String path = TPUtil.stripFilename(bgData.getFullpath());

                    if (bgData.getIsCamera())
                    {
                        String url = API.getQiniuServerURL()
                                + Constants.QINIU_COMICS_BGS_PATH + File.separator + path;

                        String localPath = Settings.getCacheUserBGDirectory()
                                + File.separator + path;

                        if (isInsideDirectory(Settings.getCacheUserBGDirectory(), localPath))
                        {
                            CacheFile cache = new CacheFile(url, localPath);

                            _queue.add(cache);
                        }
                        else
                        {
                            CreateUtils.trace(this, "parseBG() skipped " + path);
                        }
                    }
                    else
                    {
                        parseElement(bgElement);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * With base /c/res, /c/res/../x.png becomes /c/x.png and fails. The separator added to the
     * prefix also rejects /c/resX/a.png, which shares the bare prefix. A null base is treated as
     * the empty path.
     */
    private static boolean isInsideDirectory(String baseDir, String path) throws IOException
    {
        String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    private void downloadFile(final String url, final String localPath)
    {
        // Existence is checked again at download time, so a file written since it was queued, or a
        // second entry for the same path, is skipped without a request.
        File file = new File(localPath);

        if (!file.exists())
        {
            HttpUtils http = new HttpUtils();

            http.download(url, localPath,
                    new RequestCallBack<File>() {

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    CreateUtils.trace(H5CachingService.this, "downloadFile() success " + localPath);
                    processQueue();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    CreateUtils.trace(H5CachingService.this, "downloadFile() failure " + error + ", " + msg);
                    processQueue();
                }
            });
        }
        else
        {
            CreateUtils.trace(this, "downloadFile() file exist " + localPath);
            processQueue();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        _started = false;

        if (_queue != null)
        {
            _queue.clear();
            _queue = null;
        }
    }

    /**
     * Pairs a remote URL with the local file the download is saved to.
     */
    private class CacheFile
    {
        private String _url;
        private String _localPath;

        public CacheFile(String url, String localPath)
        {
            _url = url;
            _localPath = localPath;
        }

        public String getUrl()
        {
            return _url;
        }

        public void setUrl(String url)
        {
            _url = url;
        }

        public String getLocalPath()
        {
            return _localPath;
        }

        public void setLocalPath(String path)
        {
            _localPath = path;
        }
    }
}
