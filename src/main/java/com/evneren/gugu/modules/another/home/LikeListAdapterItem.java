/*
 * Renders the row on another user's home page that previews works the user liked. onViewCreated
 * builds a nested list and its adapter once per inflated row. convert refills that adapter with at
 * most three SerialsWorks. A tap on a work opens the movie, drama or comic screen that matches its
 * type, and the more icon opens the full liked list for the userId given at construction. convert
 * reads back the adapter that onViewCreated attached, so onViewCreated must run first.
 */
package com.evneren.gugu.modules.another.home;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.user.home.UserLikeWorksList;
import com.evneren.gugu.module.comic.another.userlike.UserLikeListActivity;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

class LikeListAdapterItem extends AdapterItem<UserLikeWorksList> implements View.OnClickListener {
    /**
     * Set once by the constructor and shared by every row this item binds; onClick passes it on
     * unchanged.
     */
    private String userId;
    LikeListAdapterItem(String userId) {
        this.userId = userId;
    }

    @Override
    protected int getLayoutResId(@NonNull UserLikeWorksList data) {
        return R.layout.item_another_home_likelist;
    }

    @Override
    protected void onViewCreated(@NonNull View itemView) {
        super.onViewCreated(itemView);
        RecyclerView rvWorks = itemView.findViewById(R.id.rv_works);
        // Focus is turned off so the nested list cannot take focus and scroll the outer list to
        // itself, and nested scrolling is off so drags go to the outer list.
        rvWorks.setFocusable(false);
        rvWorks.setFocusableInTouchMode(false);
        rvWorks.setHasFixedSize(true);
        rvWorks.setNestedScrollingEnabled(false);
        rvWorks.addItemDecoration(new SpaceItemDecoration(false, 0, DisplayUtils.dp2px(5f)));
        // The inner adapter lives as long as the inflated row and is refilled by convert on each
        // bind. A tap on a work with an empty id does nothing at all. Any other tap records the
        // analytics event before the type check, so a work with a null type is still counted but
        // opens nothing.
        rvWorks.setAdapter(MultipleTypeRecyclerAdapter.create(itemView.getContext())
                                                      .register(new WorksAdapterItem().itemClick((works, position) -> {
                                                          if (TextUtils.isEmpty(works.id)) {
                                                              return;
                                                          }
                                                          AnalyticsUtil.trackEvent("ryy591");
                                                          if (works.type == null) {
                                                              return;
                                                          }
                                                          // Only these three types navigate; any other
                                                          // WorksType falls through with no screen opened.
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
    public void convert(@NonNull ViewHolderHelper holder, @NonNull UserLikeWorksList data, int position) {
        holder.setOnClickListener(R.id.iv_more, this);
        RecyclerView rvWorks = holder.getView(R.id.rv_works);
        // The cast depends on onViewCreated having installed a MultipleTypeRecyclerAdapter.
        // Clearing first drops works left over from an earlier row bound to this recycled view.
        MultipleTypeRecyclerAdapter adapter = (MultipleTypeRecyclerAdapter) rvWorks.getAdapter();
        adapter.getContents().clear();
        if (!CollectionUtils.isEmpty(data.serialsWorks)) {
            // Caps the preview at three: five works give subList(0, 3), two give subList(0, 2),
            // and a null or empty list leaves the inner list empty.
            adapter.getContents().addAll(data.serialsWorks.subList(0, Math.min(3, data.serialsWorks.size())));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_more) {
            AnalyticsUtil.trackEvent("ryy590");
            // Uses the constructor's userId rather than the row data, so each row bound by this
            // item opens the same user's list.
            UserLikeListActivity.open(new ContextProxy(v.getContext()), userId);
        }
    }
}
