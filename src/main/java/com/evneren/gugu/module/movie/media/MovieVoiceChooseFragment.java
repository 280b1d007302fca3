/*
 * Lets the user pick a local audio file as the voice of one movie action, or clear the voice it
 * already has. newInstance stores the action in the arguments, and onViewCreated starts a media
 * scan of external storage and loads the local audios. The list shows the action's current voice
 * first, then the local files, with each row drawn by one of two registers chosen by data class.
 * Row buttons call onClickPlay, onClickStop or onClickUseAudio, and the isPlay flags on the listed
 * items track which row shows the pause icon. Choosing a file writes a new MovieVoiceData into the
 * action, or null to clear it, passes the action to the presenter and leaves the screen.
 */
package com.evneren.gugu.module.movie.media;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.utils.DensityUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.movie.LocalAudioInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.data.MovieVoiceData;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.gugu.module.movie.data.action.SubtitlesDialogueNAction;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * The action passed to newInstance is the one this screen changes; its voice field is read when
 * the list is built and overwritten when the user uses or clears a voice.
 */
public class MovieVoiceChooseFragment extends BaseFragment {
    private static final String EXTRA_TYPE = "extra_type";

    /**
     * The action goes in as a Serializable, so every kind of action handled below must be
     * serializable to be passed here.
     */
    public static MovieVoiceChooseFragment newInstance(BaseAction type) {
        final MovieVoiceChooseFragment f = new MovieVoiceChooseFragment();
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_TYPE, type);
        f.setArguments(args);
        return f;
    }

    /**
     * Holds a mixed list: at most one MovieVoiceData (the current voice) at position 0, followed
     * by LocalAudioInfo rows; the play and stop handlers walk this list by index.
     */
    private EmptyRecyclerAdapter adapter;

    /**
     * Reads the action back from the arguments on each call and returns null when there are no
     * arguments, so every caller checks for null before using it.
     */
    private BaseAction baseAction() {
        if (getArguments() != null) {
            return (BaseAction) getArguments().getSerializable(EXTRA_TYPE);
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_movie_editor_voice_choose, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BackTitleBar titleBar = view.findViewById(R.id.title_bar);
        titleBar.setTitle("\u9009\u62e9\u97f3\u9891");
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        // The divider needs a Context to convert 0.5dp to pixels, so it is skipped when the
        // fragment is not attached.
        if (getContext() != null) {
            recyclerView.addItemDecoration(new ColorDividerItemDecoration(OrientationHelper.VERTICAL, DensityUtil.dp2px(getContext(), 0.5f), R.color.color_f2f2f2));
        }
        recyclerView.setHasFixedSize(true);
        adapter = new EmptyRecyclerAdapter();
        adapter.addRegister(new MovieVoiceSelectRegister());
        adapter.addRegister(new MovieVoiceRegister());
        recyclerView.setAdapter(adapter);
        // The callbacks refer to the field mMs, so it must be assigned before connect() runs;
        // after connecting, the scan is asked for the external storage root, and the connection is
        // dropped once the scan reports completion.
        mMs = new MediaScannerConnection(getContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                mMs.scanFile(Environment.getExternalStorageDirectory().getAbsolutePath(), null);
            }

            public void onScanCompleted(String path, Uri uri) {
                mMs.disconnect();
            }
        });
        mMs.connect();
        // Results are delivered on the main thread because the callbacks change the adapter; a
        // null or empty list and a load error both lead to the same empty state.
        RepositoryProvider.getMovieRepository().getLoaclAudios()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<LocalAudioInfo>>bindLoadingAndLife("", false))
                .subscribe(new Consumer<List<LocalAudioInfo>>() {
                    @Override
                    public void accept(List<LocalAudioInfo> infos) throws Exception {
                        if (infos != null && infos.size() > 0) {
                            adapter.cancelEmpty();
                            // Only the four action types checked here carry a voice; for any other
                            // type, or when the voice is null, just the local files are listed.
                            if (baseAction() != null) {
                                if (baseAction() instanceof DialogueNarratorAction) {
                                    if (((DialogueNarratorAction) baseAction()).voice != null) {
                                        adapter.addData(((DialogueNarratorAction) baseAction()).voice);
                                    }
                                } else if (baseAction() instanceof DialogueCharacterAction) {
                                    if (((DialogueCharacterAction) baseAction()).voice != null) {
                                        adapter.addData(((DialogueCharacterAction) baseAction()).voice);
                                    }
                                } else if (baseAction() instanceof SubtitlesDialogueNAction) {
                                    if (((SubtitlesDialogueNAction) baseAction()).voice != null) {
                                        adapter.addData(((SubtitlesDialogueNAction) baseAction()).voice);
                                    }
                                } else if (baseAction() instanceof ChatUserAction) {
                                    if (((ChatUserAction) baseAction()).voice != null) {
                                        adapter.addData(((ChatUserAction) baseAction()).voice);
                                    }
                                }
                            }
                            // The local files are appended after the current voice, so for an
                            // action with a voice and three files the adapter holds four items and
                            // the files sit at positions 1 to 3.
                            adapter.addDataList(infos);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.setEmpty(2, 0, 0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the error is printed and the empty state is shown.
                        throwable.printStackTrace();
                        adapter.setEmpty(2, 0, 0);
                    }
                });
    }

    /**
     * Playback is stopped in onPause, onStop and onDestroyView, so no clip keeps playing once the
     * screen leaves the foreground or its view is torn down.
     */
    @Override
    public void onStop() {
        MovieUtil.stopCurrentVoice(getContext());
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        MovieUtil.stopCurrentVoice(getContext());
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        MovieUtil.stopCurrentVoice(getContext());
        super.onPause();
    }

    /**
     * A null voice means clear: voiceData stays null and is written into the action as is. When no
     * presenter is found, or the action is missing, nothing is changed and the screen stays open.
     */
    private void onClickUseAudio(LocalAudioInfo voice) {
        MoviePresenter presenter = MovieUtil.getMoviePresenter(this);
        if (presenter != null) {
            MovieVoiceData voiceData = null;
            if (voice != null) {
                if (!TextUtils.isEmpty(voice.name)) {
                    // The last dot-separated part is treated as the extension: "a.wav" gives
                    // ["a","wav"] and is rejected, "a.mp3" passes, and a name with no dot gives
                    // one part and is let through. The comparison is case-sensitive, so "a.MP3" is
                    // rejected.
                    String[] names = voice.name.split("\\.");
                    if (names.length > 1 && !names[names.length - 1].equals("mp3")) {
                        ToastUtils.show(R.string.toast_school_video_format_not_mp3);
                        return;
                    }
                }
                // Voice clips are limited to 300 seconds (5 minutes)
                if (voice.duration > 300) {
                    ToastUtils.show(ResourcesUtils.getString(R.string.toast_school_voice_choose_more_than_max_min, 5));
                    return;
                }
                // The remote name is built from a random int; musicUrl holds this name while
                // localUrl keeps the path of the chosen file.
                String url = QiniuUtil.newMovieVoiceFileName(QiniuUtil.newQiniuMovieVoicePath(SecureUtil.getRandomInt()));
                voiceData = new MovieVoiceData();
                voiceData.musicDuration = voice.duration;
                voiceData.musicUrl = url;
                voiceData.localUrl = voice.audioFile.getAbsolutePath();
                voiceData.name = voice.name;
            }
            // Only the field of the action's actual type is set; after that the whole action is
            // passed to the presenter and the screen is closed.
            if (baseAction() != null) {
                if (baseAction() instanceof DialogueCharacterAction) {
                    ((DialogueCharacterAction) baseAction()).voice = voiceData;
                }
                if (baseAction() instanceof DialogueNarratorAction) {
                    ((DialogueNarratorAction) baseAction()).voice = voiceData;
                }
                if (baseAction() instanceof SubtitlesDialogueNAction) {
                    ((SubtitlesDialogueNAction) baseAction()).voice = voiceData;
                }
                if (baseAction() instanceof ChatUserAction) {
                    ((ChatUserAction) baseAction()).voice = voiceData;
                }
                presenter.chooseVoice(baseAction());
                MovieUtil.goBack(getActivity());
            }
        }
    }

    MediaScannerConnection mMs;

    /**
     * index is matched against positions in adapter.getData(): the item at that position gets
     * isPlay true and every other LocalAudioInfo or MovieVoiceData item is reset to false, so only
     * one row shows the pause icon. The full list is then redrawn and the clip is started.
     */
    private void onClickPlay(MovieVoiceData voice, int index) {
        int i = 0;
        for (i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i) instanceof LocalAudioInfo) {
                ((LocalAudioInfo) adapter.getData().get(i)).isPlay = i == index;
            } else if (adapter.getData().get(i) instanceof MovieVoiceData) {
                ((MovieVoiceData) adapter.getData().get(i)).isPlay = i == index;
            }
        }
        adapter.notifyDataSetChanged();
        MovieUtil.playVoice(getContext(), voice);
    }

    /**
     * Clears isPlay on every item, whichever row was tapped, then stops whatever MovieUtil is
     * playing.
     */
    private void onClickStop() {
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i) instanceof LocalAudioInfo) {
                ((LocalAudioInfo) adapter.getData().get(i)).isPlay = false;
            } else if (adapter.getData().get(i) instanceof MovieVoiceData) {
                ((MovieVoiceData) adapter.getData().get(i)).isPlay = false;
            }
        }
        adapter.notifyDataSetChanged();
        MovieUtil.stopCurrentVoice(getContext());
    }

    /**
     * Treats duration as seconds: 7 gives "00:07", 45 gives "00:45", 75 gives "1:15" and 125 gives
     * "2:05". From one minute on, the minutes are not zero-padded.
     */
    private String formatDuration(long duration) {
        if (duration < 10) {
            return "00:0" + duration;
        } else if (duration < 60) {
            return "00:" + duration;
        } else {
            // s is the seconds left over after whole minutes; for 125, s is 5 and duration / 60 is
            // 2.
            long s = duration % 60;
            if (s < 10) {
                return (duration / 60) + ":0" + s;
            } else {
                return (duration / 60) + ":" + s;
            }
        }
    }

    /**
     * Draws the LocalAudioInfo rows; its button uses the file as the new voice.
     */
    class MovieVoiceRegister extends AbsSingleRecyclerRegister<LocalAudioInfo> {
        MovieVoiceRegister() {
            super(R.layout.view_movie_editor_voice);
        }

        @Override
        public Class<? extends LocalAudioInfo> getDataClass() {
            return LocalAudioInfo.class;
        }

        @Override
        public BaseRecyclerHolder<LocalAudioInfo> onCreateHolder(View itemView, int viewType) {
            return new MovieVoiceHolder(itemView, viewType);
        }

        class MovieVoiceHolder extends BaseRecyclerHolder<LocalAudioInfo> {
            TextView name;
            TextView time;
            TextView btn;
            ImageView play;

            MovieVoiceHolder(View itemView, int viewType) {
                super(itemView, viewType);
                name = (TextView) itemView.findViewById(R.id.tv_name);
                time = (TextView) itemView.findViewById(R.id.tv_time);
                btn = (TextView) itemView.findViewById(R.id.btn);
                play = (ImageView) itemView.findViewById(R.id.img_play);
            }

            @Override
            public void setData(final LocalAudioInfo data) {
                super.setData(data);
                name.setText(data.name);
                time.setText(formatDuration(data.duration));
                btn.setText("\u4f7f\u7528");
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickUseAudio(data);
                    }
                });
                if (data.isPlay) {
                    play.setImageResource(R.drawable.btn_zanting);
                } else {
                    play.setImageResource(R.drawable.btn_flash_music_bofang);
                }
                // The icon and the click action both come from data.isPlay, so flipping the flag
                // and redrawing the list is what swaps play and pause.
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.isPlay) {
                            onClickStop();
                        } else {
                            // A temporary MovieVoiceData carrying only the local path is built so
                            // that MovieUtil.playVoice can play a file that has not been chosen
                            // yet.
                            MovieVoiceData voice = new MovieVoiceData();
                            voice.localUrl = data.audioFile.getAbsolutePath();
                            onClickPlay(voice, getAdapterPosition());
                        }
                    }
                });
            }
        }
    }

    /**
     * Draws the row for the action's current voice; its button clears that voice instead of
     * choosing one.
     */
    class MovieVoiceSelectRegister extends AbsSingleRecyclerRegister<MovieVoiceData> {
        MovieVoiceSelectRegister() {
            super(R.layout.view_movie_editor_select_voice);
        }

        @Override
        public Class<? extends MovieVoiceData> getDataClass() {
            return MovieVoiceData.class;
        }

        @Override
        public BaseRecyclerHolder<MovieVoiceData> onCreateHolder(View itemView, int viewType) {
            return new MovieVoiceHolder(itemView, viewType);
        }

        class MovieVoiceHolder extends BaseRecyclerHolder<MovieVoiceData> {
            TextView name;
            TextView time;
            TextView btn;
            ImageView play;

            MovieVoiceHolder(View itemView, int viewType) {
                super(itemView, viewType);
                name = (TextView) itemView.findViewById(R.id.tv_name);
                time = (TextView) itemView.findViewById(R.id.tv_time);
                btn = (TextView) itemView.findViewById(R.id.btn);
                play = (ImageView) itemView.findViewById(R.id.img_play);
            }

            @Override
            public void setData(final MovieVoiceData data) {
                super.setData(data);
                // When the name is empty the row keeps whatever text the layout or a recycled view
                // already shows.
                if (!TPUtil.isStrEmpty(data.name)) {
                    name.setText(data.name);
                }
                time.setText(formatDuration(data.musicDuration));
                btn.setText("\u53d6\u6d88\u4f7f\u7528");
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing null skips the checks and sets the action's voice to null before
                        // the screen closes.
                        onClickUseAudio(null);
                    }
                });
                if (data.isPlay) {
                    play.setImageResource(R.drawable.btn_zanting_pre);
                } else {
                    play.setImageResource(R.drawable.btn_bofang_pre);
                }
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.isPlay) {
                            onClickStop();
                        } else {
                            // The stored voice is played as it is, using the MovieVoiceData
                            // already held by the action.
                            onClickPlay(data, getAdapterPosition());
                        }
                    }
                });
            }
        }
    }
}
