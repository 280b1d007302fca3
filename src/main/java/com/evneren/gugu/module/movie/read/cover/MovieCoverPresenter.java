/*
 * Defines the contract between the cover fragment and its presenters. Subclasses implement onNext
 * and onBack, and the presenter talks back through CoverPreviewView. That interface adds cover
 * drawing, loading and read progress, preview-mode and pay-dialog calls to the MVP view and dialog
 * manager. A shared canNext flag lets the view unlock forward navigation.
 */
package com.evneren.gugu.module.movie.read.cover;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.data.model.movie.MovieSerial;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.module.movie.data.MovieCoverJson;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.ObservableTransformer;

public abstract class MovieCoverPresenter extends MvpPresenter<MovieCoverPresenter.CoverPreviewView>{
    /**
     * Starts false; in the code here only the pay dialog's onPay callback turns it on, and it is
     * read through canNext.
     */
    private boolean canNext = false;

    public MovieCoverPresenter(@NonNull CoverPreviewView view) {
        super(view);
    }

    public abstract void onNext();

    public abstract void onBack();

    public boolean canNext() {
        return canNext;
    }

    public void setCanNext(boolean canNext) {
        this.canNext = canNext;
    }

    interface CoverPreviewView extends MvpView, IDialogManager {
        <T> ObservableTransformer<T, T> bindLoadingAndLife(@Nullable String message, boolean cancelable);

        <T> LifecycleTransformer<T> bindToLifecycle();

        void showCover(@Nullable MovieCoverJson movieJson, MovieStyleDetail movieStyle, int currentFrameId);

        /**
         * The fragment acts on this overload only in serial mode and ignores it otherwise, so the
         * three-argument overload is the one that draws a cover in every mode.
         */
        void showCover(@Nullable MovieSerial movieSerial, MovieCoverJson movieJson, MovieStyleDetail movieStyle, int currentFrameId);

        void showCoverLoading(float progress);

        void dismissCoverLoading();

        boolean isCoverLoading();

        void showReadProgress(int progress, ReadProgressDialog.OnReadProgressListener listener);

        void showPreviewMode(boolean publishPreview);

        void showCreationPayDialog(String lock_text, String group_id);
    }
}
