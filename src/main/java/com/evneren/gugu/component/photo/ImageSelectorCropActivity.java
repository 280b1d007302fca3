/*
 * Shows a crop screen for one image file using an ImageSelectorConfig and returns both the source
 * and cropped file paths to the caller. A caller starts it with open and then routes its own
 * activity results through handleOnResult. onCreate applies the config to a CropImageView and
 * loads a downsampled bitmap. The OK button asks the view to save the crop into a cache folder,
 * and the save listener finishes the activity with the result.
 */
package com.evneren.gugu.component.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageBaseActivity;
import com.evneren.gugu.modules.conference.imagepicker.view.CropImageView;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.FileUtils;

import java.io.File;

public class ImageSelectorCropActivity extends ImageBaseActivity implements View.OnClickListener, CropImageView.OnBitmapSaveCompleteListener {
    /**
     * Passes the config and the image path as extras and starts the activity with request code
     * 1002, which handleOnResult checks for.
     */
    public static void open(@NonNull ContextProxy contextProxy, @NonNull ImageSelectorConfig config, @NonNull File imageFile) {
        Intent intent = new Intent(contextProxy.getContext(), ImageSelectorCropActivity.class);
        intent.putExtra("extra_config", config);
        intent.putExtra(EXTRA_IMAGE_FILE, imageFile.getAbsolutePath());
        contextProxy.startActivityForResult(intent, 1002);
    }

    @SuppressWarnings("UnusedReturnValue")
    public static boolean handleOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<Pair<File, File>> callback) {
        if(requestCode == 1002) {
            if(resultCode == RESULT_OK && data != null) {
                File sourceFile = new File(data.getStringExtra(EXTRA_SOURCE_FILE));
                File outputFile = new File(data.getStringExtra(EXTRA_CROP_FILE));
                if(FileUtils.exists(outputFile)) {
                    callback.onResult(new Pair<>(sourceFile, outputFile));
                }
            }
            return true;
        }
        return false;
    }

    private static final String EXTRA_SOURCE_FILE = "EXTRA_SOURCE_FILE";
    private static final String EXTRA_CROP_FILE = "EXTRA_CROP_FILE";
    private static final String EXTRA_IMAGE_FILE = "EXTRA_IMAGE_FILE";

    private CropImageView mCropImageView;
    /**
     * Copied from config.outputWidth and outputHeight, and passed to saveBitmapToFile when OK is
     * pressed.
     */
    private int mOutputX;
    private int mOutputY;
    private boolean mIsSaveRectangle;
    private Bitmap mBitmap;
    private ImageSelectorConfig config;
    private File imageFile;
    private File cropCacheFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);

        config = getIntent().getParcelableExtra("extra_config");
        imageFile = new File(getIntent().getStringExtra(EXTRA_IMAGE_FILE));
        // Finishing here without setResult leaves the default RESULT_CANCELED, so handleOnResult
        // does not call back.
        if (config == null || !FileUtils.exists(imageFile)) {
            finish();
            return;
        }

        findViewById(R.id.btn_back).setOnClickListener(this);
        Button mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnOk.setText(getString(R.string.complete));
        mBtnOk.setOnClickListener(this);

        TextView mTvTitle = (TextView) findViewById(R.id.tv_des);
        mTvTitle.setText(getString(R.string.photo_crop));

        mCropImageView = (CropImageView) findViewById(R.id.cv_crop_image);
        mCropImageView.setOnBitmapSaveCompleteListener(this);

        mOutputX = config.outputWidth;
        mOutputY = config.outputHeight;
        mIsSaveRectangle = config.isSaveRectangle;
        mCropImageView.setFocusStyle(config.focusStyle);
        mCropImageView.setFocusWidth(config.focusWidth);
        mCropImageView.setFocusHeight(config.focusHeight);

        // The first decode only reads the image dimensions into options. The second decode loads
        // pixels using the sample size computed from them.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        options.inSampleSize = calculateInSampleSize(options, dm.widthPixels, dm.heightPixels);
        options.inJustDecodeBounds = false;
        mBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        mCropImageView.setImageBitmap(mBitmap);
    }

    /**
     * Divides the longer image side by the matching requested side, using integer division. For
     * example, a 4000x3000 image on a 1080x1920 screen gives 4000 / 1080 = 3. An image that fits
     * within both limits keeps 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = width / reqWidth;
            } else {
                inSampleSize = height / reqHeight;
            }
        }

        return inSampleSize;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.btn_ok) {
            // Saving is handed to the view, and the outcome arrives through onBitmapSaveSuccess or
            // onBitmapSaveError.
            mCropImageView.saveBitmapToFile(getCropCacheFolder(), mOutputX, mOutputY, mIsSaveRectangle);
        }
    }

    public File getCropCacheFolder() {
        if(cropCacheFolder == null) {
            // The folder is built once and reused for later saves in this activity.
            cropCacheFolder = new File(FileUtil.getCacheDir(), "/ImagePicker/cropTemp/");
        }
        return cropCacheFolder;
    }

    @Override
    public void onBitmapSaveSuccess(File file) {
        Intent intent = new Intent();
        // handleOnResult reads these extras as path strings
        intent.putExtra(EXTRA_SOURCE_FILE, imageFile.getAbsolutePath());
        intent.putExtra(EXTRA_CROP_FILE, file != null ? file.getAbsolutePath() : null);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBitmapSaveError(File file) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the decoded bitmap so its pixel memory is released when the screen is
        // destroyed.
        if(mBitmap != null) {
            if(!mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }
    }
}
