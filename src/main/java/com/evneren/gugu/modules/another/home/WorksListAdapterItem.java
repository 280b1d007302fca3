/*
 * Renders the works row on a user's home page: a formatted work count, a nested list of up to
 * three SerialsWorks, and a more icon. onViewCreated builds the nested list once per inflated row,
 * and its click handler opens the movie, drama or comic screen that matches the tapped work's
 * type. convert writes the count and refills the nested adapter on each bind. The more icon does
 * not open a screen itself; it asks the optional Listener to show the works tab.
 */
package com.evneren.gugu.modules.another.home;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.user.home.UserWorksList;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

class WorksListAdapterItem extends AdapterItem<UserWorksList> implements View.OnClickListener {
    /**
     * May be null; onClick checks it before use, so a missing listener just makes the more icon do
     * nothing.
     */
    private Listener listener;

    WorksListAdapterItem(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull UserWorksList data) {
        return R.layout.item_another_home_workslist;
    }

    @Override
    protected void onViewCreated(@NonNull View itemView) {
        super.onViewCreated(itemView);
        RecyclerView rvWorks = itemView.findViewById(R.id.rv_works);
        // Focus and nested scrolling are turned off so the nested list cannot take focus or scroll
        // gestures from the outer list.
        rvWorks.setFocusable(false);
        rvWorks.setFocusableInTouchMode(false);
        rvWorks.setHasFixedSize(true);
        rvWorks.setNestedScrollingEnabled(false);
        rvWorks.addItemDecoration(new SpaceItemDecoration(false, 0, DisplayUtils.dp2px(5f)));
        rvWorks.setAdapter(MultipleTypeRecyclerAdapter.create(itemView.getContext())
                                                      .register(new WorksAdapterItem().itemClick((works, position) -> {
                                                          if (TextUtils.isEmpty(works.id)) {
                                                              return;
                                                          }
                                                          AnalyticsUtil.trackEvent("ryy588");
                                                          if (works.type == null) {
                                                              return;
                                                          }
                                                          // Only these three types navigate; any other
                                                          // WorksType opens no screen.
                                                          switch (works.type) {
                                                              case MovieSerials:
                                                                  MoviePresenter.readMovieSerials(new ContextProxy(itemView.getContext()), works.id);
                                                                  break;
                                                              case PlaysSerials:
                                                                  DramaSerialsActivity.openDetail(new ContextProxy(itemView.getContext()), works.id);
                                                                  break;
                                                              case ComicSerials:
                                                                  ComicSerialsActivity.read(itemView.getContext(), works.id);
                                                                  break;
                                                          }
                                                      })));
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull UserWorksList data, int position) {
        // formatUnit shortens the total count; the nested list still shows at most three works, so
        // the count can exceed what is visible.
        holder.setText(R.id.tv_number, StringUtils.formatUnit(data.serialsCount));
        holder.setOnClickListener(R.id.iv_more, this);

        RecyclerView rvWorks = holder.getView(R.id.rv_works);
        // The cast depends on the adapter installed in onViewCreated. Clearing first removes works
        // from an earlier row bound to this recycled view.
        MultipleTypeRecyclerAdapter adapter = (MultipleTypeRecyclerAdapter) rvWorks.getAdapter();
        adapter.getContents().clear();
        if (!CollectionUtils.isEmpty(data.serialsWorks)) {
            // At most three works: seven give subList(0, 3), and a null or empty list leaves the
            // inner list empty.
            adapter.getContents().addAll(data.serialsWorks.subList(0, Math.min(3, data.serialsWorks.size())));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The analytics event is recorded only when a listener exists, so a click without one is
        // not counted.
        if (v.getId() == R.id.iv_more && listener != null) {
            AnalyticsUtil.trackEvent("ryy589");
            listener.showWorksTab();
        }
    }

    /**
     * Implemented by the host to switch to its works tab; it is the only action the more icon
     * triggers.
     */
    interface Listener {
        void showWorksTab();
    }
}
