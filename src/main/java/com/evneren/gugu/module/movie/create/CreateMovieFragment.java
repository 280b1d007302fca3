/*
 * Runs the single-cover movie creation screen as the View half of an MVP pair. It binds the title,
 * cover, music, effect and style widgets, sends taps to a CreateMovieSingleFragmentPresenter, and
 * draws what that presenter pushes back through the View interface. Rx clicks are throttled to one
 * per second and bound to the fragment lifecycle. The music and effect panels are built once, on
 * first use, and added to rootView on top of the form each time they open, so each keeps its
 * listener and state between openings. Back first closes whichever panel is attached, and only
 * then asks the presenter.
 */
package com.evneren.gugu.module.movie.create;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.InputLimitUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.module.cover.home.CoverHomeActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.create.presenter.AbsCreateMovieFragmentPresenter;
import com.evneren.gugu.module.movie.create.presenter.CreateMovieSingleFragmentPresenter;
import com.evneren.gugu.module.movie.data.MovieCoverJson;
import com.evneren.gugu.module.movie.data.MovieFlashEntity;
import com.evneren.gugu.module.movie.data.MovieMusicData;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.KeyboardUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CreateMovieFragment extends MvpFragment<AbsCreateMovieFragmentPresenter> implements AbsCreateMovieFragmentPresenter.View {
    public static final int TAG_MIN_NUM = 2;
    private LinearLayout llController;
    private LinearLayout llStyle;

    /**
     * Puts the serial id in the arguments bundle under the key extra_serial_id, so it survives
     * fragment recreation; anything reading it must use the same key string.
     */
    public static CreateMovieFragment newCreateMovieSingleFragment(String serialId) {
        CreateMovieFragment fragment = new CreateMovieFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_serial_id", serialId);
        fragment.setArguments(bundle);
        return fragment;
    }
    private FrameLayout rootView;
    private ImageActionTitleBar titleBarView;
    private RelativeLayout rlAddCover;
    private SimpleDraweeView sdvCover;
    private BgMusicView bgMusicView;
    private EffectView effectView;
    private View spaceBottom;

    private TextView tvMusic;
    private TextView tvEffect;
    private TextView tvWorkTitle;
    private EditText etWorkTitle;
    private TextView tvStyleTitle;
    private TextView tvStyle;

    @NonNull
    @Override
    protected AbsCreateMovieFragmentPresenter createPresenter() {
        // The presenter receives this fragment as its View, so every show/go/set call below is
        // driven from the presenter.
        return new CreateMovieSingleFragmentPresenter(this);
    }

    @Nullable
    @Override
    public String getPageName() {
        return "mjbjxzpz";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_movie, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Records that the user has begun a creation action as soon as the screen is built, before
        // anything is entered.
        SettingsManagement.user().setHaveCreationAction(true);

        rootView = view.findViewById(R.id.root_view);
        titleBarView = view.findViewById(R.id.title_bar);
        rlAddCover = view.findViewById(R.id.rl_add);
        llController = view.findViewById(R.id.ll_cover_controller);
        sdvCover = view.findViewById(R.id.sdv_cover);

        tvMusic = view.findViewById(R.id.tv_music);
        tvEffect = view.findViewById(R.id.tv_effect);
        tvWorkTitle = view.findViewById(R.id.tv_title);
        etWorkTitle = view.findViewById(R.id.et_title);
        llStyle = view.findViewById(R.id.ll_style);
        tvStyleTitle = view.findViewById(R.id.tv_style_title);
        tvStyle = view.findViewById(R.id.tv_style);
        spaceBottom = view.findViewById(R.id.space_bottom);

        // The same limit of 12 is passed into the toast string, so the message always states the
        // limit actually enforced.
        InputLimitUtil.limit(etWorkTitle, 12, new InputLimitUtil.InputCallback() {
            @Override
            public void whenOutOfRange() {
                toast(getResources().getString(R.string.serials_add_title_limit, 12));
            }
        });

        titleBarView.setBackIconResource(R.drawable.icon_back_44);
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                // onBackPress returns true when it handled the back itself, such as closing a
                // panel; the activity is finished only when nothing handled it.
                if (!onBackPress()) {
                    finish();
                }
            }
        });
        titleBarView.addImageButton(R.drawable.icon_right_44, ContextCompat.getColor(AppUtils.getApplication(), R.color.color_222222), new ImageActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                // This title-bar button is not an Rx stream, so TPUtil's fast-click check stands
                // in for the one-second throttle used on the other buttons.
                if (TPUtil.isFastClick()) {
                    return;
                }
                getPresenter().onFinishClick();
            }
        });
        // throttleFirst lets the first click through and drops further clicks for one second;
        // bindToLifecycle disposes the stream with the fragment, so no presenter call runs after
        // the view is gone.
        RxView.clicks(rlAddCover).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).compose(this.<Object>bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                getPresenter().onAddCoverClick();
            }
        });
        // The change-background button on a shown cover uses the same presenter path as the empty
        // add-cover area.
        RxView.clicks(llController.findViewById(R.id.iv_change_bg)).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).compose(this.<Object>bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                getPresenter().onAddCoverClick();
            }
        });
        RxView.clicks(llController.findViewById(R.id.iv_preview)).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).compose(this.<Object>bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                getPresenter().onPreviewClick();
            }
        });
        RxView.clicks(tvMusic).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).compose(this.<Object>bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                getPresenter().onMusicClick();
            }
        });
        RxView.clicks(tvEffect).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).compose(this.<Object>bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                getPresenter().onEffectClick();
            }
        });
        RxView.clicks(tvStyle).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).compose(this.<Object>bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                getPresenter().onStyleClick();
            }
        });

        // Pad the bottom by the keyboard height so the inputs stay visible
        RxUtil.keyboardHeightWatcher(getActivity())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Integer>bindToLifecycle())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        spaceBottom.getLayoutParams().height = integer;
                        // Changing the layout params height alone does not remeasure the view;
                        // requestLayout makes the new spacer height take effect.
                        spaceBottom.requestLayout();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CoverHomeActivity checks the request and result codes itself and calls back only with
        // the chosen cover URL.
        CoverHomeActivity.onHandleChoiceCover(requestCode, resultCode, data, new OnResultCallback<String>() {
            @Override
            public void onResult(String result) {
                // The presenter is updated before the image, so the URL it stores and the cover on
                // screen stay in step.
                getPresenter().setImageCoverUrl(result);
                setCoverImage(Uri.parse(QiniuUtil.fixQiniuServerUrl(result)));
            }
        });
    }

    @Override
    public void showSingleView(String coverUrl, String title, String style) {
        // A null or empty cover URL shows the add-cover placeholder and hides both the image and
        // its controller buttons.
        if (TextUtils.isEmpty(coverUrl)) {
            sdvCover.setVisibility(View.GONE);
            llController.setVisibility(View.GONE);
            rlAddCover.setVisibility(View.VISIBLE);
        } else {
            sdvCover.setVisibility(View.VISIBLE);
            // A local copy under the server directory, at the path taken from the URL, is
            // preferred; only if no such file exists is the remote image loaded, sized 179 by 259.
            File file = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(coverUrl));
            if (file.isFile() && file.exists()) {
                sdvCover.setImageURI(Uri.fromFile(file));
            } else {
                sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrl(coverUrl, 179, 259));
            }
            llController.setVisibility(View.VISIBLE);
            rlAddCover.setVisibility(View.GONE);
        }

        tvWorkTitle.setText(R.string.fragment_create_movie_single_title);
        etWorkTitle.setHint(R.string.fragment_create_movie_single_name_hint);
        // With no title, the text is left as it is and the caret goes to 0; otherwise the caret
        // goes after the last character, so typing appends.
        if (TextUtils.isEmpty(title)) {
            etWorkTitle.setSelection(0);
        } else {
            etWorkTitle.setText(title);
            etWorkTitle.setSelection(title.length());
        }

        llStyle.setVisibility(View.VISIBLE);
        tvStyleTitle.setText(R.string.movie_page_style);
        tvStyle.setText(style);

    }

    @Override
    public void goAddCover() {
        // Request code 2 and the title typed so far go to the cover picker; the result comes back
        // through onActivityResult above.
        CoverHomeActivity.openForResult(new ContextProxy(this), 2, etWorkTitle.getText().toString());
    }

    @Override
    public void goMusic(MovieCoverJson data) {
        FragmentActivity activity = getActivity();
        // getActivity returns null while the fragment is detached; the panel needs an activity
        // context, so nothing opens then.
        if (activity == null) {
            return;
        }
        KeyboardUtils.hide(activity);
        // The panel and its listener are created only once, then reused with fresh data on each
        // opening.
        if (bgMusicView == null) {
            bgMusicView = new BgMusicView(activity);
            bgMusicView.setListener(new OnResultCallback<MovieMusicData>() {
                @Override
                public void onResult(MovieMusicData result) {
                    getPresenter().setMusic(result);
                }
            });
        }
        bgMusicView.setCurrentUseMusic(data);
        // A view that already has a parent cannot be added again, so any earlier attachment is
        // removed first.
        if (bgMusicView.getParent() != null) {
            ((ViewGroup) bgMusicView.getParent()).removeView(bgMusicView);
        }
        // rootView is a FrameLayout, so the panel lies over the form; onBackPress treats an
        // attached parent as meaning the panel is open.
        rootView.addView(bgMusicView);
    }

    @Override
    public void goEffect(List<MovieFlashEntity> data) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        KeyboardUtils.hide(activity);
        if (effectView == null) {
            effectView = new EffectView(activity);
            effectView.setListener(new EffectView.Listener() {
                @Override
                public void onSelected(String effectId, String effectName, List<MovieFlashEntity> frames) {
                    // Only the effect id and frames reach the presenter; the name given to this
                    // callback is not passed on.
                    getPresenter().setEffectData(effectId, frames);
                }
            });
        }
        effectView.setCurrentUseEffect(data);
        if (effectView.getParent() != null) {
            ((ViewGroup) effectView.getParent()).removeView(effectView);
        }
        rootView.addView(effectView);
    }

    @Override
    public void goPreview(MovieCoverJson data, MovieStyleDetail styleDetail) {
        // The movie presenter is looked up from the host activity; if none is found, preview does
        // nothing.
        MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getActivity());
        if (moviePresenter != null) {
            moviePresenter.previewCover(data, styleDetail);
        }
    }

    @Override
    public void setStyle(String style) {
        // Guards against calls that arrive before onViewCreated has bound tvStyle.
        if (tvStyle != null) {
            tvStyle.setText(style);
        }
    }

    @Override
    public String getWorkTitle() {
        return etWorkTitle.getText().toString();
    }

    @Override
    public String getStyle() {
        return tvStyle.getText().toString();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void setCoverImage(Uri imageUrl) {
        // A null URI returns to the placeholder state, matching the empty-URL branch of
        // showSingleView.
        if (imageUrl == null) {
            sdvCover.setVisibility(View.GONE);
            llController.setVisibility(View.GONE);
            rlAddCover.setVisibility(View.VISIBLE);
        } else {
            sdvCover.setVisibility(View.VISIBLE);
            sdvCover.setImageURI(imageUrl);
            llController.setVisibility(View.VISIBLE);
            rlAddCover.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCoverRes(MovieCoverJson movieCoverJson) {
        if (tvMusic != null) {
            // The chosen music name is shown only when the cover data, its music and the name are
            // all present; otherwise the default music label is shown.
            if (movieCoverJson != null && movieCoverJson.music != null && !TextUtils.isEmpty(movieCoverJson.music.musicName)) {
                tvMusic.setText(movieCoverJson.music.musicName);
            } else {
                tvMusic.setText(R.string.fragment_create_movie_music);
            }
        }
        if (tvEffect != null) {
            // A set effect name is put into the movie_current_effect format string; with no name,
            // the default effect label is shown.
            if (movieCoverJson != null && !TextUtils.isEmpty(movieCoverJson.effectName)) {
                tvEffect.setText(ResourcesUtils.getString(R.string.movie_current_effect, movieCoverJson.effectName));
            } else {
                tvEffect.setText(R.string.fragment_create_movie_effect);
            }
        }
    }

    @Override
    public void showLoadingDialog() {
        // Uses the creation loading message; the two false flags go to the base class dialog as
        // they are.
        super.showLoadingDialog(getString(R.string.creation_msg_loading), false, false);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public boolean onBackPress() {
        // Only one panel is closed per back press, with the music panel checked before the effect
        // panel.
        if (bgMusicView != null && bgMusicView.getParent() != null) {
            bgMusicView.close();
            return true;
        } else if (effectView != null && effectView.getParent() != null) {
            effectView.close();
            return true;
        }
        // With no panel open, the presenter decides; a false result makes the title-bar back
        // handler finish the activity.
        return getPresenter().goBack();
    }

    private CommandDialog commandDialog;

    @Override
    public void showCommandDialog(ConfirmCommand command, OnCommandListener listener) {
        // The dialog is created on first use once an activity is available, then reused, with the
        // new listener and command set before each show; with no activity and no dialog, nothing
        // is shown.
        if (commandDialog == null && getActivity() != null) {
            commandDialog = new CommandDialog(getActivity());
        }
        if (commandDialog != null) {
            commandDialog.setOnCommandListener(listener);
            commandDialog.setCommand(command);
            commandDialog.show();
        }
    }
    
}
