/*
 * Full-screen dialog fragment where background music is picked; it hosts either a local-file list
 * or a network list as a child fragment, chosen by type. It owns the working selection: the
 * setSelected and isSelected overloads add, remove and look up entries, matching local files by
 * file and network music by URL. The selection is handed to the listener whenever the dialog is
 * dismissed. A list given to selectedMusics is edited in place, not copied. Configuration is
 * chained on the instance from create before one of the show methods is called.
 */
package com.evneren.gugu.module.live.host.view.bgmusic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.widget.dialog.DialogHelper;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.model.live.MusicInfo;
import com.evneren.gugu.data.model.media.BgMusicInfo;
import com.evneren.gugu.data.model.movie.LocalAudioInfo;
import com.evneren.gugu.module.live.host.view.bgmusic.local.LocalBgMusicListFragment;
import com.evneren.gugu.module.live.host.view.bgmusic.network.NetworkBgMusicListFragment;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectBgMusicDialog extends BaseDialogFragment {
    private NetworkBgMusicListFragment networkBgMusicListFragment;
    private LocalBgMusicListFragment localBgMusicListFragment;

    @Nullable
    private List<BgMusicInfo> selectedMusics;
    @Nullable
    private Consumer<List<BgMusicInfo>> consumer;
    /**
     * The default of 1 opens the local list; create overrides it.
     */
    private int type = 1;
    /**
     * Passed on to the local list fragment each time that list is shown.
     */
    private boolean canSelectNetworkBugmusic = false;

    public static SelectBgMusicDialog create(int type) {
        SelectBgMusicDialog dialog = new SelectBgMusicDialog();
        dialog.setType(type);
        return dialog;
    }

    public SelectBgMusicDialog canSelectNetworkBugmusic(boolean canSelectNetworkBugmusic) {
        this.canSelectNetworkBugmusic = canSelectNetworkBugmusic;
        return this;
    }

    public SelectBgMusicDialog selectedMusics(@Nullable List<BgMusicInfo> selectedMusics) {
        this.selectedMusics = selectedMusics;
        return this;
    }

    public SelectBgMusicDialog listener(@Nullable Consumer<List<BgMusicInfo>> consumer) {
        this.consumer = consumer;
        return this;
    }

    public void show(@NonNull BaseActivity activity) {
        show(activity.getSupportFragmentManager());
    }

    public void show(@NonNull FragmentManager fragmentManager) {
        show(fragmentManager, SelectBgMusicDialog.class.getName());
    }

    private void setType(int type) {
        this.type = type;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return DialogHelper.setFullScreen2(super.onCreateDialog(savedInstanceState));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout supplies content_container, into which the child list fragment is added.
        return inflater.inflate(R.layout.activity_container, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // type 2 opens the network music list, anything else the local one
        if (type == 2) {
            showNetworkBgMusicList();
        } else {
            showLocalBgMusicList();
        }
    }

    public void showLocalBgMusicList() {
        // Looks first for a fragment already held by the child manager under its class-name tag,
        // so a recreated dialog does not add a second copy.
        if (localBgMusicListFragment == null) {
            localBgMusicListFragment = (LocalBgMusicListFragment) getChildFragmentManager()
                    .findFragmentByTag(LocalBgMusicListFragment.class.getName());
        }

        if (localBgMusicListFragment == null) {
            localBgMusicListFragment = LocalBgMusicListFragment.newInstance();
        }
        // Set on every show, not only on creation, so a reused fragment gets the current flag.
        localBgMusicListFragment.setCanSelectNetworkBugmusic(canSelectNetworkBugmusic);

        // hide ignores a null or not-yet-added fragment, so the first show needs no special case.
        hide(networkBgMusicListFragment);
        show(localBgMusicListFragment);
    }

    public void showNetworkBgMusicList() {
        if (networkBgMusicListFragment == null) {
            networkBgMusicListFragment = (NetworkBgMusicListFragment) getChildFragmentManager()
                    .findFragmentByTag(NetworkBgMusicListFragment.class.getName());
        }

        if (networkBgMusicListFragment == null) {
            networkBgMusicListFragment = NetworkBgMusicListFragment.newInstance();
        }

        hide(localBgMusicListFragment);
        show(networkBgMusicListFragment);
    }

    private void show(@NonNull Fragment fragment) {
        // An added fragment is only made visible again; otherwise it is added under its class
        // name, the tag the lookups above search for.
        if (fragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .show(fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        } else {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.content_container, fragment, fragment.getClass().getName())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    private void hide(@Nullable Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .hide(fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .commit();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener gets the working list on every dismissal; it is null only if no list was
        // given and getSelectedMusics was never called.
        if (consumer != null) {
            try {
                consumer.accept(selectedMusics);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }

        dismissLoadingDialog();
        setDialogManager(null);
    }

    @NonNull
    public List<BgMusicInfo> getSelectedMusics() {
        // Created lazily so selection calls never see null; once created, this is the list
        // onDismiss reports.
        if (selectedMusics == null) {
            selectedMusics = new ArrayList<>();
        }

        return selectedMusics;
    }

    // fromType 1: local file, fromType 2: network music
    public void setSelected(@NonNull LocalAudioInfo audioInfo, boolean isSelected) {
        // Any entry for the same local file is removed first, so selecting again never duplicates
        // it and moves it to the end. Removing inside the loop works only because the loop breaks
        // at once.
        for (BgMusicInfo info : getSelectedMusics()) {
            if (info.fromType == 1 && info.file.equals(audioInfo.audioFile)) {
                getSelectedMusics().remove(info);
                break;
            }
        }

        if (isSelected) {
            AnalyticsUtil.trackEvent("w319");
            getSelectedMusics().add(new BgMusicInfo(audioInfo.audioFile, audioInfo.name, audioInfo.duration));
        }
    }

    public void setSelected(@NonNull MusicInfo musicInfo, boolean isSelected) {
        for (BgMusicInfo info : getSelectedMusics()) {
            // Same as above for network music, matched by URL; TextUtils.equals treats two null
            // URLs as equal.
            if (info.fromType == 2 && TextUtils.equals(info.url, musicInfo.url)) {
                getSelectedMusics().remove(info);
                break;
            }
        }

        if (isSelected) {
            AnalyticsUtil.trackEvent("w319");
            // Network entries get a file path built from the URL under the server public
            // directory, and a display name from generatorBgMusicName.
            getSelectedMusics().add(
                    new BgMusicInfo(2, generatorFile(musicInfo.url), generatorBgMusicName(musicInfo), musicInfo.duration, musicInfo.url)
            );
        }
    }

    public boolean isSelected(@NonNull LocalAudioInfo audioInfo) {
        for (BgMusicInfo info : getSelectedMusics()) {
            // Only fromType 1 entries are compared, so a network entry never matches a local file.
            if (info.fromType == 1 && info.file.equals(audioInfo.audioFile)) {
                return true;
            }
        }

        return false;
    }

    public boolean isSelected(@NonNull MusicInfo musicInfo) {
        for (BgMusicInfo info : getSelectedMusics()) {
            if (info.fromType == 2 && TextUtils.equals(info.url, musicInfo.url)) {
                return true;
            }
        }

        return false;
    }

    private File generatorFile(String url) {
        // The URL is used as a child path of the public directory, so the file name depends
        // entirely on the URL's text.
        return new File(FileUtil.getServerPublicDir(), url);
    }

    private String generatorBgMusicName(@NonNull MusicInfo info) {
        // For example, name "Song" with singer "Artist" gives "Song-Artist"; a null or empty
        // singer gives "Song" alone.
        if (TextUtils.isEmpty(info.singer)) {
            return info.name;
        }

        return info.name + "-" + info.singer;
    }
}
