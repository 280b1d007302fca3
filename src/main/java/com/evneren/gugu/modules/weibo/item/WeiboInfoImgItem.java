/*
 * Lays out an array of image URLs either as a grid of square thumbnails or as one larger picture,
 * inside an inflated layout holding the row containers layout1 to layout3 and ten image views.
 * setData stores the URLs, an optional list of image sizes and a reward flag, then init shows the
 * rows it needs, sets click-to-preview on the image views and loads each URL into its slot. A
 * single image is sized either from known dimensions before loading or from the decoded image
 * through a Fresco controller listener, and both routes end in onSetSize. With the reward flag
 * set, blurred URLs are requested and clicks are turned off.
 */
package com.evneren.gugu.modules.weibo.item;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImagePreviewDelOrSaveActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class WeiboInfoImgItem extends LinearLayout {
    /**
     * Holds whatever was passed to setData; init casts it to String[] of image URLs, so any other
     * non-null type fails with a ClassCastException.
     */
    private Object mData;
    /**
     * When true, every image is requested through the blurred URL and all ten views lose their
     * click handlers.
     */
    private boolean mOfferRewardType;
    private String mStrMash;
    /**
     * Optional size data read only for a single image, and only its first entry; a positive
     * max_width lets the view be sized before the request is built.
     */
    private List<WeiboInfoItemVal.ImgObjList> mImgObj;

    public WeiboInfoImgItem(Context context) {
        this(context, null);
    }

    public WeiboInfoImgItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeiboInfoImgItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this view itself, so the findViewById calls in init search these children,
        // and setData works only after construction.
        inflate(getContext(), R.layout.weibo_info_img_item, this);
    }

    private void init() {
        String[] data = (String[]) mData;
        // Rows appear by image count: layout1 from 2 images, layout2 from 4, layout3 from 7, so 5
        // images show layout1 and layout2 but not layout3.
        findViewById(R.id.layout1).setVisibility(data.length > 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout2).setVisibility(data.length > 3 ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout3).setVisibility(data.length > 6 ? View.VISIBLE : View.GONE);
        // Slots 0 to 8 are the grid cells in order, and slot 9 is the view used alone for a single
        // image.
        List<View> viewList = new ArrayList<>();
        viewList.add(findViewById(R.id.img_1));
        viewList.add(findViewById(R.id.img_2));
        viewList.add(findViewById(R.id.img_3));
        viewList.add(findViewById(R.id.img_4));
        viewList.add(findViewById(R.id.img_5));
        viewList.add(findViewById(R.id.img_6));
        viewList.add(findViewById(R.id.img_7));
        viewList.add(findViewById(R.id.img_8));
        viewList.add(findViewById(R.id.img_9));
        viewList.add(findViewById(R.id.img_10));
        for (int i = 0; i < viewList.size(); i++) {
            int p = i;
            ((SimpleDraweeView) viewList.get(i)).setVisibility(View.GONE);
            // The single-image slot opens the preview at the first image.
            if (i == 9) {
                p = 0;
            }

            // Four images use slots 0, 1, 3 and 4 as a 2x2 block, so slots after the skipped slot
            // 2 map back one place: slot 3 opens image 2 and slot 4 opens image 3.
            if (data.length == 4) {
                p = i > 2 ? i - 1 : i;
            }
            if (!mOfferRewardType) {
                // A separate final copy, because the anonymous listener can only capture an
                // effectively final index.
                final int finalP = p;
                ((SimpleDraweeView) viewList.get(i)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImagePreviewDelOrSaveActivity.openSave(getContext(), data, finalP);
                    }
                });
            } else {
                ((SimpleDraweeView) viewList.get(i)).setOnClickListener(null);
                ((SimpleDraweeView) viewList.get(i)).setClickable(false);
            }
        }
        for (int i = 0; i < data.length; i++) {
            // With exactly one image, only slot 9 is used, with a 233dp base size.
            if (data.length == 1) {
                ((SimpleDraweeView) viewList.get(9)).setVisibility(View.VISIBLE);
                Uri uri;
                // When the dimensions are known, the view is sized first, so the thumbnail URL can
                // ask for exactly the laid-out width and a crop to the laid-out height.
                if (mImgObj != null && mImgObj.get(i).max_width > 0) {
                    onSetSize((SimpleDraweeView) viewList.get(9),
                            ScreenUtil.dpToPx(233),
                            mImgObj.get(i).max_width,
                            mImgObj.get(i).max_height);

                    if (!mOfferRewardType) {
                        // The query is imageMogr2/thumbnail/<width>x/crop/x<height> plus the WebP
                        // suffix, with both pixel sizes taken from the layout params that
                        // onSetSize just set.
                        uri = Uri.parse(QiniuUtil.fixQiniuServerUrl(data[i]) + "?imageMogr2/thumbnail/" + ((SimpleDraweeView) viewList.get(9)).getLayoutParams().width + "x/crop/x" + ((SimpleDraweeView) viewList.get(9)).getLayoutParams().height + QiniuUtil.onSetWebP());
                    } else {
                        uri = QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(data[i]), ((SimpleDraweeView) viewList.get(9)).getLayoutParams().width, ((SimpleDraweeView) viewList.get(9)).getLayoutParams().height, 3, 2);
                    }
                    loadImage((SimpleDraweeView) viewList.get(9), uri, ((SimpleDraweeView) viewList.get(9)).getLayoutParams().width, ((SimpleDraweeView) viewList.get(9)).getLayoutParams().height);
                } else {
                    // When the dimensions are unknown, a fixed 233x233 image is requested, and the
                    // controller listener resizes the view once the real size arrives.
                    if (!mOfferRewardType) {
                        uri = TPUtil.parseImg5(data[i], 233, 233);
                    } else {
                        uri = QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(data[i]), 233, 233, 3, 2);
                    }
                    setControllerListener((SimpleDraweeView) viewList.get(9), uri, ScreenUtil.dpToPx(233));
                }
            } else {
                Uri uri;
                if (!mOfferRewardType) {
                    uri = TPUtil.parseImg5(data[i], 114, 114);
                } else {
                    uri = QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(data[i]), 114, 114, 3, 2);
                }

                // Two or four images fill two cells per row: indexes 0 and 1 go to slots 0 and 1,
                // and indexes 2 and 3 shift to slots 3 and 4. Slots 2 and 5 are made INVISIBLE
                // rather than GONE, so they still take their place in the row.
                if (data.length == 2 || data.length == 4) {
                    if (i < 2) {
                        ((SimpleDraweeView) viewList.get(i)).setVisibility(View.VISIBLE);
                        loadImage((SimpleDraweeView) viewList.get(i), uri, ScreenUtil.dpToPx(114), ScreenUtil.dpToPx(114));
                        ((SimpleDraweeView) viewList.get(2)).setVisibility(View.INVISIBLE);
                    } else {
                        ((SimpleDraweeView) viewList.get(i + 1)).setVisibility(View.VISIBLE);
                        loadImage((SimpleDraweeView) viewList.get(i + 1), uri, ScreenUtil.dpToPx(114), ScreenUtil.dpToPx(114));
                        ((SimpleDraweeView) viewList.get(5)).setVisibility(View.INVISIBLE);
                    }
                } else {
                    ((SimpleDraweeView) viewList.get(i)).setVisibility(View.VISIBLE);
                    loadImage((SimpleDraweeView) viewList.get(i), uri, ScreenUtil.dpToPx(114), ScreenUtil.dpToPx(114));

                    // Other counts fill slots in order, and the empty cells of the last row are
                    // made INVISIBLE so the filled cells keep their positions: 5 images hide slot
                    // 5, 7 hide slots 7 and 8, and 8 hide slot 8.
                    if (data.length == 5) {
                        ((SimpleDraweeView) viewList.get(5)).setVisibility(View.INVISIBLE);
                    }
                    else if (data.length == 7) {
                        ((SimpleDraweeView) viewList.get(7)).setVisibility(View.INVISIBLE);
                        ((SimpleDraweeView) viewList.get(8)).setVisibility(View.INVISIBLE);
                    }
                    else if (data.length == 8) {
                        ((SimpleDraweeView) viewList.get(8)).setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }


    public void setData(Object data) {
        setData(data, null);
    }

    public void setData(Object data, List<WeiboInfoItemVal.ImgObjList> img_obj) {
        setData(data, img_obj, false, "");
    }

    /**
     * Stores all four values before binding, and a null data leaves the views as the last binding
     * set them. The shorter overloads pass a null size list, false and an empty string.
     */
    public void setData(Object data, List<WeiboInfoItemVal.ImgObjList> img_obj, boolean isOfferRewardType, String strMash) {
        mImgObj = img_obj;
        this.mData = data;
        mOfferRewardType = isOfferRewardType;
        mStrMash = strMash;
        if (mData != null) {
            init();
        }
    }

    /**
     * 设置监听器， 绘制完成之后再设置控件宽高比
     */
    public void setControllerListener(final SimpleDraweeView simpleDraweeView, Uri loadUri, final int imageWidth) {

        // When the final image arrives, its real pixel size is passed to onSetSize so the view
        // takes the image's aspect ratio. A null ImageInfo leaves the size unchanged.
        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                if (imageInfo == null) {
                    return;
                }
                int height = imageInfo.getHeight();
                int width = imageInfo.getWidth();

                onSetSize(simpleDraweeView, imageWidth, width, height);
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
        try {
            // The decode size comes from the layout params as they stand at call time, before the
            // listener has resized the view.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(loadUri)
                    .setResizeOptions(new ResizeOptions(simpleDraweeView.getLayoutParams().width, simpleDraweeView.getLayoutParams().height))
                    .build();
            // Passing the view's old controller lets Fresco reuse it when the view is bound again.
            // Any exception while building is caught, and the view keeps its previous controller.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(simpleDraweeView.getController())
                    .setControllerListener(controllerListener)
                    .setImageRequest(request)
                    .build();
            simpleDraweeView.setController(controller);
        } catch (Exception e) {
        }
    }

    /**
     * Fits the image to imageWidth on its longer side. For wide or square images the width is
     * imageWidth, e.g. 400x300 at 600 gives 600x450. For tall images the height is imageWidth, and
     * the integer ratio test limits only images at least twice as tall as wide to a 1080:1920
     * width: 100x300 at 600 gives width 337, while 200x300 gives 600*200/300 = 400.
     */
    private void onSetSize(SimpleDraweeView simpleDraweeView, int imageWidth, int width, int height) {
        ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
        //根据图片的高宽比设置显示比例
        if (width >= height) {
            layoutParams.width = imageWidth;
            if (height / width > 1) {
                layoutParams.height = (int) (imageWidth * 1920 / 1080.0f);
            } else {
                layoutParams.height = (int) (imageWidth * height / (float) width);

            }
            simpleDraweeView.setLayoutParams(layoutParams);
        } else {
            layoutParams.height = imageWidth;
            if (height / width > 1) {
                layoutParams.width = (int) (imageWidth * 1080 / 1920.0f);
            } else {
                layoutParams.width = (int) (imageWidth * width / (float) height);
            }
            simpleDraweeView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Loads without a listener at a fixed decode size, so the view's layout size stays as it is.
     * Exceptions while building are swallowed, and the previous controller stays.
     */
    private static void loadImage(SimpleDraweeView draweeView, Uri uri, int width, int height) {
        try {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(width, height))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(draweeView.getController())
                    .setImageRequest(request)
                    .build();
            draweeView.setController(controller);
        } catch (Exception e) {
        }
    }
}
