/*
 * Runs a screen that creates a new animated serial or edits an existing one, picked by the
 * "extra_type" extra that the static launchers put on the intent. onCreate binds the views, then
 * initData builds or reads the MovieSerial, fills in a default style and the cover JSON on a
 * background thread, and fills the form on the main thread. Cover, cover-video and tag choices
 * come back through onActivityResult and the tag dialog, and they update the shared movieSerial
 * and movieCoverJson fields. The finish button copies the form into movieSerial, writes the cover
 * JSON to a local file, and uploads any chosen video while the repository save runs. It then posts
 * a SerialEvent and closes. Back press asks for confirmation when isCoverChanged or isShouldSave
 * reports unsaved work.
 */
package com.evneren.gugu.module.movie.serial.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.utils.InputLimitUtil;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.model.movie.MovieSerial;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.module.cover.home.CoverHomeActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.create.SelectTagDialog;
import com.evneren.gugu.module.movie.data.EditMovieCoverData;
import com.evneren.gugu.module.movie.data.MovieCoverJson;
import com.evneren.gugu.modules.drama.widget.NestedEditText;
import com.evneren.gugu.modules.drama.widget.TagLayout;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.json.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class CreateMovieSerialActivity extends BaseActivity {

    /**
     * Callback hooks the screen fires at cover, video and save milestones. A subclass can be
     * passed by class through createMovieSerial(ContextProxy, Class); initData reads it back from
     * the intent, and it may be null, so every call site checks it first.
     */
    public static abstract class AnalyticsProcessor extends AnalyticsUtil.AnalyticsProcessor {
        // 添加封面图成功
        public abstract void onAddCoverImageSuccess();

        // 添加封面视频成功
        public abstract void onAddCoverVideoSuccess();

        // 添加封面音乐成功
        public abstract void onAddCoverMusicSuccess();

        // 添加封面特效成功
        public abstract void onAddCoverEffectSuccess();

        // 创建封面成功
        public abstract void onCreateCoverSuccess();

        // 点击封面视频
        public abstract void onClickCoverVideo();
    }
    /** 最少填一个标签 */
    public static final int TAG_MIN_NUM = 1;

    /**
     * Values of the "extra_type" extra. Create is 0, which is also the default that initData uses
     * when the extra is missing.
     */
    private static final int STATE_CREATE_SERIALIZE = 0;
    private static final int STATE_EDIT_SERIALIZE = 1;
    /**创建连载 or 编辑连载*/
    private int state;
    /**
     * Null unless a processor class was put on the launching intent.
     */
    private AnalyticsProcessor analyticsProcessor;

    //TitleBar
    private ImageActionTitleBar titleBarView;
    //下一步按钮
    private TextView btnNext;


    /**
     * The add-cover area shows while there is no cover image. setCover swaps it with sdvCover and
     * the preview/edit menu llMenu.
     */
    private RelativeLayout rlAddCover;
    private SimpleDraweeView sdvCover;
    private ImageView ivMusicFlag;
    private LinearLayout llMenu, llTag, llIntro;
    private TextView tvTagsHint;

    private ImageView ivPreview, ivEdit;
    private EditText etWorkTitle;
    private NestedEditText etIntro;
    private TextView tvMovie;
    private NestedScrollView scrollView;

    private TagLayout tagLayout;

    /**
     * The serial being built or edited. Every handler below mutates this single instance, and
     * onFinishClick sends it to the repository.
     */
    private MovieSerial movieSerial;
    /**
     * Tag selection backing the TagLayout adapter. It is always cleared and refilled in place,
     * never reassigned, because the adapter made in changeTabLayout reads this same list object.
     */
    private List<Tag> tagList = new ArrayList<>();

    private Observable<CharSequence> titleObservable;
    private Observable<CharSequence> descObservable;
    /**
     * Cover description (image, music, effect). It stays null in edit mode until initData's
     * background chain loads it from the cached or downloaded JSON, or creates an empty one.
     */
    private MovieCoverJson movieCoverJson;
    /**记录原始的标签*/
    private List<Tag> oldTags;
    private String oldTitle, oldIntro;
    private String oldVideoTitle;
    /**封面是否已经改变*/
    private boolean isCoverChanged;

    /**是否需要上传封面视频*/
    private boolean shouldUpVideo;

    /**本地视频路径*/
    private String videoLocal = "";
    /**
     * Subjects feeding the form state. tagSubject is combined with the title text in onCreate to
     * enable btnNext. coverSubject receives each cover presence value from setCover.
     */
    private PublishSubject<Boolean> coverSubject;
    private PublishSubject<Boolean> tagSubject;

    private CommandDialog commandDialog;


    /**
     * Gives the state fields non-null defaults before onCreate runs. As a result, isShouldSave and
     * the back-press check work in create mode, where initData never replaces them.
     */
    public CreateMovieSerialActivity() {
        oldTags = new ArrayList<>();
        coverSubject = PublishSubject.create();
        tagSubject = PublishSubject.create();
        oldTitle = "";
        oldIntro = "";
        isCoverChanged = false;
        oldVideoTitle = "";
        shouldUpVideo = false;
    }

    public @Override String getPageName() {
        return "3mjxjmj";
    }

    /**
     * 创建连载
     * @param context
     */
    public static void createMovieSerial(Context context) {
        // An Activity context starts this screen for a result with request code 1005. Any other
        // context gets a plain start, so no result is delivered back.
        Intent intent = new Intent(context, CreateMovieSerialActivity.class);
        intent.putExtra("extra_type", STATE_CREATE_SERIALIZE);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (context instanceof Activity) {
            IntentUtil.startActivityFroResultWithAnim((Activity) context, intent, 1005);
        } else {
            IntentUtil.startActivity(context, intent);
        }
    }

    /**
     * Always starts for a result through the proxy. It also stores the analytics processor class
     * on the intent so that initData can build it.
     */
    public static void createMovieSerial(ContextProxy proxy, @Nullable Class<? extends AnalyticsProcessor> analyticsProcessorClass) {
        Intent intent = new Intent(proxy.getContext(), CreateMovieSerialActivity.class);
        intent.putExtra("extra_type", STATE_CREATE_SERIALIZE);
        AnalyticsUtil.setAnalyticsProcessorToIntent(intent, analyticsProcessorClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        proxy.startActivityForResult(intent, 1005);
    }

    /**
     * 编辑连载
     * @param context
     * @param movieSerial 动画连载
     */
    public static void editMovieSerials(Context context, MovieSerial movieSerial) {
        // The serial goes in as a Serializable extra, so the edit screen works on a deserialized
        // copy, not on the caller's object.
        Intent intent = new Intent(context, CreateMovieSerialActivity.class);
        intent.putExtra("extra_type", STATE_EDIT_SERIALIZE);
        intent.putExtra("extra_data", movieSerial);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (context instanceof Activity) {
            IntentUtil.startActivityFroResultWithAnim((Activity) context, intent, 1005);
        } else {
            IntentUtil.startActivity(context, intent);
        }
    }

    /**
     * initData runs before the Rx bindings below. It must follow initView, because it writes into
     * the views that initView binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_movie_serial);
        StatusBarUtil.appOverlayStatusBar(this, true, true);
        initView();
        initData();

        this.titleObservable = RxTextView.textChanges(etWorkTitle);
        this.descObservable = RxTextView.textChanges(etIntro);
        // combineLatest emits nothing until both the title watcher and tagSubject have produced a
        // value. tagSubject is a PublishSubject, so setEnabled is not called until changeTabLayout
        // pushes the first tag state. After that the button is enabled only when the title is
        // non-empty and at least one tag is selected.
        Observable.combineLatest(titleObservable, tagSubject, (charSequence, aBoolean) ->
                !TextUtils.isEmpty(charSequence) && aBoolean)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(agreementCheck -> btnNext.setEnabled(agreementCheck));
        // throttleFirst drops further taps for one second after a tap, so a double tap cannot
        // start two saves.
        RxView.clicks(btnNext)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> onFinishClick());
    }

    /**
     * 初始化视图
     */
    private void initView() {
        //完成按钮
        this.btnNext = findViewById(R.id.btn_next);
        this.titleBarView = findViewById(R.id.title_bar);
        this.rlAddCover = findViewById(R.id.rl_add);
        this.sdvCover = findViewById(R.id.sdv_cover);
        this.ivMusicFlag = findViewById(R.id.iv_music_flag);
        //封面编辑
        this.llMenu = findViewById(R.id.ll_cover_menu);
        this.ivPreview = findViewById(R.id.iv_cover_preview);
        this.ivEdit = findViewById(R.id.iv_cover_edit);
        //剧名
        this.etWorkTitle = findViewById(R.id.et_title);
        //标签
        this.llTag = findViewById(R.id.ll_tag);
        this.tvTagsHint = findViewById(R.id.tv_tags_hint);
        this.tagLayout = findViewById(R.id.taglayout_tags);
        //简介
        this.llIntro = findViewById(R.id.ll_intro);
        this.etIntro = findViewById(R.id.et_intro);
        this.tvMovie = findViewById(R.id.tv_movie);
        this.scrollView = findViewById(R.id.scroll_view);

        controlKeyboardLayout();

        this.titleBarView.setOnBackClickListener(view -> onBackPressed());

        etWorkTitle.setHint("作品标题");
        // Caps the title at 12 characters and shows the formatted limit message when input goes
        // past it.
        InputLimitUtil.limit(etWorkTitle, 12, () -> ToastUtils.show(getResources().getString(R.string.serials_add_title_limit, 12)));
        // Opens the cover picker with the current title. The chosen image comes back through
        // CoverHomeActivity.onHandleChoiceCover in onActivityResult.
        RxView.clicks(rlAddCover)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> CoverHomeActivity.openForResult(new ContextProxy(this),
                        2, etWorkTitle.getText().toString()));
        RxView.clicks(ivPreview)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(o -> goPreview());
        // The edit icon and the cover image both open the cover editor with the current cover JSON
        // and the style that initData filled in. The edited result returns through
        // MoviePresenter.onHandleMovieCoverResult.
        RxView.clicks(ivEdit)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(o -> goEditCover(movieCoverJson, movieSerial.getStyleDetail(),
                        etWorkTitle.getText().toString()));

        RxView.clicks(sdvCover)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(o -> goEditCover(movieCoverJson, movieSerial.getStyleDetail(),
                        etWorkTitle.getText().toString()));

        RxView.clicks(tagLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(o -> onTagClick());

        // The cover-video row shows only when Config.getIsMovieEditor() is true; otherwise it is
        // hidden.
        findViewById(R.id.ll_movie).setVisibility(Config.getIsMovieEditor() ? View.VISIBLE : View.GONE);
        RxView.clicks(findViewById(R.id.ll_movie))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(o -> {
                    if (analyticsProcessor != null) {
                        analyticsProcessor.onClickCoverVideo();
                    }
                    // The second argument says whether the serial already has a video URL. The
                    // choice returns through ChooseMovieVideoActivity.handleChooseOnResult.
                    ChooseMovieVideoActivity.open(new ContextProxy(this), !TextUtils.isEmpty(movieSerial.getVideoUrl()));
                });
    }

    public void goPreview() {
        MoviePresenter.previewMovieCover(this, movieCoverJson, movieSerial.getStyleDetail());
    }

    /**
     * Wraps the cover and style in an EditMovieCoverData tagged as a MovieSerials work before
     * passing it with the title to the editor.
     */
    private void goEditCover(MovieCoverJson movieCoverJson, MovieStyleDetail movieStyleDetail, String text) {
        EditMovieCoverData data = new EditMovieCoverData(movieCoverJson, movieStyleDetail);
        data.worksType = WorksType.MovieSerials;
        MoviePresenter.editMovieCover(new ContextProxy(this), data, text);
    }

    /**
     * The dialog starts from the current tagList and requires at least TAG_MIN_NUM selections.
     */
    private void onTagClick() {
        new SelectTagDialog(this)
                // 最少填
                .minSelected(TAG_MIN_NUM)
                .listener(tags -> {
                    // 添加回调
                    tagList.clear();
                    // Refilling the same list keeps the existing TagLayout adapter in sync.
                    // changeTabLayout then refreshes the views and re-emits the tag state that
                    // gates btnNext.
                    tagList.addAll(tags);
                    // 添加标签完毕，改变Tab状态
                    changeTabLayout();
                })
                .selected(tagList)
                .show();
    }

    /**
     * A missing or unknown extra_type leaves movieSerial null, which leads to the init-error toast
     * and finish below.
     */
    private void initData() {
        this.state = getIntent().getIntExtra("extra_type", 0);
        /*数据统计*/
        analyticsProcessor = (AnalyticsProcessor) AnalyticsUtil.getAnalyticsProcessor(getIntent());
        if (state == STATE_CREATE_SERIALIZE) {
            movieSerial = new MovieSerial();
            this.movieCoverJson = new MovieCoverJson();

            titleBarView.setTitle("新建连载");
            btnNext.setText("开始创作");
        } else if (state == STATE_EDIT_SERIALIZE) {
            // Edit mode keeps the incoming values as the baseline for isShouldSave. movieCoverJson
            // is left null here so that the chain below loads it.
            MovieSerial data = (MovieSerial) getIntent().getSerializableExtra("extra_data");
            movieSerial = data;

            oldTags = movieSerial.getTagArray();
            oldTitle = movieSerial.getTitle();
            oldIntro = movieSerial.getDesc();
            // 记录原始的封面视频
            oldVideoTitle = movieSerial.getVideoTitle();

            titleBarView.setTitle("编辑连载");
            btnNext.setText("保存");
        }
        if (movieSerial == null) {
            ToastUtils.show(R.string.gugu_data_init_error);
            finish();
        } else {
            // Loading runs in order: the io thread fills in a missing style, then resolves the
            // cover JSON. Only after both finish does the main thread fill the form. The loading
            // indicator and lifecycle binding come from bindLoadingAndLife.
            Observable.just(movieSerial)
                    .compose(bindLoadingAndLife(null, true))
                    .observeOn(Schedulers.io())
                    .flatMap(serial -> {
                        // A serial with no style detail, or one with an empty style id, gets the
                        // default style for its group ID from the repository. Otherwise it passes
                        // through unchanged.
                        if (serial.getStyleDetail() == null || TextUtils.isEmpty(serial.getStyleDetail().getStyleId())) {
                            return RepositoryProvider.getMovieRepository().getDefaultStyle(serial.getGroupId())
                                    .map(movieStyleDetail -> {
                                        serial.setStyleDetail(movieStyleDetail);
                                        return serial;
                                    });
                        }
                        return Observable.just(serial);
                    })
                    .flatMap(serial -> {
                        /*获取封面信息*/
                        if (!TextUtils.isEmpty(serial.getCoverMotionJson()) && movieCoverJson == null) {
                            // The local cache path comes from the Qiniu path of the cover JSON URL
                            // under the server directory. A non-empty file there is reused;
                            // otherwise the JSON is downloaded into that same file.
                            return Observable.just(FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(serial.getCoverMotionJson())))
                                    .flatMap(file -> {
                                        if (file.isFile() && file.exists() && file.length() > 0) {
                                            return Observable.just(file);
                                        }
                                        return RepositoryProvider.providerDownload()
                                                .download(QiniuUtil.fixQiniuServerUrl(serial.getCoverMotionJson()), file);
                                    })
                                    .doOnNext(file -> movieCoverJson = JsonUtils.fromJson(file, MovieCoverJson.class))
                                    .map(file -> serial);
                        }
                        // Serials with no cover JSON still get a cover object whose image is the
                        // serial's title image, so later handlers have an object to read.
                        if (movieCoverJson == null) {
                            movieCoverJson = new MovieCoverJson();
                        }
                        movieCoverJson.img = serial.getTitleImage();
                        return Observable.just(serial);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(serial -> {
                        /*设置标签*/
                        if (serial.getTagArray() != null && serial.getTagArray().size() > 0) {
                            tagList.clear();
                            tagList.addAll(serial.getTagArray());
                        }
                        setCover(movieCoverJson);
                        etWorkTitle.setText(serial.getTitle());
                        etWorkTitle.setSelection(etWorkTitle.length());
                        changeTabLayout();

                        llTag.setVisibility(View.VISIBLE);
                        llIntro.setVisibility(View.VISIBLE);
                        tvTagsHint.setText("为作品贴上标签吧");
                        tagLayout.setGravity(Gravity.END);

                        etIntro.setText(serial.getDesc());
                        etIntro.setSelection(etIntro.length());

                        tvMovie.setText(serial.getVideoTitle());

                    }, throwable -> {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });


        }
    }

    /**
     * The first call installs an adapter that reads tagList directly; later calls only notify it.
     * The hint shows only when no tags are selected, and the emission re-evaluates whether btnNext
     * is enabled.
     */
    public void changeTabLayout() {
        if (tagLayout.getAdapter() == null) {
            tagLayout.setAdapter(new TagLayout.TagAdapter() {
                @Override
                public int count() {
                    return tagList.size();
                }

                @Override
                public String getText(int position) {
                    return tagList.get(position).name;
                }
            });
        } else {
            tagLayout.getAdapter().notifyDataSetChanged();
        }
        tvTagsHint.setVisibility(tagList.isEmpty() ? View.VISIBLE : View.GONE);
        tagSubject.onNext(!tagList.isEmpty());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each result is offered to every handler below. Only the 1026 block checks the request
        // code in this method, so the helper calls decide whether their callbacks fire.
        ChooseMovieVideoActivity.handleChooseOnResult(requestCode, resultCode, data, video -> {
            // A null video means the user cleared it. Both the URL and the title are blanked, and
            // the upload flag is reset so that uploadVideo emits at once.
            if (video == null) {
                shouldUpVideo = false;
                // 清空封面视频
                movieSerial.setVideoUrl("");
                movieSerial.setVideoTitle("");
                tvMovie.setVisibility(View.INVISIBLE);
            } else {
                try {
                    // The local path is kept for uploadVideo, and the Qiniu path becomes the
                    // serial's video URL, which is also the upload key. This step is skipped while
                    // movieCoverJson is still null.
                    if (movieCoverJson != null) {
                        shouldUpVideo = true;
                        videoLocal = video.videoFile.getAbsolutePath();
                        movieSerial.setVideoTitle(video.name);
                        movieSerial.setVideoUrl(video.videoQiniuPath);

                        tvMovie.setVisibility(View.VISIBLE);
                        tvMovie.setText(video.name);
                        if (analyticsProcessor != null) {
                            analyticsProcessor.onAddCoverVideoSuccess();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Recomputes the cover JSON path after any video change, whether the video was set or
            // cleared.
            checkCoverJson();
        });

        // The analytics checks compare the returned cover with the current field. They must run
        // before the field is replaced below. Otherwise each comparison would be with itself and
        // never fire.
        MoviePresenter.onHandleMovieCoverResult(requestCode, resultCode, data, resultData -> {
            if (analyticsProcessor != null && resultData != null && resultData.movieCoverJson != null) {
                if (!TextUtils.isEmpty(resultData.movieCoverJson.img) && (movieCoverJson == null || !TextUtils.equals(resultData.movieCoverJson.img, movieCoverJson.img))) {
                    // 添加封面图成功
                    analyticsProcessor.onAddCoverImageSuccess();
                }
                if (resultData.movieCoverJson.music != null && !TextUtils.isEmpty(resultData.movieCoverJson.music.musicUrl)) {
                    if (movieCoverJson == null || movieCoverJson.music == null || !TextUtils.equals(resultData.movieCoverJson.music.musicUrl, movieCoverJson.music.musicUrl)) {
                        // 添加音乐成功
                        analyticsProcessor.onAddCoverMusicSuccess();
                    }
                }
                if (!TextUtils.isEmpty(resultData.movieCoverJson.effectName) && (movieCoverJson == null || !TextUtils.equals(resultData.movieCoverJson.effectName, movieCoverJson.effectName))) {
                    //  添加特效成功
                    analyticsProcessor.onAddCoverEffectSuccess();
                }
            }
            if (resultData != null) {
                // A result without cover JSON falls back to a fresh cover holding the serial's
                // title image. A null result keeps the current cover but still resyncs the image,
                // music and motion path below.
                movieCoverJson = resultData.movieCoverJson;
                if (movieCoverJson == null) {
                    movieCoverJson = new MovieCoverJson();
                    movieCoverJson.img = movieSerial.getTitleImage();
                }
                movieSerial.setStyleDetail(resultData.movieStyleDetail);
            }
            movieSerial.setTitleImage(movieCoverJson.img);
            // No music clears the serial's music URL to "".
            movieSerial.setMusicUrl(movieCoverJson.music != null ? movieCoverJson.music.musicUrl : "");
            setCover(movieCoverJson);
            checkCoverJson();
        });

        if (requestCode == 1026 && resultCode == RESULT_OK && data != null) {
            // Once a 1026 result has flagged the cover as changed, later results cannot reset it.
            if (!isCoverChanged) {
                isCoverChanged = data.getBooleanExtra("should_save", false);
            }
        }

        // A newly picked image is not applied directly. It goes back through the cover editor with
        // the current music, effect and effect name carried over, and the final cover arrives via
        // onHandleMovieCoverResult.
        CoverHomeActivity.onHandleChoiceCover(requestCode,resultCode, data, imgUrl -> {
            MovieCoverJson newData = new MovieCoverJson();
            if (movieCoverJson != null) {
                newData.music = movieCoverJson.music;
                newData.effect = movieCoverJson.effect;
                newData.effectName = movieCoverJson.effectName;
            }
            newData.img = imgUrl;
            goEditCover(newData, movieSerial.getStyleDetail(), etWorkTitle.getText().toString());
        });
    }

    /**
     * Gives the serial a fresh cover JSON path whenever the cover has music or a non-empty effect
     * list, and null otherwise. Because && binds tighter than ||, music alone is enough. Each call
     * draws a new random file name, so every cover change yields a new path.
     */
    private void checkCoverJson() {
        if (movieSerial != null) {
            if (movieCoverJson != null && (movieCoverJson.music != null || movieCoverJson.effect != null && !movieCoverJson.effect.isEmpty())) {
                movieSerial.setCoverMotionJson(QiniuUtil.newQiniuMovieCoverJsonPath(QiniuUtil.newMovieCoverJsonFileName(SecureUtil.getRandomInt())));
            } else {
                movieSerial.setCoverMotionJson(null);
            }
        }
    }

    /**
     * With no cover or an empty image, the add-cover area replaces the preview and menu. Otherwise
     * the preview and menu show, and the add-cover area hides.
     */
    private void setCover(MovieCoverJson movieCoverJson) {
        if (movieCoverJson == null || TextUtils.isEmpty(movieCoverJson.img)) {
            coverSubject.onNext(false);
            sdvCover.setVisibility(View.GONE);
            rlAddCover.setVisibility(View.VISIBLE);
            llMenu.setVisibility(View.GONE);
        } else {
            coverSubject.onNext(true);

            // Prefers a local file under the server directory that matches the image's Qiniu path.
            // Only when that file is missing does it load the remote URL built by
            // fixQiniuServerUrl.
            File file = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(movieCoverJson.img));
            if (file.isFile() && file.exists()) {
                sdvCover.setImageURI(UriUtil.getUriForFile(file));
            } else {
                sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrl(QiniuUtil.getQiniuPathFromUrl(movieCoverJson.img), 179, 259));
            }
            sdvCover.setVisibility(View.VISIBLE);
            llMenu.setVisibility(View.VISIBLE);
            rlAddCover.setVisibility(View.GONE);
        }
        // The music badge follows the presence of a non-empty music URL, independent of the image.
        if (movieCoverJson != null && movieCoverJson.music != null && !TextUtils.isEmpty(movieCoverJson.music.musicUrl)) {
            ivMusicFlag.setVisibility(View.VISIBLE);
        } else {
            ivMusicFlag.setVisibility(View.GONE);
        }
    }

    /**
     * 完成点击
     */
    private void onFinishClick() {
        // These checks repeat the btnNext gate, because onBackPressed's save choice calls this
        // method directly, bypassing the disabled button.
        if (TextUtils.isEmpty(etWorkTitle.getText().toString())) {
            ToastUtils.show(R.string.fragment_create_movie_toast_title);
            return;
        }
        if (tagList.isEmpty()) {
            ToastUtils.show(R.string.fragment_create_movie_toast_tag);
            return;
        }
        if (movieSerial != null) {
            Observable.just(movieSerial)
                    .doOnNext(serial -> {
                        serial.setTitle(etWorkTitle.getText().toString());
                        serial.setTagArray(tagList);
                        serial.setDesc(etIntro.getText().toString());
                        if(movieCoverJson != null && (movieCoverJson.music != null || movieCoverJson.effect != null && !movieCoverJson.effect.isEmpty())){
                            // Keeps a path already assigned by checkCoverJson. A new random one is
                            // drawn only when none is set.
                            if(TextUtils.isEmpty(serial.getCoverMotionJson())){
                                serial.setCoverMotionJson(QiniuUtil.newQiniuMovieCoverJsonPath(QiniuUtil.newMovieCoverJsonFileName(SecureUtil.getRandomInt())));
                            }
                            File movieCoverJsonFile = FileUtil.getFile(FileUtil.getServerDir(), serial.getCoverMotionJson());
                            FileUtil.writeStrToFile(JsonUtils.toJson(movieCoverJson), movieCoverJsonFile);
                        } else {
                            // A cover with neither music nor effects is saved with an empty motion
                            // path, not null as checkCoverJson sets.
                            serial.setCoverMotionJson("");
                        }
                    })
                    .flatMap(serial -> Observable.zip(uploadVideo(),
                            RepositoryProvider.getMovieRepository().editGameGroup(serial), (aBoolean, s) -> s))
                    .subscribeOn(Schedulers.io())
                    .compose(bindLoadingAndLife(null, false))
                    .subscribe(s -> {
                        // Creating a serial also starts a single-movie creation in the new group
                        // and reports RESULT_OK to the caller. The two branches post different
                        // SerialEvent codes.
                        if (state == STATE_CREATE_SERIALIZE) {
                            MoviePresenter.createMovieSingleWithSerial(new ContextProxy(this), s.getGroupId());
                            setResult(RESULT_OK);
                            EventBus.getDefault().post(new SerialEvent(2, 5));
                        } else {
                            EventBus.getDefault().post(new SerialEvent(2, 3));
                        }
                        if (analyticsProcessor != null) {
                            analyticsProcessor.onCreateCoverSuccess();
                        }
                        finish();
                    }, throwable -> ToastUtils.show(ExceptionUtils.getDescription(throwable)));
        } else {
            ToastUtils.show(R.string.gugu_data_init_error);
        }
    }

    /**
     * When no upload is pending, this emits true at once, so the zip in onFinishClick waits only
     * for the repository save.
     */
    private Observable<Boolean> uploadVideo() {
        if (shouldUpVideo) {
            // The upload key is the Qiniu path stored as the serial's video URL. Progress events
            // are filtered until percent reaches 1, so the stream emits only once the upload
            // completes.
            return FileUploadManager.uploadVideoProgress(movieSerial.getVideoUrl(), FileUtil.getFile(videoLocal))
                    .filter(uploadInfo -> uploadInfo.percent == 1)
                    .map(uploadInfo -> {
                        // The M3U8 target keeps everything before the first dot of the save key.
                        // For example, "abc/v.mp4" gives "abc/v.m3u8", and "a.b.mp4" gives
                        // "a.m3u8". This conversion call is subscribed without waiting, so the
                        // save does not depend on it.
                        String[] infos = uploadInfo.saveKey.split("\\.");
                        if (infos.length > 1) {
                            RepositoryProvider.getMovieRepository().videoToM3u8(uploadInfo.saveKey, infos[0] + ".m3u8").subscribe();
                        }
                        return true;
                    });
        }
        return Observable.just(true);
    }

    /**
     * One dialog instance is reused; each call replaces its listener and command before showing
     * it.
     */
    public void showCommandDialog(ConfirmCommand command, OnCommandListener listener) {
        if (commandDialog == null) {
            commandDialog = new CommandDialog(this);
        }
        commandDialog.setOnCommandListener(listener);
        commandDialog.setCommand(command);
        commandDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Rejecting the dialog discards changes and finishes. Accepting goes through
        // onFinishClick, so a missing title or tag shows a toast and keeps the screen open.
        if (isCoverChanged || isShouldSave()) {
            ConfirmCommand command = new ConfirmCommand();
            command.msg = ResourcesUtils.getString(R.string.movie_is_quit_after_save);
            command.accept = ResourcesUtils.getString(R.string.movie_is_quit_after_save_sure);
            command.reject = ResourcesUtils.getString(R.string.movie_is_quit_after_save_quit);
            showCommandDialog(command, new OnCommandListener() {
                @Override
                public void onRejectConfirmCommand(ConfirmCommand command) {
                    finish();
                }

                @Override
                public void onAcceptConfirmCommand(ConfirmCommand command) {
                    onFinishClick();
                }
            });
        } else {
            finish();
        }
    }


    /**
     * In create mode, any title, tag or cover image counts as unsaved work. Edit mode compares
     * against the baseline taken in initData.
     */
    private boolean isShouldSave() {
        if (state == STATE_CREATE_SERIALIZE) {
            return !TextUtils.isEmpty(etWorkTitle.getText().toString())
                    || !tagList.isEmpty()
                    || !TextUtils.isEmpty(movieSerial.getTitleImage());
        }
        if (state == STATE_EDIT_SERIALIZE) {
            // The size check runs first, so the index loop never reads past oldTags. Order
            // matters: old [a, b] against new [b, a] reports a change.
            if (oldTags.size() != tagList.size()) {
                return true;
            }
            for (int i = 0; i < tagList.size(); i++) {
                if (!StringUtil.isEqual(tagList.get(i).id, oldTags.get(i).id)) {
                    return true;
                }
            }
            return !StringUtil.isEqual(oldTitle, etWorkTitle.getText().toString())
                    || !StringUtil.isEqual(oldIntro, etIntro.getText().toString())
                    || !StringUtil.isEqual(oldVideoTitle, movieSerial.getVideoTitle());
        }
        return false;
    }


    /**
     * 监听键盘变化，使ScrollView伴随键盘滑动
     */
    private void controlKeyboardLayout() {
        // Runs on every layout pass. The gap between the root view's height and the bottom of the
        // visible frame is taken as keyboard height.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect rect = new Rect();
            scrollView.getWindowVisibleDisplayFrame(rect);
            int statusBarHeight = scrollView.getRootView().getHeight() - rect.bottom;
            // A gap over 100 pixels is treated as the keyboard being open. The focused view is
            // then scrolled into view only if its bottom sits below the visible area.
            if (statusBarHeight > 100) {
                int scrolle[] = new int[2];
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    focusView.getLocationInWindow(scrolle);
                    // scrollBy is relative, aligning the focused view's bottom with the visible
                    // bottom. For example, a visible bottom of 1200 and a focus bottom of 1350
                    // give scrollBy(0, 150).
                    int scrollerHeight = (scrolle[1] + focusView.getHeight()) - rect.bottom;
                    if (rect.bottom < scrolle[1] + focusView.getHeight()) {
                        scrollView.scrollBy(0, scrollerHeight);
                    }
                }
            } else {
                // With the keyboard closed, the form scrolls back to the top.
                scrollView.scrollTo(0, 0);
            }
        });
    }

}
