/*
 * Full-screen dialog that hosts a music picker fragment and hands its selection back. Callers
 * chain create, selectedMusics and listener, then call show with an activity context.
 * onViewCreated then adds or re-shows the picker inside the inflated container, passing it the
 * preselected list. When the view is destroyed, the consumer receives the picker's current
 * selection.
 */
package com.evneren.gugu.module.live.host.view.bgmusic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.widget.dialog.DialogHelper;
import com.evneren.gugu.data.model.media.BgMusicInfo;
import com.evneren.gugu.module.live.host.view.bgmusic.addmusic.AddBgMusicFragment;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class AddBgMusicDialog extends BaseDialogFragment {

    @Nullable
    private List<BgMusicInfo> selectedMusics;
    @Nullable
    private Consumer<List<BgMusicInfo>> consumer;
    private AddBgMusicFragment addBgMusicFragment;

    public static AddBgMusicDialog create() {
        return new AddBgMusicDialog();
    }

    public AddBgMusicDialog selectedMusics(@Nullable List<BgMusicInfo> selectedMusics) {
        this.selectedMusics = selectedMusics;
        return this;
    }

    public AddBgMusicDialog listener(@Nullable Consumer<List<BgMusicInfo>> consumer) {
        this.consumer = consumer;
        return this;
    }

    /**
     * Only a FragmentActivity offers the support fragment manager used here; any other context
     * just logs an error and nothing is shown.
     */
    public void show(@NonNull Context context) {
        if (context instanceof FragmentActivity) {
            this.show(((FragmentActivity) context).getSupportFragmentManager(), AddBgMusicDialog.class.getName());
        } else {
            LogUtils.e("context is not instanceof FragmentActivity");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return DialogHelper.setFullScreen2(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_container, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes the root consume taps so they do not reach views underneath the full-screen
        // dialog.
        view.setClickable(true);
        showAddBgMusicFragment();
    }

    /**
     * Looks for a picker already attached under its class-name tag, such as one restored by the
     * child fragment manager, before creating a new one; either way the current preselected list
     * is pushed into it.
     */
    public void showAddBgMusicFragment() {
        if (addBgMusicFragment == null) {
            addBgMusicFragment = (AddBgMusicFragment) getChildFragmentManager().findFragmentByTag(AddBgMusicFragment.class.getName());
        }
        if (addBgMusicFragment == null) {
            addBgMusicFragment = AddBgMusicFragment.newInstance(selectedMusics);
        }
        if (addBgMusicFragment != null) {
            addBgMusicFragment.setSelectedMusics(selectedMusics);
            show(addBgMusicFragment);
        }
    }

    /**
     * Re-shows a fragment that is already attached, otherwise adds it to the container tagged with
     * its class name, the same tag showAddBgMusicFragment searches for.
     */
    private void show(@NonNull Fragment target) {
        if (target.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .show(target)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        } else {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.content_container, target, target.getClass().getName())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A consumer that throws only gets logged, so the loading dialog and dialog manager
        // cleanup below still run.
        if (consumer != null) {
            try {
                consumer.accept(addBgMusicFragment.getSelectedMusics());
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        dismissLoadingDialog();
        setDialogManager(null);
    }
}
