/*
 * Full-screen pager for reviewing a list of image URIs, where the user can delete the one on
 * screen. Callers start it with openDelete, which passes the list and start index as extras, and
 * read the edited list back in their result handling through handleOnResult. The allImages list is
 * shared by the title counter, the delete button and the pager adapter. A delete removes the
 * current entry, refreshes the adapter and recounts. Leaving by back or by a tap on an image
 * always returns the remaining list with RESULT_OK, and a missing or empty list finishes the
 * activity at once.
 */
package com.evneren.gugu.component.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.modules.conference.imagepicker.view.ViewPagerFixed;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends BaseActivity {
    /**
     * handleOnResult matches results to this activity only through this request code.
     */
    private static final int REQUEST_CODE_PREVIEW = 47050;

    public static void openDelete(@NonNull ContextProxy proxy, @Nullable ArrayList<Uri> allImages) {
        openDelete(proxy, allImages, 0);
    }

    public static void openDelete(@NonNull ContextProxy proxy, @Nullable ArrayList<Uri> allImages, int currentPosition) {
        Intent intent = new Intent(proxy.getContext(), ImagePreviewActivity.class);
        // A null list is accepted here; onCreate then finishes without showing anything.
        intent.putExtra(EXTRA_CURRENT_POSITION, currentPosition);
        intent.putExtra(EXTRA_IMAGES_ALL, allImages);
        proxy.startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    /**
     * Returns false for other request codes so the caller can try other handlers. Returns true for
     * this code even when the result is not RESULT_OK, in which case the callback is skipped. A
     * null data intent makes the callback receive null.
     */
    public static boolean handleOnResult(int requestCode, int resultCode, Intent data, final OnResultCallback<List<Uri>> callback) {
        if (requestCode != REQUEST_CODE_PREVIEW) return false;
        if (resultCode == RESULT_OK) {
            List<Uri> list = data != null
                    ? (List<Uri>) data.getSerializableExtra(EXTRA_IMAGES_ALL)
                    : null;
            callback.onResult(list);
        }
        return true;
    }

    /**
     * The same key carries the list in the launch intent and in the result intent.
     */
    private static final String EXTRA_CURRENT_POSITION = "EXTRA_CURRENT_POSITION";
    private static final String EXTRA_IMAGES_ALL = "EXTRA_IMAGES_ALL";

    protected int currentPosition = 0;
    protected ArrayList<Uri> allImages;

    protected TextView tvTitle;
    protected ViewPagerFixed viewPager;
    protected UriImagePageAdapter adapter;
    private View btnDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        currentPosition = getIntent().getIntExtra(EXTRA_CURRENT_POSITION, 0);
        allImages = (ArrayList<Uri>) getIntent().getSerializableExtra(EXTRA_IMAGES_ALL);
        if (CollectionUtils.isEmpty(allImages)) {
            finish();
            return;
        }

        tvTitle = findViewById(R.id.tv_title);
        // Runs before the pager exists; it reads only tvTitle and allImages, so this early call is
        // fine.
        onCurrentPositionChanged();
        btnDelete = findViewById(R.id.btn_del);
        btnDelete.setOnClickListener(view -> {
            // Removes by the index tracked from page selection, so the entry on screen is the one
            // deleted.
            allImages.remove(currentPosition);
            if (CollectionUtils.isEmpty(allImages)) {
                // Deleting the last image closes the screen and returns an empty list as the
                // result.
                onBackPressed();
                return;
            }
            // The adapter is handed the same list, and the title is recounted against its new
            // size.
            adapter.setAll(allImages);
            adapter.notifyDataSetChanged();
            onCurrentPositionChanged();
        });
        viewPager = findViewById(R.id.viewpager);
        adapter = new UriImagePageAdapter(allImages);
        adapter.setPhotoViewClickListener(this::onImageSingleTap);
        viewPager.setAdapter(adapter);
        // false jumps straight to the start index without a scroll animation.
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                onCurrentPositionChanged();
            }
        });
    }

    private void onCurrentPositionChanged() {
        // The counter is one-based. For example, index 1 in a list of 3 passes 2 and 3 to the
        // format string.
        tvTitle.setText(getString(R.string.preview_image_count, currentPosition + 1, allImages.size()));
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_IMAGES_ALL, allImages);
        // Every exit returns RESULT_OK with the current list, even when nothing was deleted.
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onImageSingleTap() {
        onBackPressed();
    }
}
