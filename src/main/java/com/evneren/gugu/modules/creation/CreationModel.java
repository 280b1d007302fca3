/*
 * Holds the editable state of one comic in the creation screen: author, group, publishing and file
 * metadata, plus an ordered list of blocks stacked top to bottom. Three static factories build a
 * model. createNewComic starts from defaults with one block. editComic fetches comic info,
 * downloads the comic JSON into a local file and deserializes it. recoverComic rebuilds the model
 * from the saved snapshot. On success, each factory gives the model a fresh remote JSON path and
 * calls takeSnapshot. Block edits lock the block list and end in requestLayoutBlocks, which
 * renumbers orders from 1, stacks Y positions and records the VR flag and change time.
 */
package com.evneren.gugu.modules.creation;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.VrBlockData;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;
import com.evneren.gugu.modules.creation.utils.CreationSnapshot;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.app.AppInfo;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.TimeUtil;
import com.evneren.lib.core.exception.ToastException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreationModel implements CreationPresenter.Model {
    /*基本标记信息，用于区分版本，类型等*/
    private int mode;
    /**
     * Editor version, device and app version are stamped by every factory, whatever the
     * deserialized JSON held, so they describe the current editing client.
     */
    private int editorVersion;
    private int lastSupportEditorVersion;
    private String device; //The creation's device
    private String appVersion; //The app version
    /*创作信息*/
    private String authorSay; //作者说
    private String comicAuthorID; //作者ID
    private String comicAuthor; //作者昵称
    private String groupID; //圈子id
    private String groupName; //圈子名称
    /**
     * Set from the caller for new comics; for edited comics it is true whenever the comic's group
     * id is not an unset id.
     */
    private boolean groupLock;
    private boolean isAutoOpenSerialize;
    private int purchaseType;
    /*作品信息*/
    private String comicID; //作品ID
    private String comicTitle; //作品标题
    private String comicTitleImage; //作品封面
    /**
     * Derived in editComic by comparing the cover with the first block's file URL, and carried
     * across sessions through the snapshot.
     */
    private boolean hasChangeCoverManually;
    /**
     * Each factory replaces this with a newly generated path, so a saved session never reuses the
     * URL it was loaded from.
     */
    private String comicJsonUrl; //作品Json文件远端地址
    private String createTime; //作品创建时间
    private String lastUpdateTime; //作品更新时间
    private String publishedTime; //作品发布时间
    private String motionJsonUrl;//动画
    //作品Json文件本地地址
    private File localComicFile;
    /*作品block信息*/
    private final List<BlockData> blocks = new ArrayList<>();
    /**
     * Derived state written only by requestLayoutBlocks and read under the blocks lock, so it
     * matches the list after each layout.
     */
    private boolean hasVrBlock = false;
    /**
     * One-based position in blocks, so 1 is the first block; checkLastEditBlockOrder and
     * delBlockData pull it back into 1..size.
     */
    private int lastEditBlockOrder;
    /**
     * Wall-clock milliseconds of the most recent requestLayoutBlocks call; any insert, removal,
     * move or resize refreshes it.
     */
    private long lastBlockChangedTime;

    /**
     * The factories pass 0 for a new comic, 1 for editing and 2 for a recovered draft; all other
     * fields keep Java defaults until set.
     */
    public CreationModel(int mode) {
        this.mode = mode;
    }

    static Observable<CreationModel> createNewComic(@Nullable String groupID, @Nullable String groupName,
                                                    final boolean groupLock, final boolean automation, final int purchaseType) {
        // Builds the model synchronously inside subscribe, so the settings reads, the block
        // creation and the snapshot write run on the subscribing thread.
        return Observable.create(new ObservableOnSubscribe<CreationModel>() {
            @Override
            public void subscribe(ObservableEmitter<CreationModel> e) {
                //初始化
                CreationModel creationModel = new CreationModel(0);
                //基础信息初始化
                creationModel.setEditorVersion(1);
                creationModel.setLastSupportEditorVersion(1);
                creationModel.setDevice("android");
                creationModel.setAppVersion(AppInfo.getVersionName());
                creationModel.setComicAuthorID(SettingsManagement.getUserId());
                // The nickname is read from the user settings under a fixed key; if the key is
                // absent, the author name is whatever that lookup returns.
                creationModel.setComicAuthor(SettingsManagement.user().getString("KeyUserfragmentNickname"));
                creationModel.setGroupID(groupID);
                creationModel.setGroupName(groupName);
                creationModel.setGroupLock(groupLock);
                creationModel.setPurchaseType(purchaseType);
                creationModel.setAutoOpenSerialize(automation);
                creationModel.setComicTitle(AppUtils.getApplication()
                        .getString(com.evneren.gugu.R.string.common_default_title));
                // A random int seeds the JSON file name, which is turned into the remote path that
                // later decides the local file location.
                creationModel.setComicJsonUrl(QiniuUtil.newQiniuComicJsonPath(QiniuUtil.newComicJsonFileName(SecureUtil.getRandomInt())));
                creationModel.setCreateTime(TimeUtil.getCurrentHumanTimeStr());
                // An all-zero timestamp is stored as the published time of a comic that has not
                // been published yet.
                creationModel.setPublishedTime("0000-00-00 00:00:00");
                // Order 0 is outside 1..size+1, so addBlockData appends the block and
                // requestLayoutBlocks then numbers it 1 at Y 0.
                creationModel.newBlockData("block", 640, 800);
                // Runs after the block exists, so the stored draft already holds one block.
                creationModel.takeSnapshot();

                // Emitting only while not disposed keeps a cancelled subscriber from receiving the
                // model; the work above still runs.
                if (!e.isDisposed()) {
                    e.onNext(creationModel);
                    e.onComplete();
                }
            }
        });
    }

    public static Observable<CreationModel> editComic(String comicId, final boolean automation) {
        return RepositoryProvider.getComicRepository()
                .getComicInfo(comicId)
                .map(new Function<Comics, CreationModel>() {
                    @Override
                    public CreationModel apply(Comics comics) {
                        // Server metadata fills the model first; block content arrives only after
                        // the JSON download and deserialization further down the chain.
                        CreationModel creationModel = new CreationModel(1);
                        creationModel.setComicID(String.valueOf(comics.getComic_id()));
                        creationModel.setGroupID(comics.getGroup_id());
                        creationModel.setGroupName(comics.getGroup_name());
                        // No separate lock flag comes from the server, so the lock is inferred
                        // from whether the comic already belongs to a group.
                        creationModel.setGroupLock(!StringUtils.isUnsetID(comics.getGroup_id()));
                        creationModel.setAutoOpenSerialize(automation);
                        creationModel.setComicTitle(comics.getTitle());
                        creationModel.setComicTitleImage(comics.getTitle_image());
                        creationModel.setComicJsonUrl(comics.getData_json());
                        creationModel.setAuthorSay(comics.getIntro());
                        creationModel.setMotionJsonUrl(comics.getMotionJson());
                        creationModel.setPurchaseType(comics.getPurchaseType());
                        creationModel.setPublishedTime(comics.getPublished());
                        return creationModel;
                    }
                }).flatMap(new Function<CreationModel, ObservableSource<CreationModel>>() {
                    @Override
                    public ObservableSource<CreationModel> apply(final CreationModel model) {
                        // The URL is normalized for download, while the local target file is
                        // derived from the unmodified comicJsonUrl.
                        String comicJsonUrl = QiniuUtil.fixQiniuServerUrl(model.getComicJsonUrl());
                        File comicFile = model.getLocalComicJsonFile();
                        // The downloaded File is discarded and the same model is passed on,
                        // because getLocalComicJsonFile already points at that file.
                        return RepositoryProvider.providerDownload().download(comicJsonUrl, comicFile)
                                .map(new Function<File, CreationModel>() {
                                    @Override
                                    public CreationModel apply(File file) {
                                        return model;
                                    }
                                });
                    }
                }).doOnNext(new Consumer<CreationModel>() {
                    @Override
                    public void accept(CreationModel creationModel) throws Exception {
                        // The server cover is saved first because deserialization may overwrite
                        // comicTitleImage with the value stored in the JSON.
                        String comicTitleImage = creationModel.getComicTitleImage();
                        CreationDataFactory.get().deserializeCreationModel(creationModel, creationModel.getLocalComicJsonFile());
                        // A non-empty server cover wins over the JSON one; an empty server cover
                        // leaves whatever the JSON set.
                        if (!TextUtils.isEmpty(comicTitleImage) && !TextUtils.equals(comicTitleImage, creationModel.getComicTitleImage())) {
                            creationModel.setComicTitleImage(comicTitleImage);
                        }
                        //封面与第一个block的图片不同时，视为手动修改过封面
                        creationModel.hasChangeCoverManually = creationModel.blocks.size() > 0 &&
                                !TextUtils.isEmpty(creationModel.comicTitleImage) &&
                                !TextUtils.equals(creationModel.comicTitleImage, creationModel.blocks.get(0).getFileUrl());
                        // These values come after deserialization so the JSON cannot override the
                        // current client, author and user.
                        creationModel.setEditorVersion(1);
                        creationModel.setLastSupportEditorVersion(1);
                        creationModel.setDevice("android");
                        creationModel.setAppVersion(AppInfo.getVersionName());
                        creationModel.setComicAuthorID(SettingsManagement.getUserId());
                        creationModel.setComicAuthor(SettingsManagement.user().getString("KeyUserfragmentNickname"));
                        // Giving the model a new JSON URL changes the file name tag, so the next
                        // getLocalComicJsonFile call builds a new local file unless the generated
                        // name equals the old one. The snapshot below is therefore written to that
                        // new file, not to the downloaded one.
                        creationModel.setComicJsonUrl(QiniuUtil.newQiniuComicJsonPath(QiniuUtil.newComicJsonFileName(SecureUtil.getRandomInt())));
                        creationModel.takeSnapshot();
                    }
                });
    }

    public static Observable<CreationModel> recoverComic() {
        return Observable.create(new ObservableOnSubscribe<CreationModel>() {
            @Override
            public void subscribe(ObservableEmitter<CreationModel> e) throws Exception {
                // Every snapshot field is optional input: a missing snapshot ends in an error
                // rather than an empty model.
                CreationModel cm = new CreationModel(2);

                CreationSnapshot cs = CreationSnapshot.getSnapshot();
                if (cs != null) {
                    //恢复快照关联信息
                    cm.setGroupID(cs.groupID);
                    cm.setGroupName(cs.groupName);
                    cm.setMotionJsonUrl(cs.motionJsonUrl);
                    // The snapshot URL is in place while the draft is deserialized, and it is
                    // replaced by a fresh path a few lines later.
                    cm.setComicJsonUrl(cs.comicJsonUrl);
                    cm.setGroupLock(cs.groupLock);
                    cm.setAutoOpenSerialize(cs.isAutoOpenSerialize);
                    cm.setAuthorSay(cs.authorSay);
                    cm.setPurchaseType(cs.purchaseType);
                    // The cover flag is restored from the snapshot rather than recomputed as in
                    // editComic, because no server cover is loaded here.
                    cm.setComicTitleImageChangedManually(cs.isComicTitleImageChangedManually);
                    //恢复快照发布信息
                    cm.setPublishedTime(cs.publishedTime);
                    //恢复草稿文件
                    File snapshotFile = FileUtil.getFile(cs.comicJsonPath);
                    // The draft is read from the absolute path recorded by takeSnapshot.
                    // Afterwards the old snapshot is cleared, and a new one is taken once the
                    // model is rebuilt.
                    CreationDataFactory.get().deserializeCreationModel(cm, snapshotFile);
                    //清理快照
                    CreationSnapshot.cleanSnapshot();
                    //清空不需要继承的关联信息
                    cm.setEditorVersion(1);
                    cm.setLastSupportEditorVersion(1);
                    cm.setDevice("android");
                    cm.setAppVersion(AppInfo.getVersionName());
                    // The author is always the current user, even though the snapshot also records
                    // an author id.
                    cm.setComicAuthorID(SettingsManagement.getUserId());
                    cm.setComicAuthor(SettingsManagement.user().getString("KeyUserfragmentNickname"));
                    cm.setComicJsonUrl(QiniuUtil.newQiniuComicJsonPath(QiniuUtil.newComicJsonFileName(SecureUtil.getRandomInt())));
                    // This stores a new snapshot for the recovered session, so recovery can happen
                    // again if this session is lost too.
                    cm.takeSnapshot();
                    if (!e.isDisposed()) {
                        e.onNext(cm);
                        e.onComplete();
                    }
                } else {
                    if (!e.isDisposed()) {
                        // The error is only raised while subscribed; the doOnError below also
                        // clears any stale snapshot state.
                        e.onError(new ToastException("草稿已失效"));
                    }
                }
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Runs for any error in this chain, including a throwing deserialization, so a
                // broken draft is discarded instead of failing on every later attempt.
                CreationSnapshot.cleanSnapshot();
            }
        });
    }

    /*
     * 属性相关
     */
    @Override
    public int getMode() {
        return mode;
    }

    public int getEditorVersion() {
        return editorVersion;
    }

    public void setEditorVersion(int editorVersion) {
        this.editorVersion = editorVersion;
    }

    public int getLastSupportEditorVersion() {
        return lastSupportEditorVersion;
    }

    public void setLastSupportEditorVersion(int lastSupportEditorVersion) {
        this.lastSupportEditorVersion = lastSupportEditorVersion;
    }

    @Override
    public String getDevice() {
        return device;
    }

    @Override
    public void setDevice(String device) {
        this.device = device;
    }

    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public String getComicID() {
        return comicID;
    }

    @Override
    public void setComicID(String comicID) {
        this.comicID = comicID;
    }

    @Override
    public String getComicAuthorID() {
        return comicAuthorID;
    }

    @Override
    public void setComicAuthorID(String comicAuthorID) {
        this.comicAuthorID = comicAuthorID;
    }

    @Override
    public String getComicAuthor() {
        return comicAuthor;
    }

    @Override
    public void setComicAuthor(String comicAuthor) {
        this.comicAuthor = comicAuthor;
    }

    @Override
    public void setAuthorSay(String authorSay) {
        this.authorSay = authorSay;
    }

    @Override
    public String getAuthorSay() {
        return authorSay;
    }

    @Override
    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    @Override
    public int getPurchaseType() {
        return purchaseType;
    }

    @Override
    public String getGroupID() {
        return groupID;
    }

    @Override
    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public boolean isGroupLock() {
        return groupLock;
    }

    @Override
    public boolean isAutoOpenSerialize() {
        return isAutoOpenSerialize;
    }

    public void setAutoOpenSerialize(boolean autoOpenSerialize) {
        isAutoOpenSerialize = autoOpenSerialize;
    }

    public void setGroupLock(boolean groupLock) {
        this.groupLock = groupLock;
    }

    @Override
    public String getComicTitle() {
        return comicTitle;
    }

    @Override
    public void setComicTitle(String comicTitle) {
        this.comicTitle = comicTitle;
    }

    @Override
    public String getComicTitleImage() {
        return comicTitleImage;
    }

    @Override
    public void setComicTitleImage(String comicTitleImage) {
        this.comicTitleImage = comicTitleImage;
    }

    @Override
    public boolean isComicTitleImageChangedManually() {
        return hasChangeCoverManually;
    }

    @Override
    public void setComicTitleImageChangedManually(boolean changedManually) {
        this.hasChangeCoverManually = changedManually;
    }

    @Override
    public String getComicJsonUrl() {
        return comicJsonUrl;
    }

    @Override
    public void setComicJsonUrl(String comicJsonUrl) {
        this.comicJsonUrl = comicJsonUrl;
    }

    @Override
    public File getLocalComicJsonFile() {
        // The cached file is reused only while it exists on disk and its name still matches the
        // file name in the current URL.
        String tag = FileUtil.getFileNameFromUrl(getComicJsonUrl());
        if (localComicFile == null || !localComicFile.exists() ||
                !tag.equals(localComicFile.getName())) {
            // The local file mirrors the remote path under the server directory. Because a file
            // not yet downloaded does not exist, the path is rebuilt on each call until the file
            // appears.
            localComicFile = FileUtil.newFile(FileUtil.getServerDir(),
                    QiniuUtil.getQiniuPathFromUrl(getComicJsonUrl()));
        }

        return localComicFile;
    }

    @Override
    public String getMotionJsonUrl() {
        return motionJsonUrl;
    }

    @Override
    public void setMotionJsonUrl(String motionJsonUrl) {
        this.motionJsonUrl = motionJsonUrl;
    }

    @Override
    public String getCreateTime() {
        return createTime;
    }

    @Override
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    @Override
    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    @Override
    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public String getPublishedTime() {
        return publishedTime;
    }

    @Override
    public void setPublishedTime(String publishedTime) {
        this.publishedTime = publishedTime;
    }

    @Override
    public long getLastBlockChangedTime() {
        return lastBlockChangedTime;
    }

    /**
     * Called only from requestLayoutBlocks, so observers can compare this value to detect that the
     * block list changed.
     */
    private void invalidateBlockChangedTime() {
        this.lastBlockChangedTime = System.currentTimeMillis();
    }

    /*
     * 作品block相关的动作
     */
    @Override
    public void setLastEditBlockOrder(int order) {
        this.lastEditBlockOrder = order;
    }

    @Override
    public int getLastEditBlockOrder() {
        return lastEditBlockOrder;
    }

    /**
     * 当block改变的时候，调用这个函数，以检查lastEditBlockOrder是否正确，避免导致异常
     */
    @Override
    public void checkLastEditBlockOrder() {
        synchronized (blocks) {
            // Clamps only when blocks exist, pointing at the last block. With 3 blocks, an order
            // of 0 or 5 both become 3; an empty list leaves the value untouched.
            if (blocks.size() > 0 && (lastEditBlockOrder < 1 ||
                    lastEditBlockOrder > blocks.size())) {
                lastEditBlockOrder = blocks.size();
            }
        }
    }

    @Override
    public boolean hasVrBlock() {
        synchronized (blocks) {
            // Read under the same lock that requestLayoutBlocks uses to write it.
            return hasVrBlock;
        }
    }

    /*
     * 作品View相关的动作
     */
    @Override
    public int getBlockSize() {
        synchronized (blocks) {
            return blocks.size();
        }
    }

    @Nullable
    @Override
    public BlockData getBlockDataByOrder(@IntRange(from = 1) int order) {
        synchronized (blocks) {
            // Orders are one-based: with 3 blocks, order 1 maps to index 0, order 3 to index 2,
            // and 0 or 4 give null.
            if (order < 1 || order > blocks.size()) {
                return null;
            }
            return blocks.get(order - 1);
        }
    }

    @Override
    public BlockData newBlockData(String blockType, int blockWidth, int blockHeight) {
        // Order 0 is out of range for addBlockData, so this overload always appends.
        return newBlockData(blockType, blockWidth, blockHeight, 0);
    }

    /**
     * 增加一个指定类型的Block数据。
     *
     * <p>如果出现null，说明未对block数据进行行实现。</p>
     */
    @Override
    public BlockData newBlockData(String blockType, int blockWidth, int blockHeight, int order) {
        // CreationUtil may return null for an unknown type; nothing is added then and the caller
        // gets null.
        BlockData blockData = CreationUtil.newBlockData(blockType, blockWidth, blockHeight, order);
        if (blockData != null) {
            addBlockData(blockData);
        }
        return blockData;
    }

    @Override
    public void addBlockDataList(List<BlockData> blockDataList) {
        synchronized (blocks) {
            // A null or empty list is ignored, so no layout pass or change time update happens.
            if (blockDataList != null && blockDataList.size() > 0) {
                //按order对传入的block排序
                CreationUtil.sortBlockByOrder(blockDataList);
                // Incoming blocks are appended after the existing ones. Their orders only decide
                // their relative sequence, since requestLayoutBlocks renumbers every block
                // afterwards.
                blocks.addAll(blockDataList);
                requestLayoutBlocks();
            }
        }
    }

    /**
     * 根据指定的order插入对应blockData，如果order出现非法情况，则按照从后添加处理。
     */
    @Override
    public BlockData addBlockData(@NonNull BlockData blockData) {
        synchronized (blocks) {
            // Valid orders are 1..size+1. With 3 blocks, order 2 inserts at index 1 and shifts the
            // rest down, order 4 appends, and order 0 or 5 also append.
            if (blockData.getOrder() >= 1 && blockData.getOrder() <= blocks.size() + 1) {
                blocks.add(blockData.getOrder() - 1, blockData);
            } else {
                blocks.add(blockData);
            }
            // Renumbering here makes the stored order of every block match its list position
            // again.
            requestLayoutBlocks();
            return blockData;
        }
    }

    @Override
    public List<BlockData> getAllBlocks() {
        synchronized (blocks) {
            // A new list is returned so callers can iterate or change it without holding the lock;
            // the block objects themselves are shared with the model.
            List<BlockData> list = new ArrayList<>();
            list.addAll(blocks);
            return list;
        }
    }

    @Override
    public BlockData copyBlockData(@IntRange(from = 1) int order) {
        synchronized (blocks) {
            // Java monitors are reentrant, so calling locked methods from inside this locked block
            // does not deadlock.
            BlockData blockData = getBlockDataByOrder(order);
            if (blockData != null) {
                BlockData newBlockData = CreationDataFactory.get().copyMetaData(blockData);
                // The copy's order is raised by one so addBlockData inserts it one place after the
                // order it carries. A copy carrying source order 2 lands at order 3, and the old
                // third block moves to 4.
                newBlockData.setOrder(newBlockData.getOrder() + 1);
                // A fresh random id keeps the copy distinguishable from its source.
                newBlockData.setBlockID(SecureUtil.getRandomInt());
                addBlockData(newBlockData);
                return newBlockData;
            }
            return null;
        }
    }

    @Override
    public boolean delBlockData(@IntRange(from = 1) int order) {
        //保持至少有一个block的水准
        synchronized (blocks) {
            // Deletion is refused when only one block is left, so the comic never becomes empty.
            if (order >= 1 && order <= blocks.size() && blocks.size() > 1) {
                //如果被删除的block不是lastEdit的block，最后编辑的block不变；否则指向删除位置上的下一个block，没有则指向最后一个。
                BlockData lastEditBlock = getBlockDataByOrder(getLastEditBlockOrder());
                BlockData delBlock = blocks.remove(order - 1);
                // The removed block is disposed here, so callers must not reuse it after a
                // successful delete.
                delBlock.dispose();
                requestLayoutBlocks();
                // A null here means the stored order was already out of range, so the pointer
                // falls back to the last block.
                if (lastEditBlock == null) {
                    setLastEditBlockOrder(blocks.size());
                } else if (lastEditBlock == delBlock) {
                    // With blocks A B C D, deleting order 3 while C is last edited points at D,
                    // now at order 3. Deleting order 4 while D is last edited points at order 3,
                    // the new last block.
                    if (order <= blocks.size()) {
                        setLastEditBlockOrder(order);
                    } else {
                        setLastEditBlockOrder(blocks.size());
                    }
                } else {
                    // Orders were renumbered by requestLayoutBlocks, so this follows the surviving
                    // block. Deleting B from A B C D while C is last edited gives 2.
                    setLastEditBlockOrder(lastEditBlock.getOrder());
                }
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean swapBlockData(@IntRange(from = 1) int fromOrder,
                                 @IntRange(from = 1) int toOrder) {
        synchronized (blocks) {
            // toOrder must lie in 1..size, and a single block or an unchanged position is rejected
            // without touching the list.
            if (blocks.size() <= 1 || fromOrder == toOrder || fromOrder < 1 || fromOrder > blocks.size() ||
                    toOrder < 1 || toOrder >= blocks.size() + 1) {
                return false;
            }
            BlockData lastEditBlock = getBlockDataByOrder(getLastEditBlockOrder());
            // The block is removed and reinserted rather than exchanged. From A B C D, moving
            // order 1 to 3 gives B C A D.
            BlockData data = blocks.remove(fromOrder - 1);
            //如果数据不完整，不进行替换操作
            if (data != null) {
                // After removal the list is one shorter, so toOrder is at most size+1 of the
                // shortened list and addBlockData inserts at exactly toOrder-1.
                data.setOrder(toOrder);
                addBlockData(data);
                // lastEditBlockOrder follows the last edited block. Its order is read after
                // addBlockData has renumbered, so it is the block's final position.
                if (lastEditBlock != null) {
                    setLastEditBlockOrder(lastEditBlock.getOrder());
                }
                return true;
            }

            return false;
        }
    }

    @Override
    public boolean hasBlock(BlockData data) {
        synchronized (blocks) {
            // Matches by equals on BlockData, under the lock so a concurrent edit cannot change
            // the list mid-scan.
            return blocks.contains(data);
        }
    }

    @Override
    public void resetBlockSize(BlockData blockData, float width, float height) {
        synchronized (blocks) {
            // Blocks not in this model are left unchanged, so a stale reference cannot trigger a
            // layout.
            if (blocks.contains(blockData)) {
                blockData.setWidth(width);
                blockData.setHeight(height);
                // A new height shifts the Y of every following block, so the whole list is laid
                // out again.
                requestLayoutBlocks();
            }
        }
    }

    /**
     * 保存快照，用于恢复作品及其关联信息。
     */
    @Override
    public void takeSnapshot() {
        try {
            // If serialization throws, the catch below skips the rest, so no snapshot record is
            // saved for this call.
            CreationDataFactory.get().serializeCreationModelAsFile(this);

            CreationSnapshot cs = new CreationSnapshot();
            cs.authorID = getComicAuthorID();
            cs.groupID = getGroupID();
            cs.groupName = getGroupName();
            cs.groupLock = isGroupLock();
            cs.isAutoOpenSerialize = isAutoOpenSerialize();
            cs.comicJsonUrl = getComicJsonUrl();
            // recoverComic reads the draft from this absolute path, so it must name the file the
            // model resolves to at snapshot time.
            cs.comicJsonPath = getLocalComicJsonFile().getAbsolutePath();
            cs.motionJsonUrl = getMotionJsonUrl();
            cs.authorSay = getAuthorSay();
            cs.purchaseType = getPurchaseType();
            cs.isComicTitleImageChangedManually = isComicTitleImageChangedManually();
            cs.publishedTime = getPublishedTime();

            // Only a subset of fields is stored in the record; the title, blocks and other content
            // are expected to come back from the serialized JSON.
            CreationSnapshot.saveSnapshot(cs);
        } catch (Exception e) {
            // Failures are only logged, and callers get no signal that the snapshot was not
            // stored.
            LogUtils.e(e);
        }
    }

    @Override
    public void requestLayoutBlocks() {
        synchronized (blocks) {
            // Running total of block heights, which becomes the top edge of the next block.
            int lastBlockY = 0;
            boolean hasVr = false;
            for (int i = 0; i < blocks.size(); i++) {
                // Orders are rewritten from list positions, so the list order is the single source
                // of truth for block order.
                blocks.get(i).setOrder(i + 1);
                blocks.get(i).setY(lastBlockY);
                // Blocks stack with no gaps: heights 800, 600 and 400 give Y values 0, 800 and
                // 1400.
                lastBlockY += blocks.get(i).getHeight();

                // A single VR block anywhere in the list is enough to set the flag.
                if (blocks.get(i) instanceof VrBlockData) {
                    hasVr = true;
                }
            }

            // The flag is recomputed from scratch, so removing the last VR block clears it.
            this.hasVrBlock = hasVr;
            // Every layout pass counts as a change, including resizes and moves, not only inserts
            // and deletes.
            invalidateBlockChangedTime();
        }
    }

    @Override
    public String toString() {
        // Leaves out some state, such as the group lock, purchase type, motion URL, published time
        // and VR flag, so log output does not show them.
        return "CreationModel{" +
                "mode=" + mode +
                ", editorVersion=" + editorVersion +
                ", lastSupportEditorVersion=" + lastSupportEditorVersion +
                ", device='" + device + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", authorSay='" + authorSay + '\'' +
                ", comicAuthorID='" + comicAuthorID + '\'' +
                ", comicAuthor='" + comicAuthor + '\'' +
                ", groupID='" + groupID + '\'' +
                ", groupName='" + groupName + '\'' +
                ", comicID='" + comicID + '\'' +
                ", comicTitle='" + comicTitle + '\'' +
                ", comicTitleImage='" + comicTitleImage + '\'' +
                ", comicJsonUrl='" + comicJsonUrl + '\'' +
                ", createTime='" + createTime + '\'' +
                ", lastUpdateTime='" + lastUpdateTime + '\'' +
                ", localComicFile=" + localComicFile +
                ", blocks=" + blocks +
                ", lastEditBlockOrder=" + lastEditBlockOrder +
                ", lastBlockChangedTime=" + lastBlockChangedTime +
                '}';
    }
}
