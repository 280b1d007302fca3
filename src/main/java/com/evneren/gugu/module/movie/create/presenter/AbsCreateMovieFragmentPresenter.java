/*
 * Defines the contract between the create-movie fragment and its presenter. Subclasses receive
 * effect, cover and music data and handle the screen's clicks, while the nested View interface
 * lets the presenter read the title and style, navigate to sub-screens with the data they need,
 * and show loading or confirm dialogs. Only onStyleClick and onAddCoverClick have default bodies.
 */
package com.evneren.gugu.module.movie.create.presenter;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.module.movie.data.MovieCoverJson;
import com.evneren.gugu.module.movie.data.MovieFlashEntity;
import com.evneren.gugu.module.movie.data.MovieMusicData;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;

import java.util.List;

public abstract class AbsCreateMovieFragmentPresenter extends MvpPresenter<AbsCreateMovieFragmentPresenter.View> {

    public AbsCreateMovieFragmentPresenter(@NonNull View view) {
        super(view);
    }

    public abstract void setEffectData(String styleId, List<MovieFlashEntity> effectList);

    public abstract void setImageCoverUrl(String coverUrl);

    public abstract void setMusic(MovieMusicData musicData);

    /**
     * The default does nothing; a subclass overrides it to react to style taps.
     */
    public void onStyleClick() {

    }

    public abstract void onEffectClick();

    public abstract void onFinishClick();

    public abstract void onPreviewClick();

    public abstract boolean goBack();

    public abstract void onMusicClick();

    /**
     * Hands straight to the view without touching presenter state.
     */
    public void onAddCoverClick() {
        getView().goAddCover();
    }

    /**
     * The get methods read current input from the screen, the go methods open sub-screens with the
     * data they need, and the rest control dialogs.
     */
    public interface View extends MvpView {

        String getWorkTitle();

        String getStyle();

        void setStyle(String style);

        void setCoverImage(Uri uri);

        void showCoverRes(MovieCoverJson coverJson);

        void goEffect(List<MovieFlashEntity> flashList);

        void goPreview(MovieCoverJson coverJson, MovieStyleDetail detail);

        void goMusic(MovieCoverJson coverJson);

        void goAddCover();

        void showLoadingDialog();

        void dismissLoadingDialog();

        void showSingleView(String title, String content, String button);

        void showCommandDialog(ConfirmCommand command, OnCommandListener listener);
    }
}
