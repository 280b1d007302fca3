/*
 * Caches AndEngine textures by key. loadRes returns a cached size, or decodes a local file or an
 * asset into a BitmapTextureAtlas sized from the image, loads it, and stores the TextureData under
 * the key. incrementUsage and decrementUsage keep a usage count; when it drops to zero the key is
 * queued. clearQueue then unloads each queued key whose usage is still zero, so a texture reused
 * in between is kept. The constructor sets the singleton, and destroy releases all textures and
 * resets it.
 */
package com.evneren.gugu.modules.create.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.ResPathType;
import com.evneren.gugu.modules.create.game.data.TextureData;
import com.evneren.lib.core.common.BitmapUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.ITextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * 资源加载管理器
 *
 */
public class ResManager {

    private static ResManager _instance = null;

    public static ResManager getInstance() throws Exception {
        if (_instance == null) {
            throw new Exception("ResManager has not been initialized.");
        }
        return _instance;
    }

    private TextureManager _textureManager = null;

    /**
     * A requested side at or below this value is replaced by the image's real size.
     */
    public static int RES_MIN_SIDE = 5;

    public static final String RES_LOADING_IMAGE = "res-loading";
    public static final String RES_ICON_STAR = "explosion-star";

    /**
     * 记录已需要卸载的纹理队列中的缓存KEY
     */
    private ArrayList<String> _unloadQueue = null;

    /**
     * 用于保存纹理
     */
    private Map<String, TextureData> _textureMap = null;

    /**
     * Every construction overwrites the singleton, so getInstance returns the most recently
     * created manager.
     */
    public ResManager(final TextureManager pTextureManager) {
        this._textureManager = pTextureManager;
        this._textureMap = new ConcurrentHashMap<String, TextureData>();
        this._unloadQueue = new ArrayList<String>();
        _instance = this;
    }

    public TextureManager getTextureManager() {
        return _textureManager;
    }

    /**
     * 加载资源
     *
     * @param resKey
     * @param resPath
     * @param pathType
     * @param pW
     * @param pH
     * @return
     */
    public Size loadRes(String resKey, String resPath, ResPathType pathType, int pW, int pH) {
        // Loads the image as a single tile (1 column by 1 row).
        return this.loadRes(resKey, resPath, pathType, pW, pH, 1, 1);
    }

    /**
     * 加载资源
     *
     * @param resKey     资源对应的缓存key
     * @param resPath    加载的地址
     * @param pathType
     * @param pW         指定加载的图片宽
     * @param pH         指定加载的图片高
     * @param assetCol   纹理
     * @param assetRow   纹理
     * @return
     */
    public Size loadRes(String resKey, String resPath, ResPathType pathType, int pW, int pH, int assetCol, int assetRow) {
        TextureData resData = null;
        CreateUtils.trace(this, "loadRes() loading on looper " + Looper.myLooper());
        //try search in map
        resData = this._textureMap.get(resKey);
        // A cached key returns its stored size without reloading, even if resPath or pathType now
        // differ.
        if (resData != null) return resData.getRegionSize();

        // A path type not handled here leaves resData null, so the call returns null.
        switch (pathType) {
            case TYPE_LOCAL:
                resData = loadRegionFromData(resKey, resPath, pW, pH, assetCol, assetRow);
                break;
            case TYPE_ASSET:
                resData = loadRegionFromAsset(resPath, pW, pH, assetCol, assetRow);
                break;
        }
        if (resData != null) {
            // Only successful loads are cached, so a failed key is attempted again on the next
            // call.
            this._textureMap.put(resKey, resData);
            return resData.getRegionSize();
        }
        return null;
    }

    /**
     * 配置动态txt参数
     */
    @Nullable
    private synchronized TextureData loadRegionFromData(final String cacheKey, final String assetPath, int pW, int pH, int assetCol, int assetRow) {

        if (TextUtils.isEmpty(assetPath)) {
            CreateUtils.trace(this, "BitmapTextureAtlas try to decode empty filePath.");
            return null;
        }

        // Decoding with inJustDecodeBounds reads only the image's width and height, without
        // loading pixels.
        BitmapFactory.Options checkOpt = new BitmapFactory.Options();
        checkOpt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(assetPath, checkOpt);

        CreateUtils.trace(this, "loadRegionFromData=assetPath=" + assetPath);
        CreateUtils.trace(this, "loadRegionFromData=pW=" + pW);
        CreateUtils.trace(this, "loadRegionFromData=pH=" + pH);
        CreateUtils.trace(this, "loadRegionFromData=col=" + assetCol);
        CreateUtils.trace(this, "loadRegionFromData=row=" + assetRow);
        // The requested size is kept only when both sides exceed RES_MIN_SIDE and are strictly
        // larger than the image; otherwise the atlas takes the image's exact size. For a 64x64
        // file, a request of 100x100 is kept, while a request of 64x100 becomes 64x64.
        if (pW <= ResManager.RES_MIN_SIDE || pH <= ResManager.RES_MIN_SIDE || pW <= checkOpt.outWidth || pH <= checkOpt.outHeight) {
            CreateUtils.trace(this, "loadRegionFromData() force size detection " + checkOpt.outWidth + "," + checkOpt.outHeight);
            pW = checkOpt.outWidth;
            pH = checkOpt.outHeight;
        }
        final File cachedFile = new File(assetPath);

        // A missing path returns null before any atlas is created.
        if (cachedFile.isFile() && cachedFile.exists()) {

            CreateUtils.trace(this, "BitmapTextureAtlas start decode file[" + assetPath + "]");

            final BitmapTextureAtlas newBitmapTextureAtlas = new BitmapTextureAtlas(this._textureManager, pW, pH, TextureOptions.BILINEAR);

            // On a decode failure, the exception is reported and the cached file is deleted. If
            // the deletion succeeds, the entry under cacheKey is removed and cleared, so a later
            // loadRes starts fresh.
            newBitmapTextureAtlas.setTextureAtlasStateListener(new ITextureAtlas.ITextureAtlasStateListener.TextureAtlasStateAdapter<IBitmapTextureAtlasSource>() {
                @Override
                public void onTextureAtlasSourceLoadExeption(ITextureAtlas<IBitmapTextureAtlasSource> pTextureAtlas, IBitmapTextureAtlasSource pTextureAtlasSource, Throwable pThrowable) {
                    CrashReport.postCatchedException(pThrowable);
                    if (cachedFile.delete()) {
                        TextureData removedData = ResManager.this._textureMap.remove(cacheKey);
                        if (removedData != null) {
                            removedData.clear();
                        }
                        CreateUtils.trace(this, "BitmapTextureAtlas clear all cache in [_textureMap].");
                    }
                    CreateUtils.trace(this, "BitmapTextureAtlas decode texture failed");
                }

                @Override
                public void onTextureAtlasSourceLoaded(ITextureAtlas<IBitmapTextureAtlasSource> pTextureAtlas, IBitmapTextureAtlasSource pTextureAtlasSource) {
                    super.onTextureAtlasSourceLoaded(pTextureAtlas, pTextureAtlasSource);
                    CreateUtils.trace(this, "BitmapTextureAtlas load texture success: " + pTextureAtlasSource.toString());
                }
            });
            // Tiles start at the atlas origin (0, 0), and the source is split into assetCol by
            // assetRow tiles.
            final TiledTextureRegion newRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(
                    newBitmapTextureAtlas,
                    FileBitmapTextureAtlasSource.create(cachedFile),
                    0, 0,
                    assetCol, assetRow);

            newBitmapTextureAtlas.load();
            return new TextureData(newBitmapTextureAtlas, newRegion, assetPath, ResPathType.TYPE_LOCAL);
        } else {
            CreateUtils.trace(this, "BitmapTextureAtlas current file[" + assetPath + "] not exists.");
            return null;
        }
    }

    /**
     * 配置静态assets参数
     *
     * @param assetPath
     * @param pW
     * @param pH
     * @param assetCol
     * @param assetRow
     */
    private TextureData loadRegionFromAsset(final String assetPath, int pW, int pH, int assetCol, int assetRow) {
        // The asset is fully decoded to a Bitmap only to learn its size; the atlas below reads the
        // asset again.
        Bitmap checkBitmap = BitmapUtils.getBitmapFromAssets(assetPath, GuGuContextUtil.getApplication());
        if (checkBitmap != null) {
            // This applies the same size rule as the file path: small or too-small requests fall
            // back to the bitmap's size.
            if (pW <= ResManager.RES_MIN_SIDE || pH <= ResManager.RES_MIN_SIDE || pW <= checkBitmap.getWidth() || pH <= checkBitmap.getHeight()) {
                CreateUtils.trace(this, "loadRegionFromAsset() force size detection " + checkBitmap.getWidth() + "," + checkBitmap.getHeight());
                pW = checkBitmap.getWidth();
                pH = checkBitmap.getHeight();
            }
        } else {
            CreateUtils.trace(this, "loadRegionFromAsset() file failed " + assetPath);
            return null;
        }

        BitmapTextureAtlas newBitmapTextureAtlas = new BitmapTextureAtlas(this._textureManager, pW, pH, TextureOptions.BILINEAR);
        TiledTextureRegion newRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
                newBitmapTextureAtlas,
                GuGuContextUtil.getApplication(),
                assetPath,
                0, 0,
                assetCol, assetRow);
        // A failed atlas load returns null, so nothing is cached for this key.
        try {
            newBitmapTextureAtlas.load();
        } catch (Exception e) {
            CreateUtils.trace(this, "loadRegionFromAsset() region failed atlas loading");
            return null;
        }
        return new TextureData(newBitmapTextureAtlas, newRegion, assetPath, ResPathType.TYPE_ASSET);
    }

    /**
     * 根据RES_MAP存入的键值来获取对应的纹理贴图
     *
     * @param resKey
     * @return
     */
    public ITextureRegion getTextureRegion(String resKey) {
        ITextureRegion region = null;
        // After clear() has set the map to null, an empty map is recreated, so this returns null
        // instead of throwing.
        if (this._textureMap == null) {
            this._textureMap = new ConcurrentHashMap<String, TextureData>();
        }
        TextureData resData = this._textureMap.get(resKey);
        if (resData != null) {
            region = resData.getRegion();
        }
        return region;
    }

    public void clear() {
        // Each TextureData is released first; then the map, the queue and the texture manager are
        // dropped. Afterwards only getTextureRegion recreates the map, and the queue stays null.
        for (Map.Entry<String, TextureData> entry : this._textureMap.entrySet()) {
            entry.getValue().clear();
        }
        this._textureMap.clear();
        this._textureMap = null;
        this._unloadQueue.clear();
        this._unloadQueue = null;
        this._textureManager = null;
    }

    public void destroy() {
        this.clear();
        _instance = null;
    }

    /**
     * 资源如果消失就加入队列准备清除
     *
     * @param resKey
     */
    public void decrementUsage(String resKey) {
        CreateUtils.trace(this, "decrementUsage:" + resKey);
        TextureData resData = this._textureMap.get(resKey);
        if (resData != null) {
            // The count never goes below zero, and the key is queued only when it drops to exactly
            // zero. For example, usage 1 becomes 0 and is queued, while a further call at 0 does
            // nothing.
            int cur = resData.getUsage();
            if (cur > 0) {
                resData.setUsage(--cur);
                if (cur == 0) {
                    this._unloadQueue.add(resKey);
                    CreateUtils.trace(this, "decrementUsage:add:" + resKey);
                }
            }
        }
    }

    /**
     * 卸载队列中为 0 的资源
     *
     * @param resKey
     */
    public void unloadTexture(String resKey) {
        CreateUtils.trace(this, "unloadTexture():" + resKey);
        TextureData resData = this._textureMap.get(resKey);
        // The texture is unloaded only if its usage is still zero or less; a key incremented again
        // after it was queued stays loaded.
        if (resData != null && resData.getUsage() <= 0) {
            resData.clear();
            this._textureMap.remove(resKey);
        } else {
            CreateUtils.trace(this, "unloadTexture() but reuse:" + resKey);
        }
    }


    /**
     * increase usage
     */
    public void incrementUsage(String resKey) {
        CreateUtils.trace(this, "incrementUsage:" + resKey);
        final TextureData resData = this._textureMap.get(resKey);
        // Unknown keys are ignored, so incrementing before loadRes has stored the key has no
        // effect.
        if (resData != null) {
            int cur = resData.getUsage();
            resData.setUsage(++cur);
        }
    }

    /**
     * 清除队列中所有的资源
     */
    public void clearQueue() {
        // Each queued key is tried once and removed from the queue, whether or not it was
        // unloaded.
        if (this._unloadQueue != null && this._unloadQueue.size() > 0) {
            Iterator<String> iterator = this._unloadQueue.iterator();
            while (iterator.hasNext()) {
                unloadTexture(iterator.next());
                iterator.remove();
            }
        }
    }
}
