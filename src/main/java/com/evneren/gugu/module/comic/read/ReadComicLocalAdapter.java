/*
 * Binds a mixed list in a recycler adapter: comic blocks get an image row sized to the screen
 * width, String items get a footer layout and anything else gets a header layout. Each block's
 * image URL is built for the full display width and loaded through a Fresco controller whose
 * callback resizes the view to the decoded image's aspect ratio. VR blocks also show a pulsing
 * button that opens a web page. Item clicks are republished on a subject that callers subscribe
 * to.
 */
package com.evneren.gugu.module.comic.read;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.module.comic.read.data.ReadBlockData;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class ReadComicLocalAdapter extends QuickRecyclerAdapter{
    private PublishSubject<Object> onItemClickSubject = PublishSubject.create();

    public ReadComicLocalAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId(int position) {
        // The layout is chosen by item type, and convert binds only block rows, so header and
        // footer rows keep their static layout.
        if (getItem(position) instanceof ReadBlockData) {
            return R.layout.view_comic_read_local;
        } else if (getItem(position) instanceof String) {
            return R.layout.view_comic_read_foot;
        } else {
            return R.layout.view_comic_read_top;
        }

    }

    @Override
    protected void convert(int layoutId, ViewHolderHelper helper, final Object item, int position) {
        if (layoutId == R.layout.view_comic_read_local) {
            final ReadBlockData data = (ReadBlockData) item;
            onCreateBlock(helper, data);
        }
    }

    private void onCreateBlock(ViewHolderHelper helper, final ReadBlockData item) {
        SimpleDraweeView imageView = (SimpleDraweeView) helper.getView(R.id.sdv_comic);
        imageView.setVisibility(View.VISIBLE);

        // A block with a missing or non-positive width or height hides its image and skips the
        // button and loading setup entirely.
        if (item.getHeight() > 0 && item.getWidth() > 0) {
            View vrBtn = helper.getView(R.id.btn);
            // The animator is kept in the button's tag so that a recycled holder cancels the
            // previous infinite animation before starting a new one; otherwise animators would
            // pile up on reused views.
            Object previousAnim = vrBtn.getTag(R.id.btn);
            if (previousAnim instanceof ObjectAnimator) {
                ((ObjectAnimator) previousAnim).cancel();
            }
            // Fades alpha from 1 to 0 over one second and back again, forever, and it runs even
            // when the button ends up hidden.
            ObjectAnimator btnAlphaAnim = ObjectAnimator.ofFloat(vrBtn, View.ALPHA, 1f, 0f);
            vrBtn.setTag(R.id.btn, btnAlphaAnim);
            btnAlphaAnim.setDuration(1000).setRepeatCount(ValueAnimator.INFINITE);
            btnAlphaAnim.setRepeatMode(ValueAnimator.REVERSE);
            btnAlphaAnim.start();

            if ("vr_block".equals(item.getType())) {
                vrBtn.setVisibility(View.VISIBLE);
                // Asks the server for a resized image whose width is the screen width in pixels
                // and whose height keeps the block's ratio, rounded up; for example, a 1080x2160
                // block on a 720-pixel screen requests w/720/h/1440.
                final Uri uri = Uri.parse(item.getPrefixUrl() + item.getFileUrl()
                        + "?imageView2/1/w/" + DisplayUtils.getWidthPixels()
                        + "/h/" + (int) Math.ceil(item.getHeight() * DisplayUtils.getWidthPixels() / item.getWidth())
                        + "/format/webp");
                setControllerListener(imageView, uri, DisplayUtils.getWidthPixels());
            } else {
                vrBtn.setVisibility(View.GONE);
                // Non-VR blocks request their image through TPUtil sized in dp, with the height
                // scaled by the block's height-to-width ratio in int arithmetic, so the quotient
                // is truncated.
                int targetWidth = DisplayUtils.px2dp(DisplayUtils.getWidthPixels());
                int targetHeight = DisplayUtils.px2dp(DisplayUtils.getWidthPixels())
                        * DisplayUtils.px2dp(item.getHeight()) / DisplayUtils.px2dp(item.getWidth());
                Uri url = TPUtil.parseImg(item.getFileUrl(), targetWidth, targetHeight);
                setControllerListener(imageView, url, DisplayUtils.getWidthPixels());
            }

            // Each bind adds a click subscription tied to the button's lifecycle; throttleFirst
            // drops repeat taps within one second, and a tap opens the VR page with the block's
            // file URL.
            RxView.clicks(vrBtn)
                    .compose(RxUtil.bindToLifecycle(vrBtn))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            GuguWebActivity.open(new ContextProxy(getContext()), Config.getVrUrl(), item.getFileUrl());
                        }
                    });
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The view's final size comes from the decoded image, not from the block's metadata, once
     * Fresco reports the final image.
     */
    private void setControllerListener(final SimpleDraweeView simpleDraweeView, Uri uri, final int targetWidth){
        ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                // A null info leaves the view's current layout size in place.
                if (imageInfo == null) {
                    return;
                }
                int srcHeight = imageInfo.getHeight();
                int srcWidth = imageInfo.getWidth();
                onSetSize(simpleDraweeView, targetWidth, srcWidth, srcHeight);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                LogUtils.d("Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }
        };
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(uri)
                .build();
        simpleDraweeView.setController(controller);
    }

    private void onSetSize(SimpleDraweeView simpleDraweeView, int targetWidth, int srcWidth, int srcHeight) {
        ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
        layoutParams.width = targetWidth;
        // Height keeps the decoded aspect ratio; for example, a target of 720 with a 1000x2000
        // image gives 1440. The product is formed in int before the float cast.
        layoutParams.height = (int) ((float) (targetWidth * srcHeight) / srcWidth);
        simpleDraweeView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onItemClick(Object item, int position) {
        // Clicks are only emitted here; a PublishSubject delivers them just to callers already
        // subscribed through subjectOnItemClick.
        onItemClickSubject.onNext(item);
    }

    public Observable<Object> subjectOnItemClick() {
        return onItemClickSubject;
    }
}
