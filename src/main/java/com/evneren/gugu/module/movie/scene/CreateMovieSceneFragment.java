/*
 * A fragment that lets the user build one movie scene from a required background action plus
 * optional music and effect actions, then hands the assembled scene to the movie presenter and
 * navigates back. Picker overlays for background, music and effect are created on first use and
 * added to rlContainer. Their callbacks update both the fragment's action fields and the
 * CreateMovieSceneView preview. A background can also come from a pick-then-crop round trip that
 * uploads the cropped file, or, for free scenes, from a custom editor whose result arrives on a
 * presenter stream tagged with CUSTOM_TAG_EDIT_FREE_SCENE_BG. Scene type and the four action
 * fields go into the saved-state bundle and are read back in onViewCreated before the preview is
 * built.
 */
package com.evneren.gugu.module.movie.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.create.BgMusicView;
import com.evneren.gugu.module.movie.create.EffectView;
import com.evneren.gugu.module.movie.data.MovieFlashEntity;
import com.evneren.gugu.module.movie.data.MovieMusicData;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.BgBlockAction;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.data.action.PicResAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.module.movie.data.scene.DialogueScene;
import com.evneren.gugu.module.movie.data.scene.SubtitleScene;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateMovieSceneFragment extends BaseFragment implements CreateMovieSceneView.Listener {
    /**
     * Derived as one above the choose request code tested in onActivityResult2 (46050 + 1 =
     * 46051), so the pick step and the crop step of the background flow return to different
     * branches.
     */
    private static final int REQUEST_CODE_CROP_IMAGE_BACKGROUND = 46050 + 1;

    /**
     * Bundle keys shared by onSaveInstanceState and onViewCreated; the scene type uses the literal
     * "extra_type" key instead of a constant.
     */
    private static final String EXTRA_LAST_MUSIC = "extra_last_music";
    private static final String EXTRA_BG = "extra_bg";
    private static final String EXTRA_MUSIC = "extra_music";
    private static final String EXTRA_EFFECT = "extra_effect";
    /**
     * Sent with editActionCustomBg and compared in the onCreate subscription, so only editor
     * results started by this fragment's free-scene background edit are applied.
     */
    private static final String CUSTOM_TAG_EDIT_FREE_SCENE_BG = "edit_free_scene_bg";
    /**
     * Values tested in this class are "scene_dialogue", "scene_free" and "scene_subtitle"; with
     * any other value doSubmit builds no scene but still navigates back.
     */
    private String sceneType;
    /**
     * Music carried over from the previous scene; it seeds the preview and decides whether
     * clearing music stores an explicit empty MusicAction.
     */
    private MusicAction lastMusicAction;

    /**
     * User choices for this scene; bgAction must be set before the music or effect pickers open
     * and before doSubmit builds anything.
     */
    private MusicAction musicAction;
    private BaseAction bgAction;
    private PicResAction effectAction;

    private CreateMovieSceneView createSceneView;
    private ViewGroup rlContainer;
    private ViewGroup flContent;

    private SelectBgActionView selectBackgroundView;
    private BgMusicView selectMusicView;
    private EffectView selectEffectView;
    private CommandDialog commandDialog;
    /**
     * Set when the user confirms leaving or submits, after which onBackPress no longer shows the
     * exit dialog.
     */
    private boolean isForceExit = false;

    /**
     * Fields are set directly rather than through arguments, so after recreation only what
     * onSaveInstanceState wrote survives, and onViewCreated reads it back.
     */
    public static CreateMovieSceneFragment newInstance(@Nullable MusicAction lastMusic, @NonNull String type) {
        CreateMovieSceneFragment fragment = new CreateMovieSceneFragment();
        fragment.lastMusicAction = lastMusic;
        fragment.sceneType = type;
        return fragment;
    }

    /**
     * Preselecting a background means the preview shows it at once and the music and effect
     * pickers open without the please-add-background toast.
     */
    public static CreateMovieSceneFragment newInstance(@Nullable MusicAction lastMusic, BaseAction bg, @NonNull String type) {
        CreateMovieSceneFragment fragment = newInstance(lastMusic, type);
        fragment.bgAction = bg;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The subscription is bound to the fragment lifecycle and may deliver before the view
        // exists; bgAction is still updated then, and onViewCreated passes it to the preview when
        // no saved state replaces it.
        super.onCreate(savedInstanceState);
        MoviePresenter presenter = MovieUtil.getMoviePresenter(getActivity());
        if (presenter != null) {
            presenter.subscribeCustomActionEditor()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<Pair<BaseAction, String>>bindToLifecycle())
                    .subscribe(new Consumer<Pair<BaseAction, String>>() {
                        @Override
                        public void accept(Pair<BaseAction, String> pair) {
                            // Both the tag and the action type must match; other editors' results
                            // on the same stream, and non-block actions, are ignored.
                            if (CUSTOM_TAG_EDIT_FREE_SCENE_BG.equals(pair.second) && pair.first instanceof BgBlockAction) {
                                bgAction = pair.first;
                                if (createSceneView != null) {
                                    createSceneView.setBackgroundAction(bgAction);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The type is written even when null, while each action is written only when set, so
        // absent keys read back as null on restore.
        outState.putString("extra_type", sceneType);
        if (lastMusicAction != null) {
            outState.putSerializable(EXTRA_LAST_MUSIC, lastMusicAction);
        }
        if (bgAction != null) {
            outState.putSerializable(EXTRA_BG, bgAction);
        }
        if (musicAction != null) {
            outState.putSerializable(EXTRA_MUSIC, musicAction);
        }
        if (effectAction != null) {
            outState.putSerializable(EXTRA_EFFECT, effectAction);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the scene editor view is created and added into fl_content
        // in onViewCreated.
        View view = inflater.inflate(R.layout.movie_create_scene_dialogue, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restored values replace the fields before any of them reach the preview below; a missing
        // key yields null, matching a choice never made.
        if (savedInstanceState != null) {
            sceneType = savedInstanceState.getString("extra_type");
            lastMusicAction = (MusicAction) savedInstanceState.getSerializable(EXTRA_LAST_MUSIC);
            bgAction = (BaseAction) savedInstanceState.getSerializable(EXTRA_BG);
            musicAction = (MusicAction) savedInstanceState.getSerializable(EXTRA_MUSIC);
            effectAction = (PicResAction) savedInstanceState.getSerializable(EXTRA_EFFECT);
        }
        ImageActionTitleBar titleBar = (ImageActionTitleBar) view.findViewById(R.id.title_bar);
        titleBar.addImageButton(R.drawable.icon_right_44, ContextCompat.getColor(AppUtils.getApplication(), R.color.color_222222), new ImageActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap arriving too soon after the first is dropped, so one confirm cannot
                // submit the scene twice.
                if (TPUtil.isFastClick500()) {
                    return;
                }
                doSubmit();
            }
        });
        rlContainer = (ViewGroup) view.findViewById(R.id.rl_container);
        flContent = (ViewGroup) view.findViewById(R.id.fl_content);

        // A clickable view consumes touches, so taps landing on the container do not fall through
        // to views beneath it.
        rlContainer.setClickable(true);
        rlContainer.setFocusable(true);

        createSceneView = new CreateMovieSceneView(view.getContext());
        // Subtitle scenes get the effect entry disabled; every other type enables it.
        if ("scene_subtitle".equals(sceneType)) {
            createSceneView.setEffectEnable(false);
        } else {
            createSceneView.setEffectEnable(true);
        }
        // The view starts with a restored musicAction when one exists, otherwise with the previous
        // scene's music.
        createSceneView.setMusicAction(musicAction != null ? musicAction : lastMusicAction);
        createSceneView.setEffectAction(effectAction);
        createSceneView.setBackgroundAction(bgAction);
        createSceneView.setListener(this);

        flContent.addView(createSceneView);
    }

    @Override
    public boolean onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Image-choose result: only the first returned file is used, and it is sent to crop at
        // 750x1334 with REQUEST_CODE_CROP_IMAGE_BACKGROUND so the crop result reaches the next
        // branch; a null or empty list does nothing, yet the code is still reported handled.
        if (requestCode == 46050) {
            ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
                @Override
                public void onResult(List<File> images) {
                    if (images != null && !images.isEmpty()) {
                        final File image = images.get(0);
                        // Crop opens only when the fragment's context is an Activity, because
                        // ContextProxy is built from that Activity; the launch runs 70 ms later
                        // through a post on rlContainer.
                        if (getContext() instanceof Activity) {
                            rlContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ImageOperateHelper.openCrop(new ContextProxy((Activity) getContext()), image, 750, 1334, REQUEST_CODE_CROP_IMAGE_BACKGROUND);
                                }
                            }, 70);
                        }
                    }
                }
            });
            return true;
        } else if (requestCode == REQUEST_CODE_CROP_IMAGE_BACKGROUND) {
            // When the crop output is missing nothing is uploaded and bgAction keeps its value;
            // the branch still returns true.
            File cropFile = ImageOperateHelper.getCropOutput(data);
            if (FileUtils.exists(cropFile)) {
                // The crop is moved under the server directory with a name built from a random int
                // before upload, so the uploaded file lives at that new path.
                File thumbFile = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.newQiniuMovieCustomTitlePath(QiniuUtil.newMovieCustomResTitleFileName(SecureUtil.getRandomInt())));
                FileUtils.rename(cropFile, thumbFile);
                // Upload runs with a loading indicator bound to the fragment's life; on success
                // the URL in the pair's first slot becomes a BgBlockAction with a fixed label, the
                // background picker closes if it was built, and the preview refreshes; on failure
                // the error is logged and shown as a toast.
                ImageUploadManager.upload(thumbFile, UploadConfig.fromGlobalSettings())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindLoadingAndLife(AppUtils.getApplication().getString(R.string.creation_msg_loading), false))
                        .subscribe(new Consumer<Pair<String, ImageSize>>() {
                            @Override
                            public void accept(Pair<String, ImageSize> imageRes) {
                                String picUrl = imageRes.first;
                                bgAction = new BgBlockAction("相册背景", picUrl);
                                if (selectBackgroundView != null) {
                                    selectBackgroundView.close();
                                }
                                createSceneView.setBackgroundAction(bgAction);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                LogUtils.e(e);
                                ToastUtils.show(ExceptionUtils.getDescription(e));
                            }
                        });
            }
            return true;
        }
        // Request codes other than the two above go to the base class.
        return super.onActivityResult2(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPress() {
        // Open overlays close before anything else, checked in the order background, music,
        // effect; each counts only while attached to a parent and visible.
        if (selectBackgroundView != null && selectBackgroundView.getParent() != null && selectBackgroundView.getVisibility() == View.VISIBLE) {
            selectBackgroundView.close();
            return true;
        }
        if (selectMusicView != null && selectMusicView.getParent() != null && selectMusicView.getVisibility() == View.VISIBLE) {
            selectMusicView.close();
            return true;
        }
        if (selectEffectView != null && selectEffectView.getParent() != null && selectEffectView.getVisibility() == View.VISIBLE) {
            selectEffectView.close();
            return true;
        }
        // Confirmation appears only when the user picked something in this fragment;
        // lastMusicAction alone does not count.
        if (!isForceExit && (bgAction != null || musicAction != null || effectAction != null)) {
            // The dialog and its listener are built once and reused; its listener reacts only to
            // ExitCreateSceneCommand, where accepting sets isForceExit and navigates back.
            if (commandDialog == null && getActivity() != null) {
                commandDialog = new CommandDialog(getActivity());
                commandDialog.setOnCommandListener(new OnCommandListener() {
                    @Override
                    public void onRejectConfirmCommand(ConfirmCommand command) {
                        if (command instanceof ExitCreateSceneCommand) {
                            isForceExit = false;
                        }
                    }

                    @Override
                    public void onAcceptConfirmCommand(ConfirmCommand command) {
                        if (command instanceof ExitCreateSceneCommand) {
                            isForceExit = true;
                            MovieUtil.goBack(getActivity());
                        }
                    }
                });
            }
            // A fresh command is set on every press before showing; with no Activity the dialog
            // cannot exist and false is returned.
            if (commandDialog != null) {
                commandDialog.setCommand(new ExitCreateSceneCommand());
                commandDialog.show();
                return true;
            }
            return false;
        }
        return super.onBackPress();
    }

    @Override
    public void onSelectBackground() {
        KeyboardUtils.hide(getActivity());
        // Free scenes edit the background through the presenter's custom editor, and only when the
        // current background is a BgBlockAction; the result returns through the onCreate
        // subscription rather than here.
        if ("scene_free".equals(sceneType)) {
            MoviePresenter mp = MovieUtil.getMoviePresenter(getActivity());
            if (mp != null && bgAction != null && bgAction instanceof BgBlockAction) {
                mp.editActionCustomBg(bgAction.actionId, bgAction.name, ((BgBlockAction) bgAction).blockJsonUrl, CUSTOM_TAG_EDIT_FREE_SCENE_BG);
            }
        } else {
            // The picker is built once and reused; it is added only while detached, because adding
            // a view that already has a parent throws IllegalStateException, and update()
            // refreshes it on each open.
            if (selectBackgroundView == null) {
                selectBackgroundView = new SelectBgActionView(getActivity());
                selectBackgroundView.setListener(new OnResultCallback<BaseAction>() {
                    @Override
                    public void onResult(BaseAction res) {
                        bgAction = res;
                        createSceneView.setBackgroundAction(bgAction);
                    }
                });
            }
            if (selectBackgroundView.getParent() == null) {
                rlContainer.addView(selectBackgroundView);
            }
            selectBackgroundView.setVisibility(View.VISIBLE);
            selectBackgroundView.update();
        }
    }

    @Override
    public void onSelectMusic() {
        if (bgAction == null) {
            ToastUtils.show(R.string.movie_toast_please_add_bg);
            return;
        }
        KeyboardUtils.hide(getActivity());
        if (selectMusicView == null) {
            selectMusicView = new BgMusicView(getActivity());
            selectMusicView.setTitle(ResourcesUtils.getString(R.string.movie_title_scene_music));
            selectMusicView.setListener(new OnResultCallback<MovieMusicData>() {
                @Override
                public void onResult(@Nullable MovieMusicData res) {
                    // A chosen track becomes a MusicAction with order 1 and a random id. When
                    // music is cleared while the previous scene had music with both an id and a
                    // URL, an empty MusicAction with order -1 and no res is stored instead of
                    // null, so doSubmit adds it to the scene; otherwise the field stays null.
                    if (res != null) {
                        musicAction = new MusicAction();
                        musicAction.order = 1;
                        musicAction.actionId = SecureUtil.getRandomInt();
                        musicAction.name = res.musicName;
                        musicAction.res = res;
                        AnalyticsUtil.trackEvent("xqb94");
                    } else {
                        musicAction = null;
                        if (lastMusicAction != null && !TextUtils.isEmpty(lastMusicAction.actionId) && lastMusicAction.res != null && !TextUtils.isEmpty(lastMusicAction.res.musicUrl)) {
                            musicAction = new MusicAction();
                            musicAction.order = -1;
                            musicAction.actionId = SecureUtil.getRandomInt();
                            musicAction.name = "";
                            musicAction.thumb = "";
                            musicAction.res = null;
                        }
                    }
                    createSceneView.setMusicAction(musicAction);
                }
            });
        }
        if (selectMusicView.getParent() == null) {
            rlContainer.addView(selectMusicView);
        }
        // The picker marks as current this fragment's own music, or nothing for the order -1
        // clearing entry whose res is null, else the previous scene's music when it has an id,
        // else nothing.
        if (musicAction != null) {
            if (musicAction.res != null) {
                selectMusicView.setCurrentUseMusic(musicAction.res);
            } else {
                selectMusicView.setCurrentUseMusic((MovieMusicData) null);
            }
        } else if (lastMusicAction != null && !TextUtils.isEmpty(lastMusicAction.actionId)) {
            selectMusicView.setCurrentUseMusic(lastMusicAction.res);
        } else {
            selectMusicView.setCurrentUseMusic((MovieMusicData) null);
        }
        selectMusicView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectEffect() {
        if (bgAction == null) {
            ToastUtils.show(R.string.movie_toast_please_add_bg);
            return;
        }
        KeyboardUtils.hide(getActivity());
        if (selectEffectView == null) {
            selectEffectView = new EffectView(getActivity());
            selectEffectView.setTitle(ResourcesUtils.getString(R.string.movie_title_scene_effect));
            selectEffectView.setListener(new EffectView.Listener() {
                @Override
                public void onSelected(String title, String picUrl, List<MovieFlashEntity> list) {
                    // A null list clears the effect; any list, even an empty one, builds a
                    // PicResAction with order 2 and a random id.
                    if (list == null) {
                        effectAction = null;
                    } else {
                        effectAction = new PicResAction();
                        effectAction.order = 2;
                        effectAction.actionId = SecureUtil.getRandomInt();
                        effectAction.name = title;
                        effectAction.thumb = picUrl;
                        effectAction.entities = list;
                        AnalyticsUtil.trackEvent("xqb95");
                    }
                    createSceneView.setEffectAction(effectAction);
                }
            });
        }
        if (selectEffectView.getParent() == null) {
            rlContainer.addView(selectEffectView);
        }
        // The picker marks the entities of the current effect, or none when no effect is set.
        selectEffectView.setCurrentUseEffect(effectAction != null ? effectAction.entities : null);
        selectEffectView.setVisibility(View.VISIBLE);
    }

    private void doSubmit() {
        // Background is mandatory; without it the user stays here and nothing is sent.
        if (bgAction == null) {
            ToastUtils.show(R.string.movie_tips_bg_can_not_empty);
            return;
        }
        MoviePresenter presenter = MovieUtil.getMoviePresenter(this);

        if (presenter != null) {
            BaseScene baseScene = null;
            // Dialogue and free scenes both become DialogueScene; subtitle becomes SubtitleScene;
            // any other type leaves baseScene null and nothing is sent.
            if ("scene_dialogue".equals(sceneType) || "scene_free".equals(sceneType)) {
                baseScene = new DialogueScene();
            } else if ("scene_subtitle".equals(sceneType)) {
                baseScene = new SubtitleScene();
            }
            if (baseScene != null) {
                // Actions go in the order background, music, effect; only the music action is also
                // stored as the scene's lastMusicAction, so the next scene can carry it over.
                baseScene.actions = new ArrayList<>();
                baseScene.actions.add(bgAction);
                if (musicAction != null) {
                    baseScene.actions.add(musicAction);
                    baseScene.lastMusicAction = musicAction;
                } else {
                    musicAction = null;
                }
                if (effectAction != null) {
                    baseScene.actions.add(effectAction);
                }
                presenter.doneCreateScene(baseScene);
            }
        }

        // Reached even when the presenter is missing or no scene was built; setting the flag first
        // lets later back presses skip the exit dialog.
        isForceExit = true;
        MovieUtil.goBack(getActivity());
    }


    @Nullable
    @Override
    public String getPageName() {
        return "mjbjcjbj";
    }
}
