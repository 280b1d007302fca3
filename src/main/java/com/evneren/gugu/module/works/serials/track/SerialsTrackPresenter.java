/*
 * Checks the screen's arguments and loads the track list page by page. onReady reads the classify
 * and SerialsInfo and closes the screen with a toast if either is missing or invalid. Otherwise it
 * shows the header and starts the first load, and loadData relies on both fields being set.
 */
package com.evneren.gugu.module.works.serials.track;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.track.SerialsTrack;
import com.evneren.gugu.data.model.works.SerialsInfo;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;

import io.reactivex.Observable;

import java.util.List;

class SerialsTrackPresenter extends ListMvpPresenter<SerialsTrackPresenter.View, SerialsTrack> {
    private WorksClassify classify;
    private SerialsInfo serialsInfo;

    public SerialsTrackPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    public void onReady(@Nullable Bundle data) {
        super.onReady(data);
        // Without arguments neither field can be set, so the screen closes instead of loading.
        if (data == null) {
            getView().toast("参数非法");
            getView().finish();
            return;
        }

        // valueOf gives null for an unknown code, which the check below catches.
        classify = WorksClassify.valueOf(data.getInt(View.EXTRA_CLASSIFY));
        serialsInfo = data.getParcelable(View.EXTRA_SERIALS_INFO);

        if (classify == null || serialsInfo == null) {
            getView().toast("参数非法");
            getView().finish();
            return;
        }

        getView().setSerialsInfo(serialsInfo);

        // refresh is reached only once both fields are valid, so loadData never sees null fields
        // from this path.
        refresh();
    }

    @Override
    protected Observable<List<SerialsTrack>> loadData(int page) {
        // Each page request is keyed by the classify, the serial's id and the page number.
        return RepositoryProvider.providerGrade().listTrack(classify, serialsInfo.id, page);
    }

    /**
     * The extra keys are shared with SerialsTrackActivity.open.
     */
    interface View extends ListMvpView<SerialsTrack> {
        String EXTRA_CLASSIFY = "EXTRA_CLASSIFY";
        String EXTRA_SERIALS_INFO = "EXTRA_SERIALS_INFO";

        void setSerialsInfo(SerialsInfo data);
    }
}
