/*
 * Shows a post's images as a grid of Fresco drawee cells and plays their animated frames. setData
 * hides the existing cells, then onLoadImage reuses or inflates one cell per position and loads
 * its image; the results, sorted by position, become lstAnimatable, which onStartGif, onPauseGif
 * and the click handlers share. A single image is sized from its own aspect ratio within 233dp,
 * two or four images put two third-width cells per row, and other counts use a three-column grid.
 * Animated images play one after another in a repeating loop, and only on Wi-Fi or after their
 * cell was tapped.
 */
package com.evneren.gugu.module.square.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.fresco.animation.drawable.AnimationListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.module.square.PostPreviewImageActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SquarePostImage extends ViewGroup {

    /**
     * Subscription of the repeating multi-image playback loop started by onStartGif; onPauseGif
     * disposes it.
     */
    private Disposable    mPlayGif;
    /**
     * Loaded images ordered by position, so list index matches cell index once every load has
     * finished; replaced whole when onLoadImage succeeds and cleared by setData.
     */
    private List<SquareImage> lstAnimatable = new ArrayList<>();
    /**
     * Image count from the last setData; onMeasure and onLayout pick the arrangement from it
     * rather than from getChildCount, since surplus cells stay as hidden children.
     */
    private int           listSize;
    /**
     * Set while playback runs so that repeated onStartGif calls do nothing; cleared on pause and
     * when a cell is tapped.
     */
    private boolean mPlaying;

    public SquarePostImage(Context context) {
        super(context);
    }

    public SquarePostImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquarePostImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cells are placed relative to this view's own origin with a 4dp gap, using the sizes
        // onMeasure gave them.
        int specW = listSize;
        int padding = DisplayUtils.dp2px(4);
        // Two or four images: the first two fill row 0, and from the third on the positions
        // restart at row 1, so four images form a 2x2 block; e.g. i=3 gives column (3-2)%3=1 and
        // row 0+1.
        if (specW == 2 || specW == 4) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int column = i % 3;
                int row = (i - column) / 3;
                if (i < 2) {
                    int childLeft = (column) * (child.getMeasuredWidth() + padding);
                    int childTop = row * (child.getMeasuredHeight() + padding);
                    child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                            childTop + child.getMeasuredHeight());
                } else {
                    int column_subsequent = (i - 2) % 3;
                    int row_subsequent = (i - 2 - column_subsequent) / 3;
                    int childLeft = (column_subsequent) * (child.getMeasuredWidth() + padding);
                    int childTop = (row_subsequent + 1) * (child.getMeasuredHeight() + padding);
                    child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                            childTop + child.getMeasuredHeight());
                }
            }
        } else {
            // Other counts fill a plain three-column grid row by row; e.g. i=4 gives column 1, row
            // 1.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int column = i % 3;
                int row = (i - column) / 3;
                int childLeft = (column) * (child.getMeasuredWidth() + padding);
                int childTop = row * (child.getMeasuredHeight() + padding);
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A single image is measured at the exact size onSetSize stored in its drawee's layout
        // params; the view takes the parent's width and that height.
        if (listSize == 1) {
            int specW = MeasureSpec.getSize(widthMeasureSpec);
            View child = getChildAt(0);
            // With no child yet, the dimensions from super.onMeasure stay in place.
            if (child != null) {
                SimpleDraweeView imageView = child.findViewById(R.id.img);
                int width = imageView.getLayoutParams().width;
                int height = imageView.getLayoutParams().height;
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                setMeasuredDimension(specW, height);
            }
        } else {
            int specW = MeasureSpec.getSize(widthMeasureSpec);
            int padding = DisplayUtils.dp2px(4);
            // row_number is ceil(listSize/3): 4 images give row=3 and 3/3+1=2 rows; 3 images give
            // row=2 and 0/3+1=1 row.
            int row = listSize - 1;
            int row_number = (row - (row % 3)) / 3 + 1;
            // Each cell is a square a third of the width after two gaps, also for two or four
            // images; the height counts one padding per row, the last one included.
            int width = (specW - padding * 2) / 3;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(specW, row_number * (width + padding));
        }
    }

    public void setData(List<ImgObj> imgObjs) {
        // Stopping playback first keeps the loop from running over the old lstAnimatable entries.
        onPauseGif();
        listSize = imgObjs.size();
        lstAnimatable.clear();
        // All cells are hidden; onLoadImage shows again only the cells at positions in the new
        // list, so extra cells from a longer earlier list stay GONE.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
        // The list is assigned only once every image has loaded; a load error is logged and leaves
        // lstAnimatable empty, so onStartGif then does nothing.
        onLoadImage(imgObjs).subscribe(list -> lstAnimatable = list, LogUtils::e);
    }

    /**
     * True only when the active network is Wi-Fi; no connectivity service or no active network
     * counts as not Wi-Fi.
     */
    private boolean isWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private Single<List<SquareImage>> onLoadImage(List<ImgObj> imgObjs) {
        return Observable.fromIterable(imgObjs)
                .compose(RxUtil.bindToLifecycle(this))
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(imgObj -> {
                    // indexOf returns the first equal element, so equal ImgObj entries share one
                    // cell and one index. A missing cell is appended, and since items are mapped
                    // in list order it lands at that index.
                    View view = getChildAt(imgObjs.indexOf(imgObj));
                    if (view == null) {
                        view = createChild();
                        addView(view);
                    } else {
                        view.setVisibility(VISIBLE);
                    }
                    final int i = imgObjs.indexOf(imgObj);
                    final SimpleDraweeView imageView = view.findViewById(R.id.img);
                    final View finalView = view;
                    // Tapping opens the preview at this position, and the cast requires the caller
                    // to pass an ArrayList. The tapped image is then flagged so that playback
                    // includes it even off Wi-Fi, and mPlaying is cleared so the next onStartGif
                    // runs again.
                    view.setOnClickListener(v -> {
                        if (TPUtil.isFastClick()) {
                            return;
                        }
                        PostPreviewImageActivity.open(new ContextProxy(getContext()), (ArrayList<ImgObj>) imgObjs, i);
                        mPlaying = false;
                        // Covers taps made before loading has finished, while lstAnimatable is
                        // still empty.
                        if (lstAnimatable.size() - 1 >= i) {
                            lstAnimatable.get(i).playGif = true;
                        }
                    });

                    // A lone image keeps its aspect ratio: onSetSize sizes the drawee within 233dp
                    // unless a dimension is zero, and the URL then asks for a thumbnail at that
                    // width cropped to that height.
                    if (imgObjs.size() == 1) {
                        if (imgObj.getWidth() != 0 && imgObj.getHeight() != 0) {
                            onSetSize(imageView, DisplayUtils.dp2px(233), imgObj.getWidth(), imgObj.getHeight());
                        }
                        return loadImage(finalView,
                                Uri.parse(QiniuUtil.fixQiniuServerUrl(imgObj.getUrl()) + "?imageMogr2/thumbnail/" + imageView.getLayoutParams().width + "x" + "/crop/x" + imageView.getLayoutParams().height + QiniuUtil.onSetWebP()),
                                imageView.getLayoutParams().width, imageView.getLayoutParams().height, i);
                    } else {
                        // With several images, each cell requests a 114x114 crop that is decoded
                        // at 114dp square.
                        return loadImage(finalView, QiniuUtil.fixQiniuServerUrlAndCrop(imgObj.getUrl(), 114, 114),
                                DisplayUtils.dp2px(114), DisplayUtils.dp2px(114), i);
                    }
                })
                .sorted((left, right) -> {
                    if (left.index < right.index) {
                        return -1;
                    } else if (left.index > right.index) {
                        return 1;
                    } else {
                        return 0;
                    }
                })
                .toList();
    }

    /**
     * Returns early while nothing has loaded or playback is already running.
     */
    public void onStartGif() {
        if (lstAnimatable.size() <= 0 || mPlaying) {
            return;
        }
        mPlaying = true;
        // A single animated image is started directly, without a frame-count check, and its label
        // is hidden; it is not looped here.
        if (lstAnimatable.size() == 1 &&
            lstAnimatable.get(0).animatable instanceof AnimatedDrawable2) {
            if (isWifi() || lstAnimatable.get(0).playGif) {
                lstAnimatable.get(0).animatable.start();
                lstAnimatable.get(0).tv.setVisibility(GONE);
            }
        } else {
            // Otherwise the images play one at a time: concatMap waits for each playGif to
            // complete before the next, and repeat restarts from the first image after the last,
            // until the loop is disposed.
            mPlayGif = Observable.fromIterable(lstAnimatable)
                    .compose(RxUtil.bindToLifecycle(this))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .concatMap(this::playGif)
                    .repeat()
                    .subscribe();
        }

    }

    public void onPauseGif() {
        mPlaying = false;
        if (mPlayGif != null) {
            mPlayGif.dispose();
        }
        for (SquareImage squareImage : lstAnimatable) {
            // Only running animated drawables are stopped and relabelled, so the labels of other
            // images are left as they are.
            if (squareImage.animatable instanceof AnimatedDrawable2 && squareImage.animatable.isRunning()) {
                squareImage.animatable.stop();
                squareImage.tv.setVisibility(VISIBLE);
            }
        }
    }

    private View createChild() {
        // Inflated with attachToRoot false, so the caller adds it to this view.
        return LayoutInflater.from(getContext()).inflate(R.layout.item_square_image_info, this, false);
    }

    /**
     * Emits one SquareImage when Fresco sets the final image, or an error on failure; nothing is
     * requested until subscription, because the controller is set inside create.
     */
    private Observable<SquareImage> loadImage(View view, Uri uri, int width, int height, int index) {
        SimpleDraweeView sdv = view.findViewById(R.id.img);
        TextView tv = view.findViewById(R.id.tv_gif);
        return Observable.create(emitter -> {
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(width, height))
                    .build();
            // Passing the old controller lets Fresco reuse it when the cell shows a new URL.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(sdv.getController())
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {

                        @Override
                        public void onFinalImageSet(
                                String id,
                                ImageInfo imageInfo,
                                Animatable anim) {
                            super.onFinalImageSet(id, imageInfo, anim);
                            if (imageInfo == null) {
                                return;
                            }
                            // The label shows only for animated images with more than one frame.
                            if (anim instanceof AnimatedDrawable2 && ((AnimatedDrawable2) anim).getFrameCount() > 1) {
                                tv.setVisibility(VISIBLE);
                            } else {
                                tv.setVisibility(GONE);
                            }
                            SquareImage squareImage = new SquareImage();
                            squareImage.index = index;
                            squareImage.animatable = anim;
                            squareImage.tv = tv;
                            emitter.onNext(squareImage);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            super.onFailure(id, throwable);
                            emitter.onError(throwable);
                        }
                    })
                    .setImageRequest(imageRequest).build();
            sdv.setController(controller);
        });
    }


    /**
     * Plays one image once and completes after its last frame; static or single-frame images, and
     * images neither tapped nor on Wi-Fi, complete at once so the loop moves on.
     */
    private Observable<SquareImage> playGif(SquareImage squareImage) {
        return Observable.create(emitter -> {
            if (squareImage.animatable instanceof AnimatedDrawable2 && ((AnimatedDrawable2) squareImage.animatable).getFrameCount() > 1
                    && (squareImage.playGif || isWifi())) {
                if (!squareImage.animatable.isRunning()) {
                    squareImage.animatable.start();
                }
                ((AnimatedDrawable2) squareImage.animatable).setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(AnimatedDrawable2 drawable) {
                    }

                    @Override
                    public void onAnimationStop(AnimatedDrawable2 drawable) {
                        squareImage.tv.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationFrame(AnimatedDrawable2 drawable, int frameNumber) {
                        squareImage.tv.setVisibility(GONE);
                        // On the last frame (frame count minus one) the animation is moved to
                        // frame 1 and stopped, the label is shown again, and the pass completes so
                        // concatMap starts the next image.
                        if (((AnimatedDrawable2) squareImage.animatable).getFrameCount() - 1 == frameNumber) {
                            ((AnimatedDrawable2) squareImage.animatable).jumpToFrame(1);
                            squareImage.animatable.stop();
                            squareImage.tv.setVisibility(VISIBLE);
                            emitter.onNext(squareImage);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(AnimatedDrawable2 drawable) {
                    }

                    @Override
                    public void onAnimationReset(AnimatedDrawable2 drawable) {
                    }
                });
            } else {
                emitter.onNext(squareImage);
                emitter.onComplete();
            }

        });
    }

    /**
     * 动态计算外层和本体宽度
     */
    private void onSetSize(SimpleDraweeView simpleDraweeView, int maxValue, int w, int h) {
        // The longer side gets maxValue and the other side keeps the ratio. h/w is integer
        // division, so the > 1 test holds only when h is at least twice w, which never happens
        // when w >= h; e.g. w=1000, h=500, maxValue=600 gives 600x300.
        ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
        if (w >= h) {
            layoutParams.width = maxValue;
            if (h / w > 1) {
                layoutParams.height = (int) ((float) maxValue * 1920 / 1080);
            } else {
                layoutParams.height = (int) ((float) (maxValue * h) / w);
            }
            simpleDraweeView.setLayoutParams(layoutParams);
        } else {
            // Portrait case: w=400, h=600 gives h/w=1, so width=600*400/600=400; w=300, h=900
            // gives h/w=3, so width is fixed at 600*1080/1920=337.
            layoutParams.height = maxValue;
            if (h / w > 1) {
                layoutParams.width = (int) ((float) maxValue * 1080 / 1920f);
            } else {
                layoutParams.width = (int) ((float) (maxValue * w) / h);
            }
            simpleDraweeView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pausing before detaching disposes the playback loop and stops any running animation.
        onPauseGif();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Result of one load: index is the cell position used for sorting, tv is the cell's GIF label,
     * and playGif is set when the cell is tapped so the image plays off Wi-Fi.
     */
    class SquareImage {
        public int       index;
        public Animatable animatable;
        public View tv;
        public boolean playGif;

        /**
         * Private, so only the enclosing view creates instances.
         */
        private SquareImage() {}
    }
}
