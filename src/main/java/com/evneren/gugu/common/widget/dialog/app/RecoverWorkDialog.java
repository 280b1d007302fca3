/*
 * Asks through the CommandDialog accept/reject flow whether to resume an unfinished work, then
 * either restores the saved snapshot or deletes it. Callers choose the kind of work with
 * showRecoverComicDialog or showRecoverMovieDialog, which set mode before showing. The accept and
 * reject hooks branch on mode and then hand over to the base class.
 */
package com.evneren.gugu.common.widget.dialog.app;

import android.content.Context;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.editor.EditMovieModel;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.creation.utils.CreationSnapshot;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;

public class RecoverWorkDialog extends CommandDialog {

    private static final int MODE_COMIC = 0; // 漫画
    private static final int MODE_MOVIE = 1; // 动画

    /**
     * Starts at 0, which is MODE_COMIC, so a plain show() acts as the comic case.
     */
    private int mode;
    private Context mContext;

    public RecoverWorkDialog(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    private void init() {
        // Not cancelable, so back press cannot close it.
        setCancelable(false);
        ConfirmCommand command = new ConfirmCommand();
        // The four command texts are read from resources and must be set before setCommand hands
        // the command over.
        command.title = getContext().getResources().getString(R.string.dialog_recover_title);
        command.msg = getContext().getResources().getString(R.string.dialog_recover_message);
        command.reject = getContext().getResources().getString(R.string.dialog_recover_no);
        command.accept = getContext().getResources().getString(R.string.dialog_recover_yes);
        setCommand(command);
    }

    public void showRecoverComicDialog() {
        mode = MODE_COMIC;
        super.show();
    }

    public void showRecoverMovieDialog() {
        mode = MODE_MOVIE;
        super.show();
    }

    @Override
    protected void performAcceptCommand() {
        // The restore runs before super.performAcceptCommand, so it happens before the base class
        // finishes its accept handling.
        if (mode == MODE_COMIC) {
            CreationPresenter.recoverComic(new ContextProxy(mContext));
        } else if (mode == MODE_MOVIE) {
            MoviePresenter.restoreEditMovieSingle(mContext);
        }
        super.performAcceptCommand();
    }

    @Override
    protected void performRejectCommand() {
        // The comic snapshot is cleared through CreationSnapshot and the movie snapshot through
        // EditMovieModel; both paths then log and call super.
        if (mode == MODE_COMIC) {
            CreationSnapshot.cleanSnapshot();
        } else if (mode == MODE_MOVIE) {
            EditMovieModel.cleanSnapshot();
        }
        LogUtils.d("cleanSnapshot", "已取消上次创作！");
        super.performRejectCommand();
    }


}
