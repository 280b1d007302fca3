/*
 * Binds a downloadable, purchasable font row and drives its download. Binding maps each item's
 * isDownload, isProcessing and purchase fields to the indicator's idle, downloading or downloaded
 * state and writes a price label. Tapping a row asks the listener to start a purchase, selects an
 * already downloaded font, or starts a download. Its progress, error and completion update the
 * item and ask the listener to redraw that row. The listener also supplies the lifecycle binding
 * for the download subscription.
 */
package com.evneren.gugu.module.cover.menu.adapter.items;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.cover.menu.CoverFontInfo;
import com.evneren.gugu.data.model.download.DownloadProgress;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.menu.base.FontDownloadIndicator;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class FontFamilyAdapterItem extends AdapterItem<CoverFontInfo> {
    @NonNull
    private final FontFamilyAdapterItem.Listener listener;
    /**
     * Family name of the font currently in use; compared with TextUtils.equals, so a null here
     * matches an item whose family is also null.
     */
    @Nullable
    private String selectedFontFamily;

    public FontFamilyAdapterItem(@NonNull FontFamilyAdapterItem.Listener listener, @Nullable String selectedFontFamily) {
        this.listener = listener;
        this.selectedFontFamily = selectedFontFamily;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull CoverFontInfo item, int position) {
        FontDownloadIndicator fontView = (FontDownloadIndicator) helper.getView(R.id.fontView);
        TextView priceText  =(TextView) helper.getView(R.id.tv_price);
        fontView.setImageURI(QiniuUtil.fixQiniuPublicUrlAndCrop(item.thumbUncache, 60, 60));

        // indicator states: 0 idle, 1 downloading, 2 downloaded
        if (item.isDownload && (item.priceType == 0 || item.hasBuy == 1)) {
            // A font counts as ready only when its file is downloaded and it is free or already
            // bought; a downloaded but unpaid font stays greyed out.
            fontView.setState(2);
            if (TextUtils.equals(selectedFontFamily, item.fontFamily)) {
                fontView.setSelected(true);
                fontView.setColorFilter(Color.parseColor("#ffffff"));
            } else {
                fontView.setSelected(false);
                fontView.setColorFilter(Color.parseColor("#222222"));
            }
        } else {
            // Progress is shown only while a download is running; otherwise the idle state is
            // shown.
            if (item.isProcessing) {
                fontView.setState(1);
                fontView.setProgress(item.process);
            } else {
                fontView.setState(0);
            }
            fontView.setColorFilter(Color.parseColor("#bdbdbd"));
        }

        if (item.priceType == 0) {
            priceText.setText(R.string.cover_home_price_free);
        } else if (item.hasBuy == 1) {
            priceText.setText(R.string.cover_home_has_buy);
        } else {
            // Price type 1 gets the diamond icon and every other paid type the coin icon.
            priceText.setText(new HtmlStringBuilder()
                    .appendDrawable(item.priceType == 1 ? R.drawable.icon_diamond_24 : R.drawable.icon_coin_24)
                    .appendSpace()
                    .appendStr(String.valueOf(item.price))
                    .build());
        }
    }

    @Override
    protected void onItemClick(@NonNull CoverFontInfo item, int position) {
        // Taps rejected by TPUtil.isFastClick500 are ignored, so rapid repeats do nothing.
        if (TPUtil.isFastClick500()) {
            return;
        }

        // Purchase comes first: a paid, unbought font is handed to the listener even if its file
        // is already on disk.
        if (item.priceType != 0 && item.hasBuy != 1) {
            listener.onClickBuyFontFamily(item);
            return;
        }

        if (item.isDownload) {
            if (!TextUtils.equals(selectedFontFamily, item.fontFamily)) {
                selectedFontFamily = item.fontFamily;
                listener.onSelectFontFamily(item);
                // A full refresh is needed so the previously selected row also loses its
                // highlight.
                listener.notifyDataSetChanged();
            }
        } else {
            if (!item.isProcessing) {
                // Marking the item busy before the request starts stops a second tap from
                // launching a parallel download of the same font.
                item.isProcessing = true;
                downloadFont(item, position);
            }
        }
    }

    private void downloadFont(@NonNull final CoverFontInfo item, final int position) {
        String thumbUrl = QiniuUtil.fixQiniuPublicUrl(item.downloadUrl);
        // The subscription is bound to the listener's lifecycle and delivered on the main thread,
        // where the item fields and row refreshes are touched.
        RepositoryProvider.providerDownload().downloadProgress(thumbUrl, CreationUtil.getFontFile(item.downloadUrl))
                .compose(listener.<DownloadProgress>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DownloadProgress>() {
                    @Override
                    public void accept(DownloadProgress downloadProgress) {
                        item.isDownload = false;
                        item.isProcessing = true;
                        // Scales the progress fraction to a whole percentage, truncating: 0.426
                        // becomes 42.
                        item.process = (int) (downloadProgress.percent * 100.0);
                        listener.notifyItemChanged(position);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        item.isDownload = false;
                        // On failure the item returns to idle so the next tap can retry.
                        item.isProcessing = false;
                        listener.notifyItemChanged(position);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        // Completion only marks the font downloaded; it still needs another tap to
                        // become selected.
                        item.isDownload = true;
                        item.isProcessing = false;
                        listener.notifyItemChanged(position);
                    }
                });
    }

    @Override
    protected int getLayoutResId(@NonNull CoverFontInfo item) {
        return R.layout.item_cover_menu_font_family;
    }

    /**
     * Callbacks from the owning screen: the lifecycle transformer for the download, row and list
     * refreshes, and the select and buy actions.
     */
    public interface Listener {
        @NonNull
        <T> LifecycleTransformer<T> bindToLifecycle();

        void notifyDataSetChanged();

        void notifyItemChanged(int position);

        void onSelectFontFamily(@NonNull CoverFontInfo fontFamily);

        void onClickBuyFontFamily(@NonNull CoverFontInfo fontFamily);
    }
}
