package com.evneren.gugu.modules.conference.imagepicker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.conference.imagepicker.adapter.ImagePageAdapter;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.conference.imagepicker.view.ViewPagerFixed;

import java.util.ArrayList;

/**
 * Base of the image preview screens: a pager over the images passed in "extra_image_items",
 * opened at "selected_image_position", under a top bar with the page count.
 */
public abstract class ImagePreviewBaseActivity extends ImageBaseActivity {

    protected ArrayList<ImageItem> mImageItems;
    protected int mCurrentPosition = 0;
    protected TextView mTitleCount;
    protected View topBar;
    protected ViewPagerFixed mViewPager;
    protected ImagePageAdapter mAdapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        mCurrentPosition = getIntent().getIntExtra("selected_image_position", 0);
        mImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra("extra_image_items");
        if (mImageItems == null) {
            mImageItems = new ArrayList<>();
        }

        topBar = findViewById(R.id.top_bar);
        mTitleCount = (TextView) findViewById(R.id.tv_des);
        mViewPager = (ViewPagerFixed) findViewById(R.id.viewpager);
        mAdapter = new ImagePageAdapter(this, mImageItems);
        mAdapter.setPhotoViewClickListener(isDrag -> onImageSingleTap());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mCurrentPosition, false);
    }

    /**
     * Called after the shown list of images has changed.
     */
    public abstract void changeList();

    /**
     * Called when an image is tapped once.
     */
    public abstract void onImageSingleTap();
}
