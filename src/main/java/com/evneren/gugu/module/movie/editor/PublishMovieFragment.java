/*
 * Runs the final publish step of the movie editor. It shows the cover, title, author note, music,
 * effect and style of the movie held in an EditMovieModel, lets the user change each one, and then
 * publishes the movie or saves it as a draft on the server. The model is shared with the
 * activity's MoviePresenter, and every edit handler writes into it before refreshing the matching
 * view. onActivityCreated depends on the views that onViewCreated has already bound: it checks the
 * cover JSON, fills the publish panel and sets up the buttons by purchase type. A publish failure
 * that carries a pay status opens a reusable dialog whose free-publish choice retries the save.
 */
package com.evneren.gugu.module.movie.editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BottomEditTextDialog;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.movie.Movie;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.data.model.works.CheckWorksPayPublishStatus;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.module.cover.home.CoverHomeActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.create.BgMusicView;
import com.evneren.gugu.module.movie.create.EffectView;
import com.evneren.gugu.module.movie.data.MovieCoverJson;
import com.evneren.gugu.module.movie.read.PreviewMovieModel;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.gugu.module.movie.share.MovieShareActivity;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.gugu.modules.creation.WorksPayPublishStatusDialog;
import com.evneren.gugu.modules.creation.exception.WorksPayStatusException;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class PublishMovieFragment extends BaseFragment {
    private FrameLayout rootView;
    private TextActionTitleBar titleBarView;
    private LinearLayout llPayState;
    private TextView tvPayState;
    private View publishView;
    private SimpleDraweeView sdvCover;
    private ImageView ivChangeBg;
    private BgMusicView bgMusicView;
    private EffectView effectView;
    private TextView tvMusic;
    private TextView tvEffect;
    private LinearLayout llTitle;
    private TextView tvTitle;
    private View reviewArea;
    private TextView reviewTextView;
    private TextView reviewCountView;
    private TextView tvPublishOfficial;
    private TextView tvPublishDraft;
    private TextView tvPayPublishTips;//付费作品发布提示文字

    private SimpleDraweeView sdvCoverDraft;
    private View saveDraftView;
    private TextView tvCreationTitle;

    /**
     * Reused for each style label: setStyle clears it and rebuilds it instead of allocating a new
     * builder.
     */
    private SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
    private ImageView ivPreview;

    /**
     * sanjiao and guide are always hidden together, either when a cover image already exists or
     * when the user taps the cover, the change button or the guide itself.
     */
    private View sanjiao;
    private View guide;
    /**
     * Shared with the MoviePresenter, so edits made here are seen by the other editor screens. It
     * stays null when there is no presenter or nothing could be restored, and onActivityCreated
     * then leaves the screen.
     */
    private @Nullable EditMovieModel editMovieModel;
    /**
     * Created the first time it is needed and then reused, so repeated pay-status failures update
     * one dialog instead of stacking new ones.
     */
    private @Nullable WorksPayPublishStatusDialog worksPayPublishStatusDialog;

    /**
     * isSure goes under "extra_mode" and isAutoOpenSerialize under "extra_boolean". Both are read
     * back through getArguments(), so they survive fragment recreation.
     */
    public static PublishMovieFragment newInstance(boolean isSure, boolean isAutoOpenSerialize) {
        PublishMovieFragment fragment = new PublishMovieFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_mode", isSure);
        bundle.putBoolean("extra_boolean", isAutoOpenSerialize);
        fragment.setArguments(bundle);
        return fragment;
    }

    private boolean getIsSure() {
        // The result is true when arguments exist but the key is missing, and false when the
        // fragment has no arguments at all.
        return getArguments() != null && getArguments().getBoolean("extra_mode", true);
    }

    private boolean isAutoOpenSerialize() {
        // Same default rule as getIsSure. A fragment made through newInstance always has the key,
        // so the stored flag is returned as given.
        return getArguments() != null && getArguments().getBoolean("extra_boolean", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CoverHomeActivity decides whether this result belongs to its request. The callback
        // receives the chosen image and writes it both to the movie and to the cover JSON,
        // creating the JSON if it is missing.
        CoverHomeActivity.onHandleChoiceCover(requestCode, resultCode, data, img -> {
            if (editMovieModel != null && editMovieModel.isInit()) {
                editMovieModel.getMovie().setTitleImage(img);
                if (editMovieModel.getMovieCoverJson() == null) {
                    editMovieModel.setMovieCoverJson(new MovieCoverJson());
                }
                editMovieModel.getMovieCoverJson().img = img;
            }
            // Run after the image update so the cover motion JSON path reflects the current music
            // and effect state.
            checkCoverJson();
            // Both cover views are refreshed even when the model is not initialised, because the
            // image URL comes straight from the callback.
            sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrl(img));
            sdvCoverDraft.setImageURI(QiniuUtil.fixQiniuServerUrl(img));
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter's model is preferred. The saved-state copy is used only when the presenter
        // has lost its model, for example after the process is recreated, and it is pushed back so
        // other screens share the same instance.
        MoviePresenter presenter = MovieUtil.getMoviePresenter(getActivity());
        if (presenter != null) {
            editMovieModel = presenter.getEditMovieModel();
            if (editMovieModel == null && savedInstanceState != null)
            {
                editMovieModel = (EditMovieModel) savedInstanceState.getSerializable("extra_data");
                if (editMovieModel != null) {
                    presenter.setEditMovieModel(editMovieModel);
                }
            }
            // Style choices come from the presenter's style picker. A choice is applied only to an
            // initialised model, and the title-bar label is rebuilt to show the new style title.
            presenter.subscribeChooseMovieStyle()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<MovieStyleDetail>bindToLifecycle())
                    .subscribe(style -> {
                        if (style != null) {
                            if (editMovieModel != null && editMovieModel.isInit()) {
                                editMovieModel.getMovie().setStyleDetail(style);
                                setStyle(style.getTitle());
                            }
                        }
                    });
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (editMovieModel != null) {
            // The whole model is stored as a Serializable under "extra_data", the key onCreate
            // reads back.
            outState.putSerializable("extra_data", editMovieModel);
        }
    }

    @Nullable
    @Override
    public String getPageName() {
        return "mjbjcjbjwc";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_publish_movie, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sanjiao = view.findViewById(R.id.sanjiao);
        guide = view.findViewById(R.id.guide);
        rootView = view.findViewById(R.id.root_view);

        titleBarView = view.findViewById(R.id.title_bar);
        titleBarView.setBackIconResource(R.drawable.icon_back_44);
        // The title-bar action opens the style picker with the current style id. It passes "-1"
        // when no style is set, so the picker has no preselected style.
        titleBarView.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoviePresenter presenter = MovieUtil.getMoviePresenter(getActivity());
                if (presenter != null) {
                    if (editMovieModel != null && editMovieModel.getMovie() != null && editMovieModel.getMovie().getStyleDetail() != null) {
                        presenter.showChooseMovieStyle(WorksType.MovieSingle, editMovieModel.getMovie().getStyleDetail().getStyleId());
                    } else {
                        presenter.showChooseMovieStyle(WorksType.MovieSingle, "-1");
                    }
                }
            }
        });

        llPayState = view.findViewById(R.id.ll_pay_publish_state);
        tvPayState = view.findViewById(R.id.tv_pay_publish_state);
        // Every click stream is limited to one event per second by throttleFirst, which drops
        // rapid double taps. It is also bound to the fragment lifecycle, so subscriptions end with
        // the view.
        RxView.clicks(view.findViewById(R.id.tv_go_on_edit))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("xqb207");
                    MovieUtil.goBack(getActivity());
                });
        publishView = view.findViewById(R.id.ll_publish_work);
        sdvCover = view.findViewById(R.id.sdv_cover);
        ivPreview = view.findViewById(R.id.iv_preview);
        ivPreview.setVisibility(View.VISIBLE);
        RxView.clicks(ivPreview)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("xqb108");
                    MoviePresenter presenter = MovieUtil.getMoviePresenter(getActivity());
                    if (presenter != null) {
                        // Preview needs an initialised model with a cover JSON. Without one, for
                        // example before any music or effect has been picked, the tap does
                        // nothing.
                        if (editMovieModel != null && editMovieModel.isInit() && editMovieModel.getMovieCoverJson() != null) {
                            presenter.previewCoverWithSingle(
                                    editMovieModel.getMovieCoverJson(),
                                    editMovieModel.getMovie().getStyleDetail(),
                                    new PreviewMovieModel(
                                            editMovieModel.getMovie().getStyleDetail(),
                                            presenter.getEditMovieModel().getMovieJson().scenes));
                        }
                    }
                });
        ivChangeBg = view.findViewById(R.id.iv_change_bg);
        ivChangeBg.setVisibility(View.VISIBLE);
        RxView.clicks(ivChangeBg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("xqb107");
                    sanjiao.setVisibility(View.GONE);
                    guide.setVisibility(View.GONE);
                    // Request code 2 is the code onActivityResult gets back through
                    // onHandleChoiceCover. The current displayed title is passed along as text.
                    CoverHomeActivity.openForResult(new ContextProxy(PublishMovieFragment.this), 2, tvCreationTitle.getText().toString());
                });
        RxView.clicks(sdvCover)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("xqb107");
                    sanjiao.setVisibility(View.GONE);
                    guide.setVisibility(View.GONE);
                    CoverHomeActivity.openForResult(new ContextProxy(PublishMovieFragment.this), 2, tvCreationTitle.getText().toString());
                });
        RxView.clicks(guide)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    sanjiao.setVisibility(View.GONE);
                    guide.setVisibility(View.GONE);
                });
        bgMusicView = new BgMusicView(view.getContext());
        // Called from the music panel with the chosen music, or null to clear it. A missing cover
        // JSON is first created and seeded with the current title image, so the image is not lost.
        bgMusicView.setListener(music -> {
            if (editMovieModel != null && editMovieModel.isInit()) {
                if (editMovieModel.getMovieCoverJson() == null) {
                    editMovieModel.setMovieCoverJson(new MovieCoverJson());
                    editMovieModel.getMovieCoverJson().img = editMovieModel.getMovie().getTitleImage();
                }
                editMovieModel.getMovieCoverJson().music = music;
                if (editMovieModel.getMovie() != null)
                {
                    if (music != null) {
                        // The movie's music URL mirrors the selection: a null music clears it
                        // rather than keeping the previous URL.
                        editMovieModel.getMovie().setMusicUrl(music.musicUrl);
                    } else {
                        editMovieModel.getMovie().setMusicUrl(null);
                    }
                }
                checkCoverJson();
                setMusicText();
            }
        });
        tvMusic = view.findViewById(R.id.tv_music);
        RxView.clicks(tvMusic)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    if (editMovieModel != null && editMovieModel.isInit()) {
                        // Music and effect panels are only opened once a cover image exists.
                        // Otherwise a toast explains the error and no panel is added.
                        if (TextUtils.isEmpty(editMovieModel.getMovie().getTitleImage())) {
                            ToastUtils.show(R.string.fragment_create_movie_single_cover_err_null);
                            return;
                        }
                        bgMusicView.setCurrentUseMusic(editMovieModel.getMovieCoverJson());
                        // The panel is added as an overlay on rootView. onBackPress uses a
                        // non-null parent to tell that it is showing.
                        rootView.addView(bgMusicView);
                    }
                });
        effectView = new EffectView(view.getContext());
        // Only bgEffectName and effect are stored. singleEffectName arrives from the panel but is
        // not used here.
        effectView.setListener((bgEffectName, singleEffectName, effect) -> {
            if (editMovieModel != null && editMovieModel.isInit()) {
                if (editMovieModel.getMovieCoverJson() == null) {
                    editMovieModel.setMovieCoverJson(new MovieCoverJson());
                    editMovieModel.getMovieCoverJson().img = editMovieModel.getMovie().getTitleImage();
                }
                editMovieModel.getMovieCoverJson().effectName = bgEffectName;
                editMovieModel.getMovieCoverJson().effect = effect;
                checkCoverJson();
                setEffectText();
            }
        });
        tvEffect = view.findViewById(R.id.tv_effect);
        RxView.clicks(tvEffect)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    if (editMovieModel != null && editMovieModel.isInit()) {
                        if (TextUtils.isEmpty(editMovieModel.getMovie().getTitleImage())) {
                            ToastUtils.show(R.string.fragment_create_movie_single_cover_err_null);
                            return;
                        }
                        // The effect panel opens with the stored effect, or with null when there
                        // is no cover JSON yet.
                        effectView.setCurrentUseEffect(editMovieModel.getMovieCoverJson() != null ? editMovieModel.getMovieCoverJson().effect : null);
                        rootView.addView(effectView);
                    }
                });
        llTitle = view.findViewById(R.id.ll_title);
        tvTitle = view.findViewById(R.id.tv_title);
        RxView.clicks(llTitle)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    BottomEditTextDialog dialog = BottomEditTextDialog.newInstance();
                    // The title is capped at 12 characters by the dialog. The entered text is
                    // shown in both title views and saved to the movie only when it is non-null.
                    dialog.setMaxCount(12);
                    dialog.setHintStr(ResourcesUtils.getString(R.string.movie_hint_input_title));
                    if (editMovieModel != null && editMovieModel.isInit()) {
                        dialog.setInitStr(editMovieModel.getMovie().getTitle());
                    }
                    dialog.setOnTextInputListener(text -> {
                        if (tvTitle != null) {
                            tvTitle.setText(text);
                            tvCreationTitle.setText(text);
                        }
                        if (text != null) {
                            if (editMovieModel != null && editMovieModel.isInit())
                                editMovieModel.getMovie().setTitle(text);
                        }
                    });
                    dialog.show(getChildFragmentManager(), BottomEditTextDialog.class.getName());
                });
        reviewArea = view.findViewById(R.id.reviewTextArea);
        reviewTextView = reviewArea.findViewById(R.id.et_author_talk);
        reviewTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        reviewCountView = reviewArea.findViewById(R.id.reviewTextCount);
        // Tapping the author note opens a bottom dialog instead of editing inline. The view gets a
        // scrolling movement method so long text can scroll inside its fixed area.
        RxView.clicks(reviewTextView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    BottomEditTextDialog dialog = BottomEditTextDialog.newInstance();
                    dialog.setMaxCount(100);
                    dialog.setHintStr(ResourcesUtils.getString(R.string.works_author_talk_hint));
                    if (editMovieModel != null && editMovieModel.isInit()) {
                        dialog.setInitStr(editMovieModel.getMovie().getAuthorSay());
                    }
                    dialog.setOnTextInputListener(text -> {
                        if (reviewTextView != null) {
                            reviewTextView.setText(text);
                        }
                        if (reviewCountView != null) {
                            // The counter is clamped to the dialog's 100-character limit. Text of
                            // 120 characters would still show as 100 of 100, and null text shows
                            // 0.
                            int length = text != null ? text.length() : 0;
                            if (length > 100) {
                                length = 100;
                            }
                            reviewCountView.setText(ResourcesUtils.getString(R.string.text_count_with_max, length, 100));
                        }
                        if (text != null) {
                            if (editMovieModel != null && editMovieModel.isInit())
                                editMovieModel.getMovie().setAuthorSay(text);
                        }
                    });
                    dialog.show(getChildFragmentManager(), BottomEditTextDialog.class.getName());
                });
        tvPublishOfficial = view.findViewById(R.id.tv_publish_official);
        RxView.clicks(tvPublishOfficial)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("xqb110");
                    if (editMovieModel != null) {
                        // The first flag true means a real publish. On success the local snapshot
                        // is removed, the share screen opens without auto-serialize, and the
                        // editor activity closes.
                        editMovieModel.saveToServer(true,false)
                                .compose(bindLoadingAndLife(null, false))
                                .subscribe(model -> {
                                    EditMovieModel.cleanSnapshot();
                                    MovieShareActivity.open(getContext(), model.getMovie(), false);
                                    IntentUtil.closeActivity(getActivity());
                                }, e -> {
                                    LogUtils.e(e);
                                    // A WorksPayStatusException means the server refused the
                                    // publish because of pay status. Its status opens the
                                    // pay-status dialog; any other error is shown as a toast.
                                    if (e instanceof WorksPayStatusException) {
                                        showPayPublishStatusDialog(((WorksPayStatusException) e).getWorksPayStatus());
                                    } else {
                                        ToastUtils.show(ExceptionUtils.getDescription(e));
                                    }
                                });
                    }
                });
        tvPublishDraft = view.findViewById(R.id.tv_publish_as_draft);
        RxView.clicks(tvPublishDraft)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("xqb109");
                    if (editMovieModel != null) {
                        // The first flag false saves a draft. Success swaps the publish panel for
                        // the draft confirmation view instead of leaving the screen.
                        editMovieModel.saveToServer(false, false)
                                .compose(bindLoadingAndLife(null, false))
                                .subscribe(model -> showSaveDraftSuccessView(), e -> {
                                    LogUtils.e(e);
                                    if (e instanceof WorksPayStatusException) {
                                        showPayPublishStatusDialog(((WorksPayStatusException) e).getWorksPayStatus());
                                    } else {
                                        ToastUtils.show(ExceptionUtils.getDescription(e));
                                    }
                                });
                    }
                });

        tvPayPublishTips = view.findViewById(R.id.tv_publish_as_pay_tips);
        saveDraftView = view.findViewById(R.id.ll_save_draft);
        sdvCoverDraft = view.findViewById(R.id.sdv_cover_draft);
        tvCreationTitle = view.findViewById(R.id.tv_creation_title);
        //保存至草稿提示页 继续编辑按钮 点击事件
        RxView.clicks(view.findViewById(R.id.tv_go_on))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> MovieUtil.goBack(getActivity()));
        //保存至草稿提示页 退出按钮 点击事件
        RxView.clicks(view.findViewById(R.id.tv_quit))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    // Quitting from the draft confirmation removes the local snapshot before
                    // closing. When auto-serialize was requested, the serial editor then opens for
                    // the movie's group id.
                    EditMovieModel.cleanSnapshot();
                    IntentUtil.closeActivity(getActivity());
                    if (isAutoOpenSerialize()) {
                        MovieSerialActivity.edit(getContextProxy(), editMovieModel.getGroupId());
                    }
                });
    }

    private void showPayPublishStatusDialog(CheckWorksPayPublishStatus worksPayStatus) {
        // The dialog is built only once and only while an activity is attached. If the activity is
        // gone and no dialog exists, the call shows nothing.
        if (worksPayPublishStatusDialog == null && getActivity() != null) {
            worksPayPublishStatusDialog = new WorksPayPublishStatusDialog(getActivity());
            worksPayPublishStatusDialog.setOnClickWorksPayPublishStatusListener(new WorksPayPublishStatusDialog.OnClickWorksPayPublishStatusListener() {
                @Override
                public void onClickPublishFree() {
                    if (editMovieModel != null) {
                        AnalyticsUtil.trackEvent("xqb210");
                        // Both flags true. This is the only save made with the second flag set,
                        // and it runs after the user accepts the free-publish choice.
                        editMovieModel.saveToServer(true, true)
                                .compose(PublishMovieFragment.this.bindLoadingAndLife(null, false))
                                .subscribe(model -> {
                                    EditMovieModel.cleanSnapshot();
                                    // Unlike the title-bar publish, this path passes
                                    // isAutoOpenSerialize() to the share screen.
                                    MovieShareActivity.open(getContext(), model.getMovie(), isAutoOpenSerialize());
                                    IntentUtil.closeActivity(getActivity());
                                }, e -> {
                                    LogUtils.e(e);
                                    // A second pay-status failure calls back into the enclosing
                                    // method, which reuses this same dialog with the new status.
                                    if (e instanceof WorksPayStatusException) {
                                        showPayPublishStatusDialog(((WorksPayStatusException) e).getWorksPayStatus());
                                    } else {
                                        ToastUtils.show(ExceptionUtils.getDescription(e));
                                    }
                                });
                    }
                }

                @Override
                public void onClickGoOnEdit() {
                    //付费作品提醒弹框 点击继续编辑按钮 点击事件
                    AnalyticsUtil.trackEvent("xqb211");
                    MovieUtil.goBack(getActivity());
                }
            });
        }
        // Each call refreshes the status on the existing dialog before showing it, so it never
        // shows stale pay data.
        if (worksPayPublishStatusDialog != null) {
            worksPayPublishStatusDialog.setWorksPayPublishStatus(worksPayStatus);
            worksPayPublishStatusDialog.show();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a model this screen cannot render, so the user is sent back before any view is
        // filled.
        if (editMovieModel == null) {
            ToastUtils.show(R.string.gugu_data_init_error);
            MovieUtil.goBack(getActivity());
            return;
        }
        // Fill the publish panel, music and effect labels only after the model's cover JSON check
        // succeeds. The loading binding shows progress until then.
        editMovieModel.checkCoverJson()
                .compose(bindLoadingAndLife(null, true))
                .subscribe(model -> {
                    showPublishView();
                    setMusicText();
                    setEffectText();
                }, e -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                });
        // Button setup depends on purchase type. 1 hides draft saving and disables publish until
        // the pay check allows it. 2 keeps drafts and shows the pay tips. Any other value shows
        // the plain free-work layout.
        switch (editMovieModel.getMovie().getPurchaseType()) {
            default: {
                llPayState.setVisibility(View.GONE);
                //非付费作品，显示"保存至草稿"按钮
                tvPublishDraft.setVisibility(View.VISIBLE);
                tvPublishOfficial.setEnabled(true);
                tvPayPublishTips.setVisibility(View.GONE);
            }
            break;
            case 1: {
                llPayState.setVisibility(View.GONE);
                //隐藏"保存至草稿"按钮，检查付费发布状态后才可发布
                tvPublishDraft.setVisibility(View.GONE);
                tvPublishOfficial.setEnabled(false);
                tvPayPublishTips.setVisibility(View.GONE);
                editMovieModel.checkPayPublishStatus()
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(this.<CheckWorksPayPublishStatus>bindToLifecycle())
                        .subscribe(status -> {
                            // Only a total status of 1 enables publishing. Any other value keeps
                            // publish disabled and shows the pay-state bar instead.
                            boolean canPublish = status.getTotalStatus() == 1;
                            llPayState.setVisibility(canPublish ? View.GONE : View.VISIBLE);
                            tvPublishOfficial.setEnabled(canPublish);
                        }, e -> {
                            LogUtils.e(e);
                            ToastUtils.show(ExceptionUtils.getDescription(e));
                        });
            }
            break;
            case 2: {
                llPayState.setVisibility(View.GONE);
                //显示"保存至草稿"按钮和付费作品发布提示文字
                tvPublishDraft.setVisibility(View.VISIBLE);
                tvPublishOfficial.setEnabled(true);
                tvPayPublishTips.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    private void setMusicText() {
        if (tvMusic != null) {
            // Shows the stored music name. It falls back to the default label when there is no
            // cover JSON, no music, or an empty name.
            if (editMovieModel != null && editMovieModel.getMovieCoverJson() != null
                    && editMovieModel.getMovieCoverJson().music != null && !TextUtils.isEmpty(editMovieModel.getMovieCoverJson().music.musicName)) {
                tvMusic.setText(editMovieModel.getMovieCoverJson().music.musicName);
            } else {
                tvMusic.setText(R.string.fragment_create_movie_music);
            }
        }
    }

    private void setEffectText() {
        if (tvEffect != null) {
            // Shows the effect name through a formatted resource string, or the default label when
            // the name is empty or missing.
            if (editMovieModel != null && editMovieModel.getMovieCoverJson() != null && !TextUtils.isEmpty(editMovieModel.getMovieCoverJson().effectName)) {
                tvEffect.setText(ResourcesUtils.getString(R.string.movie_current_effect, editMovieModel.getMovieCoverJson().effectName));
            } else {
                tvEffect.setText(R.string.fragment_create_movie_effect);
            }
        }
    }

    @Override
    public boolean onBackPress() {
        // An open music or effect overlay is closed first and the back press is consumed. Only
        // when neither is attached does back reach the base fragment.
        if (bgMusicView != null && bgMusicView.getParent() != null) {
            bgMusicView.close();
            return true;
        } else if (effectView != null && effectView.getParent() != null) {
            effectView.close();
            return true;
        }
        return super.onBackPress();
    }

    private void showPublishView() {
        publishView.setVisibility(View.VISIBLE);
        saveDraftView.setVisibility(View.GONE);

        if (editMovieModel != null && editMovieModel.isInit()) {
            Movie movie = editMovieModel.getMovie();
            // With a cover image, the hint overlays are hidden. The image loads from a local copy
            // under the server directory when that file exists, and otherwise from the remote URL
            // at 179 by 259.
            if (!TextUtils.isEmpty(movie.getTitleImage())) {
                sanjiao.setVisibility(View.GONE);
                guide.setVisibility(View.GONE);
                File local = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(movie.getTitleImage()));
                if (local != null && local.isFile() && local.exists()) {
                    sdvCover.setImageURI(UriUtil.getUriForFile(local));
                    sdvCoverDraft.setImageURI(UriUtil.getUriForFile(local));
                } else {
                    sdvCover.setImageURI(TPUtil.parseImg(movie.getTitleImage(), 179, 259));
                    sdvCoverDraft.setImageURI(TPUtil.parseImg(movie.getTitleImage(), 179, 259));
                }
            }
            // The title goes in as a hint on tvTitle, while tvCreationTitle gets it as real text.
            // The cover picker later reads tvCreationTitle.
            tvTitle.setHint(movie.getTitle());
            tvCreationTitle.setText(movie.getTitle());
            String authorSay = movie.getAuthorSay();
            int reviewCount = TextUtils.isEmpty(authorSay) ? 0 : authorSay.length();
            reviewTextView.setText(authorSay);
            // The count uses the raw note length with no clamp here; null or empty text counts as
            // 0.
            reviewCountView.setText(AppUtils.getApplication().getString(R.string.text_count_with_max, reviewCount, 100));
            setStyle(movie.getStyleDetail() != null ? movie.getStyleDetail().getTitle() : "");
        }
    }

    private void showSaveDraftSuccessView() {
        // The style action is cleared on the draft confirmation view, so the style picker shows no
        // label there.
        titleBarView.setActionLabel("");
        publishView.setVisibility(View.GONE);
        saveDraftView.setVisibility(View.VISIBLE);
        if (editMovieModel != null && editMovieModel.isInit()) {
            Movie movie = editMovieModel.getMovie();
            // A new data JSON path with a random file name is assigned, so a later save uses a new
            // file name.
            movie.setDataJson(QiniuUtil.newQiniuMovieJsonPath(QiniuUtil.newMovieJsonFileName(SecureUtil.getRandomInt())));
        }
    }

    private void setStyle(String text) {
        spannableStringBuilder.clear();
        spannableStringBuilder.append(getString(R.string.comic_club_upgrade_style, text));
        // Both spans start at index 3, leaving the first three characters plain and underlining
        // and colouring the rest. This requires the formatted string to be at least three
        // characters long.
        spannableStringBuilder.setSpan(new UnderlineSpan(), 3, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_fc6970)), 3, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleBarView.setActionLabel(spannableStringBuilder);
    }

    private void checkCoverJson() {
        if (editMovieModel != null && editMovieModel.isInit()) {
            Movie movie = editMovieModel.getMovie();
            MovieCoverJson coverJson = editMovieModel.getMovieCoverJson();
            // No cover JSON, or one with no music and a null or empty effect, means no motion: the
            // path is cleared. Music only, for example, still gets a path.
            if (coverJson == null || (coverJson.music == null && (coverJson.effect == null || coverJson.effect.isEmpty()))) {
                movie.setCoverMotionJson(null);
            } else {
                // Each call makes a fresh path from a random int, so any music, effect or cover
                // change gives the movie a new cover JSON file name.
                movie.setCoverMotionJson(QiniuUtil.newQiniuMovieCoverJsonPath(QiniuUtil.newMovieCoverJsonFileName(SecureUtil.getRandomInt())));
            }
        }
    }
}
