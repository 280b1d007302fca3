/*
 * Reads the Uris and the optional title from the launching Intent and decodes the input into
 * mBitmap, which the preview shows and saveResult reads. Back cancels. Confirm saves with the
 * centre crop. The original button saves without it and is shown only when the caller unlocked the
 * ratio. Saving writes a JPEG at quality 90 and returns both Uris with RESULT_OK. A failed decode
 * or write ends the screen through setResultError instead.
 */
package com.evneren.gugu.modules.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the input picture to the requested aspect ratio around its centre, scales it down to the
 * maximum result size and writes it as JPEG to the output Uri's file.
 */
public class UCropActivity extends BaseActivity {

    private Uri mInputUri;
    private Uri mOutputUri;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ucrop);
        Intent intent = getIntent();
        mInputUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        mOutputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        String title = intent.getStringExtra(UCrop.EXTRA_TITLE);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(TextUtils.isEmpty(title) ? getString(R.string.photo_crop) : title);
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.tv_confirm).setOnClickListener(v -> saveResult(true));
        View tvOriginal = findViewById(R.id.tv_original);
        // The default of true hides the original button unless the caller passed isLock false.
        tvOriginal.setVisibility(intent.getBooleanExtra(UCrop.EXTRA_LOCK_RATIO, true) ? View.GONE : View.VISIBLE);
        tvOriginal.setOnClickListener(v -> saveResult(false));
        try {
            // On failure setResultError finishes the activity and the return skips binding the
            // preview.
            mBitmap = decode(mInputUri);
        } catch (IOException e) {
            setResultError(e);
            return;
        }
        ((ImageView) findViewById(R.id.iv_image)).setImageBitmap(mBitmap);
    }

    private Bitmap decode(Uri uri) throws IOException {
        // The output Uri is checked here too, so a request without a destination fails at once and
        // not only when the user confirms.
        if (uri == null || mOutputUri == null) {
            throw new IOException("input or output uri is null");
        }
        Bitmap bitmap;
        // openInputStream throws FileNotFoundException, an IOException, for an unreadable Uri, and
        // try-with-resources closes the stream after decoding.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        // decodeStream returns null for data it cannot read as an image.
        if (bitmap == null) {
            throw new IOException("cannot decode " + uri);
        }
        return bitmap;
    }

    private void saveResult(boolean crop) {
        Intent intent = getIntent();
        Bitmap result = mBitmap;
        // The 0 defaults mean no ratio was given, and the crop is then skipped.
        float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        if (crop && ratioX > 0 && ratioY > 0) {
            int w = mBitmap.getWidth();
            int h = mBitmap.getHeight();
            // The largest centred rectangle of the ratio that fits the picture.
            int cropW = w;
            // Example 1000x800 at 16:9: cropH = round(562.5) = 563, which fits, so the crop is
            // 1000x563 at y = 118. At 1:1, cropH would be 1000 > 800, so it becomes 800x800 at x =
            // 100.
            int cropH = Math.round(w * ratioY / ratioX);
            if (cropH > h) {
                cropH = h;
                cropW = Math.round(h * ratioX / ratioY);
            }
            // createBitmap rejects a width or height of 0, which rounding can produce for extreme
            // ratios on thin pictures.
            result = Bitmap.createBitmap(mBitmap, (w - cropW) / 2, (h - cropH) / 2, Math.max(1, cropW), Math.max(1, cropH));
        }
        int maxX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        // Only pictures larger than the bounds are scaled. Example 2000x1000 with bounds
        // 1080x1080: scale = min(0.54, 1.08) = 0.54, giving 1080x540.
        if (maxX > 0 && maxY > 0 && (result.getWidth() > maxX || result.getHeight() > maxY)) {
            float scale = Math.min((float) maxX / result.getWidth(), (float) maxY / result.getHeight());
            result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(result.getWidth() * scale)),
                    Math.max(1, Math.round(result.getHeight() * scale)), true);
        }
        // like uCrop, the result goes to the output Uri's file path (the callers' outputs are file Uris)
        try (OutputStream out = new FileOutputStream(mOutputUri.getPath())) {
            // compress reports failure by returning false, so it is turned into an IOException and
            // takes the same error path as a failed open.
            if (!result.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot write " + mOutputUri);
            }
        } catch (IOException e) {
            setResultError(e);
            return;
        }
        Intent data = new Intent();
        // Both Uris go back so callers can use UCrop.getInput and UCrop.getOutput on the result.
        data.putExtra(UCrop.EXTRA_INPUT_URI, mInputUri);
        data.putExtra(UCrop.EXTRA_OUTPUT_URI, mOutputUri);
        setResult(RESULT_OK, data);
        finish();
    }

    private void setResultError(Throwable error) {
        Intent data = new Intent();
        data.putExtra(UCrop.EXTRA_ERROR, error);
        setResult(UCrop.RESULT_ERROR, data);
        finish();
    }
}
