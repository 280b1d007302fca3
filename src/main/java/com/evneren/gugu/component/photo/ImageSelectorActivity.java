/*
 * Lets the user pick local images from a three-column grid grouped by folder bucket, with an
 * optional camera entry, cropping and a full preview, and returns them as a list of
 * LocalImageInfo. Callers start it with open and decode the reply with handleOnResult. onCreate
 * reads the config, builds the adapter and, once storage permission is granted,
 * loadAllImageFolders fetches the buckets; refreshImages loads the first page of the current
 * bucket, and loadMoreImages appends later pages using the shared page counter. Results from crop,
 * preview and camera come back through onActivityResult, and each selection path ends in the
 * finishActivity overloads, which convert files and set RESULT_CODE_ITEMS.
 */
package com.evneren.gugu.component.photo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.CaptureUtil;
import com.evneren.gugu.data.model.media.ImageBucket;
import com.evneren.gugu.data.model.media.LocalImageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.titlebar.TextAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.BitmapUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.filetype.FileType;
import com.evneren.lib.core.filetype.FileTypeUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageSelectorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 选择结果，返回为 ArrayList&lt;LocalImageInfo&gt; 图片信息集合
     */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private TitleBar titleBar;

    /**
     * Key for the Parcelable ImageSelectorConfig; onCreate finishes immediately, without setting a
     * result, when it is absent.
     */
    public static final String EXTRA_CONFIG = "extra_config";
    /**
     * Read once in onCreate; maxNum is clamped there to at least 1.
     */
    private ImageSelectorConfig config;
    /**
     * Only created in multi mode, so it stays null otherwise and onImageSelected checks for null
     * before using it.
     */
    private TextAction titleActionSubmit;
    private RecyclerView rvImagePreview;
    private MultipleTypeRecyclerAdapter adapterImagePreview;
    private Button btnChooseDir;
    private Button mBtnPre;// 预览按钮
    private View mFooterBar;// 底部栏

    /**
     * 是否显示原图
     */
    private boolean isOrigin = false;
    public static final int REQUEST_PERMISSION_STORAGE = 0x01;
    public static final int REQUEST_PERMISSION_CAMERA = 0x02;
    public static final int REQUEST_CODE_TAKE = 1001;
    public static final int REQUEST_CODE_CROP = 1002;
    public static final int REQUEST_CODE_PREVIEW = 1003;
    /**
     * Custom result code used instead of RESULT_OK; handleOnResult accepts a reply only when it
     * carries exactly this value.
     */
    public static final int RESULT_CODE_ITEMS = 1004;
    /**
     * A reply with this code carries an "isOrigin" flag that onActivityResult keeps for the next
     * preview.
     */
    public static final int RESULT_CODE_BACK = 1005;

    /**
     * Null until loadAllImageFolders succeeds; indexed by currentImageFolderPosition.
     */
    private List<ImageBucket> imageBuckets;
    private ImageAdapterItem imageAdapterItem;
    private int currentImageFolderPosition = 0;


    /**
     * One-based number of the next page to request; refreshImages resets it to 1 and each
     * non-empty load increments it, so after the first page arrives loadMoreImages asks for page
     * 2.
     */
    private int page = 1;
    private int pageSize = 100;


    /**
     * The config travels as an intent extra; the reply reaches the caller's onActivityResult under
     * the given requestCode.
     */
    public static void open(@NonNull ContextProxy proxy, @NonNull ImageSelectorConfig config, int requestCode){
        Intent intent = new Intent(proxy.getContext(), ImageSelectorActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        proxy.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns true only for a RESULT_CODE_ITEMS reply with data, after passing the files to the
     * callback; the file list is empty when the extra is missing or empty. The requestCode is not
     * compared, so matching rests on the result code alone, and a null callback leaves the result
     * unconsumed.
     */
    public static boolean handleOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<List<File>> callback){
        if (callback == null){
            return false;
        }

        if (resultCode == ImageSelectorActivity.RESULT_CODE_ITEMS && data != null){
            // The extra was stored as an ArrayList of LocalImageInfo by finishActivity, which is
            // what makes this unchecked cast hold.
            ArrayList<LocalImageInfo> list = (ArrayList<LocalImageInfo>) data.getSerializableExtra(EXTRA_RESULT_ITEMS);
            List<File> fileList = new ArrayList<>();
            if (list != null && !list.isEmpty()) {
                for (LocalImageInfo image : list) {
                    fileList.add(image.imageFile);
                }
            }
            callback.onResult(fileList);
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);

        config = getIntent().getParcelableExtra(EXTRA_CONFIG);
        if (config == null){
            finish();
            return;
        }

        // A maxNum of 0 or below becomes 1, so the "selected of max" text and the selection limit
        // always have a positive bound.
        if (config.maxNum < 1){
            config.maxNum = 1;
        }

        titleBar = findViewById(R.id.title_bar);

        btnChooseDir = findViewById(R.id.btn_choose_dir);
        btnChooseDir.setOnClickListener(this);

        mBtnPre = findViewById(R.id.btn_preview);
        mBtnPre.setOnClickListener(this);

        rvImagePreview = findViewById(R.id.recycler_view);
        mFooterBar = findViewById(R.id.footer_bar);

        // Two dp of spacing between cells in a three-column grid.
        int spacing = DisplayUtils.dp2px(2);
        rvImagePreview.addItemDecoration(new SpaceItemDecoration(false, spacing, spacing));
        rvImagePreview.setHasFixedSize(true);
        rvImagePreview.setLayoutManager(new GridLayoutManager(this, 3));

        mFooterBar.setVisibility(View.VISIBLE);

        if (config.isMultiMode) {
            mBtnPre.setVisibility(View.GONE);
            // The submit action refuses an empty selection with a toast and otherwise returns
            // every selected file at once.
            titleActionSubmit = new TextAction("action_text", this);
            titleActionSubmit.setText(R.string.image_selector_complete);
            titleActionSubmit.setOnActionListener(v -> {
                if (CollectionUtils.isEmpty(imageAdapterItem.getSelectedImages())) {
                    ToastUtils.show(R.string.global_err_reward_answer_no_image);
                } else {
                    finishActivity(imageAdapterItem.getSelectedImages());
                }
            });
            titleBar.addRightAction(titleActionSubmit);

        } else {
            mBtnPre.setVisibility(View.GONE);
        }
        ImageSelectorActivity activity = this;
        // The adapter item calls onImageSelected whenever the selection changes, which keeps the
        // button texts in step.
        imageAdapterItem = new ImageAdapterItem(config, activity::onImageSelected);
        adapterImagePreview = MultipleTypeRecyclerAdapter.create(this)
                .register(imageAdapterItem.itemClick((item, position) -> {
                    // 相机占用列表首位
                    if (config.showCamera) {
                        position = position - 1;
                    }
                    if (config.isMultiMode) {
                        openPreview(position);
                    } else {
                        // Single mode: only File entries react; the selection is cleared and
                        // refilled with this one file, then either cropped or returned at once.
                        Object obj = adapterImagePreview.getContents().get(position);
                        if (obj instanceof File) {
                            imageAdapterItem.clearSelectedImages();
                            imageAdapterItem.addSelectedImageItem((File) obj, true);
                            if (config.isNeedCrop) {
                                openCrop(item);
                            } else {
                                finishActivity(imageAdapterItem.getSelectedImages());
                            }
                        }
                    }
                }))
                .register(new CameraAdapterItem().itemClick((item, position) -> openCameraAndCheckPremission()));
        // With the camera option on, this single header entry sits before every image entry and
        // is rendered by CameraAdapterItem. It is why positions are shifted in the click handler above.
        if (config.showCamera) {
            adapterImagePreview.getHeaders().add("Camera");
        }
        // Load more stays off until refreshImages has delivered a first page.
        adapterImagePreview.setEnableLoadMore(false);
        adapterImagePreview.setOnLoadMoreListener(activity::loadMoreImages);
        rvImagePreview.setAdapter(adapterImagePreview);
        // Called once up front so the buttons show the zero-selection text before any data loads.
        onImageSelected();

        // Below API 16 the permission is not checked and loading starts at once; otherwise a
        // denied check defers loading to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
        } else {
            loadAllImageFolders();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so nothing happens; each
        // request asks for a single permission, hence only index 0 is read.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadAllImageFolders();
            } else {
                ToastUtils.show("权限被禁止，无法选择本地图片");
            }
        } else if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Opens the camera only when CaptureUtil reports enough free storage; otherwise
                // the user is told storage is short.
                if (CaptureUtil.getSDFreeSize()) {
                    openCamera();
                } else {
                    ToastUtils.show("存储空间不足");
                    LogUtils.d("ImageGirdActivity 存储空间不足");
                }
            } else {
                ToastUtils.show("权限被禁止，无法打开相机");
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Load Data
    ///////////////////////////////////////////////////////////////////////////
    private void loadAllImageFolders(){
        LogUtils.d("start loadAllImageFolders()");
        final long startTime = System.currentTimeMillis();
        // The stream is bound to DESTROY so no result is handled after the activity is gone; the
        // loading dialog opens on subscribe and doFinally closes it on success or error alike.
        RepositoryProvider
                .providerMedia()
                .getLocalImageBuckets(config.getMineTypes())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog(null, true, false))
                .doFinally(this::dismissLoadingDialog)
                .subscribe(images -> {
                    LogUtils.d("loadAllImageFolders() is success. count: " + images.size()
                            + "  duration: " + (System.currentTimeMillis() - startTime));
                    imageBuckets = images;
                    // A new bucket list always restarts at the first bucket; an empty list leaves
                    // the grid as it is.
                    currentImageFolderPosition = 0;
                    if (!CollectionUtils.isEmpty(images)) {
                        refreshImages();
                    }
                }, throwable -> {
                    LogUtils.e("loadAllImageFolders() is error. "
                            + " duration: " + (System.currentTimeMillis() - startTime));
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });

    }

    private void refreshImages() {

        if (CollectionUtils.isEmpty(imageBuckets)
                || imageBuckets.get(currentImageFolderPosition) == null) {
            return;
        }
        LogUtils.d("start reloadImages()");
        final long startTime = System.currentTimeMillis();
        // Load more is turned off while the first page loads so a scroll cannot request a page
        // with the stale counter.
        adapterImagePreview.setEnableLoadMore(false);
        page = 1;

        RepositoryProvider
                .providerMedia()
                .getLocalImages(imageBuckets.get(currentImageFolderPosition).bucketName, config.getMineTypes(), page, pageSize)
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog(null, true, false))
                .doFinally(this::dismissLoadingDialog)
                .subscribe(images -> {
                    LogUtils.d("refreshImages() is success. count: " + images.size()
                            + "  duration: " + (System.currentTimeMillis() - startTime));
                    // An empty first page clears the grid and leaves load more off.
                    if (CollectionUtils.isEmpty(images)) {
                        adapterImagePreview.getContents().clear();
                        adapterImagePreview.notifyDataSetChanged();
                    } else {
                        // setAll replaces earlier contents, then the counter advances so the next
                        // request fetches page 2.
                        adapterImagePreview.getContents().setAll(images);
                        adapterImagePreview.notifyDataSetChanged();
                        page ++;
                        adapterImagePreview.setEnableLoadMore(true);
                    }

                }, throwable -> {
                    LogUtils.e("refreshImages() is error. "
                            + " duration: " + (System.currentTimeMillis() - startTime));
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }


    /**
     * Requests the page held in page and appends it; load more is disabled first, so an empty page
     * ends paging and an error also leaves it off until refreshImages runs again.
     */
    private void loadMoreImages(){
        if (CollectionUtils.isEmpty(imageBuckets)
                || imageBuckets.get(currentImageFolderPosition) == null) {
            return;
        }
        LogUtils.d("start loadMoreImages()  page:" + page);
        adapterImagePreview.setEnableLoadMore(false);
        final long startTime = System.currentTimeMillis();
        RepositoryProvider
                .providerMedia()
                .getLocalImages(imageBuckets.get(currentImageFolderPosition).bucketName, config.getMineTypes(), page, pageSize)
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog(null, true, false))
                .doFinally(this::dismissLoadingDialog)
                .subscribe(images -> {
                    LogUtils.d("loadMoreImages() is success. count: " + images.size()
                            + "  duration: " + (System.currentTimeMillis() - startTime)
                            + "  page:" + page + "  count:" + images.size());
                    if (CollectionUtils.isEmpty(images)) {
                        adapterImagePreview.setEnableLoadMore(false);
                    } else {
                        adapterImagePreview.getContents().addAll(images);
                        adapterImagePreview.notifyDataSetChanged();
                        page ++;
                        adapterImagePreview.setEnableLoadMore(true);
                    }

                }, throwable -> {
                    LogUtils.d("loadMoreImages() error. "
                            + "  page:" + page);
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The folder button opens the bucket chooser; the preview button opens the preview at
        // index 0.
        if (id == R.id.btn_choose_dir) {
            showFolderPopWindow();
        } else if (id == R.id.btn_preview) {
            openPreview(0);
        }
    }

    /**
     * 选择文件夹
     */
    private void showFolderPopWindow() {
        // Without loaded buckets there is nothing to choose, so the window is not shown.
        if (CollectionUtils.isEmpty(imageBuckets)) {
            return;
        }
        ChooseFolderWindow folderWindow = new ChooseFolderWindow(this, false);
        folderWindow.setOnItemClickListener((adapterView, view, position, id) -> {
            folderWindow.dismiss();
            // The chosen index is stored before the null check, so a null bucket still becomes
            // current while the grid keeps its old contents.
            currentImageFolderPosition = position;
            ImageBucket imageBucket = imageBuckets.get(position);
            if (null != imageBucket) {
                adapterImagePreview.setEnableLoadMore(false);
                // The old grid is emptied at once, before refreshImages finishes loading the new
                // bucket.
                adapterImagePreview.getContents().clear();
                adapterImagePreview.notifyDataSetChanged();
                btnChooseDir.setText(imageBucket.displayName);
                refreshImages();
            }
        });
        // The footer height is passed as the window's margin, and the window is anchored to the
        // footer bar.
        folderWindow.setMargin(mFooterBar.getHeight());
        folderWindow.refreshData(imageBuckets);
        folderWindow.setSelectIndex(currentImageFolderPosition);
        folderWindow.notifyDataSetChanged();
        folderWindow.showAtLocation(mFooterBar, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 选择相机
     */
    private void openCameraAndCheckPremission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        // The photo path is kept by ImagePicker and read back with getTakeImageFile when
        // REQUEST_CODE_TAKE returns.
        ImagePicker.getInstance().takePicture(getContextProxy(), REQUEST_CODE_TAKE);
    }

    private void openCrop(@NonNull File image){
        FileType type = FileTypeUtils.getType(image);
        // GIF files skip cropping and are returned unchanged.
        if (type == FileType.GIF){
            finishActivity(image);
            return;
        }

        ImageSelectorCropActivity.open(getContextProxy(), config, image);
    }

    private void openPreview(int position) {
        if (CollectionUtils.isEmpty(imageBuckets)) {
            return;
        }
        // A negative folder index falls back to the first bucket; the preview receives the bucket
        // name, current selection, start position and the isOrigin flag.
        ImageBucket imageBucket = imageBuckets.get(currentImageFolderPosition < 0 ? 0 : currentImageFolderPosition);
        ArrayList<File> selectedImages = imageAdapterItem.getSelectedImages();
        ImageSelectorPreviewActivity.open(getContextProxy(), imageBucket.bucketName, selectedImages, position, isOrigin, config);
    }

    /**
     * 改变底部按钮状态
     */
    private void onImageSelected() {
        // With, for example, 2 images selected and maxNum 9, the submit action shows the progress
        // string formatted with 2 and 9; both branches leave the preview button enabled.
        if (imageAdapterItem.getSelectImageCount() > 0) {
            if (titleActionSubmit != null) {
                titleActionSubmit.setText(ResourcesUtils.getString(R.string.image_selector_complete_progress,
                        imageAdapterItem.getSelectImageCount(), config.maxNum));
            }
            mBtnPre.setEnabled(true);
        } else {
            if (titleActionSubmit != null) {
                titleActionSubmit.setText(R.string.image_selector_complete);
            }
            mBtnPre.setEnabled(true);
        }
        mBtnPre.setText(ResourcesUtils.getString(R.string.preview_count, imageAdapterItem.getSelectImageCount()));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The crop reply's second value is the cropped file, turned into a LocalImageInfo the same
        // way convert does and returned; a true return means the reply was consumed.
        if (ImageSelectorCropActivity.handleOnResult(requestCode, resultCode, data, pair -> {
            ArrayList<LocalImageInfo> list = new ArrayList<>();

            LocalImageInfo info = new LocalImageInfo();
            info.imageFile = pair.second;
            info.displayName = info.imageFile.getName();
            info.size = FileUtils.size(info.imageFile);
            ImageSize imageSize = BitmapUtils.getImageSize(info.imageFile);
            info.width = imageSize.getWidth();
            info.height = imageSize.getHeight();
            FileType type = FileTypeUtils.getType(info.imageFile);
            if (type == null || type == FileType.Unknown){
                info.mimeType = "";
            } else {
                info.mimeType = "image/" + type.name().toLowerCase();
            }

            list.add(info);
            finishActivity(list);
        })){
            return;
        }

        // The preview's list replaces the current selection entirely, and the grid is redrawn to
        // show it.
        if (ImageSelectorPreviewActivity.handleOnResult(requestCode, resultCode, data, list -> {
            imageAdapterItem.clearSelectedImages();
            if (!CollectionUtils.isEmpty(list)){
                for (LocalImageInfo image : list){
                    imageAdapterItem.getSelectedImages().add(image.imageFile);
                }
            }
            adapterImagePreview.notifyDataSetChanged();
        })){
            return;
        }

        // A new photo is added to the gallery and becomes the only selection; cropping applies
        // only in single mode, otherwise the photo is returned directly.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TAKE) {
            File mCurrentPhotoFile = ImagePicker.getInstance().getTakeImageFile();
            ImagePicker.galleryAddPic(this, mCurrentPhotoFile);
            imageAdapterItem.clearSelectedImages();
            imageAdapterItem.addSelectedImageItem(mCurrentPhotoFile, true);

            if (!config.isMultiMode && config.isNeedCrop){
                openCrop(mCurrentPhotoFile);
            } else {
                finishActivity(imageAdapterItem.getSelectedImages());
            }

        } else if (data != null && resultCode == RESULT_CODE_BACK) {
            isOrigin = data.getBooleanExtra("isOrigin", false);
        }
    }



    ///////////////////////////////////////////////////////////////////////////
    // Finish
    ///////////////////////////////////////////////////////////////////////////

    private void finishActivity(File file){
        finishActivity(Collections.singletonList(file));
    }
    /**
     * Each file is converted into a LocalImageInfo before returning.
     */
    private void finishActivity(List<File> list){
        ArrayList<LocalImageInfo> infoList = new ArrayList<>();
        for (File file : list){
            infoList.add(convert(file));
        }
        finishActivity(infoList);
    }
    /**
     * Sends the list back with RESULT_CODE_ITEMS under EXTRA_RESULT_ITEMS, the pair handleOnResult
     * looks for.
     */
    private void finishActivity(ArrayList<LocalImageInfo> list){
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_ITEMS, list);
        setResult(RESULT_CODE_ITEMS, intent);
        finish();

    }


    @NonNull
    private LocalImageInfo convert(@NonNull File file){
        LocalImageInfo info = new LocalImageInfo();
        info.imageFile = file;
        info.displayName = info.imageFile.getName();
        info.size = FileUtils.size(info.imageFile);
        ImageSize imageSize = BitmapUtils.getImageSize(info.imageFile);
        info.width = imageSize.getWidth();
        info.height = imageSize.getHeight();

        FileType type = FileTypeUtils.getType(info.imageFile);
        if (type == null || type == FileType.Unknown){
            info.mimeType = "";
        } else {
            info.mimeType = "image/" + type.name().toLowerCase();
        }

        return info;
    }

}
