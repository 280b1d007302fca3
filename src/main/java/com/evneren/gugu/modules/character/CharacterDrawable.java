/*
 * Draws a character built from layered part bitmaps onto a canvas, through a camera that
 * translates, clips, can mirror and sizes the content, with optional background and placeholder
 * painters around it. Character data comes from a URL (a cached local file, or a download into
 * that file), is parsed from JSON, and becomes CharacterPart objects stored in a SparseArray keyed
 * by camera-adjusted z. Each part reports back through onCharacterPartChange. Once all stored
 * parts are ready, the two ready listeners fire and the drawable invalidates. One lock guards the
 * part map across drawing, part replacement, direction changes and off-screen capture into a
 * bitmap.
 */
package com.evneren.gugu.modules.character;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evneren.gugu.R;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.character.cache.GlideBitmapManager;
import com.evneren.gugu.modules.character.domain.CaptureTask;
import com.evneren.gugu.modules.character.exception.CharacterException;
import com.evneren.gugu.modules.character.impl.MaxScenesCamera;
import com.evneren.gugu.modules.character.inf.IBackgroundPaint;
import com.evneren.gugu.modules.character.inf.ICamera;
import com.evneren.gugu.modules.character.inf.IPlaceHolderPaint;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.gugu.modules.spdiy.api.SpCharacterApi;
import com.evneren.gugu.modules.spdiy.domain.ResAllSteeringData;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.exception.ToastException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 角色图层
 */
public class CharacterDrawable extends Drawable implements CharacterPart.OnCharacterPartStateListener {
    /**
     * Shared monitor for characterParts, the scratch fields and characterData changes. Drawing
     * runs on the UI thread, but capture and turnAround run on io threads, so those paths take the
     * same lock.
     */
    private final Object lock = new Object();

    private GlideBitmapManager glideBitmapManager;
    /**
     * Paint used for every part bitmap in drawCharacter; setAlpha and setColorFilter change this
     * paint, so they affect the character layer only.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Maps part coordinates, sizes and z into canvas space and holds the clip path, mirror flag
     * and content scale. onBoundsChange passes the drawable's bounds to it.
     */
    private ICamera camera = new MaxScenesCamera();

    private IBackgroundPaint backgroundPaint;
    private IPlaceHolderPaint placeHolderPaint;

    private OnCharacterReadyListener onCharacterReadyListener;
    /**
     * Set only by rxCharacterReady; each new subscription overwrites the previous one, so only the
     * latest subscriber is notified.
     */
    private OnCharacterReadyListener rxCharacterReadyListener;

    /**
     * Parts keyed by the z value returned from camera.getSpriteZ, so index order is paint order.
     * changePart and removeCharacterPart look entries up with Part.getOrder() as the key.
     */
    private SparseArray<CharacterPart> characterParts = new SparseArray<>();
    private CharacterData characterData;

    /**
     * Scratch objects reused on every frame to avoid allocation while drawing; tempPart is also
     * written by isCharacterReady, and both are only touched under lock.
     */
    private RectF tempRectF = new RectF();
    private CharacterPart tempPart;

    /**
     * The bitmap manager is handed to each CharacterPart this drawable creates, and makeCopy
     * passes the same instance to the copy.
     */
    public CharacterDrawable(@NonNull GlideBitmapManager glideBitmapManager) {
        this.glideBitmapManager = glideBitmapManager;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Uses the drawable's own camera and painters; capture calls the private overload with a
        // copied camera and its own painters instead.
        draw(canvas, camera, backgroundPaint, placeHolderPaint);
    }

    /**
     * 渲染画布
     * @param canvas 画布
     * @param camera 渲染角色镜头
     * @param backgroundPaint 背景渲染画笔
     * @param placeHolderPaint 占位渲染画笔
     */
    private void draw(@NonNull Canvas canvas, @NonNull ICamera camera, @Nullable IBackgroundPaint backgroundPaint, @Nullable IPlaceHolderPaint placeHolderPaint) {
        // Order matters: the backdrop is painted on the untransformed canvas, moveCanvas then
        // saves and transforms, the content background and then either the parts or the
        // placeholder go inside the camera space, and restore undoes it all.
        synchronized (lock) {
            // 先渲染背景底板
            if (backgroundPaint != null) {
                backgroundPaint.drawBackground(canvas);
            }
            // 捕获当前的相机视角创建画布
            moveCanvas(canvas, camera);
            // 然后渲染的是角色的背景牌
            if (backgroundPaint != null) {
                backgroundPaint.drawContentBackground(canvas, camera);
            }
            // isCharacterReady also calls initPart on any part not yet ready, so each frame drawn
            // before readiness retries loading those parts.
            if (isCharacterReady()) {
                // 角色配件加载完成以后，渲染角色
                drawCharacter(canvas, camera);
            } else {
                // 如果角色初始化未完成，则渲染占位设置
                if (placeHolderPaint != null) {
                    placeHolderPaint.drawPlaceHolder(canvas, camera);
                }
            }
            // Pairs with the save() in moveCanvas; without it the clip and transforms would stay
            // on the caller's canvas after this drawable finishes.
            canvas.restore();
        }
    }

    /**
     * Transforms are applied in sequence: move to the camera origin, clip in that space, move to
     * the content origin, then mirror. scale(-1, 1, px, py) flips x around px, the content centre;
     * with a content width of 400, px is 200, so x = 0 maps to 400 and x = 100 maps to 300.
     */
    private void moveCanvas(@NonNull Canvas canvas, @NonNull ICamera camera) {
        canvas.save();
        // 移动到相机的位置
        canvas.translate(camera.getCameraX(), camera.getCameraY());
        // 相机的剪切区域
        canvas.clipPath(camera.getCameraPath(), camera.getCameraRegionOp());
        // 移动到内容的X，Y位置
        canvas.translate(camera.getContentX(), camera.getContentY());

        // 如果相机镜像翻转，则对画布做Scale
        if (camera.isMirror()) {
            canvas.scale(-1, 1, camera.getContentWidth() * 0.5f, camera.getContentHeight() * 0.5f);
        }
    }

    /**
     * 渲染角色
     *
     * @param canvas 所需绘画的画板图层
     * @param camera 当前相机，用来确定配件显示的位置和缩放
     */
    private void drawCharacter(@NonNull Canvas canvas, @NonNull ICamera camera) {
        synchronized (lock) {
            // SparseArray indices run in ascending key order, so parts with higher z are drawn
            // later and cover lower ones.
            for (int i = 0; i < characterParts.size(); i++) {
                tempPart = characterParts.valueAt(i);
                // 跳过占位配件
                if (tempPart.isPlaceHolderPart()) {
                    // Placeholder parts are not drawn here, but isCharacterReady still counts them
                    // when deciding readiness.
                    continue;
                }
                // 这里的Char组件未准备则跳过
                if (!tempPart.isReady()) {
                    continue;
                }

                // 按照相机的比例设置角色展示的XY，宽高
                tempRectF.set(
                        camera.getSpriteX(tempPart.x),
                        camera.getSpriteY(tempPart.y),
                        camera.getSpriteX(tempPart.x) + camera.getSpriteWidth(tempPart.width),
                        camera.getSpriteY(tempPart.y) + camera.getSpriteHeight(tempPart.height)
                );
                // The destination rect starts at the camera-mapped part position and extends by
                // the camera-scaled width and height; a null source rect stretches the whole
                // bitmap into it.
                canvas.drawBitmap(tempPart.getBitmap(), null, tempRectF, mPaint);
            }
        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // Changes the opacity of the part bitmaps, then invalidateSelf asks the host to redraw.
        if (mPaint != null) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // The filter applies to part bitmaps drawn through mPaint, followed by a redraw request.
        if (mPaint != null) {
            mPaint.setColorFilter(colorFilter);
            invalidateSelf();
        }
    }

    @Override
    public int getOpacity() {
        // Reports translucent so hosts do not treat the bounds as fully covered.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The camera recomputes its scene from the new bounds, which in turn drives the content
        // size used by the intrinsic width and height below.
        camera.onScenesChange(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        // The float content width is truncated by the cast; for example, 199.7 becomes 199.
        return (int) camera.getContentWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) camera.getContentHeight();
    }

    @Override
    public void onCharacterPartChange(CharacterPart characterPart) {
        // Called by parts as their state changes; it may arrive from whichever thread the part's
        // loading completes on, hence the lock.
        synchronized (lock) {
            // 判断加载完成的图片是否有效
            if (characterParts.indexOfValue(characterPart) < 0) {
                return;
            }
            // 检测是否所有配件都已经准备好
            if (characterPart.isReady() && isCharacterReady()) {
                // 通知角色绘制完成
                if (onCharacterReadyListener != null) {
                    onCharacterReadyListener.onCharacterReady(this);
                }
                if (rxCharacterReadyListener != null) {
                    rxCharacterReadyListener.onCharacterReady(this);
                }
                // 通知刷新画布
                invalidateSelf();
            }
        }
    }

    public void setPlaceHolderRes(@DrawableRes int placeHolderRes) {
    }

    /**
     * Returns false for an empty map. It does not stop at the first unready part: every unready
     * part gets initPart called, so one call retries all pending loads.
     */
    public boolean isCharacterReady() {
        synchronized (lock) {
            boolean isReady = characterParts.size() > 0;
            for (int i = 0; i < characterParts.size(); i++) {
                tempPart = characterParts.valueAt(i);
                if (tempPart != null && tempPart.isReady()) {
                    continue;
                }
                if (tempPart != null) {
                    tempPart.initPart();
                }
                isReady = false;
            }
            return isReady;
        }
    }

    /**
     * 从URL设置角色
     *
     * @param uriStr url
     */
    public void setCharacter(String uriStr) {
        // 如果角色的链接为空，就什么都不用做了
        if (uriStr == null) {
            return;
        }
        // The parsed data arrives on the main thread and goes to setCharacter(CharacterData). A
        // failure is logged and its description shown as a toast, leaving the current parts
        // unchanged.
        loadCharacterData(uriStr)
                .subscribe(this::setCharacter, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }

    /**
     * The cache file path is built from the Qiniu path of the URL inside the server directory. An
     * existing file is read directly; otherwise the URL is adjusted and downloaded into that file.
     * Parsing runs on an io thread, and results are delivered on the main thread.
     */
    public static Observable<CharacterData> loadCharacterData(@NonNull String uriStr) {
        return Observable.just(uriStr).observeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(String uriStr) throws Exception {
                        File file = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(uriStr));
                        if (file.exists()) {
                            return Observable.just(file);
                        } else {
                            uriStr = QiniuUtil.fixQiniuServerUrl(uriStr);
                            return RepositoryProvider.providerDownload().download(uriStr, file);
                        }
                    }
                }).map(new Function<File, CharacterData>() {
                    @Override
                    public CharacterData apply(File file) throws Exception {
                        String jsonStr = FileUtil.readStrFromFile(file);
                        JsonElement element = new JsonParser().parse(jsonStr);
                        // Only the presence of a "version" key matters, not its value; any such
                        // file is rejected with a ToastException. getAsJsonObject throws if the
                        // root is not a JSON object.
                        if (!element.getAsJsonObject().has("version")){
                            return CharacterData.fromJSON(element);
                        }else {
                            throw new ToastException(R.string.fail_unsupport_character_version);
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置角色
     *
     * @param characterData 角色数据
     */
    public void setCharacter(CharacterData characterData) {
        synchronized (lock) {
            this.characterData = characterData;
            // A flip value of -1 means the character faces the mirrored way, so the camera flips
            // the canvas horizontally.
            camera.setMirror(characterData.getFlip() == -1);
            // Old parts are destroyed before the map is cleared so their resources are released
            // and their late callbacks fail the identity check.
            for (int i = 0; i < characterParts.size(); i++) {
                CharacterPart part = characterParts.valueAt(i);
                part.destroy();
            }
            characterParts.clear();
            for (PartData partData : characterData.getPartsData()) {
                // 创建新的角色配件信息
                CharacterPart characterPart = new CharacterPart(partData, glideBitmapManager);
                // 设置该角色配件所在层级以及对应渲染比例信息
                characterPart.z = camera.getSpriteZ(characterPart.z);
                characterParts.put(characterPart.z, characterPart);
                // 角色添加状态监听器
                characterPart.setCharacterPartStateListener(this);
            }
            // 开始初始化角色配件，配件初始化状态监听器中每完成一个就判断一次是否所有配件都完成
            for (int i = 0; i < characterParts.size(); i++) {
                CharacterPart part = characterParts.valueAt(i);
                // Loading starts only after every part is in the map and has its listener, so a
                // part that finishes at once is checked against the complete set rather than a
                // half-filled one.
                part.initPart();
            }
        }
    }

    /**
     * 清除当前图层所有角色信息
     */
    public void clear() {
        synchronized (lock) {
            // With characterData null and the map empty, isCharacterReady returns false and the
            // next frame shows only backgrounds and the placeholder.
            this.characterData = null;
            for (int i = 0; i < characterParts.size(); i++) {
                CharacterPart part = characterParts.valueAt(i);
                part.destroy();
            }
            characterParts.clear();
            invalidateSelf();
        }
    }

    /**
     * 获取当前角色信息
     *
     * @return 角色信息
     */
    public CharacterData getCharacterData() {
        // Returns the live object; changePart, turnAround and makeCopy modify it in place.
        return characterData;
    }

    /**
     * 设置新的角色配件列表
     *
     * @param partDataList 新的配件数据
     * @return 是否有配件发生变化并重新加载
     */
    public boolean changePart(List<PartData> partDataList) {
        // Works in two passes. First, each incoming entry whose stored part differs is removed,
        // together with its linked partner (hair front with hair back, body with body front).
        // Second, an entry whose slot is then empty or differs gets a new part. For example, a
        // list holding only a new hairs_front removes the old hairs_front and hairs_back, then
        // adds the new hairs_front; hairs_back stays empty unless the list includes it.
        synchronized (lock) {
            boolean isChanged = false;
            // A null or empty list changes nothing and returns false.
            if (partDataList != null && partDataList.size() > 0) {
                camera.setMirror(characterData.getFlip() == -1);
                // 清除需要替换的配件资源
                for (PartData partData : partDataList) {
                    CharacterPart oldPart = characterParts.get(partData.getPart().getOrder());
                    // PartData.equals decides sameness; equal entries keep their loaded part
                    // untouched.
                    if (oldPart != null && !partData.equals(oldPart.partData)) {
                        // 移除该部件
                        removeCharacterPart(oldPart);
                        // 是否与前后发相关联
                        if (partData.getPart() == Part.hairs_front) {
                            removeCharacterPart(characterParts.get(Part.hairs_back.getOrder()));
                        } else if (partData.getPart() == Part.hairs_back) {
                            removeCharacterPart(characterParts.get(Part.hairs_front.getOrder()));
                        } else if (partData.getPart() == Part.bodies) {
                            removeCharacterPart(characterParts.get(Part.bodies_front.getOrder()));
                        } else if (partData.getPart() == Part.bodies_front) {
                            removeCharacterPart(characterParts.get(Part.bodies.getOrder()));
                        }
                        isChanged = true;
                    }
                }
                // 替换需要替换的配件
                for (PartData partData : partDataList) {
                    CharacterPart oldPart = characterParts.get(partData.getPart().getOrder());
                    if (oldPart == null || !partData.equals(oldPart.partData)) {
                        // 创建新配件信息
                        CharacterPart newPart = new CharacterPart(partData, glideBitmapManager);
                        newPart.z = camera.getSpriteZ(newPart.z);
                        newPart.setCharacterPartStateListener(this);
                        // 放置或替换已经更新的配件信息
                        characterParts.put(newPart.z, newPart);
                        isChanged = true;
                        // The character data is kept in step with the part map so later copies and
                        // direction changes see the new part.
                        characterData.addPart(partData, true);
                    }
                }
                if (isChanged) {
                    // 发现有配件更新，就重新加载配件资源
                    for (int i = 0; i < characterParts.size(); i++) {
                        CharacterPart characterPart = characterParts.valueAt(i);
                        characterPart.initPart();
                    }
                }
            }
            return isChanged;
        }
    }

    /**
     * 移除角色配件
     * @param removePart 移除的配件信息
     */
    private void removeCharacterPart(CharacterPart removePart) {
        // A null part is ignored, so changePart can pass a missing partner without checking. The
        // entry is removed from the map, from characterData and, for original parts, from its
        // original list before the part is destroyed.
        synchronized (lock) {
            if (removePart != null) {
                characterParts.remove(removePart.partData.getPart().getOrder());
                characterData.removePart(removePart.partData.getPart());
                if (removePart.partData.getPart().isOriginal()) {
                    characterData.removeOriginalPart(removePart.partData.getPart());
                }
                removePart.destroy();
            }
        }
    }

    /**
     * 图层翻转至指定方向
     *
     * @param direction 方向
     * @return 方向数据流
     */
    public Observable<Integer> turnAround(int direction) {
        // With no data, or when already facing that way, the direction is emitted at once without
        // any request.
        if (characterData == null) {
            return Observable.just(direction);
        }
        if (direction == characterData.getDirection()) {
            return Observable.just(direction);
        }
        // Collects one resource id per category 1 to 4 from the unique part data; a category with
        // no part stays "0", and a later part in the same category overwrites an earlier one.
        // These ids select the parts in every direction from the server.
        return Observable.just(characterData)
                .flatMap(new Function<CharacterData, ObservableSource<List<ResAllSteeringData>>>() {
                    @Override
                    public ObservableSource<List<ResAllSteeringData>> apply(CharacterData characterData) throws Exception {
                        String type1 = "0";
                        String type2 = "0";
                        String type3 = "0";
                        String type4 = "0";
                        for (PartData partData : characterData.getAllUniqueData()) {
                            switch (partData.getCategoryId()) {
                                case 1:
                                    type1 = partData.getResId();
                                    break;
                                case 2:
                                    type2 = partData.getResId();
                                    break;
                                case 3:
                                    type3 = partData.getResId();
                                    break;
                                case 4:
                                    type4 = partData.getResId();
                                    break;
                                default:
                                    break;
                            }
                        }
                        return SpCharacterApi.getAllDirectionCharacterParts(type1, type2, type3, type4);
                    }
                })
                .zipWith(Observable.just(direction), new BiFunction<List<ResAllSteeringData>, Integer, Integer>() {

                    @Override
                    public Integer apply(List<ResAllSteeringData> list, Integer direction) throws Exception {
                        // Each response item yields its part data for the requested direction;
                        // ConversionModelManager.checkSteering must accept the set, otherwise a
                        // CharacterException ends the stream.
                        ArrayList<PartData> newPartList = new ArrayList<PartData>();
                        for (ResAllSteeringData resAllSteeringData: list) {
                            newPartList.add(resAllSteeringData.getResPartData(direction));
                        }
                        //验证
                        if (!ConversionModelManager.checkSteering(newPartList)) {
                            throw new CharacterException(ResourcesUtils.getString(R.string.create_diy_missing));
                        }
                        for (PartData newPart : newPartList) {
                            // Each new part is tagged with the direction as its code before it is
                            // compared and stored.
                            newPart.setCode(String.valueOf(direction));
                        }
                        //更换配件
                        boolean isChanged = characterData.getFlip() != CreationUtil.getCharacterDirectionFlip(direction);
                        characterData.setFlip(CreationUtil.getCharacterDirectionFlip(direction));
                        characterData.setCode(String.valueOf(direction));
                        characterData.setDirection(direction);
                        // changePart applies the new flip to the camera. When no part changed, no
                        // part reload follows to fire the ready callback, so a flip-only change
                        // redraws and notifies the listeners here.
                        if (!changePart(newPartList)) {
                            if (isChanged) {
                                invalidateSelf();
                                if (onCharacterReadyListener != null) {
                                    onCharacterReadyListener.onCharacterReady(CharacterDrawable.this);
                                }
                                if (rxCharacterReadyListener != null) {
                                    rxCharacterReadyListener.onCharacterReady(CharacterDrawable.this);
                                }
                            }
                        }
                        return direction;
                    }
                }).subscribeOn(Schedulers.io());
    }

    /**
     * 根据任务截屏图层信息
     *
     * @return 截屏对象数据流
     */
    public Observable<Bitmap> capture(int targetWidth, int targetHeight) {
        // Uses a copy of the camera so resizing it to the target size leaves the on-screen camera
        // as it is.
        return capture(targetWidth, targetHeight, camera.makeCopy(), backgroundPaint, placeHolderPaint);
    }

    public Observable<Bitmap> capture(int targetWidth, int targetHeight, ICamera copyCamera, IBackgroundPaint backgroundPaint, IPlaceHolderPaint placeHolderPaint) {
        return capture(new CaptureTask(targetWidth, targetHeight, copyCamera, backgroundPaint, placeHolderPaint));
    }

    /**
     * 根据任务截屏图层信息
     *
     * @param captureTask 制定的截屏任务容器
     * @return 截屏对象数据流
     */
    public Observable<Bitmap> capture(CaptureTask captureTask) {
        // zipWith waits for rxCharacterReady to emit, so the bitmap is produced only after the
        // parts report ready. The capture camera is resized to the target bounds, a draw filter
        // turns on anti-aliasing and bitmap filtering for every paint, and the readiness check is
        // repeated under the lock in case parts were replaced meanwhile.
        return Observable.just(captureTask).observeOn(Schedulers.io())
                .zipWith(rxCharacterReady(), new BiFunction<CaptureTask, CharacterDrawable, Bitmap>() {
                    @Override
                    public Bitmap apply(CaptureTask captureTask, CharacterDrawable characterDrawable) throws Exception {
                        synchronized (lock) {
                            if (!isCharacterReady()) {
                                throw new CharacterException(ResourcesUtils.getString(R.string.sp_character_error_no_init));
                            }
                            Bitmap targetBitmap = Bitmap.createBitmap(captureTask.width, captureTask.height, Bitmap.Config.ARGB_8888);
                            Rect targetBounds = new Rect(0, 0, captureTask.width, captureTask.height);
                            captureTask.camera.onScenesChange(targetBounds);

                            Canvas sourceCanvas = new Canvas(targetBitmap);
                            sourceCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                            sourceCanvas.drawARGB(0, 0, 0, 0);
                            characterDrawable.draw(sourceCanvas, captureTask.camera, captureTask.backgroundPaint, captureTask.placeHolderPaint);
                            return targetBitmap;
                        }
                    }
                });
    }

    /**
     * 设置图层角色快照的缩放伸缩
     *
     * @param scale 等比缩放比例
     */
    public void setCharacterScale(float scale) {
        // The camera is touched only when the scale actually differs.
        if (camera.getContentScale() != scale) {
            camera.setContentScale(scale);
        }
    }

    public ICamera getCamera() {
        return camera;
    }

    public void setCamera(ICamera camera) {
        // A null camera is ignored. A new camera takes its mirror flag from the current data, but
        // gets no bounds until the next onBoundsChange.
        if (camera != null) {
            this.camera = camera;
            if (characterData != null) {
                this.camera.setMirror(characterData.getFlip() == -1);
            }
        }
    }

    public IPlaceHolderPaint getPlaceHolderPaint() {
        return placeHolderPaint;
    }

    /**
     * The outgoing painter is detached and the new one attached before a redraw; passing the same
     * instance does nothing.
     */
    public void setPlaceHolderPaint(IPlaceHolderPaint placeHolderPaint) {
        //更换占位画笔时解绑
        if (this.placeHolderPaint != null && this.placeHolderPaint != placeHolderPaint) {
            this.placeHolderPaint.detachDrawable();
        }
        if (this.placeHolderPaint != placeHolderPaint) {
            this.placeHolderPaint = placeHolderPaint;
            if (this.placeHolderPaint != null) {
                this.placeHolderPaint.attachDrawable(this);
            }
            invalidateSelf();
        }
    }

    public IBackgroundPaint getBackgroundPaint() {
        return backgroundPaint;
    }

    /**
     * Same swap rules as the placeholder painter: detach the old one, attach the new one, redraw,
     * and do nothing for the same instance.
     */
    public void setBackgroundPaint(IBackgroundPaint backgroundPaint) {
        //更换背景时解绑
        if (this.backgroundPaint != null && this.backgroundPaint != backgroundPaint) {
            this.backgroundPaint.detachDrawable();
        }
        if (this.backgroundPaint != backgroundPaint) {
            this.backgroundPaint = backgroundPaint;
            if (this.backgroundPaint != null) {
                this.backgroundPaint.attachDrawable(this);
            }
            invalidateSelf();
        }
    }

    /**
     * Rotation is reset to zero on this drawable's own part data, original data and character data
     * before cloning, so the reset also affects this instance. The copy shares the bitmap manager,
     * starts loading its parts immediately and has the default camera with no painters or
     * listeners.
     */
    public CharacterDrawable makeCopy() {
        CharacterDrawable drawable = new CharacterDrawable(glideBitmapManager);
        if (characterData != null) {
            ArrayList<PartData> currentParts = characterData.getPartsData();
            if (currentParts != null && currentParts.size() > 0) {
                for (PartData currentPart : currentParts) {
                    currentPart.setRotation(0f);
                }
            }
            ArrayList<PartData> originalDataList = characterData.getOriginalData();
            if (originalDataList != null && originalDataList.size() > 0) {
                for (PartData originalData : originalDataList) {
                    originalData.setRotation(0f);
                }
            }
            characterData.setRotation(0f);
            drawable.setCharacter(characterData.clone());
        }
        return drawable;
    }

    public OnCharacterReadyListener getOnCharacterReadyListener() {
        return onCharacterReadyListener;
    }

    public void setOnCharacterReadyListener(OnCharacterReadyListener onCharacterReadyListener) {
        // If the character is already ready, the new listener is called at once instead of waiting
        // for the next part callback.
        this.onCharacterReadyListener = onCharacterReadyListener;
        synchronized (lock) {
            if (onCharacterReadyListener != null) {
                if (isCharacterReady()) {
                    onCharacterReadyListener.onCharacterReady(this);
                }
            }
        }
    }

    public Observable<CharacterDrawable> rxCharacterReady() {
        // Each subscription replaces the shared rxCharacterReadyListener, which emits the drawable
        // once and completes. When the parts are already ready it emits immediately. takeLast(1)
        // passes on only the final value before completion, and the emitter ignores later calls
        // once it has completed.
        return Observable.create(new ObservableOnSubscribe<CharacterDrawable>() {
            @Override
            public void subscribe(final ObservableEmitter<CharacterDrawable> e) {
                if (!e.isDisposed()) {
                    rxCharacterReadyListener = new OnCharacterReadyListener() {
                        @Override
                        public void onCharacterReady(CharacterDrawable drawable) {
                            e.onNext(drawable);
                            e.onComplete();
                        }
                    };
                    synchronized (lock) {
                        if (rxCharacterReadyListener != null) {
                            if (isCharacterReady()) {
                                rxCharacterReadyListener.onCharacterReady(CharacterDrawable.this);
                            }
                        }
                    }
                }
            }
        }).takeLast(1);
    }

    /**
     * Callback fired when every part in the map is ready, and again by turnAround when only the
     * mirror side changed.
     */
    public interface OnCharacterReadyListener {
        void onCharacterReady(CharacterDrawable drawable);
    }
}
