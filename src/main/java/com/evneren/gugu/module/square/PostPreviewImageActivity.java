/*
 * Shows the ImgObj list passed in the intent as a swipeable full-screen pager, with a
 * "current/total" counter and a save button. Each page first loads a resized thumbnail through
 * Fresco. Once that image is set, a multi-frame animation just plays in place; otherwise a webp
 * version is downloaded to the preview cache and shown in a zoomable LargeImageView.
 * mCurrentPosition is written by the page listener and read by the save action and by the
 * thumbnail failure callback. Saving checks for a decodable file named after the URL's last path
 * segment under the public Pictures folder, and only starts a download when none exists.
 */
package com.evneren.gugu.module.square;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.conference.imagepicker.view.ViewPagerFixed;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardDownloadApi;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.security.EncryptUtils;
import com.shizhefei.view.largeimage.LargeImageView;
import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PostPreviewImageActivity extends BaseActivity {
    /**
     * Intent extra keys written by open and read back in onCreate.
     */
    private static final String IMAGE_LIST = "image_list";
    private static final String IMAGE_POS = "image_pos";
    /**
     * Null until onCreate reads it; the adapter's getCount returns 0 while it is null.
     */
    private ArrayList<ImgObj> list;
    /**
     * Zero-based index of the shown page; downImg uses it to pick the image to save.
     */
    private int mCurrentPosition;

    private ViewPagerFixed mViewPagerFixed;
    private ImagePageAdapter mImagePageAdapter;
    private TextView tvNum;

    /**
     * pos is the zero-based index of the first image shown; when the extra is absent it is read
     * back as 0.
     */
    public static void open(ContextProxy proxy, ArrayList<ImgObj> list, int pos) {
        Intent intent = new Intent(proxy.getContext(), PostPreviewImageActivity.class);
        intent.putParcelableArrayListExtra(IMAGE_LIST, list);
        intent.putExtra(IMAGE_POS, pos);
        proxy.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        setContentView(R.layout.activity_post_preview_image);
        list = getIntent().getParcelableArrayListExtra(IMAGE_LIST);
        // With a missing or empty list the activity closes at once, and the pager, counter and
        // save button are never set up.
        if (list == null || list.size() <= 0) {
            finish();
        } else {
            int pos = getIntent().getIntExtra(IMAGE_POS, 0);
            mCurrentPosition = pos;
            mViewPagerFixed = findViewById(R.id.viewpager);
            // Keeps up to three pages on each side alive, so neighbouring thumbnails and downloads
            // start before the user swipes to them.
            mViewPagerFixed.setOffscreenPageLimit(3);
            mViewPagerFixed.setCurrentItem(pos);

            mImagePageAdapter = new ImagePageAdapter();
            mViewPagerFixed.setAdapter(mImagePageAdapter);
            // Jumps straight to pos without a scroll animation now that the adapter is attached.
            mViewPagerFixed.setCurrentItem(pos, false);
            tvNum = findViewById(R.id.tv_num);
            // The counter is one-based: pos 0 in a list of 5 is shown with the arguments 1 and 5.
            tvNum.setText(getString(R.string.preview_image_count, pos + 1, list.size()));
            mViewPagerFixed.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    mCurrentPosition = position;
                    tvNum.setText(getString(R.string.preview_image_count, mCurrentPosition+1,list.size()));
                }
            });

            // throttleFirst lets the first tap through and drops further taps for one second, so a
            // double tap starts a single save.
            RxView.clicks(findViewById(R.id.btn_save))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .compose(bindToLifecycle())
                    .subscribe(o -> downImg());
        }
    }

    /**
     * Acts on the page currently shown. If a matching local file already exists, only a toast
     * appears; otherwise the download is started.
     */
    private void downImg() {
        ImgObj imgObj = list.get(mCurrentPosition);
        if (checkLocal(QiniuUtil.fixQiniuServerUrl(imgObj.getUrl()))) {
            ToastUtils.show(getString(R.string.exported));
        } else {
            String url = QiniuUtil.fixQiniuServerUrl(imgObj.getUrl());
            NewOfferRewardDownloadApi mNewOfferRewardDownloadApi = new NewOfferRewardDownloadApi(this, null);
            mNewOfferRewardDownloadApi.download("", url);
        }
    }

    /**
     * Returns the text after the last '/', or "" when there is no slash or the slash is the last
     * character. Example: "a/b/c.jpg" gives "c.jpg" and "a/b/" gives "".
     */
    private String slipPath(String url) {
        if (url.contains("/")) {
            int index = url.lastIndexOf("/") + 1;
            if (index > 0 && index < url.length()) {
                return url.substring(index);
            }
        }
        return "";
    }

    /**
     * The local copy lives in a fixed subfolder of the public Pictures directory and is named by
     * slipPath, so two URLs with the same last segment map to the same file.
     */
    public String localPath(String url) {
        String filePath = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_PICTURES).getPath() + "/ChuMan/" + File.separator + slipPath(url);
        return filePath;
    }

    /**
     * Returns false when the URL has no file name, or when a file exists but bounds-only decoding
     * finds no image type. Otherwise the result is simply whether the file exists.
     */
    public boolean checkLocal(String url) {
        if (TextUtils.isEmpty(slipPath(url))) {
            return false;
        }
        String path = localPath(url);
        File file = new File(path);
        if (file.exists()) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            // Reads only the image header, so no pixel memory is allocated just to test the file.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, option);
            // 文件存在但无法识别为图片时视为未保存
            if (TextUtils.isEmpty(option.outMimeType)) {
                return false;
            }
        }
        return file.exists();

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Width is always the screen width. If the image is proportionally taller than the screen, the
     * height is capped at the screen height; otherwise it scales with the image. Example on a
     * 1080x1920 screen: a 1000x500 image gets height 540, and a 500x2000 image gets height 1920.
     * The caller only invokes this when both image dimensions are non-zero.
     */
    private void onSetSize(SimpleDraweeView mMinImage, int width, int height) {
        ViewGroup.LayoutParams params = mMinImage.getLayoutParams();
        params.width = DisplayUtils.getWidthPixels();
        if ((float) height / width > (float) DisplayUtils.getHeightPixels() / DisplayUtils.getWidthPixels()) {
            params.height = (int) ((float) (params.width * DisplayUtils.getHeightPixels()) / DisplayUtils.getWidthPixels());
        } else {
            params.height = (int) ((float) (params.width * height) / width);
        }
        mMinImage.setLayoutParams(params);
    }

    /**
     * Starts the postponed enter transition once the view is about to be drawn.
     */
    private void scheduleStartPostponedTransition(final View sharedElement) {
        sharedElement.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed before doing anything else, so the transition starts only on the
                        // first pre-draw. Returning true lets that draw proceed.
                        sharedElement.getViewTreeObserver().removeOnPreDrawListener(this);

                        // startPostponedEnterTransition exists on Activity only from Lollipop
                        // onward.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            startPostponedEnterTransition();
                        }
                        return true;
                    }
                });
    }

    /**
     * Creates a new page view for each position from list and adds it to the pager; the view
     * itself is the page key.
     */
    private class ImagePageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_post_preview_large,container,false);
            convert(view,list.get(position),position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return object == view;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged
            // rebuilds all pages.
            return POSITION_NONE;
        }

        /**
         * Binds one page: the tap-to-close area, the thumbnail size, and the thumbnail request.
         * The listener on the thumbnail request decides between playing an animation and
         * downloading the large image.
         */
        public void convert(@NonNull View v, @NonNull ImgObj imgObj, final int pos) {
            String mainUrl = imgObj.getUrl();
            View previewArea = v.findViewById(R.id.preview_area);
            previewArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps for which TPUtil.isFastClick() is true are ignored and do not close the
                    // screen.
                    if (TPUtil.isFastClick()) {
                        return;
                    }
                    finish();
                }
            });
            SimpleDraweeView mMinImage = v.findViewById(R.id.min_image);
            mMinImage.setVisibility(View.VISIBLE);
            final View progress = v.findViewById(R.id.progress);
            final LargeImageView largeImageView = v.findViewById(R.id.imageView);

            // When either dimension is 0, the thumbnail keeps the layout parameters from the
            // inflated layout.
            if (imgObj.getWidth() != 0 && imgObj.getHeight() != 0) {
                onSetSize(mMinImage, imgObj.getWidth(), imgObj.getHeight());
            }
            // The thumbnail request uses a derived URL and resizes to the view's current layout
            // size, which onSetSize may have just set.
            ImageRequest req = ImageRequestBuilder.newBuilderWithSource
                    (QiniuUtil.fixQiniuServerUrl(mainUrl, 233, 233))
                    .setResizeOptions(new ResizeOptions(mMinImage.getLayoutParams().width, mMinImage.getLayoutParams().height))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(mMinImage.getController())
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable final ImageInfo imageInfo, @Nullable final Animatable anim) {
                            super.onFinalImageSet(id, imageInfo, anim);
                            // No image info means nothing to show, so the large view stays hidden.
                            if (imageInfo == null) {
                                return;
                            }
                            // Only animations with more than one frame stay on the thumbnail view.
                            // A single-frame image falls through to the large-image path like a
                            // still image.
                            if ((anim instanceof AnimatedDrawable2)) {
                                if (((AnimatedDrawable2) anim).getFrameCount() > 1) {
                                    anim.start();
                                    largeImageView.setVisibility(View.GONE);
                                    progress.setVisibility(View.GONE);
                                    return;
                                }
                            }

                            largeImageView.setVisibility(View.VISIBLE);
                            largeImageView.setEnabled(true);
                            // Zoom is bounded to 0.3 to 5 times, whatever the image size.
                            largeImageView.setCriticalScaleValueHook(new LargeImageView.CriticalScaleValueHook() {
                                @Override
                                public float getMaxScale(LargeImageView largeImageView, int imageWidth, int imageHeight, float defaultScale) {
                                    return 5f;
                                }

                                @Override
                                public float getMinScale(LargeImageView largeImageView, int imageWidth, int imageHeight, float defaultScale) {
                                    return 0.3f;
                                }
                            });
                            largeImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            // The cache file name is the md5 of the full request URL plus ".webp",
                            // so each URL maps to exactly one file in the preview cache directory.
                            final String imgUrl = QiniuUtil.fixQiniuServerUrl(mainUrl) + "?imageView2/2/format/webp/ignore-error/1";
                            final File webpFile = FileUtil.getFile(FileUtil.getPreviewCacheDir(),
                                    EncryptUtils.md5(imgUrl) + ".webp");
                            // Results are handled on the main thread because they change views. On
                            // success the preview area is hidden and the downloaded file is
                            // decoded by the large view.
                            RepositoryProvider.providerDownload().download(imgUrl, webpFile)
                                    .compose(bindToLifecycle())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File file) throws Exception {
                                            System.out.println("---->" + file.getAbsolutePath());
                                            previewArea.setVisibility(View.GONE);
                                            largeImageView.setImage(new FileBitmapDecoderFactory(file));
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            // On failure the preview area is still hidden, and the
                                            // error description is shown as a toast.
                                            previewArea.setVisibility(View.GONE);
                                            throwable.printStackTrace();
                                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            super.onFailure(id, throwable);
                            // Only the page that is currently selected starts the postponed enter
                            // transition, so pages that fail offscreen do not trigger it.
                            if (mCurrentPosition == pos) {
                                scheduleStartPostponedTransition(mViewPagerFixed);
                            }
                        }
                    })
                    .setImageRequest(req)
                    .build();
            mMinImage.setController(controller);
        }

    }

}
