/*
 * Shows a list of images full screen in a pager, in one of two modes chosen by the intent that
 * starts it: delete, where the caller gets the edited list back, or save, where the current image
 * is downloaded. openDel and openSave put the items, the start position and the mode into the
 * intent. onCreate reads the mode to style the single action button and keeps the title counter in
 * step with the pager. Single taps, the back button and deleting the last image all go through
 * onBackPressed, which returns the remaining items with result code 1005.
 */
package com.evneren.gugu.modules.conference.imagepicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardDownloadApi;

import java.util.ArrayList;

public class ImagePreviewDelOrSaveActivity extends ImagePreviewBaseActivity implements View.OnClickListener {

    /**
     * Mode values read from the "mode" extra. Any other value, including the default 0, hides the
     * action button, and clicks on it then do nothing.
     */
    private static final int MODE_DEL = 1;
    private static final int MODE_SAVE = 2;

    private int mode;

    /**
     * Started for a result with request code 1003. The answer comes from onBackPressed with code
     * 1005 and the list as it stands after any deletions.
     */
    public static void openDel(Activity activity, ArrayList<ImageItem> items, int position) {
        Intent intent = new Intent(activity, ImagePreviewDelOrSaveActivity.class);
        intent.putExtra("extra_image_items", items);
        intent.putExtra("selected_image_position", position);
        intent.putExtra("mode", MODE_DEL);
        activity.startActivityForResult(intent, 1003);
    }

    /**
     * Each string becomes an ImageItem with only fullQiniuPath set, so the adapter loads it from a
     * local copy, the cache or a download. Started without a result because save mode returns
     * nothing the caller reads.
     */
    public static void openSave(Context context, String[] photos, int position) {
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String photo : photos) {
            ImageItem imageItem = new ImageItem();
            imageItem.fullQiniuPath = photo;
            items.add(imageItem);
        }
        Intent intent = new Intent(context, ImagePreviewDelOrSaveActivity.class);
        intent.putExtra("extra_image_items", items);
        intent.putExtra("selected_image_position", position);
        intent.putExtra("mode", MODE_SAVE);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        ImageView delBtn = (ImageView) findViewById(R.id.btn_del);
        // If the layout has no btn_del, mode is never read and keeps its default 0.
        if (delBtn != null) {
            mode = getIntent().getIntExtra("mode", 0);
            switch (mode) {
                case MODE_DEL:
                    delBtn.setVisibility(View.VISIBLE);
                    delBtn.setImageResource(R.drawable.selector_preview_del);
                    delBtn.setBackgroundResource(R.drawable.bg_preview_save_btn);
                    break;
                case MODE_SAVE:
                    delBtn.setVisibility(View.VISIBLE);
                    delBtn.setImageResource(R.drawable.selector_preview_down);
                    delBtn.setBackgroundResource(R.drawable.bg_preview_save_btn);
                    break;
                default:
                    delBtn.setVisibility(View.GONE);
                    break;
            }
            delBtn.setOnClickListener(this);
        }
        topBar.findViewById(R.id.btn_back).setOnClickListener(this);

        mTitleCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The counter is 1-based: position 0 of 5 images is passed as 1 and 5 to
        // preview_image_count.
        mTitleCount.setText(getString(R.string.preview_image_count, mCurrentPosition + 1, mImageItems.size()));

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                mTitleCount.setText(getString(R.string.preview_image_count, mCurrentPosition + 1, mImageItems.size()));
            }
        });

        tintManager.setStatusBarTintResource(android.R.color.transparent);
        topBar.setBackgroundResource(R.drawable.bg_preview_top_bar);

        // Hidden after its click listener was set above, so leaving the screen takes the system
        // back key or a single tap.
        topBar.findViewById(R.id.btn_back).setVisibility(View.GONE);
        // Assumes topBar sits in a RelativeLayout. The top margin is set to 0 so the bar starts at
        // the top of the full-screen window.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        layoutParams.topMargin = 0;
        topBar.setLayoutParams(layoutParams);
    }

    @Override
    public void changeList() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_del:
                if (mode == MODE_DEL) {
                    showDeleteDialog();
                } else if (mode == MODE_SAVE) {
                    downImg();
                }
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    private void downImg() {
        // Reads from the adapter's list, which is the same list object as mImageItems after
        // setData.
        ImageItem imageItem = mAdapter.getImages().get(mCurrentPosition);
        // An image already saved locally only shows the exported message. Otherwise its server URL
        // is fixed and passed to the download API.
        if (imageItem.checkLocal(imageItem.fullQiniuPath)) {
            CreateUtils.trace(this, "downImg() 已经下载", getString(R.string.exported));
        } else {
            String qiniuFullPath = QiniuUtil.fixQiniuServerUrl(imageItem.fullQiniuPath);
            CreateUtils.trace(this, "downImg() qiniuFullPath = " + qiniuFullPath);
            new NewOfferRewardDownloadApi(this, null).download("", qiniuFullPath);
        }
    }

    private void showDeleteDialog() {
        CommandDialog.Builder builder = new CommandDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("要删除这张照片吗？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Removes the image at the current page from the shared list. The adapter's
                // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged. For
                // example, with 3 images on position 1, 2 remain and the counter shows 2 of 2.
                // Deleting the last image returns the empty list to the caller.
                mImageItems.remove(mCurrentPosition);
                if (mImageItems.size() > 0) {
                    mAdapter.setData(mImageItems);
                    mAdapter.notifyDataSetChanged();
                    mTitleCount.setText(getString(R.string.preview_image_count, mCurrentPosition + 1, mImageItems.size()));
                } else {
                    onBackPressed();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Result code 1005 carries the current list. Delete mode needs this list back, and save
        // mode sends it anyway.
        Intent intent = new Intent();
        intent.putExtra("extra_image_items", mImageItems);
        setResult(1005, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onImageSingleTap() {
        onBackPressed();
    }
}
