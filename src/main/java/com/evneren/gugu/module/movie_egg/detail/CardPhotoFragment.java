/*
 * Shows a card as a full-screen picture and puts a save icon in the top-right corner that
 * downloads the card image to the public download folder. The parent class calls
 * addBackgroundFullScreenView and addFrontView to build the screen, and initData once a card is
 * available, which loads the image into the view created earlier. A tap on the icon runs
 * downloadCard. It fetches the image on an IO thread and shows the saved path or the error in a
 * toast.
 */
package com.evneren.gugu.module.movie_egg.detail;

import android.net.Uri;
import android.support.annotation.CallSuper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie_egg.Card;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.security.EncryptUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class CardPhotoFragment extends CardDetailFragment {

    /**
     * Created in addBackgroundFullScreenView and null until then, which is why initData checks it.
     */
    SimpleDraweeView sdvCard;

    @Override
    protected void addBackgroundFullScreenView(FrameLayout container, LayoutInflater inflater) {
        // The image fills the container and is center-cropped, so it covers the screen without
        // distortion. The placeholder is cropped the same way and shows until the card image
        // arrives.
        sdvCard = new SimpleDraweeView(container.getContext());
        GenericDraweeHierarchy hierarchy = sdvCard.getHierarchy();
        if (hierarchy != null) {
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            hierarchy.setPlaceholderImage(R.drawable.pic_moren, ScalingUtils.ScaleType.CENTER_CROP);
            sdvCard.setHierarchy(hierarchy);
        }
        container.addView(sdvCard, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void addFrontView(RelativeLayout container, LayoutInflater inflater) {
        ImageView ivSave = new ImageView(container.getContext());
        ivSave.setImageResource(R.drawable.icon_download_40);
        // throttleFirst drops further taps for 500 ms after one is taken, so a double tap starts
        // only one download. The subscription ends when the fragment is destroyed.
        RxView.clicks(ivSave)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        downloadCard();
                    }
                });
        ivSave.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A 44 dp square pinned to the parent's top-right corner. CENTER_INSIDE keeps the icon
        // within it without enlarging it.
        RelativeLayout.LayoutParams savLp = new RelativeLayout.LayoutParams(DisplayUtils.dp2px(44), DisplayUtils.dp2px(44));
        savLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        savLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(ivSave, savLp);
    }

    private void downloadCard() {
        final Card card = this.getCard();
        // Only a card with owned equal to 1 and a non-null image can be saved. Otherwise the tap
        // does nothing.
        if (card == null || card.owned != 1 || card.image == null) {
            return;
        }
        // observeOn moves the flatMap below onto an IO thread, so creating the file and starting
        // the download happen off the main thread.
        Observable.just(QiniuUtil.fixQiniuServerUrl(card.image))
                .observeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<File>>() {

                    @Override
                    public ObservableSource<File> apply(String url) throws Exception {
                        // The name is CARD_ plus the MD5 of the fixed URL, so the same image URL
                        // always maps to the same file name.
                        final File file = FileUtil.newFile(FileUtil.getPublicDownloadDir(),
                                "CARD_" + EncryptUtils.md5(url) + ".png");
                        return RepositoryProvider.providerDownload().download(url, file);
                    }
                })
                .compose(this.<File>bindLoadingAndLife(null, false))
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        // On success the toast shows the saved file's absolute path. On failure
                        // the error is logged and its description is shown instead.
                        ToastUtils.show(ResourcesUtils.getString(R.string.toast_format_save_file_success_path,
                                file.getAbsolutePath()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        LogUtils.e(t);
                        ToastUtils.show(ExceptionUtils.getDescription(t));
                    }
                });
    }

    @CallSuper
    @Override
    protected void initData(Card card) {
        super.initData(card);
        // The image is set only once addBackgroundFullScreenView has created the view. Before
        // that, this step is skipped.
        if (sdvCard != null) {
            sdvCard.setImageURI(getImageUri(card));
        }
    }

    /**
     * Requests the image sized to the screen's width and height in dp. Subclasses may override
     * this to load a different image.
     */
    protected Uri getImageUri(Card card) {
        return QiniuUtil.fixQiniuServerUrl(card.image,
                DisplayUtils.getWidthDp(),
                DisplayUtils.getHeightDp());
    }
}
