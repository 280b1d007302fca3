/*
 * Bottom-sheet dialog that shows the chosen background-music list and drives playback through a
 * BgMusicController: playing a tapped track, previous and next, play/pause, volume, and an
 * ear-monitoring toggle that needs a headset. Callers build it with create, then chain setters for
 * the controller, selection, playing state, volume, headset state and listeners before show. show
 * fills the list from selectedMusics, scrolls to the current track and applies the stored play
 * icon and volume. Adding or deleting music rebuilds the list and reports the new selection to
 * selectMusicListener. onStop unregisters from the controller and drops the controller and both
 * listeners, so they must be set again before the dialog is reused.
 */
package com.evneren.gugu.module.live.host.view.bgmusic;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxSeekBar;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.widget.dialog.RxBottomSheetDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.media.BgMusicInfo;
import com.evneren.gugu.module.live.host.view.bgmusic.addmusic.AddBgMusicAdapterItem;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unchecked")
public class PlayBgMusicDialog extends RxBottomSheetDialog {
    private ImageView ivPlay;
    private RecyclerView recyclerView;
    private ViewGroup layoutEmpty;
    private TextView tvAddBugmusic;
    private ImageView ivUseTips;
    private CheckBox checkboxHear;
    private SeekBar seekbarVoice;
    private ImageView ivPrevious;
    private ImageView ivNext;
    private ImageView ivVoiceSmall;

    /**
     * Source of playback; every handler checks it for null because onStop clears it.
     */
    @Nullable
    private BgMusicController bgMusicController;
    private MultipleTypeRecyclerAdapter adapter;
    private AddBgMusicAdapterItem localBgMusicAdapterItem;

    /**
     * Null and empty both mean no selection and show the empty layout; the add dialog's result
     * replaces this reference outright.
     */
    @Nullable
    private List<BgMusicInfo> selectedMusics;
    /**
     * Local mirror of the play state, used for the play icon, the headset toast and the play/pause
     * toggle; only setPlaying and a successful item tap change it.
     */
    private boolean isPlaying = false;
    /**
     * Volume from 0 to 100, applied to the seek bar on each show; defaults to 40.
     */
    private int currentVoice = 40;

    @Nullable
    private Consumer<Boolean> enableHearListener;
    @Nullable
    private Consumer<List<BgMusicInfo>> selectMusicListener;
    /**
     * Headset state supplied by the caller; ear monitoring can only be switched on while this is
     * true.
     */
    private boolean isPlugInHeadset;

    @SuppressWarnings("all")
    private PlayBgMusicDialog(@NonNull final BaseActivity activity) {
        super (activity, R.style.TranslucentDialog);

        // The window features must be requested before setContentView below, or the platform
        // throws.
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.bottom_win_anim_style);
        }

        setContentView(R.layout.dialog_play_bgmusic);

        recyclerView = findViewById(R.id.recyclerView);
        layoutEmpty = findViewById(R.id.layout_empty);
        tvAddBugmusic = findViewById(R.id.tv_add_bugmusic);
        seekbarVoice = findViewById(R.id.seekbar_voice);
        ivVoiceSmall = findViewById(R.id.iv_voice_small);
        ivPrevious = findViewById(R.id.iv_previous);
        ivPlay = findViewById(R.id.iv_play);
        ivNext = findViewById(R.id.iv_next);
        checkboxHear = findViewById(R.id.checkbox_hear);
        ivUseTips = findViewById(R.id.iv_use_tips);



        // The list item reports deletes and asks whether a row is the track the controller is
        // playing; that check is run again each time the adapter is notified.
        localBgMusicAdapterItem = new AddBgMusicAdapterItem(new AddBgMusicAdapterItem.Listener() {
            public void onDelete(@NonNull BgMusicInfo bgMusicInfo) {
                if (selectedMusics != null) {
                    selectedMusics.remove(bgMusicInfo);
                }

                // Passing true makes changeData hand the shortened list to selectMusicListener.
                changeData(true);
            }

            public boolean isPlaying(@NonNull BgMusicInfo info) {
                if (bgMusicController == null) return false;

                return info.equals(bgMusicController.getCurrentPlayMusic());
            }
        }){
            @Override
            protected void onItemClick(@NonNull BgMusicInfo bgMusicInfo, int position) {
                super.onItemClick(bgMusicInfo, position);

                // isPlaying is marked true only when the controller accepts the track; the toast
                // then appears only while the dialog is visible and no headset is plugged in.
                if (bgMusicController != null && bgMusicController.play(bgMusicInfo)) {
                    isPlaying = true;
                    if (isPlaying && !isPlugInHeadset && isShowing()) {
                        ToastUtils.show(R.string.toast_enable_hearlistening);
                    }
                }
            }
        };

        adapter = MultipleTypeRecyclerAdapter.create(activity)
                .register(localBgMusicAdapterItem);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(1, 1, R.color.color_f2f2f2));


        // throttleLast emits only the last click in each 500 ms window, so a burst of taps opens
        // one dialog; the other buttons below use the same guard.
        RxView.clicks(tvAddBugmusic)
            .compose(bindToLifecycle())
            .throttleLast(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((Consumer<Object>) o -> {
                AnalyticsUtil.trackEvent("w320");
                // The add dialog starts from the current selection and hands back the full new
                // list, which replaces selectedMusics and is reported to selectMusicListener.
                AddBgMusicDialog.create()
                            .selectedMusics(selectedMusics)
                            .listener(selectedMusics -> {
                                this.selectedMusics = selectedMusics;

                                changeData(true);
                            })
                            .show(activity);
            }, LogUtils::e);

        RxView.clicks(ivPrevious)
            .compose(bindToLifecycle())
            .throttleLast(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((Consumer<Object>) o -> {
                if (bgMusicController != null) {
                    // The row highlight follows through the current-music listener registered in
                    // setController, which refreshes the adapter.
                    bgMusicController.playPrevious();
                    if (isPlaying && !isPlugInHeadset && isShowing()) {
                        ToastUtils.show(R.string.toast_enable_hearlistening);
                    }
                }
            }, LogUtils::e);

        RxView.clicks(ivNext)
            .compose(bindToLifecycle())
            .throttleLast(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((Consumer<Object>) o -> {
                if (bgMusicController != null) {
                    bgMusicController.playNext();
                    if (isPlaying && !isPlugInHeadset && isShowing()) {
                        ToastUtils.show(R.string.toast_enable_hearlistening);
                    }
                }
            }, LogUtils::e);

        RxView.clicks(ivPlay)
            .compose(bindToLifecycle())
            .throttleLast(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((Consumer<Object>) o -> {
                if (bgMusicController != null) {
                    // Asks the controller to flip the state but leaves isPlaying untouched; the
                    // field and icon change only when setPlaying(boolean) is called on this
                    // dialog.
                    bgMusicController.setPlaying(!isPlaying);
                    if (isPlaying && !isPlugInHeadset && isShowing()) {
                        ToastUtils.show(R.string.toast_enable_hearlistening);
                    }
                }
            }, LogUtils::e);

        // Volume changes are sampled every 150 ms, so a drag sends the latest value rather than
        // every step; a value of 0 switches the icon to mute.
        RxSeekBar.changes(seekbarVoice)
                .compose(bindToLifecycle())
                .throttleLast(150, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Integer>) integer -> {
                    if (integer == 0) {
                        ivVoiceSmall.setImageResource(R.drawable.voice_mute);
                    } else {
                        ivVoiceSmall.setImageResource(R.drawable.voice_small);
                    }

                    if (bgMusicController != null) {
                        bgMusicController.setVoice(integer);
                    }
                }, LogUtils::e);

        RxView.clicks(ivUseTips)
                .compose(bindToLifecycle())
                .throttleLast(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) o -> {
                    new CommandDialog.Builder(activity)
                            .setMessage(R.string.toast_hearlistening_use_tips)
                            .setPositiveButton(R.string.toast_hearlistening_use_tips_ok, (dialog12, which) -> {
                                dialog12.dismiss();
                            })
                            .show();
                }, LogUtils::e);

        checkboxHear.setOnClickListener(v -> {
            // The enabled state is read from the view's tag rather than isChecked, because a click
            // has already toggled the box by the time this runs; a missing tag counts as off.
            boolean enable = checkboxHear.getTag() instanceof Boolean && (boolean)checkboxHear.getTag();
            if (enable) {
                setEnableHearListening(false);
            } else {
                // Without a headset the box, which the click has just checked, is forced back off
                // and the listener is told false.
                if (!isPlugInHeadset) {
                    ToastUtils.show("插上耳机后才能打开耳返效果哦~");
                    setEnableHearListening(false);
                    return;
                }

                setEnableHearListening(true);
            }
        });
    }

    public static PlayBgMusicDialog create(@NonNull BaseActivity activity) {
        return new PlayBgMusicDialog(activity);
    }

    /**
     * The listener refreshes every row so the playing-track highlight follows the controller;
     * onStop removes it again.
     */
    public PlayBgMusicDialog setController(@NonNull BgMusicController bgMusicController) {
        this.bgMusicController = bgMusicController;
        this.bgMusicController.setOnCurrentPlayMusicChangedListener(() -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });

        return this;
    }

    public PlayBgMusicDialog setSelectedMusics(@Nullable List<BgMusicInfo> selectedMusics) {
        this.selectedMusics = selectedMusics;
        return this;
    }

    /**
     * Updates the field and the play/pause icon at once, so it works both before show and while
     * the dialog is visible.
     */
    public PlayBgMusicDialog setPlaying(boolean playing) {
        isPlaying = playing;
        if (ivPlay != null) {
            ivPlay.setImageResource(isPlaying ? R.drawable.btn_pause : R.drawable.btn_play);
        }
        return this;
    }

    /**
     * Only stored here; the seek bar picks the value up in show.
     */
    public PlayBgMusicDialog setVoice(@IntRange(from = 0, to = 100) int currentVoice) {
        this.currentVoice = currentVoice;
        return this;
    }

    public PlayBgMusicDialog setEnableHearListener(@NonNull Consumer<Boolean> enableHearListener) {
        this.enableHearListener = enableHearListener;
        return this;
    }

    public PlayBgMusicDialog setSelectMusicListener(@NonNull Consumer<List<BgMusicInfo>> selectMusicListener) {
        this.selectMusicListener = selectMusicListener;
        return this;
    }

    public PlayBgMusicDialog setIsPlugInHeadset(boolean plugInHeadset) {
        isPlugInHeadset = plugInHeadset;
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();

        BottomSheetBehavior behavior = getBehavior();
        if (behavior != null) {
            // Opens the sheet 400 dp tall, converted to pixels for the device density.
            behavior.setPeekHeight(DisplayUtils.dp2px(400));
        }
    }

    /**
     * Checkbox and tag are set together so the click handler reads the same state. The listener
     * call is posted to the checkbox's message queue, so it runs after the current event finishes,
     * and any exception it throws is logged instead.
     */
    public PlayBgMusicDialog setEnableHearListening(boolean enable) {
        if (checkboxHear != null) {
            checkboxHear.setChecked(enable);
            checkboxHear.setTag(enable);
            checkboxHear.post(() -> {
                if (enableHearListener != null) {
                    try {
                        enableHearListener.accept(enable);
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
            });
        }

        return this;
    }

    @Override
    public void show() {
        super.show();
        // false fills the list and scrolls to the playing track without re-reporting the unchanged
        // selection.
        changeData(false);

        ivPlay.setImageResource(isPlaying ? R.drawable.btn_pause : R.drawable.btn_play);
        // The seek-bar subscription in the constructor sees this progress change and sends the
        // volume on to the controller.
        seekbarVoice.setProgress(currentVoice);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detached so the controller no longer refreshes this dialog's adapter after it stops.
        if (bgMusicController != null) {
            bgMusicController.setOnCurrentPlayMusicChangedListener(null);
        }
        bgMusicController = null;

        selectMusicListener = null;
        enableHearListener = null;
    }

    // notifyListener: true when the selection was changed and the listener must be told,
    // false on first show, where the list scrolls to the playing music instead
    private void changeData(boolean notifyListener) {
        // The adapter keeps its own list, so it is cleared and refilled from selectedMusics on
        // every change.
        adapter.getContents().clear();
        if (!CollectionUtils.isEmpty(selectedMusics)) {
            adapter.getContents().addAll(selectedMusics);
            layoutEmpty.setVisibility(View.GONE);
        } else {
            layoutEmpty.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();

        if (!notifyListener && !CollectionUtils.isEmpty(selectedMusics)) {
            if (bgMusicController != null && bgMusicController.getCurrentPlayMusic() != null){
                // Finds the controller's current track in the selection by equals; for example,
                // playing the third of five selections scrolls to index 2.
                int index = selectedMusics.indexOf(bgMusicController.getCurrentPlayMusic());
                recyclerView.scrollToPosition(index);
            }
        }

        // Only edits reach the listener, which receives the same list object held here, possibly
        // null.
        if (notifyListener && selectMusicListener != null) {
            try {
                selectMusicListener.accept(selectedMusics);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }
}
