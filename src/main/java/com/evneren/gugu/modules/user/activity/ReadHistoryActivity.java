/*
 * Lists the user's recently read works from the local database and lets the user reopen them.
 * onCreate wires up the pull-to-refresh layout, a vertical list with thin dividers, and an
 * EmptyRecyclerAdapter whose single register binds ReadHistory rows to HistoryHolder. refresh
 * rebuilds the list on every onResume and half a second after each pull. The holder picks cover
 * size, label and colour by the item's type, and a tap opens the matching reader, player or page.
 */
package com.evneren.gugu.modules.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.user.domain.ReadHistory;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.List;

public class ReadHistoryActivity extends BaseActivity {

    private ChuManRefreshLayout srlContent;
    private RecyclerView rvContent;

    /**
     * Holds the rows shown; refresh empties and refills it each time, so it keeps no entries from
     * an earlier load.
     */
    private EmptyRecyclerAdapter adapter;

    public static void open(Context context) {
        IntentUtil.startActivityWithAnim(context, new Intent(context, ReadHistoryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_history);
        srlContent = (ChuManRefreshLayout) findViewById(R.id.srl_content);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);

        srlContent.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The delayed post keeps the spinner on screen for 500 ms before the reload; new
                // Handler() uses the looper of the thread that calls onRefresh, so refresh runs on
                // that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                }, 500);
            }
        });

        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.addItemDecoration(new ColorDividerItemDecoration(LinearLayoutManager.VERTICAL, ScreenUtil.dpToPx(0.5f), R.color.color_f2f2f2));

        adapter = new EmptyRecyclerAdapter();
        // The only register added, so every item in the adapter is bound by HistoryHolder with the
        // item_read_history layout.
        adapter.addRegister(new AbsSingleRecyclerRegister<ReadHistory>(R.layout.item_read_history) {
            @Override
            public Class<? extends ReadHistory> getDataClass() {
                return ReadHistory.class;
            }

            @Override
            public BaseRecyclerHolder<ReadHistory> onCreateHolder(View itemView, int viewType) {
                return new HistoryHolder(itemView, viewType);
            }
        });
        rvContent.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows works read on other screens as soon as the user comes
        // back here.
        refresh();
    }

    /**
     * Synchronous reload: clears the adapter, reads the recent history from DBManage, then chooses
     * between the empty view and the list by the resulting count.
     */
    private void refresh() {
        adapter.clearData();
        List<ReadHistory> histories = DBManage.getInstance().getRecentReadHistory();
        // A null result is treated like an empty list, so the count stays zero and the empty view
        // is shown.
        if (histories != null) {
            adapter.addDataList(histories);
        }
        if (adapter.getSrcDataCount() <= 0) {
            adapter.setEmpty(2, 0, 0);
        } else {
            adapter.cancelEmpty();
        }
        // Stops the spinner whether refresh was reached from a pull or from onResume.
        srlContent.setRefreshing(false);
    }

    @Override
    public String getPageName() {
        return "1dygxlljl";
    }

    /**
     * Row holder; the whole row is the click target, and the tapped item is read back with
     * getData.
     */
    private class HistoryHolder extends BaseRecyclerHolder<ReadHistory> implements View.OnClickListener {
        private SimpleDraweeView sdvCover = getView(R.id.sdv_cover);
        private TextView tvTitle = getView(R.id.tv_title);
        private TextView tvType = getView(R.id.tv_type);

        HistoryHolder(View itemView, int viewType) {
            super(itemView, viewType);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ReadHistory data) {
            super.setData(data);
            if (data != null) {
                // The size is reset to 112x71 dp on every bind because holders are reused. Without
                // the reset, a row that last showed a type 4 item would keep the taller cover.
                // Example: a type 2 item stays 112x71 dp, while a type 4 item becomes 112x162 dp.
                ViewGroup.LayoutParams params = sdvCover.getLayoutParams();
                params.width = ScreenUtil.dpToPx(112);
                params.height = ScreenUtil.dpToPx(71);
                if (data.getType() == 4) {
                    params.width = ScreenUtil.dpToPx(112);
                    params.height = ScreenUtil.dpToPx(162);
                }
                sdvCover.setLayoutParams(params);
                // parseImg receives the same 112 by 162 or 112 by 71 numbers that the view was
                // just sized to.
                if (data.getType() == 4) {
                    sdvCover.setImageURI(TPUtil.parseImg(data.getImage(), 112, 162));
                } else {
                    sdvCover.setImageURI(TPUtil.parseImg(data.getImage(), 112, 71));
                }
                tvTitle.setText(data.getName());
                // Types 0 and 1 share the comic label; type 3 and any other unlisted type fall to
                // the default text in grey.
                switch (data.getType()) {
                    case 0:
                    case 1: {
                        tvType.setText(R.string.channel_works_type_comic);
                        tvType.setTextColor(ContextCompat.getColor(ReadHistoryActivity.this, R.color.color_fc6970));
                        break;
                    }
                    case 2: {
                        tvType.setText(R.string.movie_tab_drama);
                        tvType.setTextColor(ContextCompat.getColor(ReadHistoryActivity.this, R.color.color_ffc440));
                        break;
                    }
                    case 4: {
                        tvType.setText(R.string.channel_works_type_drama);
                        tvType.setTextColor(Color.parseColor("#35b87f"));
                        break;
                    }
                    default: {
                        tvType.setText("新版内容");
                        tvType.setTextColor(ContextCompat.getColor(ReadHistoryActivity.this, R.color.color_666666));
                    }
                }
            }
        }


        @Override
        public void onClick(View v) {
            // Type 0 opens the comic reader, 2 the drama page and 4 the single movie, each by
            // works ID through a ContextProxy around this activity. Any type not listed shows an
            // update message.
            if (getData() != null) {
                switch (getData().getType()) {
                    case 0: {
                        ReadComicUtil.open(new ContextProxy(ReadHistoryActivity.this), getData().getWorksID());
                        break;
                    }
                    case 1: {
                        // Multi-part comics are not opened from the history list
                        break;
                    }
                    case 2: {
                        H5PlaysActivity.readDramaByID(new ContextProxy(ReadHistoryActivity.this), getData().getWorksID());
                        break;
                    }
                    case 4: {
                        MoviePresenter.readMovieSingle(new ContextProxy(ReadHistoryActivity.this), getData().getWorksID());
                        break;
                    }
                    default: {
                        ToastUtils.show(R.string.message_update);
                    }
                }
            }
        }
    }
}
