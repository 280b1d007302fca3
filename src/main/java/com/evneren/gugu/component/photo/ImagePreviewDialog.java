/*
 * Full-screen translucent dialog that pages through image URIs for viewing only. The open
 * overloads fill in the list, start index and lightTheme on a new dialog before show, because
 * onCreate reads them. A missing or empty list logs an error and dismisses. The delete button is
 * wired but hidden. An anonymous UriImagePageAdapter subclass reshapes each page when lightTheme
 * is on: a white square background, a screen-width-tall drawee, touch-to-close on the large image
 * and a scale capped at 190dp over the page width. Taps on a page close the dialog, and the title
 * bar is padded down by the top system inset.
 */
package com.evneren.gugu.component.photo;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.WindowInsetsCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.ItemViewHelper;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.dialog.DialogHelper;
import com.evneren.gugu.modules.conference.imagepicker.view.ViewPagerFixed;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.shizhefei.view.largeimage.LargeImageView;

import java.util.ArrayList;

public class ImagePreviewDialog extends BaseDialog {
    public static void open(@NonNull Activity activity, @Nullable ArrayList<Uri> allImages) {
        open(activity, allImages, 0);
    }

    public static void open(@NonNull Activity activity, @Nullable ArrayList<Uri> allImages, int currentPosition) {
        open(activity, allImages, currentPosition, false);
    }

    /**
     * The fields must be assigned before show, since a Dialog runs onCreate during its first show.
     */
    public static void open(@NonNull Activity activity, @Nullable ArrayList<Uri> allImages, int currentPosition, boolean lightTheme) {
        ImagePreviewDialog dialog = new ImagePreviewDialog(activity);
        dialog.allImages = allImages;
        dialog.currentPosition = currentPosition;
        dialog.lightTheme = lightTheme;
        dialog.show();
    }

    private int currentPosition = 0;
    private boolean lightTheme = false;
    private ArrayList<Uri> allImages;

    private TextView tvCurrent;
    private TextView tvTotal;
    private TextView tvPositionSplit;

    private ViewPagerFixed viewPager;
    private ViewGroup layoutTitleBar;

    private ImageView btnClose;
    private ImageView btnDelete;

    private ViewGroup rootView;

    private UriImagePageAdapter adapter;

    /**
     * Private, so instances come only from the open overloads.
     */
    private ImagePreviewDialog(Context context) {
        super(context, R.style.TranslucentDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_preview);
        DialogHelper.setFullScreenAndImmersive(this);
        // The layout and full-screen setup above run before this check, so the dialog is dismissed
        // even when nothing is shown.
        if (CollectionUtils.isEmpty(allImages)) {
            LogUtils.e("Preview images is null.");
            dismiss();
            return;
        }
        rootView = findViewById(R.id.root_view);
        tvCurrent = findViewById(R.id.tv_current);
        tvTotal = findViewById(R.id.tv_total);

        tvPositionSplit = findViewById(R.id.tv_position_split);
        // Called before the pager is built; it uses only the two counter text views and allImages.
        onCurrentPositionChanged();
        btnClose = findViewById(R.id.btn_close);
        btnClose.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(view -> dismiss());
        btnDelete = findViewById(R.id.btn_del);
        // Hidden, so the delete handler below runs only if the button is made visible elsewhere.
        btnDelete.setVisibility(View.GONE);
        btnDelete.setOnClickListener(view -> {
            allImages.remove(currentPosition);
            if (CollectionUtils.isEmpty(allImages)) {
                dismiss();
                return;
            }
            adapter.setAll(allImages);
            adapter.notifyDataSetChanged();
            onCurrentPositionChanged();
        });
        viewPager = findViewById(R.id.viewpager);
        adapter = new UriImagePageAdapter(allImages) {
            // The 190dp limit, converted to pixels once per adapter.
            private final float MAX_SIZE = DisplayUtils.dp2px(190f);

            @Override
            protected void convert(ItemViewHelper helper, Uri uri) {
                // The base class binds the image first, and this override then adjusts layout for
                // the theme.
                super.convert(helper, uri);
                LargeImageView largeImageView = (LargeImageView) helper.getView(R.id.large_image_view);
                SimpleDraweeView sdvImage = (SimpleDraweeView) helper.getView(R.id.sdv_image);
                ImageView ivBackground = (ImageView) helper.getView(R.id.iv_background);

                if (lightTheme) {
                    // In the light theme this listener returns true for every event, so the large
                    // image gets no touches of its own, and the dialog closes when the finger
                    // lifts.
                    largeImageView.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            dismiss();
                        }
                        return true;
                    });
                    // Making the drawee and background as tall as the screen is wide gives a
                    // square area.
                    sdvImage.getLayoutParams().height = DisplayUtils.getWidthPixels();
                    ivBackground.setBackgroundResource(R.color.color_ffffff);
                    ivBackground.getLayoutParams().height = DisplayUtils.getWidthPixels();
                    ivBackground.setVisibility(View.VISIBLE);
                } else {
                    largeImageView.setOnTouchListener(null);
                    // -1 is MATCH_PARENT, which restores full height when pages are bound outside
                    // the light theme.
                    sdvImage.getLayoutParams().height = -1;
                    ivBackground.setVisibility(View.GONE);
                }
                // The layout params were changed in place, so a new layout pass is requested to
                // apply them.
                sdvImage.requestLayout();
            }

            @Override
            public float calculateScale(View itemView, int width, int height) {
                float scale = 1f;
                if (lightTheme) {
                    scale = MAX_SIZE / itemView.getMeasuredWidth();
                }
                // Keeps the result in (0, 1], so images are only shrunk, never enlarged.
                if (scale <= 0f || scale > 1f) {
                    scale = 1f;
                }
                return scale;
            }
        };
        adapter.setPhotoViewClickListener(this::onImageSingleTap);
        // Both the photo tap and an item click close the dialog.
        adapter.setItemClickListener((uri, position) -> onImageSingleTap());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                onCurrentPositionChanged();
            }
        });
        layoutTitleBar = findViewById(R.id.layout_title_bar);
        setupInsets();
    }

    private void setupInsets() {
        // Window insets are only handled from API 21 up; older versions keep the layout's own
        // padding.
        if (Build.VERSION.SDK_INT < 21) return;
        ViewCompat.setOnApplyWindowInsetsListener(layoutTitleBar, new OnApplyWindowInsetsListener() {
            private int lastInsetTop = 0;

            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                int insetTop = insets.getSystemWindowInsetTop();
                // A zero top inset falls back to the status bar height, so the title bar is still
                // pushed below it.
                if (insetTop == 0) {
                    insetTop = DisplayUtils.getStatusHeightPx();
                }
                if (lastInsetTop != insetTop) {
                    layoutTitleBar.setPadding(0, insetTop, 0, 0);
                    layoutTitleBar.requestLayout();
                }
                // The insets are returned unchanged, so views further down still receive them.
                return insets;
            }
        });
    }

    /**
     * Shows the one-based index and the total in separate views. For example, index 0 of 4 shows 1
     * and 4.
     */
    private void onCurrentPositionChanged() {
        tvCurrent.setText(String.valueOf(currentPosition + 1));
        tvTotal.setText(String.valueOf(allImages.size()));
    }

    /**
     * Closes through the dialog's back handling, the same path the back key takes.
     */
    public void onImageSingleTap() {
        onBackPressed();
    }
}
