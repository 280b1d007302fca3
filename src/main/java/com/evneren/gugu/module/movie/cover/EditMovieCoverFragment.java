/*
 * Runs the movie cover editor: the user picks a background image, music, an effect and a style.
 * The picked values are handed back to the calling activity. Each edit changes the shared
 * EditMovieCoverData in place, redraws it through EditMovieCoverScreen.showCover and sets
 * shouldSave. That flag decides whether leaving asks for confirmation. The style list is loaded
 * once the activity exists, and tapping a style fetches its full detail before it is applied.
 * save() puts the edited data in the activity result and finishes. The back path either does the
 * same through a confirm dialog or finishes without a result.
 */
package com.evneren.gugu.module.movie.cover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.home.CoverHomeActivity;
import com.evneren.gugu.module.movie.create.BgMusicView;
import com.evneren.gugu.module.movie.create.EffectView;
import com.evneren.gugu.module.movie.data.EditMovieCoverData;
import com.evneren.gugu.module.movie.data.MovieFlashEntity;
import com.evneren.gugu.module.movie.data.MovieMusicData;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Fragment that holds the cover editor UI, keeps the working copy of the edits, and returns that
 * copy through the host activity's result.
 */
public class EditMovieCoverFragment extends BaseFragment {

    /**
     * Request code passed to CoverHomeActivity.openForResult by both cover-chooser entry points
     * and handed back to onHandleChoiceCover in onActivityResult.
     */
    private static final int CREATE_COVER = 2;

    private RelativeLayout rootView;

    private ImageActionTitleBar titleBarView;

    private TextView tvMusic;

    private TextView tvEffect;

    private RecyclerView rvStyle;

    private BaseRecyclerAdapter adapter;

    private ComicLoadingWidget vLoading;

    private BgMusicView bgMusicView;

    private EffectView effectView;

    /**
     * Draws the cover. Every edit path redraws it by calling showCover with the current cover JSON
     * and style detail.
     */
    private EditMovieCoverScreen screen = new EditMovieCoverScreen();

    /**
     * The one working copy of the edits. Handlers change its movieCoverJson fields and
     * movieStyleDetail in place, and save() returns this same object.
     */
    private EditMovieCoverData editMovieCoverData;

    private CommandDialog commandDialog;

    /**
     * Set to true by every successful edit and never cleared here. It decides whether back shows
     * the save prompt, and it is kept across recreation.
     */
    private boolean shouldSave = false;

    /**
     * The data and the cover prefix go into the arguments so they survive recreation. onCreate
     * reads "extra_data", and both chooser entry points read "extra_name" as the prefix.
     */
    public static EditMovieCoverFragment editMovieCover(EditMovieCoverData editMovieCoverData,String coverPrefix) {
        EditMovieCoverFragment fragment = new EditMovieCoverFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_data", editMovieCoverData);
        bundle.putString("extra_name",coverPrefix);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Hooks the screen's cover taps to the chooser, restores or reads the editing data, then draws
     * the cover. If there is no cover JSON it closes the activity instead.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MovieUtil.setScreen(getActivity(),screen);

        // Taps on the drawn cover open the cover chooser. throttleFirst keeps only the first tap
        // in each one-second window, so a double tap starts the activity once.
        screen.subjectClick()
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<InputEvent>bindToLifecycle())
                .subscribe(new Consumer<InputEvent>() {
                    @Override
                    public void accept(InputEvent event) throws Exception {
                        CoverHomeActivity.openForResult(new ContextProxy(EditMovieCoverFragment.this), CREATE_COVER, getArguments().getString("extra_name"));
                    }
                });
        // Saved state comes before arguments, so edits made before the fragment was recreated are
        // kept rather than reset to the data it was first opened with.
        if (savedInstanceState != null) {
            editMovieCoverData = (EditMovieCoverData) savedInstanceState.getSerializable("extra_data");
            shouldSave = savedInstanceState.getBoolean("should_save", false);
        } else if (getArguments() != null) {
            editMovieCoverData = (EditMovieCoverData) getArguments().getSerializable("extra_data");
        }

        // Without cover JSON nothing can be drawn, so the user sees an error toast and the host
        // activity is closed. onActivityResult and onItemClick later use movieCoverJson without
        // checking it again.
        if (editMovieCoverData != null && editMovieCoverData.movieCoverJson != null) {
            screen.showCover(editMovieCoverData.movieCoverJson,editMovieCoverData.movieStyleDetail);
        } else {
            ToastUtils.show(R.string.gugu_data_init_error);
            IntentUtil.closeActivity(getActivity());
        }
    }

    /**
     * Stores the edited data and the dirty flag under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable("extra_data", editMovieCoverData);
        outState.putBoolean("should_save", shouldSave);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_movie_cover, container, false);
        return view;
    }

    /**
     * Wires the title bar, the music, effect and create-cover buttons, and the horizontal style
     * list. It also puts the loading widget in its starting state.
     */
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        rootView = (RelativeLayout) view.findViewById(R.id.rl_root);

        titleBarView = (ImageActionTitleBar) view.findViewById(R.id.title_bar);
        titleBarView.setBackIconResource(R.drawable.icon_back_44);
        titleBarView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        // Confirm button. TPUtil.isFastClick drops quick repeats, and save() returns the data and
        // finishes the activity.
        titleBarView.addImageButton(R.drawable.icon_right_44, ContextCompat.getColor(AppUtils.getApplication(), R.color.color_222222), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TPUtil.isFastClick()) {
                    return;
                }
                save();
            }
        });

        //选择音乐
        tvMusic = view.findViewById(R.id.tv_music);
        // The music panel opens only once the cover has a non-empty background img. Otherwise a
        // toast asks the user to add a background first.
        RxView.clicks(tvMusic)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) {
                        if (editMovieCoverData != null && editMovieCoverData.movieCoverJson != null && !TextUtils.isEmpty(editMovieCoverData.movieCoverJson.img)) {
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            // The panel is built once and reused. Its listener writes the chosen
                            // music into the cover, refreshes the label, redraws, marks the edit
                            // dirty and reports the event to analytics.
                            if (bgMusicView == null) {
                                bgMusicView = new BgMusicView(activity);
                                bgMusicView.setListener(new OnResultCallback<MovieMusicData>() {
                                    @Override
                                    public void onResult(MovieMusicData musicData) {
                                        editMovieCoverData.movieCoverJson.music = musicData;
                                        setMusicName();
                                        screen.showCover(editMovieCoverData.movieCoverJson,editMovieCoverData.movieStyleDetail);
                                        shouldSave = true;
                                        AnalyticsUtil.trackEvent("xqb93");
                                    }
                                });
                            }
                            bgMusicView.setCurrentUseMusic(editMovieCoverData.movieCoverJson);
                            // addView throws if the child already has a parent, so a panel still
                            // attached from an earlier tap is detached before it is added again.
                            if (bgMusicView.getParent() != null) {
                                ((ViewGroup)bgMusicView.getParent()).removeView(bgMusicView);
                            }
                            rootView.addView(bgMusicView);
                        } else {
                            ToastUtils.show(R.string.movie_cover_add_bg_first);
                        }
                    }
                });
        // Labels are filled as soon as their views exist, so music or an effect chosen earlier, or
        // restored from saved state, shows at once.
        setMusicName();
        //选择特效
        tvEffect = view.findViewById(R.id.tv_effect);
        // Effect panel: same background-image rule and lazy reuse as the music panel. Its listener
        // stores both the effect name and its flash entity list before redrawing.
        RxView.clicks(tvEffect)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) {
                        if (editMovieCoverData != null && editMovieCoverData.movieCoverJson != null &&!TextUtils.isEmpty(editMovieCoverData.movieCoverJson.img)) {
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            if (effectView == null) {
                                effectView = new EffectView(activity);
                                effectView.setListener(new EffectView.Listener() {
                                    @Override
                                    public void onSelected(String effectName, String effectImage, List<MovieFlashEntity> effect) {
                                        editMovieCoverData.movieCoverJson.effectName = effectName;
                                        editMovieCoverData.movieCoverJson.effect = effect;
                                        setEffectName();
                                        screen.showCover(editMovieCoverData.movieCoverJson,editMovieCoverData.movieStyleDetail);
                                        shouldSave = true;
                                    }
                                });
                            }
                            // Preselects the effect list currently on the cover, so the panel
                            // opens showing what is already applied.
                            effectView.setCurrentUseEffect(editMovieCoverData.movieCoverJson.effect);
                            if (effectView.getParent() != null) {
                                ((ViewGroup)effectView.getParent()).removeView(effectView);
                            }
                            rootView.addView(effectView);
                        } else {
                            ToastUtils.show(R.string.movie_cover_add_bg_first);
                        }
                    }
                });
        setEffectName();

        //创建封面
        RxView.clicks(view.findViewById(R.id.iv_create_cover))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    // Opens the same chooser as tapping the cover, with the same request code and
                    // prefix, so both results land in onActivityResult.
                    @Override
                    public void accept(Object object) {
                        CoverHomeActivity.openForResult(new ContextProxy(EditMovieCoverFragment.this), CREATE_COVER,getArguments().getString("extra_name"));
                    }
                });

        rvStyle = view.findViewById(R.id.rv_style);
        rvStyle.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Every style item gets 12dp on the left and 3dp on the right, with no vertical offset.
        rvStyle.addItemDecoration(new RecyclerView.ItemDecoration() {
            int paddingLeft = DisplayUtils.dp2px(12f);
            int paddingRight = DisplayUtils.dp2px(3f);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(paddingLeft,0,paddingRight,0);
            }
        });
        // The adapter has a single register: MovieStyleDetail items inflate item_movie_style and
        // are bound by StyleViewHolder.
        adapter = new BaseRecyclerAdapter();
        adapter.addRegister(new AbsSingleRecyclerRegister<MovieStyleDetail>(R.layout.item_movie_style) {
            @Override
            public Class<? extends MovieStyleDetail> getDataClass() {
                return MovieStyleDetail.class;
            }

            @Override
            public BaseRecyclerHolder<MovieStyleDetail> onCreateHolder(View view, int viewType) {
                return new StyleViewHolder(view,viewType);
            }
        });
        rvStyle.setAdapter(adapter);
        vLoading = (ComicLoadingWidget) view.findViewById(R.id.v_loading);
        // Puts the loading widget in its starting state until getStyleList sets the result or
        // error state.
        vLoading.setComicLoading(0, 0, 0);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Shows the cover's music name when there is one, and otherwise the default prompt. The null
     * check on tvMusic covers calls made before the view exists.
     */
    private void setMusicName() {
        if (tvMusic != null) {
            if (editMovieCoverData != null && editMovieCoverData.movieCoverJson != null && editMovieCoverData.movieCoverJson.music != null && !TextUtils.isEmpty(editMovieCoverData.movieCoverJson.music.musicName)) {
                tvMusic.setText(editMovieCoverData.movieCoverJson.music.musicName);
            } else {
                tvMusic.setText(R.string.fragment_create_movie_music);
            }
        }
    }

    /**
     * Shows the current effect name through a formatted string resource, or the default prompt
     * when effectName is empty.
     */
    public void setEffectName() {
        if (tvEffect != null) {
            if (editMovieCoverData != null && editMovieCoverData.movieCoverJson != null && !TextUtils.isEmpty(editMovieCoverData.movieCoverJson.effectName)) {
                tvEffect.setText(ResourcesUtils.getString(R.string.movie_current_effect, editMovieCoverData.movieCoverJson.effectName));
            } else {
                tvEffect.setText(R.string.fragment_create_movie_effect);
            }
        }
    }

    /**
     * Requests the style list here, after onViewCreated, so adapter, vLoading and rvStyle are
     * already set when the request's callbacks use them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getStyleList();
    }

    /**
     * CoverHomeActivity.onHandleChoiceCover reads the result. When it reports a chosen image, the
     * image becomes the cover background, the cover is redrawn and the edit is marked dirty.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CoverHomeActivity.onHandleChoiceCover(requestCode, resultCode, data, new CoverHomeActivity.ChoiceCoverCallback() {
            @Override
            public void onChoiceCover(String img) {
                editMovieCoverData.movieCoverJson.img = img;
                screen.showCover(editMovieCoverData.movieCoverJson,editMovieCoverData.movieStyleDetail);
                shouldSave = true;
            }
        });
    }

    /**
     * Loads page 1 of styles and fills the adapter on the main thread. The request is bound to the
     * fragment lifecycle, so callbacks stop once it is torn down.
     */
    private void getStyleList() {
        RepositoryProvider.getMovieRepository().getStyleList(1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // The loading state and hidden list are shown only while the adapter is
                        // empty, so items already on screen stay visible during a later load.
                        if (!disposable.isDisposed() && adapter.getItemCount() <= 0) {
                            vLoading.setComicLoading(0, 0, 0);
                            vLoading.setVisibility(View.VISIBLE);
                            rvStyle.setVisibility(View.INVISIBLE);
                        }
                    }
                })
                .compose(this.<List<MovieStyleDetail>>bindToLifecycle())
                .subscribe(new Consumer<List<MovieStyleDetail>>() {
                    @Override
                    public void accept(List<MovieStyleDetail> movieStyleList) {
                        // Replaces rather than appends, so a second load cannot duplicate items.
                        adapter.clearData();
                        if (movieStyleList.size() > 0) {
                            adapter.addDataList(movieStyleList);
                        }
                        adapter.notifyDataSetChanged();
                        // With an empty result the widget stays visible in its empty state (2). If
                        // doOnSubscribe hid the list, it remains invisible.
                        if (movieStyleList.size() == 0) {
                            vLoading.setComicLoading(2, 0, 0);
                            vLoading.setVisibility(View.VISIBLE);
                        } else {
                            vLoading.setVisibility(View.GONE);
                            rvStyle.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure the widget switches to its error state (1). The list keeps
                        // the visibility set in doOnSubscribe.
                        vLoading.setVisibility(View.VISIBLE);
                        vLoading.setComicLoading(1, 0, 0);
                    }
                });
    }

    /**
     * Returns true when the confirm dialog takes over. Otherwise it finishes the activity without
     * a result and returns false, and it also returns false when there is no activity.
     */
    @Override
    public boolean onBackPress() {
        if (getActivity() != null && shouldSave) {
            ConfirmCommand command = new ConfirmCommand();
            command.msg = ResourcesUtils.getString(R.string.movie_is_quit_after_save);
            command.accept = ResourcesUtils.getString(R.string.movie_is_quit_after_save_sure);
            command.reject = ResourcesUtils.getString(R.string.movie_is_quit_after_save_quit);
            // The dialog is built once and reused, while the command text is set again on each
            // press. Reject finishes without a result, and accept goes through save().
            if (commandDialog == null) {
                commandDialog = new CommandDialog(getActivity());
                commandDialog.setOnCommandListener(new OnCommandListener() {
                    @Override
                    public void onRejectConfirmCommand(ConfirmCommand confirmCommand) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onAcceptConfirmCommand(ConfirmCommand confirmCommand) {
                        save();
                    }
                });
            }
            commandDialog.setCommand(command);
            commandDialog.show();
            return true;
        } else if (getActivity() != null) {
            getActivity().finish();
        }
        return false;
    }

    /**
     * Always sends should_save as true, whatever the field holds, together with the whole edited
     * data object as RESULT_OK, then finishes.
     */
    private void save() {
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("extra_data", editMovieCoverData);
            intent.putExtra("should_save", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Fetches the full style by id instead of using the list item, stores it on the cover data and
     * redraws. It then refreshes the list so the selection mark moves to the new style. Errors are
     * logged and shown as a toast.
     */
    private void onItemClick(final MovieStyleDetail detail) {
        RepositoryProvider.getMovieRepository().getStyleInfo(detail.getStyleId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<MovieStyleDetail>bindLoadingAndLife(null, true))
                .subscribe(new Consumer<MovieStyleDetail>() {
                    @Override
                    public void accept(MovieStyleDetail movieStyleDetail) {
                        editMovieCoverData.movieStyleDetail = movieStyleDetail;
                        screen.showCover(editMovieCoverData.movieCoverJson,movieStyleDetail);
                        adapter.notifyDataSetChanged();
                        shouldSave = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Binds one style tile with its image, its title and a selection mark tied to the cover's
     * current style.
     */
    private class StyleViewHolder extends BaseRecyclerHolder<MovieStyleDetail> implements View.OnClickListener {

        /**
         * Tile size in dp: three tiles across after 70dp of spacing, at a 0.57 width-to-height
         * ratio. For example, 360dp gives (360-70)/3 = 96 and 96/0.57 = 168.4, truncated to 168.
         */
        private int width  = (DisplayUtils.getWidthDp() - 70) / 3;
        private int height = (int) (width / 0.57f);

        private SimpleDraweeView sdvStyle;

        private TextView tvStyle;

        private ImageView ivSelect;

        private StyleViewHolder(View view, int viewType) {
            super(view, viewType);
            sdvStyle = (SimpleDraweeView) getView(R.id.sdv_style);
            tvStyle = (TextView) getView(R.id.tv_style);
            ivSelect = (ImageView) getView(R.id.iv_select);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(MovieStyleDetail data) {
            super.setData(data);
            sdvStyle.getLayoutParams().width = DisplayUtils.dp2px(width);
            sdvStyle.getLayoutParams().height = DisplayUtils.dp2px(height);
            // Serial works show each style's cover image and every other works type shows its
            // title image. Both are cropped to the tile's width and height numbers.
            if (editMovieCoverData != null && editMovieCoverData.worksType == WorksType.MovieSerials) {
                sdvStyle.setImageURI(QiniuUtil.fixQiniuPublicUrlAndCrop(data.getCoverImage(), width, height));
            }else {
                sdvStyle.setImageURI(QiniuUtil.fixQiniuPublicUrlAndCrop(data.getTitleImage(), width, height));
            }
            tvStyle.setText(data.getTitle());
            // The mark shows only when the current style has a non-empty id equal to this item's
            // id, so at most one style id is marked.
            ivSelect.setVisibility(
                    (editMovieCoverData.movieStyleDetail != null && !TextUtils.isEmpty(editMovieCoverData.movieStyleDetail.getStyleId())
                            && TextUtils.equals(editMovieCoverData.movieStyleDetail.getStyleId(), data.getStyleId()))
                            ? View.VISIBLE : View.GONE
            );
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is -1 (NO_POSITION) while the holder is not bound to a position,
            // so those clicks are ignored.
            if (getAdapterPosition() > -1) {
                onItemClick(getData());
            }
        }
    }
}
