/*
 * Renders one row per MusicStatus and turns a tap on a row's add button into a download. convert
 * draws the row from the flags. onClick first asks the download repository whether the target file
 * already exists and is non-empty, and only otherwise starts downloadMusicFile. Both paths change
 * the shared MusicStatus, redraw the row by position and report selection through Listener.
 * Download subscriptions are kept in disposables so the owner can cancel them with disposeAll
 * before the list is replaced.
 */
package com.evneren.gugu.module.live.host.view.bgmusic.network;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.host.view.bgmusic.widget.OperationView;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class NetworkBgMusicAdapterItem extends AdapterItem<MusicStatus> implements View.OnClickListener {
    /**
     * Subscriptions from downloadMusicFile; disposeAll cancels and empties them, while
     * cleanDisposables only drops entries already disposed.
     */
    private List<Disposable> disposables = new ArrayList<>();

    @NonNull
    private MultipleTypeRecyclerAdapter adapter;
    @NonNull
    private BaseFragment fragment;
    @NonNull
    private Listener listener;
    NetworkBgMusicAdapterItem(@NonNull BaseFragment fragment,  @NonNull MultipleTypeRecyclerAdapter adapter, @NonNull Listener listener) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.listener = listener;
    }
    @Override
    protected int getLayoutResId(@NonNull MusicStatus musicStatus) {
        return R.layout.item_network_bgmusic;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull MusicStatus musicStatus, int position) {
        helper.setText(R.id.tv_title, musicStatus.musicInfo.name + "-" + musicStatus.musicInfo.singer);
        helper.setText(R.id.tv_duration, musicStatus.musicInfo.duration);

        OperationView operationView = helper.getView(R.id.operateView);
        // One listener instance serves every row, so the row's state and adapter position travel
        // as view tags and are read back in onClick.
        operationView.setTag(R.id.id_tag_data, musicStatus);
        operationView.setTag(R.id.id_tag_position, position);
        operationView.setOnClickListener(this);

        // Selected is checked first, so a row with both flags set still shows as selected; a row
        // with neither flag shows the add button.
        if (musicStatus.selected) {
            operationView.showSelectedStatus();
        } else if (musicStatus.downloading) {
            operationView.showDownloadStatus(musicStatus.downloadProgress);
        } else {
            operationView.showAddStatus();
        }
    }

    @Override
    public void onClick(View v) {
        if (TPUtil.isFastClick500()) {
            return;
        }
        if (v.getId() == R.id.operateView) {
            final OperationView operationView = (OperationView) v;
            final MusicStatus musicStatus = (MusicStatus) operationView.getTag(R.id.id_tag_data);
            final int position = (int) operationView.getTag(R.id.id_tag_position);
            // status 1: the item is in "add" state
            if (operationView.getCurrentStatus() == 1) {
                // Without a URL there is nothing to fetch, so the tap is ignored and the row keeps
                // its add state.
                if (TextUtils.isEmpty(musicStatus.musicInfo.url)) {
                    return;
                }
                // The row switches to downloading at 0 and the parent is told it is deselected
                // before the local check runs, so the user sees feedback at once.
                musicStatus.selected = false;
                musicStatus.downloading = true;
                musicStatus.downloadProgress = 0F;
                adapter.notifyItemChanged(position);
                listener.setSelected(musicStatus, false);

                String musicUrl = QiniuUtil.fixQiniuPublicUrl(musicStatus.musicInfo.url);
                RepositoryProvider.providerDownload().isDownload(musicUrl, musicStatus.musicFile)
                        .compose(RxUtil.<Pair<File, Boolean>>bindToLifecycle(v))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(pair -> {
                            // A file reported as downloaded but empty is treated as missing and
                            // fetched again; a failed check also falls back to downloading.
                            if (pair.second && pair.first.length() > 0) {
                                musicStatus.selected = true;
                                adapter.notifyItemChanged(position);
                                listener.setSelected(musicStatus, true);
                            } else {
                                downloadMusicFile(adapter, musicStatus, position);
                            }
                        }, throwable -> {
                            LogUtils.e(throwable);
                            downloadMusicFile(adapter, musicStatus, position);
                        });
            }
        }
    }

    /**
     * Streams progress for the row's URL into musicFile and redraws the row at each step; the
     * returned subscription is kept so disposeAll can cancel it.
     */
    private void downloadMusicFile(@NonNull MultipleTypeRecyclerAdapter adapter, @NonNull MusicStatus musicStatus, int position) {
        Disposable disposable = RepositoryProvider.providerDownload()
                .downloadProgress(QiniuUtil.fixQiniuPublicUrl(musicStatus.musicInfo.url), musicStatus.musicFile)
                .doOnSubscribe(disposable1 -> {
                    musicStatus.selected = false;
                    musicStatus.downloading = true;
                    musicStatus.downloadProgress = 0F;
                    adapter.notifyItemChanged(position);
                    listener.setSelected(musicStatus, false);
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(fragment.bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> cleanDisposables())
                .doOnDispose(() -> {
                    musicStatus.downloading = false;
                    musicStatus.downloadProgress = 0F;
                    adapter.notifyItemChanged(position);
                })
                .subscribe(downloadProgress -> {
                    // A percent of 1 marks completion: the row turns selected and the listener is
                    // told. Any other value, for example 0.35, keeps the row downloading with
                    // progress 0.35.
                    if (downloadProgress.percent == 1) {
                        musicStatus.selected = true;
                        musicStatus.downloading = false;
                        listener.setSelected(musicStatus, true);
                    } else {
                        musicStatus.selected = false;
                        musicStatus.downloading = true;
                        musicStatus.downloadProgress = (float) downloadProgress.percent;
                    }
                    adapter.notifyItemChanged(position);
                }, throwable -> {
                    // A failed download resets the row to its add state, deselects it in the
                    // parent and shows the error text.
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    musicStatus.selected = false;
                    musicStatus.downloading = false;
                    musicStatus.downloadProgress = 0F;
                    adapter.notifyItemChanged(position);
                    listener.setSelected(musicStatus, false);
                    cleanDisposables();
                });
        disposables.add(disposable);
    }

    /**
     * Walks backward so removing the current entry does not shift entries not yet visited;
     * afterwards the list is empty.
     */
    public void disposeAll() {
        for (int i = disposables.size() - 1; i >= 0; i--) {
            Disposable disposable = disposables.get(i);
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposables.remove(disposable);
        }
    }

    /**
     * Drops only finished or cancelled subscriptions, leaving running downloads cancellable by
     * disposeAll.
     */
    private void cleanDisposables() {
        for (int i = disposables.size() - 1; i >= 0; i--) {
            Disposable disposable = disposables.get(i);
            if (disposable.isDisposed()) {
                disposables.remove(disposable);
            }
        }
    }

    /**
     * Called with true once the row's file is ready, and with false when a download starts or
     * fails.
     */
    interface Listener {
        void setSelected(@NonNull MusicStatus selectedMusicInfo, boolean selected);
    }
}
