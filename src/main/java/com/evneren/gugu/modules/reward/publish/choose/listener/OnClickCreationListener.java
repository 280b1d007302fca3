/*
 * Click handler for the loading widget's message that opens the creation screen matching a works
 * classify. Without an id it starts creating a new serial; with an id set through setId it adds a
 * single work to that serial. The activity is held weakly, and each create method returns silently
 * once it has been cleared. Plays, comic and movie are handled, and any other classify does
 * nothing.
 */
package com.evneren.gugu.modules.reward.publish.choose.listener;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.serial.create.CreateMovieSerialActivity;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.drama.serial.AddDramaSerialsActivity;
import com.evneren.gugu.modules.drama.single.AddDramaSingleActivity;
import com.evneren.gugu.modules.serials.CreateComicSerialActivity;
import com.evneren.lib.app.ContextProxy;

import java.lang.ref.WeakReference;

public class OnClickCreationListener extends ComicLoadingWidget.OnClickMsgListener {
    private WorksClassify worksClassify;
    private WeakReference<BaseActivity> activity;
    private String id;
    /**
     * Only compared with 1 in createComic, where 1 becomes true and any other value false.
     */
    private int isPurchase;
    private String serialsName;
    private String serialsCoverImage;

    /**
     * Adds a serial name, used by the comic branch, and a cover image, used by the plays branch;
     * with the three-argument constructor both stay null.
     */
    public OnClickCreationListener(int type, WorksClassify worksClassify, String serialsName, String serialsCoverImage, BaseActivity activity) {
        this(type, worksClassify, activity);
        this.serialsName = serialsName;
        this.serialsCoverImage = serialsCoverImage;
    }

    public OnClickCreationListener(int type, WorksClassify worksClassify, BaseActivity activity) {
        super(type);
        this.worksClassify = worksClassify;
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void onClickMsg(int state, View v) {
        // A classify other than these three falls through, so the click does nothing.
        if (worksClassify == WorksClassify.Plays) {
            createPlays();
        } else if (worksClassify == WorksClassify.Comic) {
            createComic();
        } else if (worksClassify == WorksClassify.Movie) {
            createMovie();
        }
    }

    /**
     * Returns this so it can be chained onto construction; a null or empty id keeps the new-serial
     * branches.
     */
    public OnClickCreationListener setId(String id, int isPurchase) {
        this.id = id;
        this.isPurchase = isPurchase;
        return this;
    }

    private void createMovie() {
        BaseActivity actvity = this.activity.get();
        if (actvity == null) {
            return;
        }
        if (TextUtils.isEmpty(id)) {
            CreateMovieSerialActivity.createMovieSerial(actvity);
        } else {
            MoviePresenter.createMovieSingle(actvity, id);
        }
    }

    private void createComic() {
        BaseActivity activity = this.activity.get();
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(id)) {
            CreateComicSerialActivity.createComicSerial(new ContextProxy(activity));
        } else {
            // serialsName is passed as is and may be null if this listener was built without it.
            CreationPresenter.createComicForSerial(new ContextProxy(activity), id, serialsName, isPurchase == 1);
        }
    }

    private void createPlays() {
        Activity activity = this.activity.get();
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(id)) {
            // The plays screens take the plain Activity, while the comic screens get it wrapped in
            // a ContextProxy.
            AddDramaSerialsActivity.openCreateForResult(activity);
        } else {
            AddDramaSingleActivity.openCreate(activity, id, serialsCoverImage);
        }
    }
}
