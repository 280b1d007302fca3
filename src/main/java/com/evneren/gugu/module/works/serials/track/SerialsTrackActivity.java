/*
 * Screen listing the track history of one serial, with the serial's details shown as a header row
 * above the entries. It is opened through open(), which puts the classify code and the SerialsInfo
 * into the Intent. The presenter reads those values and calls setSerialsInfo, while paging and
 * refresh go through the inherited list support bound in onCreate.
 */
package com.evneren.gugu.module.works.serials.track;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.ListMvpActivity;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.track.SerialsTrack;
import com.evneren.gugu.data.model.works.SerialsInfo;
import com.evneren.gugu.data.model.works.WorksClassify;

public class SerialsTrackActivity extends ListMvpActivity<SerialsTrackPresenter, SerialsTrack> implements SerialsTrackPresenter.View {
    private ChuManRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TrackAdapter adapter;

    @NonNull
    @Override
    protected SerialsTrackPresenter createPresenter() {
        return new SerialsTrackPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_my_serials_track);

        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);


        // An unknown code, including the default 0 when the extra is absent, gives null here. The
        // screen then closes before the adapter is built, because the adapter needs the classify
        // to choose its cover placeholder.
        WorksClassify classify = WorksClassify.valueOf(getIntent().getIntExtra(SerialsTrackPresenter.View.EXTRA_CLASSIFY, 0));
        if (classify == null) {
            finish();
            return;
        }

        adapter = new TrackAdapter(classify);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setBackgroundResource(R.color.color_f2f2f2);
        // Connects pull-to-refresh and paging to the adapter through the inherited list support.
        bindRefreshLayout(refreshLayout, adapter);
    }

    @Override
    public void setSerialsInfo(SerialsInfo data) {
        adapter.setHeadData(data);
    }

    /**
     * The classify is stored by its code and serialsInfo as a Parcelable, under the keys declared
     * on SerialsTrackPresenter.View.
     */
    public static void open(@NonNull Context context, @NonNull WorksClassify classify, @NonNull SerialsInfo serialsInfo) {
        Intent intent = new Intent(context, SerialsTrackActivity.class);
        intent.putExtra(SerialsTrackPresenter.View.EXTRA_CLASSIFY, classify.code);
        intent.putExtra(SerialsTrackPresenter.View.EXTRA_SERIALS_INFO, serialsInfo);
        context.startActivity(intent);
    }
}
