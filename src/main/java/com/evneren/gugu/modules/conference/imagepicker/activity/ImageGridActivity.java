/*
 * Lets the user pick pictures from the device, or take a new one, and returns them to the caller
 * as a list of ImageItem. onCreate builds the grid and, once storage permission is held, asks
 * ImageDataSource for the pictures, which arrive in onImagesLoaded. Taps go through onImageClick,
 * which either returns at once (single mode) or toggles the shared selectedImages list that the
 * cells and the done button both read. The camera cell calls ImagePicker.takePicture, and
 * onActivityResult turns the new file into a one-item result. All settings are read from the
 * ImagePicker singleton at the moment they are used.
 */
package com.evneren.gugu.modules.conference.imagepicker.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.conference.imagepicker.ImageDataSource;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageFolder;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择: a grid of the pictures on the device, newest first, with a camera cell in front when
 * the picker allows it. In single mode a tap picks the picture; in multiple mode pictures are
 * ticked up to the picker's limit and the done button returns them. The pictures come back with
 * result code 1004 under "extra_result_items".
 */
public class ImageGridActivity extends ImageBaseActivity implements ImageDataSource.OnImagesLoadedListener {
    /**
     * Results are sent with this code instead of RESULT_OK, so the caller must match 1004 in its
     * onActivityResult to read them.
     */
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final int REQUEST_CODE_TAKE = 1001;
    private static final int REQUEST_PERMISSION_STORAGE = 0x01;
    private static final int SPAN_COUNT = 3;

    /**
     * The singleton is read on each check rather than copied, so changing its settings while this
     * screen is open changes what the grid shows.
     */
    private final ImagePicker imagePicker = ImagePicker.getInstance();
    private final List<ImageItem> images = new ArrayList<>();
    /**
     * Holds the ticked pictures in tap order; the done button returns this same list.
     */
    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private TextView btnOk;
    private GridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        btnOk = (TextView) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> returnResult(selectedImages));
        // The done button exists only in multiple mode, because in single mode the first tap
        // already returns a result.
        btnOk.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
        // Called before any picture is ticked, so the button starts disabled and shows a count of
        // 0 against the limit.
        updateOkButton();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        adapter = new GridAdapter();
        recyclerView.setAdapter(adapter);

        // Loading starts only once storage permission is held; otherwise it waits for
        // onRequestPermissionsResult.
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new ImageDataSource(this, null, this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            // An empty grantResults array (a cancelled request) counts as a denial: a toast is
            // shown and the grid keeps only its camera cell, if any.
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                new ImageDataSource(this, null, this);
            } else {
                ToastUtils.show(R.string.image_picker_no_storage_permission);
            }
        }
    }

    @Override
    public void onImagesLoaded(List<ImageFolder> imageFolders) {
        // Only the first folder's pictures are shown; a null or empty folder list leaves the grid
        // empty apart from the camera cell.
        images.clear();
        if (imageFolders != null && !imageFolders.isEmpty()) {
            images.addAll(imageFolders.get(0).images);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or a file that was not written, returns nothing and leaves the grid
        // open.
        if (requestCode == REQUEST_CODE_TAKE && resultCode == RESULT_OK) {
            File file = imagePicker.getTakeImageFile();
            if (file != null && file.exists()) {
                ImagePicker.galleryAddPic(this, file);
                ImageItem imageItem = new ImageItem();
                imageItem.path = file.getAbsolutePath();
                imageItem.name = file.getName();
                imageItem.size = file.length();
                // addTime is in seconds, not milliseconds; the photo is returned on its own in
                // either mode, skipping any ticked selection.
                imageItem.addTime = System.currentTimeMillis() / 1000;
                imageItem.mimeType = "image/jpeg";
                ArrayList<ImageItem> result = new ArrayList<>();
                result.add(imageItem);
                returnResult(result);
            }
        }
    }

    private void returnResult(ArrayList<ImageItem> result) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_ITEMS, result);
        setResult(RESULT_CODE_ITEMS, intent);
        finish();
    }

    private void updateOkButton() {
        // The button cannot return an empty list, because it is disabled until at least one
        // picture is ticked.
        btnOk.setEnabled(!selectedImages.isEmpty());
        btnOk.setText(getString(R.string.image_picker_done_count, selectedImages.size(), imagePicker.getSelectLimit()));
    }

    private void onImageClick(ImageItem item, int position) {
        if (!imagePicker.isMultiMode()) {
            ArrayList<ImageItem> result = new ArrayList<>();
            result.add(item);
            returnResult(result);
            return;
        }
        // Deselecting is checked before the limit, so a ticked picture can still be unticked when
        // the limit is reached; with a limit of 9 and 9 ticked, tapping a tenth picture only shows
        // the toast.
        if (selectedImages.contains(item)) {
            selectedImages.remove(item);
        } else if (selectedImages.size() >= imagePicker.getSelectLimit()) {
            ToastUtils.show(getString(R.string.image_picker_select_limit, imagePicker.getSelectLimit()));
            return;
        } else {
            selectedImages.add(item);
        }
        // Only the tapped cell is rebound, which refreshes its checkbox from selectedImages.
        adapter.notifyItemChanged(position);
        updateOkButton();
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_CAMERA = 0;
        private static final int TYPE_IMAGE = 1;

        /**
         * Shifts every picture one place when the camera cell is shown: with the camera cell,
         * adapter position 4 shows images[3]; without it, images[4].
         */
        private int cameraOffset() {
            return imagePicker.isShowCamera() ? 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position < cameraOffset() ? TYPE_CAMERA : TYPE_IMAGE;
        }

        @Override
        public int getItemCount() {
            return images.size() + cameraOffset();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(viewType == TYPE_CAMERA ? R.layout.item_image_grid_camera : R.layout.item_image_grid, parent, false);
            // Makes each cell square, one third of the grid's width; if the grid has no width yet,
            // the height from the layout file is kept.
            int size = parent.getWidth() / SPAN_COUNT;
            if (size > 0) {
                view.getLayoutParams().height = size;
            }
            // RecyclerView.ViewHolder is abstract, so the camera cell uses an empty anonymous
            // subclass.
            return viewType == TYPE_CAMERA ? new RecyclerView.ViewHolder(view) {
            } : new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ImageHolder) {
                ((ImageHolder) holder).bind(images.get(position - cameraOffset()));
            } else {
                // Starts the camera with REQUEST_CODE_TAKE so that its result is handled in
                // onActivityResult.
                holder.itemView.setOnClickListener(v -> imagePicker.takePicture(new ContextProxy(ImageGridActivity.this), REQUEST_CODE_TAKE));
            }
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder {
        private final ImageView ivThumb;
        private final CheckBox cbCheck;

        ImageHolder(View itemView) {
            super(itemView);
            ivThumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
            cbCheck = (CheckBox) itemView.findViewById(R.id.cb_check);
        }

        void bind(final ImageItem item) {
            // 200 is used when the cell has no positive height, such as when onCreateViewHolder
            // ran before the grid was measured.
            int size = itemView.getLayoutParams().height > 0 ? itemView.getLayoutParams().height : 200;
            if (imagePicker.getImageLoader() != null) {
                imagePicker.getImageLoader().displayImage(ImageGridActivity.this, item.path, ivThumb, size, size);
            }
            cbCheck.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
            cbCheck.setChecked(selectedImages.contains(item));
            // The checkbox is for display only; making it unclickable lets the tap reach itemView,
            // so onImageClick stays the single place that changes the selection.
            cbCheck.setClickable(false);
            // The position is read when the tap happens, not when the cell is bound, so it stays
            // correct after the list shifts.
            itemView.setOnClickListener(v -> onImageClick(item, getAdapterPosition()));
        }
    }
}
