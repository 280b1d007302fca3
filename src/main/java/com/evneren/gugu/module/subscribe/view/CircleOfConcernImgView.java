/*
 * A deprecated image block for feed items with two modes. One image shows as a single large view,
 * img10, sized to its aspect ratio. Several images fill a three-by-three grid of cells img1 to
 * img9 in rows layout1 to layout3. In collapsed mode with more than three images, only the first
 * three show and a count overlay covers the third cell. A layout listener on img3 keeps that
 * overlay sized to the cell. Every click reports the full URL array and the tapped index to the
 * listener.
 */
package com.evneren.gugu.module.subscribe.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.lib.core.common.LogUtils;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CircleOfConcernImgView extends LinearLayout {
    private LinearLayout layout1;
    private LinearLayout layout2;
    private LinearLayout layout3;
    /**
     * Tracks whether mOnLayoutChangeListener is attached to img3, so repeated attach/detach cycles
     * add and remove it at most once each.
     */
    private boolean hasLayoutListener;
    /**
     * Null until the first collapsed binding, and replaced on each later one. The layout listener
     * skips updates while it is null.
     */
    private ColorWidthTextDrawable textDrawable;

    private SimpleDraweeView img1;
    private SimpleDraweeView img2;
    private SimpleDraweeView img3;
    private SimpleDraweeView img4;
    private SimpleDraweeView img5;
    private SimpleDraweeView img6;
    private SimpleDraweeView img7;
    private SimpleDraweeView img8;
    private SimpleDraweeView img9;
    private SimpleDraweeView img10;

    /**
     * May be null; taps are then ignored.
     */
    private OnImgActionListener itemActionListener;

    public interface OnImgActionListener {
        void onImgClick(String[] urls, int clickIndex);
    }

    public void setImgActionListener(OnImgActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public CircleOfConcernImgView(Context context) {
        this(context, null);
    }

    public CircleOfConcernImgView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here. Inflation and view lookup finish before the
     * constructor returns, so setUiData can be called on any instance.
     */
    public CircleOfConcernImgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        inflate(context, R.layout.view_circle_of_concern_img, this);
        onViewCreated();
    }

    @CallSuper
    private void onViewCreated() {
        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        layout3 = (LinearLayout) findViewById(R.id.layout3);
        img1 = (SimpleDraweeView) findViewById(R.id.img_1);
        img2 = (SimpleDraweeView) findViewById(R.id.img_2);
        img3 = (SimpleDraweeView) findViewById(R.id.img_3);
        img4 = (SimpleDraweeView) findViewById(R.id.img_4);
        img5 = (SimpleDraweeView) findViewById(R.id.img_5);
        img6 = (SimpleDraweeView) findViewById(R.id.img_6);
        img7 = (SimpleDraweeView) findViewById(R.id.img_7);
        img8 = (SimpleDraweeView) findViewById(R.id.img_8);
        img9 = (SimpleDraweeView) findViewById(R.id.img_9);
        img10 = (SimpleDraweeView) findViewById(R.id.img_10);
    }

    /**
     * Copies img3's laid-out size into the overlay drawable, so the count overlay covers the whole
     * cell once a first layout happens.
     */
    private OnLayoutChangeListener mOnLayoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if(textDrawable != null) {
                textDrawable.setIntrinsicWidth(right - left);
                textDrawable.setIntrinsicHeight(bottom - top);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!hasLayoutListener) {
            img3.addOnLayoutChangeListener(mOnLayoutChangeListener);
            hasLayoutListener = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(hasLayoutListener) {
            img3.removeOnLayoutChangeListener(mOnLayoutChangeListener);
            hasLayoutListener = false;
        }
    }

    @CallSuper
    public void setUiData(boolean isCollapsed, @NonNull List<ImgObj> imgObjList) {
        // An empty list hides all three rows and the single large image.
        if (imgObjList.isEmpty()) {
            img10.setVisibility(GONE);
            layout1.setVisibility(GONE);
            layout2.setVisibility(GONE);
            layout3.setVisibility(GONE);
            return;
        }
        // URLs come from the full list before any collapse, so a tap on a collapsed grid still
        // passes every URL to the listener.
        final String[] urls = new String[imgObjList.size()];
        for (int i = 0; i < imgObjList.size(); i++) {
            urls[i] = imgObjList.get(i).getUrl();
        }
        // For example, collapsing seven images sets showNum to 7, trims the list to three and
        // overlays the number 7 on img3. With three or fewer images, or when not collapsed, any
        // earlier overlay is cleared.
        if (isCollapsed && imgObjList.size() > 3) {
            int showNum = imgObjList.size();
            imgObjList = imgObjList.subList(0, 3);
            // The drawable is built on each binding so it holds the current count.
            textDrawable = new ColorWidthTextDrawable(Color.argb(128, 0, 0, 0), showNum);
            // If img3 has not been laid out yet, its width is 0 and the layout listener sets the
            // size later.
            if (img3.getWidth() > 0) {
                textDrawable.setIntrinsicWidth(img3.getWidth());
                textDrawable.setIntrinsicHeight(img3.getHeight());
            }
            img3.getHierarchy().setOverlayImage(textDrawable);
        } else {
            img3.getHierarchy().setOverlayImage(null);
        }
        // The untrimmed count decides the mode, so only a list of exactly one image uses img10.
        if(urls.length != 1) {
            img10.setVisibility(GONE);
            layout1.setVisibility(VISIBLE);
            // Row 2 shows only above three images and row 3 only above six. With four images,
            // cells 0, 1, 3 and 4 fill rows 1 and 2.
            layout2.setVisibility(imgObjList.size() > 3 ? VISIBLE : GONE);
            layout3.setVisibility(imgObjList.size() > 6 ? VISIBLE : GONE);
            final List<SimpleDraweeView> img = new ArrayList<>();
            img.add(img1);
            img.add(img2);
            img.add(img3);
            img.add(img4);
            img.add(img5);
            img.add(img6);
            img.add(img7);
            img.add(img8);
            img.add(img9);
            // Hides cells up to and including index size, stopping at that index, and attaches
            // click handlers before the second loop shows the used ones. For four images, list
            // entries 2 and 3 land in cells 3 and 4. A tap on img4 therefore reports index 2.
            for (int i = 0; i < img.size(); i++) {
                img.get(i).setVisibility(GONE);
                if (i < imgObjList.size()) {
                    final int tIndex = i;
                    int cell = (imgObjList.size() == 4 && i >= 2) ? i + 1 : i;
                    img.get(cell).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemActionListener != null)  {
                                itemActionListener.onImgClick(urls, tIndex);
                            }
                        }
                    });
                } else {
                    break;
                }
            }
            int size = imgObjList.size();
            // Layouts with two or four images fill a 2x2 block: the third column stays INVISIBLE
            // so the used cells keep their one-third widths. For size 4, images 0 and 1 go to
            // cells 0 and 1, images 2 and 3 go to cells 3 and 4, and cells 2 and 5 are
            // placeholders. Other sizes fill cells in order, with INVISIBLE placeholders
            // completing the last row: cell 5 for five images, cells 7 and 8 for seven, cell 8 for
            // eight.
            for (int i = 0; i < size; i++) {
                Uri uri = TPUtil.parseImg5(urls[i], 114, 114);
                if ((size == 2) || (size == 4)) {
                    if (i < 2) {
                        img.get(i).setVisibility(VISIBLE);
                        img.get(i).setImageURI(uri);
                        img.get(2).setVisibility(INVISIBLE);
                    } else {
                        img.get(i + 1).setVisibility(VISIBLE);
                        img.get(i + 1).setImageURI(uri);
                        img.get(5).setVisibility(INVISIBLE);
                    }
                } else {
                    img.get(i).setVisibility(VISIBLE);
                    img.get(i).setImageURI(uri);
                    if (size == 5) {
                        img.get(5).setVisibility(INVISIBLE);
                    } else if (size == 7) {
                        img.get(7).setVisibility(INVISIBLE);
                        img.get(8).setVisibility(INVISIBLE);
                    } else if (size == 8) {
                        img.get(8).setVisibility(INVISIBLE);
                    }
                }
            }
        } else {
            img10.setVisibility(VISIBLE);
            img10.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) {
                        itemActionListener.onImgClick(urls, 0);
                    }
                }
            });
            layout1.setVisibility(GONE);
            layout2.setVisibility(GONE);
            layout3.setVisibility(GONE);
            ImgObj imgObj = imgObjList.get(0);
            // With a known width, the box is sized before loading and the server returns a
            // thumbnail matching the box. Otherwise a 233 image is loaded and the box is resized
            // from the decoded dimensions.
            if (imgObj.getWidth() > 0) {
                onSetSize(img10, ScreenUtil.dpToPx(233), imgObj.getWidth(), imgObj.getHeight());
                Uri uri = Uri.parse(QiniuUtil.fixQiniuServerUrl(urls[0]) +
                        "?imageMogr2/thumbnail/" + img10.getLayoutParams().width + "x/crop/x" + img10.getLayoutParams().height + QiniuUtil.onSetWebP());
                img10.setImageURI(uri);
            } else {
                Uri uri = TPUtil.parseImg5(urls[0], 233, 233);
                setControllerListener(img10, uri, ScreenUtil.dpToPx(233));
            }
        }
    }

    /**
     * Attaches a Fresco controller that resizes the view to the final image's dimensions once they
     * are known. A null ImageInfo leaves the size unchanged. Intermediate images are only logged,
     * and failures only print the stack trace.
     */
    public void setControllerListener(final SimpleDraweeView simpleDraweeView, Uri uri, final int imageWidth) {
        ControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                if (imageInfo == null) {
                    return;
                }
                int height = imageInfo.getHeight();
                int width = imageInfo.getWidth();
                onSetSize(simpleDraweeView, imageWidth, width, height);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                LogUtils.e("TAG", "Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }
        };
        DraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener).setUri(uri).build();
        simpleDraweeView.setController(controller);
    }

    /**
     * The longer image side gets imageWidth and the other side scales by the ratio. For example,
     * with imageWidth 600, an 800x600 image gives 600x450, and a 600x900 image gives 400x600. The
     * height/width test is integer division. So a portrait image at least twice as tall as wide,
     * such as 500x1500, is capped at a 1080:1920 box: width 337, height 600.
     */
    private void onSetSize(SimpleDraweeView simpleDraweeView, int imageWidth, int width, int height) {
        ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
        if (width >= height) {
            layoutParams.width = imageWidth;
            if (height / width > 1) {
                layoutParams.height = (int) (imageWidth * 1920 / 1080F);
            } else {
                layoutParams.height = (int) (imageWidth * height / (float) width);
            }
            simpleDraweeView.setLayoutParams(layoutParams);
        } else {
            layoutParams.height = imageWidth;
            if (height / width > 1) {
                layoutParams.width = (int) (imageWidth * 1080 / 1920F);
            } else {
                layoutParams.width = (int) (imageWidth * width / (float) height);
            }
            simpleDraweeView.setLayoutParams(layoutParams);
        }
    }
}
