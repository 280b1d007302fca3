/*
 * Shows a post card with a cover image, in addition to the title, content and image grid bound by
 * NormalPostView. Each bind first resets the cover to 200x126dp and then picks its source. For
 * item types 1 and 6 the cover is always shown, taken from a valid share object or else from the
 * first attached image; for other types it appears only for a valid share object. When the first
 * image has known dimensions, onSetSize sizes the cover from them, and a Fresco controller
 * listener sizes it again from the decoded bitmap.
 */
package com.evneren.gugu.modules.home.square.hot.view.post;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.home.square.hot.data.PostItem;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;

public class WorkPostView extends NormalPostView {
    private SimpleDraweeView coverImage;

    public WorkPostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(R.layout.layout_post_item_work, parent, false);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        coverImage = findViewById(R.id.work_image);
    }

    @Override
    public void setUiData(@NonNull PostItem item) {
        super.setUiData(item);
        if (coverImage != null) {
            ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
            // Resetting to 200x126dp undoes any size that a previous item's share object or image
            // left on a recycled view. setLayoutParams runs only when the size differs, which
            // avoids an extra layout pass.
            if (lp.width != ScreenUtil.dpToPx(200f) || lp.height != ScreenUtil.dpToPx(126f)) {
                lp.width = ScreenUtil.dpToPx(200f);
                lp.height = ScreenUtil.dpToPx(126f);
                coverImage.setLayoutParams(lp);
            }
            if (item.type() == 1 || item.type() == 6) {
                coverImage.setVisibility(VISIBLE);
                if (item.shareObj != null && item.shareObj.isValid()){
                    // Share objects of type 21 use a taller 127x183dp frame with a matching image
                    // request, and all others keep 200x126dp.
                    if (item.shareObj.getObjType() == 21){
                        if (lp.width != ScreenUtil.dpToPx(127f) || lp.height != ScreenUtil.dpToPx(183f)) {
                            lp.width = ScreenUtil.dpToPx(127f);
                            lp.height = ScreenUtil.dpToPx(183f);
                            coverImage.setLayoutParams(lp);
                        }
                        coverImage.setImageURI(TPUtil.parseImg(item.shareObj.getObjImg(), 127, 183));
                    } else {
                        coverImage.setImageURI(TPUtil.parseImg(item.shareObj.getObjImg(), 200, 126));
                    }
                } else {
                    if (item.images != null && item.images.size() > 0){
                        WeiboInfoItemVal.ImgObjList img = item.images.get(0);
                        // With known dimensions, the URL requests the image at its full original
                        // size. The box is first fitted with 200dp as its fixed side, and once the
                        // bitmap arrives the listener fits it again with 233dp using the decoded
                        // size.
                        if (img.max_width != 0 && img.max_height != 0){
                            String uriStr = QiniuUtil.getImagePressUrl(QiniuUtil.fixQiniuServerUrl(img.url), img.max_width, img.max_height, 90);
                            onSetSize(coverImage, ScreenUtil.dpToPx(200f), img.max_width, img.max_height);
                            setControllerListener(coverImage, Uri.parse(uriStr), ScreenUtil.dpToPx(233f));
                        } else {
                            // Unknown dimensions fall back to the fixed 200x126 request on the
                            // default frame.
                            coverImage.setImageURI(TPUtil.parseImg(img.url, 200, 126));
                        }
                    } else {
                        // Uri.EMPTY clears a picture left from an earlier item while the cover
                        // stays visible.
                        coverImage.setImageURI(Uri.EMPTY);
                    }
                }
            } else {
                // For other types, only a valid share object reveals the cover; attached images
                // alone keep it hidden.
                if (item.shareObj != null && item.shareObj.isValid()) {
                    coverImage.setVisibility(VISIBLE);
                    if (item.shareObj.getObjType() == 21){
                        if (lp.width != ScreenUtil.dpToPx(127f) || lp.height != ScreenUtil.dpToPx(183f)) {
                            lp.width = ScreenUtil.dpToPx(127f);
                            lp.height = ScreenUtil.dpToPx(183f);
                            coverImage.setLayoutParams(lp);
                        }
                        coverImage.setImageURI(TPUtil.parseImg(item.shareObj.getObjImg(), 127, 183));
                    } else {
                        coverImage.setImageURI(TPUtil.parseImg(item.shareObj.getObjImg(), 200, 126));
                    }
                } else {
                    coverImage.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Attaches a Fresco controller that loads imagePath. When the final image is decoded, it
     * resizes the view through onSetSize, using the decoded width and height with imageWidth as
     * the fixed side. A null ImageInfo leaves the current size unchanged, intermediate images are
     * only traced, and failures only print the stack trace.
     */
    public void setControllerListener(final SimpleDraweeView simpleDraweeView, Uri imagePath, final int imageWidth) {
        ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                if (imageInfo == null) {
                    return;
                } else {
                    int height = imageInfo.getHeight();
                    int width = imageInfo.getWidth();

                    onSetSize(simpleDraweeView, imageWidth, width, height);
                }
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                CreateUtils.trace("TAG", "Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }
        };

        DraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener).setUri(imagePath).build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Fixes one side of the view to imageWidth and scales the other by the image's aspect ratio:
     * landscape or square images get imageWidth as their width, and portrait images get it as
     * their height. For example, 1000x500 with imageWidth 600 gives 600x300, and 400x500 gives a
     * height of 600 and a width of 480.
     */
    private void onSetSize(final SimpleDraweeView simpleDraweeView, final int imageWidth, int width, int height) {
        ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
        if (width >= height) {//宽图
            layoutParams.width = imageWidth;

            if (height / width > 1) {
                layoutParams.height = (int) (imageWidth * 1920 / 1080.0F);
            } else {
                layoutParams.height = (int) (imageWidth * height / (float) width);
            }
            simpleDraweeView.setLayoutParams(layoutParams);
        } else {//竖图
            layoutParams.height = imageWidth;

            // This uses integer division, so the 1080/1920 width applies only once the height is
            // at least twice the width. For example, 100x250 with imageWidth 600 gives a width of
            // 337.
            if (height / width > 1) {
                layoutParams.width = (int) (imageWidth * 1080 / 1920.0F);
            } else {
                layoutParams.width = (int) (imageWidth * width / (float) height);
            }
            simpleDraweeView.setLayoutParams(layoutParams);
        }
    }
}
