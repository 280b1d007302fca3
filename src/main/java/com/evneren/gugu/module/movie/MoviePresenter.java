/*
 * Routes the movie screens that run inside MovieActivity. The static launchers put a mode constant
 * and ids into an Intent and start MovieActivity, and onCreate reads that mode back to choose the
 * first fragment. Every launcher that asks for a result uses request code 1005, except cover
 * editing, which uses 1026; the two static result handlers check for those codes. Fragments opened
 * later share state through this presenter: the three models held by its setters, and five
 * PublishSubjects that pass a choice from a child fragment (style, custom action, new scene,
 * voice, back video) to its subscribers.
 */
package com.evneren.gugu.module.movie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.module.movie.cover.EditMovieCoverFragment;
import com.evneren.gugu.module.movie.create.MovieStyleFragment;
import com.evneren.gugu.module.movie.custom.CustomActionFragment;
import com.evneren.gugu.module.movie.data.EditMovieCoverData;
import com.evneren.gugu.module.movie.data.MovieCoverJson;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.module.movie.editor.EditMovieModel;
import com.evneren.gugu.module.movie.editor.MovieEditorFragment;
import com.evneren.gugu.module.movie.editor.PublishMovieFragment;
import com.evneren.gugu.module.movie.read.PreviewMovieModel;
import com.evneren.gugu.module.movie.read.ReadMovieModel;
import com.evneren.gugu.module.movie.read.cover.MovieCoverFragment;
import com.evneren.gugu.module.movie.read.player.MoviePlayFragment;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class MoviePresenter extends MvpPresenter<MovieView> {
    /**
     * Values of the "extra_mode" Intent extra. onCreate switches on them. Any other value,
     * including the -1 used when the extra is missing, shows an error toast and finishes the
     * screen.
     */
    public static final int MODE_READ_SINGLE_MOVIE = 3;
    private static final int MODE_READ_SERIALS = 2;
    private static final int MODE_CREATE_SINGLE_MOVIE = 5;
    private static final int MODE_CREATE_SINGLE_MOVIE_NEW = 51;
    private static final int MODE_RESTORE_EDIT_SINGLE_MOVIE = 6;
    private static final int MODE_EDIT_SINGLE_MOVIE = 4;
    private static final int MODE_EDIT_COVER = 7;
    private static final int MODE_PREVIEW_COVER_EFFECT = 9;
    private EditMovieModel editMovieModel;
    private ReadMovieModel readMovieModel;
    private PreviewMovieModel previewMovieModel;
    /**
     * A PublishSubject emits only to observers that are subscribed when onNext runs, so a choice
     * made before a fragment subscribes is lost and is not replayed later.
     */
    private PublishSubject<MovieStyleDetail> movieStylePublishSubject = PublishSubject.create();
    private PublishSubject<Pair<BaseAction, String>> customActionSubject =  PublishSubject.create();
    private PublishSubject<BaseScene> createSceneSubject = PublishSubject.create();
    private PublishSubject<BaseAction> chooseVoiceSubject = PublishSubject.create();
    private PublishSubject<BaseScene> backVideoSubject = PublishSubject.create();

    public MoviePresenter(@NonNull MovieView view) {
        super(view);
    }

    /**
     * Wraps the plain Context in a ContextProxy and delegates, so both overloads build the same
     * Intent.
     */
    public static void readMovieSerials(Context context, String id) {
        readMovieSerials(new ContextProxy(context), id);
    }

    /**
     * With CLEAR_TOP plus SINGLE_TOP, an existing MovieActivity in the task gets the new Intent
     * through onNewIntent instead of a second instance being created; onNewIntent below reruns the
     * mode switch for that Intent.
     */
    public static void readMovieSerials(ContextProxy proxy, String id) {
        Intent intent = new Intent(proxy.getContext(), MovieActivity.class);
        intent.putExtra("extra_mode", MODE_READ_SERIALS);
        intent.putExtra("extra_serial_id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        proxy.startActivityForResultFroce(intent, 1005);
    }

    /**
     * Defaults to showOpenSerials false and showAuthor true.
     */
    public static void readMovieSingle(ContextProxy proxy, String id) {
        readMovieSingle(proxy, id, false, true);
    }

    public static void readMovieSingle(Context context, String id, boolean showOpenSerials) {
        readMovieSingle(new ContextProxy(context), id, showOpenSerials, true);
    }

    /**
     * "extra_boolean" false marks an ordinary read. The profession-comment launcher sets it to
     * true, and onCreate passes it on as isProfessionComment.
     */
    public static void readMovieSingle(ContextProxy proxy, String id, boolean showOpenSerials, boolean showAuthor) {
        Intent intent = new Intent(proxy.getContext(), MovieActivity.class);
        intent.putExtra("extra_mode", MODE_READ_SINGLE_MOVIE);
        intent.putExtra("extra_boolean", false);
        intent.putExtra("extra_id", id);
        intent.putExtra("extra_show_open_serials", showOpenSerials);
        intent.putExtra("extra_show_author", showAuthor);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        proxy.startActivityForResultFroce(intent, 1005);
    }

    /**
     * Omits the two show flags, so onCreate falls back to showOpenSerials false and showAuthor
     * true.
     */
    public static void readMovieSingleForProfessionComment(ContextProxy proxy, String id) {
        Intent intent = new Intent(proxy.getContext(), MovieActivity.class);
        intent.putExtra("extra_mode", MODE_READ_SINGLE_MOVIE);
        intent.putExtra("extra_boolean", true);
        intent.putExtra("extra_id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        proxy.startActivityForResultFroce(intent, 1005);
    }

    /**
     * Opens the editor on an existing movie by id; onCreate maps this mode to
     * MovieEditorFragment.newInstance(id).
     */
    public static void editMovieSingle(ContextProxy proxy, String id) {
        Intent intent = new Intent(proxy.getContext(), MovieActivity.class);
        intent.putExtra("extra_mode", MODE_EDIT_SINGLE_MOVIE);
        intent.putExtra("extra_id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        proxy.startActivityForResultFroce(intent, 1005);
    }

    /**
     * The extras are read back with getSerializableExtra, so both objects travel as Serializable.
     * Only an Activity context can receive a result, so a non-Activity context starts the screen
     * plainly, and no 1005 result comes back.
     */
    public static void previewMovieCover(Context context, MovieCoverJson json, MovieStyleDetail data) {
        Intent intent = new Intent(context, MovieActivity.class);
        intent.putExtra("extra_mode", MODE_PREVIEW_COVER_EFFECT);
        intent.putExtra("extra_data", json);
        intent.putExtra("extra_sub_data", data);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (context instanceof Activity) {
            IntentUtil.startActivityFroResultWithAnim((Activity) context, intent, 1005);
        } else {
            IntentUtil.startActivity(context, intent);
        }
    }

    /**
     * Carries no id. onCreate opens MovieEditorFragment.newInstance() with no arguments for this
     * mode.
     */
    public static void restoreEditMovieSingle(Context context) {
        Intent intent = new Intent(context, MovieActivity.class);
        intent.putExtra("extra_mode", MODE_RESTORE_EDIT_SINGLE_MOVIE);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (context instanceof Activity) {
            IntentUtil.startActivityFroResultWithAnim((Activity) context, intent, 1005);
        } else {
            IntentUtil.startActivity(context, intent);
        }
    }

    /**
     * Same Intent as the ContextProxy overload below. It differs only in how it starts the screen:
     * animated for-result from an Activity, a plain start otherwise.
     */
    public static void createMovieSingle(Context context, String serialId) {
        Intent intent = new Intent(context, MovieActivity.class);
        intent.putExtra("extra_mode", MODE_CREATE_SINGLE_MOVIE);
        intent.putExtra("extra_serial_id", serialId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (context instanceof Activity) {
            IntentUtil.startActivityFroResultWithAnim((Activity) context, intent, 1005);
        } else {
            IntentUtil.startActivity(context, intent);
        }
    }

    /**
     * Starts through proxy.startActivityForResult, while the read and edit launchers use
     * startActivityForResultFroce.
     */
    public static void createMovieSingle(ContextProxy proxy, String serialId) {
        Intent intent = new Intent(proxy.getContext(), MovieActivity.class);
        intent.putExtra("extra_mode", MODE_CREATE_SINGLE_MOVIE);
        intent.putExtra("extra_serial_id", serialId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        proxy.startActivityForResult(intent, 1005);
    }

    /**
     * Differs from createMovieSingle only in the mode. onCreate turns this mode into
     * newInstanceToCreate(serialId, true), and the other into newInstanceToCreate(serialId,
     * false).
     */
    public static void createMovieSingleWithSerial(ContextProxy proxy, String serialId) {
        Intent intent = new Intent(proxy.getContext(), MovieActivity.class);
        intent.putExtra("extra_mode", MODE_CREATE_SINGLE_MOVIE_NEW);
        intent.putExtra("extra_serial_id", serialId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        proxy.startActivityForResult(intent, 1005);
    }

    /**
     * Returns true only when the callback is non-null, the request code is 1005 and the result is
     * RESULT_OK; the data Intent is ignored. A null callback returns false before the codes are
     * checked, even for a matching result. Example: requestCode 1026 with RESULT_OK returns false
     * and is left for onHandleMovieCoverResult.
     */
    public static boolean handleCreateOnResult(int requestCode, int resultCode,
                                  Intent data, OnResultCallback<Boolean> callback) {
        if (callback == null) {
            return false;
        }
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            callback.onResult(true);
            return true;
        }
        return false;
    }

    /**
     * Unlike the other launchers, this sets no CLEAR_TOP or SINGLE_TOP flags. It uses request code
     * 1026, and the edited cover must come back under "extra_data" for onHandleMovieCoverResult to
     * accept it.
     */
    public static void editMovieCover(ContextProxy proxy, EditMovieCoverData data, String name) {
        Intent intent = new Intent(proxy.getContext(), MovieActivity.class);
        intent.putExtra("extra_mode", MODE_EDIT_COVER);
        intent.putExtra("extra_data", data);
        intent.putExtra("extra_name", name);
        proxy.startActivityForResult(intent, 1026);
    }

    /**
     * Consumes the result only if the request code is 1026, the result is RESULT_OK, the data is
     * non-null, the "extra_data" extra is present and the callback is non-null; any other case
     * returns false. The extra is cast directly, so the returning screen must store an
     * EditMovieCoverData there.
     */
    public static boolean onHandleMovieCoverResult(int requestCode, int resultCode,
                            Intent data, OnResultCallback<EditMovieCoverData> callback) {
        if (requestCode == 1026 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                EditMovieCoverData editMovieCoverData = (EditMovieCoverData) data.getSerializableExtra("extra_data");
                if (editMovieCoverData != null && callback != null) {
                    callback.onResult(editMovieCoverData);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * All three extras are read up front; depending on the mode, serialId or id may be null. A
     * fragment is placed only when savedInstanceState is null. On recreation nothing is replaced,
     * so the fragments the system restores stay as they were.
     */
    public void onCreate(Intent intent, Bundle savedInstanceState) {
        int mode = intent.getIntExtra("extra_mode", -1);
        String serialId = intent.getStringExtra("extra_serial_id");
        String id = intent.getStringExtra("extra_id");
        if (savedInstanceState == null) {
            switch (mode) {
                case MODE_PREVIEW_COVER_EFFECT:
                    MovieCoverJson movieCoverJson = (MovieCoverJson) intent.getSerializableExtra("extra_data");
                    MovieStyleDetail styleDetail = (MovieStyleDetail) intent.getSerializableExtra("extra_sub_data");
                    getView().replaceFragment(MovieCoverFragment.newPreviewMovieCoverFragment(movieCoverJson, styleDetail));
                    break;
                case MODE_CREATE_SINGLE_MOVIE:
                    getView().replaceFragment(MovieEditorFragment.newInstanceToCreate(serialId, false));
                    break;
                case MODE_CREATE_SINGLE_MOVIE_NEW:
                    getView().replaceFragment(MovieEditorFragment.newInstanceToCreate(serialId, true));
                    break;
                case MODE_READ_SERIALS:
                    getView().replaceFragment(MovieCoverFragment.newPlayMovieSerialCoverFragment(serialId));
                    break;
                case MODE_READ_SINGLE_MOVIE:
                    // These defaults match readMovieSingleForProfessionComment, which sets neither
                    // show flag.
                    boolean isProfessionComment = intent.getBooleanExtra("extra_boolean", false);
                    boolean openSerials = intent.getBooleanExtra("extra_show_open_serials", false);
                    boolean showAuthor = intent.getBooleanExtra("extra_show_author", true);
                    getView().replaceFragment(MovieCoverFragment.newPlayMovieSingleCoverFragment(id, isProfessionComment, openSerials, showAuthor));
                    break;
                case MODE_EDIT_SINGLE_MOVIE:
                    getView().replaceFragment(MovieEditorFragment.newInstance(id));
                    break;
                case MODE_RESTORE_EDIT_SINGLE_MOVIE:
                    getView().replaceFragment(MovieEditorFragment.newInstance());
                    break;
                case MODE_EDIT_COVER:
                    EditMovieCoverData coverData = (EditMovieCoverData) intent.getSerializableExtra("extra_data");
                    String name = intent.getStringExtra("extra_name");
                    getView().replaceFragment(EditMovieCoverFragment.editMovieCover(coverData, name));
                    break;
                // Reached for an unknown mode or a missing "extra_mode" (-1).
                default:
                    ToastUtils.show(R.string.gugu_data_init_error);
                    getView().finish();
                    break;
            }
        }
    }

    /**
     * Passing a null bundle forces the switch to run, so the current fragment is replaced by the
     * one for the new Intent's mode.
     */
    public void onNewIntent(Intent intent) {
        onCreate(intent, null);
    }

    /**
     * The models start as null and stay null until a setter is called; in this class only
     * previewMovieModel is set, by previewMovieSingle.
     */
    public EditMovieModel getEditMovieModel() {
        return editMovieModel;
    }

    public void setEditMovieModel(EditMovieModel editMovieModel) {
        this.editMovieModel = editMovieModel;
    }

    public ReadMovieModel getReadMovieModel() {
        return readMovieModel;
    }

    public void setReadMovieModel(ReadMovieModel readMovieModel) {
        this.readMovieModel = readMovieModel;
    }

    public PreviewMovieModel getPreviewMovieModel() {
        return previewMovieModel;
    }

    public void setPreviewMovieModel(PreviewMovieModel previewMovieModel) {
        this.previewMovieModel = previewMovieModel;
    }

    /**
     * Shows the style picker over the hidden current fragment. A pick reaches subscribers of
     * subscribeChooseMovieStyle through chooseMovieStyle.
     */
    public void showChooseMovieStyle(@NonNull WorksType type, @Nullable String action) {
        getView().addFragmentAfterHideCurrentFragment(MovieStyleFragment.newInstance(type, action));
    }

    /**
     * Hands out the subject itself rather than a read-only Observable, so holders can both
     * subscribe and emit.
     */
    public PublishSubject<MovieStyleDetail> subscribeChooseMovieStyle() {
        return movieStylePublishSubject;
    }

    public void chooseMovieStyle(MovieStyleDetail style) {
        movieStylePublishSubject.onNext(style);
    }

    /**
     * Opens the serial editor first, then sets RESULT_OK and finishes. A caller that started this
     * screen with code 1005 then sees handleCreateOnResult report true.
     */
    public void startEditMovieSerial(String serialId) {
        MovieSerialActivity.edit(new ContextProxy(getView().getContext()), serialId);
        getView().setResult(Activity.RESULT_OK);
        getView().finish();
    }

    /**
     * Opens a CustomActionFragment over the current one. The edited action returns to subscribers
     * of subscribeCustomActionEditor through doneEditCustomAction.
     */
    public void createCustomBg(String type) {
        getView().addFragmentAfterHideCurrentFragment(CustomActionFragment.createCustomBg(type));
    }

    public void createFreeSceneBg(String voice) {
        getView().addFragmentAfterHideCurrentFragment(CustomActionFragment.createFreeSceneBg(voice));
    }

    public void editCustomBg(String id, String backgroundUrl, String resId, String lastFile) {
        getView().addFragmentAfterHideCurrentFragment(CustomActionFragment.editCustomBg(id, backgroundUrl, resId, lastFile));
    }

    public void editActionCustomBg(String type, String url, String resId, String lastFile) {
        getView().addFragmentAfterHideCurrentFragment(CustomActionFragment.editActionCustomBg(type, url, resId, lastFile));
    }

    public void createCustomHappening(String type) {
        getView().addFragmentAfterHideCurrentFragment(CustomActionFragment.createCustomHappening(type));
    }

    public void editCustomHappening(String id, String url, String resId, String lastFile) {
        getView().addFragmentAfterHideCurrentFragment(CustomActionFragment.editCustomHappening(id, url, resId, lastFile));
    }

    public void editActionCustomHappening(String type, String url, String resId, String lastFile) {
        getView().addFragmentAfterHideCurrentFragment(CustomActionFragment.editActionCustomHappening(type, url, resId, lastFile));
    }

    public PublishSubject<Pair<BaseAction, String>> subscribeCustomActionEditor() {
        return customActionSubject;
    }

    /**
     * Uses "default" as the pair's second value when no parameter is given.
     */
    public void doneEditCustomAction(BaseAction action) {
        doneEditCustomAction(action, "default");
    }

    /**
     * Subscribers get the action and its parameter as one Pair, in a single emission.
     */
    public void doneEditCustomAction(BaseAction action, String param) {
        customActionSubject.onNext(Pair.create(action, param));
    }

    /**
     * Uses replaceFragment, not the hide-and-add call, so the current fragment is not kept
     * underneath the editor.
     */
    public void editMovieAndCloseCurrentFragment(String serialId) {
        getView().replaceFragment(MovieEditorFragment.newInstance(serialId));
    }

    public void publishMovieSingle(boolean isNewMode, boolean isSerialMode) {
        getView().addFragmentAfterHideCurrentFragment(PublishMovieFragment.newInstance(isNewMode, isSerialMode));
    }

    public void previewCover(MovieCoverJson coverJson, MovieStyleDetail styleDetail) {
        getView().addFragmentAfterHideCurrentFragment(MovieCoverFragment
                .newPreviewMovieCoverFragment(coverJson, styleDetail));
    }

    /**
     * The model is stored before the fragment is added, so getPreviewMovieModel already returns it
     * when the new play fragment starts.
     */
    public void previewMovieSingle(@NonNull PreviewMovieModel previewMovieModel) {
        setPreviewMovieModel(previewMovieModel);
        getView().addFragmentAfterHideCurrentFragment(MoviePlayFragment.newPreviewMoviePlayFragment());
    }

    /**
     * Stores the model the same way, but adds the fragment with the view's addFragmentFragment
     * instead of the hide-then-add call.
     */
    public void previewMovieSingle2(@NonNull PreviewMovieModel previewMovieModel) {
        setPreviewMovieModel(previewMovieModel);
        getView().addFragmentFragment(MoviePlayFragment.newPreviewMoviePlayFragment());
    }

    /**
     * Hands the preview model straight to the cover fragment; it does not store it through
     * setPreviewMovieModel.
     */
    public void previewCoverWithSingle(MovieCoverJson json, MovieStyleDetail data, PreviewMovieModel m) {
        getView().addFragmentAfterHideCurrentFragment(MovieCoverFragment
                .newPreviewMovieCoverWithSingleFragment(json, data, m));
    }

    /**
     * Builds a preview model from a single scene and optional music, then goes through
     * previewMovieSingle, which stores it and opens the player.
     */
    public void previewMovieSingle(MovieStyleDetail style, BaseScene scene, @Nullable MusicAction musicAction) {
        previewMovieSingle(new PreviewMovieModel(style, scene, musicAction));
    }

    /**
     * The multi-scene form: the style and scene list go into one PreviewMovieModel and follow the
     * same path.
     */
    public void previewMovieSingle(MovieStyleDetail style, List<BaseScene> scenes) {
        previewMovieSingle(new PreviewMovieModel(style, scenes));
    }

    /**
     * Replaces the current fragment with the read-mode player for the given id.
     */
    public void readMovieSingle(String id, boolean showOpenSerials, boolean showAuthor) {
        getView().replaceFragment(MoviePlayFragment.newReadMoviePlayFragment(id, showOpenSerials, showAuthor));
    }

    /**
     * Replaces the current fragment with the cover screen; this overload takes only the id and the
     * author flag.
     */
    public void readMovieSingleCover(String id, boolean showAuthor) {
        getView().replaceFragment(MovieCoverFragment.newPlayMovieSingleCoverFragment(id, showAuthor));
    }

    public PublishSubject<BaseScene> subjectCreateScene() {
        return createSceneSubject;
    }

    /**
     * Emits the new scene to subscribers of subjectCreateScene.
     */
    public void doneCreateScene(BaseScene baseScene) {
        createSceneSubject.onNext(baseScene);
    }

    /**
     * The analytics event is tracked before the emission, so it is recorded even when nothing is
     * subscribed.
     */
    public void chooseVoice(BaseAction action) {
        AnalyticsUtil.trackEvent("xqb101");
        chooseVoiceSubject.onNext(action);
    }
    public PublishSubject<BaseAction> subscribeChooseVoice() {
        return chooseVoiceSubject;
    }

    /**
     * Emits the chosen scene to subscribers of subscribeBackVideoSubject.
     */
    public void backVideoChoose(BaseScene whiteScene) {
        backVideoSubject.onNext(whiteScene);
    }

    public PublishSubject<BaseScene> subscribeBackVideoSubject() {
        return backVideoSubject;
    }
}
